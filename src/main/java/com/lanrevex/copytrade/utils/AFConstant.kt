/*
 * Holds the string names of analytics events, screens and event parameters as compile-time
 * constants, grouped by the comment headers above each block. The values, not the constant names,
 * are what a caller passes on, so renaming a constant changes nothing recorded while editing a
 * value, including its spelling, produces a different name. Some values appear under two constants
 * and some are only parameter keys or parameter values. APP_VERSION_CODE is read by AnalyticsUtils
 * when it builds AppsFlyer parameter maps.
 */
package com.lanrevex.copytrade.utils

/**
 * Every member is a const val String, so each reference is inlined at compile time and the object
 * holds no state.
 */
object AFConstant {
    // Screen
    const val SCREEN_SHOP_PRODUCTS = "shop_products"
    const val SCREEN_SHOP_DETAILS = "shop_details"
    const val SCREEN_SHOP_SIZE = "shop_product_size"
    const val SCREEN_SHOP_SIZE_GUIDE = "shop_product_size_guide"
    const val SCREEN_SHOP_HISTORY = "shop_history_order"
    const val SCREEN_SHOP_CART = "shop_cart"
    const val SCREEN_SHOP_SHIPPING = "shop_shipping"
    const val SCREEN_SHOP_CONFIRM = "shop_confirm"

    //Screen event
    const val SHOP_SHIPPING_INVALID_FORM = "shop_shipping_invalid_form"
    const val DEEP_LINK_BROKEN = "deep_link_broken"

    // Event
    const val SCREEN_ADD_INVESTMENT = "add_investment"
    const val SCREEN_REDUCE_INVESTMENT = "reduce_investment"
    const val SCREEN_MASTER_PERFOMANCE = "master_perfomance"
    /**
     * The value starts with a capital M, unlike its neighbours; Firebase event names are
     * case-sensitive, so master_rating would be recorded as a separate event.
     */
    const val SCREEN_MASTER_RATING = "Master_rating"
    const val SCREEN_PERFOMANCE = "my_perfomance"
    const val SCREEN_START_COPYING = "start_copying"
    const val SCREEN_SETTINGS = "settings"
    const val SCREEN_DEP = "deposit"
    const val SCREEN_WALLET = "wallet"
    const val SCREEN_CHAT = "chat"
    const val SCREEN_WITHDRAWAL = "withdrawal"
    const val SCREEN_LOG_IN = "log_in"
    const val SCREEN_SIGN_UP = "sign_up"
    const val SCREEN_WHAT_NEW = "what_news"
    const val SCREEN_RESTORE_PASSWORD = "restore_password"

    const val SCREEN_VERIFICATION_PAGE = "verification_page"
    const val SCREEN_VERIFICATION_PENDING_PAGE = "verification_pending_page"


    const val SCREEN_DEVICE_VALIDATE = "device_validate"
    const val SCREEN_INTERNAL_TRANSFER = "internal_transfer"
    const val SCREEN_INTERNAL_TRANSFER_CONFIRM = "internal_transfer_confirm"
    const val SCREEN_INTERNAL_TRANSFER_HISTORY = "internal_transfer_history"

    const val LOAD_MASTER_LIST = "load_master_list"
    const val START_COPYING_ERROR = "started_copying_error"
    const val STARTED_COPYING = "started_copying"
    const val FILTER_TRADES = "filter_trades"
    const val STOPED_COPYING = "stoped_copying"
    const val SHOW_TRADE_INFO = "show_trade_info"

    const val FB_PURCHASE = "fb_purchase"

    const val SCREEN_ACCOUNT_DETAILS = "trading_account"
    const val EDIT_TR_ACC_SETTINGS = "edit_trading_account_settings"

    const val FILTER_DEP_HISTORY = "filter_deposit_history"

    const val PAYMENT_FILTER_TYPE = "filter_payment_by_type"
    const val PAYMENT_FILTER_STATUS = "filter_payment_by_status"

    const val AMPLITUDE_SIGN_UP_COMPLETE = "sign_up_complete"

    const val MAKE_DEPOSIT_BTN_CLICKED = "make_deposit_btn_clicked"
    const val DEPOSIT_AMOUNT_CHANGED = "deposit_amount_changed"
    const val DEPOSIT_TRANSFER_TYPE_CHANGED = "deposit_transfer_type_changed"
    const val DEPOSIT_PAYMENT_SYSTEM_SELECTED = "deposit_payment_system_selected"
    const val DEPOSIT_CHECKOUT_SCREEN_SHOWN = "deposit_checkout_screen_shown"
    const val DEPOSIT_VIDEO_INSTRUCTION_BTN_CLICKED = "deposit_video_instruction_btn_clicked"
    const val DEPOSIT_RESULT = "deposit_result"
    const val DEPOSIT_ERROR = "deposit_request_error"
    const val DEPOSIT_RESULT_SCREEN_SHOWN = "deposit_result_screen_shown"
    const val DEPOSIT_INSTRUCTION_START_SWIPING = "deposit_instruction_start_swiping"
    const val DEPOSIT_INSTRUCTION_BTN_CLICKED = "deposit_instruction_btn_clicked"

    const val WITHDRAW_PAYMENT_METHODS_MORE_INFO_CLICKED =
        "withdraw_payment_methods_more_info_clicked"
    /**
     * This value is 45 characters long and Firebase accepts event names of at most 40. A
     * trackCommonEvent call with this name therefore needs a shorter firebaseEventName.
     */
    const val WITHDRAW_PAYMENT_METHODS_GET_VERIFIED_CLICKED =
        "withdraw_payment_methods_get_verified_clicked"
    const val WITHDRAWAL_REQUEST = "withdrawal_request"
    const val WITHDRAWAL_ERROR = "withdrawal_request_error"

    /**
     * Holds the same string as SCREEN_ADD_INVESTMENT, so events logged under either constant carry
     * one identical name and cannot be told apart by name alone.
     */
    const val AMPLITUDE_ADD_INVESTMENT = "add_investment"

    const val OPEN_ACCOUNT_BTN_CLICK = "open_account_btn_click"
    const val LOG_IN_BTN_CLICK = "log_in_btn_click"
    const val MENU_SIGN_IN_BTN_CLICK = "menu_sign_in_btn_click"
    const val MENU_SIGN_UP_BTN_CLICK = "menu_sign_up_btn_click"
    const val SOCIAL_AUTH_BTN_CLICK = "social_auth_btn_click"

    /**
     * The values with spaces and capitals here and in the In-App Review and Subscription constants
     * pass unchanged through trackAmplitudeEvent. Firebase allows only letters, digits and
     * underscores in event names, so trackCommonEvent with one of these needs a separate
     * firebaseEventName.
     */
    const val AMPLITUDE_SHOW_RATE_APP = "Rate Us Showed"
    const val AMPLITUDE_SHOW_RATE_APP_SEND = "Rate Us Pressed"

    const val AMPLITUDE_MASTER_RATING_VIEW = "master_rating_view"
    const val AMPLITUDE_MASTER_DETAILS_VIEW = "master_details_view"

    const val EDIT_PERCENTAGE = "edit_drawdown_percentage"
    const val EDIT_PARAM = "edit_param"

    /**
     * Same string as SCREEN_REDUCE_INVESTMENT, so the two constants are interchangeable once
     * logged.
     */
    const val AMPLITUDE_REDUCE_INVESTMENT = "reduce_investment"

    const val DEEP_LINK = "deep_link"

    const val GOOGLE_DDL = "open_app_with_google_ddl"
    const val EXCEPTION_GOOGLE_DDL = "exception_with_google_ddl"
    const val OPEN_APP_REFERRAL = "open_app_from_deep_link_referral"
    const val ACTION = "action"

    const val APP_INIT = "app_init"
    const val APP_LOGOUT_SUCCESS = "logout_success"

    const val EDIT_USER_SETTINGS = "edit_account_settings"

    const val CHECK_SOCIAL_TOKEN_ERROR = "check_social_token_error"
    const val SOCIAL_LOGIN_ERROR = "social_login_error"

    const val UPDATE_AVATAR = "update_avatar"

    const val IS_VERIFIED = "is_verified"

    /**
     * injectCommonParams uses this as the key for the fixed version number it adds to each
     * non-null AppsFlyer parameter map.
     */
    const val APP_VERSION_CODE = "version_code"

    const val CHANGE_LANGUAGE = "change_language"

    const val CHANGE_PHONE = "chage_phone"

    const val SUPPORT_CHAT = "support_chat"

    /**
     * These three are single plain words rather than event names.
     */
    const val RATE_US_START = "start"
    const val RATE_US_WITHDRAW = "withdraw"
    const val RATE_US_PROFIT = "profit"

    const val PUSH_RECEIVED = "push_received"

    const val WEBVIEW_LOAD_ERROR = "webview_load_error"

    const val INTERCOM_CHAT_ERROR = "intercom_chat_error"

    const val SHOW_MY_STATS = "show_my_stats"

    const val AMPLITUDE_SHOW_IN_APP_REVIEW_RESULT = "In-App Review Result"

    const val REFRESH_USER_POINTS = "refresh_user_tv_points"

    const val INTERNAL_TRANSFER_COMPL = "internal_transfer_compleate"

    const val INTERNAL_TRANSFER_VALIDATE_COMPL = "internal_transfer_validate_compleate"

    /**
     * Same string as SHOW_MY_STATS, so both constants produce one indistinguishable event name.
     */
    const val OPEN_CHIPS_MASTER = "show_my_stats"

    const val VERIFICATION_FILE_SELECTED = "verification_file_selected"
    const val VERIFICATION_FILE_DELETED = "verification_file_deleted"
    const val VERIFICATION_UPLOAD_CLICKED = "verification_upload_clicked"
    const val VERIFICATION_DOCUMENT_SELECTED = "verification_document_selected"
    const val VERIFICATION_SUBMIT_PRESSED = "verification_submit_pressed"
    const val VERIFICATION_SUBMIT_SUCCESS = "verification_submit_success"
    const val VERIFICATION_CAMERA_CHECK_CLICKED = "verification_camera_check_clicked"
    const val VERIFICATION_CAMERA_TAKE_PHOTO = "verification_camera_take_photo"
    const val VERIFICATION_CAMERA_RETAKE_CLICKED = "verification_camera_retake_clicked"
    const val VERIFICATION_VIA_EMAIL = "verification_via_email"
    const val VERIFICATION_HELP = "verification_help"
    const val VERIFICATION_CAMERA_CHOOSE_FILE = "verification_camera_choose_file"

    const val VERIFICATION_SUBMIT_ERROR = "verification_submit_error"
    const val VERIFICATION_FILE_SELECT_DUPLICATE = "verification_file_select_duplicate"
    const val VERIFICATION_FILE_SELECT_NAME_ERROR = "verification_file_select_name_error"
    const val VERIFICATION_FILE_SELECT_SIZE_OR_EXT_ERROR =
        "verification_file_select_size_or_ext_error"

    /**
     * From here to VERIFICATION_ERROR_TYPE the values are parameter keys, not event names. Several
     * are generic words such as type and source with no verification prefix, so any other event
     * using the same key writes the same parameter.
     */
    const val VERIFICATION_PREV_DOCUMENT_ID = "prev_document_id"
    const val VERIFICATION_DOCUMENT_ID = "document_id"
    const val VERIFICATION_EXTENSION = "file_extension"
    const val VERIFICATION_FILE_TYPE = "file_type"
    const val VERIFICATION_TYPE = "type"
    const val VERIFICATION_TYPES = "types"
    const val VERIFICATION_DOCUMENTS_ID = "documents_id"
    const val VERIFICATION_SOURCE = "source"
    const val VERIFICATION_SUBMIT_ID = "submit_id"
    const val VERIFICATION_ERROR_TYPE = "error_type"


    const val PAYMENT_PROOF_UPLOADED = "payment_proof_uploaded"

    const val NEWS_REACTION = "news_reaction"

    const val LINK_REFERRAL_SHARE_PRESSED = "link_referral_share_pressed"

    const val REG_SUCCESS_FIRST_STEP = "registration_first_step_complete"

    const val REG_EMAIL_CONFIRMED = "registration_email_confirmed"

    const val AMPLITUDE_LOGOUT = "logout"

    /**
     * af_currency follows the AppsFlyer prefix convention, while VALUE has no prefix and holds the
     * same string as FB_PAR_VALUE.
     */
    const val AF_CURRENCY = "af_currency"
    const val VALUE = "value"
    const val CLIENT_FUNDS = "client_funds"

    const val AMPLITUDE_SUBSCRIBE_START = "Subscription Start"
    const val AMPLITUDE_SUBSCRIBE_OPEN = "Subscription Open"
    const val AMPLITUDE_SUBSCRIBE_END = "Subscription Stop"
    const val AMPLITUDE_SUBSCRIBE_EDIT = "Subscription Edit"
    const val AMPLITUDE_SUBSCRIBE_FEEDBACK = "subscribe_end_send_feedback"
    const val AMPLITUDE_SUBSCRIBE_DETAIL_VIEW = "Subscription Details View"


    // Purchase

    const val PAR_REVENUE = "af_revenue"
    /**
     * The af_ strings in this block, and those at INITIATED_CHECKOUT, PURCHASE, APP_LOGIN,
     * REG_COMPLETE and CONTENT_VIEW, follow the names of AppsFlyer's predefined events and
     * parameters. AppsFlyer matches these only on exact spelling.
     */
    const val PAR_PURCHASE_CURRENCY = "af_purchase_currency"
    /**
     * This key differs from the af_customer_user_id key that injectCommonParams writes. A map
     * holding both therefore carries the user id under two keys.
     */
    const val PAR_CUSTOMER_USER_ID = "CUSTOMER_USER_ID"
    const val PAR_CONTENT_ID = "af_content_id"
    const val PAR_CONTENT_TYPE = "af_content_type"
    const val PAR_RECEIPT_ID = "af_receipt_id"


    const val INITIATED_CHECKOUT = "af_initiated_checkout"
    const val PURCHASE = "af_purchase"
    // FB

    const val FB_ECOMMERCE_PURCHASE = "purchase"
    const val FB_ECOMMERCE_PURCHASE_REGUEST = "ecommerce_purchase_request"
    const val FB_PAR_CURRENCY = "currency"
    const val FB_PAR_VALUE = "value"
    const val FB_PAR_TRANSACTION_ID = "transaction_id"

    const val APP_LOGIN = "af_login"
    const val REG_COMPLETE = "af_complete_registration"
    const val CONTENT_VIEW = "af_content_view"
    /**
     * From here on the values drop the af_ prefix, so AppsFlyer treats them as custom events
     * rather than predefined ones.
     */
    const val ADD_TO_CART = "add_to_cart"
    const val REMOVE_FROM_CART = "remove_from_cart"
    const val SET_ADDRESS_CART = "set_address_cart"
    const val CHECKOUT_ON_CART = "checkout_on_cart"
    const val CONFIRM_CART = "confirm_cart"
    const val CANCEL_DEP_REQUEST = "cancel_deposit_request"
    const val CANCEL_BONUS = "cancel_bonus"
    const val GET_BONUS = "get_bonus"
    const val CLOSE_TRADE = "close_trade"

    const val APP_LAUNCH = "app_launch"
}
