/*
 * Dagger module exposing the microsite from AppSettings as an unqualified injectable String.
 */
package co.cytero.di.modules.search

import co.cytero.videoapp.util.AppSettings
import dagger.Module
import dagger.Provides

@Module
object SearchDependenciesModule {

    @Provides
    fun provideMicrosite(): String =
        AppSettings.getMicrosite()
}
