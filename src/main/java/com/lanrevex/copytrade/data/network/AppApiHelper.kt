/*
 * Puts every endpoint of the Api interface behind the ApiHelper contract, so callers pass only
 * business values and get an Observable back. Each method builds a header map and usually a body
 * map, then hands both to apiHelpers. The header map usually holds the x-api-token read from Pref,
 * and sometimes the x-api-language locale code, an auth request id, the SupportedFeatures names or
 * the package name. The sign-in calls write a fresh UUID into Pref.lastAuthRequestId and save the
 * returned token through Pref.save, and the device-validation calls send that stored id back, so
 * they belong after one of those sign-in calls. Almost every result is subscribed on the IO
 * scheduler and delivered on the Android main thread.
 */
package com.lanrevex.copytrade.data.network

import android.util.Log
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.network.api.Api
import com.lanrevex.copytrade.data.network.api.ApiHelper
import com.lanrevex.copytrade.data.network.customs.ProgressListener
import com.lanrevex.copytrade.data.network.customs.UploadProgressRequestBody
import com.lanrevex.copytrade.data.pref.Pref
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
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.getAppsAdvertisingId
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URLEncoder
import java.util.UUID
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.internal.EMPTY_REQUEST

/**
 * The class keeps no state besides apiHelpers; anything shared between calls lives in Pref. Most
 * header maps are built eagerly when a method is called, not when its Observable is subscribed, so
 * a token saved later is not seen by an Observable obtained earlier. subscribeOn(Schedulers.io())
 * moves the network subscription off the caller's thread.
 * observeOn(AndroidSchedulers.mainThread()) makes onNext, onError and every operator placed after
 * it run on the main thread. The recurring flatMap { Observable.just(it) } re-emits each item
 * unchanged.
 */
class AppApiHelper(private val apiHelpers: Api) : ApiHelper {


    /**
     * Mutates the caller's map in place: accountType is always overwritten with the string
     * resource, and ddlId is added only when a deep-link start screen is stored, so the caller's
     * map holds these keys after the call.
     */
    override fun createUser(user: HashMap<String, Any>): Observable<CreateUserAnswer> {
        user["accountType"] = App.context.getString(R.string.accountType)
        if (Pref.deepLinkStartScreen != null){
            user["ddlId"] = Pref.deepLinkStartScreen!!
        }
        // If getCurrentLocale() returns null, the safe call yields null and toString() turns it
        // into the text "null", so the header is sent as x-api-language: null rather than being
        // left out; the same holds for every language header in this class.
        return apiHelpers.createUser(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString()),
            user)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
            .onErrorResumeNext(Function {
                // Resuming with Observable.error of the same throwable hands subscribers the
                // original error, exactly as if this operator were absent.
                Observable.error(it)
            })
    }

    /**
     * A new UUID is stored in Pref.lastAuthRequestId before the request, so the id sent in
     * x-auth-request-id is the one getDeviceValidateInfo, resendValidateDeviceCode and
     * validateDevice read back later. Calling this again replaces the id, and later
     * device-validation steps then send the newer one.
     */
    override fun authUser(user: HashMap<String, Any>): Observable<AuthAnswer> {
        Pref.lastAuthRequestId = UUID.randomUUID().toString()
        return apiHelpers.authUser(hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                                             "x-auth-request-id" to Pref.lastAuthRequestId), user)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // This runs after observeOn, so the token is written on the main thread before the
                // subscriber's onNext sees the answer; a failed request emits no item and leaves
                // the saved token untouched.
                Pref.save("token", it.token)
                return@flatMap Observable.just(it)
            }
    }

    override fun getDeviceValidateInfo(): Observable<DeviceValidateInfoAnswer> {
        // Sends only the request id from the last sign-in attempt and no API token; if no sign-in
        // call has run yet, whatever Pref currently holds for lastAuthRequestId goes out.
        return apiHelpers.getDeviceValidateInfo(hashMapOf("x-auth-request-id" to Pref.lastAuthRequestId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun resendValidateDeviceCode(): Observable<ResponseBody> {
        // Like getDeviceValidateInfo, this is tied to the pending sign-in only through the stored
        // request id.
        return apiHelpers.resendValidateDeviceCode(hashMapOf("x-auth-request-id" to Pref.lastAuthRequestId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun validateDevice(code: String): Observable<AuthAnswer> {
        // Finishes the device check started by a sign-in call. The code travels in the body and
        // the stored request id in the header. A successful answer's token replaces the saved one,
        // just as in authUser.
        return apiHelpers.validateDevice(hashMapOf("x-auth-request-id" to Pref.lastAuthRequestId),
            hashMapOf("code" to code))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                Pref.save("token", it.token)
                return@flatMap Observable.just(it)
            }
    }

    override fun confirmEmail(tempToken: String): Observable<AuthAnswer> {
        // Starts a fresh auth request id like authUser, because the confirmation returns an
        // AuthAnswer whose token is saved; the temporary token is sent in the body under the key
        // code.
        Pref.lastAuthRequestId = UUID.randomUUID().toString()
        return apiHelpers.confirmEmail(hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                                                 "x-auth-request-id" to Pref.lastAuthRequestId),
                                       hashMapOf("code" to tempToken))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                Pref.save("token", it.token)
                return@flatMap Observable.just(it)
            }
    }

    override fun registerMailClick(linkKey: String): Observable<ResponseBody> {
        // Carries no token or language header; the link key is the whole body.
        return apiHelpers.registerMailClick(hashMapOf("linkKey" to linkKey))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun listCountry(): Observable<Countries> {
        // Like most calls below, it authenticates only through Pref.token, read at the moment the
        // method is called.
        return apiHelpers.listCountry(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun updateInfo(info: UpdateInfo): Observable<ResponseBody> {
        // Sends the UpdateInfo model as the body; updateStartInfo sends the same model type to a
        // different Api method.
        return apiHelpers.updateInfo(hashMapOf("x-api-token" to Pref.token), info)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun updateStartInfo(info: UpdateInfo): Observable<ResponseBody> {
        return apiHelpers.updateStartInfo(hashMapOf("x-api-token" to Pref.token), info)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun profile(token: String): Observable<UserProfile> {
        // Unlike the other calls, the token comes from the argument rather than Pref.token, so the
        // header carries whatever token the caller passes, even one not yet saved. With
        // deepLinkStartScreen null the map holds only the token and the feature names; otherwise
        // x-ddl-id is added.
        val hm = hashMapOf("x-api-token" to token,
            "x-supported-features" to SupportedFeatures.getAllNames())
        Pref.deepLinkStartScreen?.let {
            hm["x-ddl-id"] = it
        }
        // Logs the deep-link value on every profile call, null included.
        Log.d("DDLID ", "profile Pref.deepLinkStartScreen = ${Pref.deepLinkStartScreen}")
        return apiHelpers.profile(hm)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // Caches the profile under the key userProfile on the main thread before
                // subscribers receive it.
                Pref.save("userProfile", it)
                return@flatMap Observable.just(it)
            }
    }

    override fun tradingAccountInfo(): Observable<TradingAccountInfo> {
        // Sends only the token header and no body.
        return apiHelpers.tradingAccountInfo(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun depositPayments(body: HashMap<String, Any>): Observable<ArrayList<DepositPaymentsAnswer>> {
        // getAllNames() is evaluated once per call, so the feature list reflects SupportedFeatures
        // at the time the method runs.
        return apiHelpers.depositPayments(hashMapOf("x-api-token" to Pref.token,
            "x-supported-features" to SupportedFeatures.getAllNames()), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    /**
     * Same header pair as depositPayments, with the caller's map as the body.
     */
    override fun depositBankDetails(body: HashMap<String, Any>): Observable<DepositDetailsPaymentAnswer> {
        return apiHelpers.depositBankDetails(hashMapOf("x-api-token" to Pref.token,
            "x-supported-features" to SupportedFeatures.getAllNames()), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    /**
     * The body here is typed as a map of strings only, unlike the Any-valued bodies of its
     * neighbours.
     */
    override fun isPaymentProofRequired(body: HashMap<String, String>): Observable<PaymentProofRequiredAnswer> {
        return apiHelpers.isPaymentProofRequired(hashMapOf("x-api-token" to Pref.token,
            "x-supported-features" to SupportedFeatures.getAllNames()), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getTemplatesForWithdrawal(): Observable<ArrayList<PaymentTemplatesAnswer>> {
        // Sends a fixed feature string instead of SupportedFeatures.getAllNames() and has no
        // pass-through flatMap, so the list reaches subscribers straight after observeOn.
        return apiHelpers.getTemplatesForWithdrawal(hashMapOf("x-api-token" to Pref.token,
            "x-supported-features" to "payment-accentpay-supported,fixed-rate-on-create-account"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun withdrawPayments(body: HashMap<String, Any>): Observable<ArrayList<WithdrawPaymentsAnswer>> {
        // Uses the full SupportedFeatures list, unlike getTemplatesForWithdrawal.
        return apiHelpers.withdrawPayments(hashMapOf("x-api-token" to Pref.token,
            "x-supported-features" to SupportedFeatures.getAllNames()), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun withdrawPaymentFields(
        accountNumber: Int,
        paymentCode: String,
        wallet: String?
    ): Observable<WithdrawPaymentFields> {
        // Exactly one identifier is sent: with wallet null the body is accountNumber plus
        // paymentCode, otherwise billingAddress replaces accountNumber. For example, (42, "X",
        // null) sends accountNumber 42, while (42, "X", "W") sends billingAddress "W" and drops
        // 42.
        val data: HashMap<String, Any> = if(wallet == null)
            hashMapOf("accountNumber" to accountNumber,
                "paymentCode" to paymentCode)
        else
            hashMapOf("billingAddress" to wallet,
                "paymentCode" to paymentCode)
        // Only the token header is sent here, without the feature list used by the other
        // withdrawal calls.
        return apiHelpers.withdrawPaymentFields(hashMapOf("x-api-token" to Pref.token), data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun withdrawValidate(fields: HashMap<String, Any>): Observable<WithdrawValidationResult> {
        // The validation step that takes the same fields map doWithdraw later submits; nothing in
        // this class forces that order.
        return apiHelpers.withdrawValidate(hashMapOf("x-api-token" to Pref.token,
            "x-supported-features" to SupportedFeatures.getAllNames()), fields)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun doWithdraw(fields: HashMap<String, Any>): Observable<ResponseBody> {
        // Submits the withdrawal with the same headers as withdrawValidate and returns the raw
        // response body.
        return apiHelpers.doWithdraw(hashMapOf("x-api-token" to Pref.token,
            "x-supported-features" to SupportedFeatures.getAllNames()), fields)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun validateDeposit(
        depositRequest: HashMap<String, Any>,
        photo: MultipartBody.Part?
    ): Observable<DepositValidateAnswer> {
        // Adds x-app with the application package name. Unlike depositCheckout and doDeposit it
        // does no advertising-id lookup, and the optional photo part is passed on unchanged.
        return apiHelpers.validateDeposit(
            hashMapOf(
                "x-api-token" to Pref.token,
                "x-app" to App.context.applicationContext.packageName,
                "x-supported-features" to SupportedFeatures.getAllNames()
            ),
            depositRequest, photo
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                Observable.just(it)
            }
    }

    override fun depositCheckout(
        depositRequest: BaseDepositRequest,
        photo: MultipartBody.Part?
    ): Observable<CheckoutAnswer> {
        // fromCallable defers getAppsAdvertisingId() until subscription, and because subscribeOn
        // comes later in the chain, the lookup runs on the IO scheduler. The headers are built
        // inside flatMap, so here Pref.token is read at subscription time. If the lookup throws,
        // or returns null (which RxJava 2 fromCallable rejects), the stream ends with an error and
        // no request is made.
        return Observable.fromCallable { getAppsAdvertisingId() }.flatMap {
            apiHelpers.depositCheckout(
                hashMapOf(
                    "x-api-token" to Pref.token,
                    "x-app" to App.context.applicationContext.packageName,
                    "x-supported-features" to SupportedFeatures.getAllNames(),
                    "x-apps-advertising-id" to it
                ),
                depositRequest, photo
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun doDeposit(
        depositRequest: HashMap<String, Any>,
        photo: MultipartBody.Part?
    ): Observable<DoDepositAnswer> {
        // Same deferred advertising-id lookup and headers as depositCheckout, sending the deposit
        // as a map body with the optional photo part.
        return Observable.fromCallable { getAppsAdvertisingId() }.flatMap {
            apiHelpers.doDeposit(
                hashMapOf(
                    "x-api-token" to Pref.token,
                    "x-app" to App.context.applicationContext.packageName,
                    "x-supported-features" to SupportedFeatures.getAllNames(),
                    "x-apps-advertising-id" to it
                ),
                depositRequest, photo
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun depositCheckout(depositRequest: HashMap<String, Any>, photo: MultipartBody.Part?): Observable<CheckoutAnswer> {
        // Overload of depositCheckout that takes a raw map instead of BaseDepositRequest; headers,
        // lookup and threading match the typed version.
        return Observable.fromCallable { getAppsAdvertisingId() }.flatMap {
            apiHelpers.depositCheckout(
                hashMapOf(
                    "x-api-token" to Pref.token,
                    "x-app" to App.context.applicationContext.packageName,
                    "x-supported-features" to SupportedFeatures.getAllNames(),
                    "x-apps-advertising-id" to it
                ),
                depositRequest, photo
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun listOfAcc(offset: HashMap<String, Any>): Observable<ArrayList<AccountAnswer>> {
        // The map named offset is sent as the whole request body, so any paging keys the caller
        // puts in it reach the server unchanged.
        return apiHelpers.listOfAccount(hashMapOf("x-api-token" to Pref.token), offset)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                return@flatMap Observable.just(it)
            }
    }

    override fun depositRequestList(): Observable<ArrayList<DepositRequestListAnswer>> {
        return apiHelpers.depositRequestList(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getPaymentRequestsList(body: HashMap<String, Any>?): Observable<ArrayList<PaymentRequestsAnswer>> {
        // body may be null and is handed to Api as it is.
        return apiHelpers.getPaymentRequestsList(hashMapOf("x-api-token" to Pref.token), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getPaymentRequestsListAndHistory(body: HashMap<String, Any>?): Observable<ArrayList<PaymentRequestsAnswer>> {
        // Same nullable body handling as getPaymentRequestsList, against the list-and-history
        // endpoint.
        return apiHelpers.getPaymentRequestsListAndHistory(hashMapOf("x-api-token" to Pref.token), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun aboutPaymentTransaction(transactionId: Int): Observable<ArrayList<PaymentTransactionAnswer>> {
        // Wraps the single id into a body map under transactionId; the answer is still a list.
        return apiHelpers.paymentTransaction(
            hashMapOf("x-api-token" to Pref.token), hashMapOf("transactionId" to transactionId)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun aboutDepositRequest(depositRequestId: Int): Observable<ArrayList<DepositHistoryItem>> {
        // The deposit request id is sent under the key transactionId, the same key
        // aboutPaymentTransaction uses.
        return apiHelpers.depositRequestId(
            hashMapOf("x-api-token" to Pref.token), hashMapOf("transactionId" to depositRequestId)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun availableBonuses(): Observable<AvailableBonusesAnswer> {
        // Token-only request; the answer type is separate from activeBonuses.
        return apiHelpers.availableBonuses(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun activeBonuses(): Observable<ActiveBonusesAnswer> {
        return apiHelpers.activeBonuses(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun demoBalance(tradingAccountNumber: Int, amount: Int): Observable<ResponseBody> {
        // Both values are sent as Int under tradingAccountNumber and amount.
        return apiHelpers.demoBalance(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("tradingAccountNumber" to tradingAccountNumber, "amount" to amount)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun changeSwapFree(tradingAccountNumber: Int, isSwapFree: Boolean): Observable<ResponseBody> {
        // The Boolean goes into the body as is under isSwapFree.
        return apiHelpers.changeSwapFree(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("tradingAccountNumber" to tradingAccountNumber, "isSwapFree" to isSwapFree)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun changeLeverage(tradingAccountNumber: Int, leverage: Int): Observable<ResponseBody> {
        // Leverage is sent as a plain Int next to the account number.
        return apiHelpers.changeLeverage(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("tradingAccountNumber" to tradingAccountNumber, "leverage" to leverage)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun restorePasswordAccount(tradingAccountNumber: Int): Observable<ResponseBody> {
        // Body holds only the account number.
        return apiHelpers.restorePasswordAccount(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("tradingAccountNumber" to tradingAccountNumber)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun changePassword(
        tradingAccountNumber: Long,
        currentPassword: String,
        newPassword: String
    ): Observable<ResponseBody> {
        // The account number is a Long here, while the other account-number methods take Int; both
        // passwords travel in the body.
        return apiHelpers.changePassword(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("tradingAccountNumber" to tradingAccountNumber,
                "currentPassword" to currentPassword,
                "newPassword" to newPassword)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getBonus(depositId: Int, percent: Int): Observable<ResponseBody> {
        // Sends the deposit id and the percent as two Int entries.
        return apiHelpers.getBonus(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("depositId" to depositId, "percent" to percent)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun cancelBonus(bonusId: Int): Observable<ResponseBody> {
        // Identified by bonusId, unlike cancelBonusCT, which uses masterAccountNumber.
        return apiHelpers.cancelBonus(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("bonusId" to bonusId)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getAutoApplyBonus(): Observable<GetAutoApplyBonusAnswer> {
        // Reads the auto-apply setting that setAutoApplyBonus writes.
        return apiHelpers.getAutoApplyBonus(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun setAutoApplyBonus(autoapplyEnabled: Boolean, autoapplyPercent: Int): Observable<ResponseBody> {
        // The flag and percent are sent together, so the percent is sent even when
        // autoapplyEnabled is false.
        return apiHelpers.setAutoApplyBonus(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("autoapplyEnabled" to autoapplyEnabled, "autoapplyPercent" to autoapplyPercent)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getCryptoAddress(body: HashMap<String, Any>): Observable<CryptoCurrencyInfoResponse> {
        // Passes the caller's map unchanged with the token and feature headers.
        return apiHelpers.getCryptoAddress(
            hashMapOf("x-api-token" to Pref.token,
            "x-supported-features" to SupportedFeatures.getAllNames()),
            body
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun requestPasswordProfile(email: String): Observable<ResponseBody> {
        // Carries only the language header and no token; the email is the whole body.
        return apiHelpers.requestPasswordProfile(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString()),
            hashMapOf("email" to email))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun resendEmailVerification(email: String): Observable<ResponseBody> {
        // Same header and body shape as requestPasswordProfile.
        return apiHelpers.resendEmailVerification(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString()),
            hashMapOf("email" to email))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun restorePasswordProfile(code: String, password: String): Observable<ResponseBody> {
        // Sends the reset code and new password with the language header only.
        return apiHelpers.restorePasswordProfile(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString()),
            hashMapOf("code" to code,
                "password" to password))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun cancelDepositRequest(depositRequestId: Int): Observable<ResponseBody> {
        // Body key depositRequestId carries the id passed in.
        return apiHelpers.cancelDepositRequest(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("depositRequestId" to depositRequestId)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun cancelWithdrawRequest(withdrawRequestId: Int): Observable<ResponseBody> {
        // Mirror of cancelDepositRequest, keyed by withdrawRequestId.
        return apiHelpers.cancelWithdrawRequest(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("withdrawRequestId" to withdrawRequestId)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun registerFBToken(firebaseToken: String): Observable<ResponseBody> {
        // Registers the push token with no x-api-token header at all; versionName and versionCode
        // in the body are fixed string literals.
        return apiHelpers.registerFBToken(
            hashMapOf(
                "firebaseToken" to firebaseToken,
                "appId" to App.context.getString(R.string.app_name), // отличается от appId в linkUserFBToken
                "versionName" to "1.9.2",
                "versionCode" to "113"
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun linkUserFBToken(firebaseToken: String, areNotificationsEnabled: Boolean): Observable<ResponseBody> {
        // appId comes from app_name_x, the same resource unlinkUserFBToken sends, so link and
        // unlink use the same app id; areNotificationsEnabled goes into the body as a Boolean.
        return apiHelpers.linkUserFBToken(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf(
                "firebaseToken" to firebaseToken,
                "appId" to App.context.getString(R.string.app_name_x),
                "versionName" to "1.9.2",
                "versionCode" to "113",
                "areNotificationsEnabled" to areNotificationsEnabled
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun unlinkUserFBToken(firebaseToken: String): Observable<ResponseBody> {
        // Sends the same firebaseToken and appId pair as linkUserFBToken, without the version or
        // notification fields.
        return apiHelpers.unlinkUserFBToken(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf(
                "firebaseToken" to firebaseToken,
                "appId" to App.context.getString(R.string.app_name_x)
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun checkSocialToken(provider: String, accessToken: String, onCheck: () -> Unit): Observable<AuthAnswer> {
        // The body always holds provider, accessToken and accountType; referrerId and ddlId are
        // added conditionally below.
        val hm = hashMapOf(
            "provider" to provider,
            "accessToken" to accessToken,
            "accountType" to App.context.getString(R.string.accountType))
        // ref_id is compared with the literal text used, and any other value is sent as
        // referrerId.
        if (Pref.ref_id != "used"){
            hm["referrerId"] = Pref.ref_id
        }
        if (Pref.deepLinkStartScreen != null){
            hm["ddlId"] = Pref.deepLinkStartScreen!!
        }
        // The request id is stored before the call goes out, so device-validation calls after a
        // social sign-in send this id. No x-api-language header is sent on this call.
        Pref.lastAuthRequestId = UUID.randomUUID().toString()
        // onCheck is run through doAfterTerminate after the stream completes or fails. It does not
        // run if the subscriber disposes first.
        return apiHelpers.authSocRegister(hashMapOf("x-auth-request-id" to Pref.lastAuthRequestId), hm)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // A successful social sign-in saves its token exactly as authUser does.
                Pref.save("token", it.token)
                return@flatMap Observable.just(it)
            }.doOnError {
                // doOnError sits after observeOn, so the analytics event fires on the main thread
                // with the provider and the error message; a null message is tracked as the text
                // "null".
                AnalyticsUtils.trackCommonEvent("check_social_token_error", mapOf("provider" to provider, "message" to it.message.toString()))
            }
            .doAfterTerminate { onCheck() }

    }

    override fun removeSocialProfile(provider: String): Observable<ResponseBody> {
        // Removes the link for the given provider name with the token header.
        return apiHelpers.removeSocialProfile(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("provider" to provider)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun addSocialProfile(
        provider: String,
        accessToken: String,
        onCheck: () -> Unit
    ): Observable<ResponseBody> {
        // onCheck runs after the request completes or fails, like in checkSocialToken, but no
        // token is saved here.
        return apiHelpers.addSocialProfile(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("provider" to provider,
                "accessToken" to accessToken)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }.doAfterTerminate { onCheck() }
    }

    override fun getSocialProfileConnected(provider: String): Observable<ArrayList<ConnectedSocialAnswer>> {
        // The provider name is sent in the body; the answer is a list.
        return apiHelpers.getSocialProfileConnected(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("provider" to provider)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getMastersList(
        page: Int, nick: String?, activeOnly: Boolean, freeOnly: Boolean,
        exp: Int, sort: String, period: String, investAmount: Float, withRisky: Boolean
    ): Observable<ArrayList<Master>> {
        // A negative investAmount is sent as null: -1f becomes null, while 0f and 100f go through.
        // freeOnly travels under trialOnly and exp under minExperience; nick may be null and is
        // sent as null.
        return apiHelpers.getMastersList(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf(
                "page" to page,
                "nickname" to nick,
                "activeOnly" to activeOnly,
                "trialOnly" to freeOnly,
                "withRisky" to withRisky,
                "minExperience" to exp,
                "sort" to sort,
                "period" to period,
                "investAmount" to if (investAmount >= 0) investAmount else null
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getMastersCount(
        activeOnly: Boolean, freeOnly: Boolean,
        exp: Int, investAmount: Float, withRisky: Boolean
    ): Observable<MasterCount> {
        // Uses the same filter keys and investAmount rule as getMastersList but no page, nickname,
        // sort or period.
        return apiHelpers.getMastersCount(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf(
                "activeOnly" to activeOnly,
                "trialOnly" to freeOnly,
                "withRisky" to withRisky,
                "minExperience" to exp,
                "investAmount" to if (investAmount >= 0) investAmount else null
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getMyMastersList(): Observable<ArrayList<MyMaster>> {
        // Token-only request returning the user's subscribed masters.
        return apiHelpers.getMyMastersList(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getHistoryMyMastersList(): Observable<ArrayList<HistoryMyMaster>> {
        // Token-only request for the history list, separate from getMyMastersList.
        return apiHelpers.getHistoryMyMastersList(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getCopierSummary(): Observable<MyPerfomance> {
        // Token-only request; the answer type is MyPerfomance.
        return apiHelpers.getCopierSummary(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun changeLanguage(language: String): Observable<ResponseBody> {
        // The language code is sent in the body, while the x-api-language header is not set on
        // this call.
        return apiHelpers.changeLanguage(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("language" to language)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getTradingHistoryList(
        accNumber: Int,
        type: String,
        page: Int
    ): Observable<ArrayList<DealAnswer>> {
        // Pages by accNumber, type and page; getCopierTradingHistoryList drops the account number.
        return apiHelpers.getTradingHistoryList(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("accountNumber" to accNumber, "type" to type, "page" to page)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }


    override fun getCopierTradingHistoryList(
        type: String,
        page: Int
    ): Observable<ArrayList<DealAnswer>> {
        // Same paging keys as getTradingHistoryList without accountNumber.
        return apiHelpers.getCopierTradingHistoryList(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("type" to type,  "page" to page)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }


    override fun getMaster(masterId: Int): Observable<Master> {
        // The id is wrapped into the body under masterId.
        return apiHelpers.getMaster(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterId" to masterId)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun addMaster(body: HashMap<String, Any>): Observable<ResponseBody> {
        // The caller's map is sent as the whole body.
        return apiHelpers.addMaster(hashMapOf("x-api-token" to Pref.token),
            body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun commissionStats(body: HashMap<String, Any>): Observable<CommissionPayoutsResponse> {
        // The caller's map is sent unchanged; the answer is CommissionPayoutsResponse.
        return apiHelpers.commissionStats(hashMapOf("x-api-token" to Pref.token),
            body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun changeSettingsMaster(body: HashMap<String, Any>): Observable<ResponseBody> {
        // Maps to apiHelpers.changeSettingMaster, which takes the caller's map as body.
        return apiHelpers.changeSettingMaster(hashMapOf("x-api-token" to Pref.token),
            body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun walletInfo(): Observable<WalletInfo> {
        // Token-only request for WalletInfo.
        return apiHelpers.walletInfo(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun subscribeMaster(body: HashMap<String, Any>): Observable<ResponseBody> {
        // The subscription parameters come entirely from the caller's map.
        return apiHelpers.subscribeMaster(hashMapOf("x-api-token" to Pref.token),
            body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun modifyMaster(body: HashMap<String, Any>): Observable<ResponseBody> {
        // Like subscribeMaster, the body is whatever map the caller builds.
        return apiHelpers.modifyMaster(hashMapOf("x-api-token" to Pref.token),
            body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun unsubscribeMaster(id: Int): Observable<Unsubscribe> {
        // The id argument is sent under masterAccountNumber, the same key checkUnsubscribeMaster
        // uses.
        return apiHelpers.unsubscribeMaster(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to id)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }


    override fun checkUnsubscribeMaster(id: Int): Observable<CheckUnsubscribe> {
        // Sends the same body as unsubscribeMaster but returns a CheckUnsubscribe answer.
        return apiHelpers.checkUnsubscribeMaster(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to id)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun closeDeals(body: HashMap<String, Any>): Observable<ResponseBody> {
        // The deals to close are described entirely by the caller's map.
        return apiHelpers.closeDeals(hashMapOf("x-api-token" to Pref.token), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun checkAddInvestment(masterAccountNumber: Int): Observable<CheckAddInvestmentAnswer> {
        // Each check call from here sends only masterAccountNumber and returns its own answer
        // type; the matching action methods add an amount or volumeRatio.
        return apiHelpers.checkAddInvestment(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to masterAccountNumber)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun checkReduceInvestment(masterAccountNumber: Int): Observable<CheckReduceInvestmentAnswer> {
        // Same body shape as checkAddInvestment.
        return apiHelpers.checkReduceInvestment(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to masterAccountNumber)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun checkEditInvestment(masterAccountNumber: Int): Observable<CheckEditInvestmentAnswer> {
        // Same body shape as the other check calls.
        return apiHelpers.checkEditInvestment(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to masterAccountNumber)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun checkSubscribe(masterAccountNumber: Int): Observable<CheckSubscribeAnswer> {
        // Same body shape as the other check calls, returning CheckSubscribeAnswer.
        return apiHelpers.checkSubscribe(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to masterAccountNumber)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }


    override fun addInvestment(
        masterAccountNumber: Int,
        amount: Float
    ): Observable<AddInvestmentAnswer> {
        // amount is a Float sent next to masterAccountNumber.
        return apiHelpers.addInvestment(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to masterAccountNumber, "amount" to amount)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getOffersList(): Observable<ArrayList<OfferAnswer>> {
        // Sends the language header along with the token.
        return apiHelpers.getOffersList(
            hashMapOf("x-api-token" to Pref.token,
                "x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString())
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun checkCancelBonus(masterAccountNumber: Int): Observable<CheckCancelBonus> {
        // Keyed by masterAccountNumber; cancelBonusCT then uses the same key.
        return apiHelpers.checkCancelBonus(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to masterAccountNumber)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun cancelBonusCT(masterAccountNumber: Int): Observable<ResponseBody> {
        // Unlike cancelBonus, the bonus is identified by masterAccountNumber.
        return apiHelpers.cancelBonusCT(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to masterAccountNumber)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getInfoReferral(): Observable<ReferralsAnswer> {
        // Token-only request for the referral answer.
        return apiHelpers.getInfoReferral(hashMapOf("x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun reduceInvestment(
        masterAccountNumber: Int,
        amount: Float
    ): Observable<ReduceInvestmentAnswer> {
        // Same body shape as addInvestment.
        return apiHelpers.reduceInvestment(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to masterAccountNumber, "amount" to amount)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }


    override fun editSubscribe(masterAccountNumber: Int, volumeRatio: Int): Observable<ResponseBody> {
        // Calls apiHelpers.editInvestment, sending volumeRatio as an Int instead of an amount.
        return apiHelpers.editInvestment(
            hashMapOf("x-api-token" to Pref.token),
            hashMapOf("masterAccountNumber" to masterAccountNumber, "volumeRatio" to volumeRatio)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun shopProducts(): Observable<ArrayList<Products>> {
        // From here on, calls send x-api-language next to the token.
        return apiHelpers.shopProducts(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun addToCart(selectProduct: SelectProduct): Observable<ProductsCart> {
        // The SelectProduct model is the request body.
        return apiHelpers.addToCart(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token), selectProduct)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun removeToCart(id: Int?): Observable<ResponseBody> {
        // id may be null, in which case goodId is sent as null.
        return apiHelpers.removeFromCart(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token),
            hashMapOf("goodId" to id)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getCart(): Observable<ProductsCart> {
        // Reads the cart that addToCart and removeToCart change.
        return apiHelpers.getCart(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun checkoutCart(pincode: String): Observable<ResponseBody> {
        // agreeTerms is always sent as true; the pin code goes under the key pinCode.
        return apiHelpers.checkoutCart(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token),
            hashMapOf("pinCode" to pincode,
                "agreeTerms" to true)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    /**
     * The LinkedHashMap types keep entries in insertion order, so groups and fields stay in the
     * order the parser inserted them.
     */
    override fun getShippingInfo(): Observable<LinkedHashMap<String, LinkedHashMap<String, FormField>>> {
        return apiHelpers.getShippingInfo(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun sendShippingInfo(body: HashMap<String, Any>): Observable<ResponseBody> {
        // The caller's map carries the shipping fields that getShippingInfo described.
        return apiHelpers.sendShippingInfo(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getConfirmInfo(): Observable<ConfirmInfo> {
        // Token and language headers only, with no body.
        return apiHelpers.getConfirmInfo(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun confirmBuyProduct(): Observable<ResponseBody> {
        // Sends no body; the cart and shipping data are not passed here.
        return apiHelpers.confirmBuyProduct(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getHistoryProduct(): Observable<HistoryOrder> {
        // Returns the order history as a single HistoryOrder.
        return apiHelpers.getHistoryProduct(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun intTransferForm(): Observable<InternalTransferForm> {
        // Fetches the transfer form; the validate and do calls take caller-built maps.
        return apiHelpers.intTransferForm(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun intTransferValidate(body: HashMap<String, Any>): Observable<InternalTrasferValidate> {
        // The caller's map is sent unchanged for validation.
        return apiHelpers.intTransferValidate(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun intTransferDo(body: HashMap<String, Any>): Observable<InternalTransferDoAnswer> {
        // Performs the transfer with the caller's map; nothing here requires intTransferValidate
        // first.
        return apiHelpers.intTransferDo(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun intTransferHistory(body: HashMap<String, Any>): Observable<InternalHistoryAnswer> {
        // Paging or filter keys come from the caller's map.
        return apiHelpers.intTransferHistory(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun uploadAvatar(imageFile: MultipartBody.Part): Observable<ResponseBody> {
        // Has no observeOn, so results and errors are not moved to the main thread, and
        // subscribers must switch threads themselves before touching views.
        return apiHelpers.uploadAvatar(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token), imageFile)
            .subscribeOn(Schedulers.io())
            .flatMap { Observable.just(it) }
    }

    override fun getDocumentSettings(): Observable<DocumentSettings> {
        // Token and language headers only.
        return apiHelpers.getDocumentSettings(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun verificationDoUpload(
            docMap: HashMap<String, String>,
            imageMap: HashMap<String, File>,
            progressListener: ProgressListener?
    ): Observable<ResponseBody> {
        // Each document entry becomes a form field named document_type[key]; a key K with value V
        // yields the field document_type[K] = V.
        val imageFile: RequestBody?
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        docMap.forEach {
            multipartBuilder.addFormDataPart("document_type[${it.key}]", it.value)
        }
        imageMap.forEach {
            // Each file becomes a part named by its map key. Its file name is URL-encoded as
            // UTF-8, so my scan.jpg is sent as my+scan.jpg. The body uses the multipart form media
            // type and reads the file contents.
            multipartBuilder.addFormDataPart(it.key, URLEncoder.encode(it.value.name, "utf-8"), RequestBody.create(
                MultipartBody.FORM, it.value))
        }
        // пустой запрос, если нет ни документов, ни файлов
        if (docMap.isNotEmpty() && imageMap.isNotEmpty()) {
            // Only when both maps are non-empty is the built multipart wrapped in
            // UploadProgressRequestBody with the optional listener. If either map is empty,
            // EMPTY_REQUEST is sent instead, build() is never called, and any parts already added
            // are not sent.
            imageFile = UploadProgressRequestBody(multipartBuilder.build(), progressListener)
        } else {
            imageFile = EMPTY_REQUEST
        }
        return apiHelpers.verificationDoUpload(
                hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                        "x-api-token" to Pref.token), imageFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { Observable.just(it) }
    }

    override fun checkResume(masterAccountNumber: Int): Observable<ResumeCopingAnswer> {
        // Sends masterAccountNumber with language and token headers, returning a
        // ResumeCopingAnswer.
        return apiHelpers.checkResume(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token), hashMapOf("masterAccountNumber" to masterAccountNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun resume(masterAccountNumber: Int): Observable<ResponseBody> {
        // Same headers and body as checkResume, returning the raw response body.
        return apiHelpers.resume(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token), hashMapOf("masterAccountNumber" to masterAccountNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getFeedbackOptions(actionType: String): Observable<ArrayList<FeedbackOption>> {
        // actionType is the only body entry; the answer is a list of options.
        return apiHelpers.getFeedbackOptions(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token), hashMapOf("actionType" to actionType))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

    override fun getLicenceDocumentsList(): Observable<LicenceDocumentsAnswer> {
        // Token and language headers only, returning a LicenceDocumentsAnswer.
        return apiHelpers.getLicenceDocumentsList(
            hashMapOf("x-api-language" to LocalizationUtils.getCurrentLocale()?.codeLocal.toString(),
                "x-api-token" to Pref.token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it) }
    }

}
