package tv.powr.seriesDetails.adapter

import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import tv.powr.seriesDetails.EpisodeViewData

/**
 * Items with non-null extraInfo go to the Blaze delegate, the rest to the Cytero delegate.
 */
class EpisodeAdapter(onClick: (EpisodeViewData) -> Unit, onContextMenuClicked: (EpisodeViewData) -> Unit) :
    AsyncCompositeDelegateAdapter<EpisodeViewData>(
        EpisodeViewData.Diff,
        EpisodeCyteroAdapter(onClick, onContextMenuClicked),
        EpisodeBlazeAdapter(onClick, onContextMenuClicked)
    )
