/*
 * OkHttp interceptor that forwards the original request and returns the next link's response; any
 * exception from proceed propagates unchanged.
 */
package com.lanrevex.copytrade.data.network.customs

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Passes each request on unchanged. Upload progress is reported by the bodies themselves
 * (UploadProgressRequestBody), so nothing is needed here.
 */
class ProgressRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
