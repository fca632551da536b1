package co.cytero.videoapp.ads.url

import android.net.Uri
import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.AdsSource
import co.cytero.core.api.model.VideoItemAdsConfig
import io.reactivex.Single
import tv.powr.core.data.playback.url.UrlPlaceholder

/**
 * Builds the ad tag URL for one ad server from the configured ads source. The result may still
 * hold placeholders ([UrlPlaceholder] tokens) that are filled in afterwards.
 */
interface AdsURLBuilder {
    fun buildURL(adsConfig: AdsConfig, adsItem: AdsItem, videoAdsConfig: VideoItemAdsConfig?): Single<String>
}

/**
 * Takes the source's URL and adds the source's own parameters and the ad server's parameters as
 * query parameters; a parameter the URL already has is left as it is. Fails when the source gives
 * no URL.
 */
internal abstract class QueryAdsURLBuilder : AdsURLBuilder {

    protected abstract fun serverParams(adsSource: AdsSource, videoAdsConfig: VideoItemAdsConfig?): Map<String, String>

    override fun buildURL(adsConfig: AdsConfig, adsItem: AdsItem, videoAdsConfig: VideoItemAdsConfig?): Single<String> =
        Single.fromCallable {
            val adsSource = adsItem as? AdsSource ?: error("No ads source for ${adsItem.source}")
            val url = adsSource.url ?: error("Ads source ${adsSource.source} has no URL")
            val present = Uri.parse(url).queryParameterNames
            val added = (adsSource.params + serverParams(adsSource, videoAdsConfig))
                .filterKeys { it !in present }
                .entries
                .joinToString("&") { (key, value) -> "${Uri.encode(key)}=${Uri.encode(value, PLACEHOLDER_CHARS)}" }
            when {
                added.isEmpty() -> url
                url.contains('?') -> if (url.endsWith('?') || url.endsWith('&')) url + added else "$url&$added"
                else -> "$url?$added"
            }
        }

    protected companion object {
        /** Kept unencoded so placeholder tokens such as [CACHEBUSTER] can still be found. */
        const val PLACEHOLDER_CHARS = "[]_"

        val cacheBuster = UrlPlaceholder.CacheBuster.token
    }
}
