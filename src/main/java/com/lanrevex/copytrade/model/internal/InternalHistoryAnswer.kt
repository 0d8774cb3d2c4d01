/*
 * Bundles history items with a total count and the status filters offered.
 */
package com.lanrevex.copytrade.model.internal

import java.util.ArrayList

data class InternalHistoryAnswer(
    val items: ArrayList<InternalHistoryItem>,
    val totalCount: Int,
    val availableFilters: InternalHistoryAvailableFilters
)
