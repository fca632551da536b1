/*
 * Loads a thumbnail into an ImageView through Glide, sizing the requested URL to the view's
 * laid-out width. Builder collects the view, thumbnail, log name and optional transformation. show
 * checks them, then either clears the view or waits until the view has a width before calling
 * load. load builds the Glide request, adds a crop or a crop-then-blur chain, and logs failures
 * under the builder's log subject. Blur is a Glide BitmapTransformation whose cache identity is a
 * fixed ID.
 */
package co.cytero.videoapp.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.OneShotPreDrawListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import co.cytero.core.api.model.Thumbnail;
import co.cytero.core.util.DPLog;

/**
 * Loads a thumbnail into an image view at the view's width, optionally cropped or blurred:
 * {@code ImageUtil.builder().setView(view).setThumbnail(thumbnail).show()}.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        public enum TransformationType {
            /** Fills the view, cropping what overflows. */
            CENTER_CROP,
            /** Fills the view and blurs the image, for backgrounds. */
            BLUR
        }

        @Nullable private ImageView view;
        @Nullable private Thumbnail thumbnail;
        private String logSubject = "ImageUtil";
        @Nullable private TransformationType transformationType;

        private Builder() {
        }

        public Builder setView(@NonNull ImageView view) {
            this.view = view;
            return this;
        }

        public Builder setThumbnail(@Nullable Thumbnail thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        /** Names the caller in the log line of a failed load. */
        public Builder setLogSubject(@NonNull String logSubject) {
            this.logSubject = logSubject;
            return this;
        }

        /** Without one, the view's scale type decides how the image fits. */
        public Builder setTransformationType(@Nullable TransformationType transformationType) {
            this.transformationType = transformationType;
            return this;
        }

        /**
         * Starts the load once the view is laid out (its width picks the image size). A missing or
         * empty thumbnail clears the view.
         */
        public void show() {
            // The view and thumbnail are copied to final locals, so the deferred lambda loads the
            // ones set when show was called; transformationType and logSubject are still read from
            // the builder when load runs.
            final ImageView target = view;
            if (target == null) {
                throw new IllegalStateException("ImageUtil: no view set");
            }
            final Thumbnail requested = thumbnail;
            if (requested == null || requested.isEmpty()) {
                // Clearing cancels any earlier Glide request on this view, so a slower previous
                // load cannot put an image back after the view is emptied.
                Glide.with(target.getContext().getApplicationContext()).clear(target);
                target.setImageDrawable(null);
                return;
            }
            // A width of 0 means the view is not laid out yet; the one-shot pre-draw listener runs
            // load once, just before the first draw, when the width is known.
            if (target.getWidth() > 0) {
                load(target, requested);
            } else {
                OneShotPreDrawListener.add(target, () -> load(target, requested));
            }
        }

        private void load(ImageView target, Thumbnail requested) {
            final String url = requested.getUrl(target.getWidth());
            com.bumptech.glide.RequestBuilder<Drawable> request = Glide.with(target).load(url);
            // With no transformation type nothing is added; BLUR crops first, so the blur works on
            // a bitmap already at the target size.
            if (transformationType == TransformationType.CENTER_CROP) {
                request = request.transform(new CenterCrop());
            } else if (transformationType == TransformationType.BLUR) {
                request = request.transform(new CenterCrop(), new Blur());
            }
            final String tag = DPLog.createTag(logSubject);
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model,
                                            @NonNull Target<Drawable> target, boolean isFirstResource) {
                    DPLog.wt(tag, "Cannot load image %s: %s", url, e);
                    // Returning false lets Glide go on with its own failure handling for the
                    // target after the log line.
                    return false;
                }

                @Override
                public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model,
                                               Target<Drawable> target, @NonNull DataSource dataSource,
                                               boolean isFirstResource) {
                    // Returning false lets Glide put the drawable into the view as usual.
                    return false;
                }
            }).into(target);
        }
    }

    /**
     * Blurs by shrinking the image to a tenth and stretching it back with filtering.
     */
    private static final class Blur extends BitmapTransformation {
        private static final String ID = "co.cytero.videoapp.util.ImageUtil.Blur";
        private static final int FACTOR = 10;

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // Each side is at least 1 px, so a thin image still scales: a 7x400 bitmap shrinks to
            // 1x40 and then stretches back to 7x400.
            int smallWidth = Math.max(1, toTransform.getWidth() / FACTOR);
            int smallHeight = Math.max(1, toTransform.getHeight() / FACTOR);
            Bitmap small = Bitmap.createScaledBitmap(toTransform, smallWidth, smallHeight, true);
            Bitmap result = Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
            // createScaledBitmap can return its input when the sizes match (a 1x1 image, for
            // instance), so only an intermediate bitmap that is neither the source nor the result
            // is recycled.
            if (small != result && small != toTransform) {
                small.recycle();
            }
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The fixed ID keeps blurred results apart from plain ones in Glide's disk cache.
            messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object o) {
            // Blur takes no parameters, so every instance is equal and hashes to the ID's hash,
            // which lets Glide's memory cache match them.
            return o instanceof Blur;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }
    }
}
