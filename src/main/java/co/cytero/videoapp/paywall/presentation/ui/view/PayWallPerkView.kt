/*
 * Inflates a paywall perk row into this LinearLayout and exposes its title text and a highlighted
 * state. The title and icon views are looked up by id in the inflated layout, so they exist only
 * after init has run. setHighlighted changes the background, background alpha, icon color and
 * title weight together.
 */
package co.cytero.videoapp.paywall.presentation.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import co.cytero.extenstions.changeColor
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroTextView
import co.cytero.videoapp.util.unsafeLazy

@Deprecated(message = "Not supported")
class PayWallPerkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val titleView by unsafeLazy { findViewById<CyteroTextView>(R.id.title) }
    private val icon by unsafeLazy { findViewById<ImageView>(R.id.icon) }

    init {
        // Attaches the layout's children to this view, which is where the title and icon lookups
        // above find their views.
        LayoutInflater.from(context).inflate(R.layout.view_pay_wall_perk, this)
    }

    var title: CharSequence
        set(value) {
            titleView.text = value
        }
        get() {
            return titleView.text
        }

    fun setHighlighted(isHighlighted: Boolean) {
        if (isHighlighted) {
            setBackgroundResource(R.drawable.highlighted_background_drawable)
            // Alpha 0b10000000 is 128 out of 255, so the highlight background draws at about half
            // opacity.
            background.alpha = HALF_TRANSPARENT
            icon.drawable.changeColor(context, R.color.white)
            titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        } else {
            setBackgroundResource(0)
            // Resource 0 clears the background, so there may be nothing to fade
            background?.alpha = HALF_TRANSPARENT

            icon.drawable.changeColor(context, R.color.accent1)
            titleView.setTypeface(titleView.typeface, Typeface.NORMAL)
        }
    }

    companion object {
        private const val FULLY_VISIBLE = 0b10000000
        private const val HALF_TRANSPARENT = 0b10000000
    }
}
