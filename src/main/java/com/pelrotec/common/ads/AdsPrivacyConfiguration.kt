/*
 * Holds whether ad tracking is limited and which advertising id to report.
 */
package com.pelrotec.common.ads

data class AdsPrivacyConfiguration(
    val limitAdTracking: Boolean,
    val userAdvertisingId: String
)
