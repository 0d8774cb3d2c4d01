/*
 * Two camera sides that Gson maps to and from "front" and "back".
 */
package com.lanrevex.copytrade.model

import com.google.gson.annotations.SerializedName

enum class CameraType {
    @SerializedName("front")
    FRONT,
    @SerializedName("back")
    BACK
}
