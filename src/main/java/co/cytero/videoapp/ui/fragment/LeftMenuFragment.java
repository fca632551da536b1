/*
 * Builds and runs the side navigation menu. It shows fixed buttons for sign in/out, settings,
 * downloads and privacy, fills one container with buttons for the consumer's left-menu items and
 * another with custom links from app settings, and reports clicks to the host activity through
 * Callbacks. The lifecycle sets things up in order: onCreate injects dependencies, onCreateView
 * binds views, onViewCreated casts the activity to Callbacks, and onActivityCreated builds the
 * menu content, so setCustomItems depends on that order. Button highlighting is shared state: each
 * selectButton variant first resets every known button to the regular drawable, then marks one as
 * selected. Consumer, privacy and logout subscriptions share one CompositeDisposable.
 */
package co.cytero.videoapp.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import co.cytero.common.data.subscription.ISubscriptionRepository;
import co.cytero.core.CoreApplication;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.ConsumerUtil;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.billing.BillingConfigurationProvider;
import co.cytero.core.data.ConsumerProvider;
import co.cytero.core.data.network.NetworkResult;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.WelcomeActivity;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.domain.auth.AuthInteractorPhone;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.remote.config.model.CustomLink;
import co.cytero.videoapp.ui.view.CyteroButton;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.util.ApplicationSettings;

import com.pelrotec.common.ads.AdsPrivacyService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import tv.powr.koptional.Optional;
import tv.powr.privacy.ketch.domain.KetchConfig;
import tv.powr.privacy.ketch.domain.KetchProvider;

public class LeftMenuFragment extends Fragment {

    @Inject
    AuthInteractorPhone interactor;
    @Inject
    IRemoteConfig remoteConfig;
    @Inject
    ISubscriptionRepository subscriptionRepository;
    @Inject
    ApplicationSettings appSettings;
    @Inject
    AdsPrivacyService adsPrivacyService;
    @Inject
    BillingConfigurationProvider billingConfigurationProvider;
    @Inject
    ConsumerProvider consumerProvider;
    @Inject
    KetchProvider ketchProvider;

    protected LinearLayout mLeftMenuItemsContainerView;
    protected LinearLayout mLeftMenuCustomLinksContainerView;
    protected Button mSignUpOutButton;
    protected Button privacyButton;
    protected TextView mEmailView;
    protected TextView mVersionView;
    protected ImageView mLogoImage;
    protected LinearLayout mContainerView;
    protected CyteroButton mSettingsButton;
    protected CyteroButton mDownloadsButton;
    protected View mCyteroLogo;

    protected NavigationViewModel mNavigationViewModel;

    private Session mSession;
    private Callbacks mCallbacks;
    /**
     * Items last passed to setCustomItems. selectItem walks this list to turn a type into a button
     * index, and does nothing while it is null.
     */
    private List<LeftMenuItem> mCustomItems;
    /**
     * Left-menu buttons in on-screen order. A button's position here is the button index used by
     * selectButton(int) and LeftMenuItemClickListener, and an epg item adds one entry per tab.
     */
    private final List<CyteroButton> mMenuButtons = new ArrayList<>();

    /**
     * Custom link buttons keyed by their CustomLink, refilled by addCustomLinks so that
     * selectButton(CustomLink) can find a link's button.
     */
    private Map<CustomLink, CyteroButton> customLinkButtons = new HashMap<>();

    /**
     * Holds the privacy, downloads and logout subscriptions until onDestroy disposes them.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the @Inject fields are set before any later
        // lifecycle callback reads them.
        CyteroApplication.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_menu, container, false);

        mSignUpOutButton = view.findViewById(R.id.btn_sign_up_out);
        mEmailView = view.findViewById(R.id.email);
        mLogoImage = view.findViewById(R.id.logo);
        mContainerView = view.findViewById(R.id.menu_container);
        mLeftMenuItemsContainerView = view.findViewById(R.id.left_menu_items_container);
        mCyteroLogo = view.findViewById(R.id.cytero_logo);
        mVersionView = view.findViewById(R.id.version);
        mSettingsButton = view.findViewById(R.id.btn_settings);
        mDownloadsButton = view.findViewById(R.id.btn_download);
        privacyButton = view.findViewById(R.id.btn_privacy);

        mLeftMenuCustomLinksContainerView = view.findViewById(R.id.left_menu_custom_links_container);

        mEmailView.setOnClickListener(v -> {
            // Reads the Session singleton directly because mSession is only assigned in
            // onActivityCreated. Anonymous users get no profile action.
            if (!Session.getInstance().isAnonymous() && mCallbacks != null) {
                mCallbacks.onProfileClicked();
            }
        });

        mSignUpOutButton.setOnClickListener(v -> {
            // Anonymous users are sent to sign-in, while signed-in users must confirm in a dialog
            // before logout runs.
            if (mSession.isAnonymous()) {
                if (mCallbacks != null) {
                    mCallbacks.onSignInClick();
                }
            } else {
                confirmAndSignOut();
            }
        });

        mSettingsButton.setOnClickListener(v -> {
            if (mCallbacks != null) {
                mCallbacks.onSettingsClick();
            }
        });

        mDownloadsButton.setOnClickListener(v -> {
            if (mCallbacks != null) {
                mCallbacks.onDownloadsClick();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is scoped to the activity, so the menu shares one NavigationViewModel
        // with the activity's other users of it. Item clicks use it to close the menu.
        mNavigationViewModel = ViewModelProviders.of(requireActivity()).get(NavigationViewModel.class);
        DPLog.d("Navigation view model: [%s]", mNavigationViewModel);

        // The host activity must implement Callbacks or this cast throws ClassCastException.
        // onDetach clears the reference, which is why the click handlers check it for null.
        mCallbacks = (Callbacks) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSession = Session.getInstance();
        mCyteroLogo.setVisibility(CoreApplication.Companion.getConfig().getSettings().getShowCyteroLogo() ? View.VISIBLE : View.GONE);
        mVersionView.setText(String.format(getString(R.string.menu_appVersion),
                CoreApplication.Companion.getConfig().getVersionName(),
                CoreApplication.Companion.getConfig().getVersionCode()));

        Consumer consumer = DataProvider.getInstance().getConsumer();
        if (consumer != null) {
            consumer.getFunnel();
        }
        // Menu items are built only from a consumer already cached in DataProvider. With no
        // consumer, the items container stays empty.
        if (consumer != null) {
            setCustomItems(consumer.getLeftMenuItems());
        }

        // With user auth enabled in an app that is not kids-restricted, the email line replaces
        // the logo. Otherwise the sign in/out button is removed from its container, not just
        // hidden.
        if (!AppSettings.isKidsRestrictedApplication() && appSettings.isUserAuthEnabled()) {
            mEmailView.setVisibility(View.VISIBLE);
            mLogoImage.setVisibility(View.GONE);
        } else {
            mContainerView.removeView(mSignUpOutButton);
            mEmailView.setVisibility(View.GONE);
            mLogoImage.setVisibility(View.VISIBLE);
        }

        addCustomLinks();

        // Privacy options button
        configurePrivacyButton();
        configureDownloadButton();
    }

    /**
     * Shows the privacy button only when a consumer loads, its isDidomiEnabled check is false, and
     * ketchProvider emits a present KetchConfig. A failed consumer lookup is turned into an empty
     * Optional, so it hides the button instead of failing the zip. The result is observed on the
     * main thread because it changes views.
     */
    private void configurePrivacyButton() {
        disposable.add(Single.zip(
                consumerProvider.getConsumer()
                    .map(Optional::toOptional)
                    .onErrorReturnItem(Optional.toOptional(null)),
                ketchProvider.provide(),
                  (consumerOptional, ketchOptional) -> {
                      Consumer consumer = consumerOptional.toNullable();
                      Optional<KetchConfig> noConfig = Optional.toOptional(null);

                      if (consumer == null || ConsumerUtil.isDidomiEnabled(consumer)) {
                          return noConfig;
                      } else {
                          return ketchOptional;
                      }
                  }
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ketchOptional -> {
                KetchConfig ketchConfig = ketchOptional.toNullable();

                if (ketchConfig != null) {
                    privacyButton.setVisibility(View.VISIBLE);
                    // The listener captures this config, so a click passes on the same KetchConfig
                    // that made the button visible.
                    privacyButton.setOnClickListener((v) -> {
                        if (mCallbacks != null) {
                            mCallbacks.onKetchPrivacyClicked(ketchConfig);
                        }
                    });
                } else {
                    privacyButton.setVisibility(View.GONE);
                    // Clearing the listener means a hidden button keeps no earlier config.
                    privacyButton.setOnClickListener(null);
                }
            })
        );
    }

    /**
     * The downloads button is shown only when a consumer is available and
     * ConsumerUtil.isDownloadsEnabled is true. A lookup error is mapped to an empty Optional and
     * hides the button.
     */
    private void configureDownloadButton() {
        disposable.add(consumerProvider.getConsumer()
            .map(Optional::toOptional)
            .onErrorReturnItem(Optional.toOptional(null))
            .subscribe(consumerOptional -> {
                Consumer consumer = consumerOptional.toNullable();

                if (consumer != null && ConsumerUtil.isDownloadsEnabled(consumer)) {
                    mDownloadsButton.setVisibility(View.VISIBLE);
                } else {
                    mDownloadsButton.setVisibility(View.GONE);
                }
            })
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the email text and the sign in/out label on every resume, so the menu matches
        // the current session after returning from other screens.
        updateUserViews();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending privacy, downloads or logout work. After dispose, the
        // CompositeDisposable disposes anything added to it straight away.
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, delayed click events and logout results find mCallbacks null and do not call
        // the old activity.
        mCallbacks = null;
    }

    /**
     * Selects by menu type without a specific tab.
     */
    public void selectItem(String type) {
       selectItem(type, null);
    }

    /**
     * Turns a menu type and an optional category id into a button index, counting the same way
     * setCustomItems does: a skipped library item adds nothing, an epg item adds one per tab, and
     * any other item adds one. For example, items [home, epg with tabs A B C, news] give home 0, A
     * 1, B 2, C 3, news 4, so selectItem("epg", "B") selects index 1 + 1 = 2. An unknown type or
     * id leaves the selection unchanged.
     */
    public void selectItem(String type, String tabId) {

        // These types belong to fixed buttons outside mMenuButtons. subscribe has no button, so
        // selectButton(String) only logs it.
        if ("settings".equals(type) || "subscribe".equals(type) || "downloads".equals(type)) {
            selectButton(type);
            return;
        }

        if (mCustomItems == null) {
            return;
        }
        int buttonIndex = 0;
        for (int i = 0; i < mCustomItems.size(); i++) {
            LeftMenuItem leftMenuItem = mCustomItems.get(i);
            // This skip must match the one in setCustomItems, or the computed index points at the
            // wrong button.
            if ("library".equals(leftMenuItem.getType()) && !appSettings.isUserAuthEnabled()) {
                continue;
            }
            boolean isEpg = "epg".equals(leftMenuItem.getType());
            // The type match ignores case, while the library and epg checks compare exactly.
            if (type.equalsIgnoreCase(leftMenuItem.getType())) {
                if (tabId != null) {
                    int tabIndex = 0;
                    for (Category category : leftMenuItem.getTabs()) {
                        if (category.getId().equals(tabId)) {
                            selectButton(isEpg ? buttonIndex + tabIndex : buttonIndex);
                            return;
                        }
                        tabIndex++;
                    }
                } else {
                    selectButton(buttonIndex);
                    return;
                }
            }
            // Moves past this item's buttons even when its type matched but no tab id did, so a
            // later item can still match.
            buttonIndex += isEpg ? leftMenuItem.getTabs().size() : 1;
        }
    }

    /**
     * Rebuilds every left-menu button from items, resets mMenuButtons, then highlights button 0
     * and reports the first item to the host with tab 0. It needs an attached activity and the
     * views bound in onCreateView.
     */
    public void setCustomItems(LinkedList<LeftMenuItem> items) {
        mCustomItems = items;
        mLeftMenuItemsContainerView.removeAllViews();
        mMenuButtons.clear();

        View divider;
        CyteroButton button;
        int buttonIndex = 0;
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        for (LeftMenuItem leftMenuItem : items) {
            if ("library".equals(leftMenuItem.getType()) && !appSettings.isUserAuthEnabled()) {
                continue;
            }
            // Each tab of an epg item gets its own button, labelled with the category and carrying
            // its tab index to the click listener.
            if ("epg".equals(leftMenuItem.getType())) {
                int tabIndex = 0;
                for (Category category : leftMenuItem.getTabs()) {
                    button = (CyteroButton) inflater.inflate(R.layout.item_left_menu_button, mLeftMenuItemsContainerView, false);
                    button.setText(category.getLabel());
                    button.setOnClickListener(new LeftMenuItemClickListener(buttonIndex, leftMenuItem, tabIndex));
                    mMenuButtons.add(button);
                    mLeftMenuItemsContainerView.addView(button);

                    // A divider follows every button but is not added to mMenuButtons, so divider
                    // views never shift the button indices.
                    divider = inflater.inflate(R.layout.inc_dark_divider, mLeftMenuItemsContainerView, false);
                    mLeftMenuItemsContainerView.addView(divider);
                    buttonIndex++;
                    tabIndex++;
                }
            } else {
                button = (CyteroButton) inflater.inflate(R.layout.item_left_menu_button, mLeftMenuItemsContainerView, false);
                button.setText(leftMenuItem.getLabel());
                button.setOnClickListener(new LeftMenuItemClickListener(buttonIndex, leftMenuItem, 0));
                mMenuButtons.add(button);
                mLeftMenuItemsContainerView.addView(button);

                divider = inflater.inflate(R.layout.inc_dark_divider, mLeftMenuItemsContainerView, false);
                mLeftMenuItemsContainerView.addView(divider);
                buttonIndex++;
            }
        }

        selectButton(0);
        mCallbacks.onLeftMenuItemSelected(items.get(0), 0);
    }

    /**
     * Adds one button per CustomLink from app settings to the separate links container. These
     * buttons are not in mMenuButtons, so index-based selection never reaches them.
     */
    private void addCustomLinks() {
        View divider;
        CyteroButton button;

        LayoutInflater inflater = getLayoutInflater();
        List<CustomLink> customMenuLinks = AppSettings.getMenuCustomLinks();

        customLinkButtons.clear();
        for (CustomLink customLink : customMenuLinks) {
            button = (CyteroButton) inflater.inflate(R.layout.item_left_menu_button, mLeftMenuCustomLinksContainerView, false);
            button.setText(customLink.getTitle());
            button.setOnClickListener(new CustomLinkClickListener(customLink));
            mLeftMenuCustomLinksContainerView.addView(button);

            divider = inflater.inflate(R.layout.inc_dark_divider, mLeftMenuCustomLinksContainerView, false);
            mLeftMenuCustomLinksContainerView.addView(divider);
            customLinkButtons.put(customLink, button);
        }

    }

    /**
     * Clears every highlight, then highlights the button at btnIndex in mMenuButtons. An
     * out-of-range index leaves nothing highlighted.
     */
    private void selectButton(int btnIndex) {
        setRegularButtonsState();

        CyteroButton button;
        for (int i = 0; i < mMenuButtons.size(); i++) {
            button = mMenuButtons.get(i);
            if (i == btnIndex) {
                button.setBackgroundResource(R.drawable.btn_left_menu_selected);
            }
        }
    }

    /**
     * Only settings and downloads map to buttons. Any other type, subscribe included, is logged
     * and the current highlight stays.
     */
    private void selectButton(String type) {
        CyteroButton button;
        if ("settings".equals(type)) {
            button = mSettingsButton;
        } else if("downloads".equals(type)) {
            button = mDownloadsButton;
        } else {
            DPLog.i(String.format("The type [%s] isn't supported in Left Menu", type));
            return;
        }

        setRegularButtonsState();
        button.setBackgroundResource(R.drawable.btn_left_menu_selected);
    }

    /**
     * A link with no entry in customLinkButtons leaves the current highlight as it is.
     */
    private void selectButton(CustomLink customLink) {
        CyteroButton button = customLinkButtons.get(customLink);
        if (button != null) {
            setRegularButtonsState();
            button.setBackgroundResource(R.drawable.btn_left_menu_selected);
        }
    }

    /**
     * Resets the settings, downloads, left-menu and custom-link buttons, so at most one of them
     * stays highlighted after a selectButton call.
     */
    private void setRegularButtonsState() {
        mSettingsButton.setBackgroundResource(R.drawable.btn_left_menu_regular);
        mDownloadsButton.setBackgroundResource(R.drawable.btn_left_menu_regular);

        for (int i = 0; i < mMenuButtons.size(); i++) {
            mMenuButtons.get(i).setBackgroundResource(R.drawable.btn_left_menu_regular);
        }

        for (CyteroButton button : customLinkButtons.values()) {
            button.setBackgroundResource(R.drawable.btn_left_menu_regular);
        }
    }

    /**
     * Logout runs only on the positive answer. The negative answer just closes the dialog.
     */
    private void confirmAndSignOut() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_sign_out)
                .setMessage(R.string.dialog_confirm)
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.yes, (dialog, which) -> logout())
                .show();
    }

    /**
     * Calls the auth logout and handles the result on the main thread. On success it tells the
     * host. If the consumer cached in DataProvider has a funnel, the menu goes back to its first
     * item; otherwise the welcome screen opens with login source sign_out. A failure is only
     * logged.
     */
    private void logout() {
        disposable.add(
            interactor.logout().observeOn(AndroidSchedulers.mainThread()).subscribe(networkResult -> {

                Consumer consumer = DataProvider.getInstance().getConsumer();

                if (networkResult instanceof NetworkResult.Success) {
                    if (mCallbacks != null) {
                        mCallbacks.onSignOutClick();
                    }

                    if (consumer != null && consumer.getFunnel() != null) {
                        selectButton(0);
                        mCallbacks.onLeftMenuItemSelected(consumer.getLeftMenuItems().get(0), 0);
                    } else {
                        WelcomeActivity.showWelcomeForResult(
                                new WelcomeActivity.Builder(getActivity()).setLoginFrom("sign_out"));
                    }
                } else {
                    DPLog.e(networkResult.toString());
                }

            })
        );
    }

    /**
     * Skipped in kids-restricted apps, where onActivityCreated hides the email and removes the
     * sign button. It relies on mSession, which is set in onActivityCreated before the first
     * onResume.
     */
    public void updateUserViews() {
        if (!AppSettings.isKidsRestrictedApplication()) {
            if (mSession.isAnonymous()) {
                mEmailView.setText(R.string.username_default);
                mSignUpOutButton.setText(R.string.menu_sign_in);
            } else {
                mEmailView.setText(mSession.getEmail());
                mSignUpOutButton.setText(R.string.menu_sign_out);
            }
        }
    }

    /**
     * Click handler for one left-menu button. It holds the button's position in mMenuButtons and,
     * for epg buttons, the tab that button stands for.
     */
    private class LeftMenuItemClickListener implements View.OnClickListener {

        final int mButtonIndex;
        final LeftMenuItem mLeftMenuItem;
        final int tabIndex;

        private LeftMenuItemClickListener(final int buttonIndex, final LeftMenuItem leftMenuItem, final int tabIndex) {
            mLeftMenuItem = leftMenuItem;
            mButtonIndex = buttonIndex;
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(final View view) {

            // The highlight changes at once and the view model is told to close the menu before
            // the selection is reported.
            selectButton(mButtonIndex);
            mNavigationViewModel.toggleLeftMenu(false);

            // Delay propagation of the event to let the menu be hidden

            new Handler().postDelayed(() -> {
                if (mCallbacks != null) {
                    mCallbacks.onLeftMenuItemSelected(mLeftMenuItem, tabIndex);
                }
            }, 500);

        }

    }

    /**
     * An in-app link is highlighted and reported at once. Any other link type leaves the highlight
     * unchanged and is reported after 500 ms.
     */
    private class CustomLinkClickListener implements View.OnClickListener {

        final CustomLink customLink;

        private CustomLinkClickListener(final CustomLink customLink) {
            this.customLink = customLink;
        }

        @Override
        public void onClick(final View view) {
            if ("in-app".equals(customLink.getType())) {
                selectButton(customLink);
                if (mCallbacks != null) {
                    mCallbacks.onInAppCustomLinkMenuItemSelected(customLink);
                }
            } else {
                // Delay propagation of the event
                new Handler().postDelayed(() -> {
                    if (mCallbacks != null) {
                        mCallbacks.onCustomLinkMenuItemSelected(customLink);
                    }
                }, 500);
            }
        }

    }

    /**
     * The host activity must implement this, because onViewCreated casts getActivity() to it.
     */
    public interface Callbacks {
        void onSignInClick();
        void onSignOutClick();
        void onProfileClicked();
        void onLeftMenuItemSelected(LeftMenuItem menuItem, int tabPosition);
        void onCustomLinkMenuItemSelected(CustomLink customLink);
        void onInAppCustomLinkMenuItemSelected(CustomLink customLink);
        void onSettingsClick();
        void onDownloadsClick();
        void onKetchPrivacyClicked(@NonNull KetchConfig config);
    }

}
