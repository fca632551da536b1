/*
 * Serializable Gson model with a single ip field that defaults to an empty string.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ClientInfo : Serializable {

    @SerializedName("ip")
    var ip: String? = ""
}
