/*
 * An EPG channel identifier used as a PlayableId, stored in a Parcel as its single id string.
 */
package co.cytero.core.data.entity

import android.os.Parcel
import android.os.Parcelable

data class EpgChannelId(override val id: String) : PlayableId {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<EpgChannelId> {
        override fun createFromParcel(parcel: Parcel): EpgChannelId {
            // Reads the one string that writeToParcel wrote and rebuilds the id from it.
            return EpgChannelId(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<EpgChannelId?> {
            return arrayOfNulls(size)
        }
    }

}
