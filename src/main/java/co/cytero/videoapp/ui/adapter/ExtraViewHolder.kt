/*
 * Keeps the card's views found by id once at creation, so every bind reuses them instead of
 * searching the view tree; subclasses add fields for other layouts.
 */
package co.cytero.videoapp.ui.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView

open class ExtraViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val image: CyteroImageView = view.find(R.id.thumbnail)
    val title: TextView = view.find(R.id.title)
    val lockIcon: CyteroImageView = view.find(R.id.lockIcon)
    val moreActions: ImageButton = view.find(R.id.context_menu)
}
