package tv.powr.videoplayer.ad

import com.google.ads.interactivemedia.v3.api.AdEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Listens to IMA ad events (client-side and DAI loaders alike) and republishes their types.
 */
class AdEventSource : AdEvent.AdEventListener {
    private val eventSubject = PublishSubject.create<AdEvent.AdEventType>()

    val events: Observable<AdEvent.AdEventType> = eventSubject

    override fun onAdEvent(adEvent: AdEvent) {
        eventSubject.onNext(adEvent.type)
    }
}
