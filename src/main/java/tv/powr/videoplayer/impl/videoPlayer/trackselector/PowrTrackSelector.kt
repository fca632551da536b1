package tv.powr.videoplayer.impl.videoPlayer.trackselector

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import tv.powr.videoplayer.closedCaption.ClosedCaption
import tv.powr.videoplayer.quality.Quality

/**
 * Track selector that pins a chosen video quality and a chosen caption track, on top of
 * [DefaultTrackSelector]'s adaptive defaults.
 */
class PowrTrackSelector(context: Context) : DefaultTrackSelector(context) {

    fun selectQuality(quality: Quality) {
        setParameters(
            buildUponParameters()
                .setOverrideForType(TrackSelectionOverride(quality.mediaTrackGroup, quality.trackIndex))
        )
    }

    /**
     * Back to adaptive video selection.
     */
    fun clearQualitySelection() {
        setParameters(buildUponParameters().clearOverridesOfType(C.TRACK_TYPE_VIDEO))
    }

    /**
     * Turns captions on in the caption's language. A local (in-stream or side-loaded) caption also
     * pins the text track whose format id matches.
     */
    fun selectClosedCaption(closedCaption: ClosedCaption) {
        val builder = buildUponParameters()
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .setPreferredTextLanguage(closedCaption.language)
        (closedCaption.id as? ClosedCaption.Id.Local)
            ?.let { findTextOverride(it.value) }
            ?.let { builder.setOverrideForType(it) }
        setParameters(builder)
    }

    /**
     * Turns captions off.
     */
    fun clearClosedCaptionSelection() {
        setParameters(
            buildUponParameters()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .setPreferredTextLanguage(null)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        )
    }

    private fun findTextOverride(formatId: String?): TrackSelectionOverride? {
        val mappedTrackInfo = currentMappedTrackInfo ?: return null
        for (renderer in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(renderer) != C.TRACK_TYPE_TEXT) continue
            val groups = mappedTrackInfo.getTrackGroups(renderer)
            for (groupIndex in 0 until groups.length) {
                val group = groups[groupIndex]
                for (trackIndex in 0 until group.length) {
                    if (group.getFormat(trackIndex).id == formatId) {
                        return TrackSelectionOverride(group, trackIndex)
                    }
                }
            }
        }
        return null
    }
}
