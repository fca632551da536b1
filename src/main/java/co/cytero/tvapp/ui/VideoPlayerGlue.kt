/*
 * Extends leanback's transport glue for a LeanbackPlayerAdapter. The secondary row is rebuilt from
 * two visibility flags whenever a flag changes or leanback creates the row. Clicks on the two
 * custom actions are routed to a dialog or to the actionClicked observer; other actions get the
 * default handling. Each progress update is also passed to an optional listener.
 */
package co.cytero.tvapp.ui

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.media.PlaybackTransportControlGlue
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.PlaybackControlsRow

import co.cytero.videoapp.R

import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter

import io.reactivex.Observer

/**
 * Transport controls of the TV player: play/pause, and as secondary actions closed captions
 * (opens the caption settings) and watch later (reported through actionClicked). Both secondary
 * actions are hidden until the player turns them on. Live events are not seekable without a seek
 * provider.
 */
class VideoPlayerGlue(
    private val fragment: Fragment,
    playerAdapter: LeanbackPlayerAdapter,
    private val actionClicked: Observer<ActionClicked>,
    isLiveEvent: Boolean
) : PlaybackTransportControlGlue<LeanbackPlayerAdapter>(fragment.requireContext(), playerAdapter) {

    enum class ActionClicked {
        WATCH_LATER
    }

    interface OnProgressChangedListener {
        fun onProgressChanged(currentPositionInMs: Long)
    }

    private val closedCaptionsAction = PlaybackControlsRow.ClosedCaptioningAction(context)

    private val watchLaterAction = WatchLaterAction()

    /**
     * Null until leanback calls onCreateSecondaryActions. Visibility set before then is only
     * stored, and it is applied when the row is created.
     */
    private var secondaryActions: ArrayObjectAdapter? = null
    private var isClosedCaptionsVisible = false
    private var isWatchLaterVisible = false
    private var onProgressChangedListener: OnProgressChangedListener? = null

    init {
        // With seeking off, the transport bar does not move the playback position.
        isSeekEnabled = !isLiveEvent
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener?) {
        onProgressChangedListener = listener
    }

    fun setClosedCaptionsVisibility(visible: Boolean) {
        isClosedCaptionsVisible = visible
        updateSecondaryActions()
    }

    fun setWatchLaterVisibility(visible: Boolean) {
        isWatchLaterVisible = visible
        updateSecondaryActions()
    }

    /**
     * Shows whether the current video is on the watch-later list.
     */
    fun setWatchLaterState(active: Boolean) {
        // The MultiAction index picks the icon: 0 is the plain drawable and 1 the active one, in
        // the order WatchLaterAction sets them.
        watchLaterAction.index = if (active) INDEX_SAVED else INDEX_NOT_SAVED
        secondaryActions?.let { adapter ->
            val position = adapter.indexOf(watchLaterAction)
            // When the action is not in the row (hidden, or row not yet created), only the index
            // is kept. The action shows that index when it is next added.
            if (position >= 0) {
                // Rebinds just this one button so the visible icon switches.
                adapter.notifyArrayItemRangeChanged(position, 1)
            }
        }
    }

    override fun onCreateSecondaryActions(adapter: ArrayObjectAdapter) {
        super.onCreateSecondaryActions(adapter)
        // Kept so later visibility changes can rebuild the row after leanback has handed it over.
        secondaryActions = adapter
        updateSecondaryActions()
    }

    private fun updateSecondaryActions() {
        val adapter = secondaryActions ?: return
        // Clearing and re-adding keeps the order closed captions, then watch later, whatever order
        // the flags changed in.
        adapter.clear()
        if (isClosedCaptionsVisible) adapter.add(closedCaptionsAction)
        if (isWatchLaterVisible) adapter.add(watchLaterAction)
    }

    override fun onActionClicked(action: Action) {
        when (action) {
            closedCaptionsAction -> GuidedStepSupportFragment.add(
                fragment.requireActivity().supportFragmentManager,
                PlayerSettingsDialog()
            )
            // Only reports the click; the observer decides what to do and calls setWatchLaterState
            // with the outcome.
            watchLaterAction -> actionClicked.onNext(ActionClicked.WATCH_LATER)
            else -> super.onActionClicked(action)
        }
    }

    override fun onUpdateProgress() {
        super.onUpdateProgress()
        // currentPosition is read after the base class has updated the progress, in milliseconds.
        onProgressChangedListener?.onProgressChanged(currentPosition)
    }

    private inner class WatchLaterAction : PlaybackControlsRow.MultiAction(R.id.tv_action_watch_later) {
        init {
            setDrawables(
                arrayOf(
                    ContextCompat.getDrawable(context, R.drawable.tv_ic_watch_later),
                    ContextCompat.getDrawable(context, R.drawable.tv_ic_watch_later_active)
                )
            )
            val label = context.getString(R.string.watch_later)
            // Both states share one label, so only the icon tells them apart.
            setLabels(arrayOf(label, label))
        }
    }

    private companion object {
        const val INDEX_NOT_SAVED = 0
        const val INDEX_SAVED = 1
    }
}
