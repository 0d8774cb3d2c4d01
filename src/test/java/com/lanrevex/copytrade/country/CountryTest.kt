/*
 * Drives the country picker under Robolectric: it signs a user in, launches the picker, types a
 * query into the toolbar's search action, and checks both the filtered rows and the result the
 * activity returns. The list is read only after its adapter exists and after a forced measure and
 * layout, because a RecyclerView creates its row views only in a layout pass.
 */
package com.lanrevex.copytrade.country

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.verification.CountryActivity
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.settings.startAs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Nothing in the app starts CountryActivity, so the test starts it as a caller would. */
@RunWith(RobolectricTestRunner::class)
class CountryTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun searchThenSelectReturnsTheCountry() {
        host.startAs("alice@example.com")
        val activity = Robolectric.buildActivity(CountryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcCountries)!!
        // The adapter is attached some time after setup, so poll until it is there before
        // searching.
        host.await { list.adapter != null }
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.searchToolbar)!!
        val search = toolbar.menu.findItem(R.id.action_search_country).actionView as SearchView
        // Passing false filters on the typed text without submitting the query.
        search.setQuery("ind", false)
        // Runs pending main-thread work so the filtered data reaches the adapter before the rows
        // are read.
        host.idle()
        // Measures with unspecified specs, then lays the list out in a 1000 by 2000 box so that
        // rows are bound and childCount counts them.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Child order is display order, so the list of names also checks the order the filter
        // keeps.
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameCountry)!!.text.toString() }
        assertEquals(listOf("Indonesia", "India"), names)
        // Row 1 is India; the click goes to its bg_item view, not to the row root.
        list.getChildAt(1).findViewById<android.view.View>(R.id.bg_item)!!.performClick()
        // Picking a row finishes with RESULT_OK, and the extras carry the ISO code, the dialing
        // code without a plus, and the display name.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val data = shadowOf(activity).resultIntent
        assertEquals("IND", data.getStringExtra("countryCode"))
        assertEquals("91", data.getStringExtra("phoneCode"))
        assertEquals("India", data.getStringExtra("country"))
    }
}
