/*
 * Shows a bottom-sheet dialog that lets the user pause, resume, cancel or retry the download of
 * the video being played. The view model reads the download status once, turns it into a list of
 * offered actions and passes it to the view, which shows only the matching buttons. Button taps
 * come back to the view model through a subject. Each tap calls the download service and then
 * disposes the view model, which dismisses the dialog through a registered dispose hook.
 * Dismissing the dialog in any other way also disposes the view model.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings.download

import android.app.Activity
import android.util.Size
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.extenstions.dismissed
import co.cytero.extenstions.find
import co.cytero.extenstions.getScreenSize
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.visible
import co.cytero.videoapp.R

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import kotlin.math.roundToInt

import tv.powr.arch.BaseViewModel
import tv.powr.downloads.domail.DownloadResult
import tv.powr.downloads.domail.DownloadService
import tv.powr.downloads.domail.DownloadStatus

object DownloadSettingsDialog {
    sealed class Action {
        object Pause : Action()
        object Resume : Action()
        object Cancel : Action()
        object Retry : Action()
    }
    interface ViewModel: tv.powr.arch.ViewModel{
        class Impl(
            private val appDisposable: AddDisposable,
            private val view: View,
            private val playingVideoEntity: PlayingVideoEntity,
            private val downloadService: DownloadService,
            private val schedulers: SchedulersSet
        ): ViewModel, tv.powr.arch.ViewModel by BaseViewModel() {
            init {
                // Ties the dialog's lifetime to the view model, so every path that disposes it,
                // whether an action or a dismissal, also closes the dialog.
                plusAssign(Observables.doOnDispose { view.destroy() })
                // Swiping the sheet away or pressing close ends the view model too, which releases
                // the status and action subscriptions.
                plusAssign(view.onDialogDismissed.subscribeNoErrors {
                    dispose()
                })
                plusAssign(view.onActionSelected.subscribeNoErrors {
                    when(it){
                        Action.Pause -> {
                            // Pause, resume and cancel are calls on the service whose outcome is
                            // not observed here; the dialog closes right after each one.
                            downloadService.pause(playingVideoEntity.video)
                            dispose()
                        }
                        Action.Resume -> {
                            downloadService.resume(playingVideoEntity.video)
                            dispose()
                        }
                        Action.Cancel -> {
                            downloadService.removeDownload(playingVideoEntity.video)
                            dispose()
                        }
                        Action.Retry -> {
                            // The download outlives this dialog, so it is bound to the app-wide disposable
                            appDisposable += downloadService.download(playingVideoEntity.video).subscribe { result ->
                                when (result) {
                                    is DownloadResult.Error.RequiresLogin -> {
                                        // A login requirement gets its own message, a general
                                        // error gets the common one, and success or progress
                                        // results are ignored.
                                        view.showRequiresLogin()
                                    }
                                    is DownloadResult.Error.General -> {
                                        view.showCommonDownloadError()
                                    }
                                    else -> Unit
                                }
                            }
                            dispose()
                        }
                    }
                })
            }
            init {
                // Only the first emitted status is used, so the offered actions reflect the state
                // when the dialog opened and do not change while it stays open. The list is built
                // and delivered on the main scheduler because setActions touches widgets.
                plusAssign(
                    downloadService
                        .getStatus(playingVideoEntity.video)
                        .take (1L)
                        .observeOn(schedulers.main)
                        .map { downloadStatus ->
                    // Actions offered for the current status; cancelling is always possible
                    mutableListOf<Action>().apply {
                        when (downloadStatus) {
                            // For example, a Paused status gives [Resume, Cancel], a Progress
                            // status gives [Pause, Cancel], and any status not matched here leaves
                            // only Cancel.
                            DownloadStatus.Failed.General -> add(Action.Retry)
                            DownloadStatus.Paused ,DownloadStatus.Stopped -> add(Action.Resume)
                            is DownloadStatus.Progress, DownloadStatus.Resuming -> add(Action.Pause)
                            else -> Unit
                        }
                        add(Action.Cancel)
                    }
                }
                    .subscribeNoErrors(view::setActions))
            }
        }
    }

    interface View {
        val onDialogDismissed : Observable<Unit>
        val onActionSelected: Observable<Action>
        fun setActions(actions: List<Action>)
        fun setProgressVisibility(isVisible: Boolean)
        fun showRequiresLogin()
        fun showCommonDownloadError()
        fun destroy()
        class Impl(activity: Activity): View{
            private val dialog: BottomSheetDialog = BottomSheetDialog(activity, R.style.ThemeDialog_NoShapeAppearance).apply {
                setContentView(R.layout.dialog_playback_downloads)
                // The sheet container is looked up so its rounded background can be applied; if it
                // is not found, the default background stays.
                val bottomSheet: FrameLayout? = find(R.id.design_bottom_sheet) as? FrameLayout
                bottomSheet?.setBackgroundResource(R.drawable.bottomsheet_rounded)
                // The dialog is already on screen once the view is constructed.
                show()
                 val size: Size = activity.getScreenSize()
                 val isTablet =activity.resources.getBoolean(R.bool.is_tablet)
                 // On tablets the window is two thirds of the screen width at full height; for
                 // example, a 1800-pixel-wide screen gives a width of 1200.
                 if(isTablet){
                     window?.setLayout(
                         (size.width * 2f / 3).roundToInt(),
                         ViewGroup.LayoutParams.MATCH_PARENT
                     )
                 }
            }

            // Each lookup can return null when the layout lacks that id, and the safe calls below
            // then skip its click listener and visibility updates.
            private val pause: android.view.View? = dialog.findViewById(R.id.pause)
            private val resume: android.view.View? = dialog.findViewById(R.id.resume)
            private val retry: android.view.View? = dialog.findViewById(R.id.retry)
            private val cancel: android.view.View? = dialog.findViewById(R.id.cancel)
            private val close: android.view.View? = dialog.findViewById(R.id.close)
            private val progress: android.view.View? = dialog.findViewById(R.id.progress_bar)


            override val onDialogDismissed: Observable<Unit> = dialog.dismissed()
            // A PublishSubject delivers only the taps made after something subscribes, so taps
            // made before the view model subscribes are lost.
            override val onActionSelected: PublishSubject<Action> = PublishSubject.create()

            init {
                pause?.setOnClickListener { onActionSelected.onNext(Action.Pause) }
                resume?.setOnClickListener { onActionSelected.onNext(Action.Resume) }
                retry?.setOnClickListener { onActionSelected.onNext(Action.Retry) }
                cancel?.setOnClickListener { onActionSelected.onNext(Action.Cancel) }
                // Close only dismisses the dialog; the view model learns of it through
                // onDialogDismissed.
                close?.setOnClickListener { dialog.dismiss() }
            }

            // Each of the four action buttons is shown or hidden according to whether its action
            // is in the list; the close button is not affected.
            override fun setActions(actions: List<Action>){
                pause?.visible = actions.contains(Action.Pause)
                resume?.visible = actions.contains(Action.Resume)
                retry?.visible = actions.contains(Action.Retry)
                cancel?.visible = actions.contains(Action.Cancel)
            }

            override fun setProgressVisibility(isVisible: Boolean) {
                progress?.visible = isVisible
            }

            override fun showRequiresLogin() {
                Toast.makeText(dialog.context, R.string.download_requires_login, Toast.LENGTH_LONG).show()
            }

            override fun showCommonDownloadError() {
                Toast.makeText(dialog.context, R.string.download_common_error, Toast.LENGTH_LONG).show()
            }

            override fun destroy() {
                // Called from the view model's dispose hook, so it runs after every action and
                // after every dismissal.
                dialog.dismiss()
            }
        }
    }
}
