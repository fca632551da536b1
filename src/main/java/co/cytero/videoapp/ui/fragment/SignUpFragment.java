/*
 * Registers a new account from the email and password typed into the log-in form, which it reuses
 * by relabelling the title, the submit button and the side action. onSubmit checks both fields,
 * then calls signUp on the injected interactor and handles the result on the main thread. A
 * success goes to onRequestSuccess, a NetworkException.Business to onRequestFailed with its
 * message, and any other error to onRequestFailure. The subscription is passed to disposeOnDetach,
 * and the screen is reported to analytics each time it becomes visible.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.analytics.core.Screen;
import co.cytero.core.data.network.NetworkException;
import co.cytero.core.data.network.NetworkResult;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.R;
import co.cytero.videoapp.domain.auth.AuthInteractorPhone;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

/**
 * Creates an email account. It has the log-in form's views; the side action leads to the log-in
 * screen for users who already have an account.
 */
public class SignUpFragment extends BaseAuthFragment {

    @Inject
    public AuthInteractorPhone authInteractorPhone;
    @Inject
    ScreenAnalytics screenAnalytics;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_email_login;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills both @Inject fields, which onSubmit and onVisibilityChanged read.
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.title);
        Button submitButton = view.findViewById(R.id.btn_submit);
        TextView logIn = view.findViewById(R.id.side_action);

        title.setText(R.string.sign_up_title);
        submitButton.setText(R.string.btn_sign_up);
        logIn.setText(R.string.btn_have_account);
        // When mCallbacks is null the click does nothing, so no log-in screen is requested.
        logIn.setOnClickListener(v -> {
            if (mCallbacks != null)
                mCallbacks.onLoginRequested();
        });
    }

    @Override
    protected void onSubmit() {
        final String email = getEmail();
        final String password = getPassword();
        // TextUtils.isEmpty is true for null and for "", so both fields must hold at least one
        // character before any request is sent.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.sign_up_fields_required));
            return;
        }

        // Called before subscribing, so the base class sees the request start before any result
        // can arrive.
        onRequestStarted();
        // Results are moved to the main thread because every branch below calls view-updating
        // hooks of the base class.
        disposeOnDetach(authInteractorPhone.signUp(email, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result instanceof NetworkResult.Success) {
                        // A new account: the host goes on to the profile.
                        onRequestSuccess(true);
                    } else if (result instanceof NetworkResult.Error) {
                        Throwable t = ((NetworkResult.Error) result).getException();
                        // Business errors pass only their message text on; every other throwable
                        // is passed whole. A result that is neither Success nor Error is ignored.
                        if (t instanceof NetworkException.Business) {
                            onRequestFailed(t.getMessage());
                        } else {
                            onRequestFailure(t);
                        }
                    }
                }));
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // Tracked only when the screen turns visible, not when it is hidden.
        if (isVisible)
            screenAnalytics.trackScreen(Screen.Signup.INSTANCE);
    }
}
