/*
 * Extends ExoPlayer's default track selector so a closed-captions manager can steer subtitle
 * choice. Each constructor registers the new selector with the manager, and selectSubtitle
 * rebuilds the parameters to prefer a language and, when track info exists, a specific text track
 * id.
 */
package co.cytero.videoapp.playback.closedcaptions

import co.cytero.extenstions.setPreferredTextId
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

class CyteroTrackSelector : DefaultTrackSelector {
    private val mClosedCaptionsManager: ClosedCaptionsManager

    constructor(closedCaptionsManager: ClosedCaptionsManager, adaptiveTrackSelectionFactory: AdaptiveTrackSelection.Factory) : super(
            DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT,
            adaptiveTrackSelectionFactory
    ) {
        mClosedCaptionsManager = closedCaptionsManager
        closedCaptionsManager.setSelector(this)
    }

    constructor(closedCaptionsManager: ClosedCaptionsManager) : super(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, AdaptiveTrackSelection.Factory()) {
        mClosedCaptionsManager = closedCaptionsManager
        closedCaptionsManager.setSelector(this)
    }

    fun isFormatSupported(formatSupport: Int, allowExceedsCapabilities: Boolean): Boolean {
        return DefaultTrackSelector.isSupported(formatSupport, allowExceedsCapabilities)
    }


    public fun selectSubtitle(lang: String?, id: String?) {
        // Clearing overrides first stops an earlier manual track choice from outranking the new
        // preference.
        val parametersBuilder = buildUponParameters()
                .clearSelectionOverrides()
                .setPreferredTextLanguage(lang)
                .setIgnoredTextSelectionFlags(if (lang == null) C.SELECTION_FLAG_DEFAULT or C.SELECTION_FLAG_FORCED or C.SELECTION_FLAG_AUTOSELECT else 0)

        val mappedTrackInfo = currentMappedTrackInfo
        // Mapped track info is null until tracks have been mapped, and in that case only the
        // language preference applies.
        if (id != null && mappedTrackInfo != null)
            parametersBuilder.setPreferredTextId(id, mappedTrackInfo)
        val newParameters = parametersBuilder.build()
        setParameters(newParameters)
    }
}
