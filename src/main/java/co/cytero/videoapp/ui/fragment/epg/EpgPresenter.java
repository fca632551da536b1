/*
 * Drives a live-TV programme guide screen: it loads the guide for one category, publishes the
 * result through Rx subjects to a categories view model and to the view, picks a channel and hands
 * it to the playback controller. It then turns controller and player states into loading, error,
 * login and subscription prompts. It also runs the landscape info-overlay state machine,
 * orientation changes, the ad banner and cast indicators. Subscriptions made in onAttached live
 * until onDetached, and those made in onShown live until onHide. An EpgRefresher must be supplied
 * through setEpgRefresher before onShown runs, because time ticks, handleData and onDetached all
 * call it directly.
 */
package co.cytero.videoapp.ui.fragment.epg;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.media3.ui.PlayerView;

import co.cytero.common.data.LoadUrlException;
import co.cytero.common.data.epg.EpgRepository;
import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LiveChannel;
import co.cytero.core.api.model.LiveChannelCategory;
import co.cytero.core.api.model.Thumbnail;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.entity.AccessType;
import co.cytero.core.data.entity.ChannelId;
import co.cytero.core.data.entity.EpgInfoEntity;
import co.cytero.core.data.entity.PlayingVideoEntity;
import co.cytero.core.data.entity.VideoId;
import co.cytero.core.data.entity.VideoInfoEntity;
import co.cytero.core.data.epg.EpgConverter;
import co.cytero.core.data.epg.EpgSource;
import co.cytero.core.data.network.NetworkResult;
import co.cytero.core.data.platform.OrientationSource;
import co.cytero.core.data.platform.TouchExplorationStateProvider;
import co.cytero.core.data.playback.ads.AdsController;
import co.cytero.core.util.CoreLogTags;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.InfoActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.emailAuth.EmailAuthParameters;
import co.cytero.videoapp.playback.CastConfigurationProvider;
import co.cytero.videoapp.ui.MainRouter;
import co.cytero.videoapp.ui.adapter.epg.channels.EpgModel;
import co.cytero.videoapp.ui.base.BasePresenter;
import co.cytero.videoapp.ui.fragment.actionBar.CastButtonStatusHolder;
import co.cytero.videoapp.ui.fragment.epg.categories.Categories;
import co.cytero.videoapp.ui.fragment.epg.categories.CategoriesView;
import co.cytero.videoapp.ui.fragment.epg.categories.CategoriesViewModel;
import co.cytero.videoapp.ui.viewmodel.playback.settings.Settings;
import co.cytero.videoapp.ui.viewmodel.playback.settings.SettingsViewModelFactory;
import co.cytero.videoapp.viewmodels.ToolbarViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Triple;
import kotlin.Unit;

import tv.powr.banner.api.AdsSdk;
import tv.powr.core.data.entity.playback.ads.VideoAdsInfo;
import tv.powr.koptional.None;
import tv.powr.koptional.Optional;
import tv.powr.koptional.Some;
import tv.powr.videoplayer.SwitchVideoPlayer;
import tv.powr.videoplayer.VideoPlayer;

public class EpgPresenter extends BasePresenter<MainRouter> {

    /**
     * How long the overlay state and the touch-exploration flag must both stay unchanged before a
     * VISIBLE or COLLAPSED overlay is switched to HIDDEN.
     */
    private static final long AUTO_HIDE_DELAY_SECONDS = 5L;
    /**
     * Origin tag put into the EmailAuthParameters of each login screen opened from here.
     */
    private static final String FROM_EPG = "from_epg";
    public final SessionTypeSource sessionTypeSource;
    final TouchExplorationStateProvider touchExplorationStateProvider;
    final SchedulersSet schedulers;
    final CastConfigurationProvider castConfigurationProvider;
    final AdsController adsController;
    public final EpgRepository epgRepository;
    /**
     * True while guide data is on screen. It starts false, onDataReceived sets it true, onHide
     * sets it false, and onShown sets it from whether a channel was already selected. It gates the
     * fullscreen overlay, the video surface and the per-second time updates.
     */
    private final BehaviorSubject<Boolean> dataVisibilityState = BehaviorSubject.createDefault(false);
    private final Category category;
    private final SwitchVideoPlayer switchVideoPlayer;
    private final SettingsViewModelFactory settingsViewModelFactory;
    private final ToolbarViewModel toolbarViewModel;
    private final AdsSdk adsSdk;
    private final EpgSource epgSource;
    private final EpgPlaybackController epgPlaybackController;
    /**
     * Has no value until updateOrientation runs from onShown or onConfigurationChanged. Code that
     * calls getValue and unboxes it depends on that having happened first.
     */
    private final BehaviorSubject<Boolean> portraitMode = BehaviorSubject.create();
    /**
     * One-shot bypass for the login checks. Set after a successful purchase or a received result.
     * Cleared after the next Success playback state, or after a rental error message is shown.
     */
    private boolean ignoreAuth = false;
    /**
     * Channel last handed to the playback controller. It is null until the first selection and is
     * reset to null when the session's anonymity changes.
     */
    private CategoryLiveChannel selectedLiveChannel;
    private final EpgStateHandler mEpgStateHandler = new EpgStateHandler();
    /**
     * A true value forces the selected-channel pipeline in onShown to replay the current channel
     * even if its id is unchanged. That pipeline writes false back after consuming it.
     */
    private final BehaviorSubject<Boolean> refreshSignal = BehaviorSubject.create();
    /**
     * Emitting true shows the subscription-required error through the subscription in onShown.
     */
    private final BehaviorSubject<Boolean> isBundleErrorVisible = BehaviorSubject.create();
    private final BehaviorSubject<EpgModel> epgModelSignal = BehaviorSubject.create();
    private final BehaviorSubject<Optional<AdConfig>> bannerConfig = BehaviorSubject.create();
    private final BehaviorSubject<ArrayList<Long>> epgTimelineSignal = BehaviorSubject.create();
    /**
     * A PublishSubject, so only load errors raised after a subscriber attaches reach it. The
     * combineLatest in onShown starts with an empty Optional for this reason.
     */
    private final PublishSubject<Throwable> epgErrorSignal = PublishSubject.create();
    /**
     * Begins as GONE and is reset to GONE or VISIBLE on every orientation change.
     */
    private final BehaviorSubject<FullscreenInfoState> fullscreenInfoState = BehaviorSubject.createDefault(FullscreenInfoState.GONE);
    private final PublishSubject<Unit> infoButtonClicked = PublishSubject.create();
    private final PublishSubject<Unit> changeFullscreenState = PublishSubject.create();
    /**
     * Category names reported by list scrolling. They are merged with explicit category taps in
     * observeCategories.
     */
    private final Subject<String> scrolledCategory = PublishSubject.create();
    /**
     * Positions of channels selected through selectChannel, used to scroll the list above the ad
     * banner.
     */
    private final PublishSubject<Integer> selectedChannelPositionSubject = PublishSubject.create();
    private final View view;
    final CastButtonStatusHolder castEnableStatusHolder;
    /**
     * Channel to preselect once, when the first data arrives. onDataReceived clears it afterwards.
     */
    private String selectedChannelId;
    /**
     * Supplied from outside through setEpgRefresher; it provides the guide time window, the
     * timeline and the entry adjustments.
     */
    private EpgRefresher epgRefresher;

    public EpgPresenter(
            View view,
            Category category,
            String selectedChannelId,
            ToolbarViewModel toolbarViewModel,
            EpgPlaybackController epgPlaybackController,
            SessionTypeSource sessionTypeSource,
            TouchExplorationStateProvider touchExplorationStateProvider,
            SchedulersSet schedulers,
            EpgRepository epgRepository,
            EpgConverter epgConverter,
            CastConfigurationProvider castConfigurationProvider,
            SettingsViewModelFactory settingsViewModelFactory,
            CastButtonStatusHolder castEnableStatusHolder,
            AdsController adsController,
            SwitchVideoPlayer switchVideoPlayer,
            AdsSdk adsSdk
    ) {
        this.view = view;
        this.category = category;
        this.selectedChannelId = selectedChannelId;
        this.toolbarViewModel = toolbarViewModel;
        this.sessionTypeSource = sessionTypeSource;
        this.touchExplorationStateProvider = touchExplorationStateProvider;
        this.schedulers = schedulers;
        this.epgRepository = epgRepository;
        this.switchVideoPlayer = switchVideoPlayer;
        this.settingsViewModelFactory = settingsViewModelFactory;
        this.castConfigurationProvider = castConfigurationProvider;
        this.castEnableStatusHolder = castEnableStatusHolder;
        this.adsController = adsController;
        this.adsSdk = adsSdk;
        // The categories view model reads models, timelines and errors through this source, so
        // whatever the presenter pushes into these three subjects drives that view model.
        this.epgSource = new PresentedEpgSource(epgConverter, epgModelSignal, epgTimelineSignal, epgErrorSignal);
        this.epgPlaybackController = epgPlaybackController;
    }

    /**
     * On success this sets the auth bypass, pushes true so the current channel is replayed, and
     * hides the bundle error. On failure the false refresh is filtered out by the selection
     * pipeline and the bundle error message is shown.
     */
    public void notifyBundlesPurchaseResult(boolean isSuccess) {
        this.ignoreAuth = isSuccess;
        refreshSignal.onNext(isSuccess);
        isBundleErrorVisible.onNext(!isSuccess);
    }

    /**
     * Sets the auth bypass and forces the current channel to replay, as a successful purchase
     * does.
     */
    public void notifyResultReceived() {
        this.ignoreAuth = true;
        refreshSignal.onNext(true);
    }

    /**
     * Builds the entity passed to the settings dialog, using the same video values as the
     * selection pipeline in onShown plus an EpgInfoEntity that ties the channel id and name to the
     * category id.
     */
    private static PlayingVideoEntity.LiveChannel createPlayingVideoEntity(LiveChannel channel, Category category) {
        VideoInfoEntity videoEntity = new VideoInfoEntity(
                new VideoId(channel.channelId),
                channel.name,
                null,
                Long.MAX_VALUE,
                new Thumbnail.Fixed(channel.thumbnails.get()),
                new VideoAdsInfo(null, null, null, null),
                AccessType.Companion.typeOf(channel.accessType)
        );
        EpgInfoEntity epgEntity = new EpgInfoEntity(new ChannelId(channel.channelId), channel.name, category.getId());
        return new PlayingVideoEntity.LiveChannel(videoEntity, epgEntity);
    }

    /**
     * Waits for the ad SDK to report init, then restarts a combination of orientation and banner
     * config on each init signal. The banner gets the config only in portrait; landscape passes
     * null, as does an empty Optional.
     */
    private void observeAdsState() {
        disposeOnDetached(createAdsInitStream()
                .switchMap(o -> Observable.combineLatest(
                        portraitMode.distinctUntilChanged(),
                        bannerConfig.distinctUntilChanged(),
                        Pair::new))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    boolean isPortrait = pair.first;
                    AdConfig adConfig = pair.second.toNullable();
                    view.setupAdBanner(isPortrait ? adConfig : null);
                }));
    }

    /**
     * Emits once each time the ad SDK reports init completion and never completes. Disposing the
     * stream removes the listener, so each subscriber registers its own.
     */
    private Observable<Object> createAdsInitStream() {
        return Observable.create(emitter -> {
            AdsSdk.OnInitCompleteListener onInitCompleteListener = () -> emitter.onNext(new Object());
            adsSdk.addOnInitListener(onInitCompleteListener);
            emitter.setCancellable(() -> adsSdk.removeOnInitListener(onInitCompleteListener));
        });
    }

    /**
     * Creates the categories view model over the view root and the shared epgSource. Category ids
     * from taps or scrolling are fed back to it; the Some filter hides the initial None.
     */
    private void observeCategories() {
        BehaviorSubject<Optional<String>> epgCategoryIdentifier = BehaviorSubject.createDefault(None.INSTANCE);
        Categories.ViewModel categories = new CategoriesViewModel(
                new CategoriesView(view.getRoot()),
                epgSource,
                schedulers,
                epgCategoryIdentifier.filter(it -> it instanceof Some),
                portraitMode
        );
        disposeOnDetached(categories);
        // distinctUntilChanged stops a scroll report that repeats the tapped category from
        // re-emitting the same id.
        disposeOnDetached(Observable.merge(categories.getOnCategorySelected(), scrolledCategory)
                .distinctUntilChanged()
                .map(Some::new)
                .subscribe(epgCategoryIdentifier::onNext));
        // Only taps scroll the list, and only after a model has arrived, because withLatestFrom
        // drops taps until epgModelSignal has a value. A name with no matching header gives -1 and
        // is dropped.
        disposeOnDetached(categories.getOnCategorySelected()
                .withLatestFrom(epgModelSignal, this::findCategoryPosition)
                .filter(it -> it != -1)
                .subscribe(view::scrollToCategoryPosition));
    }

    @Override
    public void onVisibilityChanged(boolean visibleToUser) {
        super.onVisibilityChanged(visibleToUser);
        if (visibleToUser) {
            // Becoming visible brings the player back from the background; becoming invisible
            // sends it there.
            switchVideoPlayer.moveFromBackground();
        } else {
            switchVideoPlayer.moveToBackground();
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // The fullscreen view model gets a landscape flag, which is the inverse of portraitMode.
        // It also gets a flag that is true while the overlay is VISIBLE, COLLAPSED or EXPANDED.
        // When data is hidden, switchMap moves to an empty stream, so no overlay flag is sent.
        disposeOnDetached(new Fullscreen.ViewModel.Impl(
                new Fullscreen.View.Impl(view.getRoot()),
                new OrientationSource.Impl(view.getRoot().getContext()),
                schedulers,
                portraitMode.map(it -> !it).share(),
                dataVisibilityState.switchMap(isDataVisible -> isDataVisible
                        ? fullscreenInfoState.map(state -> state == FullscreenInfoState.VISIBLE ||
                        state == FullscreenInfoState.COLLAPSED ||
                        state == FullscreenInfoState.EXPANDED)
                        : Observable.empty())));

        // The playback controller reports here the result of each playVideo call made in onShown.
        // Loading shows the video spinner and every other state hides it. Error goes to
        // handleError.
        disposeOnDetached(epgPlaybackController.getState()
                .distinctUntilChanged()
                .observeOn(schedulers.getMain())
                .subscribe(state -> {
                    boolean loadingState = state instanceof EpgPlaybackController.State.Loading;
                    if (!loadingState) {
                        view.hideLoadingVideoProgress();
                    }
                    if (state instanceof EpgPlaybackController.State.Success) {
                        // The view restarts the channel first. The login check then runs before
                        // the bypass is cleared, so a bypass set by a purchase or result covers
                        // exactly this one successful start.
                        view.restartChannelsVideo(selectedLiveChannel.getChannel());
                        requireLoginIfNeeded();
                        ignoreAuth = false;
                    }
                    if (state instanceof EpgPlaybackController.State.Error) {
                        handleError((EpgPlaybackController.State.Error) state);
                    } else if (loadingState) {
                        view.showLoadingVideoProgress();
                    }
                }));

        observeAdsState();
        observeCategories();
    }

    /**
     * If login is required, opens login and pauses the player, so an anonymous user cannot keep
     * watching a login-only channel.
     */
    private void requireLoginIfNeeded() {
        if (isLoginRequired()) {
            view.openLogin(new EmailAuthParameters(true, true, FROM_EPG, 1101));
            switchVideoPlayer.pause();
        }
    }

    /**
     * Requires all four conditions. For example, an anonymous session on a channel whose
     * accessType is "requires login" prompts for login, unless ignoreAuth was set by a purchase or
     * result just before.
     */
    private boolean isLoginRequired() {
        return selectedLiveChannel != null
                && "requires login".equals(selectedLiveChannel.getChannel().accessType)
                && Session.getInstance().isAnonymous()
                && !ignoreAuth;
    }

    @Override
    public void onShown() {
        super.onShown();

        // When the session switches between anonymous and signed in, the player is cleared and the
        // current channel forgotten. The next selection then passes the pipeline's filter, because
        // selectedLiveChannel is null, and playback restarts under the new session.
        disposeOnHide(sessionTypeSource.getSessionType()
                .map(SessionTypeSource.SessionType::isAnonymous)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isAnonymous -> {
                    switchVideoPlayer.clear();
                    selectedLiveChannel = null;
                }, DPLog::e)
        );

        // This stays idle until the ad SDK has initialised and a model with an ad config exists.
        // After that, each channel position selected later is scrolled above the banner. Positions
        // selected earlier are lost because the subject is a PublishSubject.
        disposeOnHide(Observable.combineLatest(createAdsInitStream(), epgModelSignal.filter(model -> model.getAdConfig() != null), (o, model) -> o)
                .switchMap(o -> selectedChannelPositionSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::scrollAboveBanner)
        );

        // take(1) checks the player type once per show and resumes playback only for the local
        // player, so a cast session is not restarted from here.
        disposeOnHide(switchVideoPlayer.getPlayerType()
                .take(1)
                .subscribe(playerType -> {
                    if (playerType instanceof SwitchVideoPlayer.PlayerType.Local) {
                        switchVideoPlayer.play();
                    }
                }));

        // On every player type change the player view is rebound. It stays visible for local
        // playback and is made invisible while casting.
        disposeOnHide(switchVideoPlayer.getPlayerType()
                .subscribe(playerType -> {
                    int visibility;
                    if (playerType instanceof SwitchVideoPlayer.PlayerType.Local) {
                        visibility = android.view.View.VISIBLE;
                    } else {
                        visibility = android.view.View.INVISIBLE;
                    }
                    PlayerView playerView = view.getPlayerView();
                    switchVideoPlayer.bindPlayerView(playerView);
                    playerView.setVisibility(visibility);
                }));

        view.setKeepScreenOn(true);

        final Disposable settingsDialog = toolbarViewModel.onToolbarViewClicked()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> {
                    if (id == R.id.btn_player_settings) {
                        settingsClicked();
                    }
                });
        disposeOnHide(settingsDialog);

        // Seeds portraitMode from the current configuration. Several streams below combine it and
        // would not emit without this value.
        updateOrientation(view.getApplicationContext().getResources().getConfiguration().orientation);

        disposeOnHide(switchVideoPlayer.getState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlaybackStateChanged)
        );

        // Tapping in landscape switches the overlay between hidden and shown. HIDDEN becomes
        // COLLAPSED, and any other state, for example VISIBLE, becomes HIDDEN. Taps are ignored
        // while touch exploration is on.
        disposeOnHide(changeFullscreenState
                .withLatestFrom(touchExplorationStateProvider.isEnabled(), Pair::new)
                .filter(it -> !it.second)
                .subscribe(it -> {
                    fullscreenInfoState.onNext(fullscreenInfoState.getValue() != FullscreenInfoState.HIDDEN
                            ? FullscreenInfoState.HIDDEN
                            : FullscreenInfoState.COLLAPSED);
                }));

        // The overlay is hidden whenever an ad starts playing.
        disposeOnHide(adsController.getState().subscribe(state -> {
            if (state == AdsController.AdState.Playing) {
                fullscreenInfoState.onNext(FullscreenInfoState.HIDDEN);
            }
        }));

        // The info button expands the overlay from any state and collapses it when it is already
        // EXPANDED.
        disposeOnHide(infoButtonClicked.withLatestFrom(touchExplorationStateProvider.isEnabled(), Pair::new)
                .subscribe((Pair<Unit, Boolean> it) ->
                        fullscreenInfoState.onNext(fullscreenInfoState.getValue() != FullscreenInfoState.EXPANDED
                                ? FullscreenInfoState.EXPANDED
                                : FullscreenInfoState.COLLAPSED)
                ));

        // Hide display if there is no activity during the auto-hide delay.
        disposeOnHide(Observable.combineLatest(
                fullscreenInfoState,
                touchExplorationStateProvider.isEnabled(),
                Pair::new)
                .debounce(AUTO_HIDE_DELAY_SECONDS, TimeUnit.SECONDS)
                .filter(pair -> (pair.first == FullscreenInfoState.VISIBLE
                        || pair.first == FullscreenInfoState.COLLAPSED)
                        && !pair.second)
                .subscribe(pair -> fullscreenInfoState.onNext(FullscreenInfoState.HIDDEN)));

        // The view receives the current programme entry with the overlay state, and the state is
        // forced to GONE in portrait whatever the subject holds.
        disposeOnHide(Observable.combineLatest(
                mEpgStateHandler.onCurrentEntryChanged(),
                fullscreenInfoState.map(state -> portraitMode.getValue() ? FullscreenInfoState.GONE : state),
                Pair::new
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> view.refreshFullscreenInfo(pair.first, pair.second)));

        // Each new orientation first updates the surface container and navigation, then resets the
        // overlay to GONE in portrait or VISIBLE in landscape. It is then combined with data
        // visibility and the latest load error.
        disposeOnHide(Observable.combineLatest(
                portraitMode.distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(it -> {
                            view.refreshVideoSurfaceContainer(it);
                            view.refreshNavigationModel(it);
                            fullscreenInfoState.onNext(it
                                    ? FullscreenInfoState.GONE
                                    : FullscreenInfoState.VISIBLE);
                        }),
                dataVisibilityState.distinctUntilChanged(),
                epgErrorSignal.map(Optional::toOptional).startWith(Optional.toOptional(null)),
                Triple::new
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    boolean isPortrait = data.getFirst();
                    boolean isDataVisible = data.getSecond();
                    Optional<Throwable> error = data.getThird();
                    // The surface stays visible when a load error occurs, even without data. For
                    // example, portrait with no data and an error gives VISIBLE, portrait views
                    // shown, and the arrow hidden.
                    boolean shouldShowVideoSurface = isDataVisible || error instanceof Some;

                    view.refreshVideoSurfaceVisibility(shouldShowVideoSurface
                            ? android.view.View.VISIBLE
                            : android.view.View.INVISIBLE);
                    view.displayPortraitViews(isPortrait && shouldShowVideoSurface);
                    view.setArrowVisibility(isPortrait && isDataVisible);
                    handleInitialLoadError(isDataVisible, error);
                }));

        // The clock ticks are thinned so only a change of the minute field passes. Inside the
        // comparator, 'time' holds the earlier tick and 'previousTime' holds the later one. For
        // increasing ticks 'previous - now' is negative, so the pair is treated as equal whenever
        // the minute matches. For example, 10:05:30 followed by 10:05:31 is dropped, and 10:06:00
        // is emitted.
        final long ONE_MINUTE = 60 * 1000;
        Calendar time = Calendar.getInstance();
        Calendar previousTime = Calendar.getInstance();
        disposeOnHide(mEpgStateHandler.onCurrentTimeSubjectChanged()
                .observeOn(Schedulers.computation())
                .distinctUntilChanged((previous, now) -> {
                    time.setTimeInMillis(previous);
                    previousTime.setTimeInMillis(now);
                    return time.get(Calendar.MINUTE) == previousTime.get(Calendar.MINUTE) && previous - now < ONE_MINUTE;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(it -> {
                    // Reload channels once more than 31 minutes have passed since the EPG start time.
                    if (it - epgRefresher.getStartTime() > 1860000L) {
                        // A background reload with no page spinner. A failure is only logged and
                        // an empty list is ignored, because isInitialRequest is false.
                        requestChannels(false);
                    }
                })
                .map(TimesUtils::formatEpgCurrentTime)
                .subscribe(view::refreshCurrentTime)
        );

        /* Forward the current time to the view while data is visible */
        disposeOnHide(Observable.combineLatest(dataVisibilityState, mEpgStateHandler.onCurrentTimeSubjectChanged(), (isVisible, currentTime)
                -> isVisible ? currentTime : -1L)
                .filter(currentTime -> currentTime != -1L)
                .observeOn(schedulers.getMain())
                .subscribe(view::timeChangedEverySecond)
        );

        // Each true value shows the subscription-required message in place of the video.
        disposeOnHide(isBundleErrorVisible
                .filter(it -> it)
                .subscribe(it -> onPlaybackFailed(R.string.subscriptions_for_channel_title), DPLog::e));

        // For each newly selected channel, one attempt starts at once through startWith(false).
        // Later attempts pass only when refreshSignal is true, and it is reset to false so the
        // BehaviorSubject does not replay true for the next channel. An attempt passes if nothing
        // is playing, the channel id differs, or a refresh was forced. For example, tapping the
        // channel already playing is dropped until a purchase pushes true.
        disposeOnHide(mEpgStateHandler.onSelectedChannelChanged()
                .switchMap(newChannel -> refreshSignal.filter(it -> it)
                        .doOnNext(it -> refreshSignal.onNext(false))
                        .startWith(false)
                        .filter(it -> selectedLiveChannel == null ||
                                !newChannel.getChannel().channelId.equals(selectedLiveChannel.getChannel().channelId) || it)
                        .map(it -> newChannel))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(channelEntryWithType -> {
                    // State is updated and old errors are cleared before playVideo, so the
                    // controller states that follow find the right selectedLiveChannel.
                    selectedLiveChannel = channelEntryWithType;
                    isBundleErrorVisible.onNext(false);
                    view.showLoadingVideoProgress();
                    view.clearError();
                })
                .subscribe(categoryLiveChannel -> {
                    LiveChannel channel = categoryLiveChannel.getChannel();
                    VideoInfoEntity videoEntity = new VideoInfoEntity(
                            new VideoId(channel.channelId),
                            channel.name,
                            null,
                            Long.MAX_VALUE,
                            new Thumbnail.Fixed(channel.thumbnails.get()),
                            new VideoAdsInfo(null, null, null, null),
                            AccessType.Companion.typeOf(channel.accessType));
                    // The result comes back through the getState subscription set up in
                    // onAttached.
                    epgPlaybackController.playVideo(videoEntity);
                }));

        // Player-level errors show a generic playback failure message, separate from the
        // controller errors that handleError maps.
        disposeOnHide(switchVideoPlayer.getState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    if (state instanceof VideoPlayer.State.Error) {
                        onPlaybackFailed(R.string.epg_playback_failed);
                    }
                }));

        setUpCasting();

        // When the handler still holds a channel from an earlier show, the guide is not reloaded
        // and the data is marked visible at once. Otherwise a full initial load starts with the
        // page spinner.
        CategoryLiveChannel lastPlayingChannel = mEpgStateHandler.getSelectedLiveChannel();
        if (lastPlayingChannel == null) {
            requestChannels(true);
        }

        dataVisibilityState.onNext(lastPlayingChannel != null);
        mEpgStateHandler.onShown();
    }

    /**
     * Cast controls appear only when casting is configured. The cast streams are subscribed only
     * in that case.
     */
    private void setUpCasting() {
        boolean isEnabled = castConfigurationProvider.isEnabled();
        view.setCastVisibility(isEnabled);
        if (isEnabled) {
            observeCasting();
        }
    }

    /**
     * The device name is shown only while casting; the local player maps to an empty string.
     */
    private void observeCasting() {
        disposeOnHide(switchVideoPlayer.getPlayerType()
                .switchMap(playerType -> {
                    if (playerType instanceof SwitchVideoPlayer.PlayerType.Cast) {
                        return ((SwitchVideoPlayer.PlayerType.Cast) playerType).getDeviceName();
                    } else {
                        return Observable.just(None.INSTANCE);
                    }
                })
                .map(optional -> optional instanceof Some ? ((Some<String>) optional).getValue() : "")
                .observeOn(schedulers.getMain())
                .subscribe(view::setCastDeviceName));

        // While a cast device is active its name is shown and any playback error on the video area
        // is cleared.
        disposeOnHide(switchVideoPlayer.getPlayerType()
                .map(playerType -> castConfigurationProvider.isEnabled() && playerType instanceof SwitchVideoPlayer.PlayerType.Cast)
                .observeOn(schedulers.getMain())
                .subscribe(isValid -> {
                    view.setCastDevicNameVisibility(isValid);
                    if (isValid) {
                        view.clearError();
                    }
                }));

        // Cast button visibility then follows the holder's live status, after the initial value
        // set from the configuration.
        disposeOnHide(castEnableStatusHolder.isCastEnabled()
                .observeOn(schedulers.getMain())
                .subscribe(view::setCastVisibility));
    }

    /**
     * Visible data always hides the load error. Without data, an empty channel list and other
     * failures get different messages. With neither data nor an error, the view is left unchanged.
     */
    private void handleInitialLoadError(boolean isDataVisible, Optional<Throwable> error) {
        if (isDataVisible) {
            view.hideLoadError();
        } else if (error instanceof Some) {
            if (((Some<Throwable>) error).getValue() instanceof EpgEmptyChannelsException) {
                view.showLoadError(R.string.epg_no_active_channels);
            } else {
                view.showLoadError(R.string.epg_requesting_error);
            }
        }
    }

    /**
     * Returns the index of the first category header whose name equals the identifier. This index
     * counts every item, channels included. Returns -1 when there is no match.
     */
    private int findCategoryPosition(String identifier, EpgModel epgModel) {
        List<Object> items = epgModel.getItems();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof LiveChannelCategory && identifier.equals(((LiveChannelCategory) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps controller errors to UI. Unplayable and missing payment options share one message. A
     * bundle requirement opens the subscription screen for the current channel, but only while a
     * router is attached. A rental requirement asks an anonymous user to log in unless bypassed,
     * and otherwise shows its message. Other error types are not handled here.
     */
    private void handleError(EpgPlaybackController.State.Error error) {
        if (error.getError() instanceof LoadUrlException.PaymentOptionsNotProvided) {
            onPlaybackFailed(R.string.playback_failed_unplayble);
        } else if (error.getError() instanceof LoadUrlException.Unplayable) {
            onPlaybackFailed(R.string.playback_failed_unplayble);
        } else if (error.getError() instanceof LoadUrlException.NetworkError) {
            onPlaybackFailed(R.string.epg_playback_failed);
        } else if (error.getError() instanceof LoadUrlException.PaymentRequired.Bundle) {
            LoadUrlException.PaymentRequired.Bundle bundleError = (LoadUrlException.PaymentRequired.Bundle) error.getError();
            MainRouter router = getRouter();
            if (router != null) {
                router.showSubscriptionScreen(
                        bundleError.getBundleIds(),
                        bundleError.getProductIds(),
                        selectedLiveChannel.getChannel().channelId,
                        null,
                        1097);
            }
        } else if (error.getError() instanceof LoadUrlException.PaymentRequired.Rental) {
            LoadUrlException.PaymentRequired.Rental rentalError = (LoadUrlException.PaymentRequired.Rental) error.getError();
            if (Session.getInstance().isAnonymous() && !ignoreAuth) {
                view.openLogin(new EmailAuthParameters(true, false, FROM_EPG, 1101));
                switchVideoPlayer.pause();
            } else {
                onPlaybackFailed(rentalError.getMessage());
                ignoreAuth = false;
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        mEpgStateHandler.onHide();
        // The player view is detached from the player. The player itself is cleared only when
        // nothing was playing or the view asks to skip the background audio service; otherwise
        // playback continues while the screen is hidden.
        view.getPlayerView().setPlayer(null);
        view.setKeepScreenOn(false);
        if (selectedLiveChannel == null || view.isSkipRunningAudioService()) {
            switchVideoPlayer.clear();
        }
        dataVisibilityState.onNext(false);
    }

    /**
     * The position is published before the state handler is updated, so the banner scroll sees it
     * even if the handler reacts synchronously.
     */
    public void selectChannel(CategoryLiveChannel channel, int position) {
        selectedChannelPositionSubject.onNext(position);
        mEpgStateHandler.setSelectedLiveChannel(channel, position);
    }

    /**
     * Compares against the position stored by the state handler, which counts category headers as
     * items.
     */
    public boolean isSamePositionSelected(int position) {
        return position == mEpgStateHandler.getSelectedPosition();
    }

    /**
     * Buffering shows the video spinner, and Paused tells the state handler the channel is
     * prepared. Every other state hides the spinner and the thumbnail, including errors, which
     * another subscription turns into a message.
     */
    public void onPlaybackStateChanged(VideoPlayer.State state) {
        if (state instanceof VideoPlayer.State.Buffering) {
            view.showLoadingVideoProgress();
        } else if (state instanceof VideoPlayer.State.Paused) {
            mEpgStateHandler.handleChannelPreparedEvent();
        } else {
            view.hideLoadingVideoProgress();
            view.setThumbnailVisibility(false);
        }
    }

    /**
     * The request lives until detach rather than until hide, so a reload started just before
     * onHide still completes. Only an initial request shows and hides the page spinner or reports
     * empty and failed results.
     */
    private void requestChannels(boolean isInitialRequest) {
        if (isInitialRequest) {
            view.showLoadingProgress();
        }
        disposeOnDetached(epgRepository.loadEpg(category.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            if (result instanceof NetworkResult.Success) {
                                EpgModel data = ((NetworkResult.Success<EpgModel>) result).getData();
                                if (isInitialRequest) view.hideLoadingProgress();
                                // The banner config is published even when the list is empty, so
                                // the ad banner can still update.
                                bannerConfig.onNext(Optional.toOptional(data.getAdConfig()));
                                if (data.getItems().size() == 0) {
                                    if (isInitialRequest) {
                                        epgErrorSignal.onNext(new EpgEmptyChannelsException());
                                    }
                                } else {
                                    handleData(data);
                                }
                            } else {
                                handleLoadError(isInitialRequest, ((NetworkResult.Error) result).getException());
                            }
                        },
                        e -> handleLoadError(isInitialRequest, e)
                )
        );
    }

    /**
     * Every failure is logged. Only an initial request clears the spinner and publishes the error,
     * which makes the view show a load error.
     */
    private void handleLoadError(boolean showLoadingProgress, Throwable throwable) {
        DPLog.et(CoreLogTags.API, throwable);
        if (showLoadingProgress) {
            view.hideLoadingProgress();
            epgErrorSignal.onNext(throwable);
        }
    }

    /**
     * Refreshes the time window, publishes the model and timeline, then rewrites each channel's
     * EPG entries through the refresher. A parse failure leaves that channel with an empty list.
     * It keeps the previous selection when a channel with the same id and category is found, and
     * otherwise selects the first channel.
     */
    private void handleData(EpgModel epgModel) {
        epgRefresher.refreshStartAndEndDates();
        epgModelSignal.onNext(epgModel);
        epgTimelineSignal.onNext(epgRefresher.getTimes());

        for (Object item : epgModel.getItems()) {
            if (item instanceof CategoryLiveChannel) {
                CategoryLiveChannel channelEntry = (CategoryLiveChannel) item;
                LiveChannel channel = channelEntry.getChannel();
                if (channel.epg != null) {
                    try {
                        // This mutates channels inside a model already sent to epgModelSignal, so
                        // subscribers that hold the model see the adjusted entries.
                        channel.epg.modifiedEntries = epgRefresher.modifyList(channel.epg.entries);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        channel.epg.modifiedEntries = new ArrayList<>();
                    }
                }
            }
        }

        CategoryLiveChannel lastSelectedChannel = mEpgStateHandler.getSelectedLiveChannel();
        if (lastSelectedChannel != null) {
            for (Object item : epgModel.getItems()) {
                if (item instanceof CategoryLiveChannel) {
                    CategoryLiveChannel channelEntry = (CategoryLiveChannel) item;
                    if (lastSelectedChannel.getChannel().channelId.equals(channelEntry.getChannel().channelId)
                            && lastSelectedChannel.getCategoryId().equals(channelEntry.getCategoryId())) {
                        // Re-selects the matching entry from the new model, so the handler points
                        // at the fresh object and its index, not the stale one.
                        mEpgStateHandler.setSelectedLiveChannel(channelEntry, epgModel.getItems().indexOf(item));
                        onDataReceived(epgModel);
                        return;
                    }
                }
            }
        }

        selectFirstChannel(epgModel);
        onDataReceived(epgModel);
    }

    /**
     * The index passed is the channel's position among all items, headers included. A model with
     * no channels leaves the selection unchanged.
     */
    private void selectFirstChannel(EpgModel epgModel) {
        for (Object item : epgModel.getItems()) {
            if (item instanceof CategoryLiveChannel) {
                mEpgStateHandler.setSelectedLiveChannel((CategoryLiveChannel) item, epgModel.getItems().indexOf(item));
                break;
            }
        }
    }

    /**
     * After the view refreshes, any channel id requested on open is selected and scrolled to once.
     * The id is cleared even when no channel matches, so later reloads do not reselect it.
     */
    private void onDataReceived(EpgModel epgModel) {
        view.refreshData(epgModel);
        dataVisibilityState.onNext(true);
        view.refreshTimes();
        epgRefresher.refreshArrowPosition();
        if (selectedChannelId != null) {
            for (int i = 0; i < epgModel.getItems().size(); i++) {
                Object item = epgModel.getItems().get(i);
                if (item instanceof CategoryLiveChannel) {
                    CategoryLiveChannel categoryLiveChannel = (CategoryLiveChannel) item;
                    if (selectedChannelId.equals(categoryLiveChannel.getChannel().channelId)) {
                        selectChannel(categoryLiveChannel, i);
                        view.scrollToPosition(i);
                        break;
                    }
                }
            }
            selectedChannelId = null;
        }
    }

    @Override
    public void onDetached() {
        // The refresher is disposed before the base class releases the other subscriptions. The
        // player is then cleared and released, so it cannot be used after detach.
        epgRefresher.dispose();
        super.onDetached();
        switchVideoPlayer.clear();
        switchVideoPlayer.release();
    }

    public EpgRefresher getEpgRefresher() {
        return epgRefresher;
    }

    /**
     * Must be called before onShown, because time ticks, data handling and detach call the
     * refresher without a null check.
     */
    public void setEpgRefresher(EpgRefresher epgRefresher) {
        this.epgRefresher = epgRefresher;
    }

    /**
     * Only landscape taps reach the overlay toggle. This reads portraitMode directly, so it needs
     * the orientation to be set already.
     */
    public void onCLickChangeFullscreenDisplayState() {
        if (!portraitMode.getValue()) {
            changeFullscreenState.onNext(Unit.INSTANCE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig.orientation);
    }

    private void updateOrientation(int orientation) {
        // Any orientation other than portrait, including undefined, counts as landscape.
        portraitMode.onNext(orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Both overloads stop the video spinner before showing the error, so the two never appear
     * together.
     */
    private void onPlaybackFailed(int messageId) {
        view.hideLoadingVideoProgress();
        view.showError(messageId);
    }

    private void onPlaybackFailed(String message) {
        view.hideLoadingVideoProgress();
        view.showError(message);
    }

    /**
     * Back first collapses an expanded overlay and consumes the event; other states fall through
     * to the base handling.
     */
    @Override
    public boolean onBackPressed() {
        if (fullscreenInfoState.getValue() == FullscreenInfoState.EXPANDED) {
            fullscreenInfoState.onNext(FullscreenInfoState.COLLAPSED);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Does nothing until a channel has been played. Opening info from the settings dialog pauses
     * only local playback. Both the subscription and the view model are disposed on whichever
     * comes first, a configuration change or hide.
     */
    void settingsClicked() {
        if (selectedLiveChannel == null) return;
        final LiveChannel channel = selectedLiveChannel.getChannel();
        Settings.ViewModel viewModel = settingsViewModelFactory.createSettings(
                new Settings.View.Impl(view.getRoot()),
                createPlayingVideoEntity(channel, category)
        );

        Disposable d = viewModel.getOpenInfo()
                .withLatestFrom(switchVideoPlayer.getPlayerType(), Pair::new)
                .subscribe(data -> {
                    InfoActivity.Parameters parameters = data.first;
                    SwitchVideoPlayer.PlayerType playerType = data.second;
                    view.openInfo(parameters);
                    if (playerType instanceof SwitchVideoPlayer.PlayerType.Local) {
                        switchVideoPlayer.pause();
                    }
                });
        disposeOnConfigurationChange(d);
        disposeOnHide(d);
        disposeOnConfigurationChange(viewModel);
        disposeOnHide(viewModel);
    }

    /**
     * Feeds list scrolling into the same category id stream as taps, but without scrolling the
     * list to the header.
     */
    void onCategoryScrolled(final String categoryUid) {
        scrolledCategory.onNext(categoryUid);
    }

    public interface View {

        void restartChannelsVideo(LiveChannel item);

        Context getApplicationContext();

        boolean isSkipRunningAudioService();

        void showLoadingProgress();

        void showLoadError(int message);

        void hideLoadingProgress();

        void hideLoadError();

        void refreshData(EpgModel epgModel);

        void refreshTimes();

        void timeChangedEverySecond(long time);

        void setThumbnailVisibility(final boolean isVisible);

        void showLoadingVideoProgress();

        void hideLoadingVideoProgress();

        ViewGroup getRoot();

        PlayerView getPlayerView();

        void setKeepScreenOn(boolean keepScreenOn);

        void refreshCurrentTime(String formattedTime);

        void refreshFullscreenInfo(LiveChannel.IntervalEntry categoryLiveChannelIntervalEntry, FullscreenInfoState state);

        /**
         * Tells View whether the video layout is in portrait or fullscreen mode.
         *
         * @param isPortrait true in portrait mode.
         */
        void displayPortraitViews(boolean isPortrait);

        /**
         * Tells view to refresh video surface state depending on orientation.
         *
         * @param isPortrait true in portrait mode.
         */
        void refreshVideoSurfaceContainer(boolean isPortrait);

        void refreshNavigationModel(boolean isPortrait);

        void refreshVideoSurfaceVisibility(int visibility);

        void setupAdBanner(AdConfig bannerConfig);

        void scrollAboveBanner(int position);

        void showError(int message);

        void clearError();

        void showError(String message);

        void setCastVisibility(boolean isVisible);

        void setCastDevicNameVisibility(final boolean isVisible);

        void setCastDeviceName(final String castDeviceName);

        void setArrowVisibility(boolean isDisplayed);

        void scrollToPosition(final int position);

        void scrollToCategoryPosition(final int position);

        void openInfo(InfoActivity.Parameters infoParameters);

        void openLogin(EmailAuthParameters parameters);

    }

    /**
     * GONE is used in portrait. In landscape HIDDEN means hidden, VISIBLE means shown after
     * entering landscape, and COLLAPSED and EXPANDED are the two sizes set by taps and the info
     * button.
     */
    public enum FullscreenInfoState {
        GONE,
        HIDDEN,
        VISIBLE,
        COLLAPSED,
        EXPANDED
    }

}
