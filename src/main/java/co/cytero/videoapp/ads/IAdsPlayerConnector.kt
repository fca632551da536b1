package co.cytero.videoapp.ads

import com.google.ads.interactivemedia.v3.api.AdsManager

/**
 * The content player as the IMA ads code sees it: its position and duration in milliseconds.
 */
interface IAdsPlayerConnector {

    val currentPosition: Long

    val duration: Long

    /**
     * The ads for the current video are loaded and about to start.
     */
    fun onIMAAdsLoaded(adsManager: AdsManager)
}

/**
 * A player connector whose surface ads are requested for; AdsManager takes every player connector
 * as one.
 */
interface IAdsSurfaceConnector : IAdsPlayerConnector
