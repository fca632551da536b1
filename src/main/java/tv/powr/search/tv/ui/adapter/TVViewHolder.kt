/*
 * Base holder for search TV cards. It finds the thumbnail, lock icon and title views once, at
 * construction, and gives subclasses protected helpers to fill them from bind. It also scales the
 * card up while it has focus and back down when it loses focus.
 */
package tv.powr.search.tv.ui.adapter

import android.view.View
import android.widget.TextView
import co.cytero.core.api.model.Thumbnail
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.animateScale
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import tv.powr.viewdata.VideoViewData

abstract class TVViewHolder<T : VideoViewData>(view: View) :
    BaseViewHolder<T>(view) {
    private val thumbnailView: CyteroImageView =
        ViewUtils.find(view, R.id.thumbnail)
    private val lockIcon: View =
        ViewUtils.find(view, R.id.lock_icon)
    private val titleView: TextView =
        ViewUtils.find(view, R.id.title)

    init {
        // This listener is set once per holder, not per bind, and the subclasses' unbind leaves it
        // in place. A focused card animates to 1.15 on all three axes, and an unfocused one
        // returns to 1.0.
        view.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animateScale(targetX = SCALE_UP_ANIM, targetY = SCALE_UP_ANIM, targetZ = SCALE_UP_ANIM)
            } else {
                v.animateScale(targetX = SCALE_DOWN_ANIM, targetY = SCALE_DOWN_ANIM, targetZ = SCALE_DOWN_ANIM)
            }
        }
    }

    protected fun bindTitle(title: String) {
        titleView.text = title
    }

    protected fun bindLockIcon(isLockIconVisible: Boolean) {
        ViewUtils.setVisible(lockIcon, isLockIconVisible)
    }

    protected fun bindThumbnail(thumbnail: Thumbnail?) {
        // A null thumbnail is passed through unchanged; how it is drawn is up to showThumbnail.
        thumbnailView.showThumbnail(thumbnail)
    }

    private companion object {
        private const val SCALE_UP_ANIM = 1.15f
        private const val SCALE_DOWN_ANIM = 1.0f
    }
}
