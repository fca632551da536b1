/*
 * A playlist identifier that serves as a VideoGroupEntity.Id and travels through a Parcel as a
 * single string.
 */
package co.cytero.core.data.entity

import android.os.Parcel
import android.os.Parcelable

data class PlaylistId(override val value: String) : Parcelable, VideoGroupEntity.Id {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<PlaylistId> {
        override fun createFromParcel(parcel: Parcel): PlaylistId {
            // Reads back the one string that writeToParcel wrote. The !! assumes that string was
            // non-null.
            return PlaylistId(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PlaylistId?> {
            return arrayOfNulls(size)
        }
    }

}
