// Stand-in for Google Play services base (not reachable here): only the members this app calls.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("$statusCode: ")

object CommonStatusCodes {
    const val NETWORK_ERROR = 7
}
