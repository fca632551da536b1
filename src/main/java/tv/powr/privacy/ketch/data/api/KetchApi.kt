package tv.powr.privacy.ketch.data.api

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface KetchApi {

    /**
     * The consent the identities in the body have given for the organisation's property.
     */
    @POST("/v2/ketch/{orgCode}/consent")
    fun getStatus(
        @Path("orgCode") orgCode: String,
        @Body body: CheckStatusBody
    ): Single<ConsentStatus>
}
