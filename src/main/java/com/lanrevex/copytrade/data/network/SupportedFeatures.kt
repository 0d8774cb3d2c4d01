/*
 * Names the features this client declares, each tied to a hyphenated string, and joins all those
 * strings into one comma-separated value.
 */
package com.lanrevex.copytrade.data.network

enum class SupportedFeatures(val featureName: String) {
    DEPOSIT_NEW_FLOW("deposit-new-flow"),
    DEPOSIT_COMBINED_BANKS("deposit-combined-banks"),
    TRANSFER_TYPE_BY_BANK("transfer-type-by-bank"),
    INSTRUCTIONS_REQUEST("instructions-request"),
    NEW_FLOW_INDIA_NETBANKING_SUPPORTED("new-flow-india-netbanking-supported"),
    DEPOSIT_INSTRUCTION_SUPPORTED("deposit-instruction-supported"),
    GROUPED_LOCAL_BANKS_SUPPORTED("grouped-local-banks-supported"),
    PAYMENT_BINPAY_SUPPORTED("payment-binpay-supported"),
    REQUIRED_IFSC_FIELD("required-ifsc-field"),
    /**
     * The string ends in -new-flow, which the constant name lacks, so always compare featureName
     * rather than the enum name.
     */
    PAYMENT_INDIA_CASH_4_SUPPORTED("payment-india-cash-4-supported-new-flow"),
    PAYMENT_MALAYSIA_GROUPED_SUPPORTED("payment-malaysia-grouped-supported"),
    PAYMENTS_LIST_WITHOUT_VERIFICATION_SUPPORTED("payments-list-without-verification-supported"),
    BITCOIN_SEGWIT_ADDRESSES_SUPPORTED("bitcoin-segwit-addresses-supported"),
    IS_NOT_USA_CITIZEN_SUPPORTED("is-not-usa-citizen-supported"),
    PAYMENT_EXACTLY_SUPPORTED("payment-exactly-supported"),
    POSITIVE_NOTIFICATION_TYPE("positive-notification-type"),

    NEW_TRANSFER_TYPE_INDIA_NETBANKING_SUPPORTED("new-transfer-type-india-netbanking-supported"),
    DEVICE_VALIDATE_SUPPORTED("device-validate-supported"),
    NEED_ADDITIONAL_INFO_WITH_NAMES_SUPPORTED("need-additional-info-with-names-supported"),
    NEW_CRYPTO_CURRENCY_SUPPORTED("new-crypto-currency-supported"),
    TRANSFER_TYPE_UPI_SUPPORTED("transfer-type-upi-supported"),
    DEPOSIT_PAYMENT_PROOF_REQUIRED_SUPPORTED("deposit-payment-proof-required-supported"),
    IND_FARRUKH_SUPPORTED("ind-farrukh-supported");

    companion object {
        /**
         * Joins the names in declaration order with commas and no spaces, giving
         * deposit-new-flow,deposit-combined-banks,transfer-type-by-bank and so on. Adding,
         * removing or reordering constants changes this string.
         */
        fun getAllNames() = values().joinToString(",") { it.featureName }
    }
}
