/*
 * Holds one row of the downloads list and the DiffUtil callback that matches rows by uid and
 * compares them by full data-class equality.
 */
package tv.powr.downloads.ui.viewModel

import androidx.recyclerview.widget.DiffUtil
import co.cytero.core.api.model.Thumbnail
import tv.powr.downloads.domail.DownloadStatus

data class DownloadsViewData(
  val uid: String,
  val title: String,
  val description: String,
  val thumbnail: Thumbnail?,
  val action: Action,
  val status: DownloadStatus,
  val isInvalid: Boolean,
) {

  sealed class Action {
    object ContextMenu : Action()
    object Delete : Action()
  }

  companion object Diff : DiffUtil.ItemCallback<DownloadsViewData>() {
    override fun areItemsTheSame(oldItem: DownloadsViewData, newItem: DownloadsViewData) =
      oldItem.uid == newItem.uid

    override fun areContentsTheSame(oldItem: DownloadsViewData, newItem: DownloadsViewData) =
      oldItem == newItem

    /**
     * Called when the uids match but the contents differ; returning the old row gives the adapter
     * a non-null payload for that change.
     */
    override fun getChangePayload(oldItem: DownloadsViewData, newItem: DownloadsViewData): Any = oldItem
  }
}
