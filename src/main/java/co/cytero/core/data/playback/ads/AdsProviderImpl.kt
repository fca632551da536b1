/*
 * Decides whether a video gets ads and, if so, produces them either as a VMAP URL or as generated
 * VMAP XML. The consumer's site config and the entity feed resolveAdsConfig, which picks an
 * enabled config. buildAdsUrl then gets a URL from a source-specific builder and fills in
 * placeholders from entityPlaceholders. Every path that finds no config, has no builder for the
 * source or fails with an error ends as None.
 */
package co.cytero.core.data.playback.ads

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.PlaylistInfoEntity
import co.cytero.extenstions.rx2.Singles
import co.cytero.videoapp.ads.url.AdsUrlBuilderFactory
import com.pelrotec.common.ads.UserIdProvider
import io.reactivex.Single
import tv.powr.core.data.playback.url.UrlPlaceholder
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional
import tv.powr.privacy.PrivacyProvider
import tv.powr.privacy.PrivacySettings
import tv.powr.privacy.placeholders

internal class AdsProviderImpl(
    private val consumerProvider: ConsumerProvider,
    private val adsUrlBuilderFactory: AdsUrlBuilderFactory,
    private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
    private val vmapXmlBuilder: VmapXmlBuilder,
    private val userIdProvider: UserIdProvider,
    private val privacyProvider: PrivacyProvider,
) : AdsProvider {

    /**
     * Live channels skip the consumer lookup entirely. Errors further down the chain are turned
     * into None rather than reaching the caller.
     */
    override fun provideAds(playingEntity: PlayingVideoEntity): Single<Optional<VmapAds>> =
        when (playingEntity) {
            is PlayingVideoEntity.LiveChannel -> Single.just(None)
            else -> consumerProvider.getConsumer()
                .map { resolveAdsConfig(it.adsConfig, playingEntity).toOptional() }
                .flatMap {
                    // With no config, the pair (None, None) is passed on so the final map step
                    // yields None.
                    when (it) {
                        is Some -> {
                            Singles.zip(
                                buildAdsUrl(it.value, playingEntity),
                                Single.just(it),
                            )
                        }

                        else -> Single.just(None to None)
                    }
                }
                .map { (adsUrl, adsConfig) ->
                    when {
                        // Both values are needed: a config whose source has no URL builder yields
                        // a None URL and so no ads.
                        adsUrl is Some && adsConfig is Some -> {
                            // VMAP sources are used as the URL itself. Any other source is wrapped
                            // in XML built from the config, the entity and that URL.
                            Some(
                                if (adsConfig.value.source.isVmap) {
                                    VmapAds.Url(url = adsUrl.value)
                                } else {
                                    VmapAds.Xml(
                                        xml = vmapXmlBuilder.buildVmapXml(
                                            config = adsConfig.value,
                                            playingEntity = playingEntity,
                                            adsUrl = adsUrl.value,
                                        ),
                                    )
                                }
                            )
                        }

                        else -> None
                    }
                }
                .onErrorReturnItem(None)
        }

    /**
     * Live events and playlist groups never get a config. Otherwise the channel's own config wins
     * if it is enabled, then the site config if enabled, else null. For example, a disabled
     * channel config plus an enabled site config picks the site config.
     */
    private fun resolveAdsConfig(
        siteAdsConfig: AdsConfig?,
        playingEntity: PlayingVideoEntity,
    ): AdsConfig? {
        val group = playingEntity.channel

        return when (playingEntity) {
            is PlayingVideoEntity.LiveEvent -> null
            else -> when (group) {
                is PlaylistInfoEntity -> null
                else -> {
                    (group as? ChannelInfoEntity)?.adsConfig?.takeIf { it.isEnabled }
                        ?: siteAdsConfig?.takeIf { it.isEnabled }
                }
            }
        }
    }

    /**
     * The factory returns null for an unsupported source, which gives None. The zip waits for the
     * URL, the user id and the privacy settings. If any of them fails, the error reaches
     * provideAds and becomes None there.
     */
    private fun buildAdsUrl(
        adsConfig: AdsConfig,
        entity: PlayingVideoEntity,
    ): Single<Optional<String>> = adsUrlBuilderFactory.create(adsConfig.source.source)
        ?.let { builder ->
            Single.zip(
                builder.buildURL(
                    adsConfig,
                    adsConfig.source,
                    entity.video.adsInfo.adsConfig,
                ),
                userIdProvider.provideId(),
                privacyProvider.providePrivacy(),
            ) { url, id, privacy ->
                Some(
                    urlPlaceholdersProcessor.process(
                        urlString = url,
                        placeholders = entity.entityPlaceholders(id, privacy),
                    )
                )
            }
        }
        ?: Single.just(None)

    /**
     * Nullable fields become empty strings and a missing ad duration becomes "0"; a channel id
     * "ABC" gives "abc". Entries are added in order, so a key in both maps takes the later value.
     */
    private fun PlayingVideoEntity.entityPlaceholders(
        userId: String,
        privacy: PrivacySettings,
    ): Map<UrlPlaceholder, String> {
        val map = mutableMapOf<UrlPlaceholder, String>()
        val channelId = this.channel.id.value
        val video = this.video

        mapOf(
            UrlPlaceholder.ChannelIdLowerCased to channelId.lowercase(),
            UrlPlaceholder.ChannelName to this.channel.title,
            UrlPlaceholder.VideoCategory to video.adsInfo.categoryName.orEmpty(),
            UrlPlaceholder.VideoDescription to video.description.orEmpty(),
            UrlPlaceholder.VideoDuration to (video.adsInfo.duration ?: 0).toString(),
            UrlPlaceholder.VideoExternalId to video.adsInfo.externalId.orEmpty(),
            UrlPlaceholder.VideoTitle to video.title,
            UrlPlaceholder.VideoUid to video.id.id,
            UrlPlaceholder.UserId to userId,
            UrlPlaceholder.IabCategory to video.adsInfo.adsConfig?.iabCategory.orEmpty(),
        ).also { placeholders -> map.putAll(placeholders) }

        // Privacy placeholders go in after the entity ones, so they take precedence on any shared
        // key.
        map.putAll(privacy.placeholders())

        // Only episodes have a series, so series placeholders are left out for every other entity
        // type.
        if (this is PlayingVideoEntity.Episode) {
            mapOf(
                UrlPlaceholder.SeriesDescription to this.series.description.orEmpty(),
                UrlPlaceholder.SeriesTitle to this.series.title,
            ).also { placeholders -> map.putAll(placeholders) }
        }

        return map
    }
}
