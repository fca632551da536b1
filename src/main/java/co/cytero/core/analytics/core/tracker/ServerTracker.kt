/*
 * Forwards events and screens to the analytics API service without blocking the caller. trackEvent
 * and trackScreen only push into two PublishSubjects, and the subscriptions set up in init turn
 * each item into a request. Those subscriptions are added to the given AddDisposable, so disposing
 * it stops all further sending. A PublishSubject keeps nothing, so items pushed after disposal are
 * lost.
 */
package co.cytero.core.analytics.core.tracker

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.Screen
import co.cytero.core.data.network.service.AnalyticsApiService
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoEvents
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class ServerTracker(private val apiService: AnalyticsApiService,
                    private val disposable: AddDisposable) : Tracker {

    private val events = PublishSubject.create<Event>()

    private val screens = PublishSubject.create<Screen>()

    init {
        // flatMapSingle subscribes to each request as it arrives, so several can be in flight at
        // once and finish in any order. Events with no matching branch map to Single.just(Unit) so
        // the stream still gets a Single for them. Every Playback subtype goes through one call.
        disposable += events.flatMapSingle { event ->
            when (event) {
                is Event.EpgChannelSkipped -> apiService.sendEpgChannelSkippedEvent(
                    channelId = event.channelId
                )
                is Event.EpgChannelWatched -> apiService.sendEpgChannelWatchedEvent(
                    channelId = event.channelId,
                    duration = event.duration
                )
                is Event.Video.Share -> apiService.sendShareEvent(
                    channelId = event.videoInfo.videoGroupId,
                    contentId = event.contentId,
                    type = event.type,
                    videoUid = event.videoInfo.videoItemId
                )
                is Event.Video.VideoWatched -> apiService.sendVideoWatchedEvent(
                    videoUid = event.videoInfo.videoItemId,
                    channelId = event.videoInfo.videoGroupId,
                    duration = event.duration,
                    videoProgress = event.contentProgress,
                    videoDuration = event.contentDuration
                )
                is Event.Video.LiveEventWatched -> apiService.sendLiveEventWatchedEvent(
                    videoUid = event.videoInfo.videoItemId,
                    channelId = event.videoInfo.videoGroupId,
                    duration = event.duration
                )
                is Event.Video.Playback -> apiService.sendVideoPlaybackEvent(event)
                else -> Single.just(Unit)
            }
        }.subscribeNoEvents()

        // Each screen is turned into a page value and sent, and as with events the requests may
        // overlap.
        disposable += screens.flatMapSingle { screen ->
            apiService.sendPageViewAnalytics(screen.toPage())
        }.subscribeNoEvents()
    }

    override fun trackEvent(event: Event) = events.onNext(event)

    override fun trackScreen(screen: Screen) = screens.onNext(screen)

    companion object {
        fun create(apiService: AnalyticsApiService, disposable: AddDisposable): ServerTracker {
            return ServerTracker(apiService, disposable)
        }
    }
}
