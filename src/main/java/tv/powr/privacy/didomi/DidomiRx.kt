/*
 * Wraps the Didomi singleton's ready, error and notice callbacks in RxJava types. getOrWait
 * answers at once when the SDK is ready and otherwise waits for the first ready or error callback.
 * registerConsentVisibilityListener builds on it to stream notice visibility only when consent
 * still has to be collected.
 */
package tv.powr.privacy.didomi

import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.ShowNoticeEvent
import io.reactivex.Observable
import io.reactivex.Single
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

fun Didomi.Companion.getOrWait(): Single<Optional<Didomi>> {
    val didomi = Didomi.getInstance()
    return if (didomi.isReady) {
        Single.just(Some(didomi))
    } else {
        waitForInit(didomi)
    }
}

private fun waitForInit(didomi: Didomi): Single<Optional<Didomi>> {
    return Single.create<Optional<Didomi>> {
        didomi.onReady {
            it.onSuccess(Some(Didomi.getInstance()))
        }
        // Initialization errors resolve to None instead of an error signal, so callers only have
        // to handle the empty case.
        didomi.onError {
            it.onSuccess(None)
        }
    }
}

fun registerConsentVisibilityListener(): Observable<Boolean> {
    return Didomi.getOrWait().flatMapObservable {

        // When Didomi failed or consent collection is not needed, the stream emits a single false
        // and completes.
        it.toNullable()?.takeIf { it.shouldConsentBeCollected() }?.registerNoticeVisibilityListener() ?: Observable.just(false)
    }
}

internal fun Didomi.registerNoticeVisibilityListener(): Observable<Boolean> {
    // Emits true each time the notice is shown, then false and completes on the first consent
    // change. The listener is removed when the stream completes or is disposed.
    return Observable.create {
        val listener = object : EventListener() {
            override fun showNotice(event: ShowNoticeEvent) {
                it.onNext(true)
            }

            override fun consentChanged(event: ConsentChangedEvent) {
                it.onNext(false)
                it.onComplete()
            }
        }
        addEventListener(listener)
        it.setCancellable { removeEventListener(listener) }
    }
}
