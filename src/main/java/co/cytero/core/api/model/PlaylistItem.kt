package co.cytero.core.api.model

import java.io.Serializable

/**
 * One entry of a playlist ({source, id, platforms{android{name, id}}}), read by
 * PlaylistItemDeserializer: the id of the item at its source, e.g. a Cytero video uid or an ad.
 */
data class PlaylistItem(
    val id: String,
    val source: String
) : Serializable
