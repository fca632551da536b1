/*
 * Shows the app's settings screen: toggles for background playback and auto-play, a video-quality
 * picker, a restore-purchases row, and links to feedback, terms, privacy and remote-configured
 * custom pages. onViewCreated binds the views, appends one row per custom link, relays permission
 * requests through PermissionsViewModel, and loads the consumer and the bundle list together. The
 * toggles and restore row are set up, and the consumer's settings stored, only when a consumer
 * arrives. Every link row first opens a parental gate with its own request code, and
 * onParentalGateCompleted maps that code back to the mail, web page or custom URL to open. One
 * shared progress subject drives the spinner for both the initial load and purchase restoring.
 */
package co.cytero.videoapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import co.cytero.common.data.subscription.ISubscriptionRepository;
import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.common.utils.Prefs;
import co.cytero.core.CoreApplication;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.analytics.core.Screen;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.billing.Billing;
import co.cytero.core.data.ConsumerProvider;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.playback.settings.AutoPlaySettingProvider;
import co.cytero.core.data.playback.settings.PlaybackBackgroundSettingsProvider;
import co.cytero.core.platform.permissions.PermissionsService;
import co.cytero.core.platform.permissions.internal.PermissionsViewModel;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.remote.config.model.CustomLink;
import co.cytero.videoapp.services.purchase.PurchaseService;
import co.cytero.videoapp.ui.base.BaseFragment;
import co.cytero.videoapp.ui.fragment.quality.QualityDialogFragment;
import co.cytero.videoapp.ui.fragment.quality.QualityListener;
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.util.ApplicationSettings;
import co.cytero.videoapp.util.Utils;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Pair;

import tv.powr.koptional.Optional;
import tv.powr.settings.ConsumerSettings;
import tv.powr.settings.ConsumerSettingsUtil;

/**
 * Implements QualityListener, whose onClick is where the quality label gets refreshed.
 */
public class SettingsFragment extends BaseFragment implements QualityListener {
    /**
     * Fixed request codes for the parental gate; onParentalGateCompleted matches these three
     * exactly and treats any other code as a custom link.
     */
    private static final int FEEDBACK_REQUEST = 1001;
    private static final int TERMS_REQUEST = 1002;
    private static final int PRIVACY_REQUEST = 1003;
    /**
     * Custom link i gets code 3000 + i, e.g. the third link (index 2) gets 3002.
     */
    private static final int START_DYNAMIC_REQUEST_CODE = 3000;
    @Inject
    IRemoteConfig remoteConfig;
    @Inject
    PlaybackBackgroundSettingsProvider playbackBackgroundSettingsProvider;
    @Inject
    AutoPlaySettingProvider autoPlaySettingProvider;
    @Inject
    PermissionsViewModel.Factory permissionsViewModelFactory;
    @Inject
    PermissionsService permissionsService;
    @Inject
    SessionTypeSource sessionTypeSource;
    @Inject
    SchedulersSet schedulersSet;
    @Inject
    ISubscriptionRepository subscriptionRepository;
    @Inject
    ConsumerProvider consumerProvider;
    @Inject
    PurchaseService purchaseService;
    @Inject
    Billing billing;
    @Inject
    ApplicationSettings appSettings;
    @Inject
    ScreenAnalytics screenAnalytics;
    /**
     * Gets true when a load or restore starts and false when it ends; the subscriber in
     * onViewCreated debounces it so the spinner shows only for work lasting over 300 ms.
     */
    private final BehaviorSubject<Boolean> progressVisibility = BehaviorSubject.create();
    private PermissionsViewModel viewModel;
    protected SwitchCompat mBackgroundPlayback;
    protected View mBackgroundPlaybackDivider;
    protected SwitchCompat autoPlaySwitch;
    protected SwitchCompat mNotificationSwitch;
    protected TextView mQualitySelector;
    protected View mPushDivider;
    protected View mFakeActionBar;
    protected LinearLayout mSettingsContainer;
    protected View mProgressView;
    protected View mRestorePurchaseDivider;
    protected View mRestorePurchaseView;
    /**
     * Stays null until the initial load returns a consumer; feedback, terms and privacy do nothing
     * while it is null.
     */
    private ConsumerSettings mConsumerSettings;
    /**
     * Custom link tapped last, kept across the parental gate so the default branch of
     * onParentalGateCompleted knows which URL to open; cleared after every gate result.
     */
    private DynamicItem selectedDynamicItem;

    public SettingsFragment() {
        super(R.layout.fragment_settings);
    }

    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Fills the @Inject fields from the app component; this has to happen before
        // onViewCreated, which reads most of them.
        CyteroApplication.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateFakeActionBar();
        addDynamicSettingsItems(view.getContext());

        // Scoped to this fragment, so the same view model survives configuration changes; its
        // permission requests go to the framework here and the answers come back through
        // onRequestPermissionsResult.
        viewModel = new ViewModelProvider(this, permissionsViewModelFactory).get(PermissionsViewModel.class);
        disposeOnDetach(viewModel.getRequests().observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            String[] permissions = event.getPermissions();
            requestPermissions(permissions, event.getId());
        }));

        // Handed straight to disposeOnDetach, so its lifetime ends when the fragment detaches.
        disposeOnDetach(new Settings.ViewModel.SettingsViewModel(new Settings.View.SettingsView(view),
                permissionsService, sessionTypeSource, schedulersSet));

        // Loads the consumer and whether any subscription bundle exists; each source swaps its
        // error for a fallback (empty consumer, false), so the zip still succeeds when one fails.
        // Example: bundles fail, consumer loads -> Pair(consumer, false), so the screen is set up
        // but the restore row stays hidden.
        disposeOnDetach(Single.zip(
                consumerProvider.getConsumer().map(Optional::toOptional).onErrorReturnItem(Optional.toOptional(null)),
                subscriptionRepository.getBundles().map(bundles -> !bundles.isEmpty())
                        .onErrorReturnItem(false),
                Pair::new)
                .doOnSubscribe(disposable -> progressVisibility.onNext(true))
                .doOnSuccess(consumerBundles -> progressVisibility.onNext(false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumerBundles -> {
                    Consumer consumer = consumerBundles.component1().toNullable();
                    // Without a consumer the toggles, quality picker and restore row are never
                    // bound, and mConsumerSettings stays null.
                    if (consumer != null) {
                        mConsumerSettings = ConsumerSettingsUtil.getConsumerSettings(consumer);
                        setupMenuItems(consumerBundles.component2());
                    }
                }));

            // debounce forwards a value only after 300 ms with no newer one: true at 0 ms then
            // false at 120 ms emits just false at 420 ms, so short loads never flash the spinner.
            disposeOnDetach(progressVisibility
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .observeOn(schedulersSet.getMain())
                    .subscribe(visible -> mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE)));

            // Taps are debounced too: three taps each within 300 ms of the last start one
            // synchronizePurchase, 300 ms after the final tap.
            disposeOnDetach(RxView.clicks(mRestorePurchaseView)
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .observeOn(schedulersSet.getMain())
                    .subscribe(each -> synchronizePurchase()));

    }

    /**
     * doOnTerminate runs on both completion and error, so the spinner is switched off either way;
     * each outcome shows its own toast.
     */
    private void synchronizePurchase() {
        disposeOnDetach(purchaseService.synchronizePurchases()
                .observeOn(schedulersSet.getMain())
                .doOnSubscribe(disposable -> progressVisibility.onNext(true))
                .doOnTerminate(() -> progressVisibility.onNext(false))
                .subscribe(
                    () -> Utils.INSTANCE.showStyledToast(getString(R.string.restore_purchases_complete)),
                    e ->  Utils.INSTANCE.showStyledToast(getString(R.string.restore_purchases_failed))));
    }

    /**
     * The three text links only open the parental gate here; the real action happens once the gate
     * completes.
     */
    private void initViews(View view) {
        mRestorePurchaseView = view.findViewById(R.id.restore_purchase);
        mRestorePurchaseDivider = view.findViewById(R.id.restore_purchase_divider);
        mBackgroundPlayback = view.findViewById(R.id.background_playback);
        mBackgroundPlaybackDivider = view.findViewById(R.id.background_playback_divider);
        autoPlaySwitch = view.findViewById(R.id.auto_play);
        mNotificationSwitch = view.findViewById(R.id.allow_pushed_notifications);
        mPushDivider = view.findViewById(R.id.push_divider);
        mQualitySelector = view.findViewById(R.id.quality);
        mFakeActionBar = view.findViewById(R.id.fake_action_bar);
        mSettingsContainer = view.findViewById(R.id.settings_container);
        mProgressView = view.findViewById(R.id.progress_view);

        View feedbackTextView = view.findViewById(R.id.feedback);
        feedbackTextView.setOnClickListener(view1 -> onFeedbackClick());

        View termsTextView = view.findViewById(R.id.terms_of_use);
        termsTextView.setOnClickListener(view1 -> onTermsClick());

        View privacyTextView = view.findViewById(R.id.privacy);
        privacyTextView.setOnClickListener(view1 -> onPrivacyClick());
    }

    /**
     * Shown only while isLandscape() reports true; called again from onConfigurationChanged so it
     * follows rotations that keep the view.
     */
    private void updateFakeActionBar() {
        mFakeActionBar.setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen logs it again.
        screenAnalytics.trackScreen(Screen.Settings.INSTANCE);
    }

    /**
     * Called only after a consumer has loaded, on the main thread.
     */
    private void setupMenuItems(Boolean hasBundles) {
        AppCompatActivity activity = ((AppCompatActivity) requireActivity());
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar !=  null) {
            actionBar.setTitle(R.string.settings_title);
        }

        // isEnable decides whether the background row is shown at all; isActive only sets its
        // switch state.
        final boolean isBackgroundEnable = playbackBackgroundSettingsProvider.isEnable();
        final boolean isBackgroundActive = playbackBackgroundSettingsProvider.isActive();

        int visibilityBg = isBackgroundEnable ? View.VISIBLE : View.GONE;
        mBackgroundPlaybackDivider.setVisibility(visibilityBg);
        mBackgroundPlayback.setVisibility(visibilityBg);
        // The checked state is set before the listener is attached, so restoring the stored value
        // does not write it back through the provider; the auto-play switch below keeps the same
        // order.
        mBackgroundPlayback.setChecked(isBackgroundActive);

        mBackgroundPlayback.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                playbackBackgroundSettingsProvider.setBackgroundActive();
            } else {
                playbackBackgroundSettingsProvider.setBackgroundInactive();
            }
        });

        autoPlaySwitch.setChecked(autoPlaySettingProvider.isActive());
        autoPlaySwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                autoPlaySettingProvider.setAutoPlayActive(isChecked));

        final Context context = mQualitySelector.getContext();
        bindQuality(context);
        mQualitySelector.setOnClickListener(v -> {
            final QualityDialogFragment dialogFragment = new QualityDialogFragment();
            dialogFragment.show(getChildFragmentManager(), null);
        });

        // All three must hold; e.g. auth and billing enabled but no bundles gives false, hiding
        // both the row and its divider.
        boolean shouldShowRestorePurchase = appSettings.isUserAuthEnabled() && hasBundles && billing.isEnabled();

        mRestorePurchaseView.setVisibility(shouldShowRestorePurchase ? View.VISIBLE : View.GONE);
        mRestorePurchaseDivider.setVisibility(shouldShowRestorePurchase ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Asks, permission by permission, whether a rationale should be shown, so this array lines
        // up index for index with permissions and grantResults.
        final boolean[] shouldShowRationale = new boolean[permissions.length];
        for (int index = 0; index < permissions.length; index++) {
            shouldShowRationale[index] = shouldShowRequestPermissionRationale(permissions[index]);
        }
        viewModel.sendResult(requestCode, permissions, grantResults, shouldShowRationale);
    }

    @Override
    public void onClick(int quality) {
        final Context context = getContext();
        if (context != null) {
            bindQuality(context);
        }
    }

    private void bindQuality(@NonNull Context context) {
        // Stored default quality, 0 when unset; a value above 0 is shown through quality_settings,
        // e.g. 720 formats that string with 720, while 0, negatives or null show the auto label.
        final Integer quality = Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0);
        final String value;
        if (quality != null && quality > 0) {
            value = context.getString(R.string.quality_settings, quality);
        } else {
            value = context.getString(R.string.quality_settings_auto);
        }
        mQualitySelector.setText(value);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFakeActionBar();
    }

    private void onFeedbackClick() {
        openParentalGateScreen(FEEDBACK_REQUEST);
    }

    private void openParentalGateScreen(int requestCode) {
        // The cast needs the host activity to be a ParentalGateActivity; onParentalGateCompleted
        // switches on the same request codes.
        ParentalGateActivity context = (ParentalGateActivity) getContext();
        if (context != null) {
            context.openParentalGateScreen(requestCode);
        }
    }

    /**
     * Builds a mailto intent to the consumer's support address, with a subject and a body filled
     * with app name, version name and version code, and offers it through a chooser.
     */
    private void openFeedback() {
        if (mConsumerSettings != null) {
            String supportEmail = mConsumerSettings.getSupportEmail();

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse(String.format("mailto:%s", supportEmail)));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_body_format,
                    getString(R.string.app_name),
                    CoreApplication.Companion.getConfig().getVersionName(),
                    CoreApplication.Companion.getConfig().getVersionCode()));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject_format,
                    getString(R.string.app_name)));
            ActivityUtil.openInChooser(getActivity(), emailIntent, R.string.feedback_chooser_title,
                    1084);
        }
    }

    private void onTermsClick() {
        openParentalGateScreen(TERMS_REQUEST);
    }

    private void onPrivacyClick() {
        openParentalGateScreen(PRIVACY_REQUEST);
    }

    private void openHtmlPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void addDynamicSettingsItems(@NonNull Context context) {
        // Each remote-configured link gets a divider and a text row, numbered by its position in
        // the list.
        List<CustomLink> settingsLinks = AppSettings.getSettingsCustomLinks();
        for (int index = 0; index < settingsLinks.size(); index++) {
            final CustomLink settingsLink = settingsLinks.get(index);
            bindItem(createItem(context), new DynamicItem(settingsLink.getTitle(),
                    settingsLink.getUrl(), index + START_DYNAMIC_REQUEST_CODE));
        }
    }

    private TextView createItem(@NonNull Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Inflated without attaching so it can be inserted at a chosen index below.
        View dividerView = layoutInflater.inflate(R.layout.inc_divider, mSettingsContainer, false);
        TextView textView = new TextView(context, null, 0, R.style.SettingsText);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Both views go just before the container's last child, so that child stays at the bottom
        // and links keep their list order. Example: children [A, B, Z] -> divider at 2 gives [A,
        // B, D, Z], then text at 3 gives [A, B, D, T, Z].
        mSettingsContainer.addView(dividerView, mSettingsContainer.getChildCount() - 1);
        mSettingsContainer.addView(textView, mSettingsContainer.getChildCount() - 1);
        return textView;
    }

    private void bindItem(@NonNull TextView tv, DynamicItem item) {
        tv.setText(item.getTitle());
        tv.setOnClickListener(v -> {
            // Stored before opening the gate, since the gate result carries only the request code.
            selectedDynamicItem = item;
            openParentalGateScreen(item.getRequestCode());
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Nothing opens when the gate was not completed; a code other than the three fixed ones opens
     * selectedDynamicItem's URL if one is set.
     */
    public void onParentalGateCompleted(boolean isCompleted, int requestCode) {
        if (isCompleted) {
            switch (requestCode) {
                case FEEDBACK_REQUEST:
                    openFeedback();
                    break;
                case TERMS_REQUEST:
                    if (mConsumerSettings != null) {
                        openHtmlPage(mConsumerSettings.getTermsUrl());
                    }
                    break;
                case PRIVACY_REQUEST:
                    if (mConsumerSettings != null) {
                        openHtmlPage(mConsumerSettings.getPrivacyUrl());
                    }
                    break;
                default:
                    if (selectedDynamicItem != null) {
                        openHtmlPage(selectedDynamicItem.getUrl());
                    }
                    break;
            }
        }
        // Cleared on every result, passed or not, so a later gate cannot open a stale link.
        selectedDynamicItem = null;
    }

    /**
     * Immutable title, URL and request code for one custom settings row.
     */
    private static class DynamicItem {
        private final String title;
        private final String url;
        private final int requestCode;

        DynamicItem(String title, String url, int requestCode) {
            this.title = title;
            this.url = url;
            this.requestCode = requestCode;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }
}
