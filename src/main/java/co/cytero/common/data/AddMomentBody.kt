/*
 * Data class mapped by Gson to the JSON fields timemarker and tag.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class AddMomentBody(@SerializedName("timemarker") val mTimeMarker: Long, @SerializedName("tag") val mTag: String)
