/*
 * Base for dialog fragments that stretch to the whole screen.
 */
package com.lanrevex.copytrade.screens.base

import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialogFragment

import com.lanrevex.copytrade.R

/**
 * A dialog that covers the whole screen.
 */
abstract class BaseFullscreenDialog : AppCompatDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the dialog is created, which happens after onCreate, or the style does
        // not apply.
        setStyle(STYLE_NORMAL, R.style.FullscreenDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so its size is forced to fill the parent here.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
