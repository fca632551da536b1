package tv.powr.liveschedule.data.api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface LiveScheduleApi {

    /**
     * The live events of the schedule's channel (assetId).
     */
    @GET("/v2/sites/{microsite}/live-schedule/{assetId}")
    fun getLiveEvents(
        @Path("microsite") microsite: String,
        @Path("assetId") assetId: String
    ): Single<ApiLiveSchedule>
}
