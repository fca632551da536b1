/*
 * Decides, from server-supplied start and end strings and the current clock, whether a live event
 * has started or ended and how far it has progressed. Events whose type is "link" count as VOD and
 * are judged by their end time, while other types rely on the ended flag. getCurrentDate is open
 * so subclasses can supply the clock, and each check reads it afresh.
 */
package co.cytero.core.api.model

import co.cytero.videoapp.util.DateUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Calendar
import java.util.Date

open class LiveEvent : Serializable {
    @SerializedName("ended")
    var ended: Boolean = false

    @SerializedName("is247")
    private var is24by7LiveEvent: Boolean = false

    @SerializedName("start")
    var startTime: String = ""

    @SerializedName("end")
    var endTime: String = ""

    @SerializedName("type")
    var type: String = ""

    fun is24by7LiveEvent(): Boolean {
        return is24by7LiveEvent
    }

    fun set24by7LiveEvent(is24by7LiveEvent: Boolean) {
        this.is24by7LiveEvent = is24by7LiveEvent
    }

    fun isVOD(): Boolean {
        return type == LINK
    }

    /**
     * A VOD has ended once now is past endTime; other types go by the server's ended flag alone.
     */
    fun isEventEnded(): Boolean {
        return if (isVOD()) {
            isVodEnded()
        } else {
            ended
        }
    }

    /**
     * A non-VOD event flagged ended never counts as started, even after its start time; a VOD
     * counts only while now is inside its start–end window.
     */
    fun isEventStarted(): Boolean {
        return if (ended && !isVOD()) {
            false
        } else if (isVOD()) {
            started() && !isVodEnded()
        } else {
            started()
        }
    }

    /**
     * Milliseconds since startTime, e.g. start 10:00 and now 10:05 gives 300000; 0 when the start
     * is unparsable or still ahead.
     */
    val progressForVOD: Long
        get() {
            val startTime = getLiveEventStartDate() ?: return 0
            val pastTime = getCurrentDate().time - startTime.time
            return if (pastTime >= 0) {
                pastTime
            } else {
                // broadcast not started yet
                0
            }
        }

    protected fun started(): Boolean {
        val startTime = getLiveEventStartDate()
        // The comparison is strict, so at the exact start instant this is still false, and an
        // unparsable start never counts as started.
        return startTime != null && getCurrentDate().compareTo(startTime) > 0
    }

    private fun isVodEnded(): Boolean {
        val endTime = getLiveEventEndDate()
        return endTime != null && getCurrentDate().compareTo(endTime) > 0
    }

    protected open fun getCurrentDate(): Date {
        return Calendar.getInstance().time
    }

    private fun getLiveEventStartDate(): Date? {
        return parseDate(startTime)
    }

    private fun getLiveEventEndDate(): Date? {
        return parseDate(endTime)
    }

    private fun parseDate(textTime: String): Date? {
        return DateUtils.parseDate(textTime)
    }

    companion object {
        private const val LINK = "link"
    }
}
