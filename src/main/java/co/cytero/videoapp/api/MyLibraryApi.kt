/*
 * Retrofit endpoints that fetch the user's library one page at a time, with movies and series
 * requested separately. Both return a MyLibraryPage for the microsite given in the path.
 */
package co.cytero.videoapp.api

import co.cytero.core.api.model.MyLibraryPage
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The user's library: movies and series from watch later or with progress.
 */
interface MyLibraryApi {

    /**
     * page and pageSize are sent as query parameters, and the Observable emits the page the back
     * end returns.
     */
    @GET("/v2/sites/{microsite}/library/movies")
    fun getMyLibraryMovies(
        @Path("microsite") microsite: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<MyLibraryPage>

    /**
     * Pages the same way as the movies call; only the path differs.
     */
    @GET("/v2/sites/{microsite}/library/series")
    fun getMyLibrarySeries(
        @Path("microsite") microsite: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<MyLibraryPage>
}
