/*
 * Wraps an ExoPlayer TrackGroupArray behind an interface; Impl just holds the given instance.
 */
package co.cytero.core.data.entity.playback

import com.google.android.exoplayer2.source.TrackGroupArray

interface TrackGroupArrayWrapper {
    val groups: TrackGroupArray

    class Impl(override val groups: TrackGroupArray) : TrackGroupArrayWrapper
}
