package co.cytero.extenstions

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.media3.common.MediaMetadata
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector

/**
 * An action that does nothing, for optional callbacks and branches with no work.
 */
val DO_NOTHING: () -> Unit = {}

/**
 * The string cut to [maxLength] characters, the last one an ellipsis, when it is longer.
 */
fun String.ellipsize(maxLength: Int): String =
    if (length <= maxLength) this else take(maxLength - 1) + "\u2026"

/**
 * Tints the drawable with the color resource.
 */
fun Drawable.changeColor(context: Context, @ColorRes color: Int) {
    DrawableCompat.setTint(mutate(), ContextCompat.getColor(context, color))
}

/**
 * Sets the artwork only when there is one.
 */
fun MediaMetadata.Builder.setNullableArtworkUri(uri: Uri?): MediaMetadata.Builder =
    if (uri != null) setArtworkUri(uri) else this

/**
 * Selects the text track whose format id is [id], in whichever text renderer has it; when no
 * track has it, the parameters stay as they are.
 */
fun DefaultTrackSelector.Parameters.Builder.setPreferredTextId(
    id: String,
    mappedTrackInfo: MappingTrackSelector.MappedTrackInfo
): DefaultTrackSelector.Parameters.Builder {
    for (renderer in 0 until mappedTrackInfo.rendererCount) {
        if (mappedTrackInfo.getRendererType(renderer) != C.TRACK_TYPE_TEXT) continue
        val groups = mappedTrackInfo.getTrackGroups(renderer)
        for (group in 0 until groups.length) {
            val trackGroup = groups[group]
            for (track in 0 until trackGroup.length) {
                if (trackGroup.getFormat(track).id == id) {
                    setRendererDisabled(renderer, false)
                    setSelectionOverride(renderer, groups, DefaultTrackSelector.SelectionOverride(group, track))
                    return this
                }
            }
        }
    }
    return this
}
