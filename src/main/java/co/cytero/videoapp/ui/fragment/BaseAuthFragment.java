package co.cytero.videoapp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.cytero.videoapp.R;

/**
 * A log-in or sign-up form: email and password fields (email, password) and an optional skip
 * button (skip), shown when the host allows skipping. The host, through Callbacks, moves between
 * the auth screens and closes the flow when the user is authorized.
 */
public abstract class BaseAuthFragment extends BaseInputFragment {

    public interface Callbacks {
        void onLoginRequested();

        void onResetPasswordRequested();

        /**
         * @param showNotificationDialog true for a new account (sign-up), false for a log-in
         */
        void onAuthorized(boolean showNotificationDialog);

        /**
         * The back end asks for a new password; message is its explanation.
         */
        void onRequiredResetPasswordRequested(String message);

        boolean isEnabledSkipButton();

        void onSkipClick();
    }

    @Nullable
    protected Callbacks mCallbacks;

    protected EditText emailView;
    protected EditText passwordView;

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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailView = view.findViewById(R.id.email);
        passwordView = view.findViewById(R.id.password);
        submitOnDone(passwordView);

        View skip = view.findViewById(R.id.skip);
        if (mCallbacks != null && mCallbacks.isEnabledSkipButton()) {
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(v -> {
                if (mCallbacks != null)
                    mCallbacks.onSkipClick();
            });
        } else {
            skip.setVisibility(View.GONE);
        }
    }

    protected String getEmail() {
        return emailView.getText().toString().trim();
    }

    protected String getPassword() {
        return passwordView.getText().toString();
    }

    /**
     * Ends the request and hands the authorized user over to the host.
     */
    protected void onRequestSuccess(boolean showNotificationDialog) {
        onRequestFinished();
        if (mCallbacks != null)
            mCallbacks.onAuthorized(showNotificationDialog);
    }
}
