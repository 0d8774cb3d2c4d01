// Stand-in for the Exponea (Bloomreach) SDK (not reachable here): only the members this app calls.
package com.exponea.sdk.util

object Logger {
    /**
     * Only two levels here; the real enum has more, from OFF to VERBOSE.
     */
    enum class Level { INFO, VERBOSE }
}
