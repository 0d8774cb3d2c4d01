/*
 * Lists each registration stage with the string stored in UserProfile.state, which
 * isRegisterComplete compares against.
 */
package com.lanrevex.copytrade.model

enum class UserState(val state: String) {
    NEED_START("need_start_info"),
    NEED_ADD_INFO_WITH_NAMES("need_additional_info_with_names"),
    NEED_ADD_INFO("need_additional_info"),
    NEED_ACC("need_create_account"),
    NEED_DEP("need_deposit"),
    REG_FINISH("registration_finished"),
    UNKNOWN("unknown")
}
