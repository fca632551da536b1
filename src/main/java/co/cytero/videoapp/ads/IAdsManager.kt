/*
 * Declares the ads contract the player side depends on: configuring ads, observing their state,
 * forwarding lifecycle and UI events, and the per-video steps of preparing, completing and
 * generating ads info.
 */
package co.cytero.videoapp.ads

import android.view.ViewGroup

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ads.presenters.AdsInfo

import io.reactivex.Observable

interface IAdsManager {

    fun setBaseConfig(adsConfig: AdsConfig?)

    fun setVideosGroupAdsConfig(adsConfig: AdsConfig?, ignoreDefaultAdsConfig: Boolean)

    fun onAdsStateChanged(): Observable<AdsState>

    fun onActivityPause()

    fun onActivityResume()

    fun onUiEvent(uiEvent: UIEvent)

    /**
     * skipAdsHandler receives a callback and answers true to suppress ads; completion reports
     * whether ads were started.
     */
    fun onVideoPrepared(video: VideoItem, videoGroup: ImaVideoGroup, playerConnector: IAdsPlayerConnector, container: ViewGroup, skipAdsHandler: (((Boolean) -> Unit) -> Unit),
                        completion: (Boolean) -> Unit)

    fun onVideoCompleted(): Boolean

    /**
     * When forcedAdsItem is given, frequency and config checks are bypassed.
     */
    fun generateAdsInfo(videoItem: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector, forcedAdsItem: AdsItem? = null, completion: (AdsInfo?) -> Unit)
}
