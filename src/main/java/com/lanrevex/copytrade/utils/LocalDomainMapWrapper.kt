/*
 * Maps country codes to domains and picks one for the user's country. It falls back to the entry
 * under defDomain when the country is missing or unmapped, or when it maps to an empty domain.
 */
package com.lanrevex.copytrade.utils

import com.lanrevex.copytrade.data.pref.Pref

class LocalDomainMapWrapper(val defDomain: String = "ENG") {
    var domainsMap = HashMap<String, LocalDomain>()

    fun getDefaultDomain() = domainsMap[defDomain]?.domain

    fun getDomainByCurrentLocale(): String? {
        val countryCode = Pref.userProfile()?.countryCode
        val domain = countryCode?.let { domainsMap[it] }?.domain

        return if (domain.isNullOrEmpty()) getDefaultDomain() else domain
    }

    fun getDomainWWW() = "https://www.${AppConstant.LOCAL_DOMAINS.getDomainByCurrentLocale()}/"
}
