/*
 * Declares the Retrofit endpoints that post analytics events: video playback actions, live channel
 * events and watches, page views, shares and watched time. Every call takes the device type and
 * microsite as path segments plus one request body. Each completes with Unit, so callers only
 * learn whether it succeeded or failed.
 */
package co.cytero.core.data.network.api

import co.cytero.core.data.entity.analytics.LiveChannelSkippedRequest
import co.cytero.core.data.entity.analytics.LiveChannelWatchedRequest
import co.cytero.core.data.entity.analytics.PageViewRequest
import co.cytero.core.data.entity.analytics.VideoPlaybackEventRequest
import co.cytero.core.data.entity.analytics.VideoShareRequest
import co.cytero.core.data.entity.analytics.VideoWatchedRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Built with Moshi by ApiModule.createApi. The reply body is not read.
 */
interface AnalyticsApi {

    /**
     * Because each path starts with a slash, Retrofit resolves it from the host root, dropping any
     * path part of the base URL.
     */
    @POST("/v2/analytics/{deviceType}/{microsite}/video-action")
    fun sendVideoActionAnalytics(
        @Path("deviceType") deviceType: String,
        @Path("microsite") microsite: String,
        @Body request: VideoPlaybackEventRequest
    ): Single<Unit>

    /**
     * Takes a LiveChannelSkippedRequest as body, while the live-channel-watch call below takes a
     * LiveChannelWatchedRequest.
     */
    @POST("/v2/analytics/{deviceType}/{microsite}/live-channel-event")
    fun sendLiveChannelEventAnalytics(
        @Path("deviceType") deviceType: String,
        @Path("microsite") microsite: String,
        @Body request: LiveChannelSkippedRequest
    ): Single<Unit>

    @POST("/v2/analytics/{deviceType}/{microsite}/live-channel-watch")
    fun sendLiveChannelWatchAnalytics(
        @Path("deviceType") deviceType: String,
        @Path("microsite") microsite: String,
        @Body request: LiveChannelWatchedRequest
    ): Single<Unit>

    @POST("/v2/analytics/{deviceType}/{microsite}/page-view")
    fun sendPageViewAnalytics(
        @Path("deviceType") deviceType: String,
        @Path("microsite") microsite: String,
        @Body request: PageViewRequest
    ): Single<Unit>

    @POST("/v2/analytics/{deviceType}/{microsite}/share")
    fun sendShareAnalytics(
        @Path("deviceType") deviceType: String,
        @Path("microsite") microsite: String,
        @Body request: VideoShareRequest
    ): Single<Unit>

    /**
     * Watched time goes out as a VideoWatchedRequest to the time-watch path.
     */
    @POST("/v2/analytics/{deviceType}/{microsite}/time-watch")
    fun sendTimeWatchAnalytics(
        @Path("deviceType") deviceType: String,
        @Path("microsite") microsite: String,
        @Body request: VideoWatchedRequest
    ): Single<Unit>
}
