/*
 * Sends viewing, sharing, page-view and live-channel analytics to the backend. Each method builds
 * a request body from its arguments and passes it to an AnalyticsApi call, together with the
 * device type and the current microsite. Every call goes through CommonPipelines.resultPipe. Its
 * mapper discards the response body and reports NetworkResult.Success(Unit), so callers learn only
 * whether the send went through. The Impl holds no mutable state: the microsite is read from
 * MicrositeProvider on each call, and the device type is fixed when the Impl is constructed.
 */
package co.cytero.core.data.network.service

import co.cytero.core.analytics.core.Event
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.entity.analytics.LiveChannelSkippedRequest
import co.cytero.core.data.entity.analytics.LiveChannelWatchedRequest
import co.cytero.core.data.entity.analytics.PageViewRequest
import co.cytero.core.data.entity.analytics.VideoPlaybackEventRequest
import co.cytero.core.data.entity.analytics.VideoShareRequest
import co.cytero.core.data.entity.analytics.VideoWatchedRequest
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.AnalyticsApi
import io.reactivex.Single

/**
 * Every method returns a Single of NetworkResult<Unit>, so none of them hands server data back to
 * the caller.
 */
interface AnalyticsApiService {

    fun sendVideoPlaybackEvent(event: Event.Video.Playback): Single<NetworkResult<Unit>>

    fun sendEpgChannelSkippedEvent(channelId: String): Single<NetworkResult<Unit>>

    fun sendEpgChannelWatchedEvent(channelId: String, duration: Long): Single<NetworkResult<Unit>>

    fun sendPageViewAnalytics(screen: String): Single<NetworkResult<Unit>>

    fun sendShareEvent(
        channelId: String,
        contentId: String?,
        type: Event.Video.Share.Type,
        videoUid: String,
    ): Single<NetworkResult<Unit>>

    fun sendVideoWatchedEvent(
        videoUid: String,
        channelId: String,
        duration: Long,
        videoProgress: Long,
        videoDuration: Long
    ): Single<NetworkResult<Unit>>

    fun sendLiveEventWatchedEvent(
        videoUid: String,
        channelId: String,
        duration: Long
    ): Single<NetworkResult<Unit>>

    /**
     * deviceType is sent unchanged as the first argument of every API call. micrositeProvider is
     * queried on each request rather than having its value stored here.
     */
    class Impl(
        private val api: AnalyticsApi,
        private val pipelines: CommonPipelines,
        private val micrositeProvider: MicrositeProvider,
        private val deviceType: String,
    ) : AnalyticsApiService {

        override fun sendVideoPlaybackEvent(event: Event.Video.Playback): Single<NetworkResult<Unit>> {
            // The trailing lambda is the mapper passed to resultPipe; it ignores the response and
            // returns Success(Unit). VideoPlaybackEventRequest.from turns the domain playback
            // event into the request body.
            return pipelines.resultPipe(
                api.sendVideoActionAnalytics(
                    deviceType,
                    micrositeProvider.microsite,
                    VideoPlaybackEventRequest.from(event)
                )
            ) { NetworkResult.Success(Unit) }
        }

        override fun sendEpgChannelSkippedEvent(channelId: String): Single<NetworkResult<Unit>> {
            // The request carries only the channel id.
            return pipelines.resultPipe(
                api.sendLiveChannelEventAnalytics(
                    deviceType,
                    micrositeProvider.microsite,
                    LiveChannelSkippedRequest(channelId = channelId)
                )
            ) { NetworkResult.Success(Unit) }
        }

        override fun sendEpgChannelWatchedEvent(
            channelId: String,
            duration: Long
        ): Single<NetworkResult<Unit>> {
            // duration is sent under the field name timeWatched with no unit conversion, so the
            // server receives whatever unit the caller used.
            return pipelines.resultPipe(
                api.sendLiveChannelWatchAnalytics(
                    deviceType,
                    micrositeProvider.microsite,
                    LiveChannelWatchedRequest(
                        channelId = channelId,
                        timeWatched = duration
                    )
                )
            ) { NetworkResult.Success(Unit) }
        }

        override fun sendPageViewAnalytics(screen: String): Single<NetworkResult<Unit>> {
            return pipelines.resultPipe(
                api.sendPageViewAnalytics(
                    deviceType,
                    micrositeProvider.microsite,
                    PageViewRequest(screen)
                )
            ) { NetworkResult.Success(Unit) }
        }

        override fun sendShareEvent(
            channelId: String,
            contentId: String?,
            type: Event.Video.Share.Type,
            videoUid: String
        ): Single<NetworkResult<Unit>> {
            // type is sent as its value string, and contentId may be null and is forwarded as is.
            return pipelines.resultPipe(
                api.sendShareAnalytics(
                    deviceType,
                    micrositeProvider.microsite,
                    VideoShareRequest(
                        channelId = channelId,
                        contentId = contentId,
                        type = type.value,
                        videoUid = videoUid
                    )
                )
            ) { NetworkResult.Success(Unit) }
        }

        override fun sendVideoWatchedEvent(
            videoUid: String,
            channelId: String,
            duration: Long,
            videoProgress: Long,
            videoDuration: Long
        ): Single<NetworkResult<Unit>> {
            // This call uses the same sendTimeWatchAnalytics endpoint as
            // sendLiveEventWatchedEvent. Here contentProgress and contentDuration are filled from
            // videoProgress and videoDuration, while duration is passed in its own field.
            return pipelines.resultPipe(
                api.sendTimeWatchAnalytics(
                    deviceType,
                    micrositeProvider.microsite,
                    VideoWatchedRequest(
                        duration = duration,
                        videoUid = videoUid,
                        channelId = channelId,
                        contentProgress = videoProgress,
                        contentDuration = videoDuration
                    )
                )
            ) { NetworkResult.Success(Unit) }
        }

        override fun sendLiveEventWatchedEvent(
            videoUid: String,
            channelId: String,
            duration: Long
        ): Single<NetworkResult<Unit>> {
            // This uses the same endpoint and request type as sendVideoWatchedEvent but leaves out
            // contentProgress and contentDuration. Those fields therefore take whatever defaults
            // VideoWatchedRequest declares.
            return pipelines.resultPipe(
                api.sendTimeWatchAnalytics(
                    deviceType,
                    micrositeProvider.microsite,
                    VideoWatchedRequest(
                        duration = duration,
                        videoUid = videoUid,
                        channelId = channelId
                    )
                )
            ) { NetworkResult.Success(Unit) }
        }
    }
}
