/*
 * Shows one slide of the deposit instructions. The slide data arrives as a parcelable in the
 * arguments, while its position comes through the constructor and picks the layout. Position 0
 * shows only the title in the intro container. Any other position shows the title and description,
 * each with an optional icon, in the content container, and shows a progress bar until the image
 * finishes. In both cases the slide image is loaded with Picasso into imageView.
 */
package com.lanrevex.copytrade.screens.payments.deposit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositCheckoutInstructionSlide
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_deposit_instruction_list.view.*

class DepositInstructionFragment(private val slideIndex: Int) : BaseFragment() {
    companion object {
        private const val EXTRA_SLIDER = "extra_slider"
        fun newInstance(
            depositCheckoutInstructionSlide: DepositCheckoutInstructionSlide,
            slideIndex: Int
        ) = DepositInstructionFragment(slideIndex).apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_SLIDER, depositCheckoutInstructionSlide)
            }
        }
    }

    // Null when the arguments lack the slide; every text and icon step below is then skipped.
    private val slide: DepositCheckoutInstructionSlide? by lazy {
        arguments?.getParcelable<DepositCheckoutInstructionSlide>(EXTRA_SLIDER)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_deposit_instruction_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only content slides turn the progress bar on, so on the first slide the image callbacks
        // hide a bar that was never shown.
        if (slideIndex == 0) {
            showFirstSlide()
        } else {
            requireView().progressBar?.visibility = View.VISIBLE
            showContentSlide()
        }
        // The image is requested for every slide, including the first. Both callbacks hide the
        // progress bar, so it does not stay on after a failed load; a picture that arrives after the
        // slide's view is gone changes nothing.
        Picasso.get()
            .load(slide?.image?.mobile)
            .into(
                requireView().imageView,
                object : Callback {
                    override fun onSuccess() {
                        getView()?.progressBar?.visibility = View.GONE
                    }

                    override fun onError(e: Exception) {
                        getView()?.progressBar?.visibility = View.GONE
                    }
                }
            )
    }

    private fun showFirstSlide() {
        // The intro slide uses only the title text; the title icon and the description are not
        // shown.
        requireView().mainTitleView.text = slide?.title?.text
        requireView().contentContainer.visibility = View.GONE
        requireView().firstSlideContainer.visibility = View.VISIBLE
    }
    private fun showContentSlide() {
        // Each part is filled only when present. An icon is set only when its id maps to a
        // drawable; otherwise the icon view keeps the visibility it has in the layout.
        slide?.title?.let {
            it.icon?.let {
                getIconById(it)?.let {
                    requireView().titleIconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), it))
                    requireView().titleIconView.visibility = View.VISIBLE
                }
            }
            requireView().titleView.text = it.text
            requireView().titleView.visibility = View.VISIBLE
        }
        slide?.description?.let {
            it.icon?.let {
                getIconById(it)?.let {
                    requireView().descriptionIconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), it))
                    requireView().descriptionIconView.visibility = View.VISIBLE
                }
            }
            requireView().descriptionView.text = it.text
            requireView().descriptionView.visibility = View.VISIBLE
        }
        // The containers are swapped after filling, the reverse of showFirstSlide.
        requireView().firstSlideContainer.visibility = View.GONE
        requireView().contentContainer.visibility = View.VISIBLE
    }

    // Maps the icon id sent with the slide to a bundled drawable, so okay gives ic_ok and cross
    // gives ic_close_red. An unknown id gives null, which the callers treat as no icon.
    private fun getIconById(iconId: String): Int? {
        return when (iconId) {
            "raised_eyebrow" -> R.drawable.ic_raised_eyebrow
            "key" -> R.drawable.ic_key
            "bell" -> R.drawable.ic_bell
            "eyes" -> R.drawable.ic_eyes
            "okay" -> R.drawable.ic_ok
            "alarm" -> R.drawable.ic_alarm_clock
            "check" -> R.drawable.ic_check_mark
            "cross" -> R.drawable.ic_close_red
            "pointing_up" -> R.drawable.ic_pointing_up
            "backhand_pointing_up" -> R.drawable.ic_backhand_pointing_up
            "pointing_right" -> R.drawable.ic_pointing_right
            else -> null
        }
    }
}
