/*
 * Waits for the base ad tag URL, the user ID and the privacy settings together. It then fills the
 * user and privacy placeholders and wraps the URL in a VastAdsInfo. A failure in any of the three
 * fails the result.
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

/**
 * Like VmapAdsPresenter, for a source that serves one VAST ad: the breaks come from the config's
 * offsets.
 */
class VastAdsPresenter(
    private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
    private val userIdProvider: UserIdProvider,
    private val privacyProvider: PrivacyProvider,
) : AdsPresenter() {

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
                // Because of Map.plus, a privacy placeholder that shares a key with UserId
                // replaces the user ID value.
                val url = urlPlaceholdersProcessor.process(
                    adsUrl.value,
                    mapOf(UrlPlaceholder.UserId to userId).plus(privacy.placeholders())
                )
                // A null config or null offsets give an empty list, so the ad plays before the
                // content. The casts widen Some and None to the Optional result of the zip lambda.
                Some<AdsInfo>(VastAdsInfo(url, adsConfig?.offsets.orEmpty())) as Optional<AdsInfo>
            } else {
                None as Optional<AdsInfo>
            }
        }
}
