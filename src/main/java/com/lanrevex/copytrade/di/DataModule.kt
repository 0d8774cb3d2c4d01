/*
 * Registers the app's shared objects in a Kodein module. Each singleton is built once, when first
 * requested, and then reused. One OkHttpClient is shared by two Retrofit instances, told apart by
 * the tags "baseApi" and "cpaApi". Each Retrofit creates its own API interface, and each interface
 * is wrapped by a helper. The module also holds one shared cart, one product list and one
 * analytics manager.
 */
package com.lanrevex.copytrade.di

import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.data.network.AppApiHelper
import com.lanrevex.copytrade.data.network.CpaAppApiHelper
import com.lanrevex.copytrade.data.network.api.Api
import com.lanrevex.copytrade.data.network.api.ApiHelper
import com.lanrevex.copytrade.data.network.api.CpaApi
import com.lanrevex.copytrade.data.network.api.CpaApiHelper
import com.lanrevex.copytrade.data.network.customs.ProgressRequestInterceptor
import com.lanrevex.copytrade.model.shop.Products
import com.lanrevex.copytrade.model.shop.ProductsCart
import com.lanrevex.copytrade.utils.AnalyticsManager
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.ConnectivityInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * KoDein Module for injection of resources and instances
 */
fun dataModule() = Kodein.Module {


    /**
     * Provides the OkHttpClient shared by the Retrofit instances
     */
    bind<OkHttpClient>() with singleton {
        // Application interceptors run in the order they are added, so logging sees the request
        // before the connectivity check. The progress interceptor is a network interceptor, so it
        // runs only for real network calls. This client builds its own ConnectivityInterceptor, a
        // different object from the bound singleton below.
        OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .addInterceptor(ConnectivityInterceptor(App.context))
                .addNetworkInterceptor(ProgressRequestInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .followSslRedirects(true)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Provide Retrofit Instances, tagged "baseApi" for the base api and "cpaApi" for the cpa api
     */
    bind<Retrofit>("baseApi") with singleton {
        // instance() resolves the untagged OkHttpClient, so both Retrofits share one client. The
        // RxJava2 adapter lets API methods return Rx types.
        Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .client(instance())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    // This tag must match the string used when resolving CpaApi. A mismatch fails only at runtime,
    // not at compile time.
    bind<Retrofit>("cpaApi") with singleton {
        Retrofit.Builder()
                .baseUrl(AppConstant.CPA_BASE_URL)
                .client(instance())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * Provide Api Instance
     */
    bind<Api>() with singleton { instance<Retrofit>("baseApi").create(Api::class.java) }

    // Relative paths on CpaApi resolve against CPA_BASE_URL.
    bind<CpaApi>() with singleton { instance<Retrofit>("cpaApi").create(CpaApi::class.java) }

    /**
     * Provides connectivity interceptor
     */
    bind<ConnectivityInterceptor>() with singleton { ConnectivityInterceptor(App.context) }

    /**
     * Provides helper instances
     */
    bind<ApiHelper>() with singleton { AppApiHelper(instance()) }

    // instance() is resolved from the type of CpaAppApiHelper's constructor parameter.
    bind<CpaApiHelper>() with singleton { CpaAppApiHelper(instance()) }

    /**
     * Provides DataManager instance for further use
     */
    bind<DataManager>() with singleton { DataManager() }

    /**
     * Provides cart instance along the app
     */

    bind<ProductsCart>() with singleton { ProductsCart(ArrayList(), 0, "0", null ,"0") }

    // Any class that injects ArrayList<Products> gets this same mutable list, so its changes are
    // visible app-wide.
    bind<ArrayList<Products>>() with singleton { ArrayList<Products>() }

    // One AnalyticsManager with no injected dependencies is shared by every caller.
    bind<AnalyticsManager>() with singleton { AnalyticsManager() }

}
