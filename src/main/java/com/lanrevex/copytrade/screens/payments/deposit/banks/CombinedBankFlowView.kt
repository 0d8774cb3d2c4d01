/*
 * Builds a fresh vertical layout on each getRootView call, with one block per instruction set in
 * map iteration order. With no options or no instructions it returns an empty layout.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.squareup.picasso.Picasso

/**
 * Lower part of the combined payment form while the amount stays at or below the local bank
 * threshold: the instructions of comboBankOptions, each with its screenshot when there is one.
 */
@SuppressLint("ViewConstructor")
class CombinedBankFlowView(
    fragment: BasePaymentFragment,
    viewLocal: View,
    private val depositPaymentsAnswer: DepositPaymentsAnswer,
) : View(fragment.context) {

    override fun getRootView(): View {
        val currentView = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        depositPaymentsAnswer.comboBankOptions?.comboBankInstructions?.values?.forEach { instructions ->
            currentView.addView(LinearLayout(context).also {
                it.orientation = LinearLayout.VERTICAL
                ComboBankInstructionsBuilder(context).build(it, instructions)
            })
            instructions.mobileScreenshot?.let { url ->
                currentView.addView(ImageView(context).also {
                    // Added without layout params, so the vertical parent gives it full width and
                    // wrapped height; adjustViewBounds then sizes the height to the image's aspect
                    // ratio.
                    it.adjustViewBounds = true
                    // Loads asynchronously; the image appears once the download finishes.
                    Picasso.get().load(url).into(it)
                })
            }
        }
        return currentView
    }
}
