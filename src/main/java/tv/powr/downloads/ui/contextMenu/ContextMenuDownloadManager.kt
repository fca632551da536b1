/*
 * Decides whether an item may be downloaded and turns its download status into a context-menu
 * title and icon. The public getDownloadStatus overloads first ask the consumer provider whether
 * downloads are enabled and check the item's kind. If both pass, they stream the repository status
 * wrapped in Some; otherwise they emit a single None. Callers then pass a Some status to
 * getDownloadTitle and getDownloadIcon, which share the removal flag so that text and icon match.
 */
package tv.powr.downloads.ui.contextMenu

import co.cytero.core.api.model.ConsumerUtil
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.isEpisode
import co.cytero.core.data.entity.isMovie
import co.cytero.core.data.entity.isVideo
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.Single
import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.downloads.domail.DownloadStatus
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional

@Deprecated("Should be removed after migration to one context menu implementation")
class ContextMenuDownloadManager(
    private val downloadRepository: DownloadRepository,
    private val consumerProvider: ConsumerProvider,
) {

    /**
     * The eligibility Single is evaluated once per subscription, so later changes to consumer
     * settings do not reach this stream; only status changes from the repository do.
     */
    fun getDownloadStatus(playingVideoEntity: PlayingVideoEntity): Observable<Optional<DownloadStatus>> {
        return isDownloadingEnabled(playingVideoEntity).flatMapObservable {
            getDownloadStatus(it, playingVideoEntity.video.id)
        }
    }

    fun getDownloadStatus(video: VideoItem): Observable<Optional<DownloadStatus>> {
        return isDownloadingEnabled(video).flatMapObservable {
            // The id is built from the item's uid here, while the PlayingVideoEntity overload uses
            // video.id.
            getDownloadStatus(it, VideoId(video.uid))
        }
    }

    private fun getDownloadStatus(
        isDownloadingEnabled: Boolean,
        videoId: VideoId,
    ): Observable<Optional<DownloadStatus>> {
        return if (isDownloadingEnabled) {
            downloadRepository.getDownloadStatus(videoId).map(::Some)
        } else {
            // The single None tells the caller that downloads are unavailable for this item, and
            // the stream then completes.
            Observable.just(None)
        }
    }

    /**
     * When [isRemovePlaybackEnabled] is true, a downloaded item offers removing its playback instead of
     * just showing it as downloaded.
     */
    fun getDownloadTitle(
        stringResources: StringResources,
        downloadStatus: Some<DownloadStatus>,
        isRemovePlaybackEnabled: Boolean = true,
    ): String {
        // Branch order matters: Failed.General is matched before the broader Failed branch, so
        // only general failures get the failure text, and other Failed subtypes show the plain
        // download label.
        return when (val status = downloadStatus.value) {
            DownloadStatus.Downloaded -> if (isRemovePlaybackEnabled) {
                stringResources.getString(R.string.remove_donwloaded_playback)
            } else {
                stringResources.getString(R.string.downloaded)
            }

            is DownloadStatus.Failed.General -> stringResources.getString(R.string.failed_to_download)
            is DownloadStatus.Failed, DownloadStatus.NotInitialized -> stringResources.getString(
                R.string.download
            )

            is DownloadStatus.Progress -> stringResources.getString(
                R.string.downloading_progress,
                "${status.progress}%",
            )

            is DownloadStatus.Resuming -> stringResources.getString(R.string.downloading)
            is DownloadStatus.Preparing, is DownloadStatus.Queued -> stringResources.getString(R.string.download_queued)
            // Removing, Paused and Stopped reuse the progress string, with the paused text in
            // place of a percentage.
            DownloadStatus.Removing, DownloadStatus.Paused, DownloadStatus.Stopped -> stringResources.getString(
                R.string.downloading_progress, stringResources.getString(
                    R.string.download_paused
                ),
            )
        }
    }

    fun getDownloadIcon(
        downloadStatus: Some<DownloadStatus>,
        isRemovePlaybackEnabled: Boolean = true,
    ): Int {
        return when (downloadStatus.value) {
            DownloadStatus.Downloaded -> if (isRemovePlaybackEnabled) {
                R.drawable.ic_download_delete
            } else {
                R.drawable.ic_downloaded
            }

            is DownloadStatus.Failed.General -> R.drawable.ic_download_failed
            is DownloadStatus.Failed, DownloadStatus.NotInitialized -> R.drawable.ic_download
            is DownloadStatus.Progress,
            is DownloadStatus.Queued,
            is DownloadStatus.Preparing,
            DownloadStatus.Removing,
            DownloadStatus.Paused,
            DownloadStatus.Stopped,
            DownloadStatus.Resuming,
            -> R.drawable.ic_downloading
        }
    }

    /**
     * Any error from getConsumer becomes an empty Optional, and a missing consumer maps to false.
     * The Single therefore never fails, and downloading counts as disabled in both cases.
     */
    private fun isConsumerDownloadsEnabled(): Single<Boolean> {
        return consumerProvider
            .getConsumer()
            .map(::toOptional)
            .onErrorReturnItem(Optional.toOptional(null))
            .map { it.toNullable()?.let(ConsumerUtil::isDownloadsEnabled) == true }
    }

    private fun isDownloadingEnabled(video: VideoItem): Single<Boolean> {
        return isConsumerDownloadsEnabled().map { isDownloadsEnabled ->
            isDownloadsEnabled && (video.isVideo() || video.isMovie() || video.isEpisode())
        }
    }

    /**
     * Video, Movie and Episode entities qualify by type alone, while a PlaylistItem qualifies only
     * if its wrapped video is one of those kinds.
     */
    private fun isDownloadingEnabled(playingVideoEntity: PlayingVideoEntity): Single<Boolean> {
        return isConsumerDownloadsEnabled().map { isDownloadsEnabled ->
            isDownloadsEnabled && (playingVideoEntity is PlayingVideoEntity.Video || playingVideoEntity is PlayingVideoEntity.Movie || playingVideoEntity is PlayingVideoEntity.Episode ||
                    (playingVideoEntity is PlayingVideoEntity.PlaylistItem && playingVideoEntity.isAppropriateTypeForDownload()))
        }
    }

    private fun PlayingVideoEntity.PlaylistItem.isAppropriateTypeForDownload(): Boolean {
        // The property is read once into a local, so all three kind checks test the same value.
        val video = video
        return video.isVideo() || video.isMovie() || video.isEpisode()
    }
}
