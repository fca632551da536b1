package tv.powr.privacy.ketch.domain.mappers

import tv.powr.privacy.ketch.data.Ketch
import tv.powr.privacy.ketch.domain.KetchConfig

/**
 * Picks one platform's block of the remote Ketch settings; null when that block is incomplete.
 */
fun interface KetchSettingsMapper {

    fun map(settings: Ketch): KetchConfig?
}
