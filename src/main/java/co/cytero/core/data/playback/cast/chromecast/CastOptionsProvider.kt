/*
 * Configures the Cast framework. It sets the receiver app id from the app config and a media
 * notification with rewind, play/pause, forward and stop-casting buttons. PlaybackActivity serves
 * as both the notification's target and the expanded controller. A private image picker chooses
 * which metadata artwork the framework shows, and no session providers beyond the default are
 * added.
 */
package co.cytero.core.data.playback.cast.chromecast

import android.content.Context
import co.cytero.core.CoreApplication
import co.cytero.videoapp.ui.activity.PlaybackActivity
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.common.images.WebImage

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {

        val buttonActions = listOf<String>(
                MediaIntentReceiver.ACTION_REWIND,
                MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                MediaIntentReceiver.ACTION_FORWARD,
                MediaIntentReceiver.ACTION_STOP_CASTING
        )

        // These are indices into buttonActions for the compact notification: 1 is toggle playback
        // and 3 is stop casting.
        val compatButtonActionsIndices = intArrayOf(1, 3)

        val notificationOptions = NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setTargetActivityClassName(PlaybackActivity::class.java.name)
                .build()

        val mediaOptions = CastMediaOptions.Builder()
                .setImagePicker(ImagePickerImpl())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(PlaybackActivity::class.java.name)
                .build()

        // The receiver app id is read from the shared app config each time options are built.
        return CastOptions.Builder()
                .setReceiverApplicationId(CoreApplication.config.chromecastAppId)
                .setCastMediaOptions(mediaOptions).build()
    }

    override fun getAdditionalSessionProviders(appContext: Context): List<SessionProvider>? {
        // Returning null adds no session providers beyond the Cast one.
        return null
    }

    private class ImagePickerImpl : ImagePicker() {
        /**
         * With exactly one image, that image is returned for any hint. With several, hint type 0
         * takes the first and any other type takes the second. Null metadata or metadata without
         * images yields null.
         */
        override fun onPickImage(mediaMetadata: MediaMetadata?, hints: ImageHints): WebImage? {
            val type = hints.type
            if (mediaMetadata != null) {
                if (mediaMetadata.hasImages()) {
                    val images = mediaMetadata.images
                    if (images.size == 1) {
                        return images[0]
                    } else if (type == 0) {
                        return images[0]
                    } else {
                        return images[1]
                    }
                }
            }
            return null
        }
    }
}
