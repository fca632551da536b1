/*
 * Builds ExoPlayer MediaItems from a source path string, optionally with DRM. Only a drmType of
 * "widevine", matched case-insensitively, yields a DRM configuration. Any other type, or no DRM
 * config at all, produces a clear-content item.
 */
package co.cytero.common.playback

import android.net.Uri
import co.cytero.core.data.video.ContentSource
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem

class MediaItemFactory() {
    fun create(
        sourcePath: String,
        drmConfig: ContentSource.Url.DrmConfig? = null,
    ): MediaItem {
        val uri = Uri.parse(sourcePath)
        return buildMediaItem(uri, drmConfig)
    }

    private fun buildMediaItem(
        uri: Uri,
        drmConfig: ContentSource.Url.DrmConfig?,
    ): MediaItem {
        return with(MediaItem.Builder()) {
            setUri(uri)
            // A null from getDrmConfiguration leaves the item without DRM.
            setDrmConfiguration(drmConfig?.let { getDrmConfiguration(it) })
            build()
        }
    }

    private fun getDrmConfiguration(drmConfig: ContentSource.Url.DrmConfig): MediaItem.DrmConfiguration? {
        // Lowercased first, so "Widevine" and "WIDEVINE" both match.
        return when (drmConfig.drmType.lowercase()) {
            "widevine" -> {
                MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(drmConfig.licenseUrl)
                    .setLicenseRequestHeaders(
                        mapOf(
                            drmConfig.authHeaderName to drmConfig.authToken
                        )
                    )
                    .build()
            }
            else -> null
        }
    }
}
