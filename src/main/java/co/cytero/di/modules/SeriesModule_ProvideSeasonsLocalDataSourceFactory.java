/*
 * Supplies a SeasonsLocalDataSource from the module's no-argument provideSeasonsLocalDataSource.
 * Because it needs no inputs, the factory is stateless and a single instance is reused.
 */
package co.cytero.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.powr.series.api.sources.SeasonsLocalDataSource;

public final class SeriesModule_ProvideSeasonsLocalDataSourceFactory implements Factory<SeasonsLocalDataSource> {

    /**
     * The holder defers creating INSTANCE until create() first reads it. JVM class initialization
     * guarantees exactly one instance across threads.
     */
    private static final class InstanceHolder {
        private static final SeriesModule_ProvideSeasonsLocalDataSourceFactory INSTANCE = new SeriesModule_ProvideSeasonsLocalDataSourceFactory();
    }

    @Override // javax.inject.Provider
    public SeasonsLocalDataSource get() {
        return provideSeasonsLocalDataSource();
    }

    public static SeriesModule_ProvideSeasonsLocalDataSourceFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static SeasonsLocalDataSource provideSeasonsLocalDataSource() {
        // A null from the module method throws a NullPointerException.
        return Preconditions.checkNotNullFromProvides(SeriesModule.INSTANCE.provideSeasonsLocalDataSource());
    }
}
