/*
 * Models one transfer history entry and reduces its status flags to a single Status, whose objects
 * carry the label and icon resources for display.
 */
package com.lanrevex.copytrade.model.internal

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.lanrevex.copytrade.R

data class InternalHistoryItem(
    val id: Long,
    val amount: InternalHistoryAmount,
    val isWait: Boolean,
    val isComplete: Boolean,
    val isRejected: Boolean,
    val isCanceled: Boolean,
    val created: Long,
    val processed: Long,
    val fromAccount: InternalHistoryAccount,
    val toAccount: InternalHistoryAccount
) {
    /**
     * Each subtype fixes a string and drawable pair, so screens read textRes and imageRes without
     * branching.
     */
    sealed class Status(
        @StringRes val textRes: Int,
        @DrawableRes val imageRes: Int
    ) {
        object Completed : Status(
            R.string.complete,
            R.drawable.ic_complete_status
        )

        object Pending : Status(
            R.string.pending,
            R.drawable.ic_pending_status
        )

        object Rejected : Status(
            R.string.reject,
            R.drawable.ic_rejected_status
        )

        object Canceled : Status(
            R.string.canceled,
            R.drawable.ic_canceled_status
        )
    }

    /**
     * Flags are checked in order, so isWait wins: isWait false with isRejected and isCanceled both
     * true gives Rejected, and no flag set gives Completed.
     */
    fun getStatus() = when {
        isWait -> Status.Pending
        isRejected -> Status.Rejected
        isCanceled -> Status.Canceled
        else -> Status.Completed
    }
}
