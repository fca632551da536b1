/*
 * Dagger module that supplies PerksService. The binding is unscoped, so each request gets a new
 * PerksServiceImpl.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.domain.services

import co.cytero.videoapp.paywall.domain.services.PerksService
import co.cytero.videoapp.paywall.domain.services.impl.PerksServiceImpl
import dagger.Module
import dagger.Provides

@Module
internal object PayWallServicesModule {

    @Provides
    fun providePerksService(): PerksService = PerksServiceImpl()
}
