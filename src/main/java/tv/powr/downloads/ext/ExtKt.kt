/*
 * Bridges the app's download manager and media3 download state into app-level types. A
 * listener-based API is turned into an Rx stream, the media3 download index is read into a list,
 * and each media3 record is mapped to the app's Download model.
 */
package tv.powr.downloads.ext

import androidx.media3.exoplayer.offline.DownloadManager
import io.reactivex.Observable
import tv.powr.downloads.PowrDownloadManager
import tv.powr.downloads.data.model.Download

fun PowrDownloadManager.downloadsChanges(): Observable<Download> {
    // Each subscription registers its own listener, and the stream never completes or errors on
    // its own; it ends only when the subscriber disposes.
    return Observable.create<Download> { emitter ->
        val listener = object : PowrDownloadManager.Listener {
            override fun onDownloadChanged(download: Download) {
                emitter.onNext(download)
            }

            // Removals are emitted the same way as changes, so subscribers must tell them apart
            // from the Download's own state, for example REMOVING.
            override fun onDownloadRemoved(download: Download) {
                emitter.onNext(download)
            }
        }

        addListener(listener)

        // Disposing the subscription unregisters the listener, so the manager keeps no reference
        // to a finished subscriber.
        emitter.setCancellable {
            removeListener(listener)
        }
    }
}

/**
 * The use block closes the cursor even if reading throws. With an empty index the count is 0, so
 * the loop never runs and an empty list is returned.
 */
@Suppress("RemoveExplicitTypeArguments")
fun DownloadManager.getDownloads(): List<androidx.media3.exoplayer.offline.Download> = downloadIndex.getDownloads().use { cursor ->
    mutableListOf<androidx.media3.exoplayer.offline.Download>().apply {
        cursor.moveToFirst()
        repeat(cursor.count) {
            add(cursor.download)
            cursor.moveToNext()
        }
    }
}

/**
 * The app's record for a media3 download. Media3 states keep their meaning; the only stop reason
 * the app sets is the user's pause, so any stop reason reads as STOPPED_BY_USER.
 */
fun androidx.media3.exoplayer.offline.Download.toDownload(): Download = Download(
    id = request.id,
    uri = request.uri,
    state = when (state) {
        androidx.media3.exoplayer.offline.Download.STATE_QUEUED -> Download.State.QUEUED
        androidx.media3.exoplayer.offline.Download.STATE_STOPPED -> Download.State.STOPPED
        androidx.media3.exoplayer.offline.Download.STATE_DOWNLOADING -> Download.State.DOWNLOADING
        androidx.media3.exoplayer.offline.Download.STATE_COMPLETED -> Download.State.COMPLETED
        androidx.media3.exoplayer.offline.Download.STATE_FAILED -> Download.State.FAILED
        androidx.media3.exoplayer.offline.Download.STATE_REMOVING -> Download.State.REMOVING
        androidx.media3.exoplayer.offline.Download.STATE_RESTARTING -> Download.State.RESTARTING
        else -> error("Unknown media3 download state=$state")
    },
    percentDownloaded = percentDownloaded,
    stopReason = if (stopReason == androidx.media3.exoplayer.offline.Download.STOP_REASON_NONE) {
        Download.StopReason.NONE
    } else {
        Download.StopReason.STOPPED_BY_USER
    },
    failReason = if (state == androidx.media3.exoplayer.offline.Download.STATE_FAILED) {
        Download.FailReason.GENERAL
    } else {
        Download.FailReason.NONE
    },
    startTimeMillis = startTimeMs,
    updateTimeMillis = updateTimeMs
)
