/*
 * Renders a ComboBankInstructions model into a given ViewGroup as TextViews built from HTML
 * strings. build clears the container and chooses a layout by instruction count. With more than
 * one instruction, each one gets a tappable title row with an arrow and a CollapsingLayout holding
 * its steps; otherwise titles and steps are appended flat. Both paths share buildSteps for step
 * text and getTextView for styled text. rotateFieldsArrow is called with the expanded state a
 * section is moving into.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.text.Html
import android.text.SpannableString
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.network.customs.CollapsingLayout
import com.lanrevex.copytrade.model.ComboBankInstructions
import com.lanrevex.copytrade.utils.changeMargins
import com.lanrevex.copytrade.utils.dpToIntPx
import com.lanrevex.copytrade.utils.margins
import com.lanrevex.copytrade.utils.toSp

class ComboBankInstructionsBuilder(
    private val context: Context
) {
    fun build(instructionsView: ViewGroup, comboBankInstructions: ComboBankInstructions) {
        // Clearing first means a repeated call replaces the earlier instructions instead of
        // appending to them.
        instructionsView.removeAllViews()
        // For example, two instructions give four children, a row and a section for each. One
        // instruction, or none, takes the flat path, and none leaves the container empty.
        if (comboBankInstructions.instructions.size > 1) {
            buildCollapsingInstructions(instructionsView, comboBankInstructions)
        } else {
            buildInstructions(instructionsView, comboBankInstructions)
        }
    }

    private fun buildCollapsingInstructions(
        instructionsView: ViewGroup,
        comboBankInstructions: ComboBankInstructions
    ) {

        comboBankInstructions.instructions.forEachIndexed { index, instruction ->
            val title = instruction.title ?: ""
            val titleTextView = getTextView(title)

            val collapsingLayout = CollapsingLayout(context)
            collapsingLayout.setDuration(100)

            val stepsLinearLayout = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    // 8 is scaled by the system display density, not the context's. For example,
                    // density 2.0 gives 16 px above and below the steps.
                    it.setMargins(
                        0,
                        (8 * Resources.getSystem().displayMetrics.density).toInt(),
                        0,
                        (8 * Resources.getSystem().displayMetrics.density).toInt()
                    )
                }
                orientation = LinearLayout.VERTICAL
            }

            buildSteps(stepsLinearLayout, instruction.steps)

            val fieldsArrowImageView = ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.setMargins(8.dpToIntPx(), 0, 0, 0)
                }
                setImageResource(R.drawable.ic_arrow_down_white_18dp)
                imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))
            }
            // Only the first instruction starts expanded
            collapsingLayout.setExpanded(index == 0)
            // This also animates on creation: the first arrow gets the clockwise animation and the
            // rest get the anticlockwise one, so each arrow starts out matching its section's
            // state.
            rotateFieldsArrow(fieldsArrowImageView, collapsingLayout.isExpanded)
            collapsingLayout.addView(stepsLinearLayout)

            val clickableLinearLayout = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.setMargins(0, 16.dpToIntPx(), 0, 0)
                }
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener {
                    // isExpanded is read before toggle(), so its negation is the state the section
                    // is entering, which keeps the arrow in step with the section.
                    rotateFieldsArrow(fieldsArrowImageView, !collapsingLayout.isExpanded)
                    collapsingLayout.toggle()
                }
                addView(titleTextView)
                addView(fieldsArrowImageView)
            }

            instructionsView.addView(clickableLinearLayout)
            instructionsView.addView(collapsingLayout)
        }
    }

    private fun buildInstructions(
        instructionsView: ViewGroup,
        comboBankInstructions: ComboBankInstructions
    ) {
        // Titles are optional here: a null title adds no header, only the steps.
        comboBankInstructions.instructions.forEach {
            it.title?.let { title ->
                val titleTextView = getTextView(title)
                titleTextView.margins {
                    changeMargins(top = (8 * Resources.getSystem().displayMetrics.density).toInt())
                }
                instructionsView.addView(titleTextView)
            }

            buildSteps(instructionsView, it.steps)
        }
    }

    private fun buildSteps(instructionsView: ViewGroup, steps: List<String>) {
        // Several steps are numbered from 1, so ["Open app", "Pay"] becomes "1. Open app" and "2.
        // Pay". A single step is shown unnumbered.
        if (steps.size > 1) {
            steps.forEachIndexed { index, item ->
                val fullItem = "${index + 1}. $item"
                val fontTextView = getTextView(fullItem)
                initTextView(fontTextView)
                instructionsView.addView(fontTextView)
            }
        } else {
            // steps must not be empty, because first() throws NoSuchElementException on an empty
            // list.
            val fontTextView = getTextView(steps.first())
            initTextView(fontTextView)
            instructionsView.addView(fontTextView)
        }
    }

    private fun initTextView(textView: TextView) {
        textView.margins {
            changeMargins(top = (8 * Resources.getSystem().displayMetrics.density).toInt())
        }
        // Adds 4, converted by toSp, of extra line spacing and keeps the multiplier at 1.
        textView.setLineSpacing(4f.toSp(), 1f)
    }

    private fun getTextView(source: String, textColor: Int? = null): TextView {
        // Wrapping the context applies textRegular14Black as the theme the TextView is created
        // with.
        val result = TextView(ContextThemeWrapper(context, R.style.textRegular14Black))
        result.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The source is parsed as HTML, so markup in titles and steps becomes styled spans.
        result.text = SpannableString(Html.fromHtml(source))
        textColor?.let { result.setTextColor(textColor) }
        return result
    }

    private fun rotateFieldsArrow(arrow: ImageView, state: Boolean) {
        // true plays rotate_clockwise and false plays rotate_anticlockwise; the animation is
        // loaded fresh on each call.
        arrow.startAnimation(
            AnimationUtils.loadAnimation(
                context,
                if (state) R.anim.rotate_clockwise else R.anim.rotate_anticlockwise
            )
        )
    }

}
