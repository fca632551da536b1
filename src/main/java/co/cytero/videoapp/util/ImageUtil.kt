package co.cytero.videoapp.util

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.view.doOnLayout
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.util.DPLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import java.security.MessageDigest

/**
 * Loads a [Thumbnail] into an image view with Glide, at the view's width once it is laid out.
 */
object ImageUtil {

    @JvmStatic
    fun builder(): Builder = Builder()

    class Builder {
        enum class TransformationType { CENTER_CROP, BLUR }

        private var view: ImageView? = null
        private var thumbnail: Thumbnail? = null
        private var logSubject: String = "ImageUtil"
        private var transformationType = TransformationType.CENTER_CROP

        fun setView(view: ImageView) = apply { this.view = view }

        fun setThumbnail(thumbnail: Thumbnail?) = apply { this.thumbnail = thumbnail }

        fun setLogSubject(logSubject: String) = apply { this.logSubject = logSubject }

        fun setTransformationType(type: TransformationType) = apply { transformationType = type }

        /**
         * Without a view nothing happens; without a thumbnail (or an empty one) the view is cleared.
         */
        fun show() {
            val view = view ?: return
            val thumbnail = thumbnail
            if (thumbnail == null || thumbnail.isEmpty) {
                DPLog.dt(logSubject, "no thumbnail to show")
                Glide.with(view).clear(view)
                view.setImageDrawable(null)
                return
            }
            view.doOnLayout {
                val transformation = when (transformationType) {
                    TransformationType.CENTER_CROP -> CenterCrop()
                    TransformationType.BLUR -> Blur()
                }
                Glide.with(view).load(thumbnail.getUrl(view.width)).transform(transformation).into(view)
            }
        }
    }

    /**
     * Blurs by shrinking the image to an eighth of its size and scaling it back with filtering.
     */
    private class Blur : BitmapTransformation() {
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val small = Bitmap.createScaledBitmap(toTransform, (outWidth / 8).coerceAtLeast(1), (outHeight / 8).coerceAtLeast(1), true)
            return Bitmap.createScaledBitmap(small, outWidth, outHeight, true)
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update("co.cytero.videoapp.util.ImageUtil.Blur".toByteArray())
        }

        override fun equals(other: Any?) = other is Blur

        override fun hashCode() = Blur::class.hashCode()
    }
}
