/*
 * Shows a welcome screen with a paging carousel of text, an optional looping landing video, a
 * terms line with privacy and terms links, and skip and email-login buttons. When started without
 * a sender-screen extra, the screen opens a parental gate at once, and leaving it leads to
 * MainActivity. With that extra, the screen was opened by another activity and returns a result to
 * it instead. Login, the two links and that first gate share mIsCompletedParentalGate: until a
 * gate passes, each action opens the gate with its own request code, and onParentalGateCompleted
 * resumes it. Auto-scroll and its listener follow the onStart/onStop pair, while the video player
 * follows onResume/onPause.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.cytero.core.CoreApplication;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.analytics.core.Screen;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.data.ConsumerProvider;
import co.cytero.core.data.platform.TouchExplorationStateProvider;
import co.cytero.core.util.DPLog;
import co.cytero.extenstions.AndroidKt;
import co.cytero.videoapp.emailAuth.EmailAuthActivity;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity;
import co.cytero.videoapp.ui.parental.gate.Settings;
import co.cytero.videoapp.ui.welcome.WelcomeResourcesFactory;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.UrlSpan;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposables;

import java.util.List;

import javax.inject.Inject;

import tv.powr.koptional.Optional;
import tv.powr.settings.ConsumerSettings;
import tv.powr.settings.ConsumerSettingsUtil;

public class WelcomeActivity extends ParentalGateActivity {
    public static final String FROM_SIGN_OUT = "sign_out";
    public static final String FROM_SUBSCRIPTION = "subscription";
    /**
     * A non-empty value marks the screen as opened from inside the app (see isFromApp), and the
     * value is echoed back in the cancel result.
     */
    public static final String EXTRA_SENDER_SCREEN = "sender_screen";
    public static final String EXTRA_IS_COMPLETED_PARENTAL_GATE = "extra_is_completed_parental_gate";

    /**
     * Request codes passed to the parental gate. onParentalGateCompleted switches on them to
     * resume the action that asked for the gate.
     */
    private static final int PRIVACY_REQUEST = 4004;
    private static final int TERMS_REQUEST = 4003;
    private static final int LOGIN_REQUEST = 4002;
    private static final int CREATE_REQUEST = 4001;
    /**
     * Delay in milliseconds between automatic page changes. It is also the wait that restarts each
     * time the pager settles after a swipe.
     */
    private static final long AUTO_SCROLL_INTERVAL = 5000L;

    @Inject
    IRemoteConfig remoteConfig;

    @Inject
    ConsumerProvider consumerProvider;

    @Inject
    TouchExplorationStateProvider touchExplorationStateProvider;

    @Inject
    ScreenAnalytics screenAnalytics;

    private View mLogoView;
    private TabLayout mPageIndicator;
    private ViewPager mViewPager;
    private int mLinkTextColor;
    private TextView mTermsTextView;
    private String mExtraFrom;
    private ConsumerSettings mConsumerSettings;
    private UrlSpan mTermsUrl;
    private UrlSpan mPrivacyUrl;
    /**
     * Read from the intent and overwritten by each gate result. While false, login and link taps
     * go through the parental gate first.
     */
    private boolean mIsCompletedParentalGate = false;
    private WelcomeResourcesFactory welcomeResourcesFactory;

    PlayerView playerView;
    Player player;

    /**
     * Created with the looper of the thread that constructs the activity, so the auto-scroll
     * runnable runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Cleared in onStop so the next onStart can add to it again, and disposed in onDestroy.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    // Advances to the next page in a loop and reschedules itself
    private final Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The count comes from the resource factory, not from the adapter. With 3 pages, page
            // 2 wraps to (2 + 1) % 3 = 0.
            int itemCount = welcomeResourcesFactory.getItemCount();
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % itemCount, true);
            mHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Any scrolling, whether from a finger or from the runnable's own animated move,
            // cancels the pending advance. Returning to idle posts a new one, so the next
            // automatic change waits a full interval after the pager stops.
            if (state == ViewPager.SCROLL_STATE_IDLE)
                setupAutoScroll();
            else
                cancelAutoScroll();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the injected fields are already set when the
        // parent class's onCreate executes.
        CyteroApplication.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Intent intent = getIntent();
        // Without an intent, both values keep their defaults: no sender screen, and the gate not
        // completed.
        if (intent != null) {
            mExtraFrom = intent.getStringExtra(EXTRA_SENDER_SCREEN);
            mIsCompletedParentalGate = intent.getBooleanExtra(EXTRA_IS_COMPLETED_PARENTAL_GATE, false);
        }

        mTermsTextView = findViewById(R.id.terms);
        mViewPager = findViewById(R.id.pages);
        mPageIndicator = findViewById(R.id.page_indicator);
        mLogoView = findViewById(R.id.logo);

        findViewById(R.id.skip).setOnClickListener(view -> onSkipClick());
        findViewById(R.id.login_email).setOnClickListener(view -> onLoginClick());

        String language = AndroidKt.getDefaultLocal().getLanguage();
        welcomeResourcesFactory = new WelcomeResourcesFactory(language,
                CyteroApplication.getInstance().remoteConfig.getData());

        // When the layout has a logo, the portrait adapter is set from a posted task, because its
        // pages pad below mLogoView.getBottom(), which is known only after the logo is laid out. A
        // layout without the logo gets the landscape adapter at once.
        if (mLogoView != null) {
            mLogoView.post(() -> setAdapter(new PortWelcomeAdapter()));
        } else {
            setAdapter(new LandWelcomeAdapter());
        }

        mLinkTextColor = ContextCompat.getColor(this, R.color.accent2);

        // Entered without a sender screen, the gate opens immediately under CREATE_REQUEST.
        // Failing that gate skips straight to MainActivity through onParentalGateCompleted.
        if (!isFromApp()) {
            Settings settings = new Settings();
            settings.setStartAnim(false);
            settings.setCloseScreenForSkip(false);
            openParentalGateScreen(CREATE_REQUEST, savedInstanceState, settings);
        }
    }

    @Override
    protected void onDestroy() {
        // Unlike the clear in onStop, dispose makes the container reject any later additions.
        disposable.dispose();
        super.onDestroy();
    }

    private void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        mPageIndicator.setupWithViewPager(mViewPager);
        // The page dots show only when there is more than one page. INVISIBLE keeps their space in
        // the layout.
        if (adapter.getCount() > 1) {
            mPageIndicator.setVisibility(View.VISIBLE);
        } else {
            mPageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the skip button: it sets a cancel result and, outside the app
        // flow, opens MainActivity.
        onSkipClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DPLog.dt(LogTags.LIFECYCLE, "Welcome.onActivityResult requestCode=[%d], resultCode=[%d]",
                requestCode, resultCode);

        // 1086 is the request code that openLoginScreen uses. Only a successful login is handled
        // here; any other result leaves the screen open.
        if (requestCode == 1086 && resultCode == Activity.RESULT_OK) {
            // When opened from the app, the caller's original intent is returned with the login
            // result's extras merged in. Otherwise the login data is carried into MainActivity.
            if (isFromApp()) {
                Intent intent = getIntent();
                if (data != null) {
                    intent.putExtras(data);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else
                goToVideos(data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Errors become an empty Optional, so the terms text is still bound, with empty link URLs,
        // when the consumer cannot be loaded.
        disposable.add(consumerProvider.getConsumer()
                .map(Optional::toOptional)
                .onErrorReturnItem(Optional.toOptional(null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(optional -> {
                    Consumer data = optional.toNullable();
                    if (data != null) {
                        mConsumerSettings = ConsumerSettingsUtil.getConsumerSettings(data);
                    }
                    bindTermsText();
                }));

        // While touch exploration is on, the timer is cancelled and the page listener removed, so
        // settling pages cannot restart it. distinctUntilChanged stops a repeated false from
        // adding the same listener twice.
        disposable.add(touchExplorationStateProvider.isEnabled()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    if (b) {
                        cancelAutoScroll();
                        mViewPager.removeOnPageChangeListener(pageChangeListener);
                    } else {
                        setupAutoScroll();
                        mViewPager.addOnPageChangeListener(pageChangeListener);
                    }
                }, DPLog::e));

        // Added as a disposable so that disposable.clear() in onStop runs this action. That stops
        // auto-scroll and detaches the listener even if the touch-exploration stream never
        // emitted.
        disposable.add(Disposables.fromAction(() -> {
            cancelAutoScroll();
            mViewPager.removeOnPageChangeListener(pageChangeListener);
        }));
    }

    @Override
    protected void onStop() {
        disposable.clear();
        super.onStop();
    }

    private void goToVideos(Intent data) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // The flags start MainActivity as the root of a fresh task, and finishAffinity closes the
        // activities below this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Extras from the intent that opened this screen are copied first, so login result values
        // under the same keys replace them.
        ActivityUtil.copyIntentExtras(intent, getIntent());

        if (data != null) {
            intent.putExtras(data);
        }

        startActivity(intent);
        finishAffinity();
    }
    private void startLandingVideo(PlayerView playerView)  {
        // When the configuration turns the video off, the view is hidden, and the player built in
        // onResume is never attached or started.
        boolean showVideo = CoreApplication.Companion.getConfig().getSettings().getShowLandingVideo();
        if(!showVideo) {
            playerView.setVisibility(View.GONE);
            return;
        }
        // The raw resource id is used as the path of an android.resource URI. REPEAT_MODE_ONE
        // loops the single item.
        MediaItem mediaItem = MediaItem.fromUri(new Uri.Builder().scheme("android.resource").path(Integer.toString(R.raw.landing)).build());
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        playerView.setPlayer(player);
        player.setMediaItem(mediaItem, 0);
        player.prepare();
        player.play();
    }

    private void bindTermsText() {
        // The string resource must carry annotation markup for getText to return a SpannedString.
        // Annotations are read from that original, and the new spans go on a mutable copy.
        SpannedString sequence = (SpannedString) getText(R.string.terms);
        SpannableString str = new SpannableString(sequence);

        Annotation[] annotations = sequence.getSpans(0, sequence.length(), Annotation.class);
        for (final Annotation annotation : annotations) {
            // Only annotations with the key link are handled, and of those only the values
            // privacyPolicy and termsOfServices; the switch skips any other value.
            if (!annotation.getKey().equals("link"))
                continue;
            switch (annotation.getValue()) {
                case "privacyPolicy": {
                    // Without consumer settings the URL is empty. This path runs even when loading
                    // the consumer failed.
                    String privacyUrl = mConsumerSettings != null ? mConsumerSettings.getPrivacyUrl() : "";
                    // The span is kept in mPrivacyUrl so onParentalGateCompleted can replay the
                    // click once the gate passes. Until then, a click opens the gate instead of
                    // reaching UrlSpan's own click handling.
                    str.setSpan(mPrivacyUrl = new UrlSpan(privacyUrl) {
                                    @Override
                                    public void onClick(View widget) {
                                        if (mIsCompletedParentalGate) {
                                            super.onClick(widget);
                                        } else {
                                            openParentalGateScreen(PRIVACY_REQUEST);
                                        }
                                    }
                                }, sequence.getSpanStart(annotation),
                            sequence.getSpanEnd(annotation),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The color span covers the same range as the click span, giving the linked
                    // words the accent color.
                    str.setSpan(new ForegroundColorSpan(mLinkTextColor),
                            sequence.getSpanStart(annotation),
                            sequence.getSpanEnd(annotation),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
                case "termsOfServices": {
                    String termsUrl = mConsumerSettings != null ? mConsumerSettings.getTermsUrl() : "";
                    // Same pattern as the privacy link, but the span is stored in mTermsUrl and
                    // gated under TERMS_REQUEST.
                    str.setSpan(mTermsUrl = new UrlSpan(termsUrl) {
                                    @Override
                                    public void onClick(View widget) {
                                        if (mIsCompletedParentalGate) {
                                            super.onClick(widget);
                                        } else {
                                            openParentalGateScreen(TERMS_REQUEST);
                                        }
                                    }
                                },
                            sequence.getSpanStart(annotation),
                            sequence.getSpanEnd(annotation),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(mLinkTextColor),
                            sequence.getSpanStart(annotation),
                            sequence.getSpanEnd(annotation),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }

        // LinkMovementMethod makes the click spans respond to taps, and the ViewCompat call
        // exposes them to accessibility services. The text is set after both calls.
        mTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        ViewCompat.enableAccessibleClickableSpanSupport(mTermsTextView);
        mTermsTextView.setText(str);
    }

    private boolean isFromApp() {
        // A null or empty sender screen both count as not coming from the app.
        return !TextUtils.isEmpty(mExtraFrom);
    }

    private void onSkipClick() {
        // Outside the app flow, MainActivity opens in an empty stack with this screen's extras. In
        // both cases a cancel result carrying the sender screen is set before finishing.
        if (!isFromApp()) {
            Intent intent = getIntent();
            Bundle params = intent != null ? intent.getExtras() : null;
            ActivityUtil.openActivityInEmptyStack(this, MainActivity.class, params,
                    R.anim.fade_in, R.anim.fade_out);
        }
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_SENDER_SCREEN, mExtraFrom));
        finish();
    }

    private void onLoginClick() {
        // A passed gate is remembered, so a later login tap does not ask again.
        if (mIsCompletedParentalGate) {
            openLoginScreen();
        } else {
            openParentalGateScreen(LOGIN_REQUEST);
        }
    }

    private void openLoginScreen() {
        Intent intent = new Intent(this, EmailAuthActivity.class);
        // The ignore-profile flag is passed through unchanged, defaulting to false. The result
        // comes back to onActivityResult under 1086.
        intent.putExtra("IGNORE_PROFILE_INFO",
                this.getIntent().getBooleanExtra("IGNORE_PROFILE_INFO", false));
        startActivityForResult(intent, 1086);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Pages inflate the layouts from the factory. The strings list is indexed by the same
     * position, so it needs at least as many entries as the layouts array. Text is set only when a
     * page's root view is a TextView.
     */
    private class LandWelcomeAdapter extends PagerAdapter {
        private final int[] mLayouts;
        private final List<String> mItems;

        LandWelcomeAdapter() {
            mLayouts = welcomeResourcesFactory.createLayouts();
            mItems = welcomeResourcesFactory.createStrings();
        }

        @Override
        public int getCount() {
            return mLayouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(WelcomeActivity.this)
                    .inflate(mLayouts[position], container, false);
            container.addView(view);
            if (view instanceof TextView) {
                ((TextView) view).setText(mItems.get(position));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so an identity
            // comparison is enough.
            return view == object;
        }
    }

    /**
     * The page count comes from the strings, and every page uses the same TextView layout. Each
     * page is pushed down by the logo's bottom edge plus 20 pixels so its text starts below the
     * logo.
     */
    private class PortWelcomeAdapter extends PagerAdapter {
        private final List<String> mItems;

        PortWelcomeAdapter() {
            mItems = welcomeResourcesFactory.createStrings();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView view = (TextView) LayoutInflater.from(WelcomeActivity.this)
                    .inflate(R.layout.page_welcome, container, false);
            if (mLogoView != null) {
                view.setPadding(0, mLogoView.getBottom() + 20, 0, 0);
            }
            view.setText(mItems.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Posts one delayed advance. cancelAutoScroll removes every pending post of this runnable.
     */
    private void setupAutoScroll() {
        mHandler.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL);
    }

    private void cancelAutoScroll() {
        mHandler.removeCallbacks(mAutoScrollRunnable);
    }

    @SuppressWarnings("WeakerAccess")
    public static class Builder {
        private String loginFrom = null;
        private boolean isCompletedParentalGate = false;
        private boolean ignoreProfileInfo = false;
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLoginFrom(String loginFrom) {
            this.loginFrom = loginFrom;
            return this;
        }

        public Builder setCompletedParentalGate(boolean isCompletedParentalGate) {
            this.isCompletedParentalGate = isCompletedParentalGate;
            return this;
        }

        public Builder setIgnoreProfileInfo(boolean ignoreProfileInfo) {
            this.ignoreProfileInfo = ignoreProfileInfo;
            return this;
        }
    }

    /**
     * Starts the screen for a result under request code 1090 on the builder's activity. The result
     * returned is either the cancel result from a skip or the OK result after login.
     */
    public static void showWelcomeForResult(WelcomeActivity.Builder builder) {
        Intent intent = createIntent(builder);
        builder.activity.startActivityForResult(intent, 1090);
    }

    private static Intent createIntent(WelcomeActivity.Builder builder) {
        Intent intent = new Intent(builder.activity, WelcomeActivity.class);
        intent.putExtra(WelcomeActivity.EXTRA_SENDER_SCREEN, builder.loginFrom);
        intent.putExtra(WelcomeActivity.EXTRA_IS_COMPLETED_PARENTAL_GATE, builder.isCompletedParentalGate);
        intent.putExtra("IGNORE_PROFILE_INFO", builder.ignoreProfileInfo);
        return intent;
    }

    @Override
    public void onParentalGateCompleted(boolean isCompleted, int requestCode) {
        // The outcome is stored before dispatching, so a failed gate also clears an earlier pass.
        mIsCompletedParentalGate = isCompleted;
        switch (requestCode) {
            // A failed gate at entry skips ahead. Passed gates for login and the links resume the
            // action that asked. A link replay needs its span, which exists only after
            // bindTermsText has run.
            case CREATE_REQUEST:
                if (!isCompleted)
                    onSkipClick();
                break;
            case LOGIN_REQUEST:
                if (isCompleted)
                    openLoginScreen();
                break;
            case PRIVACY_REQUEST:
                if (isCompleted && mPrivacyUrl != null)
                    mPrivacyUrl.onClick(mTermsTextView);
                break;
            case TERMS_REQUEST:
                if (isCompleted && mTermsUrl != null)
                    mTermsUrl.onClick(mTermsTextView);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenAnalytics.trackScreen(Screen.Welcome.INSTANCE);

        // A new player is built on every resume and released in onPause, so no player is held
        // while the screen is paused.
        player = new ExoPlayer.Builder(this).build();
        playerView = findViewById(R.id.video);
        startLandingVideo(playerView);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The view is detached first so it no longer points at the released player. The field is
        // then null until the next onResume.
        playerView.setPlayer(null);
        player.release();
        player = null;
    }
}
