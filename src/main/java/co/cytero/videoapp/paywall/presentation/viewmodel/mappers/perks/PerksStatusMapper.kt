/*
 * Turns a list of domain perks into display statuses one at a time and keeps their order. Trial
 * perks become a highlighted formatted string, and default perks become a normal entry that
 * carries their own title.
 */
package co.cytero.videoapp.paywall.presentation.viewmodel.mappers.perks

import co.cytero.common.patterns.Mapper
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R
import co.cytero.videoapp.paywall.domain.entities.Perk
import co.cytero.videoapp.paywall.presentation.entities.PerkStatus
import java.util.Locale

class PerksStatusMapper(
        private val stringResources: StringResources
) : Mapper<List<Perk>, List<PerkStatus>> {
    override fun map(from: List<Perk>): List<PerkStatus> = from.map(::mapSingle)

    private fun mapSingle(from: Perk): PerkStatus {
        return when (from) {
            is Perk.Trial -> {
                // The unit's first character is title-cased in the default locale, so "day"
                // becomes "Day". The duration and that unit then fill the resource format.
                val value = stringResources.getString(R.string.paywall_free_trial_perk, from.duration, from.unit.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() })
                PerkStatus.Highlighted(value)
            }
            is Perk.Default -> {
                PerkStatus.Normal(from.title)
            }
        }
    }

}
