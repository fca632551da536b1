/*
 * Turns RemoteSettings into plain values the app reads, resolving each RemoteValue for the current
 * device and filling in a default wherever a key was missing.
 */
package co.cytero.videoapp.remote.config

import co.cytero.videoapp.remote.config.model.RemotePayWallConfiguration
import co.cytero.videoapp.remote.config.model.RemoteValue

class Settings(remoteSettings: RemoteSettings, private val isTV: Boolean) {

    /**
     * Missing keys default to true for gif, publish date and bundle content, and to false for
     * background playback, kids restriction and private chats; microsite, pubnub and link values
     * stay null.
     */
    val isGifEnabled = remoteSettings.gifEnabled?.getValue() ?: true

    val showPublishDate = remoteSettings.showPublishDate?.getValue() ?: true

    val microsite = remoteSettings.microsite?.getValue()

    val showBundleContent = remoteSettings.showBundleContent?.getValue() ?: true

    val pubnub = remoteSettings.pubnub?.getValue()

    val settingsCustomLinks = remoteSettings.settingsCustomLinks?.getValue()

    val menuCustomLinks = remoteSettings.menuCustomLinks?.getValue()

    val welcomeScreenMessages = remoteSettings.welcomeScreenMessages?.getValue() ?: listOf()

    val backgroundPlaybackEnabled = remoteSettings.backgroundPlaybackEnabled?.getValue() ?: false

    val isKidsRestricted = remoteSettings.kidsRestricted?.getValue() ?: false

    val payWallConfiguration = remoteSettings.payWallConfiguration?.getValue()
            ?: RemotePayWallConfiguration()

    val isPrivateWatchPartyEnabled = remoteSettings.privateChatsEnabled?.getValue() ?: false

    internal val ketch = remoteSettings.ketch

    /**
     * Passes the TV flag with useAndroidForTV defaulting to true, and no call here overrides it.
     */
    private fun <T> RemoteValue<T>.getValue(useAndroidForTV: Boolean = true) = value.invoke(isTV, useAndroidForTV)
}
