/*
 * Resolves a video or EPG channel id asynchronously into a Result holding either a ContentSource
 * or a LoadUrlException.
 */
package co.cytero.core.data.video

import co.cytero.common.data.LoadUrlException
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.entity.VideoId
import io.reactivex.Single

interface ContentSourceProvider {
    fun provideVideoSource(id: VideoId): Single<Result>
    fun provideEpgSource(id: EpgChannelId): Single<Result>

    sealed class Result {
        class Success(val contentSource: ContentSource) : Result()
        class Error(val reason: LoadUrlException) : Result()
    }
}
