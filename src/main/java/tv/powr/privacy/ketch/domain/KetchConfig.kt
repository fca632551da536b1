/*
 * Carries the consent URL, organization code and property name, and implements Parcelable so the
 * three strings can be written to and rebuilt from a Parcel.
 */
package tv.powr.privacy.ketch.domain

import android.os.Parcel
import android.os.Parcelable

class KetchConfig(
        val consentUrl: String,
        val orgCode: String,
        val propertyName: String
) : Parcelable {
    /**
     * Reads the strings in the same order writeToParcel writes them; any null string makes the !!
     * throw.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(consentUrl)
            writeString(orgCode)
            writeString(propertyName)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The companion object is named CREATOR because Parcelable requires it.
     */
    companion object CREATOR : Parcelable.Creator<KetchConfig> {
        override fun createFromParcel(parcel: Parcel): KetchConfig {
            return KetchConfig(parcel)
        }

        override fun newArray(size: Int): Array<KetchConfig?> {
            return arrayOfNulls(size)
        }
    }
}
