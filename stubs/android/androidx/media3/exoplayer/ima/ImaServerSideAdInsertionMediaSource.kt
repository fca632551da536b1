/*
 * Stand-in for Media3's IMA extension (androidx.media3:media3-exoplayer-ima,
 * ImaServerSideAdInsertionMediaSource): the Maven registry does not serve it. Only the members the
 * app calls. Resolving a DAI stream needs Google's DAI service, which this stand-in does not reach:
 * an "ssai://" item is reported to the ad error listener and its source fails to prepare, so the
 * player reports an error. Other items go to the content factory.
 */
package androidx.media3.exoplayer.ima

import android.content.Context
import androidx.media3.common.AdViewProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.Allocator
import java.io.IOException
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent

class ImaServerSideAdInsertionMediaSource private constructor() {

    class AdsLoader private constructor(
        private val adEventListener: AdEvent.AdEventListener?,
        private val adErrorListener: AdErrorEvent.AdErrorListener?,
    ) {
        private var player: Player? = null

        class Builder(context: Context, adViewProvider: AdViewProvider) {
            private var adEventListener: AdEvent.AdEventListener? = null
            private var adErrorListener: AdErrorEvent.AdErrorListener? = null

            fun setAdEventListener(adEventListener: AdEvent.AdEventListener) = apply {
                this.adEventListener = adEventListener
            }

            fun setAdErrorListener(adErrorListener: AdErrorEvent.AdErrorListener) = apply {
                this.adErrorListener = adErrorListener
            }

            fun build() = AdsLoader(adEventListener, adErrorListener)
        }

        fun setPlayer(player: Player) {
            this.player = player
        }

        /** Lets go of the player; the loader is not used again. */
        fun release() {
            player = null
        }

        internal fun reportUnavailable(mediaItem: MediaItem) {
            val error = AdError(
                AdError.AdErrorType.LOAD,
                AdError.AdErrorCode.UNKNOWN_ERROR,
                "DAI stream ${mediaItem.localConfiguration?.uri} cannot be resolved",
            )
            adErrorListener?.onAdError(object : AdErrorEvent {
                override fun getError() = error
                override fun getUserRequestContext(): Any? = null
            })
        }
    }

    class Factory(
        private val adsLoader: AdsLoader,
        private val contentMediaSourceFactory: MediaSource.Factory,
    ) : MediaSource.Factory by contentMediaSourceFactory {

        override fun createMediaSource(mediaItem: MediaItem): MediaSource {
            if (mediaItem.localConfiguration?.uri?.scheme != ImaServerSideAdInsertionUriBuilder.SCHEME) {
                return contentMediaSourceFactory.createMediaSource(mediaItem)
            }
            adsLoader.reportUnavailable(mediaItem)
            return UnavailableStreamSource(mediaItem)
        }
    }

    private class UnavailableStreamSource(private val mediaItem: MediaItem) : BaseMediaSource() {
        override fun getMediaItem() = mediaItem

        override fun prepareSourceInternal(mediaTransferListener: TransferListener?) {}

        override fun maybeThrowSourceInfoRefreshError() {
            throw IOException("DAI stream ${mediaItem.localConfiguration?.uri} cannot be resolved")
        }

        override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod =
            throw IllegalStateException("DAI stream has no periods")

        override fun releasePeriod(mediaPeriod: MediaPeriod) {}

        override fun releaseSourceInternal() {}
    }
}
