/*
 * Plays one video or live item on a Leanback video screen. It reads which item and channel to play
 * from the launching intent and takes the item from the cache, or from the data repository if the
 * cache misses. A play-next queue state is built for the item, then a TVPlaybackManager is created
 * and Rx subscriptions are wired for ads, captions, watch later, auth, ads-free access and
 * activity pause/resume. Dependencies are injected in onAttach, and the view model and ads-free
 * manager are created in onCreate, before onViewCreated starts the load. setUpPlayback must create
 * the manager before initObservers runs, because nearly every observer calls it. All subscriptions
 * go into one CompositeDisposable that is cleared in onDestroyView.
 */
package co.cytero.tvapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.VideoSupportFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.playback.tv.TVPlaybackManager;
import co.cytero.common.playback.tv.TVPlaybackManagerCallback;
import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.common.viewmodels.ClosedCaptionsViewModel;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.analytics.core.Screen;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.entity.ChannelId;
import co.cytero.core.data.entity.VideoId;
import co.cytero.core.data.playback.data.PlaybackActivityLifecycleHolder;
import co.cytero.core.data.watchlater.WatchLaterSource;
import co.cytero.core.ui.viewmodel.bundles.BundleArgs;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.VideoInfo;
import co.cytero.core.util.VideoInfoKt;
import co.cytero.di.AppComponent;
import co.cytero.extenstions.ChannelKt;
import co.cytero.tvapp.domain.bundle.BundleDelegate;
import co.cytero.tvapp.ui.activity.AuthByCodeActivity;
import co.cytero.tvapp.ui.activity.BundlesActivity;
import co.cytero.tvapp.ui.playback.IVideoQueueHandler;
import co.cytero.tvapp.ui.playback.PlayNextQueueState;
import co.cytero.tvapp.ui.playback.PlayNextState;
import co.cytero.tvapp.ui.viewmodel.bundles.RootBundle;
import co.cytero.tvapp.ui.viewmodel.search.EpisodeRef;
import co.cytero.tvapp.ui.viewmodel.search.LiveEventRef;
import co.cytero.tvapp.ui.viewmodel.search.SearchRef;
import co.cytero.tvapp.ui.viewmodel.search.VideoRef;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.AdsState;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.util.ImageUtil;

import com.google.android.exoplayer2.ui.SubtitleView;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tv.powr.adsFree.ui.tv.AdsFreePromptActivity;
import tv.powr.arch.BaseViewModel;
import tv.powr.koptional.Optional;
import tv.powr.playback.queue.QueueItem;
import tv.powr.playback.queue.VideoQueueManager;

/**
 * The queue callbacks initRequired and onQueueCompleted come from PlayNextQueueState, which
 * receives this fragment as its handler when the play-next state is built.
 */
public class VideoConsumptionExampleFragment extends VideoSupportFragment implements IVideoQueueHandler {

    /**
     * Duration in milliseconds for subtitle moves when runAnim is true; otherwise updateSubtitles
     * uses 0, which moves them at once.
     */
    private static final long ANIMATION_DURATION = 300;
    /**
     * Multiplied by the root view height to get the subtitles' lifted y position; with a 1080 px
     * tall root, y becomes -0.6 * 1080 = -648 px.
     */
    private static final float COEFFICIENT_OF_LIFT = -0.6f;
    /**
     * Subtitles are dimmed to this alpha while lifted above the controls overlay and restored to 1
     * when lowered.
     */
    private static final float ALPHA_FOR_TOP_SUBTITLES = 0.7f;
    /**
     * Bundle key for the playback position; written in onSaveInstanceState and read back only for
     * items that are not live events.
     */
    private static final String CURRENT_POSITION_KEY = "CURRENT_POSITION_KEY";

    public static final String TAG = "VideoConsumption";
    public static final int AUTH_REQUEST_CODE = 1;

    /**
     * The item now playing; replaced through initRequired whenever the queue moves to another
     * item.
     */
    private VideoItem mVideoItem;
    /**
     * Passed into VideoInfo together with the item and channel when the analytics screen is
     * resolved.
     */
    private VideoItem mSeries;
    /**
     * Resolved in onViewCreated through a chain of fallbacks that ends at Channel.SEARCH, so it is
     * set before any item is loaded.
     */
    private Channel mChannel;

    @Inject
    public IAdsManager mAdsManager;

    @Inject
    public IDataRepository mDataRepository;

    @Inject
    public ICacheRepository mCacheRepository;

    @Inject
    public IHistoryProgressRepository historyProgressRepository;

    @Inject
    public WatchLaterSource watchLaterSource;

    @Inject
    public SessionTypeSource sessionSource;

    @Inject
    public VideoQueueManager videoQueueManager;

    @Inject
    public PlaybackActivityLifecycleHolder playbackActivityLifecycleHolder;

    @Inject
    public SchedulersSet schedulers;

    @Inject
    public ScreenAnalytics screenAnalytics;

    @Inject
    public BundleDelegate bundleDelegate;

    /**
     * Activity-scoped, so it is shared with other fragments of the same activity; its show-auth
     * stream both opens the auth screen here and is handed to AdsFreeAccessManager.
     */
    private AccessTypeViewModel viewModel;

    /**
     * Set in setUpPlayback; the playback manager's callback calls its playNext, and onDestroyView
     * releases it.
     */
    private PlayNextState mPlayNextState;
    private TVPlaybackManager mPlaybackManager;

    /**
     * Holds every subscription made in onViewCreated and initObservers; clear() disposes them but
     * leaves the container usable if the view is created again.
     */
    private final CompositeDisposable mDisposeOnDestroy = new CompositeDisposable();
    private SubtitleView subtitleView;

    /**
     * Starts as false so withLatestFrom on ON_RESUME always has a value; it is set to true only
     * when ON_PAUSE paused a video that was playing.
     */
    private final BehaviorSubject<Boolean> programmaticallyPaused = BehaviorSubject.createDefault(false);
    /**
     * Recorded in onStop as whether playback was running, so onStart can resume it.
     */
    private boolean autoPause;
    /**
     * Mirrors the started state so that startStopUiConnector can catch up a manager created after
     * onStart, since the item loads asynchronously.
     */
    private boolean isStarted = false;
    /**
     * Null until the first ads event arrives; a null value passes both checks in
     * showControlsOverlay.
     */
    private AdsState mLastAdsState;
    /**
     * Kept as a field because the same listener instance must be passed to requestAudioFocus and
     * abandonAudioFocus.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
    };

    /**
     * Created in onCreate; the three result launchers below report the outcome of each screen back
     * to it.
     */
    private AdsFreeAccessManager adsFreeAccessService;
    /**
     * Each emission is a callback from TVPlaybackManager that must receive the skip-ads decision;
     * initObservers answers it from the ads-free access state.
     */
    private final PublishSubject<Function1<Boolean, Unit>> adsFreeHandler = PublishSubject.create();

    /**
     * Launchers are registered in field initializers so registration happens while the fragment is
     * being constructed, before it is created. Any result here, canceled included, submits the
     * bundle response.
     */
    private final ActivityResultLauncher<Intent> adsFreeBundleResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> adsFreeAccessService.submitBundleResponse()
    );

    private final ActivityResultLauncher<Intent> adsFreePromptResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only an OK result reports anything; a canceled prompt submits no response.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // A missing "skip" extra counts as false, while an OK result with no data
                        // intent counts as skip = true.
                        boolean response = data.getBooleanExtra("skip", false);
                        adsFreeAccessService.submitPromptResponse(response);
                    } else {
                        adsFreeAccessService.submitPromptResponse(true);
                    }
                }
            }
    );

    private final ActivityResultLauncher<Intent> authResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Once an item is loaded, auth is marked as ignored and playback is set up again
                // with the ads config reset, whatever the auth result code was.
                if (mVideoItem != null) {
                    viewModel.ignoreAuth();
                    initRequired(mVideoItem, true);
                }
                // Runs even when no item is loaded yet, so the ads-free manager always learns that
                // the auth screen was shown.
                adsFreeAccessService.markAuthAsShown();
            }
    );

    @Override
    public void onAttach(@NonNull Context context) {
        CyteroApplication.getInstance().getAppComponent().inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity rather than the fragment, so the same instance survives fragment
        // recreation within that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(AccessTypeViewModel.class);

        AppComponent appComponent = CyteroApplication.getInstance().getAppComponent();
        // Its collaborators come straight from the app component rather than from field injection,
        // and it gets the view model's show-auth stream plus a fresh BaseViewModel.
        adsFreeAccessService = new AdsFreeAccessManager(
                appComponent.provideConsumerProvider(),
                appComponent.provideSubscriptionRepository(),
                appComponent.appSettings(),
                appComponent.provideAdsFreeRequestIntervalRepository(),
                appComponent.provideAdsFreeAccessProvider(),
                viewModel.getShowAuth(),
                new BaseViewModel()
        );
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The subtitle view is added to the container that holds the fragment, not to the
        // fragment's own view hierarchy.
        initSubtitleView(container);
        updateSubtitles(isControlsOverlayVisible(), false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // BG_LIGHT is Leanback's lighter background shade behind the controls overlay.
        setBackgroundType(VideoSupportFragment.BG_LIGHT);

        Intent intent = requireActivity().getIntent();
        final ImageView backgroundView = getActivity().findViewById(R.id.video_background);

        String videoUid = null;
        String channelId = null;

        // Two launch forms are accepted: a parcelable search reference, or plain "videoUid" and
        // "channelId" string extras.
        if (intent.hasExtra("extra_nav_arg_item")) {
            SearchRef searchRef = intent.getParcelableExtra("extra_nav_arg_item");

            if (searchRef instanceof VideoRef) {
                channelId = ((VideoRef) searchRef).getChannelCode();
            } else if (searchRef instanceof LiveEventRef) {
                channelId = ((LiveEventRef) searchRef).getChannelCode();
            } else {
                channelId = ((EpisodeRef) searchRef).getChannelCode();
            }
            videoUid = searchRef.getUid();
        } else {
            videoUid = intent.getStringExtra("videoUid");
            channelId = intent.getStringExtra("channelId");
        }

        // There is no break, so if several cached channels share the code the last match wins; a
        // null channelId matches none, because equals on a null argument is false.
        for (Channel channel : mCacheRepository.getChannels()) {
            if (channel.code.equals(channelId)) {
                mChannel = channel;
            }
        }

        // A channel not found in the cache is looked up among dynamic channels before falling back
        // to the search channel.
        if (mChannel == null) {
            mChannel = ChannelKt.getDynamicChannelById(channelId);
        }

        if (mChannel == null) {
            mChannel = Channel.SEARCH;
        }

        // Without a uid nothing loads: the method returns before the progress bar is enabled and
        // no playback manager is created.
        if (videoUid == null) {
            return;
        }

        // Effectively final copy of the uid so the lambda below can capture it.
        final String itemUid = videoUid;

        // Single.just evaluates the cache lookup right away on the calling thread; only a cache
        // miss reaches the repository. Any error, including a queue item that cannot be played,
        // goes to DPLog.e and no playback starts.
        mDisposeOnDestroy.add(
        Single
                .just(Optional.toOptional(mCacheRepository.getItemByUid(videoUid)))
                .flatMap(optVideoItem -> {
                    VideoItem videoItem = optVideoItem.toNullable();
                    if (videoItem != null) {
                        return Single.just(videoItem);
                    } else {
                        return mDataRepository.getVideo(itemUid);
                    }
                })
                .flatMap(this::fetchPlayNextState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // The item used from here on is the one taken from the queue item, not the one
                    // fetched above.
                    VideoItem videoItem = pair.first;
                    PlayNextState playNextState = pair.second;

                    // load background
                    ImageUtil
                            .builder()
                            .setView(backgroundView)
                            .setThumbnail(videoItem.getThumbnail())
                            .setLogSubject("VideoExampleActivity")
                            .setTransformationType(ImageUtil.Builder.TransformationType.BLUR)
                            .show();

                    // start to init audio & video
                    setUpPlayback(videoItem, playNextState, savedInstanceState);

                    // send analytics
                    sendPlaybackPageEvent(videoItem);

                }, DPLog::e)
        );

        // An initial delay of 0 makes the progress bar appear as soon as the ads LOADING state
        // asks for it.
        getProgressBarManager().enableProgressBar();
        getProgressBarManager().setInitialDelay(0);
    }

    /**
     * A regular video on a non-dynamic channel is queued within that channel; live events and
     * dynamic channels are queued by video id alone. Only a PlaybackItem yields a pair, and any
     * other queue item fails the Single.
     */
    private Single<Pair<VideoItem, PlayNextState>> fetchPlayNextState(VideoItem videoItem) {
        return (videoItem.isVideo() && !ChannelKt.isChannelDynamic(mChannel) ?
            videoQueueManager.toQueueItem(
                    new ChannelId(mChannel.getChannelId()),
                    new VideoId(videoItem.getUid())
            ) :
            videoQueueManager.toQueueItem(new VideoId(videoItem.getUid()))
        )
                .flatMap(queueItem -> {
                    // The play-next state gets this fragment as its handler, so queue changes come
                    // back through initRequired and onQueueCompleted.
                    PlayNextState playNextState = new PlayNextQueueState(
                            this, videoQueueManager, schedulers, queueItem
                    );

                    if (queueItem instanceof QueueItem.PlaybackItem) {
                        VideoItem video = ((QueueItem.PlaybackItem) queueItem).getVideo();
                        return Single.just(new Pair<>(video, playNextState));
                    } else {
                        // This error ends the chain in onViewCreated, where DPLog::e logs it.
                        return Single.error(new Throwable());
                    }
                });
    }

    private void setUpPlayback(
            final VideoItem videoItem,
            final PlayNextState playNextState,
            final Bundle savedInstanceState
    ) {
        // Both fields must be set before the manager is built, because initObservers and the
        // callbacks below read them.
        mVideoItem = videoItem;
        mPlayNextState = playNextState;
        // setup player callbacks
        mPlaybackManager = new TVPlaybackManager(
                this,
                mVideoItem.isLiveEvent(),
                bundleDelegate,
                function -> {
                    // Kotlin's callback is adapted and pushed into adsFreeHandler; the callback is
                    // answered later by handleAdsFreeStateChange or by the error path in
                    // initObservers.
                    adsFreeHandler.onNext(function::invoke);
                    return Unit.INSTANCE;
                }
        );
        // The manager can be created after onStart has already run, so its UI connector is brought
        // in line with the current started state here.
        startStopUiConnector();
        // setup observers
        initObservers();
        // Watch later starts hidden and inactive on this screen.
        mPlaybackManager.setWatchLaterVisibility(false);
        mPlaybackManager.setWatchLaterActive(false);
        // then, we need to start to init playback manager for playing the videos
        initPlayback(savedInstanceState, 0);
    }

    private void initPlayback(final Bundle savedInstanceState, final long from) {
        // A saved position wins for on-demand items; live events always start at the given from
        // position. For example, a saved 42000 ms resumes a film at 42 s.
        if (savedInstanceState != null && !mVideoItem.isLiveEvent()) {
            long contentPositionMs = savedInstanceState.getLong(CURRENT_POSITION_KEY, 0);
            initPlaybackManager(true, contentPositionMs);
        } else {
            initPlaybackManager(true, from);
        }
        // The subtitle view created in onCreateView is handed to the manager only after init.
        mPlaybackManager.initSubtitleView(subtitleView);
    }

    private void initObservers() {
        // Activity-scoped caption view model; the playback manager becomes its captions helper so
        // track choices there reach the player.
        ClosedCaptionsViewModel closedCaptionsViewModel =  ViewModelProviders.of(requireActivity()).get(ClosedCaptionsViewModel.class);
        closedCaptionsViewModel.setClosedCaptionsHelper(mPlaybackManager);

        // switchMap drops the state stream of the previous callback when a new one arrives. On
        // error the pending callback receives false and the inner stream ends empty, so the outer
        // subscription keeps running.
        mDisposeOnDestroy.add(
            adsFreeHandler
                    .switchMap(function -> adsFreeAccessService.getState()
                            .observeOn(schedulers.getMain())
                            .doOnNext((state) -> handleAdsFreeStateChange(state, function))
                            .doOnError((e) -> {
                                // ignore error and mute
                                function.invoke(false);
                            })
                            .onErrorResumeNext(Observable.empty())
                    )
                    .subscribe()
        );

        mDisposeOnDestroy.add(
            closedCaptionsViewModel.getClosedCaptions()
                .subscribe(
                        captions -> {
                            // The captions control is shown only when the second component of the
                            // emission is a non-empty collection.
                            boolean hasCaptions = !captions.component2().isEmpty();
                            mPlaybackManager.setClosedCaptionsVisibility(hasCaptions);
                        },
                        e -> DPLog.e(
                                    e, "getClosedCaptions crashed"
                        )
                    )
        );

        // The manager's callback advances playback through the current play-next state.
        mPlaybackManager.setPlaybackManagerCallback((TVPlaybackManagerCallback)() -> mPlayNextState.playNext());

        AudioManager audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(
                audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN
        );

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "video player cannot obtain audio focus!");
        }

        // The screen is kept on only while the player reports that it is playing.
        mDisposeOnDestroy.add(mPlaybackManager.onPlayingStateChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::changeKeepScreenOnFlag));

        mDisposeOnDestroy.add(
              mAdsManager.onAdsStateChanged()
                    .subscribe(state -> {
                        mLastAdsState = state;
                        DPLog.d("TVScreen Ads state changed " + mLastAdsState);
                        // LOADING shows the spinner and CONTENT_PAUSE_REQUESTED hides the controls
                        // without touching the spinner; every other state hides the spinner.
                        switch (state) {
                            case LOADING:
                                setLoadingProgressVisible(true);
                                break;
                            case CONTENT_PAUSE_REQUESTED:
                                hideControlsOverlay(false);
                                break;
                            default:
                                setLoadingProgressVisible(false);
                                break;
                        }
                    })
        );

        // Watch-later toggles apply only to authorized sessions. withLatestFrom drops clicks that
        // arrive before the session stream first emits.
        mDisposeOnDestroy.add(
                mPlaybackManager.getActionClicked()
                        .withLatestFrom(sessionSource.getSessionType(), Pair::create)
                        .filter(pair -> pair.second.isAuthorized())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pair -> {
                            VideoPlayerGlue.ActionClicked actionClicked = pair.first;
                            // Toggles by saved state: a saved item is removed, otherwise it is
                            // saved.
                            if (actionClicked == VideoPlayerGlue.ActionClicked.WATCH_LATER) {
                                if (watchLaterSource.isSaved(mVideoItem.getUid())) {
                                    watchLaterSource.remove(mVideoItem);
                                } else {
                                    watchLaterSource.save(mVideoItem);
                                }
                            }
                        })
        );

        mDisposeOnDestroy.add(
            watchLaterSource.getContent()
                .filter(videoItems -> false)
                .map(videoItems -> watchLaterSource.isSaved(mVideoItem.getUid()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mPlaybackManager::setWatchLaterActive)
        );

        // Second subscriber on the same clicks: only a watch-later click from an unauthorized
        // session maps to false, and that opens the auth-by-code screen.
        mDisposeOnDestroy.add(
                mPlaybackManager.getActionClicked()
                        .withLatestFrom(sessionSource.getSessionType(), Pair::create)
                        .map(pair -> {
                            VideoPlayerGlue.ActionClicked actionClicked = pair.first;
                            SessionTypeSource.SessionType sessionType = pair.second;
                            return actionClicked != VideoPlayerGlue.ActionClicked.WATCH_LATER || sessionType.isAuthorized();
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(authorized -> {
                            if (!authorized) {
                                AuthByCodeActivity.startForResult(requireActivity(), 1098, false);
                            }
                        })
        );

        // Every prepared item is reported to the shared view model; errors are only logged.
        mDisposeOnDestroy.add(
                mPlaybackManager.getPrepared().subscribe(viewModel::preparedVideo, DPLog::e)
        );

        // distinctUntilChanged resets the ads-free auth state only when the prepared item differs
        // from the previous one.
        mDisposeOnDestroy.add(
                mPlaybackManager.getPrepared().distinctUntilChanged().subscribe(videoItem -> {
                    adsFreeAccessService.resetAuthState();
                })
        );

        // Each true emission from the view model opens the auth screen; its result is handled by
        // authResultLauncher.
        mDisposeOnDestroy.add(
                viewModel.getShowAuth().subscribe(showAuth -> {
                    if (showAuth) {
                        authResultLauncher.launch(
                                AuthByCodeActivity.intent(requireContext(), true)
                        );
                    }
                })
        );

        // The fragment pauses playback on the holder's ON_PAUSE only if it is playing, and records
        // that in programmaticallyPaused.
        mDisposeOnDestroy.add(
                playbackActivityLifecycleHolder
                        .getLifecycle()
                        .filter(state -> state == Lifecycle.Event.ON_PAUSE)
                        .subscribe(event -> {
                            // we only pause if video is playing on pause
                            if (mPlaybackManager.isPlaying()) {
                                programmaticallyPaused.onNext(true);
                                mPlaybackManager.pause();
                            }
                        })
        );

        // On ON_RESUME, playback restarts only if ON_PAUSE paused it; a video the user paused
        // stays paused. The flag is reset first so a second resume does nothing.
        mDisposeOnDestroy.add(
                playbackActivityLifecycleHolder
                        .getLifecycle()
                        .filter(state -> state == Lifecycle.Event.ON_RESUME)
                        .withLatestFrom(programmaticallyPaused, (event, aBoolean) -> aBoolean)
                        .subscribe(isPaused -> {
                            // if we have paused video before, we too need to resume it
                            if (isPaused) {
                                programmaticallyPaused.onNext(false);
                                mPlaybackManager.play();
                            }
                        })
        );
    }

    @Override
    public void onQueueCompleted() {
        // The player is left through onBackPressed only while the app's activity is visible;
        // otherwise the completed queue just stays on screen.
        if (CyteroApplication.isActivityVisible()) {
            // exit from player automatically
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void initRequired(VideoItem videoItem) {
        // Queue-driven switches keep the current ads config and do not pass a start position.
        initRequired(videoItem, false);
    }

    /**
     * Besides queue switches, the auth result calls this with resetAdsConfig = true for the same
     * item.
     */
    public void initRequired(VideoItem videoItem, boolean resetAdsConfig) {
        mVideoItem = videoItem;
        sendPlaybackPageEvent(videoItem);
        initPlaybackManager(resetAdsConfig);
    }

    private void initPlaybackManager(boolean resetAdsConfig) {
        // Passing null instead of a position leaves the start point to the manager.
        mPlaybackManager.init(mVideoItem, mChannel, resetAdsConfig,null);
    }

    private void initPlaybackManager(boolean resetAdsConfig, long from) {
        mPlaybackManager.init(mVideoItem, mChannel, resetAdsConfig, from);
    }

    private void sendPlaybackPageEvent(VideoItem videoItem) {
        // The analytics screen is derived from the item, the channel and mSeries.
        Screen screen = VideoInfoKt.resolveScreen(new VideoInfo(videoItem, mChannel, mSeries));
        screenAnalytics.trackScreen(screen);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Before the item has loaded there is no manager, so no position is saved and a restore
        // later starts from 0.
        if (mPlaybackManager != null) {
            outState.putLong(CURRENT_POSITION_KEY, mPlaybackManager.getCurrentPosition());
        }

        super.onSaveInstanceState(outState);
    }

    private void initSubtitleView(@NonNull final ViewGroup parent) {
        // Sized to wrap its content; the slight elevation lifts it a little above the views added
        // before it in the parent.
        subtitleView = new SubtitleView(parent.getContext());
        subtitleView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        subtitleView.setElevation(0.1f);
        parent.addView(subtitleView);
    }

    private void setLoadingProgressVisible(final boolean visible) {
        if (visible) {
            getProgressBarManager().show();
        } else {
            getProgressBarManager().hide();
        }
    }
    @Override
    public void showControlsOverlay(final boolean runAnim) {
        // While an ad is loading or has paused content, showing the controls is ignored entirely,
        // and the subtitles stay where they are.
        if (mLastAdsState != AdsState.LOADING &&
                mLastAdsState != AdsState.CONTENT_PAUSE_REQUESTED) {
            updateSubtitles(true, runAnim);
            super.showControlsOverlay(runAnim);
        }
    }

    @Override
    public void hideControlsOverlay(final boolean runAnim) {
        // Subtitles drop back to the bottom at full alpha together with the overlay.
        updateSubtitles(false, runAnim);
        super.hideControlsOverlay(runAnim);
    }

    /**
     * The position is absolute within the parent: lifting sets y to a negative fraction of the
     * root height, and lowering sets y back to 0.
     */
    private void updateSubtitles(
            final boolean liftSubtitles, final boolean runAnim
    ) {
        View root = getView();
        // Nothing moves until the fragment's view exists.
        if (root == null) {
            return;
        }
        final long duration = runAnim ? ANIMATION_DURATION : 0;

        if (liftSubtitles) {
            subtitleView
                    .animate()
                    .y(COEFFICIENT_OF_LIFT * root.getHeight())
                    .alpha(ALPHA_FOR_TOP_SUBTITLES)
                    .setDuration(duration)
                    .start();
        } else {
            subtitleView
                    .animate()
                    .y(0)
                    .alpha(1)
                    .setDuration(duration)
                    .start();
        }
    }

    /**
     * A started fragment sends the connector onStart; otherwise it sends onPause then onStop.
     * Nothing happens before the manager exists.
     */
    private void startStopUiConnector() {
        if (mPlaybackManager != null) {
            if (isStarted) {
                mPlaybackManager.getUiConnector().onStart();
            } else {
                mPlaybackManager.getUiConnector().onPause();
                mPlaybackManager.getUiConnector().onStop();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        startStopUiConnector();
        // Resumes playback that was running when the fragment last stopped.
        if (autoPause) mPlaybackManager.play();

        // The screen view is tracked again on each start once an item is loaded.
        if (mVideoItem != null) {
            sendPlaybackPageEvent(mVideoItem);
        }
    }

    @Override
    public void onStop() {
        isStarted = false;
        // Read before the connector receives onPause and onStop, so it records the state from
        // while the screen was still visible.
        autoPause = mPlaybackManager != null && mPlaybackManager.isPlaying();
        super.onStop();
        startStopUiConnector();
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are cleared first so that no observer reacts while the manager's connector
        // is torn down.
        mDisposeOnDestroy.clear();
        if (mPlaybackManager != null) {
            mPlaybackManager.getUiConnector().onDestroyView();
            mPlaybackManager.getUiConnector().onDestroy();
            AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
            // Uses the same listener instance that initObservers passed when requesting focus.
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        if (mPlayNextState != null) {
            mPlayNextState.release();
        }
        super.onDestroyView();
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
        // A zero width or height is ignored, and the superclass layout update is skipped.
        if (width == 0 || height == 0) return;
        super.onVideoSizeChanged(width, height);
    }

    private void changeKeepScreenOnFlag(boolean playing) {
        // Adds or clears FLAG_KEEP_SCREEN_ON on the activity window to match the playing state.
        if (playing) {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void handleAdsFreeStateChange(
            AdsFreeAccessManager.State state, Function1<Boolean, Unit> function
    ) {
        // Playback answers the pending callback; the prompt and subscription states open screens
        // whose results go back to the ads-free manager. Any other state is ignored.
        if (state instanceof AdsFreeAccessManager.State.Playback) {
            handlePlaybackState((AdsFreeAccessManager.State.Playback) state, function);
        } else if (state instanceof AdsFreeAccessManager.State.AdsFreeAccessPrompt) {
            launchAdsFreePrompt();
        } else if (state instanceof AdsFreeAccessManager.State.AdsFreeAccessSubscriptionPage) {
            launchSubscriptionPage((AdsFreeAccessManager.State.AdsFreeAccessSubscriptionPage) state);
        }
    }

    private void handlePlaybackState(
            AdsFreeAccessManager.State.Playback state, Function1<Boolean, Unit> function
    ) {
        // The manager's skip-ads flag becomes the answer passed to the playback manager's
        // callback.
        function.invoke(state.getSkipAds());
    }

    private void launchAdsFreePrompt() {
        Intent intent = new Intent(requireActivity(), AdsFreePromptActivity.class);
        adsFreePromptResultLauncher.launch(intent);
    }

    private void launchSubscriptionPage(
            AdsFreeAccessManager.State.AdsFreeAccessSubscriptionPage state
    ) {
        BundleArgs bundles = state.getBundles();
        // The state's skip-login flag becomes the bundles screen's push-auth-on-back option.
        boolean pushAuthOnBack = state.getSkipLogin();
        Intent intent = BundlesActivity.Companion.intent(requireContext(), bundles, pushAuthOnBack);
        adsFreeBundleResultLauncher.launch(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result marks auth as ignored and notifies the manager of the purchase. Any other
        // result shows the returned message, if one is present, and then finishes the activity.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.ignoreAuth();
                mPlaybackManager.onVideoPurchased();
            } else {
                if (data != null) {
                    RootBundle.BundleResult result = data.getParcelableExtra("result_data");

                    if (result != null) {
                        Toast.makeText(requireContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                requireActivity().finish();
            }
        }
    }
}
