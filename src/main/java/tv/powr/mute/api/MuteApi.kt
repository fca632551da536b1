/*
 * Retrofit endpoints for one microsite's muted users. They list the users, mute one with a POST
 * and unmute one with a DELETE on that user's path.
 */
package tv.powr.mute.api

import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The chat users the signed-in user has muted.
 */
interface MuteApi {

    @GET("/v2/sites/{microsite}/muted-users")
    fun getMutedUsers(@Path("microsite") microsite: String): Single<List<User>>

    /**
     * The reply body is typed as Any; MuteApiService discards it.
     */
    @POST("/v2/sites/{microsite}/muted-users/{userId}")
    fun mute(
        @Path("microsite") microsite: String,
        @Path("userId") userId: String
    ): Single<Any>

    @DELETE("/v2/sites/{microsite}/muted-users/{userId}")
    fun unmute(
        @Path("microsite") microsite: String,
        @Path("userId") userId: String
    ): Single<Any>
}
