/*
 * Contract for payment answers, each exposing a bank's code, logo URL, name and slug.
 */
package com.lanrevex.copytrade.model

abstract class BasePaymentsAnswer {
    abstract val bankCode: String
    abstract val bankLogoUrl: String
    abstract val bankName: String
    abstract val bankSlug: String

}
