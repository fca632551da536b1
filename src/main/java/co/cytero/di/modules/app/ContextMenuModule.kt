/*
 * Builds the context-menu object graph for a Dagger component. One shared TaskScheduler is created
 * first and passed into RemoveFromContinueWatchingService, and that service then becomes a
 * dependency of MenuRouter. Every binding here is @Singleton, so within one component each of
 * these types resolves to a single object. MenuRouter is also exposed as MenuController, so both
 * types reach the same router.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.continuewatching.RemoveFromContinueWatchingService
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextMenuShareUrl
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.MenuController
import co.cytero.videoapp.ui.viewmodel.worker.TaskScheduler
import co.cytero.videoapp.util.ApplicationSettings

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import tv.powr.downloads.domail.DownloadService
import tv.powr.downloads.ui.contextMenu.ContextMenuDownloadManager

@Module
internal object ContextMenuModule {

    /**
     * The scheduler gets the GlobalDisposable itself rather than a child of it, so its
     * subscriptions are tied to that shared container.
     */
    @Provides
    @Singleton
    fun provideTaskManager(globalDisposable: GlobalDisposable): TaskScheduler {
        return TaskScheduler.Impl(globalDisposable)
    }

    @Provides
    @Singleton
    fun provideRemoveFromContinueWatchingService(
            historyProgressRepository: IHistoryProgressRepository,
            taskScheduler: TaskScheduler,
            globalDisposable: GlobalDisposable
    ): RemoveFromContinueWatchingService {
        // The taskScheduler passed in is the singleton from provideTaskManager, so this service
        // and any other consumer queue work on the same scheduler.
        return RemoveFromContinueWatchingService.Impl(
                historyProgressRepository,
                taskScheduler,
                globalDisposable
        )
    }

    @Provides
    @Singleton
    fun provideMenuRouter(
            context: Context,
            globalDisposable: GlobalDisposable,
            shareUrlProvider: ShareUrlProvider,
            stringResources: StringResources,
            watchLaterSource: WatchLaterSource,
            sessionSource: SessionTypeSource,
            permissionsProvider: PermissionsProvider,
            applicationSettings: ApplicationSettings,
            historyProgress: IHistoryProgressRepository,
            removeFromContinueWatchingService: RemoveFromContinueWatchingService,
            contextMenuDownloadManager: ContextMenuDownloadManager,
            downloadService: DownloadService,
    ): MenuRouter {

        // MenuRouter.Impl takes its arguments by position, and the order differs from the
        // parameter list: stringResources comes after permissionsProvider, and downloadService
        // comes before contextMenuDownloadManager. Keep the order when adding or moving
        // dependencies. The router gets newChildDisposable() instead of the global container, and
        // its share helper is built here from ShareUrlProvider rather than injected.
        return MenuRouter.Impl(
                context,
                globalDisposable.newChildDisposable(),
                ContextMenuShareUrl.Impl(shareUrlProvider),
                watchLaterSource,
                sessionSource,
                permissionsProvider,
                stringResources,
                applicationSettings,
                historyProgress,
                removeFromContinueWatchingService,
                downloadService, contextMenuDownloadManager
        )
    }

    /**
     * This returns the router instance unchanged, so code injecting MenuController and code
     * injecting MenuRouter share one object. The binding depends on MenuRouter being provided, so
     * removing provideMenuRouter breaks both bindings.
     */
    @Provides
    @Singleton
    fun provideMenuController(menuRouter: MenuRouter): MenuController = menuRouter
}
