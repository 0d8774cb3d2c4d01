/*
 * Declares the Retrofit contract for the mobile backend: each method pairs one HTTP verb and
 * relative path with a call that returns an RxJava Observable. Callers pass all per-call headers
 * through a header map, since no fixed headers are declared here. Most request bodies are loose
 * maps whose keys callers choose; a few are typed models, raw request bodies or multipart forms.
 * Responses are either model types made by the client's converter or a raw ResponseBody where
 * callers only need the body unconverted. Many actions come in pairs: a check- or validate- path
 * that returns a typed answer beside the path that performs the action.
 */
package com.lanrevex.copytrade.data.network.api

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

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Retrofit builds the implementation at runtime from these annotations. Every path lacks a leading
 * slash, so each is resolved against the base URL, and editing a path string changes the request
 * URL directly. Retrofit rejects a null header map and null keys or values inside it, so callers
 * must always supply a non-null map.
 */
interface Api {

    /**
     * The body is HashMap<String, Any>, so callers can mix strings, numbers and booleans.
     * AuthAnswer is also the result of authSocRegister, confirmEmail and validateDevice, so those
     * four calls can share one handler.
     */
    @POST("mobile/user/token")
    fun authUser(@HeaderMap token: HashMap<String, String>, @Body user: HashMap<String, Any>): Observable<AuthAnswer>

    /**
     * The parameter name does not limit the map: every entry in it is sent as a header, exactly as
     * for the token maps elsewhere.
     */
    @POST("mobile/oauth/process-token")
    fun authSocRegister(@HeaderMap appsFlyerId: HashMap<String, String>,
                        @Body socRegToken: HashMap<String, String>): Observable<AuthAnswer>

    /**
     * addSocialProfile and removeSocialProfile take the same String-valued body shape and both
     * return the body unconverted, so success is judged from the call completing rather than from
     * a parsed model.
     */
    @POST("mobile/oauth/user/add")
    fun addSocialProfile(@HeaderMap token: HashMap<String, String>,
                         @Body socRegToken: HashMap<String, String>): Observable<ResponseBody>

    @POST("mobile/oauth/user/remove")
    fun removeSocialProfile(@HeaderMap token: HashMap<String, String>,
                            @Body socRegToken: HashMap<String, String>): Observable<ResponseBody>

    /**
     * This is a read sent as POST with a body, and it yields a list rather than a single model.
     */
    @POST("mobile/oauth/user/get-connections")
    fun getSocialProfileConnected(@HeaderMap token: HashMap<String, String>,
                                  @Body body: HashMap<String, String>): Observable<ArrayList<ConnectedSocialAnswer>>

    @POST("mobile/user/confirm_email")
    fun confirmEmail(@HeaderMap token: HashMap<String, String>,
                     @Body tempToken: HashMap<String, String>): Observable<AuthAnswer>

    /**
     * There is no header map parameter, so this request cannot carry per-call headers such as a
     * token. Only the String-valued body is sent.
     */
    @POST("mobile/register-mail-click")
    fun registerMailClick(@Body linkKey: HashMap<String, String>): Observable<ResponseBody>

    @POST("mobile/user/create")
    fun createUser(@HeaderMap token: HashMap<String, String>, @Body user: HashMap<String, Any>): Observable<CreateUserAnswer>

    /**
     * Retrofit does not allow a body on GET, so this call takes only headers. The same holds for
     * every other GET in this interface.
     */
    @GET("mobile/user/profile")
    fun profile(@HeaderMap token: HashMap<String, String>): Observable<UserProfile>

    /**
     * updateInfo and updateStartInfo send the same typed UpdateInfo model to different paths, so
     * changes to that model affect both.
     */
    @POST("mobile/user/update-info")
    fun updateInfo(@HeaderMap token: HashMap<String, String>, @Body info: UpdateInfo): Observable<ResponseBody>

    /**
     * Every body value must be an Int. For example, 100 compiles, but 100.5 cannot be put in this
     * map, so fractional amounts cannot be sent through this method.
     */
    @POST("mobile/trading-accounts/top-up")
    fun demoBalance(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Int>): Observable<ResponseBody>

    /**
     * The request step accepts mixed value types, while restorePasswordProfile below accepts only
     * String values, so numeric fields must be turned into strings before the second step.
     */
    @POST("mobile/user/request-password-restore")
    fun requestPasswordProfile(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<ResponseBody>

    @POST("mobile/user/restore-password")
    fun restorePasswordProfile(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, String>): Observable<ResponseBody>


    @POST("mobile/trading-accounts/restore-password")
    fun restorePasswordAccount(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<ResponseBody>


    @POST("mobile/user/update-start-info")
    fun updateStartInfo(@HeaderMap token: HashMap<String, String>, @Body info: UpdateInfo): Observable<ResponseBody>

    @GET("mobile/country/list")
    fun listCountry(@HeaderMap token: HashMap<String, String>): Observable<Countries>

    @GET("mobile/trading-account/info")
    fun tradingAccountInfo(@HeaderMap token: HashMap<String, String>): Observable<TradingAccountInfo>

    @GET("mobile/copy-trade/get-copier-summary")
    fun getCopierSummary(@HeaderMap headers: HashMap<String, String>): Observable<MyPerfomance>

    /**
     * This returns the same DealAnswer element type as getTradingHistoryList, so one list adapter
     * can render both histories.
     */
    @POST("mobile/copy-trade/get-copier-trading-history-list")
    fun getCopierTradingHistoryList(@HeaderMap headers: HashMap<String, String>,
                                    @Body body: HashMap<String, Any>): Observable<ArrayList<DealAnswer>>

    @GET("mobile/wallet/info")
    fun walletInfo(@HeaderMap token: HashMap<String, String>): Observable<WalletInfo>

    /**
     * This is a POST with no body parameter, so Retrofit sends an empty body. getAutoApplyBonus,
     * availableBonuses, depositRequestList, intTransferForm, confirmBuyProduct and
     * resendValidateDeviceCode behave the same way.
     */
    @POST("mobile/bonuses/get-current-bonuses")
    fun activeBonuses(@HeaderMap token: HashMap<String, String>): Observable<ActiveBonusesAnswer>

    @POST("mobile/bonuses/get-autoapply")
    fun getAutoApplyBonus(@HeaderMap token: HashMap<String, String>): Observable<GetAutoApplyBonusAnswer>

    /**
     * The value type is Any, so the flag or id that callers put here keeps its own type when the
     * converter turns the map into a body.
     */
    @POST("mobile/bonuses/set-autoapply")
    fun setAutoApplyBonus(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<ResponseBody>

    @POST("mobile/bonuses/get-available-bonuses")
    fun availableBonuses(@HeaderMap token: HashMap<String, String>): Observable<AvailableBonusesAnswer>

    /**
     * getBonus and cancelBonus both restrict values to Int. The copy-trade cancelBonusCT further
     * down uses a different path and accepts any value type.
     */
    @POST("mobile/bonuses/get-bonus")
    fun getBonus(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Int>): Observable<ResponseBody>

    @POST("mobile/bonuses/cancel-bonus")
    fun cancelBonus(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Int>): Observable<ResponseBody>

    @POST("mobile/withdraw/payments-list")
    fun withdrawPayments(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<ArrayList<WithdrawPaymentsAnswer>>

    @POST("mobile/deposit/payments-list")
    fun depositPayments(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<ArrayList<DepositPaymentsAnswer>>

    /**
     * Despite the parameter name, the body is a whole map, so callers wrap the account number
     * under whatever key they choose.
     */
    @POST("mobile/withdraw/payment-fields")
    fun withdrawPaymentFields(@HeaderMap token: HashMap<String, String>, @Body accountNumber: HashMap<String, Any>): Observable<WithdrawPaymentFields>

    /**
     * withdrawValidate and doWithdraw take the same map type. The same fields can be validated
     * first and then submitted; this interface does not enforce that order.
     */
    @POST("mobile/withdraw/validate")
    fun withdrawValidate(@HeaderMap token: HashMap<String, String>, @Body fields: HashMap<String, Any>): Observable<WithdrawValidationResult>

    @POST("mobile/withdraw/do-withdraw")
    fun doWithdraw(@HeaderMap token: HashMap<String, String>, @Body fields: HashMap<String, Any>): Observable<ResponseBody>

    /**
     * The empty-map default applies only to Kotlin callers that omit the argument, and an empty
     * map is then converted as the body. Although the type allows null, Retrofit throws if null is
     * passed explicitly for a body.
     */
    @POST("mobile/get-payment-requests-list")
    fun getPaymentRequestsList(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>? = HashMap()): Observable<ArrayList<PaymentRequestsAnswer>>

    /**
     * The same empty default body as getPaymentRequestsList applies here, and the response element
     * type is shared with it.
     */
    @POST("mobile/get-payment-requests-list-and-wallet-history-copy-trade")
    fun getPaymentRequestsListAndHistory(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>? = HashMap()): Observable<ArrayList<PaymentRequestsAnswer>>

    /**
     * Both cancel calls take Int-valued maps, so the request id must be an Int and not a string.
     */
    @POST("mobile/withdraw/cancel-withdraw-request")
    fun cancelWithdrawRequest(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Int>): Observable<ResponseBody>

    @POST("mobile/deposit/cancel-deposit-request")
    fun cancelDepositRequest(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Int>): Observable<ResponseBody>

    /**
     * The three account-change calls share the same map body and raw response type; they differ
     * only in their paths.
     */
    @POST("mobile/trading-accounts/change-leverage")
    fun changeLeverage(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<ResponseBody>

    @POST("mobile/trading-accounts/change-swap-free")
    fun changeSwapFree(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<ResponseBody>

    @POST("mobile/trading-accounts/change-password")
    fun changePassword(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<ResponseBody>

    //---- COPY TRADING -----
    //---- my masters -----

    @POST("mobile/deposit/get-crypto-address")
    fun getCryptoAddress(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<CryptoCurrencyInfoResponse>

    /**
     * These three GETs return whole lists and take no filter, so any narrowing must be done on the
     * client.
     */
    @GET("mobile/copy-trade/get-subscriptions-list")
    fun getMyMastersList(@HeaderMap token: HashMap<String, String>): Observable<ArrayList<MyMaster>>

    @GET("mobile/copy-trade/get-history-list")
    fun getHistoryMyMastersList(@HeaderMap token: HashMap<String, String>): Observable<ArrayList<HistoryMyMaster>>

    @GET("mobile/copy-trade/get-offers-list")
    fun getOffersList(@HeaderMap token: HashMap<String, String>): Observable<ArrayList<OfferAnswer>>

    /**
     * getMastersList and getMastersCount take the same HashMap<String, Any?> type, which allows
     * null values, so one filter map can be built once and passed to both.
     */
    @POST("mobile/copy-trade/get-masters-list-by-period")
    fun getMastersList(@HeaderMap token: HashMap<String, String>,
                       @Body body: HashMap<String, Any?>): Observable<ArrayList<Master>>

    @POST("mobile/copy-trade/get-masters-counter")
    fun getMastersCount(@HeaderMap token: HashMap<String, String>,
                        @Body body: HashMap<String, Any?>): Observable<MasterCount>

    @POST("mobile/copy-trade/change-master-settings")
    fun changeSettingMaster(@HeaderMap headers: HashMap<String, String>,
                            @Body body: HashMap<String, Any>): Observable<ResponseBody>

    @POST("mobile/copy-trade/get-feedback-options")
    fun getFeedbackOptions(@HeaderMap headers: HashMap<String, String>,
                           @Body body: HashMap<String, Any>): Observable<ArrayList<FeedbackOption>>

    @POST("mobile/copy-trade/modify")
    fun modifyMaster(@HeaderMap headers: HashMap<String, String>,
                     @Body body: HashMap<String, Any>): Observable<ResponseBody>

    /**
     * checkSubscribe returns a typed answer, while subscribeMaster returns the raw body. The check
     * and the action are separate requests, and the caller decides whether to call the second.
     */
    @POST("mobile/copy-trade/check-subscribe")
    fun checkSubscribe(@HeaderMap headers: HashMap<String, String>,
                       @Body body: HashMap<String, Any>): Observable<CheckSubscribeAnswer>

    @POST("mobile/copy-trade/subscribe")
    fun subscribeMaster(@HeaderMap headers: HashMap<String, String>,
                        @Body body: HashMap<String, Any>): Observable<ResponseBody>

    /**
     * Unlike most actions here, the unsubscribe action itself returns a typed Unsubscribe model,
     * not a raw body.
     */
    @POST("mobile/copy-trade/check-unsubscribe")
    fun checkUnsubscribeMaster(@HeaderMap headers: HashMap<String, String>,
                               @Body body: HashMap<String, Any>): Observable<CheckUnsubscribe>

    @POST("mobile/copy-trade/unsubscribe")
    fun unsubscribeMaster(@HeaderMap headers: HashMap<String, String>,
                          @Body body: HashMap<String, Any>): Observable<Unsubscribe>

    @GET("mobile/verification/get-document-settings")
    fun getDocumentSettings(@HeaderMap headers: HashMap<String, String>): Observable<DocumentSettings>

    /**
     * The body is an OkHttp RequestBody, so Retrofit passes it through without conversion. The
     * method is not marked multipart, so the caller must build the content and its media type, for
     * example a ready-made MultipartBody.
     */
    @POST("mobile/verification/do-upload")
    fun verificationDoUpload(@HeaderMap headers: HashMap<String, String>,
                             @Body body: RequestBody): Observable<ResponseBody>

    @POST("mobile/copy-trade/get-trading-history-list")
    fun getTradingHistoryList(@HeaderMap headers: HashMap<String, String>,
                              @Body body: HashMap<String, Any>): Observable<ArrayList<DealAnswer>>

    @POST("mobile/copy-trade/get-commission-payouts")
    fun commissionStats(@HeaderMap headers: HashMap<String, String>,
                        @Body body: HashMap<String, Any>): Observable<CommissionPayoutsResponse>

    @POST("mobile/copy-trade/close-deal")
    fun closeDeals(@HeaderMap headers: HashMap<String, String>,
                   @Body body: HashMap<String, Any>): Observable<ResponseBody>

    /**
     * The id must be an Int, because the body map allows no other value type.
     */
    @POST("mobile/copy-trade/get-master")
    fun getMaster(@HeaderMap headers: HashMap<String, String>,
                  @Body body: HashMap<String, Int>): Observable<Master>

    /**
     * The four investment calls form two check/action pairs, and unlike most pairs, both steps
     * return typed answers.
     */
    @POST("mobile/copy-trade/reduce-investment")
    fun reduceInvestment(@HeaderMap token: HashMap<String, String>,
                         @Body body: HashMap<String, Any>): Observable<ReduceInvestmentAnswer>

    @POST("mobile/copy-trade/check-reduce-investment")
    fun checkReduceInvestment(@HeaderMap token: HashMap<String, String>,
                              @Body body: HashMap<String, Any>): Observable<CheckReduceInvestmentAnswer>

    @POST("mobile/copy-trade/add-investment")
    fun addInvestment(@HeaderMap token: HashMap<String, String>,
                      @Body body: HashMap<String, Any>): Observable<AddInvestmentAnswer>

    @POST("mobile/copy-trade/check-add-investment")
    fun checkAddInvestment(@HeaderMap token: HashMap<String, String>,
                           @Body body: HashMap<String, Any>): Observable<CheckAddInvestmentAnswer>

    /**
     * The check step returns a typed CheckCancelBonus, while cancelBonusCT returns only the raw
     * body.
     */
    @POST("mobile/copy-trade/check-cancel-bonus")
    fun checkCancelBonus(@HeaderMap token: HashMap<String, String>,
                         @Body body: HashMap<String, Any>): Observable<CheckCancelBonus>

    @POST("mobile/copy-trade/cancel-bonus")
    fun cancelBonusCT(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<ResponseBody>

    @POST("mobile/copy-trade/resume")
    fun resume(@HeaderMap token: HashMap<String, String>,
               @Body body: HashMap<String, Any>): Observable<ResponseBody>

    /**
     * checkResume returns ResumeCopingAnswer, while the resume action above returns only the raw
     * body.
     */
    @POST("mobile/copy-trade/check-resume")
    fun checkResume(@HeaderMap token: HashMap<String, String>,
                    @Body body: HashMap<String, Any>): Observable<ResumeCopingAnswer>

    /**
     * The change-subscription path backs methods named editInvestment, so the Kotlin names and the
     * paths do not match word for word.
     */
    @POST("mobile/copy-trade/check-change-subscription")
    fun checkEditInvestment(@HeaderMap token: HashMap<String, String>,
                            @Body body: HashMap<String, Any>): Observable<CheckEditInvestmentAnswer>

    @POST("mobile/copy-trade/change-subscription")
    fun editInvestment(@HeaderMap token: HashMap<String, String>,
                       @Body body: HashMap<String, Any>): Observable<ResponseBody>

    @POST("mobile/copy-trade/add-master")
    fun addMaster(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<ResponseBody>

    @POST("mobile/deposit/get-deposit-requests-list")
    fun depositRequestList(@HeaderMap token: HashMap<String, String>): Observable<ArrayList<DepositRequestListAnswer>>

    /**
     * The single id goes in an Int map, yet the result is a list of DepositHistoryItem, not one
     * item.
     */
    @POST("mobile/deposit/get-deposit-request")
    fun depositRequestId(@HeaderMap token: HashMap<String, String>, @Body depositRequestId: HashMap<String, Int>): Observable<ArrayList<DepositHistoryItem>>

    /**
     * The body allows only String values, so a numeric method id must be converted to text first.
     */
    @POST("mobile/deposit/is-payment-proof-required")
    fun isPaymentProofRequired(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, String>): Observable<PaymentProofRequiredAnswer>

    @POST("mobile/deposit/get-bank-details")
    fun depositBankDetails(@HeaderMap token: HashMap<String, String>, @Body body: HashMap<String, Any>): Observable<DepositDetailsPaymentAnswer>

    /**
     * The transaction id is sent as an Int, and the response is a list.
     */
    @POST("mobile/deposit/get-payment-transaction")
    fun paymentTransaction(@HeaderMap token: HashMap<String, String>, @Body transactionId: HashMap<String, Int>): Observable<ArrayList<PaymentTransactionAnswer>>

    @POST("mobile/trading-accounts/accounts-list")
    fun listOfAccount(@HeaderMap token: HashMap<String, String>, @Body params: HashMap<String, Any>): Observable<ArrayList<AccountAnswer>>

    /**
     * This method takes a read-only Map rather than a HashMap, so any Map implementation can be
     * passed as headers.
     */
    @GET("mobile/licence/documents/list")
    fun getLicenceDocumentsList(@HeaderMap token: Map<String, String>): Observable<LicenceDocumentsAnswer>

    //----INTERNAL TRANSFER------

    @POST("mobile/transfer/get-form-data/")
    fun intTransferForm(@HeaderMap headers: HashMap<String, String>): Observable<InternalTransferForm>

    /**
     * The transfer paths end with a slash, as does the payment-templates path. Retrofit keeps the
     * slash, so removing it would change the URL that is requested.
     */
    @POST("mobile/transfer/do-transfer/")
    fun intTransferDo(@HeaderMap headers: HashMap<String, String>,
                      @Body body: HashMap<String, Any>): Observable<InternalTransferDoAnswer>

    @POST("mobile/transfer/history/")
    fun intTransferHistory(@HeaderMap headers: HashMap<String, String>,
                           @Body body: HashMap<String, Any>): Observable<InternalHistoryAnswer>

    @POST("mobile/transfer/validate-request/")
    fun intTransferValidate(@HeaderMap headers: HashMap<String, String>,
                            @Body body: HashMap<String, Any>): Observable<InternalTrasferValidate>

    @GET("mobile/trade-and-win/shop")
    fun shopProducts(@HeaderMap headers: HashMap<String, String>): Observable<ArrayList<Products>>

    @GET("mobile/trade-and-win/cart")
    fun getCart(@HeaderMap headers: HashMap<String, String>): Observable<ProductsCart>

    /**
     * The body is the typed SelectProduct model, and the response is the updated ProductsCart, the
     * same type that getCart returns.
     */
    @POST("mobile/trade-and-win/add-to-cart")
    fun addToCart(@HeaderMap headers: HashMap<String, String>,
                  @Body body: SelectProduct): Observable<ProductsCart>

    /**
     * Values are nullable Ints, so an entry may hold null; how a null is written depends on the
     * converter.
     */
    @POST("mobile/trade-and-win/remove-from-cart")
    fun removeFromCart(@HeaderMap headers: HashMap<String, String>,
                       @Body body: HashMap<String, Int?>): Observable<ResponseBody>

    @POST("mobile/trade-and-win/checkout")
    fun checkoutCart(@HeaderMap headers: HashMap<String, String>,
                     @Body body: HashMap<String, Any>): Observable<ResponseBody>

    @POST("mobile/trade-and-win/confirm")
    fun confirmBuyProduct(@HeaderMap headers: HashMap<String, String>): Observable<ResponseBody>

    @GET("mobile/trade-and-win/confirm-info")
    fun getConfirmInfo(@HeaderMap headers: HashMap<String, String>): Observable<ConfirmInfo>

    @GET("mobile/trade-and-win/history")
    fun getHistoryProduct(@HeaderMap headers: HashMap<String, String>): Observable<HistoryOrder>

    /**
     * The result is declared as nested LinkedHashMaps, so the outer keys and each inner field map
     * keep the order in which the converter adds them. That lets a form be built in the order the
     * response lists its fields.
     */
    @GET("mobile/trade-and-win/shipping-info")
    fun getShippingInfo(@HeaderMap headers: HashMap<String, String>): Observable<LinkedHashMap<String, LinkedHashMap<String, FormField>>>

    @POST("mobile/trade-and-win/shipping")
    fun sendShippingInfo(@HeaderMap headers: HashMap<String, String>,
                         @Body body: HashMap<String, Any>): Observable<ResponseBody>

    @GET("mobile/referrals/info")
    fun getInfoReferral(@HeaderMap headers: HashMap<String, String>): Observable<ReferralsAnswer>

    /**
     * This GET also ends with a slash, which is part of the requested URL.
     */
    @GET("mobile/payment-templates/for-withdrawal/")
    fun getTemplatesForWithdrawal(@HeaderMap headers: HashMap<String, String>): Observable<ArrayList<PaymentTemplatesAnswer>>

    //---FIREBASE----------------------------------------
    @POST("mobile/push/register")
    fun registerFBToken(@Body fbToken: HashMap<String, String>): Observable<ResponseBody>

    /**
     * Registering the push token takes no headers, while linking and unlinking take a header map.
     * Linking accepts values of any type, but unlinking accepts only String values.
     */
    @POST("mobile/push/link-user")
    fun linkUserFBToken(@HeaderMap headers: HashMap<String, String>,
                        @Body fbToken: HashMap<String, Any>): Observable<ResponseBody>

    @POST("mobile/push/unlink-user")
    fun unlinkUserFBToken(@HeaderMap headers: HashMap<String, String>,
                          @Body fbToken: HashMap<String, String>): Observable<ResponseBody>

    /**
     * Only String values are accepted, so the language is sent as text.
     */
    @POST("mobile/user/change-language")
    fun changeLanguage(@HeaderMap headers: HashMap<String, String>,
                       @Body body: HashMap<String, String>): Observable<ResponseBody>

    //---Deposit----------------------------------------

    @Multipart
    @POST("mobile/deposit/do-deposit")
    fun doDeposit(@HeaderMap headers: HashMap<String, String>,
                  @Part("deposit_data") depositRequest: HashMap<String, Any>,
                  @Part imageFile: MultipartBody.Part? = null): Observable<DoDepositAnswer>

    /**
     * The map is converted into a part named deposit_data, and Retrofit skips a null file part.
     * When the default null is used, only deposit_data is sent. doDeposit above sends the same
     * parts to its own path.
     */
    @Multipart
    @POST("mobile/deposit/validate-deposit")
    fun validateDeposit(@HeaderMap headers: HashMap<String, String>,
                        @Part("deposit_data") depositRequest: HashMap<String, Any>,
                        @Part imageFile: MultipartBody.Part? = null): Observable<DepositValidateAnswer>

    /**
     * Two overloads post to the same checkout path. This one sends a typed BaseDepositRequest as
     * deposit_data, and the next sends a loose map. Kotlin picks the overload from the argument's
     * static type.
     */
    @Multipart
    @POST("mobile/deposit/checkout")
    fun depositCheckout(@HeaderMap headers: HashMap<String, String>,
                        @Part("deposit_data") depositRequest: BaseDepositRequest,
                        @Part imageFile: MultipartBody.Part? = null): Observable<CheckoutAnswer>

    @Multipart
    @POST("mobile/deposit/checkout")
    fun depositCheckout(@HeaderMap headers: HashMap<String, String>,
                        @Part("deposit_data") depositRequest: HashMap<String, Any>,
                        @Part imageFile: MultipartBody.Part? = null): Observable<CheckoutAnswer>


    /**
     * getDeviceValidateInfo, validateDevice and resendValidateDeviceCode use the same header map.
     * Only validateDevice returns an AuthAnswer, like the login calls.
     */
    @GET("mobile/user/get-device-validate-info")
    fun getDeviceValidateInfo(@HeaderMap headers: HashMap<String, String>): Observable<DeviceValidateInfoAnswer>

    @POST("mobile/user/validate-device")
    fun validateDevice(@HeaderMap headers: HashMap<String, String>,
                       @Body body: HashMap<String, String>): Observable<AuthAnswer>

    @POST("mobile/user/resend-validate-device-code")
    fun resendValidateDeviceCode(@HeaderMap headers: HashMap<String, String>): Observable<ResponseBody>

    /**
     * resendEmailVerification takes a body, unlike resendValidateDeviceCode, so callers must
     * supply a map even when it holds no entries.
     */
    @POST("mobile/user/resend-email-verification")
    fun resendEmailVerification(@HeaderMap headers: HashMap<String, String>,
                                @Body body: HashMap<String, Any>): Observable<ResponseBody>

    /**
     * The image is the only part, sent as a prebuilt MultipartBody.Part with its own name and
     * content type.
     */
    @Multipart
    @POST("mobile/user/upload-avatar")
    fun uploadAvatar(@HeaderMap headers: HashMap<String, String>,
                     @Part imageFile: MultipartBody.Part? = null): Observable<ResponseBody>
}
