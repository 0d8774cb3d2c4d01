/*
 * Shows a bottom-sheet pager of deposit instruction slides with a segmented progress strip above
 * it. Each slide is lazily turned into a child fragment and fed to the pager through the adapter.
 * onViewCreated builds one strip segment per slide before wiring the page listener, and every page
 * selection then flows into updateProgressBar. lastSelectedSlideIndex is shared between that
 * method and the continue button, which steps forward from it. Dismissing the dialog makes the
 * externally supplied showButton clickable again.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositCheckoutInstructionSlide
import com.lanrevex.copytrade.screens.base.BaseBottomSheepDialog
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.payments.deposit.DepositInstructionFragment
import com.lanrevex.copytrade.screens.payments.deposit.adapters.DepositInstructionAdapter
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import kotlinx.android.synthetic.main.dialog_deposit_instruction.*

class DepositInstructionDialog(
    private val instructions: Array<DepositCheckoutInstructionSlide>,
    private val videoUrl: String? = null,
    private val showButton: View
) : BaseBottomSheepDialog() {
    // One fragment per slide, with its position passed along. Being lazy, the list is built only
    // when the adapter first asks for it, after the dialog has a fragment manager.
    private val arraysFragment: List<BaseFragment> by lazy {
        instructions.mapIndexed { index, slide ->
            DepositInstructionFragment.newInstance(slide, index)
        }
    }
    private val adapter: DepositInstructionAdapter by lazy {
        // The adapter uses childFragmentManager, so the slide fragments belong to this dialog and
        // go away with it.
        DepositInstructionAdapter(childFragmentManager, arraysFragment)
    }
    // Page last reported by onPageSelected. It starts at 0 to match the first segment that
    // initProgressBar colours green.
    private var lastSelectedSlideIndex = 0

    // Ensures the "start swiping" analytics event is sent at most once per dialog instance.
    private var isSwipingStarted = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_deposit_instruction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vpInstruction.adapter = adapter

        // The segments must exist before the page listener runs, because updateProgressBar indexes
        // straight into them.
        initProgressBar(instructions.size)
        vpInstruction.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                updateProgressBar(position)
            }

        })
        closeButton.setOnClickListener {
            dismiss()
        }
        // Advances one page from the last selected one, so on slide 0 it moves to slide 1. That
        // move fires onPageSelected, which updates the strip and the index.
        continueButtonView.setOnClickListener {
            dialogButtonsContainer.visibility = View.GONE
            if ((lastSelectedSlideIndex + 1) <= instructions.size) {
                vpInstruction.currentItem = (lastSelectedSlideIndex + 1)
            }
        }
        // Without a video URL the button is hidden. With one, a click logs a content-view event
        // and then opens the URL in the browser.
        if (videoUrl != null) {
            videoButtonView.setOnClickListener {
                AnalyticsUtils.trackCommonEvent(
                    AFInAppEventType.CONTENT_VIEW, HashMap(hashMapOf(
                        AFInAppEventParameterName.CONTENT_TYPE to "deposit",
                        AFInAppEventParameterName.CONTENT_ID to "deposit_video_instruction_btn_clicked"
                    ))
                )
                Utils.startBrowser(videoUrl)
            }
        } else {
            videoButtonView.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogThemeTransparent)
    }

    // Runs however the dialog is closed, so showButton is re-enabled on the close button, on a
    // swipe down or on a back press.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        showButton.isClickable = true
    }

    // Adds one equal-weight gray bar per slide, 2dp high with a 4sp margin on each side. At
    // density 3 that is 6px high with 12px margins. Sizes come from the system metrics, not from
    // the dialog's context.
    private fun initProgressBar(size: Int) {
        sliderProgressView.removeAllViews()
        repeat(size) {
            val view = LinearLayout(requireContext())
            val dp2 = (Resources.getSystem().displayMetrics.density * 2).toInt()
            val dp2GapMargin = (4 * Resources.getSystem().displayMetrics.scaledDensity).toInt()

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp2,
                1f /* weight */
            ).apply {
                leftMargin = dp2GapMargin
                rightMargin = dp2GapMargin
            }

            view.layoutParams = params
            view.id = View.generateViewId()

            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.text_light_gray))

            sliderProgressView.addView(view)
        }
        // Highlights the bar for the initial page 0.
        sliderProgressView.getChildAt(0).setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                R.color.green_default
            )
        )
    }

    // Moving forward or staying put colours the bar at position green; bars before it are already
    // green from earlier steps. Moving back greys the bar just left, so going from 2 to 1 greys
    // child 2. The first backward move also logs the swiping event.
    private fun updateProgressBar(position: Int) {

        if (position >= lastSelectedSlideIndex) {
            sliderProgressView.getChildAt(position)
                .setBackgroundColor(ContextCompat.getColor(context!!, R.color.green_default))
        } else {
            sliderProgressView.getChildAt(position + 1)
                .setBackgroundColor(ContextCompat.getColor(context!!, R.color.text_light_gray))
            if (!isSwipingStarted) {
                AnalyticsUtils.trackCommonEvent(
                    AFInAppEventType.CONTENT_VIEW, HashMap(hashMapOf(
                        AFInAppEventParameterName.CONTENT_TYPE to "deposit",
                        AFInAppEventParameterName.CONTENT_ID to "deposit_instruction_start_swiping"
                    ))
                )
                isSwipingStarted = true
            }
        }
        // Stored after recolouring, so the next call compares against the previous page.
        this.lastSelectedSlideIndex = position
    }

}
