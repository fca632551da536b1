/*
 * Turns day-grouped live schedules into sectioned list data for the schedule screen. Each day
 * becomes a section whose id is that day's start in milliseconds, and each event becomes a
 * thumbnail row.
 */
package tv.powr.liveschedule.ui.viewmodel

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import co.cytero.core.api.model.VideoItem
import tv.powr.core.ui.adapters.SectionViewData
import tv.powr.core.ui.adapters.ThumbnailViewData
import tv.powr.liveschedule.domain.LiveSchedule

/**
 * One section per schedule day, titled with the weekday and date; each event shows its channel
 * and start time.
 */
class LiveScheduleMapper(private val context: Context) : (List<LiveSchedule>) -> List<SectionViewData> {

    override fun invoke(schedules: List<LiveSchedule>): List<SectionViewData> {
        // The time format is read once per call and shared by every event row; it follows the
        // device's 12/24-hour setting.
        val timeFormat = DateFormat.getTimeFormat(context)
        return schedules.map { schedule ->
            val dayMillis = schedule.startDate.toDate().time
            // The same day millis serve as the section's stable id and as the input for the
            // weekday-and-date title.
            SectionViewData(
                id = dayMillis,
                title = DateUtils.formatDateTime(
                    context,
                    dayMillis,
                    DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE
                ),
                items = schedule.events.map { event -> event.toThumbnail(timeFormat) }
            )
        }
    }

    /**
     * The id comes from the uid's hash, so the same event keeps its id across mappings. A missing
     * title becomes empty, and a missing or unparsable start time leaves extraInfo null.
     */
    private fun VideoItem.toThumbnail(timeFormat: java.text.DateFormat) = ThumbnailViewData(
        id = uid.hashCode().toLong(),
        uid = uid,
        title = title ?: "",
        groupInfo = firstChannel?.title,
        extraInfo = co.cytero.videoapp.util.DateUtils.parseDate(liveEvent?.startTime)?.let(timeFormat::format),
        thumbnail = thumbnail,
        isLive = isLiveEventStarted
    )
}
