/*
 * Describes one deposit payment method as read from JSON and classifies its flow from `type`, with
 * `slug` or `code` refining a few checks. The checks are independent, so several can hold at once:
 * a LOCAL_BANK_V2 method is both new-flow local and local. Its name, slug, logo and code are also
 * exposed through the bank properties of `BasePaymentsAnswer`.
 */
package com.lanrevex.copytrade.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DepositPaymentsAnswer(
    val paymentProofExampleUrl: String? = null,
    val accountFields: ArrayList<AccountFieldsItem>? = null,
    val settings: DepositSettings? = null,
    val transferTypes: ArrayList<TransferTypesItem>,
    val code: String,
    val banks: ArrayList<String>? = null,
    val needAgreementConfirm: Boolean? = null,
    val isInstant: Boolean? = null,
    val name: String,
    val predefinedAmounts: Any? = null,
    val slug: String,
    val logoUrl: String,
    val currencies: ArrayList<CurrenciesItem>? = null,
    val fixedRateAllowed: Boolean = false,
    val fixedRateQuote: Float? = null,
    val fixedRateCurrency: String? = null,
    val fixedRatePromoPageUrl: String? = null,
    val type: DepositPaymentType? = null,
    val comboBankInstructions: HashMap<String, ComboBankInstructions>? = null,
    val userData: UserData,
    val paysystemNotifications: ArrayList<DepositNotification>,
    val comboBankOptions: ComboBankOptions? = null,
    val indiaCashDetails: IndiaCashDetails? = null,
    val depositSteps: DepositSteps? = null,
) : BasePaymentsAnswer(), Serializable {

    // Payment system code used for India cash deposits
    val isIndiaCash: Boolean
        get() = code == "incs4"
    /**
     * Needs both the INSTANT type and the "binpay" slug, so a "binpay" slug with any other type
     * gives false.
     */
    val isBinpay: Boolean
        get() = isInstantType && slug == "binpay"

    fun isBitcoin(): Boolean {
        return slug == "btc"
    }

    /**
     * The "btc" slug alone makes this true, even when `type` is null or not CRYPTO_CURRENCY.
     */
    fun isCryptoCurrency(): Boolean = isBitcoin() || type == DepositPaymentType.CRYPTO_CURRENCY

    val isInstantType: Boolean
        get() = type == DepositPaymentType.INSTANT

    val isInstantWithInstruction: Boolean
        get() = type == DepositPaymentType.INSTANT_WITH_INSTRUCTION

    /**
     * Covers the two newer local-bank types but not plain LOCAL_BANK, which `isLocal` adds.
     */
    fun isNewFlowLocalBank(): Boolean {
        return type == DepositPaymentType.LOCAL_BANK_V2 || type == DepositPaymentType.GROUPED_LOCAL_BANKS
    }

    fun isInstructionsRequest(): Boolean {
        return type == DepositPaymentType.INSTRUCTIONS_REQUEST
    }

    val isCombinedBanks: Boolean
        get() = type == DepositPaymentType.COMBINED_PAYMENT

    /**
     * True for LOCAL_BANK, LOCAL_BANK_V2 and GROUPED_LOCAL_BANKS; COMBINED_PAYMENT is not counted
     * as local.
     */
    val isLocal: Boolean
        get() = isNewFlowLocalBank() || type == DepositPaymentType.LOCAL_BANK

    /**
     * These overrides let code written against `BasePaymentsAnswer` read this method's name, slug,
     * logo and code.
     */
    override val bankName: String
        get() = name

    override val bankSlug: String
        get() = slug

    override val bankLogoUrl: String
        get() = logoUrl
    override val bankCode: String
        get() = code

    enum class DepositPaymentType {
        /**
         * Gson matches JSON strings to constants by these names; an unmatched string leaves `type`
         * null, making every type check false.
         */
        @SerializedName("instant")
        INSTANT,

        @SerializedName("instant_with_instruction")
        INSTANT_WITH_INSTRUCTION,

        @SerializedName("local_bank")
        LOCAL_BANK,

        @SerializedName("local_bank_v2")
        LOCAL_BANK_V2,

        @SerializedName("combined_payment")
        COMBINED_PAYMENT,

        @SerializedName("instructions_request")
        INSTRUCTIONS_REQUEST,

        @SerializedName("grouped_local_banks")
        GROUPED_LOCAL_BANKS,

        @SerializedName("crypto_currency")
        CRYPTO_CURRENCY
    }
}
