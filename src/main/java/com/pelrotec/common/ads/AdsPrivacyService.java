package com.pelrotec.common.ads;

import io.reactivex.Single;

/**
 * Tells whether the user limits ad tracking and which advertising id ad requests may carry.
 * Java, so that Kotlin callers may read it as the property adsPrivacyConfiguration too.
 */
public interface AdsPrivacyService {

    Single<AdsPrivacyConfiguration> getAdsPrivacyConfiguration();
}
