package tv.powr.privacy.ketch.domain

import io.reactivex.Single

/**
 * Looks up the consent the user gave Ketch for the ad and app-set ids in the config.
 */
interface KetchRepository {

    fun getConsentStatus(config: KetchAdConfig): Single<ConsentStatus>
}
