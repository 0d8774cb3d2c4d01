/*
 * Declares the client's network operations as one interface; each method returns an RxJava
 * Observable of a model, a list of models or a raw okhttp ResponseBody. Many calls take a
 * HashMap<String, Any> body, so the compiler does not check the keys and value types they send,
 * and mistakes surface only at run time. Uploads take either prepared MultipartBody.Part values or
 * plain String-to-File maps. Several calls have nullable or defaulted arguments so callers can
 * leave them out. For calls that return ResponseBody, the caller has to read the reply itself.
 */
package com.lanrevex.copytrade.data.network.api

import com.lanrevex.copytrade.data.network.customs.ProgressListener
import com.lanrevex.copytrade.model.AccountAnswer
import com.lanrevex.copytrade.model.ActiveBonusesAnswer
import com.lanrevex.copytrade.model.AddInvestmentAnswer
import com.lanrevex.copytrade.model.AuthAnswer
import com.lanrevex.copytrade.model.AvailableBonusesAnswer
import com.lanrevex.copytrade.model.BaseDepositRequest
import com.lanrevex.copytrade.model.CheckAddInvestmentAnswer
import com.lanrevex.copytrade.model.CheckCancelBonus
import com.lanrevex.copytrade.model.CheckEditInvestmentAnswer
import com.lanrevex.copytrade.model.CheckReduceInvestmentAnswer
import com.lanrevex.copytrade.model.CheckSubscribeAnswer
import com.lanrevex.copytrade.model.CheckUnsubscribe
import com.lanrevex.copytrade.model.CheckoutAnswer
import com.lanrevex.copytrade.model.CommissionPayoutsResponse
import com.lanrevex.copytrade.model.ConnectedSocialAnswer
import com.lanrevex.copytrade.model.Countries
import com.lanrevex.copytrade.model.CreateUserAnswer
import com.lanrevex.copytrade.model.CryptoCurrencyInfoResponse
import com.lanrevex.copytrade.model.DealAnswer
import com.lanrevex.copytrade.model.DepositDetailsPaymentAnswer
import com.lanrevex.copytrade.model.DepositHistoryItem
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.DepositRequestListAnswer
import com.lanrevex.copytrade.model.DepositValidateAnswer
import com.lanrevex.copytrade.model.DeviceValidateInfoAnswer
import com.lanrevex.copytrade.model.DoDepositAnswer
import com.lanrevex.copytrade.model.DocumentSettings
import com.lanrevex.copytrade.model.FeedbackOption
import com.lanrevex.copytrade.model.FormField
import com.lanrevex.copytrade.model.GetAutoApplyBonusAnswer
import com.lanrevex.copytrade.model.HistoryMyMaster
import com.lanrevex.copytrade.model.LicenceDocumentsAnswer
import com.lanrevex.copytrade.model.Master
import com.lanrevex.copytrade.model.MasterCount
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.model.MyPerfomance
import com.lanrevex.copytrade.model.OfferAnswer
import com.lanrevex.copytrade.model.PaymentProofRequiredAnswer
import com.lanrevex.copytrade.model.PaymentRequestsAnswer
import com.lanrevex.copytrade.model.PaymentTemplatesAnswer
import com.lanrevex.copytrade.model.PaymentTransactionAnswer
import com.lanrevex.copytrade.model.ReduceInvestmentAnswer
import com.lanrevex.copytrade.model.ReferralsAnswer
import com.lanrevex.copytrade.model.ResumeCopingAnswer
import com.lanrevex.copytrade.model.SelectProduct
import com.lanrevex.copytrade.model.TradingAccountInfo
import com.lanrevex.copytrade.model.Unsubscribe
import com.lanrevex.copytrade.model.UpdateInfo
import com.lanrevex.copytrade.model.UserProfile
import com.lanrevex.copytrade.model.WalletInfo
import com.lanrevex.copytrade.model.WithdrawPaymentFields
import com.lanrevex.copytrade.model.WithdrawPaymentsAnswer
import com.lanrevex.copytrade.model.WithdrawValidationResult
import com.lanrevex.copytrade.model.internal.InternalHistoryAnswer
import com.lanrevex.copytrade.model.internal.InternalTransferDoAnswer
import com.lanrevex.copytrade.model.internal.InternalTransferForm
import com.lanrevex.copytrade.model.internal.InternalTrasferValidate
import com.lanrevex.copytrade.model.shop.ConfirmInfo
import com.lanrevex.copytrade.model.shop.HistoryOrder
import com.lanrevex.copytrade.model.shop.Products
import com.lanrevex.copytrade.model.shop.ProductsCart

import io.reactivex.Observable

import java.io.File

import okhttp3.MultipartBody
import okhttp3.ResponseBody

interface ApiHelper {
    /**
     * User fields travel as an untyped map, so a missing or misspelled key compiles without error.
     */
    fun authUser(user: HashMap<String, Any>): Observable<AuthAnswer>
    fun createUser(user: HashMap<String, Any>): Observable<CreateUserAnswer>
    fun profile(token: String): Observable<UserProfile>
    fun tradingAccountInfo(): Observable<TradingAccountInfo>
    fun listOfAcc(offset: HashMap<String, Any>): Observable<ArrayList<AccountAnswer>>
    fun changeLanguage(language: String): Observable<ResponseBody>
    fun changeLeverage(tradingAccountNumber: Int, leverage: Int): Observable<ResponseBody>
    /**
     * Takes the account number as a Long, while changeLeverage, demoBalance and the other account
     * calls take an Int, so an Int caller must convert.
     */
    fun changePassword(tradingAccountNumber: Long, currentPassword: String, newPassword: String): Observable<ResponseBody>
    fun closeDeals(body: HashMap<String, Any>): Observable<ResponseBody>
    fun demoBalance(tradingAccountNumber: Int, amount: Int): Observable<ResponseBody>
    fun listCountry(): Observable<Countries>
    fun depositRequestList(): Observable<ArrayList<DepositRequestListAnswer>>
    /**
     * photo defaults to null, so a checkout can be sent with only the typed request. The HashMap
     * overload of depositCheckout has the same default, and the argument's type decides which
     * overload runs.
     */
    fun depositCheckout(depositRequest: BaseDepositRequest, photo: MultipartBody.Part? = null): Observable<CheckoutAnswer>
    /**
     * Has the same map-plus-optional-photo shape as doDeposit, so one map and one part can be
     * passed to both calls.
     */
    fun validateDeposit(depositRequest: HashMap<String, Any>, photo: MultipartBody.Part? = null): Observable<DepositValidateAnswer>
    fun depositPayments(body: HashMap<String, Any>): Observable<ArrayList<DepositPaymentsAnswer>>
    fun depositBankDetails(body: HashMap<String, Any>): Observable<DepositDetailsPaymentAnswer>
    fun cancelDepositRequest(depositRequestId: Int): Observable<ResponseBody>
    fun aboutDepositRequest(depositRequestId: Int): Observable<ArrayList<DepositHistoryItem>>
    /**
     * Unlike most bodies here, this map is typed String to String, so numbers or flags must be
     * turned into strings before the call.
     */
    fun isPaymentProofRequired(body: HashMap<String, String>): Observable<PaymentProofRequiredAnswer>
    fun doDeposit(depositRequest: HashMap<String, Any>, photo: MultipartBody.Part? = null): Observable<DoDepositAnswer>
    /**
     * nick is the only nullable filter. getMastersCount takes activeOnly, freeOnly, exp,
     * investAmount and withRisky but not page, nick, sort or period, so a count matches a list
     * only when those five values are the same in both calls.
     */
    fun getMastersList(page: Int, nick: String?, activeOnly: Boolean, freeOnly: Boolean, exp: Int, sort: String, period: String, investAmount: Float, withRisky: Boolean): Observable<ArrayList<Master>>
    fun getMastersCount(activeOnly: Boolean, freeOnly: Boolean, exp: Int, investAmount: Float, withRisky: Boolean): Observable<MasterCount>
    fun requestPasswordProfile(email: String): Observable<ResponseBody>
    fun restorePasswordProfile(code: String, password: String): Observable<ResponseBody>
    fun restorePasswordAccount(tradingAccountNumber: Int): Observable<ResponseBody>
    fun checkUnsubscribeMaster(id: Int): Observable<CheckUnsubscribe>
    fun unsubscribeMaster(id: Int): Observable<Unsubscribe>
    /**
     * wallet is nullable and defaults to null, so the payment fields can be requested with just
     * the account number and payment code.
     */
    fun withdrawPaymentFields(accountNumber: Int, paymentCode: String, wallet: String? = null): Observable<WithdrawPaymentFields>
    fun withdrawValidate(fields: HashMap<String, Any>): Observable<WithdrawValidationResult>
    fun doWithdraw(fields: HashMap<String, Any>): Observable<ResponseBody>
    fun withdrawPayments(body: HashMap<String, Any>): Observable<ArrayList<WithdrawPaymentsAnswer>>
    fun cancelWithdrawRequest(withdrawRequestId: Int): Observable<ResponseBody>
    fun getMaster(masterId: Int): Observable<Master>
    fun resume(masterAccountNumber: Int): Observable<ResponseBody>
    fun checkResume(masterAccountNumber: Int): Observable<ResumeCopingAnswer>
    fun editSubscribe(masterAccountNumber: Int, volumeRatio: Int): Observable<ResponseBody>
    fun addMaster(body: HashMap<String, Any>): Observable<ResponseBody>
    /**
     * Takes an untyped body, while checkSubscribe takes only the master account number.
     */
    fun subscribeMaster(body: HashMap<String, Any>): Observable<ResponseBody>
    fun checkSubscribe(masterAccountNumber: Int): Observable<CheckSubscribeAnswer>
    fun checkAddInvestment(masterAccountNumber: Int): Observable<CheckAddInvestmentAnswer>
    fun addInvestment(masterAccountNumber: Int, amount: Float): Observable<AddInvestmentAnswer>
    fun reduceInvestment(masterAccountNumber: Int, amount: Float): Observable<ReduceInvestmentAnswer>
    fun checkEditInvestment(masterAccountNumber: Int): Observable<CheckEditInvestmentAnswer>
    fun checkReduceInvestment(masterAccountNumber: Int): Observable<CheckReduceInvestmentAnswer>
    fun changeSettingsMaster(body: HashMap<String, Any>): Observable<ResponseBody>
    fun getCopierSummary(): Observable<MyPerfomance>
    fun getMyMastersList(): Observable<ArrayList<MyMaster>>
    fun getHistoryMyMastersList(): Observable<ArrayList<HistoryMyMaster>>
    /**
     * Keyed by a master account number, unlike cancelBonus, which takes a bonus id.
     */
    fun cancelBonusCT(masterAccountNumber: Int): Observable<ResponseBody>
    fun getOffersList(): Observable<ArrayList<OfferAnswer>>
    /**
     * Needs no account number, while getTradingHistoryList is scoped by accNumber. Both filter by
     * a type string and page by an Int page.
     */
    fun getCopierTradingHistoryList(type: String, page: Int): Observable<ArrayList<DealAnswer>>
    fun getTradingHistoryList(accNumber: Int, type: String, page: Int): Observable<ArrayList<DealAnswer>>
    fun activeBonuses(): Observable<ActiveBonusesAnswer>
    fun availableBonuses(): Observable<AvailableBonusesAnswer>
    /**
     * Returns AuthAnswer, the same type as authUser, validateDevice and checkSocialToken, so one
     * handler can serve all four replies.
     */
    fun confirmEmail(tempToken: String): Observable<AuthAnswer>
    fun resendEmailVerification(email: String): Observable<ResponseBody>
    fun resendValidateDeviceCode(): Observable<ResponseBody>
    fun validateDevice(code: String): Observable<AuthAnswer>
    fun registerMailClick(linkKey: String): Observable<ResponseBody>
    fun registerFBToken(firebaseToken: String): Observable<ResponseBody>
    /**
     * Text fields and image files go in separate String-keyed maps. progressListener defaults to
     * null, so an upload can run without progress reports.
     */
    fun verificationDoUpload(docMap: HashMap<String, String>, imageMap: HashMap<String, File>, progressListener: ProgressListener? = null): Observable<ResponseBody>
    /**
     * Takes an already built MultipartBody.Part, whereas verificationDoUpload takes raw File
     * objects.
     */
    fun uploadAvatar(imageFile: MultipartBody.Part): Observable<ResponseBody>
    fun changeSwapFree(tradingAccountNumber: Int, isSwapFree: Boolean): Observable<ResponseBody>
    fun walletInfo(): Observable<WalletInfo>
    /**
     * Sends a notifications-enabled flag with the token, whereas registerFBToken and
     * unlinkUserFBToken send only the token.
     */
    fun linkUserFBToken(firebaseToken: String, areNotificationsEnabled: Boolean): Observable<ResponseBody>
    fun unlinkUserFBToken(firebaseToken: String): Observable<ResponseBody>
    fun checkCancelBonus(id: Int): Observable<CheckCancelBonus>
    fun cancelBonus(bonusId: Int): Observable<ResponseBody>
    fun getAutoApplyBonus(): Observable<GetAutoApplyBonusAnswer>
    /**
     * The enabled flag and the percent go together in one call; getAutoApplyBonus returns them as
     * one typed answer.
     */
    fun setAutoApplyBonus(autoapplyEnabled: Boolean, autoapplyPercent: Int): Observable<ResponseBody>
    fun getBonus(depositId: Int, percent: Int): Observable<ResponseBody>
    /**
     * onCheck takes no arguments and returns nothing; it is passed beside the Observable, and when
     * it runs is up to the implementation, as with checkSocialToken.
     */
    fun addSocialProfile(provider: String, accessToken: String, onCheck: () -> Unit): Observable<ResponseBody>
    fun removeSocialProfile(provider: String): Observable<ResponseBody>
    /**
     * Returns a list even though only one provider is passed in, so the caller must handle zero or
     * several entries.
     */
    fun getSocialProfileConnected(provider: String): Observable<ArrayList<ConnectedSocialAnswer>>
    fun checkSocialToken(provider: String, accessToken: String, onCheck: () -> Unit): Observable<AuthAnswer>
    fun getDocumentSettings(): Observable<DocumentSettings>
    fun getLicenceDocumentsList(): Observable<LicenceDocumentsAnswer>
    fun updateInfo(info: UpdateInfo): Observable<ResponseBody>
    /**
     * Takes the same UpdateInfo type as updateInfo, so one object can be sent to either call.
     */
    fun updateStartInfo(info: UpdateInfo): Observable<ResponseBody>
    fun getDeviceValidateInfo(): Observable<DeviceValidateInfoAnswer>
    fun getCryptoAddress(body: HashMap<String, Any>): Observable<CryptoCurrencyInfoResponse>
    /**
     * Untyped overload of depositCheckout that also defaults photo to null. Passing a
     * BaseDepositRequest selects the other overload.
     */
    fun depositCheckout(depositRequest: HashMap<String, Any>, photo: MultipartBody.Part? = null): Observable<CheckoutAnswer>

    //internal
    fun intTransferForm(): Observable<InternalTransferForm>
    /**
     * The validate, do and history transfer calls all take untyped maps, while intTransferForm
     * takes no arguments.
     */
    fun intTransferValidate(body: HashMap<String, Any>): Observable<InternalTrasferValidate>
    fun intTransferDo(body: HashMap<String, Any>): Observable<InternalTransferDoAnswer>
    fun intTransferHistory(body: HashMap<String, Any>): Observable<InternalHistoryAnswer>

    //referral
    fun getInfoReferral(): Observable<ReferralsAnswer>
    fun modifyMaster(body: HashMap<String, Any>): Observable<ResponseBody>
    fun shopProducts(): Observable<ArrayList<Products>>
    fun getCart(): Observable<ProductsCart>
    /**
     * Returns the resulting ProductsCart, while removeToCart returns only a raw body, so getCart
     * is the typed way to see the cart after a removal.
     */
    fun addToCart(selectProduct: SelectProduct): Observable<ProductsCart>
    /**
     * id is nullable, so a missing id can be passed straight through.
     */
    fun removeToCart(id: Int?): Observable<ResponseBody>
    /**
     * The pincode is sent as a String, so any leading zeros stay as typed.
     */
    fun checkoutCart(pincode: String): Observable<ResponseBody>
    fun getConfirmInfo(): Observable<ConfirmInfo>
    fun confirmBuyProduct(): Observable<ResponseBody>
    fun getHistoryProduct(): Observable<HistoryOrder>
    fun getFeedbackOptions(actionType: String): Observable<ArrayList<FeedbackOption>>
    fun commissionStats(body: HashMap<String, Any>): Observable<CommissionPayoutsResponse>
    /**
     * LinkedHashMap at both levels keeps the groups and their FormField entries in insertion
     * order, for example the order in which they were parsed.
     */
    fun getShippingInfo(): Observable<LinkedHashMap<String, LinkedHashMap<String, FormField>>>
    /**
     * Takes an untyped map, while getShippingInfo returns typed FormField entries, so the caller
     * builds this map itself from the keys it received.
     */
    fun sendShippingInfo(body: HashMap<String, Any>): Observable<ResponseBody>
    /**
     * The body is optional and defaults to an empty one, so the list can be requested with no
     * filters.
     */
    fun getPaymentRequestsList(body: HashMap<String, Any>? = HashMap()): Observable<ArrayList<PaymentRequestsAnswer>>
    /**
     * The body is optional and defaults to an empty one, the same as getPaymentRequestsList.
     */
    fun getPaymentRequestsListAndHistory(body: HashMap<String, Any>? = HashMap()): Observable<ArrayList<PaymentRequestsAnswer>>
    /**
     * Returns a list for a single transaction id, so the caller must handle zero or several
     * entries.
     */
    fun aboutPaymentTransaction(transactionId: Int): Observable<ArrayList<PaymentTransactionAnswer>>
    fun getTemplatesForWithdrawal(): Observable<ArrayList<PaymentTemplatesAnswer>>
}
