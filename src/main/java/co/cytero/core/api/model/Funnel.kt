/*
 * Serializable Gson model of title, bundleId and features; reading any of these lateinit fields
 * before it is set throws.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Funnel : Serializable {
    @SerializedName("title")
    lateinit var title: String

    @SerializedName("bundleId")
    lateinit var bundleId: String

    @SerializedName("features")
    lateinit var features: Array<String>
}
