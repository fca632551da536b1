/*
 * Builds the user id for ad tracking by zipping the device's ad privacy settings, fetched on the
 * io scheduler, with the first session user.
 */
package com.pelrotec.common.ads

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.auth.SessionManager
import co.cytero.extenstions.rx2.takeFirst
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Single

import tv.powr.koptional.None

class AdTrackingUserIdProvider(
    private val adsPrivacyService: AdsPrivacyService,
    private val sessionManager: SessionManager,
    private val applicationSettings: ApplicationSettings,
    private val schedulers: SchedulersSet
) : UserIdProvider {

    override fun provideId(): Single<String> {
        val adsPrivacySingle = adsPrivacyService.getAdsPrivacyConfiguration()
            .subscribeOn(schedulers.io)
        // Uses only the first user emission, defaulting to None if the stream completes empty.
        val userSingle = sessionManager.user.takeFirst().single(None)

        return Single.zip(adsPrivacySingle, userSingle) { adPrivacy, user ->
            if (applicationSettings.getIgnoreTrackingForUserId() || !adPrivacy.limitAdTracking) {
                user.toNullable()?.id ?: "0"
            } else {
                "0"
            }
        }
    }
}
