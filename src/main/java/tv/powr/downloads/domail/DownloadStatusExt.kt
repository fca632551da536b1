package tv.powr.downloads.domail

/**
 * A downloaded or failed download changes no more by itself.
 */
val DownloadStatus.isTerminal: Boolean
    get() = this == DownloadStatus.Downloaded || this is DownloadStatus.Failed
