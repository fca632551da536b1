/*
 * Builds a Media3 MediaItem for server-side ad insertion. The IMA URI builder turns the source's
 * asset and API keys into the stream URI, and the title and artwork come from the video entity.
 */
package co.cytero.core.data.playback.mediaItem

import android.net.Uri

import androidx.annotation.OptIn
import androidx.media3.common.C.CONTENT_TYPE_HLS
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionUriBuilder

import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.video.ContentSource
import co.cytero.extenstions.setNullableArtworkUri

class DaiMediaItemFactory(private val largeIconWidth: Int) {

    @OptIn(UnstableApi::class)
    fun create(video: VideoInfoEntity, contentSource: ContentSource.Dai): MediaItem {
        // Setting an asset key rather than a content source and video id requests a live HLS
        // stream with ads stitched in, and the resulting URI only plays through an IMA server-side
        // ad insertion media source.
        val daiUri = ImaServerSideAdInsertionUriBuilder()
            .setAssetKey(contentSource.assetId)
            .setApiKey(contentSource.apiKey)
            .setFormat(CONTENT_TYPE_HLS)
            .build()

        // When the video has no thumbnail, null is passed to setNullableArtworkUri and no artwork
        // is set.
        val artWorkUri = video.thumbnail?.getUrl(largeIconWidth)
        val metaData = MediaMetadata.Builder()
            .setTitle(video.title)
            .setNullableArtworkUri(artWorkUri?.let { Uri.parse(it) })
            .build()

        // The media id is the string wrapped by the video's id, so two items built for the same
        // video share one id.
        return MediaItem.Builder()
            .setUri(daiUri)
            .setMediaMetadata(metaData)
            .setMediaId(video.id.id)
            .build()
    }
}
