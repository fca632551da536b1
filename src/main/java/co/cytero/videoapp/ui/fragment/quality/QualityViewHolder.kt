/*
 * Binds one quality row: shows its label, marks the row when it matches the stored default
 * quality, and reports taps to the listener.
 */
package co.cytero.videoapp.ui.fragment.quality

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.utils.Prefs
import co.cytero.extenstions.find
import co.cytero.videoapp.R

class QualityViewHolder(
    private val qualityListener: QualityListener,
    view: View
) : RecyclerView.ViewHolder(view) {

    private val checkedQuality: View = view.find(R.id.checkedQuality)
    private val qualityText: TextView = view.find(R.id.qualityText)

    fun bind(quality: Int) {
        val currentQuality: Int? = Prefs.getInt(
            key = Prefs.Keys.DefaultVideoQuality,
            defValue = 0
        )

        // INVISIBLE rather than GONE keeps the mark's space so the labels line up. With nothing
        // stored, the default 0 marks the Auto row.
        checkedQuality.visibility =
            if (currentQuality != null && quality == currentQuality) View.VISIBLE
            else View.INVISIBLE

        if (quality == 0) {
            qualityText.text = itemView.context.getString(R.string.auto)
            qualityText.isAllCaps = true
        } else {
            // Other values go through the n_p string; for example, 720 fills its number
            // placeholder.
            qualityText.text = itemView.context.getString(R.string.n_p, quality)
            qualityText.isAllCaps = false
        }

        itemView.setOnClickListener {
            qualityListener.onClick(quality)
        }
    }
}
