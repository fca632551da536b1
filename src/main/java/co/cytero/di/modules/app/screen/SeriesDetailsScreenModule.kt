/*
 * Builds the series details view model and its repository, kept for the life of one
 * SeriesDetailsScreenComponent. The history-progress wrapper is built inline, like on the movie
 * screen. SeriesDetailsRepository also takes the series-domain SeriesRepository, which comes from
 * the parent graph.
 */
package co.cytero.di.modules.app.screen

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.data.entity.VideoId
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.repositories.progress.VideoHistoryProgressRepository
import dagger.Module
import dagger.Provides
import tv.powr.contentDetails.seriesDetails.data.SeriesDetailsRepository
import tv.powr.contentDetails.seriesDetails.ui.viewModel.SeriesDetailsViewModel
import tv.powr.series.domain.SeriesRepository

@Module
class SeriesDetailsScreenModule {

    /**
     * The seriesId is the VideoId from the component builder. A new progress wrapper is built for
     * each view model over the shared history and cache repositories.
     */
    @SeriesDetailsScope
    @Provides
    fun provideViewModel(
        seriesId: VideoId,
        seriesDetailsRepository: SeriesDetailsRepository,
        historyProgressRepository: IHistoryProgressRepository,
        cacheRepository: ICacheRepository
    ) =
        SeriesDetailsViewModel(
            seriesId = seriesId,
            seriesDetailsRepository = seriesDetailsRepository,
            videoHistoryProgressRepository = VideoHistoryProgressRepository.Impl(
                repository = historyProgressRepository,
                cacheRepository = cacheRepository
            )
        )

    /**
     * Scoped, so one SeriesDetailsRepository is reused within a screen component. IDataRepository
     * and SeriesRepository must be provided by a parent component.
     */
    @SeriesDetailsScope
    @Provides
    fun provideSeriesRepository(
        dataRepository: IDataRepository,
        seriesRepository: SeriesRepository
    ) =
        SeriesDetailsRepository(dataRepository, seriesRepository)
}
