/*
 * Holds the asset id a failure belongs to, with its Throwable cause.
 */
package tv.powr.liveschedule.domain

data class LiveScheduleError(
  val assetId: String,
  val reason: Throwable
)
