/*
 * Turns raw rotation angles from OrientationEventListener into a stream of coarse Orientation
 * values. A listener is created and enabled for each subscriber and disabled when that
 * subscription is disposed. A value is emitted on every sensor callback, including repeats.
 */
package co.cytero.core.data.platform

import android.content.Context
import android.view.OrientationEventListener
import io.reactivex.Observable

interface OrientationSource {

    val orientation: Observable<Orientation>

    enum class Orientation {
        Portrait,
        PortraitReverse,
        LandscapeLeft,
        LandscapeReverse,
        Undefined,
    }

    class Impl(context: Context) : OrientationSource {

        override val orientation: Observable<Orientation> = Observable.create { emitter ->
            val orientationEventListener = object : OrientationEventListener(context) {
                override fun onOrientationChanged(rawOrientation: Int) {
                    // Branches are tested top to bottom, so 60..300 only catches angles left
                    // between the named sectors, and anything below 60 or above 300 is Portrait.
                    // For example, 180 gives PortraitReverse, 90 LandscapeReverse, 270
                    // LandscapeLeft, 130 or 220 Undefined, and 10 or 350 Portrait.
                    when (rawOrientation) {
                        ORIENTATION_UNKNOWN -> emitter.onNext(Orientation.Undefined)
                        in 150..210 -> emitter.onNext(Orientation.PortraitReverse)
                        in 240..300 -> emitter.onNext(Orientation.LandscapeLeft)
                        in 60..120 -> emitter.onNext(Orientation.LandscapeReverse)
                        // angles between the known sectors are ambiguous
                        in 60..300 -> emitter.onNext(Orientation.Undefined)
                        else -> emitter.onNext(Orientation.Portrait)
                    }
                }
            }
            orientationEventListener.enable()
            // Disabling on cancel stops sensor updates once the subscriber is gone.
            emitter.setCancellable {
                orientationEventListener.disable()
            }
        }
    }
}
