package co.cytero.videoapp.ui.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import com.bumptech.glide.Glide

/**
 * An image view that shows a [Thumbnail], asking for the image at the view's own width (a scalable
 * thumbnail's URL takes the width).
 */
class CyteroImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var thumbnail: Thumbnail? = null

    /**
     * On by default: a missing thumbnail or a failed load shows the placeholder colour. Off, the
     * view is left empty instead.
     */
    private var defaultErrorBehaviour = true

    /**
     * What the image shows (e.g. "Playlist News"), named in the log when there is nothing to load.
     */
    var logSubject: String? = null

    /**
     * Loads the thumbnail once the view has its width. A later call replaces a load that has not
     * started yet.
     */
    fun showThumbnail(thumbnail: Thumbnail?) {
        this.thumbnail = thumbnail
        load()
    }

    /**
     * Loads the current thumbnail again, for a width that may have changed (e.g. after rotation).
     */
    fun refresh() {
        load()
    }

    /**
     * Cancels any load and empties the view.
     */
    fun clear() {
        thumbnail = null
        Glide.with(context.applicationContext).clear(this)
        setImageDrawable(null)
    }

    fun setDefaultErrorBehaviour(enabled: Boolean) {
        defaultErrorBehaviour = enabled
    }

    private fun load() {
        val requested = thumbnail
        val error = if (defaultErrorBehaviour) {
            ColorDrawable(ContextCompat.getColor(context, R.color.thumbnail_placeholder))
        } else {
            null
        }
        if (requested == null || requested.isEmpty) {
            DPLog.d("No thumbnail for [%s]", logSubject)
            Glide.with(context.applicationContext).clear(this)
            setImageDrawable(error)
            return
        }
        doOnLayout {
            // A thumbnail shown after this one, before layout, wins.
            if (thumbnail === requested) {
                Glide.with(this)
                    .load(requested.getUrl(width))
                    .error(error)
                    .into(this)
            }
        }
    }
}
