/*
 * Holds five boolean switches, all true by default except isCallbackAfterAnim, and carries them
 * across a Parcel as one byte each, 1 for true and 0 for false.
 */
package co.cytero.videoapp.ui.parental.gate

import android.os.Parcel
import android.os.Parcelable

class Settings : Parcelable {
    var isStartAnim = true
    var isFinishAnim = true
    var isCloseScreenForSkip = true
    var isCloseScreenForCompleted = true
    var isCallbackAfterAnim = false

    constructor()

    /**
     * Reads the bytes in the same order writeToParcel writes them; reordering either side would
     * assign values to the wrong flags. Any nonzero byte reads as true.
     */
    constructor(parcel: Parcel) : this() {
        isStartAnim = parcel.readByte() != 0.toByte()
        isFinishAnim = parcel.readByte() != 0.toByte()
        isCloseScreenForSkip = parcel.readByte() != 0.toByte()
        isCloseScreenForCompleted = parcel.readByte() != 0.toByte()
        isCallbackAfterAnim = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isStartAnim) 1 else 0)
        parcel.writeByte(if (isFinishAnim) 1 else 0)
        parcel.writeByte(if (isCloseScreenForSkip) 1 else 0)
        parcel.writeByte(if (isCloseScreenForCompleted) 1 else 0)
        parcel.writeByte(if (isCallbackAfterAnim) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * Named CREATOR so the Parcelable machinery finds it as the class's static creator field.
     */
    companion object CREATOR : Parcelable.Creator<Settings> {
        override fun createFromParcel(parcel: Parcel): Settings =
            Settings(parcel)

        override fun newArray(size: Int): Array<Settings?> = arrayOfNulls<Settings>(size)
    }
}
