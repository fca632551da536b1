/*
 * A string-wrapping identifier for a bundle that can be passed through a Parcel.
 */
package co.cytero.core.data.entity

import android.os.Parcel
import android.os.Parcelable

data class BundleId(val id: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<BundleId> {
        override fun createFromParcel(parcel: Parcel): BundleId {
            // writeToParcel writes the single string field, so reading one string back restores
            // the id.
            return BundleId(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BundleId?> {
            return arrayOfNulls(size)
        }
    }
}
