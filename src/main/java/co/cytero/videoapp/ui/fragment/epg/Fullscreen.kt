/*
 * Ties a fullscreen toggle button to the requested screen orientation of the hosting Activity.
 * Fullscreen is handled purely as orientation: a click while landscape requests portrait, and a
 * click otherwise requests landscape. The view model subscribes to a landscape flag, button
 * clicks, an orientation source and a controls-visibility stream, and applies each to the view on
 * the main scheduler. Disposing the view model also calls destroy, which resets the requested
 * orientation and drops the Activity, so any later orientation request throws
 * IllegalStateException.
 */
package co.cytero.videoapp.ui.fragment.epg

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import android.widget.ImageButton
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.OrientationSource
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object Fullscreen {
    interface View {
        val fullscreenClicked: Observable<Unit>

        fun requestPortrait()
        fun requestPortraitReversed()
        fun requestLandscape()
        fun requestLandscapeReversed()

        fun setFullscreen(fullscreen: Boolean)
        fun setVisibility(visible: Boolean, smooth: Boolean = false)

        fun destroy()

        class Impl(parent: ViewGroup): View {
            private val fullscreenButton: ImageButton = parent.find(R.id.fullscreen_button)

            // The button's context must be the Activity itself; any other context type makes this
            // cast throw ClassCastException when Impl is constructed.
            private var _activity: Activity? = fullscreenButton.context as Activity
            // Every orientation request and destroy go through this getter, so each of them throws
            // once destroy has cleared the field, including a second destroy call.
            private val activity: Activity
                get() = _activity ?: throw IllegalStateException("Accessing Activity after destroy")

            // A button holds only one click listener, so only the most recent subscriber receives
            // clicks. Disposing a subscription removes the listener.
            override val fullscreenClicked: Observable<Unit> = Observable.create { emitter ->
                fullscreenButton.setOnClickListener{ emitter.onNext(Unit) }
                emitter.setCancellable { fullscreenButton.setOnClickListener(null) }
            }

            override fun requestPortrait() {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            override fun requestPortraitReversed() {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            }

            override fun requestLandscape() {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun requestLandscapeReversed() {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }

            // Both the icon and the content description name the action the button will perform
            // next, so in fullscreen they offer exit.
            override fun setFullscreen(fullscreen: Boolean) {
                fullscreenButton.setImageResource(
                        if (fullscreen) R.drawable.ic_playback_exit_fullscreen else R.drawable.ic_playback_enter_fullscreen
                )

                fullscreenButton.contentDescription = fullscreenButton.resources.getString(
                        if (fullscreen) R.string.hint_exit_fullscreen else R.string.hint_fullscreen
                )
            }

            // With smooth set, the button fades over 400 ms. Without it, alpha is reset to 1 so
            // that a button left semi-transparent by an earlier fade shows at full opacity.
            override fun setVisibility(visible: Boolean, smooth: Boolean) {
                if (smooth) {
                    fullscreenButton.setVisibilityWithFade(visible, 400L)
                } else {
                    fullscreenButton.alpha = 1.0f
                    fullscreenButton.setVisible(visible)
                }
            }

            // UNSPECIFIED hands the orientation choice back to the system. Nulling the Activity
            // makes later calls fail fast through the getter.
            override fun destroy() {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                _activity = null
            }
        }
    }

    interface ViewModel: Disposable {

        class Impl(
            view: View,
            orientationSource: OrientationSource,
            schedulers: SchedulersSet,

            landscape: Observable<Boolean>,
            controlsVisibility: Observable<Boolean>
        ): BaseViewModel(), ViewModel {
            init {
                // dispose view on this dispose
                plusAssign(Observables.doOnDispose { view.destroy() })


                // The landscape flag only drives the button's icon and description here.
                // distinctUntilChanged skips repeated values, so the button is only updated when
                // the flag actually flips.
                plusAssign(
                        landscape
                                .distinctUntilChanged()
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { isLandscape -> view.setFullscreen(isLandscape) }
                )

                // withLatestFrom drops clicks that arrive before landscape has emitted anything.
                // For example, if the last landscape value was true, a click requests portrait.
                plusAssign(
                        view.fullscreenClicked.withLatestFrom(landscape) { _, isLandscape -> isLandscape }
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { isLandscape ->
                                    if (isLandscape) view.requestPortrait() else view.requestLandscape()
                                }
                )

                // Sensor-style orientations are forwarded as explicit requests. LandscapeLeft maps
                // to the plain landscape request, and any Orientation value not listed requests
                // nothing.
                plusAssign(
                        orientationSource.orientation
                                .distinctUntilChanged()
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { orientation ->
                                    when (orientation) {
                                        OrientationSource.Orientation.Portrait -> view.requestPortrait()
                                        OrientationSource.Orientation.PortraitReverse -> view.requestPortraitReversed()
                                        OrientationSource.Orientation.LandscapeLeft -> view.requestLandscape()
                                        OrientationSource.Orientation.LandscapeReverse -> view.requestLandscapeReversed()
                                        else -> Unit
                                    }
                                }
                )

                // Distinctness applies to the (visible, landscape) pair, so a repeated visibility
                // value still passes when landscape changed in between. For example, (true,false)
                // followed by (true,true) calls setVisibility(true) twice. Visibility changes made
                // here always fade.
                plusAssign(
                        controlsVisibility.withLatestFrom(landscape, ::Pair)
                                .distinctUntilChanged()
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { (visible, _) -> view.setVisibility(visible, true) }
                )
            }
        }
    }
}
