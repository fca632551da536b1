package co.cytero.common.playback

import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import io.reactivex.Observable

/**
 * What a player offers the closed-captions settings: the subtitle renditions of the stream as
 * they change, and a way to apply a new caption choice.
 */
interface ClosedCaptionsHelper {
    fun onSubtitlesChanged(): Observable<List<HlsMultivariantPlaylist.Rendition>>
    fun refreshSubtitles()
}
