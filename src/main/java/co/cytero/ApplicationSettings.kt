package co.cytero

import co.cytero.core.CoreApplication

/**
 * The application's built-in feature switches (the remote config has its own).
 */
data class ApplicationSettings(
    val appearance: Appearance,
    val showCyteroLogo: Boolean,
    val showLandingVideo: Boolean,
    val showTvSplashBackground: Boolean,
    val showChannelThumbnails: Boolean,
    val videoInfoEnabled: Boolean,
    val featuredVideoInfoEnabled: Boolean,
    val parentalGateEnabled: Boolean,
    val emailSignUpEnabled: Boolean,
    val emailEditEnabled: Boolean,
    val userInfoHideBirthday: Boolean,
    val firebaseMinimumFetchIntervalInSeconds: Long
) {
    enum class Appearance {
        DEFAULT,
        BLAZE;

        companion object {
            /** This application's appearance, from its config. */
            fun get(): Appearance = CoreApplication.config.settings.appearance
        }
    }
}
