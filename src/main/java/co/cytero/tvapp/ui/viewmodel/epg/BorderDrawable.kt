/*
 * Draws a solid bar of a fixed width and height against the right edge of its bounds, centred
 * vertically. ChannelViewHolder sets it as the background of every program and gap cell, so
 * neighbouring cells are separated by a short divider. The paint is built once from the colour,
 * and the bar's position is worked out from the current bounds on each draw.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

class BorderDrawable(
        @ColorInt private val borderColor: Int,
        private val size: Size
) : Drawable() {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = borderColor
    }

    // Fills a bar of the given size along the right edge, centred vertically.
    override fun draw(canvas: Canvas) {
        // Integer division splits the leftover height evenly. For example, bounds 101 tall with a
        // bar height of 60 give 41 / 2 = 20, so the bar runs from top+20 to bottom-20 and is 61
        // pixels tall.
        val borderInset = (bounds.bottom - bounds.top - size.height) / 2

        canvas.drawRect(
                bounds.right - size.width.toFloat(),
                bounds.top + borderInset.toFloat(),
                bounds.right.toFloat(),
                (bounds.bottom - borderInset).toFloat(),
                paint
        )
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    /**
     * Only the bar is painted and the rest of the bounds stays see-through, so the drawable
     * reports itself as translucent.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    class Size(val width: Int, val height: Int)

    companion object {
        fun create(
                @ColorInt color: Int,
                width: Int,
                height: Int
        ) = BorderDrawable(color, Size(width, height))
    }

}
