/*
 * Lists what the paywall module takes from its host: schedulers, string resources, the funnel
 * provider, the purchase service and the subscription network API.
 */
package co.cytero.videoapp.paywall.expose.dependencies.di

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.paywall.expose.dependencies.network.ExternalSubscriptionApi
import co.cytero.videoapp.paywall.expose.dependencies.services.ExternalFunnelProvider
import co.cytero.videoapp.services.purchase.PurchaseService

/**
 * The host implements this, and each method supplies one dependency.
 */
interface PayWallDependencies {

    fun provideSchedulersSet(): SchedulersSet
    fun provideStringResources(): StringResources
    fun provideFunnelService(): ExternalFunnelProvider
    fun providePurchaseService(): PurchaseService
    fun provideSubscriptionApi(): ExternalSubscriptionApi

}
