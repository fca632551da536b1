/*
 * Converts media items to cast queue items with the default converter, then adds the item's
 * side-loaded subtitle configurations to the queue item's media info as text tracks. The reverse
 * conversion is left entirely to the default converter.
 */
package tv.powr.videoplayer.impl.cast.converter

import androidx.media3.cast.DefaultMediaItemConverter
import androidx.media3.cast.MediaItemConverter
import androidx.media3.common.MediaItem
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaTrack

/**
 * Converts media items for the cast receiver like [DefaultMediaItemConverter] and also hands the
 * item's side-loaded subtitles over as text tracks, so captions can be chosen while casting.
 */
class PowrMediaItemConverter : MediaItemConverter {
    private val defaultConverter = DefaultMediaItemConverter()

    override fun toMediaQueueItem(mediaItem: MediaItem): MediaQueueItem {
        val queueItem = defaultConverter.toMediaQueueItem(mediaItem)
        val subtitles = mediaItem.localConfiguration?.subtitleConfigurations.orEmpty()
        // An item without subtitles returns exactly what the default converter built.
        if (subtitles.isEmpty()) return queueItem

        // Track ids start at 1, so the subtitle at index 0 gets id 1 and the one at index 2 gets
        // id 3. A track's name is its label, or its language when there is no label.
        val tracks = subtitles.mapIndexed { index, subtitle ->
            MediaTrack.Builder(index + 1L, MediaTrack.TYPE_TEXT)
                .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                .setContentId(subtitle.uri.toString())
                .apply { subtitle.mimeType?.let { setContentType(it) } }
                .apply { subtitle.language?.let { setLanguage(it) } }
                .setName(subtitle.label ?: subtitle.language)
                .build()
        }
        // When the default converter produced no media info, the tracks are not attached and the
        // queue item goes out without them.
        queueItem.media?.writer?.setMediaTracks(tracks)
        return queueItem
    }

    override fun toMediaItem(mediaQueueItem: MediaQueueItem): MediaItem =
        defaultConverter.toMediaItem(mediaQueueItem)
}
