/*
 * Wires the live schedule view model from its parts. A Retrofit-backed API service is wrapped by
 * CacheableLiveScheduleNetworkSource on the io scheduler, then joined with the app's shared data
 * source in CacheableLiveScheduleSource. That source goes to LiveScheduleViewModel along with a
 * mapper and the UI collaborators. Both sources are lazy, so nothing is built until the first view
 * model request.
 */
package tv.powr.liveschedule.di

import android.content.Context
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.data.network.CommonPipelines
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import co.cytero.videoapp.util.ApplicationSettings
import io.reactivex.Observable
import retrofit2.Retrofit
import tv.powr.liveschedule.data.api.LiveScheduleApi
import tv.powr.liveschedule.data.api.LiveScheduleApiService
import tv.powr.liveschedule.data.api.NetworkLiveScheduleService
import tv.powr.liveschedule.data.source.CacheableLiveScheduleNetworkSource
import tv.powr.liveschedule.data.source.CacheableLiveScheduleSource
import tv.powr.liveschedule.domain.source.LiveScheduleDataSource
import tv.powr.liveschedule.ui.viewmodel.LiveScheduleMapper
import tv.powr.liveschedule.ui.viewmodel.LiveScheduleViewModel

class LiveScheduleModule(
    private val appContext: Context,
    private val retrofit: Retrofit,
    private val cacheRepository: ICacheRepository,
    private val schedulers: SchedulersSet,
    private val pipelines: CommonPipelines,
    private val applicationSettings: ApplicationSettings,
    private val appLiveScheduleDataSource: LiveScheduleDataSource,
    private val menuRouter: MenuRouter,
    private val screenAnalytics: ScreenAnalytics,
    private val isVisible: Observable<Boolean>
) {

    /**
     * Holds the first view model built; later calls return it even when given a different assetId
     * or label.
     */
    var viewModel: LiveScheduleViewModel? = null

    /**
     * Runs on schedulers.io and also gets the cache repository.
     */
    private val liveScheduleNetworkSource by lazy {
        CacheableLiveScheduleNetworkSource(
            provideLiveScheduleService(
                retrofit = retrofit,
                pipelines = pipelines,
                applicationSettings = applicationSettings
            ),
            cacheRepository = cacheRepository,
            scheduler = schedulers.io
        )
    }

    /**
     * Uses the app-level data source as its cache, so schedules written after a network fetch are
     * visible to other modules that use the same instance.
     */
    private val liveScheduleSource by lazy {
        CacheableLiveScheduleSource(
            networkSource = liveScheduleNetworkSource,
            cache = appLiveScheduleDataSource
        )
    }

    fun provideLiveScheduleViewModel(assetId: String, label: String) =
        viewModel ?: LiveScheduleViewModel(
            assetId = assetId,
            label = label,
            liveScheduleSource = liveScheduleSource,
            liveScheduleMapper = LiveScheduleMapper(appContext),
            menuRouter = menuRouter,
            screenAnalytics = screenAnalytics,
            schedulers = schedulers,
            isVisible = isVisible
        ).also { viewModel = it }

    /**
     * Builds a Retrofit implementation of LiveScheduleApi and wraps it with the shared pipelines
     * and settings.
     */
    private fun provideLiveScheduleService(
        retrofit: Retrofit,
        pipelines: CommonPipelines,
        applicationSettings: ApplicationSettings
    ): LiveScheduleApiService = NetworkLiveScheduleService(
        retrofit.create(LiveScheduleApi::class.java),
        pipelines,
        applicationSettings
    )
}
