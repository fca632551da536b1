/*
 * Turns a channel's video list into view data for its rows and keeps each row's downloaded flag
 * current. loadChannel combines the repository's item stream with the download repository's
 * stream, then sends each video to the poster or the thumbnail mapper. The thumbnail mapper adds
 * metadata built by mapGroupInfo and mapExtraInfo, but only when the appearance config is BLAZE.
 */
package tv.powr.discover.data

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.settings.AppearanceConfig
import co.cytero.videoapp.util.FormatUtil
import io.reactivex.Observable
import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.downloads.data.repository.getCurrentStatus
import tv.powr.downloads.domail.DownloadStatus
import tv.powr.viewdata.VideoViewData

class ChannelDataSource(private val dataRepository: IDataRepository,
                        internal val downloadRepository: DownloadRepository,
                        private val stringResources: StringResources
) {

    /**
     * Read once when the data source is built, so this instance keeps the config it started with.
     */
    private val config = AppearanceConfig.get()

    fun loadChannel(channel: Channel): Observable<List<VideoViewData>> {
        // switchMap drops the download subscription for the previous item list whenever a new list
        // arrives. Each download emission then remaps the whole current list, reading every
        // video's status through getCurrentStatus rather than from the emitted value.
        return dataRepository.onChannelItemsLoaded(channel)
            .switchMap { videos: List<VideoItem> ->
                downloadRepository.downloads.map {
                    // Movie and series channels are shown as posters, everything else as thumbnails
                    val posterMode = channel.contentType.let {
                        // Any other content type value falls to thumbnail mode.
                        it == "movies" || it == "series"
                    }
                    videos.map {
                        val downloadStatus = downloadRepository.getCurrentStatus(it.uid)
                        if (posterMode) {
                            mapPosterViewData(it, downloadStatus)
                        } else {
                            mapThumbnailViewData(it, downloadStatus)
                        }
                    }
                }
            }
    }

    internal fun mapPosterViewData(video: VideoItem, downloadStatus: DownloadStatus): VideoViewData {
        val type =
            if (video.isSeries) VideoViewData.PosterViewData.ContentType.Series
            else VideoViewData.PosterViewData.ContentType.Movie

        return VideoViewData.PosterViewData(
            uid = video.uid,
            title = video.title ?: "",
            thumbnail = video.moviePoster,
            isLockIconVisible = video.isLockIconVisible,
            isDownloaded = downloadStatus == DownloadStatus.Downloaded,
            contentType = type,
            videoItem = video)
    }

    internal fun mapThumbnailViewData(video: VideoItem, downloadStatus: DownloadStatus): VideoViewData {
        val metadata =
            if (config == AppearanceConfig.BLAZE) {
                VideoViewData.ThumbnailViewData.Metadata(
                    groupInfo = mapGroupInfo(video),
                    extraInfo = mapExtraInfo(video),
                    isLive = "liveEvent" == video.videoType && video.isLiveEventStarted)
            } else null

        return VideoViewData.ThumbnailViewData(
            uid = video.uid,
            title = video.title ?: "",
            thumbnail = video.thumbnail,
            isLockIconVisible = video.isLockIconVisible,
            isDownloaded = downloadStatus == DownloadStatus.Downloaded,
            metadata = metadata,
            videoItem = video)
    }

    private fun mapGroupInfo(item: VideoItem): String {
        // A null liveEvent counts as not 24/7.
        val is24by7LiveEvent = item.liveEvent?.is24by7LiveEvent() ?: false

        var groupInfo = ""

        // Example: an episode whose series title is "Crime" gets "Crime". An episode without
        // series data or series title, or any type other than episode and liveEvent, gets "".
        if (item.videoType == "episode") {
            item.seriesData?.title?.let {
                groupInfo = it
            }
        } else if (item.videoType == "liveEvent") {
            // A 24/7 live event gets the 24/7 text, a space, then the live event text. Other live
            // events get the live event text alone.
            groupInfo = if (is24by7LiveEvent)
                stringResources.getString(R.string.twenty_four_on_seven) + " "
            else ""
            groupInfo += stringResources.getString(R.string.live_event)
        }
        return groupInfo
    }

    private fun mapExtraInfo(item: VideoItem): String {
        return if (item.videoType == "liveEvent") {
            var liveEventExtraInfo = FormatUtil.formatExtraInfoForLiveEvent(item)

            // Ended is checked before started, so an event flagged as both shows the upper-cased
            // ended text. Only an event neither ended nor started uses the formatted text, or the
            // not-available text when that is empty.
            liveEventExtraInfo =
                if (item.isLiveEventEnded) stringResources.getString(R.string.ended)
                    .uppercase()
                else if (item.isLiveEventStarted) stringResources.getString(R.string.now)
                else liveEventExtraInfo.ifEmpty {
                    stringResources.getString(
                        R.string.not_available)
                }

            // The chosen text is placed after the live title text and a single space.
            stringResources.getString(R.string.live_title).let { "$it $liveEventExtraInfo" }
        } else {
            FormatUtil.formatExtraInfo(item)
        }
    }
}
