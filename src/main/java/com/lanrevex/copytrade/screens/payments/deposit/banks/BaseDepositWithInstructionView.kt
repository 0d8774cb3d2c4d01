package com.lanrevex.copytrade.screens.payments.deposit.banks

import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment

/**
 * Base of the deposit views that lead to a checkout with instructions.
 */
abstract class BaseDepositWithInstructionView(
    fragment: BasePaymentFragment,
    depositPaymentsAnswer: DepositPaymentsAnswer,
) : BaseDepositView(fragment, depositPaymentsAnswer)
