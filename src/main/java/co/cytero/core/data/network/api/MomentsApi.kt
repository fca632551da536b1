/*
 * Reads and adds the moments of a video, identified by its uid.
 */
package co.cytero.core.data.network.api

import co.cytero.core.data.network.entity.request.AddMomentRequest
import co.cytero.core.data.network.entity.response.AddMomentResponse
import co.cytero.core.data.network.entity.response.TimeSplitMoments
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Built with Moshi by ApiModule.createApi.
 */
interface MomentsApi {

    @GET("/v2/videos/{videoUid}/moments")
    fun getMoments(@Path("videoUid") videoUid: String): Single<List<TimeSplitMoments>>

    /**
     * The new moment is posted under both the video uid and the user id, and the reply carries the
     * id the server gave it.
     */
    @POST("/v2/videos/{videoUid}/moments/{userId}")
    fun addMoment(
        @Path("videoUid") videoUid: String,
        @Path("userId") userId: String,
        @Body request: AddMomentRequest
    ): Single<AddMomentResponse>
}
