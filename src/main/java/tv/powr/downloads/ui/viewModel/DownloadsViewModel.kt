/*
 * Turns the repository's download lists into screen states and turns row taps into player starts,
 * context menus or delete dialogs. Each emitted list is filtered, every remaining download's video
 * is looked up, and the results are zipped into one state pushed through stateSubject, with
 * Loading sent first. The input methods push rows into private subjects that the init block
 * subscribes to. Every subscription is registered through plusAssign on the delegated context, and
 * a screen view is tracked whenever the screen becomes visible.
 */
package tv.powr.downloads.ui.viewModel

import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.platform.StringResources
import co.cytero.core.ui.viewmodel.Dialog
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import co.cytero.videoapp.ui.viewmodel.contextmenu.filter.DisableShareFilter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.downloads.domail.Download
import tv.powr.downloads.domail.DownloadStatus
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

/**
 * Delegates to context, so every plusAssign in this class registers with that context rather than
 * with a local store.
 */
class DownloadsViewModel(
    context: ViewModel = BaseViewModel(),

    private val downloadRepository: DownloadRepository,
    private val dataRepository: IDataRepository,
    private val stringResources: StringResources,
    private val menuRouter: MenuRouter,
    private val dialogFactory: Dialog.Factory,

    private val isVisible: Observable<Boolean>,
    private val screenAnalytics: ScreenAnalytics,
    private val schedulers: SchedulersSet
): ViewModel by context {

    // region Output

    private val stateSubject: BehaviorSubject<DownloadsState> = BehaviorSubject.create()
    /**
     * Backed by a BehaviorSubject, so a new subscriber first gets the latest state, e.g. after the
     * UI re-subscribes.
     */
    val state: Observable<DownloadsState>
        get() = stateSubject

    /**
     * A PublishSubject does not replay, so a player request made while nothing is subscribed is
     * lost.
     */
    private val startPlayerSubject: PublishSubject<Pair<Channel, VideoItem>> = PublishSubject.create()
    val startPlayer: Observable<Pair<Channel, VideoItem>>
        get() = startPlayerSubject

    // endregion

    private val onPlayVideo = PublishSubject.create<DownloadsViewData>()
    /**
     * Declared before init because property initializers and init blocks run in source order;
     * declaring them later would leave them null when init subscribes.
     */
    private val onShowContextMenu = PublishSubject.create<DownloadsViewData>()
    private val onShowConfirmationDialog = PublishSubject.create<DownloadsViewData>()

    init {
        // region State

        val downloadState = downloadRepository.getDownloads()
            .concatMapSingle { downloads ->
                val nonLimitedDownloads = downloads.filter {
                    // Downloads in these states are hidden from the list entirely; every other
                    // status, including other Failed kinds, is shown.
                    when (it.status) {
                        DownloadStatus.NotInitialized,
                        DownloadStatus.Removing,
                        DownloadStatus.Failed.RentalRequired,
                        DownloadStatus.Failed.BundlesRequired,
                        DownloadStatus.Failed.PaymentOptionsNotProvided -> false
                        else -> true
                    }
                }

                // A failed video lookup becomes None instead of an error, so one bad item cannot
                // fail the zip. For example, with three downloads and one failed lookup, Data
                // still holds three rows, one of them invalid.
                nonLimitedDownloads
                    .map { download ->
                        dataRepository.getVideo(download.videoId.id)
                            .map<Optional<VideoItem>> { Some(it) }
                            .onErrorReturn { None }
                            .map { downloadsViewData(it, download) }
                    }
                    .ifEmpty { return@concatMapSingle Single.just<DownloadsState>(DownloadsState.Empty(R.string.library_no_items_found)) }
                    .let { Single.zip(it) { DownloadsState.Data(it.filterIsInstance<DownloadsViewData>()) } }
            }
            .startWith(DownloadsState.Loading)

        // concatMapSingle handles lists in order, so a newer list's state waits until the previous
        // zip has finished.
        plusAssign(downloadState.subscribeNoErrors(stateSubject::onNext))

        // Lookup errors are completed away, so one failed lookup does not end the menu stream. The
        // result moves to the main scheduler before the menu is shown.
        val menu = onShowContextMenu // UI -> (non-UI) -> (UI)
            .flatMapMaybe { viewData ->
                dataRepository.getVideo(viewData.uid)
                    .map { Pair(it.firstChannel, it) }
                    .toMaybe()
                    .onErrorComplete()
            }
            .observeOn(schedulers.main) // -> UI
        // Videos without a first channel produce no menu.
        plusAssign(menu.subscribeNoErrors { (channel, videoItem) ->
            channel?.let { menuRouter.showMenu(ContextVideoItem(it,
                videoItem,
                listOf(DisableShareFilter())
                // Disable the share option in this menu.
            )) }
        })

        // Each confirmation subscribes to a new dialog, and that dialog is also registered through
        // plusAssign.
        plusAssign(onShowConfirmationDialog
            .subscribeNoErrors { data ->
                val body = if (data.isInvalid) {
                    // Invalid rows carry only a placeholder title, so this body leaves the title
                    // out.
                    stringResources.getString(R.string.delete_confirmation_body_witgout_title)

                } else {
                    stringResources.getString(R.string.delete_confirmation_body, data.title)
                }

                plusAssign(dialogFactory.createDialog(
                    title = stringResources.getString(R.string.delete_confirmation_title),
                    message = body,
                    positiveButton = Dialog.Button(stringResources.getString(R.string.ok)) {
                        // Only the positive button acts; it aborts the download with the row's
                        // uid.
                        downloadRepository.abortDownload(data.uid)
                    },
                    negativeButton = Dialog.Button(stringResources.getString(R.string.cancel))
                ))
            })

        // Same lookup as the menu, but without observeOn, so startPlayer emits on whatever thread
        // the lookup finishes on.
        val playVideo = onPlayVideo
            .flatMapMaybe { viewData ->
                dataRepository.getVideo(viewData.uid)
                    .map { Pair(it.firstChannel, it) }
                    .toMaybe()
                    .onErrorComplete()
            }
        // A video without a first channel is not played.
        plusAssign(playVideo.subscribeNoErrors { (channel, videoItem) ->
            channel?.let { startPlayerSubject.onNext(Pair(channel, videoItem)) }
        })

        // Tracks the first true and each false-to-true change. For the values true, true, false,
        // true, trackScreen runs twice.
        val updateScreenAnalytics = isVisible.distinctUntilChanged()
        plusAssign(updateScreenAnalytics.filterTrue().subscribeNoErrors {
            screenAnalytics.trackScreen(Screen.Downloads)
        })

        // endregion
    }

    // region Input

    fun playVideo(video: DownloadsViewData) {
        if (video.status == DownloadStatus.Downloaded) { // only downloaded items can be played
            onPlayVideo.onNext(video)
        }
    }

    fun onActionClicked(video: DownloadsViewData) {
        // The row's action chooses the effect: valid rows open the menu and invalid rows ask to
        // delete.
        when (video.action) {
            DownloadsViewData.Action.ContextMenu -> onShowContextMenu.onNext(video)
            DownloadsViewData.Action.Delete -> onShowConfirmationDialog.onNext(video)
        }
    }

    // endregion

    private fun downloadsViewData(videoItem: Optional<VideoItem>, download: Download): DownloadsViewData {
        val videoItem = videoItem.toNullable()

        val title = videoItem?.title
            ?: stringResources.getString(R.string.download_invalid_playback_title)

        // Progress is shown as a percentage; a progress of 42 is passed to the string as "42%".
        val description : String = when {
            videoItem == null ->
                stringResources.getString(R.string.download_invalid_playback_description)

            else ->
                when (val status = download.status) {
                    is DownloadStatus.Progress -> stringResources.getString(R.string.downloading_progress, "${status.progress}%")
                    DownloadStatus.Removing,
                    DownloadStatus.Resuming -> stringResources.getString(R.string.downloading)
                    is DownloadStatus.Queued,
                    is DownloadStatus.Preparing -> stringResources.getString(R.string.download_queued)
                    is DownloadStatus.Failed -> stringResources.getString(R.string.failed_to_download)
                    DownloadStatus.Downloaded -> stringResources.getString(R.string.downloaded)
                    DownloadStatus.Stopped,
                    DownloadStatus.Paused -> stringResources.getString(R.string.download_paused)
                    DownloadStatus.NotInitialized -> stringResources.getString(R.string.not_downloaded)
                }
        }

        // A row without a video can only be deleted, because the menu and player both need the
        // video's channel.
        val type = when {
            videoItem == null -> DownloadsViewData.Action.Delete
            else -> DownloadsViewData.Action.ContextMenu
        }

        // Invalid rows are shown as Failed.General, so playVideo never plays them even if the
        // download finished.
        val status = when {
            videoItem == null -> DownloadStatus.Failed.General
            else -> download.status
        }

        return DownloadsViewData(
            uid = download.videoId.id,
            title = title,
            description = description,
            thumbnail = videoItem?.thumbnail,
            action = type,
            status = status,
            isInvalid = videoItem == null
        )
    }

}
