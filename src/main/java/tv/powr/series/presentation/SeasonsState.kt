package tv.powr.series.presentation

/**
 * The season tabs and the episodes of the selected season.
 */
sealed class SeasonsState {

    object Loading : SeasonsState()

    /**
     * With no season to select, [episodesState] is an empty episode list.
     */
    data class Data(
        val seasons: List<SeasonViewData>,
        val episodesState: EpisodesState = EpisodesState.Data(emptyList())
    ) : SeasonsState()
}
