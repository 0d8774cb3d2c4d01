/*
 * Holds transfer accounts, which may be null, and a map of Double rates keyed by String.
 */
package com.lanrevex.copytrade.model.internal

class InternalTransferForm(val accounts: ArrayList<InternalTransferAccount>?, val rates: Map<String, Double>)
