/*
 * Pairs a live channel with the id of its category, as an immutable value.
 */
package co.cytero.videoapp.ui.fragment.epg

import co.cytero.core.api.model.LiveChannel

data class CategoryLiveChannel(
    val categoryId: String,
    val channel: LiveChannel,
)
