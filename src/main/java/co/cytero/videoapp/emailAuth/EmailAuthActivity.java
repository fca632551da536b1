/*
 * Hosts the email sign-up, login and password-reset screens in one fragment container and reports
 * the outcome to the caller through the activity result. On first creation it clears the back
 * stack and shows either the sign-up or the login screen, depending on an app setting. From then
 * on the fragments drive the flow through the implemented callback interfaces: they swap in the
 * next screen, toggle the progress overlay, or close the activity. The result stays
 * RESULT_CANCELED with the caller's origin tag until authorization succeeds or the user skips,
 * when it becomes RESULT_OK. The static start method builds the launch intent from
 * EmailAuthParameters.
 */
package co.cytero.videoapp.emailAuth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.cytero.core.BaseActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.fragment.BaseAuthFragment;
import co.cytero.videoapp.ui.fragment.BaseInputFragment;
import co.cytero.videoapp.ui.fragment.EmailLoginFragment;
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment;
import co.cytero.videoapp.ui.fragment.RequiredResetPasswordFragment;
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment;
import co.cytero.videoapp.ui.fragment.SignUpFragment;
import co.cytero.videoapp.ui.util.AndroidBug5497Workaround;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.AppSettings;

public class EmailAuthActivity extends BaseActivity implements BaseInputFragment.RequestCallbacks, BaseAuthFragment.Callbacks, ResetPasswordFragment.Callbacks {

    /**
     * Keys read from the launching intent are IGNORE_PROFILE_INFO, SHOW_SKIP_BUTTON and FROM. The
     * remaining keys are written into the result, and FROM is copied unchanged from input to
     * result.
     */
    public static final String EXTRA_IGNORE_PROFILE_INFO = "IGNORE_PROFILE_INFO";
    public static final String EXTRA_SHOW_SKIP_BUTTON = "EXTRA_SHOW_SKIP_BUTTON";
    public static final String EXTRA_SKIP_BUTTON_CLICKED = "EXTRA_SKIP_BUTTON_CLICKED";
    public static final String EXTRA_SHOW_PROFILE = "SHOW_PROFILE";
    public static final String EXTRA_SHOW_NOTIFICATION_DIALOG = "EXTRA_SHOW_NOTIFICATION_DIALOG";
    public static final String EXTRA_FROM = "extra_from";
    /**
     * Values the caller may pass under EXTRA_FROM; only FROM_SUBSCRIPTION is tested here, to pick
     * the closing animation.
     */
    public static final String FROM_SUBSCRIPTION = "from_subscription";
    public static final String FROM_LIVE_CHAT = "from_live_chat";
    public static final String FROM_LIVE_EVENT = "from_live_event";
    public static final String FROM_VIDEO = "from_video";
    public static final String FROM_EPISODE = "from_episode";
    public static final String FROM_MOVIE = "from_movie";
    /**
     * Back-stack name for the login screen when it is pushed over sign-up.
     */
    public static final String TAG_LOGIN = "login";

    /**
     * Origin tag from the launching intent, null when the caller set none; it is echoed into every
     * result this activity sets.
     */
    private String mExtraFrom;

    protected View mProgressShadow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the flag is already set when BaseActivity's own
        // creation runs.
        setVisibleSystemNavigationBar(true);

        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        setContentView(R.layout.activity_email_auth);
        mProgressShadow = findViewById(R.id.progress_shadow);

        // Only on a fresh start; after recreation the fragment manager restores the current screen
        // and back stack, and replacing here would throw the user back to the first screen.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Pops every existing entry inclusively, so the first screen sits on an empty back
            // stack and Back from it finishes the activity.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (AppSettings.isEmailSignUpEnabled()) {
                transaction.replace(R.id.fragment_container, SignUpFragment.newInstance());
            } else {
                transaction.replace(R.id.fragment_container, new EmailLoginFragment());
            }
            transaction.commit();
        }

        // The origin tag in the cancelled result lets the caller tell which flow was abandoned
        // when the user backs out.
        mExtraFrom = getIntent().getStringExtra(EXTRA_FROM);
        Intent data = new Intent();
        data.putExtra(EXTRA_FROM, mExtraFrom);
        setResult(RESULT_CANCELED, data);
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    public void finish() {
        // Every close gets the slide-right exit, including closes through closeAuthActivity, which
        // may then override it.
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onLoginRequested() {
        // The four animations are enter, exit, pop-enter and pop-exit. Adding to the back stack
        // lets Back return to sign-up with the reverse slide.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                .addToBackStack(TAG_LOGIN)
                .replace(R.id.fragment_container, new EmailLoginFragment())
                .commit();
    }

    @Override
    public void onResetPasswordRequested() {
        // Pushed onto the back stack, so Back returns to the screen that asked for the reset.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                .addToBackStack(null)
                .replace(R.id.fragment_container, new ResetPasswordFragment())
                .commit();
    }

    @Override
    public void onRequestStarted() {
        // The overlay is visible from request start until onRequestFinished fades it out.
        AnimUtil.showWithFade(mProgressShadow);
    }

    @Override
    public void onRequestFinished() {
        AnimUtil.hideWithFade(mProgressShadow);
    }

    @Override
    public void onAuthorized(boolean showNotificationDialog) {
        // Successful login; the flag from the fragment becomes EXTRA_SHOW_NOTIFICATION_DIALOG in
        // the result.
        closeAuthActivity(true, showNotificationDialog, false);
    }

    @Override
    public void onRequiredResetPasswordRequested(String email) {
        // Vertical slides set this forced reset apart from the optional reset flow; the email is
        // handed to the new fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down)
                .replace(R.id.fragment_container, RequiredResetPasswordFragment.newInstance(email))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean isEnabledSkipButton() {
        // False when the caller omitted the extra, so the skip button is opt-in.
        return getIntent().getBooleanExtra(EXTRA_SHOW_SKIP_BUTTON, false);
    }

    @Override
    public void onSkipClick() {
        // Skipping still returns RESULT_OK, with SKIP_BUTTON_CLICKED true and no SHOW_PROFILE
        // extra.
        closeAuthActivity(false, false, true);
    }

    /**
     * Builds the RESULT_OK intent and finishes. For example, onAuthorized(true) with
     * IGNORE_PROFILE_INFO absent yields SHOW_PROFILE=true, SHOW_NOTIFICATION_DIALOG=true,
     * FROM=origin tag and SKIP_BUTTON_CLICKED=false.
     */
    private void closeAuthActivity(boolean loginSuccess, boolean fromNotification, boolean fromSkip) {
        Intent data = new Intent();
        if (loginSuccess) {
            boolean showProfile = !getIntent().getBooleanExtra(EXTRA_IGNORE_PROFILE_INFO, false);
            data.putExtra(EXTRA_SHOW_PROFILE, showProfile);
        }

        data.putExtra(EXTRA_SHOW_NOTIFICATION_DIALOG, fromNotification);
        data.putExtra(EXTRA_FROM, mExtraFrom);
        data.putExtra(EXTRA_SKIP_BUTTON_CLICKED, fromSkip);
        setResult(RESULT_OK, data);
        finish();

        // Runs after finish(), so for subscription-origin closes this left slide replaces the
        // right slide that finish() just set.
        if (FROM_SUBSCRIPTION.equals(mExtraFrom)) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }


    @Override
    public void onResetPasswordEmailSent() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                .addToBackStack(null)
                .replace(R.id.fragment_container, new PasswordRecoveredFragment())
                .commit();
    }

    public static void start(Activity activity, EmailAuthParameters emailAuthParameters) {
        Intent intent = new Intent(activity, EmailAuthActivity.class);
        intent.putExtra(EXTRA_IGNORE_PROFILE_INFO, emailAuthParameters.getIgnoreProfileInfo());
        intent.putExtra(EXTRA_FROM, emailAuthParameters.getFrom());
        intent.putExtra(EXTRA_SHOW_SKIP_BUTTON, emailAuthParameters.getSkippable());
        if (emailAuthParameters.getRequestCode() == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, emailAuthParameters.getRequestCode());
        }
    }
}
