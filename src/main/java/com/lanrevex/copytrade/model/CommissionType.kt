/*
 * Each constant keeps its commission type as a fixed string code.
 */
package com.lanrevex.copytrade.model

enum class CommissionType(val commissionType:String){
    PERLOT("fixed_per_lot"),
    REVSHARE("revshare")
}
