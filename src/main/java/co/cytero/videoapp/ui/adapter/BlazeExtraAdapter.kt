/*
 * Adds an extra-info line to the base card: after the base bind fills the shared views, it sets
 * the text from FormatUtil.formatExtraInfo and hides the line when that text is empty. Its
 * onCreateViewHolder inflates a layout with that field and returns BlazeExtraViewHolder.
 */
package co.cytero.videoapp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.util.FormatUtil

open class BlazeExtraAdapter(
    context: Context,
    onClick: (List<VideoItem>, Int, VideoItem) -> Unit,
    onContextMenu: (VideoItem) -> Unit
) : BaseExtraAdapter(context, onClick, onContextMenu) {

    override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val video = getItem(position)
        val extraTextFormatted = FormatUtil.formatExtraInfo(video)
        // The cast holds because onCreateViewHolder here only creates BlazeExtraViewHolder; a
        // plain ExtraViewHolder would throw ClassCastException.
        val extraHolder = holder as BlazeExtraViewHolder
        extraHolder.extraInfo.text = FormatUtil.formatExtraInfo(video)
        // An item with no extra info gets no blank row.
        extraHolder.extraInfo.setVisible(extraTextFormatted.isNotEmpty())

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtraViewHolder {
        return BlazeExtraViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_movie_extra_blaze,
                parent, false
            )
        )
    }
}
