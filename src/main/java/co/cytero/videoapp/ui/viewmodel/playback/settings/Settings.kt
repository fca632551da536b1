/*
 * Runs the playback settings flow. A view model opens the main settings dialog as soon as it is
 * created and moves between the captions, quality and download sub-dialogs, and an Android-backed
 * view builds those dialogs, shares links and shows toasts. The view model keeps its current
 * dialog in one swappable slot, and the captions and quality dialogs rebuild the main dialog when
 * they are disposed. Cancelling the main dialog, or starting a download, disposes the whole view
 * model, which emits dismissed. An info click closes the dialog and pushes parameters on openInfo
 * for the host to act on.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.core.ui.viewmodel.Dialog
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.SwapDisposable
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.viewmodel.playback.settings.captions.CaptionsSettingsDialog
import co.cytero.videoapp.ui.viewmodel.playback.settings.download.DownloadSettingsDialog
import co.cytero.videoapp.ui.viewmodel.playback.settings.quality.QualitySettingsDialog
import co.cytero.videoapp.ui.viewmodel.playback.settings.watchlater.WatchLaterProcessor
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.downloads.domail.DownloadResult
import tv.powr.downloads.domail.DownloadService
import tv.powr.downloads.domail.DownloadStatus

object Settings {

    interface ViewModel : Disposable, AddDisposable {
        val dismissed: Observable<Unit>
        val openInfo: Observable<InfoActivity.Parameters>
        val openLogin: Observable<EmailAuthParameters>

        /**
         * The main settings dialog is requested from the view during construction, so the view
         * must be able to create dialogs by then.
         */
        class Impl(
            private val appDisposable: AddDisposable,
            private val view: View,
            private val playingVideoEntity: PlayingVideoEntity,
            private val factory: SettingsViewModelFactory,
            private val shareUrlProvider: ShareUrlProvider,
            private val playbackAnalytics: PlaybackAnalytics,
            private val sessionSource: SessionTypeSource,
            private val watchLaterProcessor: WatchLaterProcessor,
            private val downloadService: DownloadService,
            private val stringResources: StringResources
        ) : BaseViewModel(), ViewModel {

            // Because this is a PublishSubject, only observers subscribed before disposal see the
            // dismissal.
            override val dismissed: PublishSubject<Unit> = PublishSubject.create()
            override val openLogin: BehaviorSubject<EmailAuthParameters> = BehaviorSubject.create()
            // A BehaviorSubject keeps the last parameters, so a host that subscribes late still
            // gets the most recent info request.
            override val openInfo: BehaviorSubject<InfoActivity.Parameters> = BehaviorSubject.create()
            // Holds the dialog currently shown; each set call stores here the dialog its lambda
            // builds.
            private val dialog: SwapDisposable = newChildSwapDisposable()


            init {
                // This is registered before any dialog exists, so every later disposal of this
                // view model emits dismissed, whether it comes from cancelling or from starting a
                // download.
                plusAssign(Observables.doOnDispose { dismissed.onNext(Unit) })
                showSettingsDialog()
            }

            private fun showSettingsDialog() {
                dialog set {
                    factory.createSettingsDialog(view.createSettingsDialog(), playingVideoEntity).apply {
                        // Inside apply, this is the settings dialog, so this@Impl is needed to
                        // close the whole settings flow rather than only the dialog.
                        plusAssign(canceled.subscribeNoErrors { this@Impl.dispose() })
                        plusAssign(closedCaptionsClicked.subscribeNoErrors { showCaptionsSettingsDialog() })
                        plusAssign(videoQualityClicked.subscribeNoErrors { showQualitySettingsDialog() })
                        plusAssign(infoClicked.subscribeNoErrors { showInfoDialog(playingVideoEntity) })
                        // The share URL is computed from the entity on each click and then handed
                        // to the view.
                        plusAssign(shareClicked.map { shareUrlProvider.getShareUrl(playingVideoEntity) }.subscribeNoErrors { view.share(it) })
                        // Clicks are dropped until a session type has been emitted.
                        plusAssign(watchLaterClicked.mapToLatestFrom(sessionSource.sessionType).subscribeNoErrors {
                            // The session type value is not used; it only gates the click.
                            watchLaterProcessor.process(playingVideoEntity)
                        })
                        plusAssign(downloadStatusClicked.subscribeNoErrors {
                            // Example: a NotInitialized status starts a download and closes
                            // settings, Downloaded ignores the click, and any status not listed
                            // here opens the download settings dialog.
                            when (it) {
                                is DownloadStatus.Failed.RentalRequired,
                                is DownloadStatus.Failed.BundlesRequired,
                                is DownloadStatus.Failed.PaymentOptionsNotProvided,
                                DownloadStatus.NotInitialized -> {
                                    // Subscribed on appDisposable rather than on this view model,
                                    // so the download outlives the dispose call below. A
                                    // RequiresLogin result only triggers the login toast.
                                    appDisposable += downloadService
                                        .download(playingVideoEntity.video)
                                        .subscribe { result ->
                                            if (result is DownloadResult.Error.RequiresLogin) view.showRequiresLogin()
                                        }
                                    this@Impl.dispose()
                                }
                                DownloadStatus.Downloaded -> {}
                                else -> dialog set {
                                    factory.createDownloadSettingsDialog(view.createDownloadSettingsDialog(), playingVideoEntity)
                                }
                            }
                        })
                    }
                }
            }

            // Disposes the shown dialog before emitting, so no settings dialog stays on top of the
            // info screen. The view model itself stays alive.
            fun showInfoDialog(playingVideoEntity: PlayingVideoEntity) {
                val info = playingVideoEntity.video
                val channel = playingVideoEntity.channel
                dialog.dispose()
                openInfo.onNext(InfoActivity.Parameters(info.id, channel))
            }

            fun showCaptionsSettingsDialog() {
                dialog set {
                    factory.createCaptionsSettingsDialog(view.createCaptionsSettingsDialog()).apply {
                        // When this dialog is disposed, the main settings dialog is rebuilt, which
                        // acts as back navigation to the settings list.
                        plusAssign(Observables.doOnDispose { showSettingsDialog() })
                    }
                }
            }

            fun showQualitySettingsDialog() {
                dialog set {
                    factory.createQualitySettingsDialog(view.createQualitySettingsDialog()).apply {
                        // Same back-navigation hook as the captions dialog.
                        plusAssign(Observables.doOnDispose { showSettingsDialog() })
                    }
                }
            }
        }
    }


    /**
     * The create methods supply the view side of each dialog, and the view model wraps each one
     * through its factory.
     */
    interface View {

        fun createSettingsDialog(): SettingsDialog.View
        fun createCaptionsSettingsDialog(): CaptionsSettingsDialog.View
        fun createQualitySettingsDialog(): QualitySettingsDialog.View
        fun createDownloadSettingsDialog(): DownloadSettingsDialog.View
        fun showRequiresLogin()
        fun share(link: String)
        fun createDialog(
            title: String,
            message: String,
            positiveButton: Dialog.Button? = null,
            negativeButton: Dialog.Button? = null
        ): Dialog.ViewModel

        /**
         * The wrapped view's context must be an Activity, because the create methods cast it and
         * the cast throws otherwise.
         */
        class Impl(private val view: android.view.View) : View {
            /**
             * Built once from the view's context and reused by every createDialog call.
             */
            private val dialogFactory = Dialog.Factory.Impl(view.context)

            override fun showRequiresLogin() {
                // A long toast tells the user that downloading needs a login.
                Toast.makeText(view.context, R.string.download_requires_login, Toast.LENGTH_LONG).show()
            }

            override fun createCaptionsSettingsDialog(): CaptionsSettingsDialog.View =
                CaptionsSettingsDialog.View.Impl(view.context as Activity)

            override fun createQualitySettingsDialog(): QualitySettingsDialog.View =
                QualitySettingsDialog.View.Impl(view.context as Activity)

            override fun createSettingsDialog(): SettingsDialog.View =
                SettingsDialog.View.Impl(view.context as Activity)

            override fun createDownloadSettingsDialog(): DownloadSettingsDialog.View = DownloadSettingsDialog.View.Impl(view.context as Activity)

            override fun share(link: String) {
                // Builds a plain-text ACTION_SEND intent that carries the link as its text.
                val intent = Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, link)
                    .setType("text/plain")
                // runCatching swallows any failure here, such as no app handling the intent or a
                // non-Activity context, so a failed share raises no error.
                runCatching { (view.context as Activity).startActivity(intent) }
            }

            /**
             * Passes the arguments through to the shared factory unchanged; the null button
             * defaults come from the interface declaration.
             */
            override fun createDialog(
                title: String,
                message: String,
                positiveButton: Dialog.Button?,
                negativeButton: Dialog.Button?
            ): Dialog.ViewModel = dialogFactory.createDialog(
                title,
                message,
                positiveButton,
                negativeButton
            )
        }
    }


}
