/*
 * Looks up the title TextView once when constructed, then fades it in or out on each visibility
 * call from the view model.
 */
package co.cytero.tvapp.ui.viewmodel.epg.longClick

import android.view.View
import android.widget.TextView

import co.cytero.extenstions.find
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.videoapp.R

class EpgLongClickTitleView(view: View) : EpgLongClickTitle.View {

    private val longClickTitle: TextView = view.find(R.id.long_press_title)

    override fun setLongClickTitleVisibility(visible: Boolean) {
        longClickTitle.setVisibilityWithFade(visible)
    }
}
