/*
 * Builds VMAP ad info for an ad item. The inherited URL generation, the user id and the privacy
 * settings are fetched together. The URL's placeholders are then filled with the id and privacy
 * values, and the result is wrapped as VmapAdsInfo, or None when no URL was produced.
 */
package co.cytero.videoapp.ads.presenters

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import com.pelrotec.common.ads.UserIdProvider
import io.reactivex.Single
import tv.powr.core.data.playback.url.UrlPlaceholder
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.privacy.PrivacyProvider
import tv.powr.privacy.PrivacySettings
import tv.powr.privacy.placeholders

class VmapAdsPresenter(
    private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
    private val userIdProvider: UserIdProvider,
    private val privacyProvider: PrivacyProvider,
) : AdsPresenter() {

    /**
     * Zip waits for all three Singles to succeed; if any of them errors, the returned Single
     * errors and no Optional is emitted.
     */
    override fun generateAdsInfo(
        adsConfig: AdsConfig?,
        adsItem: AdsItem,
        video: ImaVideoItem,
        videoGroup: ImaVideoGroup,
        surfaceConnector: IAdsSurfaceConnector,
    ): Single<Optional<AdsInfo>> =
        Single.zip(
            generateUrl(adsConfig, adsItem, video, videoGroup, surfaceConnector),
            userIdProvider.provideId(),
            privacyProvider.providePrivacy()
        ) { adsUrl: Optional<String>, userId: String, privacy: PrivacySettings ->

            if (adsUrl is Some) {
                // The privacy placeholders are added after the user id, so for a shared key the
                // privacy value replaces the id.
                mapOf(UrlPlaceholder.UserId to userId)
                    .plus(privacy.placeholders())
                    .let { placesHolders ->
                        adsUrl.value.let {
                            urlPlaceholdersProcessor.process(it, placesHolders)
                        }
                    }
                    .let(::VmapAdsInfo)
                    .let { Some<AdsInfo>(it) as Optional<AdsInfo> }
            } else {
                // No URL means no ad info; the id and privacy values fetched above go unused.
                None as Optional<AdsInfo>
            }
        }

}
