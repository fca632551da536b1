/*
 * Turns a trial duration and the funnel's perk texts into a list of perks, with an optional trial
 * perk placed first.
 */
package co.cytero.videoapp.paywall.domain.services.impl

import co.cytero.videoapp.paywall.domain.entities.Perk
import co.cytero.videoapp.paywall.domain.entities.TrialDuration
import co.cytero.videoapp.paywall.domain.services.PerksService
import io.reactivex.Single

class PerksServiceImpl : PerksService {

    override fun createPerks(
        trialDuration: TrialDuration,
        perks: List<String>
    ): Single<List<Perk>> {
        return Single.just(mutableListOf<Perk>())
            .map { modifiedPerks ->
                val trial = createTrialPerk(trialDuration)
                // Example: value 7, unit "day" and perks [A, B] give [Trial(7, day), Default(A),
                // Default(B)].
                trial?.let(modifiedPerks::add)
                for (perk in perks) {
                    modifiedPerks.add(Perk.Default(perk))
                }
                modifiedPerks
            }
    }

    private fun createTrialPerk(trialDuration: TrialDuration): Perk? {
        // An empty unit means no trial, whatever the value.
        if (trialDuration.unit.isEmpty()) return null
        return Perk.Trial(trialDuration.value, trialDuration.unit)
    }

}
