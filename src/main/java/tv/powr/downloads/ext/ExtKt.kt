package tv.powr.downloads.ext

import androidx.media3.exoplayer.offline.DownloadManager
import io.reactivex.Observable
import tv.powr.downloads.PowrDownloadManager
import tv.powr.downloads.data.model.Download

fun PowrDownloadManager.downloadsChanges(): Observable<Download> {
    // Each subscriber registers its own listener, and changes and removals arrive on the same
    // stream.
    return Observable.create<Download> { emitter ->
        val listener = object : PowrDownloadManager.Listener {
            override fun onDownloadChanged(download: Download) {
                emitter.onNext(download)
            }

            override fun onDownloadRemoved(download: Download) {
                emitter.onNext(download)
            }
        }

        addListener(listener)

        // Disposing the subscription detaches the listener so the manager stops holding the
        // emitter.
        emitter.setCancellable {
            removeListener(listener)
        }
    }
}

@Suppress("RemoveExplicitTypeArguments")
fun DownloadManager.getDownloads(): List<androidx.media3.exoplayer.offline.Download> = downloadIndex.getDownloads().use { cursor ->
    mutableListOf<androidx.media3.exoplayer.offline.Download>().apply {
        // Reading exactly count rows means an empty index yields an empty list; use closes the
        // cursor afterwards.
        cursor.moveToFirst()
        repeat(cursor.count) {
            add(cursor.download)
            cursor.moveToNext()
        }
    }
}
