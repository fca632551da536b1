package co.cytero.videoapp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.cytero.core.data.network.NetworkException;
import co.cytero.core.util.DPLog;
import co.cytero.extenstions.ViewKt;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.base.BaseFragment;

import java.io.IOException;

/**
 * A form screen of the email auth flow: its layout (getLayoutResId) has a submit button
 * (btn_submit) and an error text (error). While a request runs the host, when it implements
 * RequestCallbacks, shows its progress; a failed request ends that and shows why.
 */
public abstract class BaseInputFragment extends BaseFragment {

    public interface RequestCallbacks {
        void onRequestStarted();

        void onRequestFinished();
    }

    @Nullable
    protected RequestCallbacks mRequestCallbacks;

    private TextView mErrorView;

    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * The submit button was tapped, or Done on the keyboard of a field set up with submitOnDone.
     */
    protected abstract void onSubmit();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof RequestCallbacks) {
            mRequestCallbacks = (RequestCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        mRequestCallbacks = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorView = view.findViewById(R.id.error);
        view.findViewById(R.id.btn_submit).setOnClickListener(v -> onSubmit());
    }

    protected void submitOnDone(TextView field) {
        field.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSubmit();
                return true;
            }
            return false;
        });
    }

    /**
     * Clears the last error and hides the keyboard before the host shows its progress.
     */
    protected void onRequestStarted() {
        showError(null);
        View focused = getView() != null ? getView().findFocus() : null;
        if (focused != null) {
            ViewKt.hideKeyboard(focused);
        }
        if (mRequestCallbacks != null) {
            mRequestCallbacks.onRequestStarted();
        }
    }

    protected void onRequestFinished() {
        if (mRequestCallbacks != null) {
            mRequestCallbacks.onRequestFinished();
        }
    }

    /**
     * The back end refused the request: its message is shown, or a general one when it sent none.
     */
    protected void onRequestFailed(@Nullable String message) {
        onRequestFinished();
        showError(TextUtils.isEmpty(message) ? getString(R.string.error_request_failed) : message);
    }

    /**
     * The request got no answer from the back end.
     */
    protected void onRequestFailure(Throwable t) {
        DPLog.e(t);
        onRequestFinished();
        boolean noConnection = t instanceof NetworkException.Connectivity || t instanceof IOException;
        showError(getString(noConnection ? R.string.error_network_unavailable : R.string.error_request_failed));
    }

    protected void showError(@Nullable String message) {
        if (mErrorView == null) {
            return;
        }
        mErrorView.setText(message);
        mErrorView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
