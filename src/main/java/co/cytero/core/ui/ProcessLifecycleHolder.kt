/*
 * Turns process-wide lifecycle callbacks into an RxJava Observable. Impl is a singleton that
 * registers itself with ProcessLifecycleOwner when first accessed. Each annotated callback
 * forwards its event into a PublishSubject, so subscribers see only the events emitted after they
 * subscribe.
 */
package co.cytero.core.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

interface ProcessLifecycleHolder {

    fun getLifecycle(): Observable<Lifecycle.Event>

    object Impl : ProcessLifecycleHolder, LifecycleObserver {

        private val processLifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get()
        private val lifecycleSubject: PublishSubject<Lifecycle.Event> = PublishSubject.create<Lifecycle.Event>()

        // The registry brings a newly added observer up to the current state at once. Events
        // replayed this way are dropped if nothing has subscribed yet.
        init {
            processLifecycleOwner.lifecycle.addObserver(this)
        }

        // The inferred return type is PublishSubject, which lets the callbacks below call onNext
        // on it.
        override fun getLifecycle() = lifecycleSubject

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        private fun onCreate() {
            getLifecycle().onNext(Lifecycle.Event.ON_CREATE)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private fun onDestroy() {
            // Once this observer is removed it gets no further callbacks, so ON_DESTROY is the
            // last event emitted. The subject is never completed.
            processLifecycleOwner.lifecycle.removeObserver(this)
            getLifecycle().onNext(Lifecycle.Event.ON_DESTROY)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private fun onPause() {
            getLifecycle().onNext(Lifecycle.Event.ON_PAUSE)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private fun onResume() {
            getLifecycle().onNext(Lifecycle.Event.ON_RESUME)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private fun onStart() {
            getLifecycle().onNext(Lifecycle.Event.ON_START)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private fun onStop() {
            getLifecycle().onNext(Lifecycle.Event.ON_STOP)
        }
    }

}
