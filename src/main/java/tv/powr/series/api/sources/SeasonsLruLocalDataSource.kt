package tv.powr.series.api.sources

import android.util.LruCache
import tv.powr.koptional.Optional
import tv.powr.koptional.toOptional
import tv.powr.series.domain.models.Season

/**
 * Keeps the season lists of the most recently used series in memory; the least recently used
 * series is dropped once [maxSeries] are stored.
 */
class SeasonsLruLocalDataSource(maxSeries: Int = 20) : SeasonsLocalDataSource {

    private val seasons = LruCache<String, List<Season>>(maxSeries)

    override fun getSeasons(seriesUid: String): Optional<List<Season>> {
        return seasons.get(seriesUid).toOptional()
    }

    override fun saveSeasons(seriesUid: String, seasons: List<Season>) {
        this.seasons.put(seriesUid, seasons)
    }
}
