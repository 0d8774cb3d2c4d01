/*
 * Holds an auth token and its type; a plain class, so instances compare by identity.
 */
package com.lanrevex.copytrade.model

class AuthAnswer (
    var token: String,
    var typeAuth: String
)
