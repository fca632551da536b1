package co.cytero.tvapp.ui.viewmodel.epg.viewdata

import co.cytero.core.data.entity.AccessType
import co.cytero.core.data.entity.EpgChannelId

/**
 * One row of the TV guide: a category header or a channel of that category. Data classes, so a
 * channel is found again in a new list by equality (indexOf).
 */
sealed class EpgViewData {

    data class Header(
        val id: String,
        val title: String
    ) : EpgViewData()

    /**
     * number is null when the guide hides channel numbers; categoryId is the id of the Header
     * the channel is listed under.
     */
    data class Channel(
        val id: EpgChannelId,
        val categoryId: String,
        val number: String?,
        val title: String,
        val logo: String,
        val accessType: AccessType,
        val programs: List<EpgProgram>
    ) : EpgViewData()
}
