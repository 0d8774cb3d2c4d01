/*
 * Declares one parameterless callback, updateTab, for implementers to handle.
 */
package com.lanrevex.copytrade.screens.perfomance

interface MyPerformanceDetailsListener {
    fun updateTab()
}
