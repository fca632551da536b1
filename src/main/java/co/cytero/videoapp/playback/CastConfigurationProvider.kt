package co.cytero.videoapp.playback

/**
 * Whether casting to a Cast device is offered in this app.
 */
interface CastConfigurationProvider {

    fun isEnabled(): Boolean
}
