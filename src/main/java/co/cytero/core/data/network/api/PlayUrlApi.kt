/*
 * Asks the server how to play something on a microsite: a stored video by its id, or a live guide
 * channel by its id.
 */
package co.cytero.core.data.network.api

import co.cytero.core.api.model.response.VideoUrlResponse
import co.cytero.core.data.network.entity.response.EpgUrlResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface PlayUrlApi {

    /**
     * Returns a VideoUrlResponse, while the live channel call below returns an EpgUrlResponse.
     */
    @GET("/v2/sites/{microsite}/videos/{videoId}/play-url")
    fun getVideoUrl(
        @Path("microsite") microsite: String,
        @Path("videoId") videoId: String
    ): Single<VideoUrlResponse>

    /**
     * A geo-blocked channel answers 403 with code 121.
     */
    @GET("/v2/sites/{microsite}/live-channels/{channelId}/play-url")
    fun getPlayUrl(
        @Path("microsite") microsite: String,
        @Path("channelId") channelId: String
    ): Single<EpgUrlResponse>
}
