/*
 * Adapts a CyteroApi into a SeriesApi through the module's provideSeriesApi. The static helper
 * adds a null check on the result.
 */
package co.cytero.di.modules;

import co.cytero.videoapp.api.CyteroApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.powr.series.api.SeriesApi;

/**
 * Derives SeriesApi from CyteroApi. The CyteroApi provider is resolved on each get() call.
 */
public final class SeriesModule_ProvideSeriesApiFactory implements Factory<SeriesApi> {
    /**
     * Held as a Provider, so building this factory does not force a CyteroApi to exist yet.
     */
    private final Provider<CyteroApi> cyteroApiProvider;

    public SeriesModule_ProvideSeriesApiFactory(Provider<CyteroApi> cyteroApiProvider) {
        this.cyteroApiProvider = cyteroApiProvider;
    }

    @Override // javax.inject.Provider
    public SeriesApi get() {
        return provideSeriesApi(this.cyteroApiProvider.get());
    }

    public static SeriesModule_ProvideSeriesApiFactory create(Provider<CyteroApi> cyteroApiProvider) {
        return new SeriesModule_ProvideSeriesApiFactory(cyteroApiProvider);
    }

    public static SeriesApi provideSeriesApi(CyteroApi cyteroApi) {
        // Static, so it can be used with an existing CyteroApi. A null from the module method
        // throws a NullPointerException.
        return Preconditions.checkNotNullFromProvides(SeriesModule.INSTANCE.provideSeriesApi(cyteroApi));
    }
}
