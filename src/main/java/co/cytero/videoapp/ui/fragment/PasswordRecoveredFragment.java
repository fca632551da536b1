/*
 * Shown after a reset mail was requested. Its one button returns to the log-in screen by popping
 * the parent fragment manager's back stack. Each time the screen becomes visible, a
 * ResetPasswordRequested screen view is tracked. The analytics field is injected in onCreate,
 * ahead of any visibility callback that uses it.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.analytics.core.Screen;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.R;
import co.cytero.videoapp.emailAuth.EmailAuthActivity;
import co.cytero.videoapp.ui.base.BaseFragment;

import javax.inject.Inject;

/**
 * Tells the user that the reset link was mailed. Its button goes back to the log-in screen.
 */
public class PasswordRecoveredFragment extends BaseFragment {

    @Inject
    ScreenAnalytics screenAnalytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_recovered, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_submit).setOnClickListener(v -> backToLogin());
    }

    /**
     * Back to the pushed log-in screen when there is one; otherwise log-in is the first screen
     * and everything above it is popped.
     */
    private void backToLogin() {
        FragmentManager fragmentManager = getParentFragmentManager();
        // popBackStackImmediate with that name and flags 0 pops the entries above that entry but
        // keeps it. It returns false when no entry has that name.
        if (!fragmentManager.popBackStackImmediate(EmailAuthActivity.TAG_LOGIN, 0)) {
            // A null name with POP_BACK_STACK_INCLUSIVE clears the whole back stack. Unlike the
            // call above, this pop is queued rather than run at once.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible)
            screenAnalytics.trackScreen(Screen.ResetPasswordRequested.INSTANCE);
    }
}
