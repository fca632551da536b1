/*
 * Gson target for one site's Remote Config JSON, with each property bound to its JSON key by
 * @SerializedName. Every property except ketch wraps its value in RemoteValue, which Settings
 * resolves for phone or TV; ketch is copied through as is. Any key absent from the JSON leaves its
 * property null.
 */
package co.cytero.videoapp.remote.config

import co.cytero.videoapp.remote.config.model.RemoteCustomLinks
import co.cytero.videoapp.remote.config.model.RemotePayWallConfiguration
import co.cytero.videoapp.remote.config.model.RemotePubNubConfiguration
import co.cytero.videoapp.remote.config.model.RemoteValue

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.HashMap

import tv.powr.privacy.ketch.data.Ketch

class RemoteSettings {

    /**
     * Setters are private, so after Gson fills the fields by reflection, other code can only read
     * them.
     */
    @SerializedName("microsite_override")
    var microsite: RemoteValue<String>? = null
        private set

    @SerializedName("chat_configuration")
    var pubnub: RemoteValue<RemotePubNubConfiguration>? = null
        private set

    @SerializedName("show_bundle_content")
    var showBundleContent: RemoteValue<Boolean>? = null
        private set

    @SerializedName("show_publish_date")
    var showPublishDate: RemoteValue<Boolean>? = null
        private set

    @SerializedName("settings_custom_links")
    var settingsCustomLinks: RemoteValue<RemoteCustomLinks>? = null
        private set

    @SerializedName("menu_custom_links")
    var menuCustomLinks: RemoteValue<RemoteCustomLinks>? = null
        private set

    /**
     * Each welcome message arrives as a JSON object of string pairs, kept as a map; the list holds
     * them in JSON order.
     */
    @SerializedName("welcome_screen_messages")
    var welcomeScreenMessages: RemoteValue<ArrayList<HashMap<String, String>>>? = null
        private set

    @SerializedName("background_playback_enabled")
    var backgroundPlaybackEnabled: RemoteValue<Boolean>? = null
        private set

    @SerializedName("kids_restricted")
    var kidsRestricted: RemoteValue<Boolean>? = null
        private set

    @SerializedName("gif_enabled")
    var gifEnabled: RemoteValue<Boolean>? = null
        private set

    @SerializedName("paywall_configuration")
    var payWallConfiguration: RemoteValue<RemotePayWallConfiguration>? = null
        private set

    @SerializedName("private_chats_enabled")
    var privateChatsEnabled: RemoteValue<Boolean>? = null
        private set

    /**
     * Internal and unwrapped, so it skips the TV resolution applied to the other properties.
     */
    @SerializedName("ketch")
    internal var ketch: Ketch? = null
        private set
}
