/*
 * Holds app-wide settings in one mutable singleton: service URLs, numeric limits, error and
 * request codes, deep-link patterns and flags. Most entries are vars, so any code can reassign
 * them at runtime. Some URL getters rebuild their value from WEBVIEW_URL on every read, while
 * other URLs were formatted once at initialization. The nested TypeDialog enum and PaymentType
 * hierarchy supply fixed string values that can travel between screens.
 */
package com.lanrevex.copytrade.utils

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

object AppConstant {

    const val LOGIN_IN_WEB = "https://my.brokerhub.example/signin/?accountType=copy-trade-copier"

    var BASE_URL = "https://api.tradeapi.example/api/"
    var WEBVIEW_URL = "https://webview.webpages.example"
    /**
     * Stays a raw template with a %s placeholder: no getter fills it, so whoever reads it must
     * supply the host.
     */
    var TERMS_URL = "%s/company/copytrade-terms-webview/"
    // Kept as a template; the current webview host is filled in on every read
    var USA_TERMS_URL = "%s/company/not-from-usa-webview/"
        get() = field.format(WEBVIEW_URL)
    var CPA_BASE_URL = "https://partners.tradeapi.example"
    var TERMS_AND_CONDITIONS = "/copy-trade/web-view-conditions/"
    /**
     * Formatted only once, when the object is first initialized, so it keeps the WEBVIEW_URL of
     * that moment even if WEBVIEW_URL is reassigned later; PRIVACY_POLICY behaves the same way.
     */
    var MARKETING_STATEMENT_URL = "%s/company/marketing-statement-webview/?accountType=copy-trade-copier".format(WEBVIEW_URL)
    var CUSTOMER_AGREEMENT_PATH = "/company/customer-agreement-webview/"
    var PRIVACY_POLICY =  "%s/privacy-policy-webview/".format(WEBVIEW_URL)
    const val SIGN_UP_WEB = "https://my.brokerhub.example/signup/?accountType=copy-trade-copier"
    var URL_GENERAL_APP = "%s/downloads/mobile-app-promo/"
        get() = field.format(WEBVIEW_URL)
    var URL_GENERAL_APP_DOWNLOAD = "https://www.brokerhub.example/downloads/mobile-app/"

    const val URL_GENERAL_APP_MARKET = "https://play.google.com/store/apps/details?id=com.example.tradeapp"
    const val URL_TELEGRAM_BOT_INDIA_CASH = "http://t.me/sample_payout_helper"

    var WITHDRAWAL_PAYSYSTEMS_URL = "%s/webview/withdrawal/paysystems"
        get() = field.format(WEBVIEW_URL)

    var MINIMUM_SUBSCRIBE = 25.0f
    var MAX_BALANCE_KEEPER = 50.0f
    var LAST_VERSION_CODE = 1L
    var CT_DEFAULT_TRADE_NOTIFICATION_ENABLED = true

    /**
     * Starts with a single entry under the key "ENG"; being a var, the whole wrapper can be
     * swapped at runtime.
     */
    var LOCAL_DOMAINS: LocalDomainMapWrapper = LocalDomainMapWrapper().apply {
        domainsMap["ENG"] = LocalDomain("brokerhub.example")
    }

    var TRADE_AND_WIN_DOMAINS: List<String> = listOf("IDN", "IND", "MYS", "PAK")

    const val CODE_REF_ID_USED = "used"
    const val EXCEPTION_CODE_NO_INTERNET = "noInternet"
    const val EXCEPTION_CODE_TOKEN_DEAD = "tokenDead"
    const val EXCEPTION_CODE_DEVICE_NOT_VALIDATED = "deviceNotValidated"
    const val EXCEPTION_CONNECT_ERROR = "badRequest"
    const val EXCEPTION_GOOGLE_SIGN_IN_UNKNOWN_ERROR = 12501
    const val EXCEPTION_SERVER_ERROR = "HTTP 500 Internal Server Error"
    const val EXCEPTION_SERVER_ERROR_502 = "HTTP 502 Internal Server Error"
    const val FACEBOOK = "facebook"
    const val GOOGLE = "google"

    var defaultCopierTab: Int = 0

    /**
     * 15*60 gives 900 seconds, fifteen minutes.
     */
    const val MINIMUM_FETCH_INTERVAL_IN_SECONDS: Long = 15*60

    /**
     * Every request code in this block and the groups below is a distinct number, so each one
     * identifies its own result; 1101 is listed out of order but collides with nothing.
     */
    const val REQUEST_CODE_SIGN_UP = 1001
    const val REQUEST_CODE_SETTINGS_LOGOUT = 1002
    const val REQUEST_CODE_SETTINGS_CHANGE_LANG = 1003
    const val REQUEST_CODE_SETTINGS = 1004
    const val REQUEST_CODE_PUSH = 1005


    const val REQUEST_CODE_IMAGE_SELECTED = 1100
    const val REQUEST_CODE_SORT_CHANGED = 1102
    const val REQUEST_CODE_LEVERAGE_CHANGED = 1103
    const val REQUEST_CODE_COUNTRY_SELECTED = 1101
    const val REQUEST_CODE_DEMO_BALANCE_UPDATE = 1104
    const val REQUEST_CODE_IMAGE_DOC_FRONT_SELECTED = 1105
    const val REQUEST_CODE_IMAGE_DOC_BACK_SELECTED = 1106
    const val REQUEST_CODE_IMAGE_ADDRESS_PROOF_SELECTED = 1107
    const val REQUEST_CODE_IMAGE_DOC_SELECTED = 1108
    const val REQUEST_CODE_TRADE_NOTIFICATIONS = 1109
    const val REQUEST_CODE_IMAGE_VERIFICATION_FILE_SELECTED = 1110
    const val REQUEST_CODE_GOOGLE_SIGN_IN = 1300

    const val REQUEST_CODE_PERMISSION_CAMERA_DEPOSIT = 1200
    const val REQUEST_CODE_PERMISSION_CAMERA_PROFILE_SETTINGS = 1201
    const val REQUEST_CODE_PERMISSION_STORAGE_DEPOSIT = 1202

    /**
     * Group 1 captures the digits after "subscription/" and group 2 the rest; for
     * "subscription/42/details", group 1 is "42" and group 2 is "details".
     */
    const val SUBSCRIPTION_START_SCREEN_REGEXP = "^subscription/([0-9]+)/?(.*)/?.*"
    /**
     * Group 1 takes the letters and digits after "deposit/new/"; for "deposit/new/abc12/x" it is
     * "abc12".
     */
    const val DEPOSIT_START_SCREEN_REGEXP = "^deposit/new/([A-Za-z0-9]+)/?.*"


    /**
     * Alternatives prefixed with ^ match only at the start of a name, the others anywhere in it;
     * VERIFICATION_FILENAME_EXCLUDES holds the identical pattern.
     */
    const val VERIFICATION_FILE_REGEXP = "scan|BeautyPlus|captur|^CCI|^CMND|^Dok baru|^New Doc|PhotoGrid|editor|resizer|PicsArt|^PSX_|screenshot|SmartSelect|snapshot"
    const val VERIFICATION_FILENAME_EXCLUDES = "scan|BeautyPlus|captur|^CCI|^CMND|^Dok baru|^New Doc|PhotoGrid|editor|resizer|PicsArt|^PSX_|screenshot|SmartSelect|snapshot"


    enum class TypeDialog (val value: String){
        NICKNAME("Nickname"),
        PHONE("Phone"),
        DESCRIPTION("Description")
    }

    abstract class PaymentType private constructor(val value: String) : Parcelable, Serializable {
        @Parcelize
        object Deposit : PaymentType("Deposit")
        @Parcelize
        object Withdrawal : PaymentType("Withdraw")
        @Parcelize
        object WalletDep : PaymentType("Wallet_dep")
        @Parcelize
        object WalletWith : PaymentType("Wallet_with")
    }

    const val ALLOWED_UPLOAD_FILE_SIZE = 10

    var payment_success = false

    var enable_animation = true

    /**
     * Unlike the const values, this array's elements can still be changed in place.
     */
    val PLATFORM_NAMES = arrayOf("mt4", "mt5", "ct")

    const val CREATE_FIRST_USER = "account_platform"


    var SUPPORT_EMAIL = "support@brokerhub.example"


    var IS_BLOOMREACH_ENABLED = true
    var BLOOMREACH_AUTH_TOKEN = "Token <BLOOMREACH_AUTH_TOKEN>"
    var BLOOMREACH_PROJECT_TOKEN = "<BLOOMREACH_PROJECT_TOKEN>"
    var BLOOMREACH_TEST_AUTH_TOKEN = "Token <BLOOMREACH_TEST_AUTH_TOKEN>"
    var BLOOMREACH_TEST_PROJECT_TOKEN = "<BLOOMREACH_TEST_PROJECT_TOKEN>"
    var BLOOMREACH_SESSION_TIMEOUT = 7200.0
    const val BLOOMREACH_API_URL = "https://gnt-api.exponea.com"


    var IS_INTERCOM_ENABLED = true
    var INTERCOM_API_KEY = "<INTERCOM_API_KEY>"
    var INTERCOM_APP_ID = "<INTERCOM_APP_ID>"


}
