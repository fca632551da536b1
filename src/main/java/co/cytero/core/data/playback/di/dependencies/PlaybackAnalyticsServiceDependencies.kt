package co.cytero.core.data.playback.di.dependencies

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.data.platform.TimeProvider

/**
 * What the playback analytics service takes from the host.
 */
interface PlaybackAnalyticsServiceDependencies {
    fun providePlaybackAnalytics(): PlaybackAnalytics
    fun provideTimeProvider(): TimeProvider
    fun provideSchedulersSet(): SchedulersSet
}
