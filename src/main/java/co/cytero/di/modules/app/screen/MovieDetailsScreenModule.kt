/*
 * Builds the movie details view model and its repository. Both are kept for the life of one
 * MovieDetailsScreenComponent. The history-progress wrapper is created inline, so it is not shared
 * or injectable on its own.
 */
package co.cytero.di.modules.app.screen

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.data.entity.VideoId
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.repositories.progress.VideoHistoryProgressRepository
import dagger.Module
import dagger.Provides
import tv.powr.contentDetails.movieDetails.data.MovieDetailsRepository
import tv.powr.contentDetails.movieDetails.ui.viewModel.MovieDetailsViewModel

@Module
class MovieDetailsScreenModule {

    /**
     * The VideoId comes from the component builder. VideoHistoryProgressRepository.Impl combines
     * the shared history and cache repositories for this view model only.
     */
    @MovieDetailsScope
    @Provides
    fun provideViewModel(
        movieId: VideoId,
        movieDetailsRepository: MovieDetailsRepository,
        historyProgressRepository: IHistoryProgressRepository,
        cacheRepository: ICacheRepository
    ) =
        MovieDetailsViewModel(
            movieId = movieId,
            movieDetailsRepository = movieDetailsRepository,
            videoHistoryProgressRepository = VideoHistoryProgressRepository.Impl(
                repository = historyProgressRepository,
                cacheRepository = cacheRepository
            )
        )

    /**
     * Scoped, so the view model and anything else in this screen get one MovieDetailsRepository
     * per component.
     */
    @MovieDetailsScope
    @Provides
    fun provideMovieRepository(dataRepository: IDataRepository) =
        MovieDetailsRepository(dataRepository)
}
