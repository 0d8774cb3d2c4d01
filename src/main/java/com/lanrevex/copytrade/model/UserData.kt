/*
 * Wraps one flag so it can be passed around as a Parcelable or Serializable.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class UserData(
    val needShowNotification: Boolean = false
) : Parcelable, Serializable {

    companion object CREATOR : Parcelable.Creator<UserData> {
        /**
         * Reads the int that writeToParcel wrote as 1 or 0, and treats any nonzero value as true;
         * both methods must stay in the same order.
         */
        override fun createFromParcel(parcel: Parcel): UserData {
            return UserData(
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (needShowNotification) 1 else 0)
    }
}
