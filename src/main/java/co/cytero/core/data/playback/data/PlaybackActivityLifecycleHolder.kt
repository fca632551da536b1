/*
 * Forwards the Android lifecycle events of one registered owner at a time into a shared Rx stream.
 * Impl is a singleton object, so all callers share one subject and one owner field. ON_DESTROY
 * detaches the owner, so each new activity must call setLifecycle again. The PublishSubject does
 * not replay, so subscribers only see events emitted after they subscribe.
 */
package co.cytero.core.data.playback.data

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

interface PlaybackActivityLifecycleHolder {
    fun setLifecycle(lifecycleOwner: LifecycleOwner)
    val lifecycle: Observable<Lifecycle.Event>

    object Impl : PlaybackActivityLifecycleHolder, LifecycleObserver {
        private var lifecycleOwner: LifecycleOwner? = null
        override val lifecycle: PublishSubject<Lifecycle.Event> = PublishSubject.create()

        // Detaches the previous owner first so its events stop reaching the stream. When the
        // observer is added, the lifecycle dispatches events up to its current state, so a late
        // registration still emits ON_CREATE onward.
        override fun setLifecycle(lifecycleOwner: LifecycleOwner) {
            this.lifecycleOwner?.lifecycle?.removeObserver(this)
            this.lifecycleOwner = lifecycleOwner
            lifecycleOwner.lifecycle.addObserver(this)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        private fun onCreate() {
            lifecycle.onNext(Lifecycle.Event.ON_CREATE)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private fun onDestroy() {
            // Clearing the reference stops the singleton from holding on to the destroyed owner.
            // ON_DESTROY is still emitted after detaching.
            lifecycleOwner?.lifecycle?.removeObserver(this)
            lifecycleOwner = null
            lifecycle.onNext(Lifecycle.Event.ON_DESTROY)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private fun onPause() {
            lifecycle.onNext(Lifecycle.Event.ON_PAUSE)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private fun onResume() {
            lifecycle.onNext(Lifecycle.Event.ON_RESUME)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private fun onStart() {
            lifecycle.onNext(Lifecycle.Event.ON_START)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private fun onStop() {
            lifecycle.onNext(Lifecycle.Event.ON_STOP)
        }
    }
}
