package tv.powr.liveschedule.data.source

import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.util.DateUtils
import org.joda.time.LocalDate
import tv.powr.liveschedule.domain.LiveSchedule

/**
 * Groups the first [maxEvents] events by the local day they start on, earliest day first, keeping
 * their order within a day. An event without a start time counts as today's.
 */
internal fun List<VideoItem>.toLiveSchedule(maxEvents: Int): List<LiveSchedule> =
    take(maxEvents)
        .groupBy { event -> DateUtils.parseDate(event.liveEvent?.startTime)?.let { LocalDate(it) } ?: LocalDate.now() }
        .toSortedMap()
        .map { (day, events) -> LiveSchedule(day, events) }
