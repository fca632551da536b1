package tv.powr.banner.admob

import android.content.Context
import android.content.pm.PackageManager

private const val AD_APP_ID_KEY = "com.google.android.gms.ads.APPLICATION_ID"

/**
 * True when the manifest names an AdMob app id; AdMob must not be started without one.
 */
internal fun Context.hasAdAppId(): Boolean = try {
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        .metaData?.getString(AD_APP_ID_KEY).isNullOrBlank().not()
} catch (e: PackageManager.NameNotFoundException) {
    false
}
