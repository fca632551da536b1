package tv.powr.series.presentation

import tv.powr.seriesDetails.EpisodeViewData

/**
 * The episode list of one season.
 */
sealed class EpisodesState {

    object Loading : EpisodesState()

    data class Data(val episodes: List<EpisodeViewData>) : EpisodesState()
}
