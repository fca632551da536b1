package tv.powr.series.presentation

import tv.powr.series.domain.models.Season

/**
 * One season tab. [seasonCallback] selects this season.
 */
data class SeasonViewData(
    val number: Int,
    val title: String,
    val seasonCallback: () -> Unit
)

/**
 * A season without a title is labelled with its number.
 */
internal fun Season.toViewData(seasonCallback: () -> Unit): SeasonViewData =
    SeasonViewData(number = number, title = title ?: number.toString(), seasonCallback = seasonCallback)
