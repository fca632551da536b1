/*
 * Serves the season-episode store from the app's shared cache repository, passing each call
 * straight through with the same series uid and season number, so reads see whatever any other
 * user of that cache has put there.
 */
package tv.powr.series.api.sources

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.Season
import tv.powr.koptional.Optional
import tv.powr.koptional.toOptional

/**
 * Stores season episodes in the app's in-memory [ICacheRepository].
 */
class EpisodesLocalDataSourceCacheAdapter(
    private val cacheRepository: ICacheRepository
) : EpisodesLocalDataSource {

    /**
     * The cache's nullable result is wrapped as an Optional, so a season with nothing stored comes
     * back as None rather than as null.
     */
    override fun getEpisodes(seriesUid: String, seasonNumber: Int): Optional<Season> {
        return cacheRepository.getSeasonEpisodes(seriesUid, seasonNumber).toOptional()
    }

    override fun saveEpisodes(seriesUid: String, season: Season) {
        cacheRepository.putSeasonEpisodes(seriesUid, season)
    }

    override fun clearEpisodes(seriesUid: String, seasonNumber: Int) {
        cacheRepository.removeSeasonEpisodes(seriesUid, seasonNumber)
    }
}
