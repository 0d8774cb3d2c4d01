/*
 * Callback a dialog uses to return up to two untyped, optional results.
 */
package com.lanrevex.copytrade.screens.base

interface DialogCallback {
    fun dialogResult(results: Any? = null, results2: Any? = null)
}
