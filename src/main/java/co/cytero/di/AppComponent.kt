package co.cytero.di

import android.content.Context
import co.cytero.core.BaseActivity
import co.cytero.core.data.ApplicationInitializer
import co.cytero.di.modules.app.AppModule
import co.cytero.di.modules.app.NetworkModule
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.SplashActivity
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment
import co.cytero.videoapp.ui.fragment.discover.DiscoverModel
import co.cytero.videoapp.ui.fragment.epg.EpgStateHandler
import co.cytero.videoapp.ui.fragment.quality.QualityDialogFragment
import co.cytero.videoapp.ui.util.DataViewModel
import co.cytero.videoapp.util.AppLoader

import co.cytero.videoapp.WelcomeActivity
import co.cytero.videoapp.remote.config.IRemoteConfig
import co.cytero.videoapp.ui.fragment.EmailLoginFragment
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment
import co.cytero.videoapp.ui.fragment.RequiredResetPasswordFragment
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment
import co.cytero.videoapp.ui.fragment.SignUpFragment
import co.cytero.videoapp.ui.parental.gate.ParentalGateFragment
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

    fun inject(dataProvider: DataProvider)

    fun inject(baseActivity: BaseActivity)

    fun inject(welcomeActivity: WelcomeActivity)

    fun inject(fragment: ParentalGateFragment)

    fun inject(emailLoginFragment: EmailLoginFragment)

    fun inject(signUpFragment: SignUpFragment)

    fun inject(resetPasswordFragment: ResetPasswordFragment)

    fun inject(fragment: PasswordRecoveredFragment)

    fun inject(fragment: RequiredResetPasswordFragment)

    fun inject(appLoader: AppLoader)

    fun inject(dataViewModel: DataViewModel)

    fun inject(discoverModel: DiscoverModel)

    fun inject(movieInfoFragment: MovieInfoFragment)

    fun inject(movieEpisodesFragment: MovieEpisodesFragment)

    fun inject(movieExtrasFragment: MovieExtrasFragment)

    fun inject(fragment: QualityDialogFragment)

    fun inject(epgStateHandler: EpgStateHandler)
}
