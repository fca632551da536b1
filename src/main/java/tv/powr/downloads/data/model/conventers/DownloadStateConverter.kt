/*
 * Converts a download's State enum to and from the integer Room stores for it, using two
 * @TypeConverter methods that share the private code table below; Room calls stateToInt when
 * writing and intToState when reading, so each code must map back to the same state.
 */
package tv.powr.downloads.data.model.conventers

import androidx.room.TypeConverter
import tv.powr.downloads.data.model.Download

class DownloadStateConverter {

    @TypeConverter
    fun stateToInt(state: Download.State): Int {
        return when (state) {
            Download.State.PREPARING -> PREPARING
            Download.State.QUEUED -> STATE_QUEUED
            Download.State.STOPPED -> STATE_STOPPED
            Download.State.DOWNLOADING -> STATE_DOWNLOADING
            Download.State.COMPLETED -> STATE_COMPLETED
            Download.State.FAILED -> STATE_FAILED
            Download.State.REMOVING -> STATE_REMOVING
            Download.State.RESTARTING -> STATE_RESTARTING
        }
    }

    @TypeConverter
    fun intToState(state: Int): Download.State {
        // An integer with no matching code throws IllegalStateException through error(), so a row
        // holding an unlisted code fails to load instead of getting a default state.
        return when (state) {
            PREPARING -> Download.State.PREPARING
            STATE_QUEUED -> Download.State.QUEUED
            STATE_STOPPED -> Download.State.STOPPED
            STATE_DOWNLOADING -> Download.State.DOWNLOADING
            STATE_COMPLETED -> Download.State.COMPLETED
            STATE_FAILED -> Download.State.FAILED
            STATE_REMOVING -> Download.State.REMOVING
            STATE_RESTARTING -> Download.State.RESTARTING
            else -> error("Unknown encoded state=$state")
        }
    }

    /**
     * These codes are persisted in existing rows, so changing a value makes stored downloads
     * decode to another state or fail.
     */
    private companion object {
        const val PREPARING = -1
        const val STATE_QUEUED = 0
        const val STATE_STOPPED = 1
        const val STATE_DOWNLOADING = 2
        const val STATE_COMPLETED = 3
        const val STATE_FAILED = 4
        const val STATE_REMOVING = 5
        const val STATE_RESTARTING = 7
    }
}
