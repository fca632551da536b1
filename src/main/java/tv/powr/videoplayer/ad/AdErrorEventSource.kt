package tv.powr.videoplayer.ad

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Listens to IMA ad errors (client-side and DAI loaders alike) and republishes them.
 */
class AdErrorEventSource : AdErrorEvent.AdErrorListener {
    private val eventSubject = PublishSubject.create<AdErrorEvent>()

    val events: Observable<AdErrorEvent> = eventSubject

    override fun onAdError(adErrorEvent: AdErrorEvent) {
        eventSubject.onNext(adErrorEvent)
    }
}
