/*
 * Parcelable SearchRef holding only a uid, written and read back as a single string.
 */
package co.cytero.tvapp.ui.viewmodel.search

import android.os.Parcel
import android.os.Parcelable

class SeriesRef(override val uid: String) : SearchRef(uid) {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SeriesRef> = object : Parcelable.Creator<SeriesRef> {
            // Reads the one string written by writeToParcel; a null value throws at the !!
            // assertion.
            override fun createFromParcel(parcel: Parcel): SeriesRef = SeriesRef(
                    parcel.readString()!!
            )

            override fun newArray(size: Int): Array<SeriesRef?> = arrayOfNulls(size)
        }
    }
}
