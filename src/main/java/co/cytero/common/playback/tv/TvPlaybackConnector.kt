/*
 * Provides a PlaybackConnector for TV playback, backed by one ads player connector built from the
 * given video player glue.
 */
package co.cytero.common.playback.tv

import android.view.ViewGroup

import co.cytero.common.playback.PlaybackConnector
import co.cytero.tvapp.ui.VideoPlayerGlue
import co.cytero.videoapp.ads.IAdsPlayerConnector

class TvPlaybackConnector(
    override val adsContainer: ViewGroup,
    mediaPlayerGlue: VideoPlayerGlue
) : PlaybackConnector() {
    /**
     * Created once per connector, so the getter below returns this same instance every time.
     */
    private val mAdsPlayerConnector: IAdsPlayerConnector = AdsPlayerConnectorImpl(mediaPlayerGlue, this)

    override val playerConnector: IAdsPlayerConnector
        get() = mAdsPlayerConnector
}
