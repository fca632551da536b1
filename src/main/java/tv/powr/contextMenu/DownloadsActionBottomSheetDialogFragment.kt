/*
 * Shows a bottom sheet of download actions for one video passed in the fragment arguments. The
 * buttons shown depend on the first status read from the download service, and each button calls
 * the service and then dismisses the sheet. Dependencies are injected in onAttach, the video is
 * read in onCreate, and views are bound and subscribed in onViewCreated, so later steps rely on
 * earlier ones having run. Lifecycle callbacks feed two subjects, one for visibility and one for
 * screen configuration, and any event from them closes the sheet.
 */
package tv.powr.contextMenu

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.os.bundleOf

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.util.ScreenConfiguration
import co.cytero.extenstions.getScreenSize
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterFalse
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

import kotlin.math.roundToInt
import kotlin.properties.Delegates

import tv.powr.downloads.domail.DownloadResult
import tv.powr.downloads.domail.DownloadService
import tv.powr.downloads.domail.DownloadStatus

class DownloadsActionBottomSheetDialogFragment : BottomSheetDialogFragment() {
    companion object {
        const val TAG = "DownloadsActionBottomSheetDialogFragment"
        private const val VIDEO_ENTITY = "video_entity"
        
        /**
         * The video goes into the arguments bundle under VIDEO_ENTITY, and onCreate reads it back
         * from there as a Parcelable.
         */
        fun newInstance(video: VideoInfoEntity): DownloadsActionBottomSheetDialogFragment {
            val dialog = DownloadsActionBottomSheetDialogFragment()

            val args =
                bundleOf(VIDEO_ENTITY to video)

            dialog.arguments = args

            return dialog
        }
    }

    @Inject
    lateinit var appDisposable: GlobalDisposable

    @Inject
    lateinit var downloadService: DownloadService

    @Inject
    lateinit var schedulers: SchedulersSet

    override fun getTheme(): Int {
        return R.style.ThemeDialog_NoShapeAppearance
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so the lateinit services are set before any later
        // lifecycle method uses them.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    /**
     * These notNull delegates throw if read before they are assigned: the views are set in
     * onViewCreated and the video in onCreate.
     */
    private var pause by Delegates.notNull<View>()
    private var resume by Delegates.notNull<View>()
    private var retry by Delegates.notNull<View>()
    private var cancel by Delegates.notNull<View>()
    private var close by Delegates.notNull<View>()
    private var progress by Delegates.notNull<View>()

    private var video by Delegates.notNull<VideoInfoEntity>()
    /**
     * A PublishSubject only delivers values emitted after a subscription, so values sent before
     * onViewCreated subscribes are lost.
     */
    private val visibility = PublishSubject.create<Boolean>()
    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so once a configuration
     * has been emitted, a view created later dismisses at once.
     */
    private val onConfigurationChange = BehaviorSubject.create<ScreenConfiguration>()

    private val rootDisposable = MainDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments or the video are missing, the sheet dismisses and returns early, and
        // video stays unset.
        arguments?.getParcelable<VideoInfoEntity>(VIDEO_ENTITY)?.let {
            video = it
        } ?: run {
            dismiss()
            return
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.apply {
            setBackgroundResource(R.drawable.bottomsheet_rounded)
        }

        // On tablets the sheet is two thirds of the screen width; for example, a width of 1200 px
        // gives 800.
        if (requireActivity().resources.getBoolean(R.bool.is_tablet)) {
            val size = requireActivity().getScreenSize()

            dialog?.window?.setLayout(
                (2f * size.width / 3f).roundToInt(),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.downloads_bottom_sheet_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pause = view.findViewById(R.id.pause)
        resume = view.findViewById(R.id.resume)
        retry = view.findViewById(R.id.retry)
        cancel = view.findViewById(R.id.cancel)
        close = view.findViewById(R.id.close)
        progress = view.findViewById(R.id.progress_bar)

        // take(1) reads one status only, so the buttons show the state at opening and do not
        // follow later changes. Progress or Resuming shows pause, Paused or Stopped shows resume,
        // and Failed shows retry. Cancel is always shown, so any other status leaves only cancel
        // and close.
        rootDisposable += downloadService.getStatus(video)
            .take(1)
            .observeOn(schedulers.main)
            .subscribeNoErrors { status ->
                pause.setVisible(status is DownloadStatus.Progress || status is DownloadStatus.Resuming)
                resume.setVisible(status is DownloadStatus.Paused || status is DownloadStatus.Stopped)
                retry.setVisible(status is DownloadStatus.Failed)
                cancel.setVisible(true)
            }

        // Close the sheet once it is hidden or the screen configuration changes
        rootDisposable += Observable.merge(
            visibility.filterFalse().events(),
            onConfigurationChange.events()
        ).subscribeNoErrors {
            // Any merged event dismisses, whatever its value.
            dismiss()
        }

        pause.setOnClickListener {
            downloadService.pause(video)
            dismiss()
        }

        resume.setOnClickListener {
            downloadService.resume(video)
            dismiss()
        }

        retry.setOnClickListener {
            // The sheet is dismissed right after subscribing, without waiting for the result. A
            // RequiresLogin or General error shows a long toast, and any other result does
            // nothing.
            progress.setVisible(true)

            downloadService.download(video).subscribe { result ->
                when (result) {
                    is DownloadResult.Error.RequiresLogin -> showErrorToast(R.string.download_requires_login)
                    is DownloadResult.Error.General -> showErrorToast(R.string.download_common_error)
                    else -> Unit
                }
            }
            dismiss()
        }

        cancel.setOnClickListener {
            downloadService.removeDownload(video)
            dismiss()
        }

        close.setOnClickListener { dismiss() }
    }

    private fun showErrorToast(message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun onResume() {
        super.onResume()
        handleVisibilityChanges()
    }

    override fun onPause() {
        super.onPause()
        handleVisibilityChanges()
    }

    private fun handleVisibilityChanges() {
        // A false value, meaning the fragment is not visible or not resumed, passes the filter in
        // onViewCreated and closes the sheet.
        visibility.onNext(isVisible && isResumed)
    }

    override fun onDestroyView() {
        // The subscriptions made in onViewCreated are released here when the view goes, and
        // rootDisposable itself is disposed in onDestroy.
        rootDisposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        rootDisposable.dispose()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setScreenConfiguration(newConfig)
    }

    private fun setScreenConfiguration(configuration: Configuration) {
        // Any orientation other than landscape maps to Portrait, and every emission dismisses the
        // sheet regardless of its value.
        onConfigurationChange.onNext(
            ScreenConfiguration(
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ScreenConfiguration.Orientation.Landscape else ScreenConfiguration.Orientation.Portrait
            )
        )
    }
}
