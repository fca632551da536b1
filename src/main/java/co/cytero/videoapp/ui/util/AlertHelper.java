package co.cytero.videoapp.ui.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.cytero.videoapp.R;

import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Error dialogs and short messages. Every method does nothing when it has no live context to show in.
 */
public class AlertHelper {

    /** An alert with the message and an OK button, e.g. when the start-up requests fail. */
    public static void showRequestError(@Nullable Activity activity, @StringRes int resId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(resId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void toast(@Nullable Context context, @Nullable String message) {
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(@Nullable Context context, @StringRes int resId) {
        if (context == null) {
            return;
        }
        toast(context, context.getString(resId));
    }

    /** The message for a failed request, told apart as ApplicationInitializer does. */
    public static void toast(@Nullable Context context, @Nullable Throwable error) {
        if (error instanceof HttpException) {
            toast(context, R.string.error_server_failed);
        } else if (error instanceof UnknownHostException) {
            toast(context, R.string.error_network_unavailable);
        } else {
            toast(context, R.string.error_request_failed);
        }
    }

    public static void toast(@Nullable Fragment fragment, @Nullable String message) {
        if (fragment == null) {
            return;
        }
        toast(fragment.getContext(), message);
    }
}
