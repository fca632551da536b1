/*
 * Assembles the EPG data layer. EpgApiService, TimelineProvider and EpgConverter are all built
 * here and combined by EpgSourceFactory, and ChannelsViewDataConverter formats channel data with
 * strings and time formatting. Most bindings are unscoped and are rebuilt for each injection.
 * EpgHistory and the cast button status holder are the exceptions and stay single per component.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.epg.EpgApiService
import co.cytero.core.data.epg.EpgConverter
import co.cytero.core.data.epg.EpgHistory
import co.cytero.core.data.epg.EpgSourceFactory
import co.cytero.core.data.epg.TimelineProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.util.AppUtil
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.tvapp.ui.viewmodel.epg.ChannelsViewDataConverter
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.ui.fragment.actionBar.CastButtonStatusHolder
import co.cytero.videoapp.ui.fragment.actionBar.CastButtonStatusHolderImpl

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
internal object EpgModule {

    /**
     * All three dependencies come from providers in this module. Because they are unscoped, each
     * factory gets its own service, timeline and converter.
     */
    @Provides
    fun provideEpgSourceFactory(
            epgApiService: EpgApiService,
            timelineProvider: TimelineProvider,
            epgConverter: EpgConverter,
    ): EpgSourceFactory = EpgSourceFactory.Impl(
            epgApiService,
            timelineProvider,
            epgConverter
    )

    @Provides
    fun provideEpgApiService(
            context: Context,
            api: CyteroApi,
            micrositeProvider: MicrositeProvider,
            pipelines: CommonPipelines
    ): EpgApiService {

        // AppUtil.getSource(context) is evaluated each time this unscoped provider runs. Its
        // result is passed to the service as a fixed constructor value.
        return EpgApiService.Impl(
                api,
                micrositeProvider,
                pipelines,
                AppUtil.getSource(context)
        )
    }

    @Provides
    fun provideEpgConverter(stringResources: StringResources): EpgConverter {
        return EpgConverter.Impl(stringResources)
    }

    @Provides
    fun provideChannelsConverter(
        stringResources: StringResources,
        timeFormatter: TimeDateFormatter
    ): ChannelsViewDataConverter {
        return ChannelsViewDataConverter.Impl(stringResources, timeFormatter)
    }

    @Provides
    fun provideTimelineProvider(
            timeProvider: TimeProvider,
            schedulersSet: SchedulersSet,
    ): TimelineProvider {
        return TimelineProvider.Impl(timeProvider, schedulersSet)
    }

    /**
     * EpgHistory is a singleton, but EpgApiService is unscoped. As a result, it keeps the one
     * service instance created when it was first provided, separate from the services that
     * EpgSourceFactory instances receive. It takes the GlobalDisposable directly rather than a
     * child of it.
     */
    @Provides
    @Singleton
    fun provideEpgHistory(api: EpgApiService, disposable: GlobalDisposable): EpgHistory {
        return EpgHistory.Impl(api, disposable)
    }

    /**
     * A single holder per component, so every screen that injects CastButtonStatusHolder sees the
     * same status object.
     */
    @Provides
    @Singleton
    fun provideCastEnableStatusHolder(
        castConfigurationProvider: CastConfigurationProvider
    ): CastButtonStatusHolder {
        return CastButtonStatusHolderImpl(castConfigurationProvider)
    }
}
