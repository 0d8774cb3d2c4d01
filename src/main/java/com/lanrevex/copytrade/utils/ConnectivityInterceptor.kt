/*
 * OkHttp interceptor that fails fast when offline, adds app, locale, device and analytics headers
 * to each outgoing request, and turns selected error statuses into typed exceptions. It sets
 * 15-second timeouts on the chain, builds a copy of the request with the headers, and then either
 * returns the response or closes it and throws.
 */
package com.lanrevex.copytrade.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.jaredrummler.android.device.DeviceName.getDeviceName
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.data.network.SupportedFeatures
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class ConnectivityInterceptor(private val mContext: Context) : Interceptor, KodeinAware {
    override val kodein by closestKodein(App.context)
    private val analyticsManager: AnalyticsManager by instance()
    lateinit var chains: Response

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        try {
            if (!isOnline(mContext)) {
                throw NoConnectivityException()
            }
            val request = chain
                .withConnectTimeout(15, TimeUnit.SECONDS)
                .withWriteTimeout(15, TimeUnit.SECONDS)
                .withReadTimeout(15, TimeUnit.SECONDS)
                .request()

            // Stays empty if the package lookup fails, and User-Agent is then sent as an empty
            // string.
            var versionName = ""
            try {
                val pInfo = App.context.packageManager
                    .getPackageInfo(App.context.packageName, 0)
                versionName = App.context.packageName + "/" + pInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            val compressedRequestBuilder = request.newBuilder()
            // header replaces any value the caller already set. addHeader below appends alongside
            // existing values.
            compressedRequestBuilder.header("User-Agent", versionName)
            compressedRequestBuilder.header("x-api-language", LocalizationUtils.getCurrentLocale()?.codeLocal.toString())
            compressedRequestBuilder.header("x-supported-features", SupportedFeatures.getAllNames())
            compressedRequestBuilder.addHeader("x-app", App.context.packageName)
            compressedRequestBuilder.addHeader("x-app-version-code", "113")
            compressedRequestBuilder.addHeader("x-apps-flyer-id", getAppsFlyerUID())
            compressedRequestBuilder.addHeader("x-apps-advertising-id", getAppsAdvertisingId())
            compressedRequestBuilder.addHeader("x-device-name", Uri.encode(getDeviceName()))
            // Blocks the OkHttp thread until the instance id is fetched. When the id is null,
            // x-device-id is left out.
            runBlocking { analyticsManager.getFirebaseAppInstanceId() }?.let {
                compressedRequestBuilder.addHeader("x-device-id", it)
            }

            val response = chain.proceed(compressedRequestBuilder.build())

            // Only a 403 whose error map has a device key becomes DeviceNotValidatedException.
            // Other 403s fall through and are returned.
            if (response.code == 403) {
                val error = getServerError(response)
                if (error?.errors?.containsKey("device") == true) {
                    // The response is closed before each throw so that its connection is released,
                    // since the caller never receives it.
                    response.close()
                    throw DeviceNotValidatedException()
                }
            } else if (response.code == 401 && response.message == "Unauthorized") {
                //logout, token is dead
                response.close()
                // Reached only when the status message is exactly Unauthorized. A 401 with any
                // other message is returned to the caller.
                throw TokenDeadException()
            } else if (response.code == 500) {
                //internal server error
                response.close()
                throw InternalServerException()
            } else if (response.code == 502) {
                //internal server error502
                response.close()
                throw InternalServer502Exception()
            }
            return response

        } catch (e: Exception){
            // Logs the exception and rethrows it unchanged, so callers still see the typed
            // exceptions above.
            e.printStackTrace()
            throw e
        }
    }
}
