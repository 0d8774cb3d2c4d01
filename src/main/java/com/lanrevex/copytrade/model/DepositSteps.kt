/*
 * Makes a list of deposit step items Parcelable by writing an item count and then each item in
 * list order, and rebuilds the list by reading them back in that same order. Each item's own bytes
 * are written and read by DepositStepItem.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

data class DepositSteps(
    val items: List<DepositStepItem>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<DepositSteps> = object : Parcelable.Creator<DepositSteps> {
            override fun createFromParcel(parcel: Parcel) : DepositSteps {
                // The count written first says how many items follow, so a count of zero gives an
                // empty list.
                val itemsSize = parcel.readInt()
                val items : MutableList<DepositStepItem> = mutableListOf()
                for (i in 0 until itemsSize) {
                    items.add(DepositStepItem.CREATOR.createFromParcel(parcel))
                }
                return DepositSteps(items)
            }

            override fun newArray(size: Int) : Array<DepositSteps?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags : Int) {
        items.apply {
            parcel.writeInt(size)
            for(item in this) {
                item.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents() : Int = 0
}
