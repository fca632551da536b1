/*
 * Parcelable SearchRef pairing a uid with a channel code; writeToParcel and CREATOR must agree on
 * the uid-then-channel order.
 */
package co.cytero.tvapp.ui.viewmodel.search

import android.os.Parcel
import android.os.Parcelable

class MovieRef(override val uid: String, val channelCode: String) : SearchRef(uid) {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uid)
        out.writeString(channelCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MovieRef> = object : Parcelable.Creator<MovieRef> {
            // Rebuilds the ref from two strings read in write order; swapping the reads would
            // exchange uid and channel code, and a null throws at !!.
            override fun createFromParcel(parcel: Parcel): MovieRef = MovieRef(
                    parcel.readString()!!,
                    parcel.readString()!!
            )

            override fun newArray(size: Int): Array<MovieRef?> = arrayOfNulls(size)
        }
    }
}
