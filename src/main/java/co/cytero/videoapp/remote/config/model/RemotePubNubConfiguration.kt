/*
 * Carries the remote PubNub settings: an enabled flag plus publish and subscribe keys, either of
 * which may be null.
 */
package co.cytero.videoapp.remote.config.model

import com.google.gson.annotations.SerializedName

class RemotePubNubConfiguration(
    @SerializedName("enabled")
    val enabled: Boolean,

    @SerializedName("pubNubPublishKey")
    val publishKey: String?,

    @SerializedName("pubNubSubscribeKey")
    val subscribeKey: String?
)
