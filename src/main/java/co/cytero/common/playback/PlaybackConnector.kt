/*
 * Pairs an ads player connector with the ViewGroup that hosts ads.
 */
package co.cytero.common.playback

import android.view.ViewGroup
import co.cytero.videoapp.ads.IAdsPlayerConnector

abstract class PlaybackConnector {
    abstract val playerConnector: IAdsPlayerConnector

    abstract val adsContainer: ViewGroup
}
