/*
 * Asks the user for a 1–5 star rating in a bottom-sheet style dialog and turns the main button
 * into one of three actions, depending on the stars. Each star tap goes to starSelected, which
 * repaints the stars and the emoji and replaces the main button's click listener. selectedStar
 * keeps the last count. Pressing the button logs an analytics event and stores a preference. It
 * then closes, opens a feedback chat, or asks the host for an in-app review.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.base.BaseDialog
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.startChat

import java.util.Date

import org.json.JSONObject

class RateUsDialog : BaseDialog() {
    /**
     * The current rating, with 0 meaning none. starSelected writes it, and onViewCreated reads it
     * to draw the first state.
     */
    private var selectedStar: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)

        return inflater.inflate(R.layout.dialog_rate_us, container, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies a transparent bottom-sheet theme before the dialog is created.
        setStyle(
            BottomSheetDialogFragment.STYLE_NORMAL,
            R.style.AppBottomSheetDialogThemeTransparent,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FrameLayout>(R.id.star1).setOnClickListener {
            starSelected(1)
        }
        view.findViewById<FrameLayout>(R.id.star2).setOnClickListener {
            starSelected(2)
        }
        view.findViewById<FrameLayout>(R.id.star3).setOnClickListener {
            starSelected(3)
        }
        view.findViewById<FrameLayout>(R.id.star4).setOnClickListener {
            starSelected(4)
        }
        view.findViewById<FrameLayout>(R.id.star5).setOnClickListener {
            starSelected(5)
        }
        // Draws the starting state. While selectedStar is still 0, this shows five empty stars and
        // the maybe-later button.
        starSelected(selectedStar)
    }

    // Updates the stars, the emoji and the main button action for the given rating
    private fun starSelected(count: Int) {
        // Records the count, then sets all five stars, found by the tags "1" to "5" inside
        // llStarContainer. For count 3, stars 1–3 get ic_star_active and stars 4–5 get
        // ic_star_noactive; for 0, all five are inactive.
        selectedStar = count
        (1..5).forEach {
            if (it <= count) {
                requireView().findViewById<LinearLayout>(R.id.llStarContainer)
                    .findViewWithTag<ImageView>(it.toString()).setImageDrawable(
                        ContextCompat.getDrawable(
                            App.context,
                            R.drawable.ic_star_active
                        )
                    )
            } else {
                requireView().findViewById<LinearLayout>(R.id.llStarContainer)
                    .findViewWithTag<ImageView>(it.toString())
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            App.context,
                            R.drawable.ic_star_noactive
                        )
                    )
            }
        }
        // Each branch replaces the main button's click listener, so only the latest rating's
        // action runs. A count outside 0..5 matches no branch and leaves the button as it was; the
        // star taps here only pass 1 to 5, and the first draw passes 0.
        if (count == 0) {
            requireView().findViewById<MaterialButton>(R.id.mainBtnFl).setOnClickListener {
                // The event records the dialog tag as trigger, the star count as a string and the
                // chosen destination. All three branches build the same shape.
                val analyticsData = JSONObject(
                    mapOf(
                        "trigger" to this@RateUsDialog.tag,
                        "type" to "stars",
                        "points" to count.toString(),
                        "destination" to "maybe later",
                    )
                )
                AnalyticsUtils.trackAmplitudeEvent("Rate Us Pressed", analyticsData)
                // Stores the current time, in milliseconds since the epoch, under rateUsLater.
                Pref.save("rateUsLater", Date().time)
                dismiss()
            }
            requireView().findViewById<MaterialButton>(R.id.mainBtnFl)
                .text = getString(R.string.maybe_later)
            // The button is unchecked only for zero stars; the rated branches set it checked.
            requireView().findViewById<MaterialButton>(R.id.mainBtnFl)
                .isChecked = false
            requireView().findViewById<ImageView>(R.id.ivRateEmoji)
                .setImageResource(R.mipmap.like)
        } else if (count in 1..3) {
            requireView().findViewById<MaterialButton>(R.id.mainBtnFl).setOnClickListener {
                val analyticsData = JSONObject(
                    mapOf(
                        "trigger" to this@RateUsDialog.tag,
                        "type" to "stars",
                        "points" to count.toString(),
                        "destination" to "send feedback",
                    )
                )
                AnalyticsUtils.trackAmplitudeEvent("Rate Us Pressed", analyticsData)
                Pref.save("rateUsLater", Date().time)
                (rootActivity as? AppCompatActivity)?.also {
                    startChat(it, dataManager.userProfile!!, count)
                }
                dismiss()
            }
            requireView().findViewById<MaterialButton>(R.id.mainBtnFl)
                .text = getString(R.string.send_feedback)
            requireView().findViewById<MaterialButton>(R.id.mainBtnFl).isChecked = true
            // One or two stars show the evil image, and three stars show morda.
            if (count <= 2) {
                requireView().findViewById<ImageView>(R.id.ivRateEmoji)
                    .setImageResource(R.mipmap.evil)
            } else {
                requireView().findViewById<ImageView>(R.id.ivRateEmoji)
                    .setImageResource(R.mipmap.morda)
            }

        } else if (count in 4..5) {
            requireView().findViewById<MaterialButton>(R.id.mainBtnFl).setOnClickListener {
                val analyticsData = JSONObject(
                    mapOf(
                        "trigger" to this@RateUsDialog.tag,
                        "type" to "stars",
                        "points" to count.toString(),
                        "destination" to "in-app review",
                    )
                )
                AnalyticsUtils.trackAmplitudeEvent("Rate Us Pressed", analyticsData)
                // High ratings store the rateUsDontShow flag instead of a timestamp.
                Pref.save("rateUsDontShow", true)
                (rootActivity as? StartActivity)?.showInAppReview(this@RateUsDialog.tag ?: "")
                dismiss()
            }
            requireView().findViewById<MaterialButton>(R.id.mainBtnFl)
                .text = getString(R.string.rate_now)
            requireView().findViewById<MaterialButton>(R.id.mainBtnFl).isChecked = true
            requireView().findViewById<ImageView>(R.id.ivRateEmoji)
                .setImageResource(R.mipmap.heart)
        }
    }
}
