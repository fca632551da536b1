/*
 * Asks the backend whether the current user is banned from chat on the microsite currently held by
 * MicrositeProvider.
 */
package co.cytero.core.data.network.service

import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.ChatBannedApi
import co.cytero.core.data.network.entity.response.ChatIsBannedResponse
import io.reactivex.Single

interface ChatBannedApiService {

    fun isBanned(): Single<NetworkResult<ChatIsBannedResponse>>

    class Impl(
        private val api: ChatBannedApi,
        private val pipelines: CommonPipelines,
        private val micrositeProvider: MicrositeProvider
    ) : ChatBannedApiService {

        override fun isBanned(): Single<NetworkResult<ChatIsBannedResponse>> {
            // The response object is passed through unchanged inside Success.
            return pipelines.resultPipe(
                api.isBanned(micrositeProvider.microsite)
            ) { NetworkResult.Success(it) }
        }
    }
}
