/*
 * Declares the back-end's Retrofit endpoints for the catalogue, the live TV guide, watch progress,
 * subscriptions and the user profile, on top of SeriesApi's calls. Each returns a Single that
 * emits the one converted response body. Calls with a microsite parameter put it in the path, so
 * the same site value must be passed to each. The category, GIF, client-info, bundle, subscription
 * and user calls carry no site. Paths start with a slash, so Retrofit resolves them against the
 * base URL's host root and drops any path the base URL has.
 */
package co.cytero.videoapp.api

import co.cytero.common.data.ChangeEmailBody
import co.cytero.common.data.ChangeEmailResponse
import co.cytero.common.data.ChangePasswordBody
import co.cytero.common.data.ChangePasswordResponse
import co.cytero.common.data.ChangeUserDetailsBody
import co.cytero.common.data.ChangeUserDetailsResponse
import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Directory
import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.SeriesVideoItem
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.VideoItems
import co.cytero.core.api.model.progress.ProgressState
import co.cytero.core.api.model.request.GifRequest
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.request.ResetPasswordRequest
import co.cytero.core.api.model.request.UnsubscribeRequest
import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.api.model.response.GetHistoryProgressResponse
import co.cytero.core.api.model.response.GifResponse
import co.cytero.core.api.model.response.PurchasedBundlesResponse
import co.cytero.core.api.model.response.ResetPasswordResponse
import co.cytero.core.api.model.response.SubscribeResponse
import co.cytero.core.data.epg.WatchedChannelRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import tv.powr.series.api.SeriesApi

/**
 * The main back-end API, built on the shared Gson Retrofit. Paged calls take a zero-based page.
 */
interface CyteroApi : SeriesApi {

    // Catalogue

    @GET("/v2/sites/{microsite}/consumer")
    fun getConsumer(@Path("microsite") microsite: String): Single<Consumer>

    /**
     * Returns the site's full channel list, unpaged; getChannelDetails fetches one of them by its
     * ID.
     */
    @GET("/v2/sites/{microsite}/channels")
    fun getChannels(@Path("microsite") microsite: String): Single<List<Channel>>

    @GET("/v2/sites/{microsite}/channels/{channelId}")
    fun getChannelDetails(
        @Path("microsite") microsite: String,
        @Path("channelId") channelId: String
    ): Single<Channel>

    /**
     * Returns the whole Directory for the given ID, not a list of channels.
     */
    @GET("/v2/sites/{microsite}/directories/{directoryId}")
    fun getDirectoryChannels(
        @Path("microsite") microsite: String,
        @Path("directoryId") directoryId: String
    ): Single<Directory>

    /**
     * Retrofit writes the Boolean as featured=true or featured=false, and the category is not
     * scoped to a site.
     */
    @GET("/v2/categories/{categoryId}")
    fun getCategoryContent(
        @Path("categoryId") categoryId: String,
        @Query("featured") featured: Boolean
    ): Single<CategoryContent>

    /**
     * A paged listing: page 2 with size 20 sends ?page=2&size=20, which with zero-based pages asks
     * for items 40 to 59. The movie, series and live-event calls below share this shape.
     */
    @GET("/v2/sites/{microsite}/channels/{channelId}/videos")
    fun getVideos(
        @Path("microsite") microsite: String,
        @Path("channelId") channelId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Single<VideoItems>

    @GET("/v2/sites/{microsite}/channels/{channelId}/movies")
    fun getChannelsMovies(
        @Path("microsite") microsite: String,
        @Path("channelId") channelId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Single<VideoItems>

    @GET("/v2/sites/{microsite}/channels/{channelId}/series")
    fun getChannelsSeries(
        @Path("microsite") microsite: String,
        @Path("channelId") channelId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Single<VideoItems>

    @GET("/v2/sites/{microsite}/channels/{channelId}/live-events")
    fun getLiveEvents(
        @Path("microsite") microsite: String,
        @Path("channelId") channelId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Single<VideoItems>

    /**
     * Both type values fill path segments, in order, after the dynamic segment.
     */
    @GET("/v2/sites/{microsite}/dynamic/{dynamicType}/{dynamicVideoType}")
    fun getDynamicVideoItems(
        @Path("microsite") microsite: String,
        @Path("dynamicType") dynamicType: String?,
        @Path("dynamicVideoType") dynamicVideoType: String?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Single<VideoItems>

    @GET("/v2/sites/{microsite}/videos/{uid}")
    fun getVideo(
        @Path("microsite") microsite: String,
        @Path("uid") uid: String
    ): Single<VideoItem>

    /**
     * Looks a video up by GUID under a separate by-guid segment, where getVideo uses its UID.
     */
    @GET("/v2/sites/{microsite}/videos/by-guid/{guid}")
    fun getVideoByGuid(
        @Path("microsite") microsite: String,
        @Path("guid") guid: String
    ): Single<VideoItem>

    @GET("/v2/sites/{microsite}/movies/{uid}")
    fun getMovie(
        @Path("microsite") microsite: String,
        @Path("uid") uid: String
    ): Single<MovieData>

    @GET("/v2/sites/{microsite}/movies/{uid}/extras")
    fun getMovieExtras(
        @Path("microsite") microsite: String,
        @Path("uid") uid: String
    ): Single<List<VideoItem>>

    /**
     * Not paged: the playlist's videos come back as one list.
     */
    @GET("/v2/sites/{microsite}/playlists/{playlistId}/videos")
    fun getPlaylistVideos(
        @Path("microsite") microsite: String,
        @Path("playlistId") playlistId: String
    ): Single<List<VideoItem>>

    @GET("/v2/sites/{microsite}/series/{uid}")
    fun getSeries(
        @Path("microsite") microsite: String,
        @Path("uid") uid: String
    ): Single<SeriesVideoItem>

    @GET("/v2/sites/{microsite}/series/{uid}/extras")
    fun getSeriesExtras(
        @Path("microsite") microsite: String,
        @Path("uid") uid: String
    ): Single<List<VideoItem>>

    /**
     * The request is serialized as the body, and the GIF is made for a video with no site in the
     * path.
     */
    @POST("/v2/videos/{videoUid}/gif")
    fun createGif(
        @Path("videoUid") videoUid: String,
        @Body request: GifRequest
    ): Single<GifResponse>

    @GET("/v2/client-info")
    fun getClientInfo(): Single<ClientInfo>

    // Live TV guide

    @GET("/v2/sites/{microsite}/epg/{assetId}")
    fun loadEpg(
        @Path("microsite") microsite: String,
        @Path("assetId") assetId: String
    ): Single<GetEpgResponse>

    /**
     * The response is typed as Any, so no model is bound to what the server returns.
     */
    @POST("/v2/sites/{microsite}/epg/watched")
    fun saveWatchedChannel(
        @Path("microsite") microsite: String,
        @Body request: WatchedChannelRequest
    ): Single<Any>

    // Watch progress

    @GET("/v2/sites/{microsite}/progress")
    fun getProgress(@Path("microsite") microsite: String): Single<GetHistoryProgressResponse>

    /**
     * Posts a ProgressState and reads one back from the response.
     */
    @POST("/v2/sites/{microsite}/progress")
    fun saveProgress(
        @Path("microsite") microsite: String,
        @Body progress: ProgressState
    ): Single<ProgressState>

    // Subscriptions and purchases

    @GET("/v2/bundles")
    fun getBundles(): Single<List<Subscription?>>

    /**
     * Shares its path with the next call; the coupon variant only adds a coupon query parameter.
     * Elements of both lists may be null.
     */
    @GET("/v2/bundles/available")
    fun getNonPurchasedSubscriptions(): Single<List<Subscription?>>

    @GET("/v2/bundles/available")
    fun getNonPurchasedSubscriptionsForCoupon(@Query("coupon") coupon: String): Single<List<Subscription?>>

    /**
     * Takes a page but no size, unlike the catalogue listings.
     */
    @GET("/v2/bundles/purchased")
    fun getPurchasedBundles(@Query("page") page: Int): Single<PurchasedBundlesResponse>

    /**
     * Sends a purchase receipt; cancellation goes to the separate cancel path below.
     */
    @POST("/v2/subscriptions")
    fun subscribe(@Body request: ReceiptRequest): Single<SubscribeResponse>

    @POST("/v2/subscriptions/cancel")
    fun unsubscribe(@Body request: UnsubscribeRequest): Single<Any>

    // Profile

    @POST("/v2/auth/password-reset")
    fun resetPassword(@Body request: ResetPasswordRequest): Single<ResetPasswordResponse>

    /**
     * Password and email are replaced with PUT, while other user details are changed with PATCH.
     */
    @PUT("/v2/users/me/password")
    fun changePassword(@Body body: ChangePasswordBody): Single<ChangePasswordResponse>

    @PUT("/v2/users/me/email")
    fun changeEmail(@Body body: ChangeEmailBody): Single<ChangeEmailResponse>

    @PATCH("/v2/users/me")
    fun changeUserDetails(@Body body: ChangeUserDetailsBody): Single<ChangeUserDetailsResponse>
}
