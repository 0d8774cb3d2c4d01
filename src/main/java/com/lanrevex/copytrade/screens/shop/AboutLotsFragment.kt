/*
 * About-lots shop screen that only supplies its layout.
 */
package com.lanrevex.copytrade.screens.shop

import com.lanrevex.copytrade.R

class AboutLotsFragment : BaseShopFragment() {
    override val layoutId: Int
        get() = R.layout.fragment_about_lots
}
