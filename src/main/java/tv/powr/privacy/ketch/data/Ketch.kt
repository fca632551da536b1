/*
 * Gson model of Ketch settings, with one nullable section per platform.
 */
package tv.powr.privacy.ketch.data

import com.google.gson.annotations.SerializedName

class Ketch(
    @SerializedName("android") val android: KetchMobile?,
    @SerializedName("android_tv") val tv: KetchTV?,
    @SerializedName("fire_tv") val fireTv: KetchFireTV?
)
