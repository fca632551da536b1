/*
 * Wraps another ContentSourceProvider so downloaded videos play from their local copy.
 */
package co.cytero.core.data.video

import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.entity.VideoId
import io.reactivex.Single
import tv.powr.downloads.data.repository.DownloadRepository

class DownloadContentSourceProvider(
    private val downloadRepository: DownloadRepository,
    private val contentSourceProvider: ContentSourceProvider
) : ContentSourceProvider {

    override fun provideVideoSource(id: VideoId): Single<ContentSourceProvider.Result> =
        contentSourceProvider.provideVideoSource(id).map {
            // Looked up on every emitted Result, including errors.
            val downloadedUri = downloadRepository.getDownloadedUri(id)
            // Only a Success holding a Url is rewritten; copy keeps type, paid flag and DRM
            // config, so Dai sources and errors pass through.
            if (downloadedUri != null
                && it is ContentSourceProvider.Result.Success
                && it.contentSource is ContentSource.Url
            ) {
                ContentSourceProvider.Result.Success(
                    contentSource = it.contentSource.copy(
                        url = downloadedUri.toString()
                    )
                )
            } else {
                it
            }
        }

    /**
     * EPG sources are never taken from downloads.
     */
    override fun provideEpgSource(id: EpgChannelId): Single<ContentSourceProvider.Result> =
        contentSourceProvider.provideEpgSource(id)
}
