package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One season listed in a series' details; its episodes are fetched separately as a Season.
 */
class SeriesSeason : Serializable {
    @SerializedName("number")
    var number: Int = 0

    @SerializedName("title")
    var title: String? = null
}
