/*
 * Hides the click-recording call behind one method that needs only a click id.
 */
package com.lanrevex.copytrade.data.network.api

import io.reactivex.Observable

import okhttp3.ResponseBody

interface CpaApiHelper {

    fun saveClick(clickId: String): Observable<ResponseBody>

}
