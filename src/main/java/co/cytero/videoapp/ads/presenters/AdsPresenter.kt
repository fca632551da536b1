package co.cytero.videoapp.ads.presenters

import android.net.Uri

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.AdsSource
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector

import io.reactivex.Single

import tv.powr.core.data.playback.url.UrlPlaceholder
import tv.powr.koptional.Optional
import tv.powr.koptional.toOptional

/**
 * Turns an ads source into what IMA requests: [AdsInfo] with an ad tag URL or an ads response.
 */
abstract class AdsPresenter {

    abstract fun generateAdsInfo(
        adsConfig: AdsConfig?,
        adsItem: AdsItem,
        video: ImaVideoItem,
        videoGroup: ImaVideoGroup,
        surfaceConnector: IAdsSurfaceConnector,
    ): Single<Optional<AdsInfo>>

    /**
     * The source's ad tag URL with the channel and video placeholders filled; None when the
     * source gives no URL.
     */
    protected fun generateUrl(
        adsConfig: AdsConfig?,
        adsItem: AdsItem,
        video: ImaVideoItem,
        videoGroup: ImaVideoGroup,
        surfaceConnector: IAdsSurfaceConnector,
    ): Single<Optional<String>> = Single.fromCallable {
        val placeholders = mapOf(
            UrlPlaceholder.ChannelId to videoGroup.channelsCode.orEmpty(),
            UrlPlaceholder.ChannelName to videoGroup.channelsTitle.orEmpty(),
            UrlPlaceholder.VideoTitle to video.itemsTitle.orEmpty()
        )
        (adsItem as? AdsSource)?.url
            ?.let { placeholders.entries.fold(it) { url, (placeholder, value) -> url.replace(placeholder.token, Uri.encode(value)) } }
            .toOptional()
    }
}
