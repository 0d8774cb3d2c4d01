/*
 * Country picker that returns the chosen country to its caller. On creation it requests the
 * country list through the injected ApiHelper; on success the list is kept as the unfiltered
 * source and shown in a RecyclerView through CountryAdapter, and on error the screen closes with a
 * connection toast. Each text change in the toolbar SearchView filters the kept list by
 * case-insensitive substring and pushes the result into the adapter. Tapping a row matches its
 * displayed name back to the list and finishes with RESULT_OK carrying phone code, country name
 * and country code.
 */
package com.lanrevex.copytrade.screens.verification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.network.api.ApiHelper
import com.lanrevex.copytrade.model.Countries
import com.lanrevex.copytrade.model.CountriesItem
import com.lanrevex.copytrade.screens.base.BaseActivity
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.AppConstant
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class CountryActivity : BaseActivity(), SearchView.OnQueryTextListener, KodeinAware {


    /**
     * Holds the full unfiltered response, so every search starts from all countries rather than
     * narrowing the previous result; it stays null until the request succeeds, and filtering then
     * yields an empty list.
     */
    private var countriesList: Countries? = null
    override val kodein: Kodein by closestKodein()
    /**
     * Resolved lazily by Kodein from the closest container on first access, which is the
     * listCountry call in onCreate.
     */
    private val baseApi: ApiHelper by instance()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_countries)
        setSupportActionBar(findViewById(R.id.searchToolbar))
        toolbarBuilder.enableShadowAppbar(false)
        baseApi.listCountry().subscribe(
            ::initCountryAdapter,
            {
                // The activity is finished before the toast is shown; the toast still appears
                // because it only needs the context.
                finish()
                Toast.makeText(
                    this,
                    getString(R.string.internet_connection_problem),
                    Toast.LENGTH_SHORT
                ).show();
            }
        )
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.searchToolbar).setNavigationOnClickListener {
            finish()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_country_search, menu)
        val item = menu.findItem(R.id.action_search_country)
        val searchView = item?.actionView as? SearchView
        searchView?.run {
            setOnQueryTextListener(this@CountryActivity)
            inputType = InputType.TYPE_CLASS_TEXT
            queryHint = ""
            // With iconified-by-default off and isIconified false, the search field is expanded
            // and ready for input as soon as the menu appears instead of showing only an icon.
            setIconifiedByDefault(false)
            isIconified = false

            setSearchView()
        }
        return true
    }

    // Removes the search plate background and hides the magnifier icon
    private fun  SearchView.setSearchView() {
        this.apply {
            findViewById<View>(androidx.appcompat.R.id.search_plate)?.setBackgroundResource(0)
            val searchIcon = findViewById<View>(androidx.appcompat.R.id.search_mag_icon) as? ImageView
            searchIcon?.apply {
                this.adjustViewBounds = true
                this.maxWidth = 0
                this.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setImageDrawable(null)
            }
        }
    }


    /**
     * Runs only on a successful response; the adapter initially shows the list exactly as
     * received.
     */
    private fun initCountryAdapter(countries: Countries) {
        countriesList = countries
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcCountries).layoutManager = manager
        findViewById<RecyclerView>(R.id.rcCountries).adapter =
            CountryAdapter(this, countries.countries)

        (findViewById<RecyclerView>(R.id.rcCountries).adapter as CountryAdapter).addListener(
            object : CountryAdapter.CountryAdapterListener {
                override fun onSelect(name: String) {
                    // Rows are matched by name, because the adapter reports the tapped row's text
                    // rather than a position in the possibly filtered list.
                    for (item in countries.countries!!) {
                        if (item!!.name.equals(name)) {
                            val data = Intent()
                            // A missing phone code is returned as an empty string, so the caller
                            // always receives a String extra.
                            val phoneCode = item.phoneCode?.toString() ?: ""
                            data.putExtra("phoneCode", phoneCode)
                            data.putExtra("country", item.name)
                            data.putExtra("countryCode", item.code)
                            // finishActivity closes any activity this one started with that
                            // request code; setResult must come before finish for the caller to
                            // receive the data.
                            this@CountryActivity.finishActivity(AppConstant.REQUEST_CODE_COUNTRY_SELECTED)
                            this@CountryActivity.setResult(Activity.RESULT_OK, data)
                            this@CountryActivity.finish()
                        }
                    }
                }

            })

    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false lets the SearchView perform its default submit behaviour; filtering
        // already happens on each change.
        return false
    }

    /**
     * Returning true marks the change as handled; the adapter is null until the list has loaded,
     * so typing earlier does nothing.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        (findViewById<RecyclerView>(R.id.rcCountries).adapter as? CountryAdapter)?.setFilter(
            filter(countriesList?.countries, newText.toString())
        )
        return true
    }

    /**
     * Matches anywhere in the name after lowercasing both sides: query "Ger" becomes "ger" and
     * keeps both "Germany" and "Niger"; an empty query matches every country because every string
     * contains "".
     */
    private fun filter(
        models: ArrayList<CountriesItem>?,
        query: String
    ): ArrayList<CountriesItem> {
        var query = query
        query = query.toLowerCase()
        val filteredModelList = ArrayList<CountriesItem>()
        if (models == null) return filteredModelList
        for (model in models) {
            val text = model?.name?.toLowerCase()!!
            if (text.contains(query)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }

    override fun onAttachInnerFragment(fragment: BaseFragment, addToBackStack: String?) {
        TODO("not implemented")
    }

    override fun onDetachInnerFragment(fragment: BaseFragment) {
        TODO("not implemented")
    }

    override fun onVisiblePreloader(visible: Boolean) {
        TODO("not implemented")
    }

    override fun onError(throwable: Throwable?) {
        TODO("not implemented")
    }

    override fun onLogout() {
        TODO("not implemented")
    }

    override fun onNavigateAction(itemId: Int) {
        TODO("not implemented")
    }

}
