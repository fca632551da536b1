/*
 * Connects a player toolbar to its view model. The View side turns navigation clicks and
 * settings-button clicks into observables, and sets up the cast button so that closing either
 * route dialog emits on castClosed. The ViewModel side sets up cast once at construction and shows
 * the video title only while landscape is true. It forwards castClosed to hideSystemUi, and on
 * each settings click it builds a settings view model whose dismissal, info requests and login
 * requests are routed onward. Every subscription is added to the view model's disposables, so
 * disposing it ends them.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.content.DialogInterface
import android.widget.ImageButton

import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.ui.viewmodel.playback.settings.Settings
import co.cytero.videoapp.ui.viewmodel.playback.settings.SettingsViewModelFactory

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.material.appbar.MaterialToolbar
import com.jakewharton.rxbinding2.support.v7.widget.navigationClicks
import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object PlayerControlsToolbar {

    interface View {
        val backPressed: Observable<Unit>
        val castClosed: Observable<Unit>
        val settingsClicked: Observable<Unit>
        fun setupCast(castEnabled: Boolean)
        fun setTitle(title: String)
        fun createSettingsView(): Settings.View

        class Impl(
            private val toolbar: MaterialToolbar
        ) : View {
            private val castButton: MediaRouteButton =
                toolbar.find(R.id.media_route_button)
            private val settingsButton: ImageButton =
                toolbar.find(R.id.more_action)

            /**
             * A PublishSubject replays nothing, so only subscribers attached when a dialog closes
             * receive the event.
             */
            override val castClosed = PublishSubject.create<Unit>()

            override val backPressed: Observable<Unit> = toolbar.navigationClicks()
            override val settingsClicked = settingsButton.clicks()

            class RouteChooserDialogFragment : MediaRouteChooserDialogFragment() {
                var onDialogDismissed: (() -> Unit)? = null

                override fun onDismiss(dialog: DialogInterface) {
                    super.onDismiss(dialog)
                    // dismissInternal clears the callback after calling it, so repeated onDismiss
                    // calls on one fragment emit castClosed at most once.
                    dismissInternal()
                }

                private fun dismissInternal() {
                    onDialogDismissed?.invoke()
                    onDialogDismissed = null
                }
            }

            /**
             * Mirrors the chooser dialog for the controller dialog that MediaRouteButton shows
             * once a route is selected.
             */
            class RouteControllerDialogFragment : MediaRouteControllerDialogFragment() {
                var onDialogDismissed: (() -> Unit)? = null

                override fun onDismiss(dialog: DialogInterface) {
                    super.onDismiss(dialog)
                    dismissInternal()
                }

                private fun dismissInternal() {
                    onDialogDismissed?.invoke()
                    onDialogDismissed = null
                }
            }

            override fun setupCast(castEnabled: Boolean) {
                if (castEnabled) {
                    // Replacing the button's default dialogs means both the chooser and the
                    // controller report their dismissal through castClosed.
                    castButton.dialogFactory = object : MediaRouteDialogFactory() {
                        override fun onCreateChooserDialogFragment(): MediaRouteChooserDialogFragment =
                            RouteChooserDialogFragment().apply {
                                onDialogDismissed = { castClosed.onNext(Unit) }
                            }

                        override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment =
                            RouteControllerDialogFragment().apply {
                                onDialogDismissed = { castClosed.onNext(Unit) }
                            }
                    }
                    CastButtonFactory.setUpMediaRouteButton(toolbar.context, castButton)
                } else {
                    // With cast disabled the button is hidden rather than set up, and castClosed
                    // never emits.
                    castButton.visibility = android.view.View.GONE
                }
            }

            override fun setTitle(title: String) {
                toolbar.setTitle(title)
            }

            override fun createSettingsView(): Settings.View =
                Settings.View.Impl(toolbar)
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        val backPressed: Observable<Unit>
        val hideSystemUi: Observable<Unit>

        class Impl(
            view: View,
            factory: SettingsViewModelFactory,
            schedulers: SchedulersSet,
            playingVideoEntity: PlayingVideoEntity,
            landscape: Observable<Boolean>,
            castConfigurationProvider: CastConfigurationProvider,
            openLogin: (EmailAuthParameters) -> Unit,
            openInfo: (InfoActivity.Parameters) -> Unit
        ) : BaseViewModel(),
            ViewModel {
            override val backPressed: Observable<Unit> = view.backPressed
            override val hideSystemUi = PublishSubject.create<Unit>()

            init {
                view.setupCast(castConfigurationProvider.isEnabled())

                // distinctUntilChanged drops repeated orientation values. For example, true, true,
                // false sets the title twice: first the video title, then an empty string.
                plusAssign(landscape
                    .distinctUntilChanged()
                    .observeOn(schedulers.main).subscribeNoErrors { isLandscape ->
                        view.setTitle(
                            if (isLandscape) {
                                playingVideoEntity.title
                            } else {
                                ""
                            }
                        )
                    })

                // Each cast dialog dismissal passes straight into hideSystemUi.
                plusAssign(view.castClosed.subscribeNoErrors(hideSystemUi))

                plusAssign(view.settingsClicked
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        // A new settings view and view model are created on every click. Each one,
                        // with its three subscriptions, is added to this view model's disposables,
                        // so they build up until this view model is disposed.
                        plusAssign(factory.createSettings(view.createSettingsView(), playingVideoEntity)
                            .apply {
                                plusAssign(dismissed.subscribeNoErrors(hideSystemUi))
                                // Inside apply, this is the settings view model, which keeps its
                                // openInfo stream apart from the constructor's openInfo callback
                                // of the same name.
                                plusAssign(this.openInfo.subscribeNoErrors(openInfo))
                                plusAssign(this.openLogin.subscribeNoErrors(openLogin))
                            })
                    })
            }
        }
    }
}
