/*
 * Turns a map of status keys to labels into Filter objects, each picking an icon from its key.
 */
package com.lanrevex.copytrade.model.internal

import com.lanrevex.copytrade.R

import java.util.ArrayList

data class InternalHistoryAvailableFilters(
    val status: Map<String, String>
) {
    /**
     * Builds a new list in the map's entry order; an empty map gives an empty list.
     */
    fun getAllFilters(): ArrayList<Filter> {
        val list = ArrayList<Filter>()
        val entries = status.entries
        for (entry in entries) {
            list.add(Filter(entry.key, entry.value))
        }
        return list
    }

    fun getFilterByKey(key: String): Filter {
        // An unknown key still yields a Filter, with an empty label.
        return Filter(key, status[key] ?: "")
    }


    class Filter(
        val key: String,
        val value: String
    ) {
        /**
         * Keys "1" to "4" get their status icons; any other key gets the all-status icon.
         */
        fun getIcon() = when (key) {
            "1" -> R.drawable.ic_pending_status
            "2" -> R.drawable.ic_complete_status
            "3" -> R.drawable.ic_rejected_status
            "4" -> R.drawable.ic_canceled_status
            else -> R.drawable.ic_all_status
        }
    }
}
