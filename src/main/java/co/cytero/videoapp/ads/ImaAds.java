/*
 * Drives IMA SDK ad playback around a content video. init tears down any earlier ads manager and
 * loader, builds a new loader tied to the container view and requests ads; when the SDK returns
 * its ads manager, adsLoadedListener initializes it and hands it to the player connector. IMA
 * events then arrive in onAdEvent and onAdError, which show or hide the container, keep flags for
 * whether an ad is showing, whether all ads are done and whether content has finished, and pass
 * states on to the owning AdsManager. pause and resume record the host's pause state so that an ad
 * loading later starts paused, while forceStop and clear release or detach objects and reset the
 * flags.
 */
package co.cytero.videoapp.ads;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.presenters.AdsInfo;
import co.cytero.videoapp.util.LogTags;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.Map;

public class ImaAds implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    /**
     * Milliseconds allowed for the VAST response, passed to setVastLoadTimeout (7 s).
     */
    private static final float ADS_VAST_LOAD_TIMEOUT = 7000;
    private static final String TAG = LogTags.ADS;
    /**
     * Milliseconds allowed for ad media to load, passed to setLoadVideoTimeout (10 s).
     */
    private static final int ADS_VIDEO_LOAD_TIMEOUT = 10000;
    /**
     * Owning manager that receives every AdsState change made here.
     */
    private final AdsManager mAdsManager;
    private ViewGroup mContainer;
    private AdsLoader mAdsLoader;
    /**
     * Written with its full name because this package has its own AdsManager type; it is set by
     * adsLoadedListener and nulled on ALL_ADS_COMPLETED or in init.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager mImaAdsManager;
    private ImaSdkFactory mSdkFactory;
    /**
     * Set in init and nulled by clear and by forceStop, so the progress provider and the loaded
     * listener check for null before using it.
     */
    @Nullable
    private IAdsPlayerConnector mPlayerConnector;
    /**
     * Last event type seen, used only to decide whether to log a type change.
     */
    private AdEvent.AdEventType prevAdEventType = null;
    /**
     * Host pause state, kept even when no ad is showing so that LOADED can pause a newly started
     * ad.
     */
    private boolean mIsManagerPaused = false;
    private boolean mIsAdDisplaying = false;
    /**
     * True means no ad break is pending; onVideoCompleted returns it.
     */
    private boolean mAllAdsCompleted = true; // initial state
    /**
     * Once true, ALL_ADS_COMPLETED also reports CONTENT_AND_ADS_COMPLETED.
     */
    private boolean mContentCompleted = false;

    public ImaAds(@NonNull AdsManager adsManager) {
        mAdsManager = adsManager;
    }

    /**
     * Starts a new ad session. Because the old manager is destroyed and nulled before forceStop
     * runs, forceStop here only releases the previous loader and leaves the flags as they were.
     */
    @MainThread
    public void init(
            @NonNull AdsInfo adsInfo,
            @NonNull IAdsPlayerConnector playerConnector,
            @NonNull ViewGroup container,
            @NonNull AudioManager audioManager) {
        DPLog.checkpoint(TAG);

        mContainer = container;

        if (mImaAdsManager != null) {
            mImaAdsManager.destroy();
            mImaAdsManager = null;
        }

        forceStop();

        mSdkFactory = ImaSdkFactory.getInstance();

        final VideoAdPlayerAdapter adPlayerAdapter = new VideoAdPlayerAdapter(container, audioManager);

        ImaSdkSettings settings = mSdkFactory.createImaSdkSettings();
        AdDisplayContainer adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(container, adPlayerAdapter);
        // The loader is built with the application context rather than the container's context.
        Context context = CyteroApplication.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(
                context,
                settings,
                adDisplayContainer);
        // Both listeners are attached before requestAds, so that the response and any load error
        // reach this object.
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);

        // Set before requestAds so that the content progress provider can query the player from
        // the first poll.
        mPlayerConnector = playerConnector;

        // For PlaylistItem ads the content counts as already completed, so the state
        // CONTENT_AND_ADS_COMPLETED is reported to adsManager after all ads have played
        if (adsInfo.getType() == AdsInfo.Type.PlaylistItem) {
            mContentCompleted = true;
        }

        requestAds(adsInfo);
    }

    /**
     * Detaches the player and the container so that later events leave the views alone; the loader
     * and the ads manager are not released here.
     */
    @MainThread
    void clear() {
        Log.d(TAG, "ControlsState ImaAds clear");
        mPlayerConnector = null;
        mContainer = null;
        clearFlags();
    }

    /**
     * Runs when the SDK delivers its ads manager. It applies the video load timeout, registers
     * this object for events and errors, initializes the manager, and notifies the connector only
     * if one is still attached.
     */
    private final AdsLoader.AdsLoadedListener adsLoadedListener =
            new AdsLoader.AdsLoadedListener() {
                @Override
                public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                    AdsRenderingSettings adsRenderingSettings =
                            ImaSdkFactory.getInstance().createAdsRenderingSettings();
                    adsRenderingSettings.setLoadVideoTimeout(ADS_VIDEO_LOAD_TIMEOUT);
                    mImaAdsManager = adsManagerLoadedEvent.getAdsManager();
                    mImaAdsManager.addAdErrorListener(ImaAds.this);
                    mImaAdsManager.addAdEventListener(ImaAds.this);
                    mImaAdsManager.init(adsRenderingSettings);
                    if (mPlayerConnector != null) {
                        mPlayerConnector.onIMAAdsLoaded(mImaAdsManager);
                    }
                }
            };

    @MainThread
    private void requestAds(@NonNull AdsInfo adsInfo) {
        DPLog.dt(TAG, "IMA ads info: [%s]", adsInfo);
        // The container stays invisible until CONTENT_PAUSE_REQUESTED makes it visible.
        hideAdsContainer();
        AdsRequest adsRequest = mSdkFactory.createAdsRequest();
        adsRequest.setAdTagUrl(adsInfo.getAdTagUrl());
        final String adsResponse = adsInfo.getAdsResponse();
        // When an inline VAST response is given, the SDK uses it instead of fetching the ad tag
        // URL.
        if (adsResponse != null) {
            adsRequest.setAdsResponse(adsResponse);
        }
        // The SDK polls this to time ad breaks. It reports not ready while an ad is showing, with
        // no player, or when the duration is zero or less; otherwise it returns the player's
        // position and duration, for example 30000 and 600000.
        adsRequest.setContentProgressProvider(() -> {
            if (mIsAdDisplaying || mPlayerConnector == null || mPlayerConnector.getDuration() <= 0) {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
            return new VideoProgressUpdate(
                    mPlayerConnector.getCurrentPosition(),
                    mPlayerConnector.getDuration());
        });
        adsRequest.setAdWillAutoPlay(true);
        adsRequest.setVastLoadTimeout(ADS_VAST_LOAD_TIMEOUT);
        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(adsRequest);
        // Counted when the request is sent, whether or not an ad ever loads.
        AnalyticsHelper.onAdRequested();
    }

    private void hideAdsContainer() {
        if (mContainer != null) {
            mContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void showAdsContainer() {
        if (mContainer != null) {
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    @MainThread
    public void pause() {
        DPLog.checkpoint(TAG);
        // Only pauses while an ad is shown; the flag is always remembered so the LOADED case can
        // keep a new ad paused.
        mIsManagerPaused = true;
        if (mImaAdsManager != null && mIsAdDisplaying) {
            mImaAdsManager.pause();
        }
    }

    @MainThread
    public void resume() {
        DPLog.checkpoint(TAG);
        mIsManagerPaused = false;
        if (mImaAdsManager != null && mIsAdDisplaying) {
            mImaAdsManager.resume();
        }
    }

    /**
     * Removing the loaded listener before release stops a late manager from being delivered. The
     * player connector and the flags are reset only when a manager existed.
     */
    @MainThread
    public void forceStop() {
        DPLog.checkpoint(TAG);
        if (mAdsLoader != null) {
            mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
            mAdsLoader.release();
        }
        if (mImaAdsManager != null) {
            mImaAdsManager.pause();
            mImaAdsManager.destroy();
            if (mContainer != null) {
                mContainer.removeAllViews();
            }
            mImaAdsManager.removeAdErrorListener(this);
            mImaAdsManager.removeAdEventListener(this);
            mPlayerConnector = null;
            clearFlags();
        }
    }

    /**
     * Returns the three flags to their starting values; mIsManagerPaused and prevAdEventType are
     * left unchanged.
     */
    private void clearFlags() {
        mIsAdDisplaying = false;
        mAllAdsCompleted = true;
        mContentCompleted = false;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Logs only when the type differs from the previous event, so repeated events of one type
        // produce no log line.
        if (prevAdEventType == null || prevAdEventType != adEvent.getType()) {
            DPLog.it(TAG, "Double Click AdEvent. Type changed from [%s] to [%s]", prevAdEventType, adEvent.getType());
        }
        switch (adEvent.getType()) {
            case LOG:
                Map<String, String> adData = adEvent.getAdData();
                if (adData != null) {
                    for (String key : adData.keySet()) {
                        DPLog.dt(TAG, "Ad data: [%s] -> [%s]", key, adData.get(key));
                    }
                } else {
                    DPLog.wt(TAG, "No adData");
                }
                break;
            case LOADED:
                mAdsManager.changeState(AdsState.LOADED);
                // The ad starts and is then paused at once if the host paused earlier.
                mImaAdsManager.start();
                if (mIsManagerPaused) {
                    mImaAdsManager.pause(); // keep paused if paused before the ad loaded
                }
                AnalyticsHelper.onAdPlayingStarted();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // Only ALL_ADS_COMPLETED or an ad error sets this back to true, because more breaks
                // can follow each resume.
                mAllAdsCompleted = false;
                mIsAdDisplaying = true;
                showAdsContainer();
                mAdsManager.changeState(AdsState.CONTENT_PAUSE_REQUESTED);
                break;
            case CONTENT_RESUME_REQUESTED:
                // Content resumes between breaks, so ads are still pending until
                // ALL_ADS_COMPLETED.
                mAllAdsCompleted = false;
                mIsAdDisplaying = false;
                mAdsManager.changeState(AdsState.CONTENT_RESUME_REQUESTED);
                hideAdsContainer();
                break;
            case ALL_ADS_COMPLETED:
                mAllAdsCompleted = true;
                if (mImaAdsManager != null) {
                    mImaAdsManager.destroy();
                    mImaAdsManager = null;
                }
                if (mContentCompleted) {
                    // Posted to the current thread's looper, so the state change runs after this
                    // event handler returns. It happens only if content has finished, through init
                    // for PlaylistItem or through onVideoCompleted.
                    new Handler().post(() -> mAdsManager.changeState(AdsState.CONTENT_AND_ADS_COMPLETED));
                }
                if (mAdsLoader != null) {
                    mAdsLoader.release();
                }
                break;
            case CLICKED:
                onAdsClicked();
                break;
            case COMPLETED:
            // Clears only the displaying flag; the container stays visible until
            // CONTENT_RESUME_REQUESTED hides it.
            case AD_BREAK_ENDED:
                mIsAdDisplaying = false;
                break;
            default:
                break;
        }
        prevAdEventType = adEvent.getType();
    }

    private void onAdsClicked() {
        DPLog.checkpoint(LogTags.ADS);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        DPLog.et(TAG, "Ad Error: [%s]", adErrorEvent.getError());
        // Any ad error resumes content and returns the ad flags to the no-break state.
        mIsAdDisplaying = false;
        mAllAdsCompleted = true;
        mAdsManager.changeState(AdsState.CONTENT_RESUME_REQUESTED);
    }

    /**
     * Called when the content video ends. contentComplete lets the SDK play post-rolls. Returning
     * true means no ads are pending; false means ads are still to come, and because
     * mContentCompleted is now true, ALL_ADS_COMPLETED will later report
     * CONTENT_AND_ADS_COMPLETED.
     */
    public boolean onVideoCompleted() {
        mContentCompleted = true;
        if (mAdsLoader != null) {
            mAdsLoader.contentComplete();
        }
        return mAllAdsCompleted;
    }

}
