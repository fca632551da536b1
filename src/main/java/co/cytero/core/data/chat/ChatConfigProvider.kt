/*
 * Decides whether chat is available and builds the PubNub configuration for the signed-in user.
 * Both checks require PubNub settings that are enabled and carry non-blank publish and subscribe
 * keys. isChatEnabled also requires user auth to be enabled, while getChatConfig also needs a user
 * id from the session. The configuration combines the user id, device id and keys, and turns off
 * automatic retries.
 */
package co.cytero.core.data.chat

import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.videoapp.remote.config.Settings
import co.cytero.videoapp.util.ApplicationSettings
import com.pubnub.api.UserId
import com.pubnub.api.retry.RetryConfiguration
import com.pubnub.api.v2.PNConfiguration
import io.reactivex.Single
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

interface ChatConfigProvider {

    fun getChatConfig(): Single<Optional<ChatConfigWrapper>>

    fun isChatEnabled(): Boolean

    class ChatConfigWrapper(val config: PNConfiguration)

    class Impl(
        private val config: Settings,
        private val deviceIdProvider: DeviceIdProvider,
        private val appSettings: ApplicationSettings,
        private val sessionManager: SessionManager
    ) : ChatConfigProvider {

        /**
         * A null pubnub block yields false without consulting appSettings.
         */
        override fun isChatEnabled(): Boolean = config.pubnub?.let {
            appSettings.isUserAuthEnabled() &&
            it.enabled &&
            !it.publishKey.isNullOrBlank() &&
            !it.subscribeKey.isNullOrBlank()
        } ?: false

        /**
         * Missing or incomplete settings return None at once through Single.just, so
         * sessionManager is only read when the keys are usable.
         */
        override fun getChatConfig(): Single<Optional<ChatConfigWrapper>> {
            val pubNubSettings = config.pubnub

            return if (pubNubSettings == null || pubNubSettings.enabled.not() ||
                pubNubSettings.publishKey.isNullOrBlank() || pubNubSettings.subscribeKey.isNullOrBlank()
            ) {
                Single.just(None)
            } else {
                // Only the first user emission is used, and if the stream completes without one,
                // single(None) emits None. A None user or a user without an id also gives None.
                sessionManager.user
                    .take(1)
                    .single(None)
                    .map { optionalUser ->
                        val user = optionalUser.toNullable()
                        val id = user?.id
                        if (id == null) {
                            None
                        } else {
                            val pnConfiguration = PNConfiguration
                                .builder(UserId(id), pubNubSettings.subscribeKey)
                                .apply {
                                    // The device id, not a user token, is sent as the auth key.
                                    authKey = deviceIdProvider.deviceId
                                    publishKey = pubNubSettings.publishKey
                                    // RetryConfiguration.None turns off the client's automatic
                                    // retry of failed requests.
                                    retryConfiguration = RetryConfiguration.None
                                }.build()

                            Some(ChatConfigWrapper(pnConfiguration))
                        }
                    }
            }
        }

    }

}
