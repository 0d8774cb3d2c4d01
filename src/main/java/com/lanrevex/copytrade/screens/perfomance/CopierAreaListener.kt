/*
 * Lets a tab ask its host to switch to another tab position.
 */
package com.lanrevex.copytrade.screens.perfomance

interface CopierAreaListener{
    fun openTab(position: Int)
}
