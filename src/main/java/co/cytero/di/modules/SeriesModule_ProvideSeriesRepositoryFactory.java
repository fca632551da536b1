/*
 * Wires a SeriesRepository from six collaborators: network pipelines, the SeriesApi, episode and
 * season local data sources, application settings and schedulers. get() resolves each provider in
 * turn and passes the results to the module's provideSeriesRepository, so the remote API and both
 * local sources meet in one object.
 */
package co.cytero.di.modules;

import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.data.network.CommonPipelines;
import co.cytero.videoapp.util.ApplicationSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.powr.series.api.SeriesApi;
import tv.powr.series.api.sources.EpisodesLocalDataSource;
import tv.powr.series.api.sources.SeasonsLocalDataSource;
import tv.powr.series.domain.SeriesRepository;

/**
 * Stateless apart from the six providers. Nothing is cached here, so each get() asks the module
 * for a repository again.
 */
public final class SeriesModule_ProvideSeriesRepositoryFactory implements Factory<SeriesRepository> {
    private final Provider<SeriesApi> apiProvider;
    private final Provider<ApplicationSettings> appSettingsProvider;
    private final Provider<EpisodesLocalDataSource> episodesLocalDataSourceProvider;
    private final Provider<CommonPipelines> pipelineProvider;
    private final Provider<SchedulersSet> schedulersSetProvider;
    private final Provider<SeasonsLocalDataSource> seasonsLocalDataSourceProvider;

    /**
     * The parameter order (pipelines, api, episodes, seasons, settings, schedulers) must match
     * create() and provideSeriesRepository. The field declaration order is alphabetical and does
     * not matter.
     */
    public SeriesModule_ProvideSeriesRepositoryFactory(Provider<CommonPipelines> pipelineProvider, Provider<SeriesApi> apiProvider, Provider<EpisodesLocalDataSource> episodesLocalDataSourceProvider, Provider<SeasonsLocalDataSource> seasonsLocalDataSourceProvider, Provider<ApplicationSettings> appSettingsProvider, Provider<SchedulersSet> schedulersSetProvider) {
        this.pipelineProvider = pipelineProvider;
        this.apiProvider = apiProvider;
        this.episodesLocalDataSourceProvider = episodesLocalDataSourceProvider;
        this.seasonsLocalDataSourceProvider = seasonsLocalDataSourceProvider;
        this.appSettingsProvider = appSettingsProvider;
        this.schedulersSetProvider = schedulersSetProvider;
    }

    @Override // javax.inject.Provider
    public SeriesRepository get() {
        // Providers are resolved left to right, pipelines first and schedulers last. If one
        // throws, the later ones are never asked and the module method is not called.
        return provideSeriesRepository(this.pipelineProvider.get(), this.apiProvider.get(), this.episodesLocalDataSourceProvider.get(), this.seasonsLocalDataSourceProvider.get(), this.appSettingsProvider.get(), this.schedulersSetProvider.get());
    }

    public static SeriesModule_ProvideSeriesRepositoryFactory create(Provider<CommonPipelines> pipelineProvider, Provider<SeriesApi> apiProvider, Provider<EpisodesLocalDataSource> episodesLocalDataSourceProvider, Provider<SeasonsLocalDataSource> seasonsLocalDataSourceProvider, Provider<ApplicationSettings> appSettingsProvider, Provider<SchedulersSet> schedulersSetProvider) {
        return new SeriesModule_ProvideSeriesRepositoryFactory(pipelineProvider, apiProvider, episodesLocalDataSourceProvider, seasonsLocalDataSourceProvider, appSettingsProvider, schedulersSetProvider);
    }

    public static SeriesRepository provideSeriesRepository(CommonPipelines pipeline, SeriesApi api, EpisodesLocalDataSource episodesLocalDataSource, SeasonsLocalDataSource seasonsLocalDataSource, ApplicationSettings appSettings, SchedulersSet schedulersSet) {
        // Static entry point taking already-built dependencies. A null from the module method
        // throws a NullPointerException rather than returning a missing repository.
        return Preconditions.checkNotNullFromProvides(SeriesModule.INSTANCE.provideSeriesRepository(pipeline, api, episodesLocalDataSource, seasonsLocalDataSource, appSettings, schedulersSet));
    }
}
