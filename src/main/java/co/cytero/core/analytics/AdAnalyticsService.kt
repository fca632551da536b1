/*
 * Connects the player's ad event and ad error streams to AdAnalytics, tagging each one with the
 * queue's current video at that moment. All wiring happens in the constructor. Both subscriptions
 * are added to the supplied disposable, so they live until that owner disposes them.
 */
package co.cytero.core.analytics

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom

import com.google.ads.interactivemedia.v3.api.AdEvent

import tv.powr.koptional.rxjava2.filterSome
import tv.powr.videoplayer.ad.AdErrorEventSource
import tv.powr.videoplayer.ad.AdEventSource

interface AdAnalyticsService {
    class Impl(
            disposable: AddDisposable,
            queueController: PlaybackQueueController,
            adEventSource: AdEventSource,
            adErrorSource: AdErrorEventSource,
            analytics: AdAnalytics,
            schedulers: SchedulersSet
    ) : AdAnalyticsService {
        init {
            // filterSome drops empty values, so the last real video is kept. replay(1).refCount()
            // lets both subscriptions share one upstream subscription and hands each the latest
            // video.
            val videoUpdates = queueController.currentVideo
                    .filterSome()
                    .replay(1)
                    .refCount()

            // withLatestFrom drops any ad event that arrives before the first video is emitted, so
            // early events are never attributed to a video.
            disposable += adEventSource.events
                    .withLatestFrom(videoUpdates)
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        // Each item pairs the ad event type with the latest video.
                        val (eventType, video) = it
                        // Only LOADED is forwarded; every other ad event type is ignored.
                        when (eventType) {
                            AdEvent.AdEventType.LOADED -> analytics.trackLoaded(video.channel, video.video)
                            else -> {}
                        }
                    }

            disposable += adErrorSource.events
                    .withLatestFrom(videoUpdates)
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        // The error payload is discarded; only the video it occurred on is passed
                        // to the analytics.
                        val (_, video) = it
                        analytics.trackError(video.channel, video.video)
                    }
        }
    }
}
