package co.cytero

/**
 * What the application is: its back end, identity, keys and built-in [settings]. The concrete
 * Application returns it from CoreApplication.setup().
 */
data class ApplicationConfig(
    val endpoint: String,
    val searchBaseUrl: String,
    val baseDomain: String,
    val microsite: String,
    val versionName: String,
    val versionCode: Int,
    val chromecastAppId: String,
    val hasAppsflyerAnalytics: Boolean,
    val appsflyerSdkKey: String,
    val hasSegmentAnalytics: Boolean,
    val segmentSdkKey: String,
    val tvActivationLink: String,
    val settings: ApplicationSettings
)
