/*
 * Describes one local bank payment method as a Java-Serializable data class. Callers must pass
 * code, name, slug, userData and paysystemNotifications. transferTypes may be null but has no
 * default, so it must be passed too. Every other field defaults to null.
 */
package com.lanrevex.copytrade.model

import com.google.gson.internal.LinkedTreeMap

import java.io.Serializable

data class LocalBankPayment(
        val accountFields: ArrayList<AccountFieldsItem>? = null,
        val settings: LinkedTreeMap<*,*>? = null,
        val transferTypes: ArrayList<TransferTypesItem>?,
        val code: String,
        val banks: ArrayList<String>? = null,
        val isInstant: Boolean?= null,
        val name: String,
        val slug: String,
        val currencies: ArrayList<CurrenciesItem>? = null,
        val type: String? = null,
        val comboBankInstructions: HashMap<String, ComboBankInstructions>? = null,
        val comboBankOptions: ComboBankOptions? = null,
        val userData: UserData,
        val paysystemNotifications: ArrayList<DepositNotification>
):Serializable
