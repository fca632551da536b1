/*
 * Reports whether private chat is enabled by reading the remote config flag on each call.
 */
package co.cytero.core.data.chat

import co.cytero.videoapp.remote.config.IRemoteConfig

interface PrivateChatEnabledProvider {

    fun isEnabled(): Boolean

    class Impl(private val remoteConfig: IRemoteConfig) : PrivateChatEnabledProvider {
        override fun isEnabled() = remoteConfig.data.isPrivateWatchPartyEnabled
    }

}
