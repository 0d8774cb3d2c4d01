/*
 * Builds a shipping-address form from field definitions fetched from the server and sends the
 * entered data back. When the view is created it logs an analytics event and requests the form.
 * buildLayout then creates a ShippingFormModel and lets it fill the personal and address
 * containers. The Use button asks that model for valid form data. If the result is null, an
 * invalid-form event is logged and nothing is sent. Otherwise the data is posted, and on success
 * ConfirmShopFragment is attached under the "confirmShop" tag. A failed send reports the error and
 * rebuilds the form from scratch.
 */
package com.lanrevex.copytrade.screens.shop.confirm

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.FormField
import com.lanrevex.copytrade.model.FormFieldGroup
import com.lanrevex.copytrade.screens.shop.BaseShopFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import kotlinx.android.synthetic.main.fragment_shipping_address_shop.*
import okhttp3.ResponseBody

class ShippingAddressFragment : BaseShopFragment() {

    override val layoutId: Int = R.layout.fragment_shipping_address_shop

    /**
     * Null until the form definition has loaded, so pressing Use before then yields null form data
     * and is treated as an invalid form.
     */
    private var shippingForm: ShippingFormModel? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var params = HashMap<String, String>()
        params["af_content_type"] = "shop_shipping"
        AnalyticsUtils.trackCommonEvent("af_content_view", params)
        createShippingFormLayout()

        btnUse.setOnClickListener {
            val formData = shippingForm?.getValidFormData()
            if (formData != null)
                baseApi.sendShippingInfo(formData)
                    .doOnSubscribe { onVisiblePreloader(true) }.doOnTerminate { onVisiblePreloader(false) }
                    .subscribe(
                        { response ->
                            onResponseAddressInfo(response)
                        },
                        { error ->
                            onSendShippingInfoError(error)
                        }
                    )
            else {
                AnalyticsUtils.trackCommonEvent("shop_shipping_invalid_form", HashMap())
                Log.d("SHIPPING FORM NOT SENT", "Invalid form data")
            }
        }
        Utils.hideKeyBoard(rootActivity)
    }

    /**
     * Clears both containers before the request, so a rebuild after a failed send does not add new
     * fields below the old ones.
     */
    private fun createShippingFormLayout() {
        llPersonalContainer.removeAllViews()
        llAddressContainer.removeAllViews()
        baseApi.getShippingInfo()
            .doOnSubscribe { onVisiblePreloader(true) }
            .doOnTerminate { onVisiblePreloader(false) }
            .subscribe(
                ::buildLayout,
                ::onError
            )
    }

    /**
     * Reloading after the error is reported replaces the fields the user filled in with freshly
     * built ones.
     */
    private fun onSendShippingInfoError(throwable: Throwable) {
        onError(throwable)
        createShippingFormLayout()
    }

    /**
     * The response body is not read; any successful reply moves on to the confirmation screen.
     */
    private fun onResponseAddressInfo(response: ResponseBody) {
        AnalyticsUtils.trackCommonEvent("set_address_cart", null)
        onAttachInnerFragment(ConfirmShopFragment(), "confirmShop")
    }

    /**
     * Nests the address inputs under the "addressParts" key of the personal map. For example, tags
     * "name" and "city" give {name=..., addressParts={city=...}}.
     */
    private fun getFullInfo(): HashMap<String, Any> {
        val personalInfoValues = getAllInputsInContainer(llPersonalContainer)
        val addressValues = getAllInputsInContainer(llAddressContainer)

        personalInfoValues["addressParts"] = addressValues
        return personalInfoValues
    }

    /**
     * Uses each child's tag as the key and its EditText text as the value. A child that is not a
     * TextInputLayout turns into the key "null" with the value "null", because Kotlin's toString
     * on null returns that string. A repeated tag overwrites the earlier value.
     */
    private fun getAllInputsInContainer(container: LinearLayout): HashMap<String, Any> {
        val values = hashMapOf<String, Any>()
        for (i in 0 until container.childCount) {
            val name = (container.getChildAt(i) as? TextInputLayout)?.tag.toString()
            val value = (container.getChildAt(i) as? TextInputLayout)?.editText?.text.toString()
            values.put(name,value)
        }
        return values
    }


    /**
     * A group missing from the map becomes an empty group, so its container stays empty. Address
     * fields are built with "addressParts" as the third argument, and personal fields with an
     * empty one.
     */
    private fun buildLayout(listEditView: LinkedHashMap<String, LinkedHashMap<String, FormField>>) {
        shippingForm = ShippingFormModel()

        val personalInfo = FormFieldGroup("personal", listEditView["personal"]?.values ?: emptyList())
        val addressInfo = FormFieldGroup("address", listEditView["address"]?.values ?: emptyList())
        shippingForm?.apply {
            // Falls back to the application context when the fragment has no context.
            this.context = getContext() ?: App.context
            buildFields(llPersonalContainer, personalInfo.fields, "")
            buildFields(llAddressContainer, addressInfo.fields, "addressParts")
        }

    }

    /**
     * Sets up the toolbar on every resume the same way as the confirm screen, but with the
     * shipping address title.
     */
    override fun onResume() {
        super.onResume()
        toolbarBuilder.enableButtonsToolbar()
        toolbarBuilder.enableToolbarButtonBack(true)
        toolbarBuilder.enableShadowAppbar(false)

        toolbarBuilder.updateToolbarTitle(getString(R.string.shipping_address))
    }

}
