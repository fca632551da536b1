/*
 * Fetches playback URLs for on-demand videos and for EPG channels on the current microsite. Each
 * method unwraps the id from its VideoId or EpgChannelId wrapper and returns the response
 * untouched inside Success.
 */
package co.cytero.core.data.network.service

import co.cytero.core.api.model.response.VideoUrlResponse
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.PlayUrlApi
import co.cytero.core.data.network.entity.response.EpgUrlResponse
import io.reactivex.Single

interface PlayUrlApiService {

    fun getVideoUrl(videoId: VideoId): Single<NetworkResult<VideoUrlResponse>>

    fun getEpgUrl(channelId: EpgChannelId): Single<NetworkResult<EpgUrlResponse>>

    class Impl(
        private val api: PlayUrlApi,
        private val pipelines: CommonPipelines,
        private val micrositeProvider: MicrositeProvider
    ): PlayUrlApiService {

        override fun getVideoUrl(videoId: VideoId): Single<NetworkResult<VideoUrlResponse>> {
            return pipelines.resultPipe(
                api.getVideoUrl(micrositeProvider.microsite, videoId.id)
            ) { NetworkResult.Success(it) }
        }

        override fun getEpgUrl(channelId: EpgChannelId): Single<NetworkResult<EpgUrlResponse>> {
            // Unlike getVideoUrl, this call passes an extra argument of 0 to resultPipe ahead of
            // the mapper. The endpoint used is getPlayUrl rather than getVideoUrl.
            return pipelines.resultPipe(
                api.getPlayUrl(micrositeProvider.microsite, channelId.id),
                0
            ) { NetworkResult.Success(it) }
        }
    }
}
