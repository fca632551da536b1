package co.cytero.videoapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AnimRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public class ActivityUtil {

    /**
     * Starts the activity as the only one of a new task, with the extras given, and closes the
     * calling one with the given transition.
     */
    public static void openActivityInEmptyStack(Activity activity,
                                                Class<? extends Activity> activityClass,
                                                @Nullable Bundle extras,
                                                @AnimRes int enterAnim,
                                                @AnimRes int exitAnim) {
        Intent intent = new Intent(activity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
        activity.finish();
    }

    /** Copies every extra of source into target. */
    public static void copyIntentExtras(Intent target, @Nullable Intent source) {
        Bundle extras = source != null ? source.getExtras() : null;
        if (extras != null) {
            target.putExtras(extras);
        }
    }

    /** Lets the user pick the app for the intent; the result comes back with requestCode. */
    public static void openInChooser(@Nullable Activity activity, Intent intent,
                                     @StringRes int titleResId, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(titleResId)),
                requestCode);
    }

    public static void hideSoftKeyboard(@Nullable Activity activity, View view) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
