package tv.powr.downloads.domail.notifier

import tv.powr.downloads.domail.Download

/**
 * Told of every download change; tells the user when a download has finished or failed.
 */
interface DownloadsResultNotifier {

    fun notify(download: Download)
}
