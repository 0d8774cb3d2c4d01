/*
 * Holds one domain name, the value type stored in LocalDomainMapWrapper's map.
 */
package com.lanrevex.copytrade.utils

data class LocalDomain(val domain: String)
