package co.cytero.videoapp.util;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import co.cytero.videoapp.R;

/**
 * Offers a link to the apps that can send text; the chooser's result comes back with requestCode.
 */
public class ShareHelper {

    public static void share(@Nullable Activity activity, int requestCode, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        ActivityUtil.openInChooser(activity, intent, R.string.share, requestCode);
    }
}
