/*
 * Displays an array of tip strings in a RecyclerView with one row per string, filling each
 * inflated row's text view from the array entry at that position.
 */
package com.lanrevex.copytrade.screens.verificationdocs.picker.preview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanrevex.copytrade.R

class PhotoPreviewCheckPhotoAdapter(private val tips: Array<String>)
    : RecyclerView.Adapter<PhotoPreviewCheckPhotoAdapter.ViewHolder>() {

    /**
     * The row count follows the array length, so an empty array shows no rows.
     */
    override fun getItemCount(): Int = tips.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photo_preview_check, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.checkYourPhotoText.text = tips[position]
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The view is looked up once per holder, so binding a recycled row only swaps its text.
         */
        val checkYourPhotoText: TextView = view.findViewById(R.id.checkYourPhotoText)
    }
}
