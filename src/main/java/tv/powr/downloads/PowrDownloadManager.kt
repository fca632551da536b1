/*
 * Keeps the app's own download records in step with a media3 DownloadManager. Public commands and
 * media3 listener callbacks are posted as messages to one background HandlerThread. There,
 * InternalHandler first resolves a playable URL through ContentSourceProvider and then hands the
 * request to PowrDownloadService. It mirrors each state change into downloadsById and DownloadDao,
 * and polls progress every five seconds while media3 is busy. Every change or removal is then
 * posted to a main-looper handler, which passes it to the registered Listeners. downloadsById and
 * the pending-lookup map are only changed on the worker thread, so message order alone serializes
 * them.
 */
package tv.powr.downloads

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Requirements
import co.cytero.common.data.LoadUrlException
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.video.ContentSource
import co.cytero.core.data.video.ContentSourceProvider
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.CopyOnWriteArraySet
import tv.powr.downloads.data.DownloadDao
import tv.powr.downloads.data.model.Download
import tv.powr.downloads.data.model.isTerminal
import tv.powr.downloads.data.service.PowrDownloadService
import tv.powr.downloads.ext.getDownloads
import tv.powr.downloads.ext.toDownload

/**
 * The context is used only to send commands to PowrDownloadService; the media3 manager is read
 * directly and observed through mediaListener.
 */
class PowrDownloadManager(
    private val context: Context,
    private val mediaDownloadManager: DownloadManager,
    private val contentSourceProvider: ContentSourceProvider,
    private val downloadDao: DownloadDao
) {

    private companion object {
        private const val TAG = "PowrDownloadManager"
        /**
         * Stop reason sent to media3 when the user pauses; resuming replaces it with media3's
         * STOP_REASON_NONE.
         */
        private const val STOP_REASON_PAUSED_BY_USER = 4321
        private const val PROGRESS_UPDATE_MS = 5000L
        /**
         * Message codes for the worker handler.
         */
        private const val MSG_INITIALIZE = 0
        private const val MSG_DOWNLOAD_CHANGED = 1
        private const val MSG_DOWNLOAD_REMOVED = 2
        private const val MSG_ADD_DOWNLOAD = 3
        private const val MSG_REMOVE_DOWNLOAD = 4
        private const val MSG_PAUSE_DOWNLOAD = 5
        private const val MSG_RESUME_DOWNLOAD = 6
        private const val MSG_PLAY_URL_RESULT = 7
        private const val MSG_UPDATE_PROGRESS = 8
        /**
         * Main-handler codes reuse 0 and 1, which cannot clash with the worker codes because they
         * go to a different Handler.
         */
        private const val MSG_MAIN_DOWNLOAD_CHANGED = 0
        private const val MSG_MAIN_DOWNLOAD_REMOVED = 1
    }

    private val workerThread = HandlerThread("Powr:DownloadManager")
    private val workerHandler: InternalHandler
    private val mainHandler = MainHandler()
    /**
     * A copy-on-write set lets the main thread iterate while other threads add or remove
     * listeners.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    /**
     * Cache of downloads being tracked, written only on the worker thread; entries leave it on a
     * terminal state or removal, and reads fall back to the DAO.
     */
    private val downloadsById = mutableMapOf<String, Download>()

    /**
     * Media3 callbacks are only forwarded, so their effects run on the worker thread in order with
     * the public commands.
     */
    private val mediaListener = object : DownloadManager.Listener {
        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            mediaDownload: androidx.media3.exoplayer.offline.Download,
            finalException: Exception?
        ) {
            super.onDownloadChanged(downloadManager, mediaDownload, finalException)
            workerHandler.obtainMessage(
                MSG_DOWNLOAD_CHANGED,
                mediaDownload
            ).sendToTarget()
        }

        override fun onDownloadRemoved(
            downloadManager: DownloadManager,
            mediaDownload: androidx.media3.exoplayer.offline.Download
        ) {
            super.onDownloadRemoved(downloadManager, mediaDownload)
            workerHandler.obtainMessage(MSG_DOWNLOAD_REMOVED, mediaDownload).sendToTarget()
        }
    }

    /**
     * Order matters: the looper exists only after start(), the handler must exist before media3
     * can call mediaListener, and MSG_INITIALIZE is queued ahead of any command a caller sends
     * later.
     */
    init {
        workerThread.start()

        workerHandler = InternalHandler(workerThread.looper)

        mediaDownloadManager.addListener(mediaListener)

        workerHandler.obtainMessage(MSG_INITIALIZE).sendToTarget()
    }

    val requirements: Requirements get() = mediaDownloadManager.requirements
    val notMetRequirements: Int get() = mediaDownloadManager.notMetRequirements

    /**
     * Also true while a URL lookup is pending, which covers a preparing download that media3 does
     * not know yet.
     */
    val hasActiveDownloads: Boolean
        get() {
            return !mediaDownloadManager.isIdle || workerHandler.tasksSize > 0
        }

    /**
     * Reads the DAO on the caller's thread, not the worker cache.
     */
    fun getDownloads(): List<Download> {
        return downloadDao.getDownloads()
    }

    /**
     * These four commands return at once; their results reach callers only through Listener
     * callbacks.
     */
    fun addDownload(id: String) {
        workerHandler.obtainMessage(MSG_ADD_DOWNLOAD, id).sendToTarget()
    }

    fun removeDownload(id: String) {
        workerHandler.obtainMessage(MSG_REMOVE_DOWNLOAD, id).sendToTarget()
    }

    fun pauseDownload(id: String) {
        workerHandler.obtainMessage(MSG_PAUSE_DOWNLOAD, id).sendToTarget()
    }

    fun resumeDownload(id: String) {
        workerHandler.obtainMessage(MSG_RESUME_DOWNLOAD, id).sendToTarget()
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Carries a lookup result back onto the worker thread.
     */
    internal data class PlayUrlResult(val id: String, val result: ContentSourceProvider.Result)

    internal inner class InternalHandler(looper: Looper) : Handler(looper) {
        /**
         * Pending URL lookups keyed by download id; an entry means the download is still waiting
         * for its URL, and it blocks duplicate adds and defers removal.
         */
        private val tasks = HashMap<String, Disposable>()
        val tasksSize get() = tasks.size

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Restarts lookups for stalled PREPARING records, asks the service to resume
                // media3 work, and starts the progress loop unconditionally.
                MSG_INITIALIZE -> {
                    syncPreparing()
                    resumeDownloads()
                    sendEmptyMessage(MSG_UPDATE_PROGRESS)
                }

                MSG_DOWNLOAD_CHANGED -> {
                    val download =
                        (msg.obj as androidx.media3.exoplayer.offline.Download).toDownload()

                    // updateDownloadWithState does not carry stopReason, so it is copied into the
                    // cached record first; getDownload may pull that record from the DAO.
                    getDownload(download.id)?.let {
                        downloadsById[download.id] = it.copy(stopReason = download.stopReason)
                    }
                    updateDownloadWithState(
                        download.id,
                        download.state,
                        failReason = download.failReason,
                        percentProgress = download.percentDownloaded
                    )
                    // An idle manager cancels the polling; otherwise exactly one poll is kept
                    // scheduled.
                    if (mediaDownloadManager.isIdle) {
                        removeMessages(MSG_UPDATE_PROGRESS)
                    } else if (!hasMessages(MSG_UPDATE_PROGRESS)) {
                        sendEmptyMessage(MSG_UPDATE_PROGRESS)
                    }
                }

                MSG_DOWNLOAD_REMOVED -> {
                    val download =
                        (msg.obj as androidx.media3.exoplayer.offline.Download).toDownload()
                    removeInternal(download)
                }

                MSG_ADD_DOWNLOAD -> {
                    val id = msg.obj as String
                    addDownload(id)
                }

                MSG_REMOVE_DOWNLOAD -> {
                    val id = msg.obj as String
                    removeDownload(id)
                }

                MSG_PAUSE_DOWNLOAD -> {
                    val id = msg.obj as String
                    pauseDownload(id)
                }

                MSG_RESUME_DOWNLOAD -> {
                    val id = msg.obj as String
                    resumeDownload(id)
                }

                MSG_PLAY_URL_RESULT -> {
                    val (id, result) = msg.obj as PlayUrlResult
                    onPlayUrlResult(id, result)
                }

                MSG_UPDATE_PROGRESS -> updateActiveDownloads()
            }
        }

        /**
         * Persists progress for media3 downloads in STATE_DOWNLOADING without notifying listeners,
         * then reschedules itself. Only an idle MSG_DOWNLOAD_CHANGED stops the loop.
         */
        private fun updateActiveDownloads() {
            mediaDownloadManager.currentDownloads.forEach { mediaDownload ->
                if (mediaDownload.state == androidx.media3.exoplayer.offline.Download.STATE_DOWNLOADING) {
                    downloadDao.insert(mediaDownload.toDownload())
                }
            }
            sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_UPDATE_MS)
        }

        /**
         * A known record with a URI goes straight to media3. Otherwise a fresh PREPARING record
         * with 0 progress and new timestamps is built, replacing any URI-less record such as an
         * earlier failed lookup.
         */
        private fun addDownload(id: String) {
            if (tasks.containsKey(id)) {
                return
            }
            val download: Download? = getDownload(id)
            if (download == null || download.uri == null) {
                val timestamp = System.currentTimeMillis()
                val newDownload = Download(
                    id = id,
                    uri = null,
                    state = Download.State.PREPARING,
                    percentDownloaded = 0F,
                    stopReason = Download.StopReason.NONE,
                    failReason = Download.FailReason.NONE,
                    startTimeMillis = timestamp,
                    updateTimeMillis = timestamp
                )
                startPlayUrlDownload(newDownload)
            } else {
                requestDownloadInMedia(download)
            }
        }

        /**
         * The record is cached and persisted before subscribing. The result is posted as a message
         * rather than handled inline, so tasks[id] is set before onPlayUrlResult removes it, even
         * if the Single emits synchronously.
         */
        private fun startPlayUrlDownload(download: Download) {
            downloadsById[download.id] = download
            downloadDao.insert(download)
            val id = download.id
            val single: Single<ContentSourceProvider.Result> = contentSourceProvider
                .provideVideoSource(VideoId(download.id))
            val task = single.subscribe { result ->
                obtainMessage(MSG_PLAY_URL_RESULT, PlayUrlResult(id, result))
                    .sendToTarget()
            }
            tasks[id] = task
            mainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_CHANGED, download)
                .sendToTarget()
        }

        /**
         * The record is first marked REMOVING, which is persisted and reported.
         */
        @OptIn(markerClass = [UnstableApi::class])
        private fun removeDownload(id: String) {
            val previous = getDownload(id)
            if (previous == null) {
                Log.i(TAG, "Tried to remove download with id=$id which does not exist")
                return
            }
            val download = updateDownloadWithState(id, Download.State.REMOVING) ?: return
            // With a lookup pending, removal waits; onPlayUrlResult later sees REMOVING and calls
            // removeInternal.
            if (tasks.containsKey(id)) {
                return
            }

            val mediaDownloads = mediaDownloadManager.getDownloads()
            // When the service is asked to remove, media3 reports back through onDownloadRemoved,
            // which ends in removeInternal; a record media3 never had is removed locally at once.
            if (previous.state == Download.State.PREPARING) {
                DownloadService.sendRemoveDownload(
                    context,
                    PowrDownloadService::class.java,
                    id,
                    true
                )
            } else if (mediaDownloads.any { it.request.id == id }) {
                DownloadService.sendRemoveDownload(
                    context,
                    PowrDownloadService::class.java,
                    id,
                    true
                )
            } else {
                removeInternal(download)
            }
        }

        /**
         * Clears the record from the cache and DAO, then tells listeners.
         */
        private fun removeInternal(download: Download) {
            downloadsById.remove(download.id)
            downloadDao.remove(download.id)
            mainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_REMOVED, download).sendToTarget()
        }

        /**
         * Only sends a stop reason; the resulting state arrives later through
         * MSG_DOWNLOAD_CHANGED. PREPARING downloads are skipped because media3 has no request for
         * them yet.
         */
        @OptIn(markerClass = [UnstableApi::class])
        private fun pauseDownload(id: String) {
            val download = getDownload(id)
            if (download == null || download.state == Download.State.PREPARING) {
                Log.i(TAG, "Tried to pause a download with id=$id, but it was not found")
                return
            }
            DownloadService.sendSetStopReason(
                context,
                PowrDownloadService::class.java,
                id,
                STOP_REASON_PAUSED_BY_USER,
                true
            )
        }

        /**
         * Mirrors pauseDownload, clearing the stop reason instead.
         */
        @OptIn(markerClass = [UnstableApi::class])
        private fun resumeDownload(id: String) {
            val download = getDownload(id)
            if (download == null || download.state == Download.State.PREPARING) {
                Log.i(
                    TAG,
                    "Tried to resume a download with id=$id, but it was not found or being prepared"
                )
                return
            }
            DownloadService.sendSetStopReason(
                context,
                PowrDownloadService::class.java,
                id,
                androidx.media3.exoplayer.offline.Download.STOP_REASON_NONE,
                true
            )
        }

        private fun onPlayUrlResult(id: String, result: ContentSourceProvider.Result) {
            tasks.remove(id)
            // getValue throws if the id is no longer cached.
            val download = downloadsById.getValue(id)
            when (download.state) {
                Download.State.PREPARING -> {
                    // The URL is stored while the state stays PREPARING; media3 callbacks move it
                    // on after the request is added.
                    if (result is ContentSourceProvider.Result.Success && result.contentSource is ContentSource.Url) {
                        val updatedDownload = updateDownloadWithState(
                            download.id,
                            download.state,
                            url = result.contentSource.url
                        )
                            ?: return
                        requestDownloadInMedia(updatedDownload)

                    } else if (result is ContentSourceProvider.Result.Success && result.contentSource is ContentSource.Dai) {
                        updateDownloadWithState(
                            download.id,
                            Download.State.FAILED,
                            failReason = Download.FailReason.DAI
                        )
                    } else if (result is ContentSourceProvider.Result.Error) {
                        // For example, a PaymentRequired.Rental error yields FAILED with RENTAL. A
                        // Success with another content source type leaves the record unchanged.
                        val failReason = when (result.reason) {
                            is LoadUrlException.PaymentRequired.Bundle -> Download.FailReason.BUNDLE
                            is LoadUrlException.PaymentRequired.Rental -> Download.FailReason.RENTAL
                            is LoadUrlException.PaymentOptionsNotProvided -> Download.FailReason.NO_PAYMENT_OPTIONS
                            else -> Download.FailReason.GENERAL
                        }
                        updateDownloadWithState(
                            download.id,
                            Download.State.FAILED,
                            failReason = failReason
                        )
                    }
                }

                // Finishes a removal that removeDownload deferred while the lookup ran.
                Download.State.REMOVING -> removeInternal(download)
                else -> error("Can't reach ${download.state} state after play url result for $download")
            }
        }

        /**
         * A PREPARING record with no media3 entry lost its lookup, for example when the process
         * ended, so the lookup starts again; records media3 already has are left to its callbacks.
         */
        private fun syncPreparing() {
            val mediaDownloads = hashMapOf<String, androidx.media3.exoplayer.offline.Download>()
            mediaDownloadManager.getDownloads().forEach {
                mediaDownloads[it.request.id] = it
            }
            getDownloads().forEach { download ->
                if (download.state == Download.State.PREPARING && !mediaDownloads.containsKey(
                        download.id
                    )
                ) {
                    startPlayUrlDownload(download)
                }
            }
        }

        @OptIn(markerClass = [UnstableApi::class])
        private fun resumeDownloads() {
            DownloadService.sendResumeDownloads(context, PowrDownloadService::class.java, true)
        }

        /**
         * require throws IllegalArgumentException for a null URI. The request id equals the
         * download id, which is how media3 callbacks and removals map back to records.
         */
        @OptIn(markerClass = [UnstableApi::class])
        private fun requestDownloadInMedia(download: Download) {
            require(download.uri != null) { "$download has uri=null, but not null is expected" }
            val downloadRequest = DownloadRequest.Builder(download.id, download.uri)
                .build()
            DownloadService.sendAddDownload(context, PowrDownloadService::class.java, downloadRequest, true)
        }

        /**
         * Falls back to a linear scan of all DAO records when the id is not cached.
         */
        private fun getDownload(id: String): Download? {
            return downloadsById[id] ?: getDownloads().firstOrNull { it.id == id }
        }

        /**
         * Returns null for an unknown id. Progress and URI keep their old values unless given.
         * failReason resets to NONE unless passed, so a FAILED/DAI record later updated without a
         * reason loses it.
         */
        private fun updateDownloadWithState(
            id: String,
            state: Download.State,
            url: String? = null,
            failReason: Download.FailReason = Download.FailReason.NONE,
            percentProgress: Float? = null
        ): Download? {
            val download = getDownload(id)
            if (download == null) {
                Log.i(TAG, "Failed to update a download with id=$id because it doesn't exist")
                return null
            }

            val updatedPercentProgress = percentProgress ?: download.percentDownloaded
            val uri = url?.let { Uri.parse(it) } ?: download.uri
            val updatedDownload =
                download.copy(
                    uri = uri,
                    state = state,
                    percentDownloaded = updatedPercentProgress,
                    failReason = failReason
                )
            downloadsById[id] = updatedDownload
            downloadDao.insert(updatedDownload)

            // Terminal records stay in the DAO, so getDownload still finds them there.
            if (updatedDownload.state.isTerminal()) {
                downloadsById.remove(id)
            }
            mainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_CHANGED, updatedDownload).sendToTarget()
            return updatedDownload
        }
    }

    /**
     * Listeners run on the main thread. Every message must carry a Download, because obj is cast
     * before the switch.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val download = msg.obj as Download
            when (msg.what) {
                MSG_MAIN_DOWNLOAD_CHANGED -> {
                    listeners.forEach { listener ->
                        listener.onDownloadChanged(download)
                    }
                }

                MSG_MAIN_DOWNLOAD_REMOVED -> {
                    listeners.forEach { listener -> listener.onDownloadRemoved(download) }
                }
            }
        }
    }

    /**
     * Both callbacks are invoked on the main thread, after the DAO already reflects the change.
     */
    interface Listener {
        fun onDownloadChanged(download: Download)
        fun onDownloadRemoved(download: Download)
    }

}
