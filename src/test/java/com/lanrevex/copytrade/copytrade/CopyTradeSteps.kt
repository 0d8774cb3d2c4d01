package com.lanrevex.copytrade.copytrade

import androidx.fragment.app.Fragment
import com.lanrevex.copytrade.screens.StartActivity

/** The top fragment the activity shows. */
fun StartActivity.topFragment(): Fragment = supportFragmentManager.fragments.last { it.isVisible }
