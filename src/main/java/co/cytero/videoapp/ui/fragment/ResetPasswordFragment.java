/*
 * Checks the typed email, then runs the repository's resetPassword request through
 * BaseInputFragment's request steps: the request is started, then finished with either the host's
 * Callbacks notified or an error shown. The repository and analytics are injected in onCreate, and
 * the email field is found in onViewCreated, both before a submit can use them.
 */
package co.cytero.videoapp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.analytics.core.Screen;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

/**
 * Asks the back end to mail a password reset link to the email typed in (email). The host, through
 * Callbacks, is told once the mail is sent.
 */
public class ResetPasswordFragment extends BaseInputFragment {

    public interface Callbacks {
        void onResetPasswordEmailSent();
    }

    @Inject
    IDataRepository mDataRepository;
    @Inject
    ScreenAnalytics screenAnalytics;

    @Nullable
    private Callbacks mCallbacks;
    private EditText mEmailView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_reset_password;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }
    }

    @Override
    public void onDetach() {
        mCallbacks = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmailView = view.findViewById(R.id.email);
        // Done on the keyboard submits, just like the button.
        submitOnDone(mEmailView);
    }

    @Override
    protected void onSubmit() {
        // The email is trimmed, so spaces alone count as empty.
        final String email = mEmailView.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            // No request is started here, so there is no host progress to end.
            showError(getString(R.string.reset_password_email_required));
            return;
        }

        onRequestStarted();
        // Results are observed on the main thread because both handlers touch views and the host.
        disposeOnDetach(mDataRepository.resetPassword(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A null response, or one not marked successful, is a refusal. onRequestFailed
                    // falls back to a general message when the response carries none.
                    if (response != null && response.isSuccess()) {
                        // The host's progress ends first, and the error view stays cleared from
                        // onRequestStarted.
                        onRequestFinished();
                        if (mCallbacks != null)
                            mCallbacks.onResetPasswordEmailSent();
                    } else {
                        onRequestFailed(response != null ? response.getMessage() : null);
                    }
                }, this::onRequestFailure));
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // The screen view is tracked on every show, not only the first.
        if (isVisible)
            screenAnalytics.trackScreen(Screen.ForgotPassword.INSTANCE);
    }
}
