/*
 * Wires app analytics. Screen, purchase, EPG, playback, auth and ad analytics are each a thin Impl
 * around one shared Tracker. That Tracker is a TrackerAggregator over a list of concrete trackers,
 * one of which sends events through AnalyticsApiService. The server tracker and the EPG analytics
 * service share the GlobalDisposable. Every binding is a singleton, so all analytics calls go
 * through the same aggregator instance.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.core.analytics.AdAnalytics
import co.cytero.core.analytics.AuthAnalytics
import co.cytero.core.analytics.EpgAnalytics
import co.cytero.core.analytics.EpgAnalyticsService
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.analytics.PurchaseAnalytics
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.tracker.AppsFlyerTracker
import co.cytero.core.analytics.core.tracker.FirebaseTracker
import co.cytero.core.analytics.core.tracker.LogTracker
import co.cytero.core.analytics.core.tracker.RemoteTracker
import co.cytero.core.analytics.core.tracker.SegmentTracker
import co.cytero.core.analytics.core.tracker.ServerTracker
import co.cytero.core.analytics.core.tracker.Tracker
import co.cytero.core.analytics.core.tracker.TrackerAggregator
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.api.AnalyticsApi
import co.cytero.core.data.network.service.AnalyticsApiService
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.util.AppUtil
import co.cytero.extenstions.rx2.GlobalDisposable

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object AnalyticsModule {

    @Singleton
    @Provides
    fun provideScreenAnalytics(tracker: Tracker): ScreenAnalytics {
        return ScreenAnalytics.Impl(tracker)
    }

    @Singleton
    @Provides
    fun providePurchaseAnalytics(tracker: Tracker): PurchaseAnalytics {
        return PurchaseAnalytics.Impl(tracker)
    }

    @Singleton
    @Provides
    fun provideEpgAnalytics(tracker: Tracker): EpgAnalytics {
        return EpgAnalytics.Impl(tracker)
    }

    @Singleton
    @Provides
    fun providePlaybackAnalytics(tracker: Tracker): PlaybackAnalytics {
        return PlaybackAnalytics.Impl(tracker)
    }

    @Singleton
    @Provides
    fun provideAuthAnalytics(tracker: Tracker): AuthAnalytics {
        return AuthAnalytics.Impl(tracker)
    }

    @Singleton
    @Provides
    fun provideAdAnalytics(tracker: Tracker): AdAnalytics {
        return AdAnalytics.Impl(tracker)
    }

    /**
     * Layers TimeProvider and the GlobalDisposable over the EpgAnalytics singleton, so its events
     * still go through the shared Tracker.
     */
    @Singleton
    @Provides
    fun provideEpgAnalyticsService(
        disposable: GlobalDisposable,
        timeProvider: TimeProvider,
        analytics: EpgAnalytics
    ): EpgAnalyticsService {
        return EpgAnalyticsService.Impl(disposable, timeProvider, analytics)
    }

    @Singleton
    @Provides
    fun provideTracker(
        context: Context,
        analyticsApiService: AnalyticsApiService,
        disposable: GlobalDisposable
    ): Tracker {
        // listOfNotNull drops any factory that returns null and keeps the rest in the written
        // order. For example, if AppsFlyerTracker.create and SegmentTracker.create return null,
        // the aggregator gets four trackers: Server, Remote, Firebase and Log. FirebaseTracker is
        // built through its constructor, not a create function, so it is always in the list.
        val trackerList = listOfNotNull(
            ServerTracker.create(analyticsApiService, disposable),
            AppsFlyerTracker.create(context),
            RemoteTracker.create(),
            SegmentTracker.create(context),
            FirebaseTracker(context),
            LogTracker.create()
        )

        return TrackerAggregator(trackerList)
    }

    @Singleton
    @Provides
    fun provideAnalyticsApiService(context: Context,
                                   api: AnalyticsApi,
                                   micrositeProvider: MicrositeProvider,
                                   pipelines: CommonPipelines): AnalyticsApiService {
        // AppUtil.getSource(context) is evaluated once here and fixed for the singleton's
        // lifetime. The constructor takes api, pipelines, micrositeProvider and then the source,
        // which is not the parameter order.
        return AnalyticsApiService.Impl(
            api,
            pipelines,
            micrositeProvider,
            AppUtil.getSource(context)
        )
    }
}
