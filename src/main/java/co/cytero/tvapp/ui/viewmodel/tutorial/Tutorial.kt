/*
 * Shows a one-time tutorial notification on a TV browse screen. View.Impl turns header selections
 * and header show/hide transitions into two observables. ViewModel.Impl combines them: the
 * notification shows while the rows content has focus on a row other than EPG or Settings. It
 * hides after a timer and is recorded in Session as shown. Once it is recorded and hidden, the
 * stream completes.
 */
package co.cytero.tvapp.ui.viewmodel.tutorial

import android.widget.TextView

import androidx.leanback.app.BrowseSupportFragment

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.tvapp.ui.BaseBrowseSupportFragment
import co.cytero.tvapp.ui.HeadersFragment
import co.cytero.tvapp.ui.MainFragment
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

object Tutorial {
    interface View {

        fun setNotificationVisibility(visible: Boolean)

        val rowChanged: Observable<ViewModel.Row>
        val rowFocused: Observable<Boolean>

        class Impl(view: android.view.View, fragment: BaseBrowseSupportFragment) : View {
            private val notification: TextView = view.find(R.id.tutorial_notification)

            override fun setNotificationVisibility(visible: Boolean) =
                notification.setVisibilityWithFade(visible)

            // Each intercepted header selection becomes a Row. EpgRow and SettingsRow map to their
            // own cases, and any other row maps to Another. The headers fragment must be a
            // HeadersFragment, or the cast throws on subscribe.
            override val rowChanged: Observable<ViewModel.Row> =
                Observable.create { emitter ->
                    val headersFragment = fragment.headersSupportFragment as HeadersFragment

                    val listener = HeadersFragment.OnInterceptHeaderViewSelection { _, row ->
                        emitter.onNext(
                            when (row) {
                                is MainFragment.EpgRow -> ViewModel.Row.Epg
                                is MainFragment.SettingsRow -> ViewModel.Row.Settings
                                else -> ViewModel.Row.Another
                            }
                        )
                    }
                    headersFragment.addOnInterceptHeaderViewSelection(listener)
                    // Disposing the subscription unregisters the listener, so later selections no
                    // longer reach a finished emitter.
                    emitter.setCancellable { headersFragment.removeOnInterceptHeaderViewSelection(listener) }
                }

            // Emits true when the headers are hidden, i.e. the rows content has focus
            override val rowFocused: Observable<Boolean> =
                Observable.create { emitter ->
                    val listener = object : BrowseSupportFragment.BrowseTransitionListener() {
                        // withHeaders is true when the headers are about to show, so this emits
                        // false then, and true when they hide.
                        override fun onHeadersTransitionStart(withHeaders: Boolean) {
                            emitter.onNext(!withHeaders)
                        }
                    }
                    // The cancellable is set before the listener is added, so removal is in place
                    // before any event can arrive.
                    emitter.setCancellable { fragment.removeTransitionListener(listener) }
                    fragment.addTransitionListener(listener)
                }
        }
    }

    interface ViewModel : Disposable {

        fun bind(view: View)

        sealed class Row {
            object Epg : Row()
            object Settings : Row()
            object Another : Row()
        }

        class Impl(private val schedulers: SchedulersSet) : ViewModel,
            BaseViewModel() {

            /**
             * If Session already says the notification was shown, binding only disposes this view
             * model and never subscribes.
             */
            override fun bind(view: View) =
                if (Session.getInstance().wasTutorialNotificationShown())
                    dispose()
                else {
                    // clear() runs before each new subscription, so binding again replaces the
                    // earlier pipeline.
                    clear()
                    showNotification(view)
                }

            private fun showNotification(view: View) {
                // combineLatest emits nothing until both rowFocused and rowChanged have emitted
                // once. After that, focused plus Another gives true, and focused plus Settings
                // gives false.
                plusAssign(
                    Observable.combineLatest(
                        view.rowFocused,
                        view.rowChanged,
                        BiFunction<Boolean, Row, Boolean> { isRowFocused, row ->
                            isRowFocused && when (row) {
                                is Row.Settings -> false
                                is Row.Epg -> false
                                else -> true
                            }
                        }).switchMap { isFocused ->
                        if (isFocused)
                            // switchMap restarts on each change. A true value emits true at once,
                            // then false after the timer, and records the notification as shown.
                            // If focus leaves first, the timer is cancelled, false is emitted, and
                            // nothing is recorded.
                            Observable
                                .timer(NOTIFICATION_DURATION, TimeUnit.MILLISECONDS, schedulers.computation)
                                .observeOn(schedulers.main)
                                .doOnNext {
                                    // Recording happens only when the timer completes. The
                                    // takeUntil below then ends the stream on that false value.
                                    Session.getInstance().trackTutorialNotificationShown()
                                }
                                .map { false }
                                .startWith(true)
                        else Observable.just(false)
                    }.distinctUntilChanged()
                        .takeUntil { visible -> !visible && Session.getInstance().wasTutorialNotificationShown() }
                        .observeOn(schedulers.main).subscribeNoErrors { visible ->
                        view.setNotificationVisibility(visible)
                    })
            }

            private companion object {
                /**
                 * The value is 10000 milliseconds, so the notification stays visible for 10
                 * seconds.
                 */
                private const val NOTIFICATION_DURATION = 10000L
            }
        }
    }
}
