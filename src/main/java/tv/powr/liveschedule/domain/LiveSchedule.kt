/*
 * Pairs a schedule's start date with the video items listed as its events.
 */
package tv.powr.liveschedule.domain

import co.cytero.core.api.model.VideoItem
import org.joda.time.LocalDate

data class LiveSchedule(
  val startDate: LocalDate,
  val events: List<VideoItem>
)
