package co.cytero.videoapp.paywall.domain.services

import co.cytero.videoapp.paywall.domain.entities.Perk
import co.cytero.videoapp.paywall.domain.entities.TrialDuration
import io.reactivex.Single

interface PerksService {

    /**
     * The perks to show for a subscription with this trial and the funnel's perk titles.
     */
    fun createPerks(trialDuration: TrialDuration, perks: List<String>): Single<List<Perk>>
}
