package co.cytero.di

import android.content.Context
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.viewmodels.ClosedCaptionsViewModel
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.billing.BillingConfigurationProvider
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.di.dependencies.BundleDependencies
import co.cytero.di.modules.app.screen.MovieDetailsScreenComponent
import co.cytero.di.modules.app.screen.SeriesDetailsScreenComponent
import co.cytero.tvapp.domain.auth.AuthInteractorTv
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import tv.powr.contextMenu.DownloadsActionBottomSheetDialogFragment
import tv.powr.customLink.di.InAppUrlDependency
import co.cytero.core.BaseActivity
import co.cytero.core.data.ApplicationInitializer
import co.cytero.di.modules.app.AppModule
import co.cytero.di.modules.app.NetworkModule
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.SplashActivity
import co.cytero.videoapp.data.DataProvider

import co.cytero.videoapp.WelcomeActivity
import co.cytero.videoapp.remote.config.IRemoteConfig
import co.cytero.videoapp.ui.fragment.EmailLoginFragment
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment
import co.cytero.videoapp.ui.fragment.RequiredResetPasswordFragment
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment
import co.cytero.videoapp.ui.fragment.SignUpFragment
import co.cytero.videoapp.ui.parental.gate.ParentalGateFragment
import co.cytero.videoapp.ui.MainRouterMobileImpl
import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoPresenter
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactivePresenter
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsFragment
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsPresenter
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailFragment
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailPresenter
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordFragment
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordPresenter
import co.cytero.videoapp.ui.userinfo.view.UserInfoFragment
import co.cytero.videoapp.ui.userinfo.view.UserInfoPresenter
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
interface AppComponent : BundleDependencies, InAppUrlDependency {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context, @BindsInstance disposables: GlobalDisposable): AppComponent
    }

    fun appContext(): Context

    fun provideAppDisposable(): GlobalDisposable

    fun provideApplicationInitializer(): ApplicationInitializer

    override fun provideRemoteConfig(): IRemoteConfig

    fun updateStatusHolder(): UpdateStatusHolder

    fun provideAuthHelperTv(): AuthInteractorTv

    fun provideMenuRouter(): MenuRouter

    fun provideCacheRepository(): ICacheRepository

    fun cacheRepository(): ICacheRepository

    fun providePlaybackAnalytics(): PlaybackAnalytics

    fun provideDataRepository(): IDataRepository

    fun provideContentSourceProvider(): ContentSourceProvider

    fun billingConfigurationProvider(): BillingConfigurationProvider

    fun inject(playerSettingsViewModel: ClosedCaptionsViewModel)

    fun inject(downloadsActionBottomSheetDialogFragment: DownloadsActionBottomSheetDialogFragment)

    fun movieDetailsScreenComponent(): MovieDetailsScreenComponent.Builder

    fun seriesDetailsScreenComponent(): SeriesDetailsScreenComponent.Builder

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

    fun inject(mainRouterMobileImpl: MainRouterMobileImpl)

    fun inject(userInfoPresenter: UserInfoPresenter)

    fun inject(fragment: UserInfoFragment)

    fun inject(editEmailPresenter: EditEmailPresenter)

    fun inject(fragment: EditEmailFragment)

    fun inject(editPasswordPresenter: EditPasswordPresenter)

    fun inject(fragment: EditPasswordFragment)

    fun inject(editDetailsPresenter: EditDetailsPresenter)

    fun inject(fragment: EditDetailsFragment)

    fun inject(videoInfoPresenter: VideoInfoPresenter)

    fun inject(liveEventInactivePresenter: LiveEventInactivePresenter)
}
