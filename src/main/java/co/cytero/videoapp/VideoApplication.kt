/*
 * Builds the ApplicationConfig that CoreApplication asks for through setup. The back-end addresses
 * come from setting, other values from string and integer resources and the installed package's
 * version, and the feature switches are fixed here. Each analytics flag is derived from its SDK
 * key string: a blank key leaves the flag false, while the key itself is still passed on.
 */
package co.cytero.videoapp

import co.cytero.ApplicationConfig
import co.cytero.ApplicationSettings
import co.cytero.core.CoreApplication

/**
 * The application class named in the manifest: its config comes from res/values/config.xml. The
 * back-end addresses are settings: a JVM system property of the same name (cytero.endpoint,
 * cytero.searchBaseUrl) takes their place, as the start command and the tests do.
 */
class VideoApplication : CoreApplication() {

    /**
     * The suppression covers reading PackageInfo.versionCode, an Int that newer Android versions
     * deprecate.
     */
    @Suppress("DEPRECATION")
    override fun setup(): ApplicationConfig {
        // Flag 0 asks for no extra package details, since only the version fields are read.
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return ApplicationConfig(
            endpoint = setting("cytero.endpoint", R.string.config_endpoint),
            searchBaseUrl = setting("cytero.searchBaseUrl", R.string.config_search_base_url),
            baseDomain = getString(R.string.config_base_domain),
            microsite = getString(R.string.config_microsite),
            versionName = packageInfo.versionName.orEmpty(),
            versionCode = packageInfo.versionCode,
            chromecastAppId = getString(R.string.config_chromecast_app_id),
            hasAppsflyerAnalytics = getString(R.string.config_appsflyer_sdk_key).isNotEmpty(),
            appsflyerSdkKey = getString(R.string.config_appsflyer_sdk_key),
            hasSegmentAnalytics = getString(R.string.config_segment_sdk_key).isNotEmpty(),
            segmentSdkKey = getString(R.string.config_segment_sdk_key),
            tvActivationLink = getString(R.string.config_tv_activation_link),
            settings = ApplicationSettings(
                appearance = ApplicationSettings.Appearance.DEFAULT,
                showCyteroLogo = true,
                showLandingVideo = true,
                showTvSplashBackground = true,
                showChannelThumbnails = true,
                videoInfoEnabled = true,
                featuredVideoInfoEnabled = true,
                parentalGateEnabled = true,
                emailSignUpEnabled = true,
                emailEditEnabled = true,
                userInfoHideBirthday = false,
                firebaseMinimumFetchIntervalInSeconds = resources.getInteger(R.integer.config_remote_fetch_interval_seconds).toLong()
            )
        )
    }

    /**
     * The resource is used only when the property is missing. A property set to an empty string is
     * returned as it is, because the elvis reacts to null alone.
     */
    private fun setting(name: String, default: Int): String = System.getProperty(name) ?: getString(default)
}
