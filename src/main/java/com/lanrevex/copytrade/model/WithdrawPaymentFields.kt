/*
 * Holds withdrawal form data whose JSON keys are fixed by SerializedName. Parcelize generates the
 * Parcelable code so instances can travel in Android bundles, and Serializable allows the other
 * bundle route.
 */
package com.lanrevex.copytrade.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * Parcelize builds the parcel code from the primary constructor properties, so a property added
 * there is written and read automatically.
 */
@Parcelize
data class WithdrawPaymentFields(
    @SerializedName("accountNumber")
    val accountNumber: Int? = null,

    @SerializedName("accountCurrency")
    val accountCurrency: String,

    @SerializedName("paysystemCode")
    val paysystemCode: String,

    @SerializedName("availableAmount")
    val availableAmount: Float,

    @SerializedName("settings")
    val settings: List<WithdrawSettingsField>,

    @SerializedName("currencies")
    val currencies: List<CurrenciesItem>,

    @SerializedName("billingAddress")
    val billingAddress: String? = null,

    @SerializedName("userPaymentAccounts")
    val userPaymentAccounts: List<PaymentAccount>
) : Parcelable, Serializable
