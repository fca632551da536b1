package co.cytero.tvapp.ui.viewmodel.epg

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/**
 * The guide's time progress: the elapsed part of the timeline filled with backgroundColor from
 * the left edge to the progress position, and a downward arrow at that position marking now.
 */
class ProgressDrawable(
        @ColorInt backgroundColor: Int,
        @ColorInt arrowColor: Int,
        private val arrowSize: ArrowSize
) : Drawable() {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = backgroundColor
    }
    private val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = arrowColor
    }
    private val arrow = Path()

    /**
     * Pixels from the left edge of the bounds.
     */
    private var progress = 0f

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // The bar takes the height above the arrow; the arrow hangs below it, centred on the
        // progress position and clipped to the bounds.
        val x = bounds.left + progress.coerceIn(0f, bounds.width().toFloat())
        val barBottom = (bounds.bottom - arrowSize.height).toFloat()
        canvas.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), x, barBottom, backgroundPaint)

        arrow.reset()
        arrow.moveTo(x - arrowSize.width / 2f, barBottom)
        arrow.lineTo(x + arrowSize.width / 2f, barBottom)
        arrow.lineTo(x, bounds.bottom.toFloat())
        arrow.close()
        canvas.drawPath(arrow, arrowPaint)
    }

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
        arrowPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backgroundPaint.colorFilter = colorFilter
        arrowPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    class ArrowSize(val width: Int, val height: Int)
}
