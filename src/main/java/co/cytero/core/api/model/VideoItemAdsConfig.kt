/*
 * Holds a video item's ad settings, the iabCategory value and overrides, read by Gson.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VideoItemAdsConfig: Serializable {
    @SerializedName("iabCategory")
    var iabCategory: String? = null

    @SerializedName("overrides")
    var adsOverride: AdsOverride? = null
}
