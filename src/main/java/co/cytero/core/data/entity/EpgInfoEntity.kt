/*
 * Describes an EPG entry as a parcelable VideoGroupEntity holding a ChannelId, a title and an
 * assets id.
 */
package co.cytero.core.data.entity

import android.os.Parcel
import android.os.Parcelable

data class EpgInfoEntity(
    override val id: ChannelId,
    override val title: String,
    val assetsId: String
) : Parcelable, VideoGroupEntity {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The id is written through ChannelId's own writeToParcel and read back with
        // ChannelId.createFromParcel. Title and then assetsId follow, and reading must keep this
        // order.
        id.writeToParcel(parcel, flags)
        parcel.writeString(title)
        parcel.writeString(assetsId)

    }

    companion object CREATOR : Parcelable.Creator<EpgInfoEntity> {
        override fun createFromParcel(parcel: Parcel): EpgInfoEntity {
            return EpgInfoEntity(
                ChannelId.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<EpgInfoEntity?> {
            return arrayOfNulls(size)
        }
    }

}
