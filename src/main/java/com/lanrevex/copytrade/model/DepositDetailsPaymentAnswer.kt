/*
 * Holds a deposit payment answer: bank names, account fields, notifications, per-transfer-type
 * items and an optional proof example URL.
 */
package com.lanrevex.copytrade.model

import java.util.ArrayList

data class DepositDetailsPaymentAnswer(
    val beneficiaryBankName: String,
    val fields: ArrayList<AccountFieldsItem>,
    val notifications: ArrayList<DepositNotification>,
    val clientBankName: String,
    val items: ArrayList<DepositDetailsPaymentItem>,

    val paymentProofExampleUrl: String? = null
)
