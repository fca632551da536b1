/*
 * Describes a channel by id, title and optional ads settings as a parcelable VideoGroupEntity.
 */
package co.cytero.core.data.entity

import android.os.Parcel
import android.os.Parcelable
import co.cytero.core.api.model.AdsConfig

data class ChannelInfoEntity(
    override val id: ChannelId,
    override val title: String,
    val adsConfig: AdsConfig?
) : Parcelable, VideoGroupEntity {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields go in the order id, title, adsConfig. createFromParcel reads them back in that
        // same order, so the two must change together.
        id.writeToParcel(parcel, flags)
        parcel.writeString(title)
        // A null adsConfig is written and read back as null.
        parcel.writeSerializable(adsConfig)
    }

    companion object CREATOR : Parcelable.Creator<ChannelInfoEntity> {
        override fun createFromParcel(parcel: Parcel): ChannelInfoEntity {
            return ChannelInfoEntity(
                ChannelId.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readSerializable() as AdsConfig?
            )
        }

        override fun newArray(size: Int): Array<ChannelInfoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
