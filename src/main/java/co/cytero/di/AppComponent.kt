package co.cytero.di

import android.content.Context
import co.cytero.core.data.ApplicationInitializer
import co.cytero.di.modules.app.AppModule
import co.cytero.di.modules.app.NetworkModule
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.SplashActivity
import co.cytero.videoapp.remote.config.IRemoteConfig
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import tv.powr.downloads.data.service.PowrDownloadService
import tv.powr.forceUpdate.status.UpdateStatusHolder

/**
 * The application's object graph; CyteroApplication builds it in onCreate.
 */
@Singleton
@Component(modules = [
    AppModule::class,
    NetworkModule::class
])
interface AppComponent {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context, @BindsInstance disposables: GlobalDisposable): AppComponent
    }

    fun appContext(): Context

    fun provideAppDisposable(): GlobalDisposable

    fun provideApplicationInitializer(): ApplicationInitializer

    fun provideRemoteConfig(): IRemoteConfig

    fun updateStatusHolder(): UpdateStatusHolder

    fun inject(cyteroApplication: CyteroApplication)

    fun inject(splashActivity: SplashActivity)

    fun inject(powrDownloadService: PowrDownloadService)
}
