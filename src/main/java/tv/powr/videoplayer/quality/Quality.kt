package tv.powr.videoplayer.quality

import androidx.media3.common.TrackGroup

/**
 * One video track: [trackIndex] is its index inside [mediaTrackGroup].
 */
data class Quality(
    val mediaTrackGroup: TrackGroup,
    val trackIndex: Int,
    val format: Format,
) {
    data class Format(val height: Int, val bitrate: Int)
}
