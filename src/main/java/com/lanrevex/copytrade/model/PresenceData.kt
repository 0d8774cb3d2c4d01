/*
 * Carries an optional list of transfer type codes, which Gson reads from the ifTransferTypesIn
 * key, and can be passed as Parcelable or Serializable.
 */
package com.lanrevex.copytrade.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable

@Parcelize
data class PresenceData(
    @SerializedName("ifTransferTypesIn") val validTransferTypes: List<Int>? = null
): Parcelable, Serializable
