/*
 * Declares the Dagger root graph of the app: the @Component annotation lists the modules whose
 * bindings it combines, and Dagger generates the implementation from this interface. A caller
 * first builds the graph through Factory.create, which binds the Context and the GlobalDisposable
 * it is given, so any module can draw on them. The graph is then reached three ways: provision
 * methods that hand out single objects, builders and factories for subcomponents, and inject
 * overloads that fill the @Inject members of objects created outside the graph. The same instance
 * also serves as the dependencies of the feature components, because it extends their interfaces.
 */
package co.cytero.di

import android.content.Context
import co.cytero.common.playback.BasePlaybackManager
import co.cytero.common.playback.ExoPlayerContainer
import co.cytero.common.viewmodels.ClosedCaptionsViewModel
import co.cytero.core.BaseActivity
import co.cytero.core.data.ApplicationInitializer
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.playback.di.dependencies.PlaybackDependencies
import co.cytero.core.data.playback.quality.GlobalQualitiesSource
import co.cytero.di.dependencies.BundleDependencies
import co.cytero.di.dependencies.MyLibraryDependencies
import co.cytero.di.dependencies.SearchDependencies
import co.cytero.di.dependencies.epg.EpgDependencies
import co.cytero.di.modules.SeriesModule
import co.cytero.di.modules.app.AccessibilityModule
import co.cytero.di.modules.app.AdModule
import co.cytero.di.modules.app.AnalyticsModule
import co.cytero.di.modules.app.AppModule
import co.cytero.di.modules.app.AuthModule
import co.cytero.di.modules.app.ChatModule
import co.cytero.di.modules.app.ContinueWatchingModule
import co.cytero.di.modules.app.DbModule
import co.cytero.di.modules.app.EpgModule
import co.cytero.di.modules.app.MomentsModule
import co.cytero.di.modules.app.NetworkModule
import co.cytero.di.modules.app.PlatformModule
import co.cytero.di.modules.app.PlaybackModule
import co.cytero.di.modules.app.PrivacyModule
import co.cytero.di.modules.app.SearchModule
import co.cytero.di.modules.app.WatchLaterModule
import co.cytero.di.modules.app.networking.RetrofitModule
import co.cytero.di.modules.app.networking.api.ApiModule
import co.cytero.di.modules.app.networking.http.HttpModule
import co.cytero.di.modules.app.networking.json.DeserializersModule
import co.cytero.di.modules.app.networking.json.GsonModule
import co.cytero.di.modules.app.platform.ResourcesModule
import co.cytero.di.modules.app.screen.MovieDetailsScreenComponent
import co.cytero.di.modules.app.screen.SeriesDetailsScreenComponent
import co.cytero.di.modules.liveschedule.LiveScheduleModule
import co.cytero.di.modules.paywall.PayWallDependenciesModule
import co.cytero.di.modules.paywall.PayWallSubscriptionMappersModule
import co.cytero.di.modules.search.SearchDependenciesModule
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.tvapp.CategoriesLab
import co.cytero.tvapp.domain.auth.AuthInteractorTv
import co.cytero.tvapp.ui.activity.SplashDependencies
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.SplashActivity
import co.cytero.videoapp.WelcomeActivity
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.paywall.expose.dependencies.di.PayWallDependencies
import co.cytero.videoapp.paywall.presentation.viewmodel.PayWallViewModel
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment
import co.cytero.videoapp.ui.fragment.EmailLoginFragment
import co.cytero.videoapp.ui.fragment.LeftMenuFragment
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment
import co.cytero.videoapp.ui.fragment.RequiredResetPasswordFragment
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment
import co.cytero.videoapp.ui.fragment.SignUpFragment
import co.cytero.videoapp.ui.fragment.discover.DiscoverModel
import co.cytero.videoapp.ui.fragment.epg.EpgFragment
import co.cytero.videoapp.ui.fragment.epg.EpgStateHandler
import co.cytero.videoapp.ui.fragment.myLibrary.MyLibraryFragment
import co.cytero.videoapp.ui.fragment.quality.QualityDialogFragment
import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoPresenter
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactivePresenter
import co.cytero.videoapp.ui.parental.gate.ParentalGateFragment
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsFragment
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsPresenter
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailFragment
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailPresenter
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordFragment
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordPresenter
import co.cytero.videoapp.ui.userinfo.view.UserInfoFragment
import co.cytero.videoapp.ui.userinfo.view.UserInfoPresenter
import co.cytero.videoapp.ui.util.DataViewModel
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.MenuController
import co.cytero.videoapp.ui.viewmodel.mute.di.MuteDependencies
import co.cytero.videoapp.util.AppLoader
import co.cytero.di.modules.app.ContextMenuModule
import co.cytero.di.modules.PermissionsModule
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.ContextMenuDependencies
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment
import co.cytero.videoapp.ui.fragment.SettingsFragment
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment
import co.cytero.videoapp.ui.MainRouterMobileImpl
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import tv.powr.contextMenu.DownloadsActionBottomSheetDialogFragment
import tv.powr.core.di.modules.ads.AdsModule
import tv.powr.core.di.modules.app.DeviceModule
import tv.powr.core.di.modules.notification.NotificationModule
import tv.powr.customLink.di.InAppUrlDependency
import tv.powr.downloads.data.service.PowrDownloadService
import tv.powr.liveschedule.di.LiveScheduleDependencies
import tv.powr.privacy.didomi.DidomiProvider
import tv.powr.privacy.ketch.KetchMarketModule
import tv.powr.privacy.ketch.KetchModule
import tv.powr.privacy.ketch.KetchSubComponent
import tv.powr.privacy.ketch.domain.KetchProvider
import tv.powr.privacy.ketch.ui.mobile.KetchFragment

/**
 * The application's object graph; CyteroApplication builds it in onCreate.
 */
@Singleton
@Component(modules = [
    AccessibilityModule::class,
    AdModule::class,
    AdsModule::class,
    AnalyticsModule::class,
    ApiModule::class,
    AppModule::class,
    AuthModule::class,
    ChatModule::class,
    ContextMenuModule::class,
    ContinueWatchingModule::class,
    DbModule::class,
    DeserializersModule::class,
    DeviceModule::class,
    EpgModule::class,
    GsonModule::class,
    HttpModule::class,
    KetchMarketModule::class,
    KetchModule::class,
    LiveScheduleModule::class,
    MomentsModule::class,
    NetworkModule::class,
    NotificationModule::class,
    PayWallDependenciesModule::class,
    PayWallSubscriptionMappersModule::class,
    PermissionsModule::class,
    PlatformModule::class,
    PlaybackModule::class,
    PrivacyModule::class,
    ResourcesModule::class,
    RetrofitModule::class,
    SearchDependenciesModule::class,
    SearchModule::class,
    SeriesModule::class,
    WatchLaterModule::class
])
/**
 * Extending these interfaces makes Dagger implement each of their provision methods from this
 * graph, which is what lets BaseComponentFactory cast the application's AppComponent to a
 * feature's D. Methods that two interfaces declare alike, such as provideDataRepository in
 * MyLibraryDependencies and SearchDependencies, merge into one implementation.
 */
interface AppComponent :
    SplashDependencies,
    PayWallDependencies,
    BundleDependencies,
    SearchDependencies,
    MyLibraryDependencies,
    PlaybackDependencies,
    EpgDependencies,
    InAppUrlDependency,
    MuteDependencies,
    ContextMenuDependencies,
    LiveScheduleDependencies {

    /**
     * There is no builder with setters here, so both bound instances must be passed in the one
     * create call.
     */
    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context, @BindsInstance disposables: GlobalDisposable): AppComponent
    }

    fun provideApplicationInitializer(): ApplicationInitializer

    fun provideAuthHelperTv(): AuthInteractorTv

    fun provideQualitiesProvider(): GlobalQualitiesSource

    fun provideDidomiProvider(): DidomiProvider

    /**
     * The full package name selects the contextmenu MenuRouter, and Dagger matches the binding by
     * this exact type.
     */
    fun provideMenuRouter(): co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter

    fun providerKetchProvider(): KetchProvider

    fun providerConsumerProvider(): ConsumerProvider

    /**
     * Each call returns a new builder; the subcomponent built from it sees all bindings of this
     * graph plus its own, and lives as long as whoever holds it.
     */
    fun movieDetailsScreenComponent(): MovieDetailsScreenComponent.Builder

    fun seriesDetailsScreenComponent(): SeriesDetailsScreenComponent.Builder

    /**
     * Returns a new factory on each call; the KetchSubComponent it creates also inherits this
     * graph's bindings.
     */
    fun ketchSubComponentFactory(): KetchSubComponent.Factory

    fun inject(mainActivity: MainActivity)

    fun inject(mainRouterMobileImpl: MainRouterMobileImpl)

    fun inject(leftMenuFragment: LeftMenuFragment)

    fun inject(discoverFragment: DiscoverFragment)

    fun inject(channelDetailsFragment: ChannelDetailsFragment)

    fun inject(settingsFragment: SettingsFragment)

    fun inject(categoriesLab: CategoriesLab)

    fun inject(payWallViewModel: PayWallViewModel)

    fun inject(dataProvider: DataProvider)

    fun inject(splashActivity: SplashActivity)

    fun inject(appLoader: AppLoader)

    fun inject(liveEventInactivePresenter: LiveEventInactivePresenter)

    fun inject(signUpFragment: SignUpFragment)

    fun inject(epgStateHandler: EpgStateHandler)

    fun inject(fragment: EpgFragment)

    fun inject(discoverModel: DiscoverModel)

    fun inject(dataViewModel: DataViewModel)

    fun inject(emailLoginFragment: EmailLoginFragment)

    fun inject(resetPasswordFragment: ResetPasswordFragment)

    fun inject(videoInfoPresenter: VideoInfoPresenter)

    /**
     * A subclass passed through this overload gets only the members BaseActivity and its
     * supertypes declare; MainActivity, SplashActivity and WelcomeActivity have their own
     * overloads that also cover their own fields.
     */
    fun inject(baseActivity: BaseActivity)

    fun inject(cyteroApplication: CyteroApplication)

    fun inject(welcomeActivity: WelcomeActivity)

    fun inject(fragment: QualityDialogFragment)

    fun inject(fragment: KetchFragment)

    fun inject(fragment: MyLibraryFragment)

    fun inject(powrDownloadService: PowrDownloadService)

    fun inject(downloadsActionBottomSheetDialogFragment: DownloadsActionBottomSheetDialogFragment)

    fun inject(fragment: PasswordRecoveredFragment)

    fun inject(fragment: RequiredResetPasswordFragment)

    fun inject(fragment: ParentalGateFragment)

    /**
     * As with BaseActivity, a subclass passed here gets only the members BasePlaybackManager and
     * its supertypes declare.
     */
    fun inject(basePlaybackManager: BasePlaybackManager)

    /**
     * Dagger matches by the parameter type, ClosedCaptionsViewModel; the parameter name has no
     * effect on what is injected.
     */
    fun inject(playerSettingsViewModel: ClosedCaptionsViewModel)

    fun inject(exoPlayerContainer: ExoPlayerContainer)

    fun inject(movieEpisodesFragment: MovieEpisodesFragment)

    fun inject(movieInfoFragment: MovieInfoFragment)

    fun inject(movieExtrasFragment: MovieExtrasFragment)

    fun inject(userInfoPresenter: UserInfoPresenter)

    fun inject(editEmailPresenter: EditEmailPresenter)

    fun inject(editPasswordPresenter: EditPasswordPresenter)

    fun inject(editDetailsPresenter: EditDetailsPresenter)

    fun inject(fragment: EditDetailsFragment)

    fun inject(fragment: UserInfoFragment)

    fun inject(fragment: EditPasswordFragment)

    fun inject(fragment: EditEmailFragment)

    // TV browse and settings
    fun inject(mainActivity: co.cytero.tvapp.ui.MainActivity)

    /**
     * The TV classes carry their full package because mobile classes with the same simple names,
     * MainActivity and SettingsFragment, are imported above; the overloads differ only by these
     * types.
     */
    fun inject(fragment: co.cytero.tvapp.ui.MainFragment)

    fun inject(fragment: co.cytero.tvapp.ui.fragments.ChannelRowsFragment)

    fun inject(fragment: co.cytero.tvapp.ui.settings.SettingsFragment)

    fun inject(videoExampleActivity: co.cytero.tvapp.ui.VideoExampleActivity)

    fun inject(videoConsumptionExampleFragment: co.cytero.tvapp.ui.VideoConsumptionExampleFragment)
}
