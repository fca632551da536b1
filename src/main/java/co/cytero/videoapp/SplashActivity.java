/*
 * Runs at launch and decides which screen comes next. It parses an incoming deep-link URI into
 * intent extras, checks whether an app update is required or recommended, then waits for the
 * application initializer and the consent UI before routing. A single Rx chain started from
 * onCreate emits OpenApp, ShowError, OpenDidomi or ForceUpdate actions, which are handled on the
 * main thread. openApp then picks between the region block, deep-link caching, the pay wall or
 * sign-up, the welcome screen and MainActivity. The launch intent's extras carry the parsed link
 * to openApp, cacheData and onActivityResult, and all subscriptions share one CompositeDisposable
 * that is disposed in onDestroy.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.core.app.ActivityCompat;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.subscription.ISubscriptionRepository;
import co.cytero.core.BaseActivity;
import co.cytero.core.CoreApplication;
import co.cytero.core.api.model.Funnel;
import co.cytero.core.api.model.Geofencing;
import co.cytero.core.api.model.PurchasedSubscription;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.billing.BillingConfigurationProvider;
import co.cytero.core.data.ApplicationInitializer;
import co.cytero.core.util.WindowUtil;
import co.cytero.extenstions.AndroidKt;
import co.cytero.tvapp.ui.viewmodel.splash.SplashAction;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.emailAuth.EmailAuthActivity;
import co.cytero.videoapp.paywall.presentation.ui.activity.PayWallActivity;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.util.ApplicationSettings;

import io.didomi.sdk.Didomi;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import tv.powr.forceUpdate.status.UpdateManager;
import tv.powr.forceUpdate.ui.UpdateActivity;
import tv.powr.privacy.didomi.DidomiProvider;
import tv.powr.privacy.didomi.DidomiRxKt;

public class SplashActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * These request codes are told apart in onActivityResult; any other code falls through to
     * opening MainActivity.
     */
    private static final int SIGN_UP_REQUEST_CODE = 1;
    private static final int PAY_WALL_REQUEST_CODE = 2;


    @Inject
    ApplicationSettings appSettings;

    @Inject
    public ApplicationInitializer applicationInitializer;

    @Inject
    public ICacheRepository mCacheRepository;

    @Inject
    public IDataRepository mDataRepository;

    @Inject
    public ISubscriptionRepository mSubscriptionRepository;

    @Inject
    public IHistoryProgressRepository mHistoryProgressRepository;

    @Inject
    BillingConfigurationProvider billingConfigurationProvider;

    @Inject
    DidomiProvider didomiProvider;

    @Inject
    UpdateManager updateManager;

    private View mLogoView;

    /**
     * Collects the update-check, deep-link caching and funnel purchase subscriptions so onDestroy
     * can cancel whichever are still running.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before loginAndRequestData at the end of onCreate, because that
        // method uses the injected fields.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        setContentView(R.layout.activity_splash);

        mLogoView = findViewById(R.id.logo);
        mLogoView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse));

        View cyteroLogo = findViewById(R.id.cytero_logo);
        if (null != cyteroLogo) {
            // The layout may lack this view, hence the null check. When present, it is visible
            // only if the config's settings ask for it.
            cyteroLogo.setVisibility(CoreApplication.Companion.getConfig().getSettings().getShowCyteroLogo() ? View.VISIBLE : View.GONE);
        }
        // A task restarted from recents carries the intent it was first launched with. Nulling its
        // data URI stops loginAndRequestData from parsing that old link again. Merging an empty
        // Bundle adds no keys, so existing extras stay.
        if (wasLaunchedFromRecents()) {
            setIntent(getIntent()
                .setData(null)
                .putExtras(new Bundle()));
        }

        loginAndRequestData();
    }

    protected boolean wasLaunchedFromRecents() {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the system UI is hidden again after
        // returning from another activity.
        WindowUtil.hideSystemUiForResume(getWindow());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result leads to MainActivity except a successful pay wall for an anonymous
        // session, which goes to sign-up first. The sign-up result code is not checked, so a
        // skipped sign-up still opens MainActivity. Extras come from the current intent, which
        // still holds the parsed deep-link keys.
        switch (requestCode){
            case SIGN_UP_REQUEST_CODE:
                openActivity(MainActivity.class, this.getIntent().getExtras());
                break;
            case PAY_WALL_REQUEST_CODE:
                if (resultCode == RESULT_OK && Session.getInstance().isAnonymous()) {
                    startSignUp();
                } else {
                    openActivity(MainActivity.class, this.getIntent().getExtras());
                }
                break;
            default:
                openActivity(MainActivity.class, this.getIntent().getExtras());
        }
    }

    private void startSignUp() {
        Intent signUpIntent = new Intent(this, EmailAuthActivity.class);
        // Asks the sign-up screen to offer a skip button; its result comes back under
        // SIGN_UP_REQUEST_CODE.
        signUpIntent.putExtra("EXTRA_SHOW_SKIP_BUTTON", true);
        startActivityForResult(signUpIntent, SIGN_UP_REQUEST_CODE);
    }

    /**
     * Turns the launch URI's path into intent extras, then subscribes to the update check and the
     * initializer and routes each resulting action on the main thread. The extras written here are
     * what openApp, cacheData and onActivityResult read later.
     */
    private void loginAndRequestData() {
        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
        }

        // Any exception while parsing, such as too few segments for a get or a non-numeric t
        // value, is printed and parsing stops. Whatever extras were already put are kept.
        if (uri != null) {
            try {
                List<String> pathSegments = uri.getPathSegments();
                // Paths under watch set show_details to false; the other recognised shapes below
                // set it to true. Example: /watch/channel/abc/movie/m1 gives [watch, channel, abc,
                // movie, m1], so channelId is abc, contentType is movie and videoId is m1.
                if (pathSegments.get(0).equals("watch")) {
                    intent.putExtra("show_details", false);
                    if (pathSegments.get(1).equals("channel") && pathSegments.size() >= 4) {
                        intent.putExtra("channelId", pathSegments.get(2));
                        // The fourth segment picks the content kind. channelId is already set even
                        // when no shape below matches and no contentType is added.
                        String oneOfSegment = pathSegments.get(3);

                        // Episode links have seven segments:
                        // /watch/channel/{channel}/series/{series}/episode/{video}.
                        if (pathSegments.size() == 7 && "series".equals(oneOfSegment)
                                && pathSegments.get(3).equals("series") && pathSegments.get(5).equals("episode")) {
                            intent.putExtra("contentType", "episode");
                            intent.putExtra("videoId", pathSegments.get(6));
                            intent.putExtra("seriesId", pathSegments.get(4));

                        } else if (pathSegments.size() == 5 && "movie".equals(oneOfSegment)) {
                            intent.putExtra("contentType", "movie");
                            intent.putExtra("videoId", pathSegments.get(4));

                        } else if (pathSegments.size() == 5 && "live".equals(oneOfSegment)) {
                            intent.putExtra("contentType", "live");
                            intent.putExtra("videoId", pathSegments.get(4));

                        } else if (pathSegments.size() == 7 && "live".equals(oneOfSegment) && "watch-party".equals(pathSegments.get(5))) {
                            // A seven-segment live link must have watch-party as its sixth
                            // segment. For example, /watch/channel/c/live/v/watch-party/p yields
                            // videoId v and privateChatId p. Any other seven-segment live link
                            // gets no contentType.
                            intent.putExtra("contentType", "live");
                            intent.putExtra("videoId", pathSegments.get(4));
                            intent.putExtra("privateChatId", pathSegments.get(6));

                        } else if (pathSegments.size() == 4) { // Video Item
                            // Four segments, /watch/channel/{channel}/{video}, mean a plain video
                            // whose id is the fourth segment.
                            intent.putExtra("contentType", "video");
                            intent.putExtra("videoId", pathSegments.get(3));
                        }
                    } else if (pathSegments.get(1).equals("epg")) {
                        // /watch/epg/{epg} opens a guide entry. /watch/epg/{x}/channels/{channel}
                        // only sets channelId and leaves contentType unset.
                        if (pathSegments.size() == 3) {
                            intent.putExtra("contentType", "epg");
                            intent.putExtra("epgId", pathSegments.get(2));
                        } else if (pathSegments.size() == 5 && pathSegments.get(3).equals("channels")) {
                            intent.putExtra("channelId", pathSegments.get(4));
                        }
                    } else if (pathSegments.get(1).equals("playlist") && pathSegments.size() == 4) {
                        // Playlist links carry the channel as the third segment and the video as
                        // the fourth.
                        intent.putExtra("contentType", "playlist");
                        intent.putExtra("channelId", pathSegments.get(2));
                        intent.putExtra("videoId", pathSegments.get(3));
                    }
                } else if (pathSegments.size() == 3
                        && pathSegments.get(0).equals("channels")
                        && pathSegments.get(1).equals("details")){
                    intent.putExtra("show_details", true);
                    intent.putExtra("channelId", pathSegments.get(2));
                    intent.putExtra("contentType", "channel");
                } else if (pathSegments.size() == 2 && pathSegments.get(0).equals("movie")) { // movie
                    intent.putExtra("show_details", true);
                    intent.putExtra("videoId", pathSegments.get(1));
                    // The channel comes from the query, as in /movie/m1?channel=c. With no channel
                    // parameter, the extra is stored as null.
                    intent.putExtra("channelId", uri.getQueryParameter("channel"));
                    intent.putExtra("contentType", "movie");
                } else if (pathSegments.size() == 2 && pathSegments.get(0).equals("series")) { // series
                    intent.putExtra("show_details", true);
                    intent.putExtra("seriesId", pathSegments.get(1));
                    intent.putExtra("channelId", uri.getQueryParameter("channel"));
                    intent.putExtra("contentType", "series");
                }

                // Only the t parameter is used; for example, ?t=120 stores moment_id 120 as a
                // Long. The loop stops at the first match because names in the set are unique.
                Set<String> queryNames = uri.getQueryParameterNames();
                if (!queryNames.isEmpty()) {
                    for (String queryName : queryNames) {
                        if (queryName.equals("t")) {
                            intent.putExtra("moment_id", Long.valueOf(uri.getQueryParameter("t")));
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The update check alone decides when an update is required or recommended, or when the
        // check fails. Only for any other status does the flow go on to the initializer's state.
        mCompositeDisposable.add(updateManager.checkForUpdateStatus().flatMapObservable(status -> {
            if(status instanceof UpdateManager.Status.Required){
                return Observable.just(SplashAction.ForceUpdate.Required.INSTANCE);
            }else if(status instanceof UpdateManager.Status.Recommended){
                return Observable.just(SplashAction.ForceUpdate.Recommended.INSTANCE);
            }else if(status instanceof UpdateManager.Status.Error){
                // The error's int message becomes the ShowError resource id, which AlertHelper
                // later displays.
                int message = ((UpdateManager.Status.Error)status).getMessage();
                return  Observable.just(new SplashAction.ShowError(message));
            } else {
                Observable<Object> action = applicationInitializer.getState()
                        .filter((state) -> {
                            // Only states other than InProgress reach observeNavigationActions, so
                            // nothing is routed while initialization is running.
                            if (state instanceof ApplicationInitializer.State.InProgress) {
                                return false;
                            } else {
                                return true;
                            }
                        })
                        .flatMap(state -> {
                            return observeNavigationActions(state);
                        });
                return action;
            }
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribe(action -> {
              // Actions are handled on the main thread because each branch touches views or starts
              // activities.
              if (action instanceof SplashAction.OpenApp) {
                  openApp();
              } else if (action instanceof SplashAction.ShowError){
                  mLogoView.clearAnimation();
                  AlertHelper.showRequestError(this, ((SplashAction.ShowError)action).getResId());
              } else if (action instanceof SplashAction.OpenDidomi){
                  // Shows the consent UI. Once it is hidden, observeNavigationActions re-checks
                  // consent and can then emit OpenApp.
                  Didomi.getInstance().setupUI(this);
              } else if (action instanceof SplashAction.ForceUpdate){
                  // intent is the launch intent captured at the start of this method, so its
                  // deep-link extras travel on to the update screen.
                  openUpdateActivity(action,intent);
              }
          }));
    }
    /**
     * Passes whether the action is Recommended rather than Required to UpdateActivity's bundle
     * builder. Launch extras are merged afterwards, so a launch extra with the same key overrides
     * an update extra. The new task clears the back stack, and finish removes this screen.
     */
    private void openUpdateActivity(Object action, Intent intent) {
        Bundle updateExtras = new Bundle();
        updateExtras.putAll(UpdateActivity.Companion.bundles(action instanceof SplashAction.ForceUpdate.Recommended));
        if (intent != null && intent.getExtras() != null) {
            updateExtras.putAll(intent.getExtras());
        }

        Intent updateIntent = new Intent(this, UpdateActivity.class);
        updateIntent.putExtras(updateExtras);
        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(updateIntent);
        finish();
    }

    private Observable<Object> observeNavigationActions(ApplicationInitializer.State state) {
        // An initializer error skips consent handling and becomes a ShowError.
        if (state instanceof ApplicationInitializer.State.Error) {
            int messageId = ((ApplicationInitializer.State.Error) state).getMessageId();
            return Observable.just(new SplashAction.ShowError(messageId));
        }
        return didomiProvider.provideDidomi()
                .flatMapObservable(didomiOptional -> {
                    // Without a consent SDK instance, the empty optional passes straight through
                    // and maps to OpenApp.
                    if (didomiOptional.toNullable() == null) {
                        return Observable.just(didomiOptional);
                    }

                    // startWith emits the instance immediately, then again each time the consent
                    // UI reports it is hidden, so the decision below is made again after the user
                    // closes it.
                    return DidomiRxKt.registerConsentVisibilityListener()
                            .filter(shown -> !shown)
                            .map(shown -> didomiOptional)
                            .startWith(didomiOptional);
                })
                .map(didomiOptional -> {
                    Didomi didomi = didomiOptional.toNullable();
                    if (didomi != null && didomi.shouldConsentBeCollected()) {
                        return SplashAction.OpenDidomi.INSTANCE;
                    } else {
                        return SplashAction.OpenApp.INSTANCE;
                    }
                });
    }

    /**
     * Reads the consumer's funnel and copies the launch extras, then picks the next screen in a
     * fixed priority. The order is region block, deep link, kids-restricted app, funnel, welcome
     * for anonymous users when auth is enabled, and MainActivity otherwise.
     */
    private void openApp() {
        Funnel funnel = DataProvider.getInstance().getConsumer().getFunnel();
        Bundle extras = new Bundle();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null)
                extras.putAll(intentExtras);
        }

        boolean isKidsRestrictedApplication = AppSettings.isKidsRestrictedApplication();
        final boolean isAnonymous = Session.getInstance().isAnonymous();
        boolean hasDeepLink = isExtrasHasDeepLink(extras);
        boolean hasFunnel = (funnel != null);





        // The region check comes before everything else, so even a deep link opens the
        // blocked-region screen, with no extras.
        if (isOutsideGeofencing()) {
            openActivity(DisableInRegionActivity.class, null);
        } else if (hasDeepLink) {
            mCompositeDisposable.add(cacheData(extras)  // Postpone starting MainActivity till data obtained from deep-link request get cached by CacheRepository
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> openActivity(MainActivity.class, extras)));
        } else {
            // Kids-restricted apps go straight to MainActivity, skipping the funnel, pay wall and
            // welcome screens.
            if (isKidsRestrictedApplication) {
                openActivity(MainActivity.class, extras);
            } else if (hasFunnel) {
                mCompositeDisposable.add(
                        checkFunnelBundlePurchased()
                                .subscribe((flag) -> {
                                    // A purchased bundle sends an anonymous user to sign-up and a
                                    // signed-in user to MainActivity. With no purchased bundle,
                                    // the launch count decides whether the pay wall appears.
                                    if (flag) {
                                        if (isAnonymous) {
                                            startSignUp();
                                        } else {
                                            openActivity(MainActivity.class, extras);
                                        }
                                    } else if (shouldShowPayWallOnStart()) {
                                        // The pay wall's result comes back to onActivityResult,
                                        // which then chooses between sign-up and MainActivity.
                                        PayWallActivity.show(this, PAY_WALL_REQUEST_CODE);
                                    } else {
                                        openActivity(MainActivity.class, extras);
                                    }
                                })
                );
            } else if (appSettings.isUserAuthEnabled() && isAnonymous) {
                openActivity(WelcomeActivity.class, extras);
            } else {
                openActivity(MainActivity.class, extras);
            }
        }
        // Runs straight after the choice above, before any asynchronous branch finishes. Only the
        // data URI is cleared; merging an empty Bundle leaves the extras that onActivityResult
        // still reads.
        if (null != intent) {
            setIntent(getIntent()
                    .setData(null)
                    .putExtras(new Bundle()));
        }
    }

    /**
     * The consumer's geofencing lists the countries the app is offered in; without a list it is
     * offered everywhere. The device's country is its network's, else its locale's.
     */
    private boolean isOutsideGeofencing() {
        List<Geofencing> geofencing = DataProvider.getInstance().getConsumer().getGeofencing();
        if (geofencing == null || geofencing.isEmpty()) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        String country = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
        // When the network country is empty or unavailable, the default locale's country is used
        // instead.
        if (TextUtils.isEmpty(country)) {
            country = AndroidKt.getDefaultLocal().getCountry();
        }
        for (Geofencing region : geofencing) {
            // Case is ignored, so a device country of fr matches a listed FR. Any match means the
            // app is offered.
            if (country.equalsIgnoreCase(region.getCountry())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A deep link means any of epgId, channelId or url is present. A movie link without a channel
     * query stores channelId as null, so it does not count.
     */
    private static boolean isExtrasHasDeepLink(final Bundle extras) {
        return !(null == extras.get("epgId")
                && null == extras.get("channelId")
                && null == extras.get("url"));
    }

    /**
     * The list is observed on the main thread because the subscriber in openApp starts activities.
     */
    private Single<Boolean> checkFunnelBundlePurchased() {
        return mSubscriptionRepository
                .getPurchasedBundles()
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::hasFunnelBundlePurchased);
    }

    /**
     * Any purchased bundle counts; the funnel itself is not compared against the list.
     */
    private Boolean hasFunnelBundlePurchased(final List<PurchasedSubscription> purchasedBundles) {
        return !purchasedBundles.isEmpty();
    }

    private void openActivity(final Class<? extends Activity> activityClass,
                              final Bundle extras) {
        // Every navigation from this screen goes through here, using the platform fade-in and
        // fade-out animations.
        ActivityUtil.openActivityInEmptyStack(this, activityClass, extras,
                android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Picks the requests that match the parsed contentType, runs them together and emits once all
     * have finished. The value only signals completion, since openApp opens MainActivity whatever
     * it is.
     */
    private Single<Boolean> cacheData(final Bundle extras) {
        String channelId = extras.getString("channelId");
        String videoId   = extras.getString("videoId");
        String seriesId  = extras.getString("seriesId");
        String contentType  = extras.getString("contentType");

        List<Observable> dataItems = new ArrayList<>();

        // Channel details are fetched for any link that carries a channelId, alongside the
        // type-specific request.
        if(null != channelId) {
            dataItems.add(mDataRepository.getChannelDetails(channelId).toObservable());
        }
        if("video".equals(contentType) && null != videoId) {
            dataItems.add(mDataRepository.getVideo(videoId).toObservable());
        }
        if("movie".equals(contentType) && null != videoId) {
            dataItems.add(mDataRepository.getMovie(videoId).toObservable());
        }
        if("series".equals(contentType) && null != seriesId) {
            dataItems.add(mDataRepository.getSeries(seriesId).toObservable());
        }
        if("playlist".equals(contentType) && null != channelId) {
            dataItems.add(mDataRepository.getPlaylistVideos(channelId).toObservable());
        }
        // The episode's video is fetched to find its series. The series is taken from the cache
        // when present, otherwise requested, and the item is then put in the cache. With no series
        // uid, nothing is emitted for this request.
        if("episode".equals(contentType) && null != videoId) {
            // Cache the series the episode belongs to
            dataItems.add(mDataRepository.getVideo(videoId).toObservable()
                    .flatMap(video -> {
                        if(null != video.getEpisodeData()){
                            String seriesUid = video.getEpisodeData().getSeriesUid();
                            if(null != seriesUid){
                                VideoItem cachedSeries = mCacheRepository.getItemByUid(seriesUid);
                                return null != cachedSeries ? Observable.just(cachedSeries)
                                        : mDataRepository.getSeries(seriesUid).toObservable();
                            }
                        }
                        return Observable.empty();
                    })
                    .doOnNext(item -> mCacheRepository.putItem(item)));
        }

        // Live links need both a video id and a channel id; if either is missing, no live request
        // is made.
        if("live".equals(contentType) && null != videoId && null != channelId) {
            dataItems.add(mDataRepository.getVideo(videoId).toObservable());
        }

        // Each request's error is turned into an item, so one failing request cannot fail the
        // rest, and toList waits for all of them to complete. With no matching requests the list
        // is empty and true is still emitted.
        return Observable.fromIterable(dataItems)
                .flatMap(requestObservable -> requestObservable
                        .onErrorResumeNext(Observable.just(false))
                        .map(cacheResult -> Observable.just(true))
                )
                .toList()
                .map(cachedItems -> true)
                .onErrorResumeNext(Single.just(false));
    }

    private boolean shouldShowPayWallOnStart() {
        // Shows on the first launch and then every Nth launch, and only when billing is enabled.
        // Example: with frequency 3, launches 1, 4 and 7 give 0, 3 and 6 after subtracting one,
        // all multiples of 3.
        int appearanceStartUpFrequency = AppSettings.payWallConfiguration().getAppearanceOnStartUpFrequency();
        int numberApplicationStart = Session.getInstance().getApplicationLaunchesCount() - 1;
        return numberApplicationStart % appearanceStartUpFrequency == 0 && billingConfigurationProvider.isEnabled();
    }

    @Override
    protected void onDestroy() {
        // Cancels any update, caching or purchase subscription still pending, so none can start an
        // activity after this screen is destroyed.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
