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
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.userinfo.view.UserInfoActivity;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;
import co.cytero.videoapp.ui.viewmodel.contextmenu.ui.ContextMenuActivity;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel;
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs;
import co.cytero.videoapp.util.ShareHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import tv.powr.customLink.InAppUrlFragment;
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
        BaseActionBarFragment.OnSearchButtonClicked, SearchFragment.OnSearchCallback, IRouterActivity<MainRouter> {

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

        if (savedInstanceState == null) {
            mLeftMenuFragment = new LeftMenuFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.action_bar, new LandscapeActionBarFragment())
                    .replace(R.id.left_menu, mLeftMenuFragment, LEFT_MENU_TAG)
                    .commitNow();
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
        } else {
            // Playback, details and download dialogs open once their screens are built.
            DPLog.i(String.format("Context menu event [%s]", event));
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
            mPendingCustomLink = null;
            if (isCompleted && link != null && link.getUrl() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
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

    @Override
    public void onLiveEventSelected(@NonNull Channel channel, @NonNull VideoItem videoItem) {
        PlaybackActivity.Companion.show(this, PlaybackArgs.createLiveEvent(videoItem, channel));
    }

    @Override
    public void onChannelSelected(@Nullable Category category, @NonNull Channel channel, @NonNull VideoItem videoItem) {
        PlaybackActivity.Companion.show(this, PlaybackArgs.createChannel(channel, videoItem.getUid(), null));
    }

    @Override
    public void onMyLibraryItemSelected(@NonNull VideoItem videoItem) {
        mCacheRepository.putItem(videoItem);
        // The movie details screen opens once it is built.
        DPLog.i(String.format("Library item selected [%s]", videoItem.getUid()));
    }
}
