package tv.powr.downloads.data.repository

import co.cytero.core.data.entity.VideoId
import tv.powr.downloads.domail.DownloadStatus

/**
 * The current status of the video with this uid.
 */
fun DownloadRepository.getCurrentStatus(videoId: String): DownloadStatus = getCurrentStatus(VideoId(videoId))
