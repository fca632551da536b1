/*
 * Extends the Cytero episode holder with an extra-info text line. A full bind runs the parent bind
 * and then fills the text. A payload bind refills the text only when a payload's extraInfo differs
 * from the current item's.
 */
package tv.powr.seriesDetails.adapter

import android.view.View
import android.widget.TextView
import co.cytero.extenstions.ViewUtils
import co.cytero.videoapp.R
import tv.powr.seriesDetails.EpisodeViewData

class EpisodeBlazeViewHolder(
    itemView: View,
    onVideoClicked: (EpisodeViewData) -> Unit,
    onMoreActionsClicked: (EpisodeViewData) -> Unit,
    showMoreActions: Boolean
) : EpisodeCyteroViewHolder(itemView, onVideoClicked, onMoreActionsClicked, showMoreActions) {

    private val extraInfo: TextView = ViewUtils.find(itemView, R.id.extraInfo) as TextView

    override fun bind(item: EpisodeViewData) {
        super.bind(item)
        bindExtraInfo(item)
    }

    override fun bind(item: EpisodeViewData, payloads: List<Any>) {
        super.bind(item, payloads)
        for (data in payloads.filterIsInstance<EpisodeViewData>()) {
            if (data.extraInfo != item.extraInfo) {
                bindExtraInfo(item)
            }
        }
    }

    private fun bindExtraInfo(item: EpisodeViewData) {
        extraInfo.text = item.extraInfo
        // Hidden for an empty string as well as for null, so a non-null empty extraInfo still uses
        // this layout but shows no text.
        ViewUtils.setVisible(extraInfo, !item.extraInfo.isNullOrEmpty())
    }
}
