/*
 * Records a click by sending the click id and the AppsFlyer id to CpaApi. The request is
 * subscribed on the IO scheduler and its response body is delivered on the Android main thread.
 */
package com.lanrevex.copytrade.data.network

import com.lanrevex.copytrade.data.network.api.CpaApi
import com.lanrevex.copytrade.data.network.api.CpaApiHelper
import com.lanrevex.copytrade.utils.getAppsFlyerUID

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

class CpaAppApiHelper(private val apiHelpers: CpaApi) : CpaApiHelper {

    override fun saveClick(clickId: String): Observable<ResponseBody> =
            apiHelpers.saveClick(hashMapOf("clickId" to clickId, "appsFlyerId" to getAppsFlyerUID())).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).flatMap {
                        // Re-emits each body unchanged, so callers receive exactly what
                        // CpaApi.saveClick returns.
                        return@flatMap Observable.just(it)
                    }
}
