/*
 * Holds its values by reference, so changes one screen makes to request are seen by the other.
 */
package com.lanrevex.copytrade.screens.payments.withdrawal

import com.lanrevex.copytrade.model.WithdrawPaymentFields
import com.lanrevex.copytrade.model.WithdrawPaymentsAnswer
import com.lanrevex.copytrade.model.WithdrawValidationResult

/**
 * What the confirm screen needs from the details screen: the request being built (the same map
 * instance), the form settings, the payment system and the validation answer.
 */
class WithdrawalFullContainer(val request: HashMap<String, Any>) {
    /**
     * Reading this before it is set throws UninitializedPropertyAccessException, and the same
     * holds for paymentsAnswer.
     */
    lateinit var fields: WithdrawPaymentFields
    lateinit var paymentsAnswer: WithdrawPaymentsAnswer
    /**
     * Null until a validation answer is stored.
     */
    var validate: WithdrawValidationResult? = null
}
