/*
 * Drives a context menu for one video: showMenu stores the video, which builds the item list, and
 * each clicked item becomes an Event that subscribers receive and that also closes the menu. Impl
 * keeps the current video in a replaying subject and attaches every per-menu subscription to one
 * child disposable. That child is cleared when a new video arrives or close fires. Items are
 * rebuilt each time the watch-later permission or the download status emits. TV and non-TV devices
 * get different lists, which then pass through the video's own filters.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu

import android.content.Context
import android.widget.Toast

import co.cytero.core.api.model.Channel
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.continuewatching.RemoveFromContinueWatchingService
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.R.drawable
import co.cytero.videoapp.R.drawable.exo_controls_play
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem.CloseItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem.DownloadItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem.InfoItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem.PlayItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem.RemoveFromContinueWatching
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem.ResumeItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem.ShareItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem.WatchLaterItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.MenuController
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import tv.powr.downloads.domail.DownloadResult
import tv.powr.downloads.domail.DownloadService
import tv.powr.downloads.domail.DownloadStatus
import tv.powr.downloads.ui.contextMenu.ContextMenuDownloadManager
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.rxjava2.filterSome

/**
 * Subscribers to the router receive Events, and the menu state comes from the MenuController
 * members.
 */
interface MenuRouter : MenuController, ObservableSource<MenuRouter.Event> {

    /**
     * Emits once for each built menu, when its first non-empty item list appears.
     */
    val showMenu: Observable<Unit>

    /**
     * Actions the host screen carries out after a click; emitting any of them also dismisses the
     * menu.
     */
    sealed class Event {
        object Close : Event()
        data class ShareUrl(val url: String) : Event()
        data class ShowInfo(val video: ContextVideoItem) : Event()
        data class ShowDownloadDialog(
            val video: ContextVideoItem,
            val downloadStatus: DownloadStatus
        ) : Event()

        data class ShowDeleteDownloadDialog(val video: ContextVideoItem) : Event()
        object ShowAuth : Event()
        data class Play(val video: ContextVideoItem) : Event()
        data class Resume(val video: ContextVideoItem) : Event()
    }

    fun showMenu(video: ContextVideoItem)

    /**
     * The default events subject is a PublishSubject, so an observer that subscribes after an
     * event has fired never receives it.
     */
    class Impl(
        private val context: Context,
        private val disposable: AddDisposable,
        private val shareUrlProvider: ContextMenuShareUrl,
        private val watchLaterSource: WatchLaterSource,
        private val sessionSource: SessionTypeSource,
        private val permissionsProvider: PermissionsProvider,
        private val stringResources: StringResources,
        private val applicationSettings: ApplicationSettings,
        private val historyProgress: IHistoryProgressRepository,
        private val removeFromContinueWatchingService: RemoveFromContinueWatchingService,
        private val downloadService: DownloadService,
        private val contextMenuDownloadManager: ContextMenuDownloadManager,

        private val events: Subject<Event> = PublishSubject.create()
    ) : MenuRouter {

        override val close: PublishSubject<Unit> = PublishSubject.create()

        override val progress: BehaviorSubject<Boolean> = BehaviorSubject.create()

        override val items: BehaviorSubject<Optional<List<ContextItem>>> = BehaviorSubject.create()

        override val showMenu: PublishSubject<Unit> = PublishSubject.create()

        private val itemClicked = PublishSubject.create<ContextItem>()

        // Holds the active video, or None after a close; as a BehaviorSubject it replays the
        // latest value to the merge in init.
        private val content: BehaviorSubject<Optional<ContextVideoItem>> = BehaviorSubject.create()

        init {
            // Only the current menu's subscriptions go here, so clearing them leaves the outer
            // disposable and any running downloads alive.
            val disposables = disposable.newChildDisposable()
            disposable += Observable.merge(
                content,
                close.map { None },
            ).subscribeNoErrors {
                // A new video first tears down the previous menu, which runs its dispose hook, and
                // then builds the new one; None just tears down.
                when (it) {
                    is Some -> {
                        disposables.clear()
                        createMenu(disposables, it.value)
                    }
                    else -> disposables.clear()
                }
            }
        }

        // Clicks made while no menu is built are dropped, because itemClicked is a PublishSubject
        // that only createMenu subscribes to.
        override fun onItemClicked(item: ContextItem) = itemClicked.onNext(item)

        private fun createMenu(menu: AddDisposable, video: ContextVideoItem) {
            val isWatchLaterEnabled = permissionsProvider.isWatchLaterEnabled()
            val downloadStatus = contextMenuDownloadManager.getDownloadStatus(video.videoItem)

            // Every emission from either source regenerates the whole list, for example when a
            // download moves from NotInitialized to a later status.
            menu += Observable.combineLatest(isWatchLaterEnabled, downloadStatus, ::Pair)
                .map { generateMenu(it.first, it.second, video) }
                .subscribeNoErrors { items.onNext(Some(it)) }

            // Runs when the session is cleared. It resets the replaying subjects to None, so a
            // late subscriber never sees a stale menu. Unless a newer video has replaced this one,
            // the content None goes back through the merge above and clears again.
            val current = content.value
            menu += Observables.doOnDispose {
                items.onNext(None)
                // The check compares instances, so calling showMenu again with the same video
                // still counts as newer, because it wraps the video in a new Some.
                if (content.value === current) content.onNext(None)
            }

            // Item lists map to true and events map to false; distinctUntilChanged lets only the
            // first true through, so later item refreshes do not show the menu again.
            menu += items
                .filterSome()
                .map { true }
                .mergeWith(events.map { false })
                .distinctUntilChanged()
                .filterTrue()
                .subscribeNoErrors { showMenu.onNext(Unit) }

            // A click is dropped if sessionType has not emitted yet, since withLatestFrom needs a
            // value from it.
            menu += itemClicked
                .withLatestFrom(sessionSource.sessionType) { a, b -> a to b }
                .map { (item, sessionType) ->
                    val event = when (item) {
                        is InfoItem -> Event.ShowInfo(video)
                        is ShareItem -> Event.ShareUrl(shareUrlProvider.provideShareUrl(video))
                        is DownloadItem -> {
                            // These statuses start a download; any other status opens a dialog
                            // instead.
                            when (item.downloadStatus) {
                                is DownloadStatus.Failed.PaymentOptionsNotProvided,
                                is DownloadStatus.NotInitialized,
                                is DownloadStatus.Failed.RentalRequired,
                                is DownloadStatus.Failed.BundlesRequired -> {
                                    // This subscription goes on the outer disposable, not the
                                    // menu's, so closing the menu does not cancel the download.
                                    disposable += downloadService.download(item.video)
                                        .subscribe { result ->
                                            when (result) {
                                                is DownloadResult.Error.RequiresLogin -> showErrorToast(R.string.download_requires_login)
                                                is DownloadResult.Error.General -> showErrorToast(R.string.download_common_error)
                                                else -> Unit
                                            }
                                        }
                                    Event.Close
                                }

                                is DownloadStatus.Downloaded -> Event.ShowDeleteDownloadDialog(video)
                                else -> Event.ShowDownloadDialog(video, item.downloadStatus)
                            }
                        }
                        is WatchLaterItem -> {
                            // Anonymous users are sent to sign in, and the watch-later list is
                            // left untouched.
                            if (sessionType.isAnonymous()) Event.ShowAuth
                            else {
                                // Toggles the saved state: a saved video is removed, an unsaved
                                // one is saved.
                                if (watchLaterSource.isSaved(item.video.uid)) {
                                    watchLaterSource.remove(item.video)
                                } else {
                                    watchLaterSource.save(item.video)
                                }
                                Event.Close
                            }
                        }
                        is PlayItem -> Event.Play(video)
                        is ResumeItem -> Event.Resume(video)
                        is RemoveFromContinueWatching -> {
                            removeFromContinueWatchingService.removeVideo(item.video)
                            Event.Close
                        }
                        is CloseItem -> Event.Close
                        else -> null
                    }
                    // Items with no action, such as the divider, give None and produce no event.
                    if (event != null) Some(event) else None
                }
                .filterSome()
                .subscribeNoErrors(events)

            // Any event, including one that opens a dialog, closes the menu through dismissed,
            // which clears this subscription.
            menu += events.subscribeNoErrors {
                dismissed()
            }
        }

        private fun showErrorToast(messageId: Int) {
            Toast.makeText(context, messageId, Toast.LENGTH_LONG).show()
        }

        // The local list named items hides the items subject field inside this method.
        private fun generateMenu(
            isWatchLaterEnabled: Boolean,
            downloadStatus: Optional<DownloadStatus>,
            video: ContextVideoItem
        ): List<ContextItem> {

            val items = mutableListOf<ContextItem>()

            val group = video.group as? Channel
            // Only offered when the video's group is a Channel that reports itself as
            // continue-watching.
            val removeItem = if (group != null && group.isContinueWatching()) {
                RemoveFromContinueWatching(
                    iconId = drawable.ic_play_disabled,
                    title = stringResources.getString(R.string.remove_from_continue_watching),
                    video = video.videoItem
                )
            } else null

            // Watch later needs both the permission and a movie, episode or plain video; series
            // and live events never get it.
            val isWatchLaterItemAvailable = video.isMovie || video.isEpisode || video.isVideo
            val watchLaterItem = if (isWatchLaterEnabled && isWatchLaterItemAvailable) {
                val isSaved = watchLaterSource.isSaved(video.videoItem.uid)
                val iconAndTitle = when {
                    isSaved -> drawable.ic_watch_later_active to
                        stringResources.getString(R.string.remove_from_watch_later)
                    else -> drawable.ic_watch_later to
                        stringResources.getString(R.string.add_to_watch_later)
                }
                WatchLaterItem(
                    isActive = isSaved,
                    video = video.videoItem,
                    iconId = iconAndTitle.first,
                    title = iconAndTitle.second
                )
            } else null


            // On TV the menu offers play or resume and has no share or download entries.
            val menuProvider = if (applicationSettings.isTV()) {
                // True only for live events that have ended or not started. An ongoing live event
                // gives false, so it gets Play or Resume rather than Info.
                val canOpenInfo = video.isLiveEvent
                        && (video.videoItem.isLiveEventEnded()
                        || !video.videoItem.isLiveEventStarted())

                val items = listOf(
                    when {
                        // Equivalent to !canOpenInfo: non-live videos and ongoing live events can
                        // be played.
                        !video.isLiveEvent || (video.isLiveEvent && !canOpenInfo) -> {
                            val progressState = historyProgress.getProgressState(video.videoItem)
                            // Any stored progress state picks Resume; without one the item is
                            // Play.
                            if (progressState != null) {
                                ResumeItem(
                                    iconId = exo_controls_play,
                                    title = stringResources.getString(R.string.resume)
                                )
                            } else {
                                PlayItem(
                                    iconId = exo_controls_play,
                                    title = stringResources.getString(R.string.play)
                                )
                            }
                        }
                        else -> null
                    },
                    when {
                        // An ended or upcoming live event shows Details; other live events and
                        // plain videos show no Info entry.
                        canOpenInfo || video.isMovie || video.isSeries -> InfoItem(
                            iconId = drawable.outline_info_24,
                            title = stringResources.getString(R.string.details)
                        )
                        else -> null
                    },

                    removeItem,
                    watchLaterItem,
                    CloseItem(
                        iconId = drawable.ic_close_later,
                        title = stringResources.getString(R.string.hint_close)
                    )
                )
                items
            } else {
                val shareItem = when {
                    // Share is offered only when content sharing is enabled.
                    permissionsProvider.isContentSharingEnabled -> ShareItem(
                        iconId = drawable.ic_playback_setting_share,
                        title = stringResources.getString(R.string.share)
                    )
                    else -> null
                }

                // No download status means there is no download entry; otherwise the manager
                // supplies the title and icon for the current status.
                val downloadItem = if (downloadStatus is Some) {
                    val downloadTitle =
                        contextMenuDownloadManager.getDownloadTitle(
                            stringResources,
                            downloadStatus
                        )
                    val icon = contextMenuDownloadManager.getDownloadIcon(downloadStatus)
                    DownloadItem(
                        title = downloadTitle,
                        iconId = icon,
                        video = video.videoItem,
                        downloadStatus = downloadStatus.value
                    )
                } else null

                val infoItem = InfoItem(
                    iconId = drawable.outline_info_24,
                    title = stringResources.getString(R.string.info)
                )

                // Items are ordered so that the divider always separates the actions from Close.
                val items = listOf(
                    removeItem,
                    watchLaterItem,
                    downloadItem,
                    infoItem,
                    shareItem,
                    DividerItem,
                    CloseItem(
                        iconId = drawable.ic_close_later,
                        title = stringResources.getString(R.string.hint_close)
                    )
                )
                items
            }

            // The null entries that were left out are removed here, keeping the order of the list.
            items.addAll(menuProvider.filterNotNull())


            // An item stays only if every filter of the video enables it; a video with no filters
            // keeps all items.
            return items.filter { item -> video.filters.all { it.isEnabled(item) } }
        }

        override fun showMenu(video: ContextVideoItem) {
            // Wrapping in a new Some each time makes the merge in init rebuild the menu, even for
            // the same video.
            content.onNext(Some(video))
        }

        override fun dismissed() {
            // Goes through the merge in init as None, which clears the menu's subscriptions and
            // resets items.
            close.onNext(Unit)
        }

        // Observers subscribe straight to events, so they see only events emitted after they
        // subscribe.
        override fun subscribe(observer: Observer<in Event>) {
            events.subscribe(observer)
        }
    }
}
