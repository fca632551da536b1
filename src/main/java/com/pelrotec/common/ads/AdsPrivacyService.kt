package com.pelrotec.common.ads

import io.reactivex.Single

/**
 * Tells whether the user limits ad tracking and which advertising id ad requests may carry.
 */
interface AdsPrivacyService {

    fun getAdsPrivacyConfiguration(): Single<AdsPrivacyConfiguration>
}
