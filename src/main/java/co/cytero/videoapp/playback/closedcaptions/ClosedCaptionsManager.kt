package co.cytero.videoapp.playback.closedcaptions

import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist

/**
 * Remembers the captions the user picked (by rendition id and language) for the app's lifetime
 * and applies them to the player's track selector. Nothing is picked at first: captions are off.
 */
class ClosedCaptionsManager {

    private var selector: CyteroTrackSelector? = null
    private var selectedId: String? = null
    private var selectedLanguage: String? = null

    /**
     * The newest player's selector; the current choice is applied to it at once.
     */
    fun setSelector(selector: CyteroTrackSelector) {
        this.selector = selector
        selector.selectSubtitle(selectedLanguage, selectedId)
    }

    /**
     * The rendition matching the picked id, else one in the picked language; null when captions are
     * off or none matches.
     */
    fun getSuitableSubtitles(
        availableSubtitles: List<HlsMultivariantPlaylist.Rendition>
    ): HlsMultivariantPlaylist.Rendition? {
        if (selectedId == null && selectedLanguage == null) return null
        return availableSubtitles.firstOrNull { selectedId != null && it.format.id == selectedId }
            ?: availableSubtitles.firstOrNull { selectedLanguage != null && it.format.language == selectedLanguage }
    }

    /**
     * Null id and language turn captions off.
     */
    fun changeCCSettings(id: String?, language: String?) {
        selectedId = id
        selectedLanguage = language
        selector?.selectSubtitle(language, id)
    }
}
