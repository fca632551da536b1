/*
 * Shows a toast when a download reaches a terminal status, but only while the app process is in
 * the foreground. The instance registers itself with the process lifecycle on construction, and
 * the onResume and onPause callbacks toggle a flag that notify checks. Non-terminal statuses and
 * background delivery are dropped silently, and nothing is queued for later.
 */
package tv.powr.downloads.domail.notifier

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import co.cytero.videoapp.R
import tv.powr.downloads.domail.Download
import tv.powr.downloads.domail.DownloadStatus
import tv.powr.downloads.domail.isTerminal

/**
 * Shows a toast message when download reaches a terminal state.
 * A special ProcessLifecycleOwner is used to init a notifier and subscribe for process lifecycle events.
 */
class AppProcessDownloadsResultNotifier(
    private val context: Context,
) : DefaultLifecycleObserver, DownloadsResultNotifier {

    /**
     * Starts as true, so a terminal download reported before the first lifecycle callback still
     * shows a toast.
     */
    private var isResumed = true

    init {
        // Registration happens once per instance, so each constructed notifier stays an observer
        // of the process lifecycle.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        isResumed = true
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)

        isResumed = false
    }

    override fun notify(download: Download) {
        if (!download.status.isTerminal) {
            return
        }

        // A download that finishes while the app is in the background produces no toast, even
        // after the app resumes.
        if (!isResumed) {
            return
        }

        showToast(download)
    }

    private fun showToast(download: Download) {
        // BundlesRequired and RentalRequired share one message, and any other terminal status
        // falls through to the empty branch and shows nothing.
        when (download.status) {
            is DownloadStatus.Downloaded -> {
                Toast.makeText(context, R.string.download_success, Toast.LENGTH_LONG).show()
            }
            is DownloadStatus.Failed.General -> {
                Toast.makeText(context, R.string.failed_to_download, Toast.LENGTH_LONG).show()
            }
            is DownloadStatus.Failed.BundlesRequired, is DownloadStatus.Failed.RentalRequired -> {
                Toast.makeText(context, R.string.download_requires_bundle, Toast.LENGTH_LONG).show()
            }
            is DownloadStatus.Failed.PaymentOptionsNotProvided -> {
                Toast.makeText(context, R.string.download_common_error, Toast.LENGTH_LONG).show()
            }
            else -> {}
        }
    }
}
