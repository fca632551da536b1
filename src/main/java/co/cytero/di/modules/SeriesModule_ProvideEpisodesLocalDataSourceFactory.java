/*
 * Supplies the EpisodesLocalDataSource binding by passing an ICacheRepository to the module's
 * provideEpisodesLocalDataSource.
 */
package co.cytero.di.modules;

import co.cytero.common.cache.ICacheRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.powr.series.api.sources.EpisodesLocalDataSource;

public final class SeriesModule_ProvideEpisodesLocalDataSourceFactory implements Factory<EpisodesLocalDataSource> {
    /**
     * The cache repository is looked up lazily, once per get() call.
     */
    private final Provider<ICacheRepository> cacheRepositoryProvider;

    public SeriesModule_ProvideEpisodesLocalDataSourceFactory(Provider<ICacheRepository> cacheRepositoryProvider) {
        this.cacheRepositoryProvider = cacheRepositoryProvider;
    }

    @Override // javax.inject.Provider
    public EpisodesLocalDataSource get() {
        // Each call resolves the repository afresh and forwards it. Any sharing of one data source
        // across callers comes from the provider's scoping.
        return provideEpisodesLocalDataSource(this.cacheRepositoryProvider.get());
    }

    public static SeriesModule_ProvideEpisodesLocalDataSourceFactory create(Provider<ICacheRepository> cacheRepositoryProvider) {
        return new SeriesModule_ProvideEpisodesLocalDataSourceFactory(cacheRepositoryProvider);
    }

    public static EpisodesLocalDataSource provideEpisodesLocalDataSource(ICacheRepository cacheRepository) {
        // A null from the module method throws a NullPointerException.
        return Preconditions.checkNotNullFromProvides(SeriesModule.INSTANCE.provideEpisodesLocalDataSource(cacheRepository));
    }
}
