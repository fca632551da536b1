package co.cytero.videoapp.util

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.ui.SubtitleView
import io.reactivex.subjects.Subject

/**
 * Subtitle helpers for the ExoPlayer 2 based TV player.
 */
object PlayerUtil {

    /**
     * Publishes the subtitle renditions of the stream now loaded: those of an HLS multivariant
     * playlist, none for any other stream.
     */
    fun refreshSubtitles(
        player: SimpleExoPlayer,
        subtitles: Subject<List<HlsMultivariantPlaylist.Rendition>>,
    ) {
        val manifest = player.currentManifest as? HlsManifest
        subtitles.onNext(manifest?.multivariantPlaylist?.subtitles.orEmpty())
    }

    /**
     * Shows the player's captions in [subtitleView], in the caption style and size the user chose
     * in the system settings.
     */
    fun initSubtitleView(player: SimpleExoPlayer, subtitleView: SubtitleView) {
        subtitleView.setUserDefaultStyle()
        subtitleView.setUserDefaultTextSize()
        subtitleView.setCues(player.currentCues.cues)
        player.addListener(object : Player.Listener {
            override fun onCues(cueGroup: CueGroup) {
                subtitleView.setCues(cueGroup.cues)
            }
        })
    }
}
