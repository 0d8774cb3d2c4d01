/*
 * Maps request types to the strings that PaymentRequestsAnswer.type is matched against; the five
 * CT_ entries make up its "copytrade" group.
 */
package com.lanrevex.copytrade.model

enum class PaymentRequestsType(val value: String){
    DEPOSIT("deposit"),
    WITHDRAWAL("withdraw"),
    CT_SUBSCRIBE("copy_trade_subscribe"),
    CT_UNSUBSCRIBE("copy_trade_unsubscribe"),
    CT_COMMISSION_PAYOUT("copy_trade_commission_payout"),
    CT_ADD_INVESTMENT("copy_trade_additional_investment"),
    CT_REDUCE_INVESTMENT("copy_trade_reduce_investment")
}
