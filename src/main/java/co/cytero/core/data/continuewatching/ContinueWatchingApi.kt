package co.cytero.core.data.continuewatching

import co.cytero.core.api.model.VideoItems
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface ContinueWatchingApi {

    /**
     * The first page of unfinished items, latest watched first.
     */
    @GET("/v2/sites/{microsite}/continue-watching")
    fun getContinueWatching(@Path("microsite") microsite: String): Single<VideoItems>
}
