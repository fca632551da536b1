/*
 * Overlays a badge bitmap on chat rows whose bound message is verified. The drawable is turned
 * into a bitmap once, at the size worked out from the constructor arguments, and that bitmap is
 * reused on every frame. onDrawOver walks the RecyclerView's attached children and finds each
 * child's view holder. It draws the bitmap shifted up and left, following the child's translation
 * and alpha. The one shared Paint has its alpha rewritten before each draw.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.list

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Draws a verified icon over the top-left corner of every verified chat message.
 * A width or height of -1 means the drawable's intrinsic size is used.
 */
class VerifiedMessageItemDecoration(
    drawable: Drawable,
    width: Int = -1,
    height: Int = -1,
) : RecyclerView.ItemDecoration() {

    companion object {
        private const val ALPHA_CHANNEL_MAX = 255
    }

    private val bitmap: Bitmap
    private val bitmapOffset: Float
    private val paint = Paint()

    init {
        bitmap = drawable.toBitmap(
            width = if (width == -1) drawable.intrinsicWidth else width,
            height = if (height == -1) drawable.intrinsicHeight else height,
        )

        // The offset is a quarter of the bitmap width on both axes, so a 40 px bitmap starts 10 px
        // left of and above the row's corner.
        bitmapOffset = bitmap.width / 4f

        paint.isAntiAlias = true
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        parent.children.forEach { child ->
            drawVerifiedIcon(
                canvas = canvas,
                view = child,
                recyclerView = parent
            )
        }
    }

    private fun drawVerifiedIcon(
        canvas: Canvas,
        view: View,
        recyclerView: RecyclerView
    ) {
        // Rows whose holder is not a MessageItemAdapter.ViewHolder, such as welcome rows, get no
        // icon.
        val item = recyclerView.findContainingViewHolder(view) as? MessageItemAdapter.ViewHolder ?: return

        if (!item.item.isVerified) return
        // Follow the item's alpha so the icon fades together with the message
        paint.alpha = (ALPHA_CHANNEL_MAX * view.alpha).roundToInt()
        // left and top leave out translation, so adding translationX and translationY keeps the
        // icon on the row while it moves or animates.
        canvas.drawBitmap(
            bitmap,
            view.left.toFloat() - bitmapOffset + view.translationX,
            view.top.toFloat() - bitmapOffset + view.translationY,
            paint
        )
    }
}
