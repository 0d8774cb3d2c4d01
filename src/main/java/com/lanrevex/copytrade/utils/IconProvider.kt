/*
 * Fixed launcher and push-notification icon resources, with their optional tint colors.
 */
package com.lanrevex.copytrade.utils

import com.lanrevex.copytrade.R

object IconProvider {

    val companyRoundIcon: Int = R.mipmap.ic_launcher_round
    val companyRoundTint: Int? = null

    val companyPushIcon: Int = R.drawable.ic_rect_push
    val companyPushTint: Int = R.color.green_pressed

}
