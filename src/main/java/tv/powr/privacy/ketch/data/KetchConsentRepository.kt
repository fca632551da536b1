/*
 * Fetches consent status from the Ketch API and reduces it to one flag: whether target advertising
 * is permitted.
 */
package tv.powr.privacy.ketch.data

import io.reactivex.Single
import tv.powr.privacy.ketch.data.api.CheckStatusBody
import tv.powr.privacy.ketch.data.api.Identities
import tv.powr.privacy.ketch.data.api.KetchApi
import tv.powr.privacy.ketch.domain.ConsentStatus
import tv.powr.privacy.ketch.domain.KetchAdConfig
import tv.powr.privacy.ketch.domain.KetchRepository

internal class KetchConsentRepository(private val api: KetchApi) : KetchRepository {

    /**
     * The result is Collected(true) only when the response has purposes and isTargetAdvertising is
     * true. A null purposes or a null flag gives Collected(false). API errors pass through the
     * Single unchanged.
     */
    override fun getConsentStatus(config: KetchAdConfig): Single<ConsentStatus> =
        Single.fromCallable {
            // Built inside fromCallable, so the config fields are read only on subscription. The
            // ad ID goes in idfa and the app ID in idfv.
            CheckStatusBody(
                propertyCode = config.propertyCode,
                identities = Identities(idfa = config.adId, idfv = config.appId)
            )
        }.flatMap { param ->
            api.getStatus(config.orgCode, param)
                .map { response ->
                    ConsentStatus.Collected(response.purposes?.isTargetAdvertising == true)
                }
        }
}
