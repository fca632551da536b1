package co.cytero.core.data.playback.di.dependencies

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.AdAnalytics

/**
 * What the ad analytics service takes from the host.
 */
interface AdAnalyticsDependencies {
    fun provideAdAnalytics(): AdAnalytics
    fun provideSchedulersSet(): SchedulersSet
}
