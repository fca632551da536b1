/*
 * Every state a video download can report, including Queued with its unmet requirements, Progress
 * with an integer value and several kinds of failure.
 */
package tv.powr.downloads.domail

sealed class DownloadStatus {

    object Stopped : DownloadStatus()

    object NotInitialized : DownloadStatus()

    object Paused : DownloadStatus()

    object Preparing : DownloadStatus()

    object Resuming : DownloadStatus()

    object Downloaded : DownloadStatus()

    object Removing : DownloadStatus()

    /**
     * An empty list means the download is queued with no requirement left unmet.
     */
    data class Queued(
        val notMetRequirements: List<Requirements> = emptyList()
    ) : DownloadStatus() {

        enum class Requirements {
            NETWORK,
            NETWORK_UNMETERED,
            DEVICE_IDLE,
            DEVICE_CHARGING,
            DEVICE_STORAGE_NOT_LOW
        }
    }

    data class Progress(val progress: Int) : DownloadStatus()

    sealed class Failed : DownloadStatus() {
        /**
         * As the companion object, General is also the value of the bare expression
         * `DownloadStatus.Failed`.
         */
        companion object General : Failed()

        object BundlesRequired : Failed()

        object RentalRequired : Failed()

        object PaymentOptionsNotProvided : Failed()
    }
}
