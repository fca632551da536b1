/*
 * Loads a video's moments and adds new ones through MomentsApi, wrapping each reply in a
 * NetworkResult via CommonPipelines.resultPipe.
 */
package co.cytero.core.data.network.service

import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.MomentsApi
import co.cytero.core.data.network.entity.request.AddMomentRequest
import co.cytero.core.data.network.entity.response.TimeSplitMoments
import io.reactivex.Single
import java.util.concurrent.TimeUnit

interface MomentsApiService {

    fun getMoments(videoUid: String): Single<NetworkResult<List<TimeSplitMoments>>>

    fun addMoment(
        userId: String,
        videoUid: String,
        text: String,
        timestamp: Long
    ): Single<NetworkResult<String>>

    class Impl(
        private val api: MomentsApi,
        private val pipelines: CommonPipelines
    ) : MomentsApiService {

        override fun getMoments(
            videoUid: String
        ): Single<NetworkResult<List<TimeSplitMoments>>> {
            return pipelines.resultPipe(
                api.getMoments(videoUid)
            ) { NetworkResult.Success(it) }
        }

        override fun addMoment(
            userId: String,
            videoUid: String,
            text: String,
            timestamp: Long
        ): Single<NetworkResult<String>> {
            // api.addMoment takes videoUid before userId, the reverse of this method's parameter
            // order. The millisecond timestamp is truncated to whole seconds, so 90500 ms becomes
            // 90. The mapper returns only the id of the created moment.
            return pipelines.resultPipe(
                api.addMoment(
                    videoUid,
                    userId,
                    AddMomentRequest(seconds = TimeUnit.MILLISECONDS.toSeconds(timestamp), title = text)
                )
            ) { NetworkResult.Success(it.id) }
        }
    }
}
