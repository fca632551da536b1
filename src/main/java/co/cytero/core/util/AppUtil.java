/*
 * Static helpers that return the app's own package name and a source string chosen by device type.
 */
package co.cytero.core.util;

import android.content.Context;

import co.cytero.core.api.model.util.DeviceUtils;
import co.cytero.videoapp.R;

public class AppUtil {

    public static String getPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }

    public static String getSource(Context context) {
        // Returns the tv_source string resource on a TV device and api_source everywhere else.
        return DeviceUtils.isTV()
                ? context.getString(R.string.tv_source)
                : context.getString(R.string.api_source);
    }
}
