/*
 * Keeps session data such as verification state, the deposit request, the profile, wallet, offers
 * and master list in plain mutable fields. Nothing here is persisted. Values start empty, false or
 * null and last only as long as the instance.
 */
package com.lanrevex.copytrade.di

import com.lanrevex.copytrade.model.Master
import com.lanrevex.copytrade.model.OfferAnswer
import com.lanrevex.copytrade.model.UserProfile
import com.lanrevex.copytrade.model.WalletInfo
import java.util.ArrayList
import java.util.HashMap

class DataManager {

    var verificationSubmitId = ""
    var depositRequest: HashMap<String, Any> = HashMap()

    var verificationRequestPending: Boolean = false
    var verificationRequestPendingTimeMessage: String = ""

    var userProfile: UserProfile? = null
    var walletInfo: WalletInfo? = null

    var avalibleOffers: ArrayList<OfferAnswer>? = null
    var masterList: ArrayList<Master>? = null

    var isShowCopyForbiden: Boolean = false

}
