/*
 * Describes one transfer option with its type, beneficiary bank, account fields and optional
 * untyped form fields.
 */
package com.lanrevex.copytrade.model

import java.util.ArrayList

data class DepositDetailsPaymentItem(
    val transferType: TransferTypesItem,
    val beneficiaryBankName: String,
    val fields: ArrayList<AccountFieldsItem>,
    val formFields: Map<*, *>?
)
