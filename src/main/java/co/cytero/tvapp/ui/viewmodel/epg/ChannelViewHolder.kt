/*
 * Binds one EPG grid row: the channel number, which is hidden when null, the channel logo, and a
 * horizontal strip of program and gap cells. The strip is rebuilt from the Channel's program list
 * on every bind. Each cell's width is proportional to its duration, measured against a half-hour
 * interval of intervalSize pixels, and each cell gets a BorderDrawable divider on its right edge.
 * The whole row reports clicks and long clicks to the callbacks. Focus is reported only when the
 * row gains it.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import co.cytero.extenstions.find
import co.cytero.extenstions.loadImage
import co.cytero.extenstions.setVisible
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgProgram
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData.Channel
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R

import com.bumptech.glide.Glide

internal class ChannelViewHolder(
        view: View,
        private val intervalSize: Int,
        private val onClick: (Channel) -> Unit,
        private val onFocus: (Channel) -> Unit,
        private val onLongClick: (Channel) -> Boolean
) : BaseViewHolder<Channel>(view) {

    private val number: TextView = view.findViewById(R.id.channel_number)
    private val logo: ImageView = view.findViewById(R.id.channel_logo)
    private val programs: ViewGroup = view.findViewById(R.id.programs)

    override fun bind(item: Channel) = with(item) {
        this@ChannelViewHolder.number.text = number
        this@ChannelViewHolder.number.setVisible(number != null)
        addPrograms(programs)
        this@ChannelViewHolder.logo.loadImage(logo)
        itemView.setOnClickListener { onClick(this) }
        itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) onFocus(this)
        }
        itemView.setOnLongClickListener { onLongClick(this) }
    }

    private fun addPrograms(items: List<EpgProgram>) {
        val inflater = LayoutInflater.from(itemView.context)
        // A recycled holder still has the previous channel's cells, so they are removed before the
        // new ones are added.
        programs.removeAllViews()
        items.forEach {
            val view = when (it) {
                is EpgProgram.Space -> {
                    inflater.inflate(R.layout.item_epg_space, programs, false)
                }
                is EpgProgram.Program -> {
                    val view = inflater.inflate(R.layout.tv_epg_program, programs, false)
                    view.find<TextView>(R.id.title).text = it.title
                    view
                }
            }
            // Duration is given in half-hour units. For example, with intervalSize 200 a 45-minute
            // program (2,700,000 ms) is 1.5 intervals and gets 300 pixels. The result is truncated
            // by toInt, and Space entries are sized the same way.
            view.layoutParams.width =
                    (intervalSize * ((it.end - it.start) / INTERVAL.toDouble())).toInt()
            // The bar's height is taken from the cell's layout params as they were inflated, so
            // the divider follows the height declared in the item layout.
            view.background =
                    BorderDrawable.create(
                            color = ContextCompat.getColor(
                                    view.context,
                                    R.color.tv_epg_program_border_color
                            ),
                            width = view.resources.getDimensionPixelSize(
                                    R.dimen.tv_epg_border_width
                            ),
                            height = view.layoutParams.height
                    )
            programs.addView(view)
        }
        // Asks for a layout pass so the strip is measured again with the widths that were just
        // set.
        programs.requestLayout()
    }

    override fun unbind() {
        super.unbind()
        Glide.with(logo).clear(logo)
        itemView.setOnClickListener(null)
        itemView.setOnLongClickListener(null)
    }

    companion object {
        // Half an hour in milliseconds; one interval of the grid.
        private const val INTERVAL = 1800000L
    }

}
