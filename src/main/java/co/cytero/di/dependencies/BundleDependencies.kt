/*
 * Declares, as parameterless provider methods, every object a bundle-related component expects its
 * host to hand over: schedulers, strings, remote config, subscription and purchase services,
 * analytics, access providers, a delegate and a status mapper. An implementation returns each one
 * on request. The interface sets no call order and does not say whether a method returns a shared
 * or a new instance.
 */
package co.cytero.di.dependencies

import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.patterns.Mapper
import co.cytero.common.presentation.models.PresentationPurchaseStatus
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.video.VideoAccessProvider
import co.cytero.tvapp.domain.bundle.BundleDelegate
import co.cytero.videoapp.remote.config.IRemoteConfig
import co.cytero.videoapp.services.purchase.PurchaseService
import tv.powr.adsFree.data.AdsFreeAccessProvider
import tv.powr.subscription.ui.data.SubscriptionsDataSource

interface BundleDependencies {
    fun provideSchedulersSet(): SchedulersSet

    fun provideStringResources(): StringResources

    fun provideRemoteConfig(): IRemoteConfig

    fun provideSubscriptionRepository(): ISubscriptionRepository

    fun provideSessionTypeSource(): SessionTypeSource

    fun providePurchaseService(): PurchaseService

    fun provideSubscriptionsDataSource(): SubscriptionsDataSource

    fun provideScreenAnalytics(): ScreenAnalytics

    fun provideVideoAccessProvider(): VideoAccessProvider

    fun provideConsumerProvider(): ConsumerProvider

    fun provideAdsFreeAccessProvider(): AdsFreeAccessProvider

    fun provideBundleTvDelegate(): BundleDelegate

    /**
     * The type parameters fix the direction: this mapper turns a PurchaseService.PurchaseStatus
     * into a PresentationPurchaseStatus, never the reverse.
     */
    fun providePurchaseStatusMapper(): Mapper<PurchaseService.PurchaseStatus, PresentationPurchaseStatus>
}
