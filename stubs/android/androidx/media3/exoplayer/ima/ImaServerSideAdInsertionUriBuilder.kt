/*
 * Stand-in for Media3's IMA extension (androidx.media3:media3-exoplayer-ima,
 * ImaServerSideAdInsertionUriBuilder): the Maven registry does not serve it. Only the members the
 * app calls: it builds the "ssai://" URI that names a Google DAI live stream.
 */
package androidx.media3.exoplayer.ima

import android.net.Uri
import androidx.media3.common.C

class ImaServerSideAdInsertionUriBuilder {
    private var assetKey: String? = null
    private var apiKey: String? = null
    private var format: Int = C.CONTENT_TYPE_OTHER

    fun setAssetKey(assetKey: String?) = apply { this.assetKey = assetKey }

    fun setApiKey(apiKey: String?) = apply { this.apiKey = apiKey }

    /** [C.CONTENT_TYPE_HLS] or [C.CONTENT_TYPE_DASH]. */
    fun setFormat(format: Int) = apply { this.format = format }

    fun build(): Uri {
        val assetKey = requireNotNull(assetKey) { "A live DAI stream needs an asset key" }
        require(format == C.CONTENT_TYPE_HLS || format == C.CONTENT_TYPE_DASH) { "Format must be HLS or DASH" }
        return Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .appendQueryParameter("assetKey", assetKey)
            .apply { apiKey?.let { appendQueryParameter("apiKey", it) } }
            .appendQueryParameter("format", format.toString())
            .build()
    }

    internal companion object {
        const val SCHEME = "ssai"
        const val AUTHORITY = "dai.google.com"
    }
}
