/*
 * Runs media downloads as a Media3 foreground DownloadService that shows a progress notification
 * while it works. In onCreate it injects the DownloadManager from the application's component,
 * creates the notification channel and only then calls the base onCreate. The base class then
 * reads the manager and the scheduler through the two getters and asks getForegroundNotification
 * for each notification update.
 */
package tv.powr.downloads.data.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler
import androidx.media3.exoplayer.workmanager.WorkManagerScheduler

import co.cytero.videoapp.CyteroApplication

import javax.inject.Inject

import tv.powr.videoplayer.R

/**
 * A foreground service which downloads media in the background.
 */

class PowrDownloadService :
    DownloadService(
        DOWNLOAD_NOTIFICATION_ID,
        DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
        DOWNLOAD_NOTIFICATION_CHANNEL_ID,
        R.string.donwload_notification_channel_name,
        R.string.donwload_notification_channel_description,
    ) {

    companion object {
        const val DOWNLOAD_NOTIFICATION_ID = 4321

        const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "powr_download_media"
    }

    @Inject
    lateinit var mediaDownloadManager: DownloadManager

    /**
     * Built on first use, so `this` already has a context; the base class hands it the download
     * requirements so work can restart later under the name "download".
     */
    private val scheduler by lazy { WorkManagerScheduler(this, "download") }

    private val downloadNotificationHelper by lazy {
        DownloadNotificationHelper(this, DOWNLOAD_NOTIFICATION_CHANNEL_ID)
    }

    private val notificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onCreate() {
        // Must run before super.onCreate, since the base onCreate calls getDownloadManager() and
        // an uninjected lateinit field would throw.
        CyteroApplication.getInstance().appComponent.inject(this)

        createNotificationChannel()

        super.onCreate()
    }

    override fun getDownloadManager(): DownloadManager = mediaDownloadManager

    override fun getScheduler(): Scheduler = scheduler

    /**
     * notMetRequirements is the base class's bitmask of unmet requirements; the helper uses it,
     * with no content intent and no message, to describe the listed downloads' progress.
     */
    override fun getForegroundNotification(
        downloads: List<Download>,
        notMetRequirements: Int
    ): Notification {
        return downloadNotificationHelper.buildProgressNotification(
            this,
            R.drawable.baseline_download_24,
            null,
            null,
            downloads,
            notMetRequirements
        )
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26, so on older devices nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(DOWNLOAD_NOTIFICATION_CHANNEL_ID, getString(co.cytero.videoapp.R.string.downloads), NotificationManager.IMPORTANCE_DEFAULT)

            channel.setShowBadge(false)

            notificationManager.createNotificationChannel(channel)
        }
    }
}
