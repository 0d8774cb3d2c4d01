/*
 * Holds a user's profile with mostly nullable fields and derives answers from it: shop eligibility
 * by country, whether registration is complete from the state string, and a link suffix from the
 * partner and inviter flags. update changes this instance in place, so later calls to enableTWShop
 * see the new country.
 */
package com.lanrevex.copytrade.model

import com.lanrevex.copytrade.utils.AppConstant

data class UserProfile(
    val id: Int? = null,
    val email: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var countryCode: String? = null,
    var phone: String? = null,
    var address: String? = null,
    var city: String? = null,
    var birthday: Long? = null,
    var isTraded: Boolean? = null,
    val isVerified: Boolean? = null,
    val hasAccounts: Boolean = false,
    var contestNickname: String? = null,
    val avatarUrl: String? = null,
    var realAccountsCount: Int? = null,
    var webLanguage: String? = null,
    var mobileLanguage: String? = null,
    var demoAccountsCount: Int? = null,
    var partnerAccountsCount: Int? = null,
    var contestAccountsCount: Int? = null,
    var state: String,
    var isPartner: Boolean? = null,
    var isInviter: Boolean? = null,
    var funds: Money? = null,
    var intercomAndroidUserHash: String = "",
    val ddlId: String? = null,
    var broker: String? = null,
    var isCopytradingAvailable: Boolean? = null
) {
    fun enableTWShop(): Boolean {
        // Eligibility is whether the current countryCode is in AppConstant.TRADE_AND_WIN_DOMAINS.
        return AppConstant.TRADE_AND_WIN_DOMAINS.contains(countryCode)
    }

    /**
     * Phone, city, address, country and isTraded are always overwritten, even with null, while
     * names change only when a non-null value is given, so a missing name keeps the old one.
     */
    fun update(updateInfo: UpdateInfo) {
        phone = updateInfo.phone
        city = updateInfo.city
        address = updateInfo.address
        countryCode = updateInfo.country
        isTraded = updateInfo.isTraded
        if (updateInfo.firstName != null) firstName = updateInfo.firstName
        if (updateInfo.lastName != null) lastName = updateInfo.lastName
    }

    // Only the early start/additional-info states count as incomplete; any other state is complete
    fun isRegisterComplete(): Boolean {
        // The state is a raw string matched against UserState values; "need_deposit" gives true,
        // and a string matching no value also gives true through else.
        return when (state) {
            UserState.NEED_START.state,
            UserState.NEED_ADD_INFO_WITH_NAMES.state,
            UserState.NEED_ADD_INFO.state -> false
            UserState.NEED_ACC.state,
            UserState.NEED_DEP.state,
            UserState.REG_FINISH.state,
            UserState.UNKNOWN.state -> true
            else -> true
        }
    }

    fun getAppendForLink(): String {
        // Partner takes precedence: isPartner true gives "ib", and every other combination,
        // including null flags, gives "if".
        return if (isPartner == true) {
            "ib"
        } else if (isInviter == true) {
            "if"
        } else {
            "if"
        }
    }
}
