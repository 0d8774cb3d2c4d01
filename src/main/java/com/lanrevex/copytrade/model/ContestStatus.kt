/*
 * Contest states, each paired with its lowercase string form in status.
 */
package com.lanrevex.copytrade.model

enum class ContestStatus(val status: String) {
    ACTIVE("active"),
    FINISHED("finished"),
    NOT_YET_STARTED("not_yet_started")
}
