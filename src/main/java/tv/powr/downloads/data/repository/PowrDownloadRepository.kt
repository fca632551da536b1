/*
 * Presents PowrDownloadManager downloads as domain Download objects and status streams, and passes
 * add, pause, resume and delete commands straight to that manager. At construction one stream
 * reloads the manager's list on each change event and polls every second while any download is
 * running. Its mapped lists go both into a synchronized map for synchronous lookups and into a
 * BehaviorSubject for subscribers. A second subscription maps each single change event and hands
 * it to the results notifier.
 */
package tv.powr.downloads.data.repository

import android.content.Context
import android.net.Uri
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.scheduler.Requirements
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.VideoId
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import tv.powr.downloads.PowrDownloadManager
import tv.powr.downloads.data.model.Download as PowrDownload
import tv.powr.downloads.domail.Download
import tv.powr.downloads.domail.DownloadStatus
import tv.powr.downloads.domail.notifier.DownloadsResultNotifier
import tv.powr.downloads.ext.downloadsChanges

class PowrDownloadRepository(
    private val context: Context,
    private val downloadManager: PowrDownloadManager,
    private val downloadsResultNotifier: DownloadsResultNotifier,
    private val schedulers: SchedulersSet,
    private val disposable: AddDisposable,
) : DownloadRepository, DownloadManager.Listener {

    /**
     * Keyed by the video id string and guarded by locking the map itself, because the stream
     * rewrites it on its own schedulers while getCurrentStatus and getDownloadedUri read it from
     * any caller thread.
     */
    private val downloadStatusMap: MutableMap<String, Download> = mutableMapOf()
    /**
     * Replays the latest list, so a new subscriber gets it at once after the first load and waits
     * until then.
     */
    private val downloadsSubject: BehaviorSubject<List<Download>> = BehaviorSubject.create()
    private val downloadsState: Observable<List<PowrDownload>>
    private val allDownloads: Observable<List<Download>>

    init {
        // startWith(Unit) forces one initial load before any change event, and concatMap keeps
        // reloads in event order, each read on the io scheduler.
        downloadsState = downloadManager.downloadsChanges()
            .events()
            .startWith(Unit)
            .concatMap {
                Observable.fromCallable { downloadManager.getDownloads() }.subscribeOn(schedulers.io)
            }
            .switchMap { downloads ->
                // Poll every second while something is downloading to refresh progress
                if (downloads.any { it.state == PowrDownload.State.DOWNLOADING }) {
                    // Only change events reach this switchMap, so polling keeps going until a
                    // later event yields a list with nothing DOWNLOADING, and switchMap then
                    // cancels the old interval.
                    Observable
                        .interval(1L, TimeUnit.SECONDS)
                        .map { downloadManager.getDownloads() }
                        .startWith(downloads)
                } else {
                    Observable.just(downloads)
                }
            }

        // Each change event goes to the notifier on its own, apart from the list stream.
        disposable += downloadManager.downloadsChanges()
            .map { toDomain(it) }
            .subscribe(downloadsResultNotifier::notify)

        disposable += downloadsState
            .map { it.map(::toDomain) }
            .doOnNext(::updateStatesTable)
            .subscribeNoErrors(downloadsSubject::onNext)

        allDownloads = downloadsSubject
    }

    private fun updateStatesTable(downloads: List<Download>) {
        synchronized(downloadStatusMap) {
            // Clearing first drops downloads that have left the list, and an empty list empties
            // the map; if ids repeat, the last entry wins.
            downloadStatusMap.clear()
            downloads.forEach { downloadStatusMap[it.videoId.id] = it }
        }
    }

    override fun getDownloads(): Observable<List<Download>> {
        return allDownloads
    }

    override fun download(videoId: VideoId): Observable<DownloadStatus> {
        // The download is added as soon as this is called, not when the returned stream is
        // subscribed.
        downloadManager.addDownload(videoId.id)
        return getDownloadStatus(videoId)
    }

    override fun getDownloadStatus(videoId: VideoId): Observable<DownloadStatus> {
        // An id missing from the list maps to NotInitialized, and distinctUntilChanged hides
        // repeated polls with the same value, such as Progress(42) twice.
        return getDownloads()
            .map { it.find { download -> download.videoId == videoId }?.status ?: DownloadStatus.NotInitialized }
            .distinctUntilChanged()
    }

    override fun getCurrentStatus(videoId: VideoId): DownloadStatus {
        // Returns NotInitialized before the first load finishes or when the id is absent.
        return synchronized(downloadStatusMap) { downloadStatusMap[videoId.id] }?.status ?: DownloadStatus.NotInitialized
    }

    override fun getDownloadedUri(videoId: VideoId): Uri? {
        return synchronized(downloadStatusMap) { downloadStatusMap[videoId.id] }?.uri
    }

    override fun pauseDownload(videoId: VideoId) {
        downloadManager.pauseDownload(videoId.id)
    }

    override fun resumeDownload(videoId: VideoId) {
        downloadManager.resumeDownload(videoId.id)
    }

    override fun deleteDownload(videoId: VideoId) {
        downloadManager.removeDownload(videoId.id)
    }

    private fun toDomain(download: PowrDownload): Download {
        return Download(
            videoId = VideoId(download.id),
            uri = download.uri,
            status = download.getStatus(),
            startMs = download.startTimeMillis,
            updateMs = download.updateTimeMillis
        )
    }

    private fun PowrDownload.getStatus(): DownloadStatus {
        return when (state) {
            PowrDownload.State.PREPARING -> DownloadStatus.Preparing
            PowrDownload.State.COMPLETED -> DownloadStatus.Downloaded
            // Percent is rounded, so 42.5 is reported as Progress(43).
            PowrDownload.State.DOWNLOADING -> DownloadStatus.Progress(percentDownloaded.roundToInt())
            PowrDownload.State.FAILED -> when (failReason) {
                PowrDownload.FailReason.BUNDLE, PowrDownload.FailReason.RENTAL -> DownloadStatus.Failed.BundlesRequired
                PowrDownload.FailReason.NO_PAYMENT_OPTIONS -> DownloadStatus.Failed.PaymentOptionsNotProvided
                else -> DownloadStatus.Failed.General
            }
            PowrDownload.State.QUEUED -> {
                // Reads the manager's current requirements and active-download flag at mapping
                // time. If requirements are met and nothing is active, a queued item shows as
                // Paused; otherwise it shows as Queued with the unmet requirements.
                if (downloadManager.requirements.checkRequirements(context) && !downloadManager.hasActiveDownloads) {
                    DownloadStatus.Paused
                } else {
                    DownloadStatus.Queued(getNotMetRequirements())
                }
            }
            PowrDownload.State.REMOVING -> DownloadStatus.Removing
            PowrDownload.State.RESTARTING -> DownloadStatus.Resuming
            PowrDownload.State.STOPPED -> {
                // Any stop reason other than STOPPED_BY_USER is reported as Stopped.
                if (stopReason == PowrDownload.StopReason.STOPPED_BY_USER) DownloadStatus.Paused else DownloadStatus.Stopped
            }
        }
    }

    // Bit flags as defined by media3 Requirements
    private fun getNotMetRequirements(): List<DownloadStatus.Queued.Requirements> {
        // Each bit is tested on its own. For example, a mask with NETWORK and DEVICE_CHARGING set
        // gives [NETWORK, DEVICE_CHARGING] in this order, and a mask of 0 gives an empty list.
        val requirements = mutableListOf<DownloadStatus.Queued.Requirements>()
        if (downloadManager.notMetRequirements and Requirements.NETWORK != 0) {
            requirements.add(DownloadStatus.Queued.Requirements.NETWORK)
        }

        if (downloadManager.notMetRequirements and Requirements.NETWORK_UNMETERED != 0) {
            requirements.add(DownloadStatus.Queued.Requirements.NETWORK_UNMETERED)
        }

        if (downloadManager.notMetRequirements and Requirements.DEVICE_CHARGING != 0) {
            requirements.add(DownloadStatus.Queued.Requirements.DEVICE_CHARGING)
        }

        if (downloadManager.notMetRequirements and Requirements.DEVICE_IDLE != 0) {
            requirements.add(DownloadStatus.Queued.Requirements.DEVICE_IDLE)
        }

        if (downloadManager.notMetRequirements and Requirements.DEVICE_STORAGE_NOT_LOW != 0) {
            requirements.add(DownloadStatus.Queued.Requirements.DEVICE_STORAGE_NOT_LOW)
        }
        return requirements
    }
}
