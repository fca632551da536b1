/*
 * Holds one custom link read from JSON by Gson and passes it between Android components as a
 * Parcelable. The creator reads title, url and type back in the same order writeToParcel writes
 * them.
 */
package co.cytero.videoapp.remote.config.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CustomLink(
    @field:SerializedName("title")
    val title: String,

    @field:SerializedName("url")
    val url: String?,

    @field:SerializedName("type")
    val type: String?
) : Parcelable {

    companion object {
        const val InApp = "in-app"
        const val External = "external"

        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomLink> {
            override fun createFromParcel(parcel: Parcel) =
                CustomLink(parcel.readString()!!, parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<CustomLink?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(url)
        out.writeString(type)
    }
}
