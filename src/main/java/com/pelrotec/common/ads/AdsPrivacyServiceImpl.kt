/*
 * Reads the device's advertising info through Google Play services when subscribed and turns it
 * into an AdsPrivacyConfiguration, falling back to the app-supplied id.
 */
package com.pelrotec.common.ads

import co.cytero.videoapp.CyteroApplication

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import io.reactivex.Single

class AdsPrivacyServiceImpl(private val applicationAdvertisingId: String) : AdsPrivacyService {

    override fun getAdsPrivacyConfiguration(): Single<AdsPrivacyConfiguration> = Single
        .fromCallable {
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(CyteroApplication.getInstance())
            val limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled
            // With limit ad tracking on, or a null device id, the application id is used instead.
            val userAdvertisingId = if (limitAdTracking) applicationAdvertisingId
            else advertisingIdInfo.id ?: applicationAdvertisingId
            return@fromCallable AdsPrivacyConfiguration(limitAdTracking, userAdvertisingId)
        }
        .onErrorReturnItem(AdsPrivacyConfiguration(true, applicationAdvertisingId))
}
