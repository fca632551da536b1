/*
 * Adds the extraInfo text view, looked up once when the holder is created.
 */
package co.cytero.videoapp.ui.adapter

import android.view.View
import android.widget.TextView
import co.cytero.extenstions.find
import co.cytero.videoapp.R

class BlazeExtraViewHolder(view: View) : ExtraViewHolder(view) {
    val extraInfo: TextView = view.find(R.id.extraInfo)
}
