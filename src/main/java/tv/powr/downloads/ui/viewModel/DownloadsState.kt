/*
 * Represents the downloads screen as one of four states; Empty and Error carry only an Int
 * message.
 */
package tv.powr.downloads.ui.viewModel

sealed class DownloadsState {

    object Loading : DownloadsState()

    data class Empty(val message: Int) : DownloadsState()
    data class Error(val message: Int) : DownloadsState()

    data class Data(val items: List<DownloadsViewData>) : DownloadsState()
}
