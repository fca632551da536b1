/*
 * Pairs a video id with its optional local Uri, download status and two millisecond timestamps.
 */
package tv.powr.downloads.domail

import android.net.Uri

import co.cytero.core.data.entity.VideoId

data class Download(
    val videoId: VideoId,
    val uri: Uri?,
    val status: DownloadStatus,
    val startMs: Long,
    val updateMs: Long
)
