/*
 * Serializable Gson model of the general section, holding a support email and terms and privacy
 * URLs in plain and text forms. Setters are private, so the values come from deserialization, not
 * from callers.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ConsumerConfiguration : Serializable {

    @SerializedName("support")
    var supportEmail: String? = null
        private set

    @SerializedName("tos")
    var termsUrl: String? = null
        private set

    @SerializedName("tosTextUrl")
    var termsTxtUrl: String? = null
        private set

    @SerializedName("privacyPolicy")
    var privacyUrl: String? = null
        private set

    @SerializedName("privacyTextUrl")
    var privacyTxtUrl: String? = null
        private set
}
