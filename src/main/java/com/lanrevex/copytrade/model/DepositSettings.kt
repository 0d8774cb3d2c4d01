/*
 * Carries a deposit method's name, its DepositField list and a string map, and turns them into an
 * Android Parcel and back. writeToParcel and Creator.createFromParcel must use the same order.
 * First comes name. Then comes a presence flag, a count and the items for fields. Last comes a
 * flag, a count and the key/value pairs for the map. Android rebuilds instances through CREATOR.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

data class DepositSettings(
    val name: String? = null,
    val fields: List<DepositField>? = null,
    @SerializedName(value = "paymentNames")
    val cryptoNamesInfo: Map<String, String>? = null,
) : Serializable, Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(name)
            // A 0/1 flag tells a null list apart from an empty one; for example, two fields write
            // 1, 2, then each field's own data.
            if (fields == null) writeInt(0) else {
                writeInt(1)
                writeInt(fields.size)
                for (f in fields) f.writeToParcel(dest, flags)
            }
            if (cryptoNamesInfo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(cryptoNamesInfo.size)
                for ((key, value) in cryptoNamesInfo) {
                    writeString(key)
                    writeString(value)
                }
            }
        }
    }

    class Creator : Parcelable.Creator<DepositSettings> {
        // Map entries are read as-is, without null checks
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel) = DepositSettings(
            name =
            source.readString(),
            fields = if (source.readInt() == 0) null else ArrayList<DepositField>().also { list ->
                val size = source.readInt()
                // Each DepositField reads its own data, so this count must match what
                // writeToParcel wrote, or every later read shifts.
                repeat(size) { list.add(DepositField.CREATOR.createFromParcel(source)) }
            },
            cryptoNamesInfo = if (source.readInt() == 0) null else {
                val size = source.readInt()
                LinkedHashMap<String?, String?>(size).apply {
                    repeat(size) { put(source.readString(), source.readString()) }
                } as Map<String, String>
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<DepositSettings?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DepositSettings> = Creator()
    }
}
