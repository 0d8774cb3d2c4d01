// Stand-in for the Facebook SDK app events (not reachable here): only the members this app calls.
// Nothing is sent.
package com.facebook.appevents

import android.app.Application

class AppEventsLogger private constructor() {
    companion object {
        @JvmStatic
        fun activateApp(application: Application) {}
    }
}
