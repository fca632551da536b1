package tv.powr.series.api.sources

import co.cytero.core.api.model.Season
import tv.powr.koptional.Optional

/**
 * Local store of the episodes of single seasons, keyed by series uid and season number.
 */
interface EpisodesLocalDataSource {

    /**
     * None when the season's episodes are not stored.
     */
    fun getEpisodes(seriesUid: String, seasonNumber: Int): Optional<Season>

    fun saveEpisodes(seriesUid: String, season: Season)

    fun clearEpisodes(seriesUid: String, seasonNumber: Int)
}
