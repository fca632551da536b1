/*
 * Holds the Android ad unit identifier read from the "adUnitId" key.
 */
package co.cytero.core.api.model.response

import com.google.gson.annotations.SerializedName

class AndroidConfig(
    @SerializedName("adUnitId")
    val adUnitId: String? = null
)
