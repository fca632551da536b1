/*
 * Declares what the host app must supply to build the live schedule feature; LiveScheduleComponent
 * reads every provider here except billingConfigurationProvider when it builds its module.
 */
package tv.powr.liveschedule.di

import android.content.Context
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.billing.BillingConfigurationProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import co.cytero.videoapp.util.ApplicationSettings
import retrofit2.Retrofit
import tv.powr.liveschedule.domain.source.LiveScheduleDataSource

interface LiveScheduleDependencies {

    fun appContext(): Context

    fun retrofit(): Retrofit

    fun cacheRepository(): ICacheRepository

    fun schedulers(): SchedulersSet

    fun pipelines(): CommonPipelines

    fun appSettings(): ApplicationSettings

    /**
     * Passed in rather than built for each module, so one cache instance can back several
     * components.
     */
    fun appLiveScheduleDataSource(): LiveScheduleDataSource

    fun menuRouter(): MenuRouter

    fun screenAnalytics(): ScreenAnalytics

    fun billingConfigurationProvider(): BillingConfigurationProvider
}
