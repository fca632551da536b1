package tv.powr.series.api.sources

import tv.powr.koptional.Optional
import tv.powr.series.domain.models.Season

/**
 * Local store of the season lists of series, keyed by series uid.
 */
interface SeasonsLocalDataSource {

    /**
     * None when nothing is stored for the series.
     */
    fun getSeasons(seriesUid: String): Optional<List<Season>>

    fun saveSeasons(seriesUid: String, seasons: List<Season>)
}
