/*
 * Builds a Media3 MediaItem for a plain URL source. It sets the stream URI and metadata, adds a
 * Widevine DRM setup when the source carries one, and adds a client-side ads configuration when
 * VMAP ads are given, either as inline XML or as a tag URL. Each optional part is left unset when
 * its input is null or its DRM type is not matched.
 */
package co.cytero.core.data.playback.mediaItem

import android.net.Uri

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util

import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.playback.ads.VmapAds
import co.cytero.core.data.video.ContentSource
import co.cytero.extenstions.setNullableArtworkUri

class UrlMediaItemFactory(private val largeIconWidth: Int) {

    @OptIn(UnstableApi::class)
    fun create(
        video: VideoInfoEntity,
        contentSource: ContentSource.Url,
        ads: VmapAds?
    ): MediaItem {

        val artWorkUri = video.thumbnail?.getUrl(largeIconWidth)
        val metaData = MediaMetadata.Builder()
            .setTitle(video.title)
            .setNullableArtworkUri(artWorkUri?.let { Uri.parse(it) })
            .build()
        // A null drmConfig or ads argument sends null to its setter, so the item is simply built
        // without protection or ads, not rejected.
        return MediaItem.Builder()
            .setUri(contentSource.url)
            .setDrmConfiguration(contentSource.drmConfig?.let { getDrmConfiguration(it) })
            .setMediaMetadata(metaData)
            .setMediaId(video.id.id)
            .setAdsConfiguration(ads?.let { getAdsConfiguration(ads) })
            .build()
    }

    @OptIn(UnstableApi::class)
    private fun getAdsConfiguration(ads: VmapAds): MediaItem.AdsConfiguration {
        // Inline XML is packed into a text/xml data URI, so the ads loader reads it like a fetched
        // tag; a Url variant is only parsed.
        val vastUri: Uri = when (ads) {
            is VmapAds.Xml -> Util.getDataUriForString("text/xml", ads.xml)
            is VmapAds.Url -> Uri.parse(ads.url)
        }

        // The ad tag URI is given to the builder's constructor and then set again through
        // setAdTagUri with the same value; for XML ads the whole VMAP document travels inside it.
        return MediaItem.AdsConfiguration.Builder(vastUri)
            .setAdTagUri(vastUri)
            .build()
    }

    private fun getDrmConfiguration(drmConfig: ContentSource.Url.DrmConfig):
            MediaItem.DrmConfiguration? =
        when (drmConfig.drmType.lowercase()) {
            "widevine" -> {
                MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(drmConfig.licenseUrl)
                    .setLicenseRequestHeaders(
                        mapOf(drmConfig.authHeaderName to drmConfig.authToken)
                    )
                    .build()
            }
            else -> null
        }
}
