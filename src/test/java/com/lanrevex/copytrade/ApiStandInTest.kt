package com.lanrevex.copytrade

import com.lanrevex.copytrade.data.network.api.ApiHelper
import com.lanrevex.copytrade.model.ServerError
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.convertToObject
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import stubs.api.ApiServer

/** The app's own AppApiHelper, from App's Kodein bindings, against the local server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiStandInTest {
    private lateinit var server: ApiServer
    private lateinit var api: ApiHelper

    @Before
    fun setUp() {
        server = ApiServer.start()
        // Before the first Retrofit singleton is built.
        AppConstant.BASE_URL = "http://127.0.0.1:${server.port}/api/"
        // The helper delivers on the main thread; here that is the test thread.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        api = (RuntimeEnvironment.getApplication() as App).kodein.direct.instance()
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
        server.stop()
    }

    @Test
    fun signInThenReadTheProfile() {
        val auth = api.authUser(hashMapOf("email" to "alice@example.com", "password" to "alice-pass1")).blockingFirst()
        val profile = api.profile(auth.token).blockingFirst()
        assertEquals("alice@example.com", profile.email)
        assertEquals("registration_finished", profile.state)
    }

    @Test
    fun aWrongPasswordGivesTheFieldErrorTheSignInScreenShows() {
        val error = runCatching {
            api.authUser(hashMapOf("email" to "alice@example.com", "password" to "wrong")).blockingFirst()
        }.exceptionOrNull()
        assertTrue(error is HttpException)
        // As BaseAuthFragment.onError reads it: the message goes under the field tagged "password".
        assertEquals(listOf("Wrong e-mail or password"), error!!.convertToObject<ServerError>()!!.errors!!["password"])
    }
}
