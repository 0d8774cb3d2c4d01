/*
 * Wraps a single list of InternalTrasferValidateBonus entries, named bonusesForCancel.
 */
package com.lanrevex.copytrade.model.internal

data class InternalTrasferValidate(val bonusesForCancel: ArrayList<InternalTrasferValidateBonus>)
