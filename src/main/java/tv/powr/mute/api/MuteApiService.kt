/*
 * Turns MuteApi calls into NetworkResult singles through the shared CommonPipelines. The microsite
 * is fixed once at construction, so callers pass only user ids. Mute and unmute map success to
 * Unit, while the list passes the API users through unchanged.
 */
package tv.powr.mute.api

import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Single

interface MuteApiService {

    val mutedUsers: Single<NetworkResult<List<User>>>

    fun mute(userId: String): Single<NetworkResult<Unit>>

    fun unmute(userId: String): Single<NetworkResult<Unit>>

    /**
     * Holds the microsite given at construction and passes it to every call.
     */
    class Impl(
        private val api: MuteApi,
        private val pipelines: CommonPipelines,
        private val microsite: String
    ) : MuteApiService {

        // A new request is made for each read of the property.
        override val mutedUsers: Single<NetworkResult<List<User>>>
            get() = pipelines.resultPipe(api.getMutedUsers(microsite)) { NetworkResult.Success(it) }

        // The reply is dropped: only success or failure is reported.
        override fun mute(userId: String): Single<NetworkResult<Unit>> =
            pipelines.resultPipe(api.mute(microsite, userId)) { NetworkResult.Success(Unit) }

        // The DELETE reply is dropped in the same way as the mute reply.
        override fun unmute(userId: String): Single<NetworkResult<Unit>> =
            pipelines.resultPipe(api.unmute(microsite, userId)) { NetworkResult.Success(Unit) }
    }
}
