package co.cytero.common.playback.tv

import co.cytero.common.playback.PlaybackConnector
import co.cytero.tvapp.ui.VideoPlayerGlue
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager

/**
 * The TV content player as the IMA ads code sees it: position and duration come from the leanback
 * glue, and while an ad break plays the transport controls are hidden and the ad container holds
 * the focus.
 */
internal class AdsPlayerConnectorImpl(
    private val mediaPlayerGlue: VideoPlayerGlue,
    private val playbackConnector: PlaybackConnector,
) : IAdsSurfaceConnector {

    override val currentPosition: Long
        get() = mediaPlayerGlue.currentPosition

    override val duration: Long
        get() = mediaPlayerGlue.duration

    override fun onIMAAdsLoaded(adsManager: AdsManager) {
        adsManager.addAdEventListener { event ->
            when (event.type) {
                AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                    mediaPlayerGlue.host?.hideControlsOverlay(false)
                    playbackConnector.adsContainer.requestFocus()
                }
                else -> {}
            }
        }
    }
}
