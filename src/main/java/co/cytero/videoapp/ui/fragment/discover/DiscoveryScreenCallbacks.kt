package co.cytero.videoapp.ui.fragment.discover

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Playlist

/**
 * What the discover screen asks of the activity that hosts it: the screens it pushes.
 */
interface DiscoveryScreenCallbacks {

    fun onChannelDetailsClick(channel: Channel)

    fun onPlaylistSelected(playlist: Playlist)
}
