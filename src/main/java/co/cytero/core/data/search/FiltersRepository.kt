/*
 * Builds the list of search filters to offer from the consumer's search options and an ordered
 * string array of type keys. The filters Single maps the consumer from ConsumerProvider, walks the
 * array's keys in their given order, and keeps a filter only where a key matches and its show flag
 * is set.
 */
package co.cytero.core.data.search

import androidx.annotation.StringRes
import co.cytero.core.api.model.SearchOptions
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R
import io.reactivex.Single

interface FiltersRepository {
    val filters: Single<List<Filter>>

    class Impl(
        stringResources: StringResources,
        consumerProvider: ConsumerProvider
    ) : FiltersRepository {

        companion object {
            private const val MOVIES_KEY = "movies"
            private const val SERIES_KEY = "series"
            private const val VIDEOS_KEY = "videos"
            private const val LIVE_EVENTS_KEY = "live"
            private const val EPISODES_KEY = "episodes"
        }

        override val filters: Single<List<Filter>>

        init {
            // Built once in init; a consumer without searchOptions falls back to a default
            // SearchOptions().
            filters = consumerProvider.getConsumer().map { consumer ->
                val searchOptions = consumer.searchOptions ?: SearchOptions()
                mutableListOf<Filter>().apply {
                    // Output order follows the resource array, not the enum; a key listed twice
                    // gives its filter twice, and unknown keys are dropped.
                    stringResources.getStrings(R.array.sorted_search_types).forEach {
                        val filter = when {
                            searchOptions.showMovies && it == MOVIES_KEY -> Filter.Movies
                            searchOptions.showSeries && it == SERIES_KEY -> Filter.Series
                            searchOptions.showVideos && it == VIDEOS_KEY -> Filter.Videos
                            searchOptions.showLive && it == LIVE_EVENTS_KEY -> Filter.LiveEvents
                            searchOptions.showEpisodes && it == EPISODES_KEY -> Filter.Episodes
                            else -> null
                        }
                        // Disabled or unmatched keys give null and add nothing, so if every flag
                        // is off the list is empty.
                        filter?.let(::add)
                    }
                }
            }
        }
    }

    /**
     * Each filter carries the string resource id of its display title.
     */
    enum class Filter(@StringRes val title: Int) {
        Movies(R.string.search_filter_movies),
        Series(R.string.search_filter_series),
        Videos(R.string.search_filter_videos),
        LiveEvents(R.string.search_filter_live),
        Episodes(R.string.search_filter_episodes)
    }
}
