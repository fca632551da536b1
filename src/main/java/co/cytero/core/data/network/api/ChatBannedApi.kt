/*
 * Asks whether the requester is banned from chat on the given microsite, as a single reply.
 */
package co.cytero.core.data.network.api

import co.cytero.core.data.network.entity.response.ChatIsBannedResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface ChatBannedApi {

    @GET("/v2/sites/{microsite}/chat/ban")
    fun isBanned(@Path("microsite") microsite: String): Single<ChatIsBannedResponse>
}
