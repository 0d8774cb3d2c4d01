/*
 * Retrofit declaration that POSTs to mobile-install, sending every map entry as a URL query
 * parameter.
 */
package com.lanrevex.copytrade.data.network.api

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.POST
import retrofit2.http.QueryMap

interface CpaApi {

    @POST("mobile-install")
    fun saveClick(@QueryMap map: HashMap<String, String>): Observable<ResponseBody>

}
