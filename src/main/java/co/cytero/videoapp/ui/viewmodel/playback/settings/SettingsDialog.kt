/*
 * Builds the playback settings bottom sheet and binds it to player, caption, ads, watch-later and
 * download state. The view model takes a View, subscribes in its init block to the state sources
 * and pushes visibility, subtitles and icons into the View, mostly on the main scheduler. The same
 * view model republishes the View's click streams so callers can react to them. Disposing the view
 * model also destroys the View, which closes the dialog. View.Impl creates and shows the dialog as
 * soon as it is constructed, so the sheet is on screen before the view model starts binding state.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings

import android.app.Activity
import android.graphics.PorterDuff
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService
import co.cytero.core.data.playback.quality.CurrentVideoQualitiesSource
import co.cytero.core.data.playback.quality.Quality
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.canceled
import co.cytero.extenstions.find
import co.cytero.extenstions.getScreenSize
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.playback.settings.captions.CaptionSettingViewData

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import kotlin.math.roundToInt

import tv.powr.downloads.domail.DownloadStatus
import tv.powr.downloads.ui.contextMenu.ContextMenuDownloadManager
import tv.powr.koptional.Some
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional

object SettingsDialog {

    /**
     * Disposable so that its owner can close the dialog and drop every subscription with one
     * dispose call.
     */
    interface ViewModel : Disposable, AddDisposable {
        val videoQualityClicked: Observable<Unit>
        val closedCaptionsClicked: Observable<Unit>
        val watchLaterClicked: Observable<Unit>
        val shareClicked: Observable<Unit>
        val infoClicked: Observable<Unit>
        val canceled: Observable<Unit>
        val downloadStatusClicked: Observable<DownloadStatus>

        /**
         * All wiring happens in the constructor, so an instance starts its subscriptions as soon
         * as it is created and keeps them until disposed.
         */
        class Impl(
            private val view: View,
            playingVideoEntity: PlayingVideoEntity,
            captionService: CaptionsSettingService,
            qualitiesSource: CurrentVideoQualitiesSource,
            adsController: AdsController,
            stringResources: StringResources,
            permissionsProvider: PermissionsProvider,
            watchLaterSource: WatchLaterSource,
            schedulers: SchedulersSet,
            contextMenuDownloadManager: ContextMenuDownloadManager
        ) : BaseViewModel(), ViewModel {

            // share() lets this stream feed withLatestFrom without subscribing to the download
            // manager again for each subscriber of downloadStatusClicked.
            private val downloadStatus = contextMenuDownloadManager.getDownloadStatus(playingVideoEntity)
                .share()
            override val videoQualityClicked = view.onVideoQualityClicked
            override val closedCaptionsClicked = view.onClosedCaptionsClicked
            override val watchLaterClicked = view.onWatchLaterClicked
            override val shareClicked = view.onShareClicked
            override val infoClicked = view.onInfoClicked
            override val canceled = view.onDialogCanceled
            // A click is paired with the latest status and dropped when no status has arrived yet
            // or the latest one is empty. For example, a click before the first status emission
            // produces nothing.
            override val downloadStatusClicked = view.onDownloadStatusClicked
                .withLatestFrom(downloadStatus) { _, status -> status }
                .filterSome()

            init {
                // Set once and never updated. Live channels never show share, and other entries
                // show it only when sharing is enabled at construction time.
                view.setShareVisibility(
                    playingVideoEntity !is PlayingVideoEntity.LiveChannel &&
                        permissionsProvider.isContentSharingEnabled
                )

                // Ties the dialog's lifetime to this view model: disposing it runs view.destroy().
                this += Observables.doOnDispose { view.destroy() }

                this += permissionsProvider.isWatchLaterEnabled()
                    .map {
                        // Watch later needs both the permission and a Video, Movie or Episode
                        // entry. Any other entry type hides the row even when the permission is
                        // on.
                        it && when(playingVideoEntity) {
                            is PlayingVideoEntity.Video,
                            is PlayingVideoEntity.Movie,
                            is PlayingVideoEntity.Episode -> true

                            else -> false
                        }
                    }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { enabled ->
                        view.setWatchLaterVisibility(enabled)
                    }

                // The captions row shows only with more than two entries in the settings list.
                // Three entries show it, and two or fewer hide it.
                this += captionService.settings
                    .map { it.size > 2 }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { visible ->
                        view.setClosedCaptionsVisibility(visible)
                    }

                // The quality row shows only while the ads state is Idle. This chain has no
                // observeOn, so the view is called on whichever thread the ads state emits on.
                this += adsController.state
                    .map { it == AdsController.AdState.Idle }
                    .distinctUntilChanged()
                    .subscribeNoErrors { idle ->
                        view.setQualityVisibility(idle)
                    }

                // distinctUntilChanged runs before the string lookup, so the subtitle is rebuilt
                // only when the selected quality itself changes.
                this += qualitiesSource.selectedQuality
                    .distinctUntilChanged()
                    .map { selected ->
                        if (selected is Quality.Auto) {
                            stringResources.getString(R.string.auto)
                        } else {
                            // The selected resolution is passed as the format argument of the n_p
                            // string.
                            stringResources.getString(R.string.n_p, selected.resolution)
                        }
                    }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { subtitle ->
                        view.setVideoQualitySubtitle(subtitle)
                    }

                // When no entry is selected, filterSome drops the emission, so the subtitle keeps
                // its previous text instead of being cleared.
                this += captionService.settings
                    .map { it.find { it.selected }.toOptional() }
                    .filterSome()
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { caption ->
                        view.setClosedCaptionSubtitle(CaptionSettingViewData.create(caption, stringResources).title)
                    }

                // This is a separate subscription to the download status, not the shared
                // downloadStatus field. The row hides when the status is empty and shows when a
                // status is present.
                this += contextMenuDownloadManager
                    .getDownloadStatus(playingVideoEntity)
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { status ->
                        view.setDownloadStatusVisibility(status is Some)
                        // Title, icon and enabled state are only written when a status exists. A
                        // hidden row keeps whatever it last displayed.
                        if (status is Some) {
                            val statusTitle = contextMenuDownloadManager.getDownloadTitle(stringResources, status, false)
                            val statusIcon = contextMenuDownloadManager.getDownloadIcon(status, false)
                            view.setDownloadStatusTitle(statusTitle)
                            view.setDownloadStatusIcon(statusIcon)
                            // Only the Downloaded status greys the row out. Every other status
                            // keeps it in the enabled colours.
                            view.setDownloadStatusEnabled(status.value != DownloadStatus.Downloaded)
                        }
                    }
            }
        }
    }

    /**
     * Passive surface: it exposes click streams and setters and holds no logic about when rows
     * should appear.
     */
    interface View {
        val onVideoQualityClicked: Observable<Unit>
        val onClosedCaptionsClicked: Observable<Unit>
        val onWatchLaterClicked: Observable<Unit>
        val onShareClicked: Observable<Unit>
        val onDownloadStatusClicked: Observable<Unit>
        val onInfoClicked: Observable<Unit>
        val onDialogCanceled: Observable<Unit>

        fun setVideoQualitySubtitle(subtitle: String)
        fun setClosedCaptionSubtitle(subtitle: String)
        fun setClosedCaptionsVisibility(visible: Boolean)
        fun setQualityVisibility(visible: Boolean)
        fun setShareVisibility(visible: Boolean)
        fun setInfoVisibility(visible: Boolean)
        fun setLoadingVisibility(visible: Boolean)
        fun setWatchLaterVisibility(visible: Boolean)
        fun setWatchLaterIcon(@DrawableRes icon: Int)
        fun setWatchLaterTitle(@StringRes title: Int)
        fun setDownloadStatusVisibility(visible:Boolean)
        fun setDownloadStatusTitle(title: String)
        fun setDownloadStatusIcon(@DrawableRes icon: Int)
        fun setDownloadStatusEnabled(enabled:Boolean)
        fun destroy()

        class Impl(
            private val activity: Activity
        ) : View {

            // The dialog is configured and shown while the property initialises. The view lookups
            // below depend on setContentView having run first, so this property must stay declared
            // above them.
            private val dialog = BottomSheetDialog(activity, R.style.ThemeDialog_NoShapeAppearance).apply {
                setContentView(R.layout.dialog_playback_settings)
                (find<android.view.View>(R.id.design_bottom_sheet) as? FrameLayout)
                    ?.setBackgroundResource(R.drawable.bottomsheet_rounded)
                // Opens the sheet fully expanded instead of at the peek height.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                show()
                val display = activity.getScreenSize()
                // On tablets the sheet takes two thirds of the screen width
                if (activity.resources.getBoolean(R.bool.is_tablet)) {
                    // The width is rounded from two thirds of the screen, for example 1200 px
                    // gives 800 px, and -1 is MATCH_PARENT for the height. This runs after show(),
                    // once the dialog's window exists.
                    window?.setLayout((display.width * 2 / 3f).roundToInt(), -1)
                }
            }

            // Every lookup reads from the dialog's content, so each one depends on the layout set
            // in the dialog initialiser above.
            private val downloadStatus = dialog.find<android.view.View>(R.id.download_status)
            private val downloadStatusTitle = dialog.find<TextView>(R.id.download_status_title)
            private val downloadStatusIcon = dialog.find<ImageView>(R.id.download_status_icon)

            private val videoQuality = dialog.find<android.view.View>(R.id.video_quality)
            private val videoQualitySubtitle = dialog.find<TextView>(R.id.video_quality_subtitle)

            private val closedCaptions = dialog.find<android.view.View>(R.id.closed_captions)
            private val closedCaptionSubtitle = dialog.find<TextView>(R.id.closed_captions_subtitle)

            private val share = dialog.find<android.view.View>(R.id.share)
            private val info = dialog.find<android.view.View>(R.id.info)
            private val watchLater = dialog.find<android.view.View>(R.id.watch_later)
            private val watchLaterIcon = dialog.find<ImageView>(R.id.watch_later_icon)
            private val watchLaterTitle = dialog.find<TextView>(R.id.watch_later_title)

            private val progressBar = dialog.find<ProgressBar>(R.id.progress_bar)

            // share() lets several subscribers use one upstream subscription to the cancel events.
            override val onDialogCanceled = dialog.canceled().share()

            // Each of these click streams comes from RxBinding, which installs a click listener on
            // the view when it is subscribed.
            override val onVideoQualityClicked = videoQuality.clicks()

            override val onClosedCaptionsClicked = closedCaptions.clicks()

            override val onShareClicked = share.clicks()

            override val onWatchLaterClicked = watchLater.clicks()

            override val onInfoClicked = info.clicks()

            override val onDownloadStatusClicked = downloadStatus.clicks()

            override fun setDownloadStatusTitle(title: String) {
                downloadStatusTitle.text = title
            }

            override fun setDownloadStatusIcon(icon: Int) {
                downloadStatusIcon.setImageResource(icon)
            }

            // This changes only colours, so the row stays clickable. Clicks while Downloaded still
            // reach downloadStatusClicked.
            override fun setDownloadStatusEnabled(enabled: Boolean) {
                val textColor = if (enabled) {
                    R.color.white
                } else {
                    R.color.gray_disabled
                }

                // The same colour resource tints both the title text and the icon, and SRC_ATOP
                // recolours the icon's drawn pixels.
                downloadStatusTitle.setTextColor(activity.resources.getColor(textColor))
                downloadStatusIcon.setColorFilter(
                    ContextCompat.getColor(activity, textColor),
                    PorterDuff.Mode.SRC_ATOP
                )
            }

            override fun setDownloadStatusVisibility(visible: Boolean) {
                downloadStatus.setVisible(visible)
            }

            override fun setWatchLaterIcon(icon: Int) {
                watchLaterIcon.setImageResource(icon)
            }

            override fun setWatchLaterTitle(title: Int) {
                watchLaterTitle.setText(title)
            }

            override fun setShareVisibility(visible: Boolean) {
                share.setVisible(visible)
            }

            override fun setWatchLaterVisibility(visible: Boolean) {
                watchLater.setVisible(visible)
            }

            override fun setInfoVisibility(visible: Boolean) {
                info.setVisible(visible)
            }

            override fun setLoadingVisibility(visible: Boolean) {
                progressBar.setVisible(visible)
            }

            override fun setClosedCaptionsVisibility(visible: Boolean) {
                closedCaptions.setVisible(visible)
            }

            override fun setQualityVisibility(visible: Boolean) {
                videoQuality.setVisible(visible)
            }

            override fun setVideoQualitySubtitle(subtitle: String) {
                videoQualitySubtitle.text = subtitle
            }

            override fun setClosedCaptionSubtitle(subtitle: String) {
                closedCaptionSubtitle.text = subtitle
            }

            // cancel() runs the dialog's cancel handling before dismiss() closes it. This method
            // is reached through the view model's dispose.
            override fun destroy() {
                dialog.cancel()
                dialog.dismiss()
            }
        }
    }
}
