/*
 * Lists, adds and removes the watch-later items of a microsite.
 */
package co.cytero.core.data.network.api

import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.watchlater.AddWatchLaterRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface WatchLaterApi {

    /**
     * The newest added items first, at most pageSize of them.
     */
    @GET("/v2/sites/{microsite}/watch-later")
    fun getWatchLater(
        @Path("microsite") microsite: String,
        @Query("pageSize") pageSize: Int
    ): Single<List<VideoItem>>

    /**
     * The reply is typed Any, so no particular shape is expected of it.
     */
    @POST("/v2/sites/{microsite}/watch-later")
    fun addToWatchLater(
        @Path("microsite") microsite: String,
        @Body request: AddWatchLaterRequest
    ): Single<Any>

    /**
     * Removes one item by its content id, placed in the path.
     */
    @DELETE("/v2/sites/{microsite}/watch-later/{contentId}")
    fun removeFromWatchLater(
        @Path("microsite") microsite: String,
        @Path("contentId") contentId: String
    ): Single<Any>
}
