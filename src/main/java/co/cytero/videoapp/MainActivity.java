package co.cytero.videoapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import java.util.List;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.LoadUrlException;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.data.entity.BundleId;
import co.cytero.core.data.entity.EpgChannelId;
import co.cytero.core.data.entity.VideoId;
import co.cytero.core.ui.viewmodel.bundles.BundleArgs;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.emailAuth.EmailAuthActivity;
import co.cytero.videoapp.remote.config.model.CustomLink;
import co.cytero.videoapp.ui.IRouterActivity;
import co.cytero.videoapp.ui.MainRouter;
import co.cytero.videoapp.ui.MainRouterMobileImpl;
import co.cytero.videoapp.ui.activity.PlaybackActivity;
import co.cytero.videoapp.ui.event.ChannelSelectedListener;
import co.cytero.videoapp.ui.fragment.BaseActionBarFragment;
import co.cytero.videoapp.ui.fragment.LandscapeActionBarFragment;
import co.cytero.videoapp.ui.fragment.LeftMenuFragment;
import co.cytero.videoapp.ui.fragment.SearchFragment;
import co.cytero.videoapp.ui.fragment.SettingsFragment;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoveryScreenCallbacks;
import co.cytero.videoapp.ui.fragment.epg.EpgFragment;
import co.cytero.videoapp.ui.fragment.myLibrary.MyLibraryFragment;
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactiveFragment;
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.userinfo.view.UserInfoActivity;
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;
import co.cytero.core.data.entity.VideoInfoEntityKt;
import tv.powr.contextMenu.DownloadsActionBottomSheetDialogFragment;
import co.cytero.videoapp.ui.viewmodel.contextmenu.ui.ContextMenuActivity;
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem;
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel;
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs;
import co.cytero.videoapp.util.AppLoader;
import co.cytero.videoapp.util.ShareHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import tv.powr.customLink.InAppUrlFragment;
import tv.powr.liveschedule.ui.LiveScheduleFragment;
import tv.powr.privacy.ketch.domain.KetchConfig;
import tv.powr.privacy.ketch.ui.mobile.KetchFragment;
import tv.powr.subscription.ui.SubscriptionsActivity;

/**
 * The phone main screen: the action bar (LandscapeActionBarFragment), the left menu
 * (LeftMenuFragment) in a drawer that follows the NavigationViewModel, and the screen of the picked menu item in R.id.fragment_container. Screens
 * pushed from a screen (e.g. the router's) go into R.id.fragment over it. Settings, sign-in and
 * external links open only after the parental gate. Splash and Welcome open it in an empty task
 * stack with their intent extras.
 */
public class MainActivity extends ParentalGateActivity implements LeftMenuFragment.Callbacks,
        ChannelSelectedListener, DiscoveryScreenCallbacks, MyLibraryFragment.OnMyLibraryItemSelected,
        BaseActionBarFragment.OnSearchButtonClicked, SearchFragment.OnSearchCallback, IRouterActivity<MainRouter>,
        AppLoader.Callback {

    private static final String LEFT_MENU_TAG = "left_menu";
    private static final int SETTINGS_REQUEST = 2001;
    private static final int SIGN_IN_REQUEST = 2002;
    private static final int CUSTOM_LINK_REQUEST = 2003;
    private static final int SHARE_REQUEST = 2004;
    private static final int SUBSCRIPTION_REQUEST = 2005;

    @Inject
    ICacheRepository mCacheRepository;
    @Inject
    MenuRouter menuRouter;

    private DrawerLayout mDrawerLayout;
    private NavigationViewModel mNavigationViewModel;
    private LeftMenuFragment mLeftMenuFragment;
    private MainRouter mRouter;
    /**
     * The external link tapped last, opened once the gate is passed.
     */
    private CustomLink mPendingCustomLink;
    /**
     * The start action's external URL, opened once the gate is passed.
     */
    private String mPendingUrl;
    private final CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CyteroApplication.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mNavigationViewModel = new ViewModelProvider(this).get(NavigationViewModel.class);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // The drawer follows the navigation state both ways: a swipe pushes or pops LEFT_MENU, and
        // a pushed or popped LEFT_MENU opens or closes the drawer.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                mNavigationViewModel.toggleLeftMenu(true);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mNavigationViewModel.toggleLeftMenu(false);
            }
        });
        disposable.add(mNavigationViewModel.getLastChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(change -> {
                    boolean opened = mNavigationViewModel.isLeftMenuOpened();
                    if (opened && !mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    } else if (!opened && mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                }));

        // The context menu of a card opens over this screen; what it asks for comes back here.
        disposable.add(menuRouter.getShowMenu()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> ContextMenuActivity.show(this)));
        disposable.add(io.reactivex.Observable.wrap(menuRouter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMenuEvent));

        // What the details screen picks (play, an episode, the trailer or an extra) plays here.
        disposable.add(new ViewModelProvider(this).get(SelectionViewModel.class).onPublishItemSelected()
                .subscribe(this::onDetailsItemSelected));

        if (savedInstanceState == null) {
            mLeftMenuFragment = new LeftMenuFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.action_bar, new LandscapeActionBarFragment())
                    .replace(R.id.left_menu, mLeftMenuFragment, LEFT_MENU_TAG)
                    .commitNow();
            // A deep link or push tap handed on by Splash opens its item; the lookups are network calls.
            disposable.add(new AppLoader(this).handleOnStartAction(getIntent())
                    .subscribeOn(Schedulers.io())
                    .subscribe());
        } else {
            mLeftMenuFragment = (LeftMenuFragment) getSupportFragmentManager().findFragmentByTag(LEFT_MENU_TAG);
        }
    }

    @Override
    protected void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mNavigationViewModel.isLeftMenuOpened()) {
            mNavigationViewModel.toggleLeftMenu(false);
            return;
        }
        // A screen pushed over the menu's screen is popped with its navigation state.
        if (!hasParentalGateFragmentOnTopBackStack() && getSupportFragmentManager().getBackStackEntryCount() > 0
                && !mNavigationViewModel.isStackEmpty()) {
            mNavigationViewModel.popState();
        }
        super.onBackPressed();
    }

    private void onMenuEvent(MenuRouter.Event event) {
        if (event instanceof MenuRouter.Event.ShareUrl) {
            ShareHelper.share(this, SHARE_REQUEST, ((MenuRouter.Event.ShareUrl) event).getUrl());
        } else if (event instanceof MenuRouter.Event.ShowAuth) {
            onSignInClick();
        } else if (event instanceof MenuRouter.Event.ShowInfo) {
            ContextVideoItem video = ((MenuRouter.Event.ShowInfo) event).getVideo();
            getRouter().showInfo(video.getGroup(), video.getVideoItem());
        } else if (event instanceof MenuRouter.Event.Play) {
            play(((MenuRouter.Event.Play) event).getVideo());
        } else if (event instanceof MenuRouter.Event.Resume) {
            // The player starts an item from its saved progress.
            play(((MenuRouter.Event.Resume) event).getVideo());
        } else if (event instanceof MenuRouter.Event.ShowDownloadDialog || event instanceof MenuRouter.Event.ShowDeleteDownloadDialog) {
            // One sheet serves both: for a finished download it offers only its removal.
            ContextVideoItem video = event instanceof MenuRouter.Event.ShowDownloadDialog
                    ? ((MenuRouter.Event.ShowDownloadDialog) event).getVideo() : ((MenuRouter.Event.ShowDeleteDownloadDialog) event).getVideo();
            DownloadsActionBottomSheetDialogFragment.Companion.newInstance(VideoInfoEntityKt.toVideoInfoEntity(video.getVideoItem()))
                    .show(getSupportFragmentManager(), DownloadsActionBottomSheetDialogFragment.TAG);
        } else {
            DPLog.i(String.format("Context menu event [%s]", event));
        }
    }

    /**
     * Plays a context menu's item as a tap on its card would.
     */
    private void play(ContextVideoItem video) {
        VideoItem item = video.getVideoItem();
        if (video.getGroup() instanceof Playlist) {
            onPlaylistSelected((Playlist) video.getGroup());
            return;
        }
        if (!(video.getGroup() instanceof Channel)) return;
        Channel channel = (Channel) video.getGroup();
        mCacheRepository.putItem(item);
        if (item.isLiveEvent()) {
            onLiveEventSelected(channel, item);
        } else if (item.isSeries()) {
            PlaybackActivity.Companion.show(this, PlaybackArgs.createSeries(item, null, null, channel));
        } else if (item.isMovie()) {
            PlaybackActivity.Companion.show(this, PlaybackArgs.createMovie(item, null, channel));
        } else if (item.isEpisode()) {
            PlaybackActivity.Companion.show(this, PlaybackArgs.createEpisode(item, null));
        } else {
            PlaybackActivity.Companion.show(this, PlaybackArgs.createVideo(item, channel));
        }
    }

    /**
     * Shows a menu item's screen in place of the previous one, dropping the screens pushed over it.
     */
    private void showScreen(Fragment fragment) {
        showScreen(fragment, null);
    }

    /**
     * The guide is shown under the tag the action bar looks it up by ("epg_fragment_tag").
     */
    private void showScreen(Fragment fragment, @Nullable String tag) {
        getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commit();
    }

    /**
     * Pushes a screen over the current one; back returns to it.
     */
    private void pushScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(fragment.getClass().getName())
                .replace(R.id.fragment, fragment)
                .commit();
    }

    // The router of the screens this activity hosts (MainRouterMobileImpl)

    @Override
    public MainRouter getRouter() {
        if (mRouter == null) {
            mRouter = new MainRouterMobileImpl(this);
        }
        return mRouter;
    }

    /**
     * The info sheet opens over this screen, so the left menu is closed first.
     */
    public void onShowInfoClicked() {
        mNavigationViewModel.toggleLeftMenu(false);
    }

    /**
     * The bundles that unlock the item that failed with urlException.
     */
    public void showSubscriptionScreen(LoadUrlException.PaymentRequired.Bundle urlException,
                                       @Nullable VideoItem videoItem, String from) {
        SubscriptionsActivity.Companion.show(this, new BundleArgs.Product(urlException.getBundleIds(),
                urlException.getRecommendedBundleId(), urlException.getProductIds(),
                urlException.getPlayableId(), null), SUBSCRIPTION_REQUEST);
    }

    /**
     * The bundles that unlock the live channel channelId; the result comes back under requestCode.
     */
    public void showSubscriptionScreen(List<BundleId> bundleIds, List<BundleId> productIds,
                                       String channelId, String from, int requestCode) {
        SubscriptionsActivity.Companion.show(this, new BundleArgs.Product(bundleIds, null, productIds,
                new EpgChannelId(channelId), null), requestCode);
    }

    // The action bar's search and the search screen's close

    @Override
    public void onShowSearchScreen() {
        pushScreen(new SearchFragment());
        mNavigationViewModel.onSearchQueryOpen();
    }

    /**
     * Closes the search screen itself: while it shows, its own back callback takes the system's
     * back presses.
     */
    @Override
    public void onSearchCloseClicked() {
        mNavigationViewModel.popState();
        getSupportFragmentManager().popBackStack();
    }

    // LeftMenuFragment.Callbacks

    @Override
    public void onSignInClick() {
        openParentalGateScreen(SIGN_IN_REQUEST);
    }

    @Override
    public void onSignOutClick() {
        if (mLeftMenuFragment != null) {
            mLeftMenuFragment.updateUserViews();
        }
    }

    @Override
    public void onProfileClicked() {
        mNavigationViewModel.toggleLeftMenu(false);
        startActivity(new Intent(this, UserInfoActivity.class));
    }

    @Override
    public void onLeftMenuItemSelected(LeftMenuItem menuItem, int tabPosition) {
        mNavigationViewModel.toggleLeftMenu(false);
        String type = menuItem.getType();
        if ("discover".equals(type)) {
            showScreen(DiscoverFragment.newInstance(menuItem));
            mNavigationViewModel.onDiscoverOpen();
        } else if ("epg".equals(type)) {
            // One guide per tab of the EPG item; the guide pushes its own EPG_PORTRAIT or
            // EPG_LANDSCAPE state over the content state.
            showScreen(EpgFragment.newInstance(menuItem.getTabs().get(tabPosition)), "epg_fragment_tag");
            mNavigationViewModel.onContentMenuOpen();
        } else if ("library".equals(type)) {
            showScreen(MyLibraryFragment.Companion.newInstance());
            mNavigationViewModel.onContentMenuOpen();
            mNavigationViewModel.onMyLibraryScreenFragmentAdded();
        } else if ("live".equals(type)) {
            // The schedule of the menu's live asset (the item, or the tab it was made from).
            showScreen(LiveScheduleFragment.newInstance(menuItem.getId(), menuItem.getLabel()));
            mNavigationViewModel.onContentMenuOpen();
        } else {
            DPLog.i(String.format("The menu item type [%s] has no screen yet", type));
        }
    }

    @Override
    public void onCustomLinkMenuItemSelected(CustomLink customLink) {
        mPendingCustomLink = customLink;
        openParentalGateScreen(CUSTOM_LINK_REQUEST);
    }

    @Override
    public void onInAppCustomLinkMenuItemSelected(CustomLink customLink) {
        mNavigationViewModel.toggleLeftMenu(false);
        showScreen(InAppUrlFragment.newInstance(customLink));
        mNavigationViewModel.onContentMenuOpen();
        mNavigationViewModel.onInAppUrlAdded();
    }

    @Override
    public void onSettingsClick() {
        openParentalGateScreen(SETTINGS_REQUEST);
    }

    @Override
    public void onDownloadsClick() {
        // The downloads screen opens once it is built.
        DPLog.i("Downloads clicked");
    }

    @Override
    public void onKetchPrivacyClicked(@NonNull KetchConfig config) {
        mNavigationViewModel.toggleLeftMenu(false);
        pushScreen(KetchFragment.newInstance(config));
    }

    @Override
    public void onParentalGateCompleted(boolean isCompleted, int requestCode) {
        if (requestCode == SETTINGS_REQUEST) {
            if (isCompleted) {
                mNavigationViewModel.toggleLeftMenu(false);
                showScreen(SettingsFragment.newInstance());
                mNavigationViewModel.onContentMenuOpen();
                mNavigationViewModel.onSettingsScreenFragmentAdded();
                if (mLeftMenuFragment != null) {
                    mLeftMenuFragment.selectItem("settings");
                }
            }
        } else if (requestCode == SIGN_IN_REQUEST) {
            if (isCompleted) {
                Intent intent = new Intent(this, EmailAuthActivity.class)
                        .putExtra(EmailAuthActivity.EXTRA_IGNORE_PROFILE_INFO, true)
                        .putExtra(EmailAuthActivity.EXTRA_FROM, "menu")
                        .putExtra(EmailAuthActivity.EXTRA_SHOW_SKIP_BUTTON, false);
                startActivityForResult(intent, SIGN_IN_REQUEST);
            }
        } else if (requestCode == CUSTOM_LINK_REQUEST) {
            CustomLink link = mPendingCustomLink;
            String url = link != null ? link.getUrl() : mPendingUrl;
            mPendingCustomLink = null;
            mPendingUrl = null;
            if (isCompleted && url != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } else {
            // The settings screen's own links (feedback, terms, privacy, custom rows).
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (current instanceof SettingsFragment) {
                ((SettingsFragment) current).onParentalGateCompleted(isCompleted, requestCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGN_IN_REQUEST && mLeftMenuFragment != null) {
            mLeftMenuFragment.updateUserViews();
        }
    }

    // DiscoveryScreenCallbacks

    @Override
    public void onChannelDetailsClick(@NonNull Channel channel) {
        pushScreen(ChannelDetailsFragment.newInstance(channel));
        mNavigationViewModel.onChannelDetailsFragmentAdded();
    }

    @Override
    public void onPlaylistSelected(@NonNull Playlist playlist) {
        PlaybackActivity.Companion.show(this, PlaybackArgs.createPlaylist(playlist));
    }

    // ChannelSelectedListener

    @Override
    public void onMovieSelected(@NonNull Channel channel, @NonNull VideoItem videoItem) {
        mCacheRepository.putItem(videoItem);
        MovieInfoFragment.show(this, channel, videoItem);
    }

    /**
     * Plays what the details screen (MovieInfoFragment, its episodes and extras) picked, on the
     * channel the details were opened with.
     */
    private void onDetailsItemSelected(SelectedItem item) {
        MovieInfoFragment details = MovieInfoFragment.findFragment(this);
        if (details == null || details.getArguments() == null) return;
        Channel channel = MovieInfoFragment.getChannelExtra(details.getArguments());
        PlaybackArgs args = null;
        if (item instanceof SelectedItem.Movie) {
            args = PlaybackArgs.createMovie(((SelectedItem.Movie) item).getMovie(), null, channel);
        } else if (item instanceof SelectedItem.Series) {
            args = PlaybackArgs.createSeries(((SelectedItem.Series) item).getSeries(), null, null, channel);
        } else if (item instanceof SelectedItem.Episode) {
            SelectedItem.Episode episode = (SelectedItem.Episode) item;
            args = PlaybackArgs.createSeries(episode.getSeries(), episode.getVideoId(), null, channel);
        } else if (item instanceof SelectedItem.Extra) {
            SelectedItem.Extra extra = (SelectedItem.Extra) item;
            args = PlaybackArgs.createExtra(extra.getExtras()[extra.getPosition()], extra.getPosition(), null, channel);
        }
        if (args != null) PlaybackActivity.Companion.show(this, args);
    }

    @Override
    public void onLiveEventSelected(@NonNull Channel channel, @NonNull VideoItem videoItem) {
        // An event that has not started shows its countdown, which plays it once it starts.
        if (!videoItem.isLiveEventStarted()) {
            mCacheRepository.putItem(channel);
            mCacheRepository.putItem(videoItem);
            pushScreen(LiveEventInactiveFragment.newInstance(channel.getChannelId(), videoItem.getUid()));
            return;
        }
        PlaybackActivity.Companion.show(this, PlaybackArgs.createLiveEvent(videoItem, channel));
    }

    @Override
    public void onChannelSelected(@Nullable Category category, @NonNull Channel channel, @NonNull VideoItem videoItem) {
        PlaybackActivity.Companion.show(this, PlaybackArgs.createChannel(channel, videoItem.getUid(), null));
    }

    @Override
    public void onMyLibraryItemSelected(@NonNull VideoItem videoItem) {
        // A library item (a movie or series) opens its details on the first of its channels.
        Channel channel = videoItem.getFirstChannel();
        if (channel != null) onMovieSelected(channel, videoItem);
    }

    // AppLoader.Callback (removeExtras is BaseActivity's): called from the loader's network thread.

    @Override
    public void selectEpisode(@NonNull VideoId episodeId, @Nullable VideoItem seriesByEpisode, long timestamp) {
        // The series comes with the channel the loader found for it.
        if (seriesByEpisode == null || seriesByEpisode.getChannel() == null) return;
        runOnUiThread(() -> PlaybackActivity.Companion.show(this,
                PlaybackArgs.createSeries(seriesByEpisode, episodeId, timestamp, seriesByEpisode.getChannel())));
    }

    @Override
    public void openMovieOrSeriesDetails(@NonNull VideoItem videoItem, @NonNull Channel channel) {
        runOnUiThread(() -> onMovieSelected(channel, videoItem));
    }

    @Override
    public void selectEpg(@NonNull LeftMenuItem leftMenuItem, int i, @Nullable String epgUid, @Nullable String epgChannelUid) {
        runOnUiThread(() -> onLeftMenuItemSelected(leftMenuItem, i));
    }

    @Override
    public void onPlaylistSelected(@NonNull String playlistId, int startPosition) {
        runOnUiThread(() -> PlaybackActivity.Companion.show(this, PlaybackArgs.createPlaylist(playlistId, startPosition)));
    }

    @Override
    public void openChannelDetails(@NonNull String channelId) {
        runOnUiThread(() -> {
            Channel channel = mCacheRepository.getChannelByUid(channelId);
            if (channel != null) onChannelDetailsClick(channel);
        });
    }

    @Override
    public void onFailed() {
        DPLog.i(String.format("The start action of [%s] could not be opened", getIntent().getStringExtra("contentType")));
    }

    @Override
    public void selectLiveEvent(@NonNull Channel channel, @NonNull VideoItem video, @Nullable String privateChatId) {
        runOnUiThread(() -> PlaybackActivity.Companion.show(this, PlaybackArgs.createLiveEvent(video, channel, privateChatId)));
    }

    /**
     * A link to a movie's page (show_details) opens its details; a watch link plays it from the moment given.
     */
    @Override
    public void selectMovie(@NonNull VideoItem videoItem, @NonNull Channel channel, long timestamp) {
        boolean showDetails = getIntent().getBooleanExtra("show_details", false);
        runOnUiThread(() -> {
            if (showDetails) onMovieSelected(channel, videoItem);
            else PlaybackActivity.Companion.show(this, PlaybackArgs.createMovie(videoItem, timestamp, channel));
        });
    }

    @Override
    public void openUrl(@NonNull String url) {
        runOnUiThread(() -> {
            mPendingUrl = url;
            openParentalGateScreen(CUSTOM_LINK_REQUEST);
        });
    }
}
