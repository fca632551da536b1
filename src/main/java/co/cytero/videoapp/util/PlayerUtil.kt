package co.cytero.videoapp.util

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.ui.SubtitleView
import io.reactivex.Observer

/**
 * Subtitle helpers for the ExoPlayer 2 player.
 */
object PlayerUtil {

    /**
     * Publishes the subtitle renditions of the HLS stream the player has loaded: an empty list for
     * another kind of stream or before its manifest has arrived.
     */
    @JvmStatic
    fun refreshSubtitles(player: Player, subtitles: Observer<List<HlsMultivariantPlaylist.Rendition>>) {
        val manifest = player.currentManifest as? HlsManifest
        subtitles.onNext(manifest?.multivariantPlaylist?.subtitles ?: emptyList())
    }

    /**
     * Shows the player's captions in subtitleView, styled and sized as the user's system caption
     * settings say.
     */
    @JvmStatic
    fun initSubtitleView(player: Player, subtitleView: SubtitleView) {
        subtitleView.setUserDefaultStyle()
        subtitleView.setUserDefaultTextSize()
        player.addListener(object : Player.Listener {
            override fun onCues(cueGroup: CueGroup) {
                subtitleView.setCues(cueGroup.cues)
            }
        })
    }
}
