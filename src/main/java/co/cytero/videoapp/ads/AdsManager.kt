/*
 * Decides whether each video gets ads and which ones, then plays them through one reused ImaAds
 * instance. Callers supply a default config and a per-group config, lifecycle and UI events, and
 * per-video callbacks. In onVideoPrepared, generateAdsInfo checks the active config and the
 * frequency counters, picks a VMAP or VAST presenter and returns the result on the main thread.
 * skipAdsHandler can then veto the ads, and otherwise initAdsInfo loads them. Ad state goes into a
 * BehaviorSubject that onAdsStateChanged exposes, and the frequency counters are shared mutable
 * state that clear resets.
 */
package co.cytero.videoapp.ads

import android.media.AudioManager
import android.view.ViewGroup

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.presenters.AdsInfo
import co.cytero.videoapp.ads.presenters.AdsPresenter
import co.cytero.videoapp.ads.presenters.VastAdsPresenter
import co.cytero.videoapp.ads.presenters.VmapAdsPresenter
import co.cytero.videoapp.util.LogTags

import com.pelrotec.common.ads.UserIdProvider

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import kotlin.properties.Delegates

import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.privacy.PrivacyProvider

class AdsManager (
        private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
        private val userIdProvider: UserIdProvider,
        private val privacyProvider: PrivacyProvider,
        internal val audioManager: AudioManager): IAdsManager {

    /**
     * Created lazily by initAdsInfo; until then the lifecycle and completion calls do nothing or
     * fall back to defaults.
     */
    private var imaAds: ImaAds? = null

    // Ads State

    private val mAdsState = BehaviorSubject.create<AdsState>()

    private var adsInfoDisposable: Disposable? by Delegates.observable(null) { _, _, _ ->
    }

    fun changeState(adsState: AdsState) {
        mAdsState.onNext(adsState)
    }

    /**
     * A BehaviorSubject replays the latest state to each new subscriber; logging runs before
     * distinctUntilChanged, so a repeated state is logged but not emitted again.
     */
    override fun onAdsStateChanged(): Observable<AdsState> {
        return mAdsState
                .doOnNext { DPLog.dt(LogTags.ADS_MANAGER, "onAdsStateChanged $it") }
                .distinctUntilChanged()
    }

    // Config

    var adsConfig: AdsConfig? = null
    private var videosGroupAdsConfig: AdsConfig? = null
    private var mIgnoreDefAdsConfig:Boolean = false

    override fun setBaseConfig(adsConfig: AdsConfig?) {
        this.adsConfig = adsConfig
    }

    /**
     * A new group config always resets the frequency counters via clear, so the next eligible
     * video shows ads at once.
     */
    override fun setVideosGroupAdsConfig(adsConfig: AdsConfig?,
                                         ignoreDefaultAdsConfig: Boolean) {
        mIgnoreDefAdsConfig = ignoreDefaultAdsConfig
        videosGroupAdsConfig = adsConfig
        clear()
    }

    private fun isAdsRequired(): Boolean {
        // The ignore flag turns off only the default config; an enabled group config still requires ads.
        return (videosGroupAdsConfig?.isEnabled ?: false) || (!mIgnoreDefAdsConfig && (adsConfig?.isEnabled ?: false))
    }

    /**
     * If there is no group config and the ignore flag is set, no config is used; otherwise an
     * enabled group config wins over an enabled default one. A group config that is present but
     * disabled still lets an enabled default config through, even with the ignore flag set.
     */
    private fun getActiveConfig(): AdsConfig? = when {
        videosGroupAdsConfig != null || !mIgnoreDefAdsConfig -> when {
            videosGroupAdsConfig?.isEnabled ?: false -> videosGroupAdsConfig
            adsConfig?.isEnabled ?: false -> adsConfig // fallback to default config
            else -> null
        }
        else -> null
    }

    // LIFE CYCLE

    override fun onActivityPause() {
        imaAds?.pause()
    }

    override fun onActivityResume() {
        imaAds?.resume()
    }

    override fun onUiEvent(uiEvent: UIEvent) {
        when (uiEvent) {
            // FORCE_STOPPED is emitted before IDLE so that a subscriber already at IDLE still sees
            // a change despite distinctUntilChanged.
            UIEvent.VIDEO_CHANGED -> {
                forceStopImaAds()
                 changeState(AdsState.FORCE_STOPPED)
                changeState(AdsState.IDLE)
            }
            UIEvent.BACK_PRESSED, UIEvent.ACTIVITY_DESTROYED -> {
                forceStopImaAds()
                 changeState(AdsState.FORCE_STOPPED)
                changeState(AdsState.IDLE)
            }
            else -> {
            }
        }
    }

    /**
     * Disposing first drops any pending ads-info result, so its completion is never called for the
     * old video.
     */
    private fun forceStopImaAds() {
        adsInfoDisposable?.dispose()
        imaAds?.forceStop()
    }

    // ADS Loading

    private var isCounterStarted: Boolean = true
    private var videosAfterAdsCount = 0
    private var frequencyIndex = 0

    /**
     * With no ImaAds yet, this reports true.
     */
    override fun onVideoCompleted(): Boolean {
        return imaAds?.onVideoCompleted() ?: true
    }

    override fun generateAdsInfo(videoItem: ImaVideoItem,
                                 videoGroup: ImaVideoGroup,
                                 surfaceConnector: IAdsSurfaceConnector,
                                 forcedAdsItem: AdsItem?,
                                 completion: (AdsInfo?) -> Unit) {
        DPLog.d(LogTags.ADS_MANAGER, "generateVideoAdsInfo")
        // A forced ad item skips the required-ads check, the compatibility check and the frequency
        // counters entirely, and leaves the counters untouched.
        forcedAdsItem?.let { adsItem ->
            adsInfoDisposable = generateAdsInfo(
                    getActiveConfig(),
                    adsItem,
                    videoItem,
                    videoGroup,
                    surfaceConnector)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // None becomes null; a present result is tagged PlaylistItem before it is
                        // handed on.
                        val adsInfo = it.toNullable()
                        adsInfo?.type = AdsInfo.Type.PlaylistItem
                        completion(adsInfo)
                    }, {
                        // On error, completion receives null.
                        DPLog.e(it)
                        completion(null)
                    })
            return
        }

        if (!isAdsRequired() || !videoItem.isAdsCompatible) {
            DPLog.it(TAG, "Skipping ads for [%s]", videoItem.itemsTitle)
            completion(null)
            return
        }

        getActiveConfig()?.let { adsConfig ->
            DPLog.dt(TAG, "Current ads config: %s", getActiveConfig())
            // Example with frequency [2, 3] after clear: call 1 shows ads (counter not started,
            // count becomes 1); call 2 skips (count 2); call 3 hits 2 == 2, shows ads, count
            // resets to 1 and the index moves to 1; calls 4 and 5 skip; call 6 hits 3 == 3 and
            // shows ads.
            val frequency: Int? = adsConfig.frequency[frequencyIndex]
            val isFrequencyReached = frequency != null && frequency == videosAfterAdsCount

            // The first video after clear always gets ads, because clear sets isCounterStarted to
            // false.
            val needToShowAds = !isCounterStarted || isFrequencyReached

            isCounterStarted = true

            if (needToShowAds) {
                videosAfterAdsCount = 1
            } else {
                videosAfterAdsCount++
            }

            if (isFrequencyReached) {
                // The index wraps, so the frequency list is cycled through repeatedly.
                frequencyIndex = (frequencyIndex + 1) % (adsConfig.frequency.size)
                DPLog.dt(TAG, "Frequency index changed: [%s]", frequencyIndex)
            }

            if (needToShowAds) {
                // Replacing the disposable lets forceStopImaAds cancel this request; the result is
                // delivered on the main thread.
                adsInfoDisposable = generateAdsInfo(
                        adsConfig,
                        adsConfig.source,
                        videoItem,
                        videoGroup,
                        surfaceConnector)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            completion(it.toNullable())
                        }, {
                            DPLog.e(it)
                            completion(null)
                        })
            } else {
                completion(null)
            }
        } ?: run {
            completion(null)
        }
    }

    /**
     * The casts throw ClassCastException if the video is not an ImaVideoItem or the connector is
     * not an IAdsSurfaceConnector. completion gets true only when ads were generated, not vetoed,
     * and handed to initAdsInfo.
     */
    override fun onVideoPrepared(video: VideoItem,
                                 videoGroup: ImaVideoGroup,
                                 playerConnector: IAdsPlayerConnector,
                                 container: ViewGroup,
                                 skipAdsHandler: (((Boolean) -> Unit) -> Unit),
                                 completion: (Boolean) -> Unit) {
        DPLog.dt(LogTags.ADS_MANAGER, "onVideoPrepared")
        // skipAdsHandler reports whether the generated ads have to be skipped
        generateAdsInfo(
                video as ImaVideoItem,
                videoGroup,
                playerConnector as IAdsSurfaceConnector) { adsInfo ->
            if (adsInfo != null) {
                // skipAdsHandler gets a callback and may answer later; completion is not called
                // until it answers.
                skipAdsHandler { needToHideAds ->
                    if (needToHideAds) {
                        completion(false)
                    } else {
                        completion(initAdsInfo(adsInfo, playerConnector, container, audioManager))
                    }
                }
            } else {
                completion(false)
            }
        }
    }

    /**
     * One ImaAds instance is kept and cleared between uses instead of being recreated. LOADING is
     * emitted before init, so subscribers see it before any state ImaAds reports, and the method
     * always returns true.
     */
    internal fun initAdsInfo(generatedAdsInfo: AdsInfo,
                             playerConnector: IAdsPlayerConnector,
                             container: ViewGroup,
                             audioManager: AudioManager): Boolean {
        if (imaAds == null) {
            imaAds = ImaAds(this)
        } else {
            imaAds?.clear()
        }

        changeState(AdsState.LOADING)
        imaAds?.init(
                generatedAdsInfo,
                playerConnector,
                container, audioManager)

        return true
    }

    /**
     * isVmap is checked before isVast; if neither is set, the result is an empty Optional, not an
     * error. A new presenter is built for every request.
     */
    private fun generateAdsInfo(adsConfig: AdsConfig?, src: AdsItem, videoItem: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector): Single<Optional<AdsInfo>> {

        val presenter: AdsPresenter? = when {
            src.isVmap -> VmapAdsPresenter(urlPlaceholdersProcessor, userIdProvider, privacyProvider)
            src.isVast -> VastAdsPresenter(urlPlaceholdersProcessor, userIdProvider, privacyProvider)
            else -> null
        }

        return presenter?.generateAdsInfo(adsConfig, src, videoItem, videoGroup, surfaceConnector)
                ?: Single.just(None)
    }

    /**
     * Resets only the frequency counters; the configs and the ImaAds instance stay as they are.
     */
    fun clear() {
        DPLog.checkpoint(TAG)

        videosAfterAdsCount = 0
        isCounterStarted = false
        frequencyIndex = 0
    }

    companion object {
        private val TAG = LogTags.ADS
    }
}
