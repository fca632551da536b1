/*
 * Shows the given quality values, one row each, in QualityViewHolder rows that report clicks to
 * the shared listener. The list is fixed when the adapter is built, so a new list needs a new
 * adapter.
 */
package co.cytero.videoapp.ui.fragment.quality

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.cytero.videoapp.R

class QualityAdapter(
    private val qualityListener: QualityListener,
    private val items: List<Int>
) : RecyclerView.Adapter<QualityViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityViewHolder =
        QualityViewHolder(
            qualityListener,
            LayoutInflater.from(parent.context).inflate(R.layout.item_quality, parent, false)
        )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: QualityViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
