/*
 * Shows a static help screen inflated from a layout, and on each resume sets the toolbar title,
 * enables the back button and turns off the app bar shadow.
 */
package com.lanrevex.copytrade.screens.shop.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment

class ShopHelpFragment: BaseFragment(){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the container only supplies layout parameters and the
        // fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_shop_help,container,false)
    }

    override fun onResume() {
        super.onResume()
        toolbarBuilder.let {
            it.updateToolbarTitle(getString(R.string.how_to_claim_our_gifts))
            it.enableToolbarButtonBack(true)
            it.enableShadowAppbar(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
