/*
 * Dagger module that binds the live-schedule data source to an in-memory implementation that runs
 * on the io scheduler.
 */
package co.cytero.di.modules.liveschedule

import co.cytero.common.schedulers.SchedulersSet
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import tv.powr.liveschedule.data.source.LiveScheduleInMemoryDataSource
import tv.powr.liveschedule.domain.source.LiveScheduleDataSource

@Module
object LiveScheduleModule {

    /**
     * Singleton scope means every injection within the component shares this one instance.
     */
    @Provides
    @Singleton
    fun provideLiveScheduleDataSource(schedulers: SchedulersSet): LiveScheduleDataSource =
        LiveScheduleInMemoryDataSource(schedulers.io)
}
