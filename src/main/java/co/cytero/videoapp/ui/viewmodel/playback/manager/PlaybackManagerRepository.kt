/*
 * Gathers the session, settings, consumer-permission, request-interval and subscription data that
 * the playback state machine consults. Each method returns a Single that reads its sources when
 * subscribed and combines them with simple boolean rules or a list filter.
 */
package co.cytero.videoapp.ui.viewmodel.playback.manager

import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.core.api.model.Subscription
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.AccessType
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.playback.data.VideoViewData
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Single

import tv.powr.adsFree.data.AdsFreeAccessProvider
import tv.powr.subscription.data.AdsFreeRequestIntervalRepository

class PlaybackManagerRepository(
    private val applicationSettings: ApplicationSettings,
    private val sessionTypeSource: SessionTypeSource,
    private val adsFreeRequestIntervalRepository: AdsFreeRequestIntervalRepository,
    private val subscriptionRepository: ISubscriptionRepository,
    private val consumerProvider: ConsumerProvider,
    private val adsFreeAccessProvider: AdsFreeAccessProvider,
) {

    /**
     * firstOrError takes only the current session type; if the stream completes without emitting,
     * the Single fails.
     */
    fun sessionType(): Single<SessionTypeSource.SessionType> = sessionTypeSource.sessionType.firstOrError()

    /**
     * Permissions that are null count as false, so the result is true only when the hybrid flag is
     * true and user auth is enabled.
     */
    fun isAdsFreePipelineEnabled(): Single<Boolean> =
        consumerProvider.getConsumer().map { consumer ->
            val isHybridAvodSvodEnabled =
                consumer.permissions?.isHybridAvodSvodEnabled == true

            isHybridAvodSvodEnabled
                    && applicationSettings.isUserAuthEnabled

        }

    fun isAddsFreePromptAllowed(): Single<Boolean> = adsFreeRequestIntervalRepository.isRequestAllowed()

    /**
     * The video is read when this is called, but the session type is read only when the Single is
     * subscribed. For example, a REQUIRES_LOGIN video with auth enabled gives true for an
     * anonymous session and false otherwise.
     */
    fun isAccessTypePopupRequired(video: VideoViewData): Single<Boolean> =
        video.playingVideoEntity.video
            .let { currentVideo ->
                sessionType()
                    .map { sessionType ->
                        applicationSettings.isUserAuthEnabled
                                && currentVideo.accessType == AccessType.REQUIRES_LOGIN
                                && sessionType.isAnonymous()
                    }
            }

    fun hasAdsFreeSubscription(): Single<Boolean> = adsFreeAccessProvider.hasAdsFreeAccess()

    fun adsFreeSubscriptions(): Single<BundleArgs.AdsFree> =
        subscriptionRepository.getBundles().map(::buildArgs)

    /**
     * Only bundles whose type is "DISABLE_ADS" are kept, in their original order; if none match,
     * the args carry an empty id list.
     */
    private fun buildArgs(bundles: List<Subscription>): BundleArgs.AdsFree =
        bundles
            .filter { it.type == "DISABLE_ADS" }
            .map { BundleId(it.id) }
            .let { BundleArgs.AdsFree(it) }
}
