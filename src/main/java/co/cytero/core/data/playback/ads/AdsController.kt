/*
 * Turns the player's ad events into an observable ad state and a separate stream of tap
 * notifications. For each media item the player emits, state restarts at Idle and then follows the
 * STARTED, PAUSED, RESUMED and COMPLETED events. Any other event type leaves it unchanged. Taps
 * are forwarded whichever media item is current. Both subscriptions are added to the supplied
 * disposable and run until it is disposed.
 */
package co.cytero.core.data.playback.ads

import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import com.google.ads.interactivemedia.v3.api.AdEvent
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.koptional.Some
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional
import tv.powr.videoplayer.VideoPlayer
import tv.powr.videoplayer.ad.AdEventSource
import co.cytero.extenstions.rx2.AddDisposable

interface AdsController {
    val state: Observable<AdState>
    val tapped: Observable<Unit>

    enum class AdState {
        Idle,
        Playing,
        Paused,
    }

    class Impl(
        videoPlayer: VideoPlayer,
        adEventSource: AdEventSource,
        disposable: AddDisposable,
    ) : AdsController {
        /**
         * Seeded with Idle so a subscriber gets a current value at once, even before the player
         * emits any media item.
         */
        override val state: BehaviorSubject<AdState> = BehaviorSubject.createDefault(AdState.Idle)
        override val tapped = PublishSubject.create<Unit>()

        init {
            // share() lets both subscriptions below use one upstream subscription to the ad event
            // source instead of opening two.
            val adEvents = adEventSource.events.share()
            val currentMediaItem = videoPlayer.currentMediaItem

            // Ad state restarts from Idle for every new media item
            disposable += currentMediaItem
                .switchMap {
                    // switchMap drops the previous item's event mapping, so a late event from an
                    // earlier item cannot change the state of the new one.
                    adEvents
                        .map {
                            when (it) {
                                AdEvent.AdEventType.STARTED -> {
                                    AdState.Playing
                                }

                                AdEvent.AdEventType.COMPLETED -> {

                                    AdState.Idle
                                }

                                AdEvent.AdEventType.PAUSED -> {
                                    AdState.Paused
                                }

                                AdEvent.AdEventType.RESUMED -> {
                                    AdState.Playing
                                }

                                else -> {
                                    // Unmapped types such as TAPPED become an empty optional and
                                    // are removed by filterSome. The last mapped state therefore
                                    // stays in place.
                                    null
                                }
                            }.toOptional()
                        }
                        .startWith(Some(AdState.Idle))
                }
                .filterSome()
                .subscribeNoErrors(state)

            // Only TAPPED events pass this filter.
            disposable += adEvents
                .filterTrue { it == AdEvent.AdEventType.TAPPED }
                .events()
                .subscribeNoErrors(tapped)
        }
    }
}
