/*
 * Shows LocalizationUtils.possibleLocales as item_language rows, each with the language title. A
 * row's selector icon is visible only when its codeLocal matches LocalizationUtils.currentLocale.
 * Tapping a row hands that locale to the listener. The list is read once when the adapter is
 * built, and a tap does not re-bind any rows here.
 */
package com.lanrevex.copytrade.screens.language

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.UserLocale

class RecyclerLanguageAdapter(
    val listener: RecyclerLanguageAdapterListener
) : RecyclerView.Adapter<RecyclerLanguageAdapter.ViewHolder>() {

    private var availableLanguage = LocalizationUtils.possibleLocales

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun getItemCount() = availableLanguage.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvLanguageName.text = availableLanguage[position].languageTitle
        // If currentLocale is null, the left side is null, so no row is marked unless some
        // codeLocal is also null.
        if (LocalizationUtils.currentLocale?.codeLocal == availableLanguage[position].codeLocal) {
            holder.ivSelector.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned on every
            // row.
            holder.ivSelector.visibility = View.INVISIBLE
        }
        holder.flCard.setOnClickListener {
            // The position is captured at bind time; it stays valid because availableLanguage is
            // never changed after construction.
            listener.onSelectLanguage(availableLanguage[position])
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivSelector: ImageView = view.findViewById(R.id.ivSelector)
        val tvLanguageName: TextView = view.findViewById(R.id.tvLanguageName)
        val flCard: LinearLayout = view.findViewById(R.id.flCard)
    }

    /**
     * Implemented by LanguageFragment, which saves the chosen locale and applies it according to
     * its host activity.
     */
    interface RecyclerLanguageAdapterListener {
        fun onSelectLanguage(newLocale: UserLocale)
    }
}
