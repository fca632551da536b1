/*
 * Email-and-password login screen built on the inherited BaseAuthFragment fields and hooks.
 * onCreate injects dependencies and builds the forgot-password span. onViewCreated binds the views
 * and attaches the span. onActivityCreated adds text watchers that keep the submit button enabled
 * only while both fields are non-empty. Submitting calls the login interactor and routes success,
 * an expired password, other business errors and other failures to separate handlers.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.analytics.core.Screen;
import co.cytero.core.data.network.NetworkException;
import co.cytero.core.data.network.NetworkResult;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.domain.auth.AuthInteractorPhone;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

public class EmailLoginFragment extends BaseAuthFragment {
	private TextView title;
	private Button submitButton;
	private TextView forgotPassword;
	private ClickableSpan forgotPasswordSpan;

	@Inject public AuthInteractorPhone authInteractorPhone;
	@Inject ScreenAnalytics screenAnalytics;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_email_login;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must happen before authInteractorPhone or screenAnalytics is used.
		CyteroApplication.getInstance().getAppComponent().inject(this);

		// The span is built once per fragment instance and reused by setupForgotPassword each time
		// the view is created.
		forgotPasswordSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				onForgotPassword();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Drops the underline that the default span drawing adds.
				ds.setUnderlineText(false);
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onViewCreated, so submitButton is already bound when a watcher first
		// calls updateLoginButtonEnabled.
		setupEvents();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		title = view.findViewById(R.id.title);
		submitButton = view.findViewById(R.id.btn_submit);
		forgotPassword = view.findViewById(R.id.side_action);

		title.setText(getString(R.string.email_login));
		submitButton.setText(getString(R.string.btn_login));
		// setupForgotPassword later replaces this plain text with the clickable version.
		forgotPassword.setText(getString(R.string.btn_forgot_password));

		setupForgotPassword();
	}

	@Override
	protected void onSubmit() {
		onLoginClick();
	}

	private void setupForgotPassword() {
		CharSequence text = getText(R.string.btn_forgot_password);
		SpannableString spannableText = new SpannableString(text);
		// The span covers the whole label, so a tap anywhere on it calls onForgotPassword.
		spannableText.setSpan(forgotPasswordSpan, 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A ClickableSpan gets taps only with LinkMovementMethod. The accessibility call also
		// exposes the span to accessibility services.
		forgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
		ViewCompat.enableAccessibleClickableSpanSupport(forgotPassword);
		forgotPassword.setText(spannableText, TextView.BufferType.SPANNABLE);
	}

    private void onLoginClick() {
		// If either field is empty, the method returns without starting a request or notifying
		// callbacks.
		if (TextUtils.isEmpty(getEmail()) || TextUtils.isEmpty(getPassword())) {
			return;
		}

		onRequestStarted();

		final String email = getEmail();
		final String password = getPassword();

		// The subscription goes to disposeOnDetach. observeOn makes the result handlers run on the
		// main thread.
		disposeOnDetach(authInteractorPhone.login(email, password)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					if (result instanceof NetworkResult.Success) {
						onRequestSuccess(false);
					} else if (result instanceof NetworkResult.Error) {
						Throwable t = ((NetworkResult.Error) result).getException();
						if (t instanceof NetworkException.Business.Other) {
							// The business code "pwdExpired" sends the user to the required-reset
							// flow with the server message. Other business codes go to
							// onRequestFailed, and any other throwable goes to onRequestFailure.
							if (("pwdExpired").equals(((NetworkException.Business.Other) t).getCode())) {
								onRequestRequiredPasswordReset(t.getMessage());
							} else {
								onRequestFailed(t.getMessage());
							}
						} else {
							onRequestFailure(t);
						}
					}
				}));
	}

	/**
	 * Ends the request state first, then asks the host to start the reset. Each callback is
	 * skipped when its holder is null.
	 */
	private void onRequestRequiredPasswordReset(String message) {
		if (mRequestCallbacks != null)
			mRequestCallbacks.onRequestFinished();

		if (mCallbacks != null)
			mCallbacks.onRequiredResetPasswordRequested(message);
	}

	private void onForgotPassword() {
		if (mCallbacks != null)
			mCallbacks.onResetPasswordRequested();
	}

	private void setupEvents() {
		emailView.addTextChangedListener(mTextViewWatcher);
		passwordView.addTextChangedListener(mTextViewWatcher);
	}

	private final TextWatcher mTextViewWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateLoginButtonEnabled();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Example: email "a@b" with an empty password gives false, so the button stays disabled.
	 */
	private void updateLoginButtonEnabled() {
		boolean enabled = !TextUtils.isEmpty(getEmail()) && !TextUtils.isEmpty(getPassword());

		submitButton.setEnabled(enabled);
	}

	@Override
	protected void onVisibilityChanged(boolean isVisible) {
		super.onVisibilityChanged(isVisible);

		// The screen is tracked each time it becomes visible, and nothing is tracked when it is
		// hidden.
		if (isVisible)
			screenAnalytics.trackScreen(Screen.Login.INSTANCE);
	}
}
