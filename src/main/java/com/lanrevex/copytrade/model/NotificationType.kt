/*
 * Notification categories that Gson reads by each constant's @SerializedName string; @Keep stops
 * shrinking from renaming them.
 */
package com.lanrevex.copytrade.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class NotificationType {
    @SerializedName("positive_info")
    POSITIVE_INFO,
    @SerializedName("main")
    MAIN,
    @SerializedName("secondary")
    SECONDARY,
    @SerializedName("important_info")
    IMPORTANT_INFORMATIONAL,
    @SerializedName("informational")
    INFORMATIONAL
}
