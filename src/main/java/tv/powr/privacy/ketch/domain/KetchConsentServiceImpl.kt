/*
 * Resolves the user's consent status and stores a matching US privacy string. getConsentStatus
 * loads the config from KetchProvider, then fetches the advertising ID and the app set ID in
 * parallel on the io scheduler. It combines both IDs with the config into a KetchAdConfig and
 * passes that to the repository. A Collected result is saved through KetchStorage. Any error in
 * the chain, including a missing config, ends as NotCollected.
 */
package tv.powr.privacy.ketch.domain

import com.pelrotec.common.ads.AdsPrivacyService
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import tv.powr.common.AppSetIdService
import tv.powr.privacy.ketch.data.KetchStorage
import tv.powr.privacy.ketch.domain.ConsentStatus.Collected
import tv.powr.privacy.ketch.domain.ConsentStatus.NotCollected

class KetchConsentServiceImpl(
        private val repository: KetchRepository,
        private val ketchProvider: KetchProvider,
        private val userPrivacyPreferences: KetchStorage,
        private val adIdService: AdsPrivacyService,
        private val appSetIdService: AppSetIdService
) : KetchConsentService {

    override fun getConsentStatus(): Single<ConsentStatus> = ketchProvider
            .provide().flatMap { maybeKetchSettings ->
                val ketchSettings = maybeKetchSettings.toNullable()
                        ?: throw IllegalStateException("Ketch is not initialized")
                val adId = adIdService.adsPrivacyConfiguration
                        .subscribeOn(Schedulers.io())

                val appId = appSetIdService.appSetIdInfo
                        .subscribeOn(Schedulers.io())

                // zip emits only after both IDs arrive; if either source fails, the whole Single
                // fails.
                Single.zip(adId, appId) { id, setId ->
                    KetchAdConfig(
                            propertyCode = ketchSettings.propertyName,
                            orgCode = ketchSettings.orgCode,
                            adId = id.userAdvertisingId,
                            appId = setId.id
                    )
                }
            }
            .flatMap(repository::getConsentStatus)
            .doOnSuccess(::saveConsentStatusOnSuccess)
            .onErrorReturnItem(NotCollected)

    /**
     * Only a Collected status writes a string; NotCollected leaves whatever was saved before
     * unchanged.
     */
    internal fun saveConsentStatusOnSuccess(status: ConsentStatus) {
        if (status is Collected) {
            val usPrivacy = if (status.isTargetAdvertising) {
                US_PRIVACY_CONSENT
            } else {
                US_PRIVACY_NOT_CONSENT
            }

            userPrivacyPreferences.saveUSPrivacyString(usPrivacy)
        }
    }

    private companion object {
        private const val US_PRIVACY_CONSENT = "1YNN"
        private const val US_PRIVACY_NOT_CONSENT = "1YYN"
    }
}
