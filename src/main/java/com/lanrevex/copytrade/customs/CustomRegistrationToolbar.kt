/*
 * Draws a four-step sign-up progress toolbar. An indicator bar grows to a multiple of a tab's
 * width, and two arrow markers are shown, moved and tinted to mark the steps reached. Callers use
 * only changeState, which picks one private state method by constant. Each state method reads the
 * tab's current width, builds a ResizeWidthAnimation for the indicator, and sets the arrows either
 * at once or from the animation listener. All sizes come from laid-out widths, so calls made
 * before layout work with zero widths.
 */
package com.lanrevex.copytrade.customs

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.utils.ResizeWidthAnimation

class CustomRegistrationToolbar : FrameLayout {
    /**
     * Holds what inflate returns for the toolbar layout; only the trade state uses it, to reach
     * the root view.
     */
    private lateinit var view: View
    constructor(context: Context) : super(context) {
        view = inflate(context, R.layout.sign_up_toobar, this)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        view = inflate(context, R.layout.sign_up_toobar, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        view = inflate(context, R.layout.sign_up_toobar, this)
    }

    /**
     * Step codes accepted by changeState; any other value leaves the toolbar unchanged.
     */
    companion object{
        const val SOCIAL_REG = 1
        const val ACCOUNT = 2
        const val PLATFORM = 3
        const val TRADE = 4
    }

    /**
     * Third step: the indicator's target is two tab widths, e.g. 600 px for a 300 px tab. The
     * first arrow sits one tab width in, tinted orange, and is shown as the animation starts; the
     * second arrow is hidden once it ends.
     */
    private fun initStatePlatform(){
            val parametr = findViewById<LinearLayout>(R.id.first_arrow)
            parametr.x = findViewById<FrameLayout>(R.id.tab).width.toFloat()
            findViewById<LinearLayout>(R.id.first_arrow).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.orange))

            val anim = ResizeWidthAnimation(
                findViewById(R.id.toolbar_indicator), findViewById<FrameLayout>(R.id.tab).width * 2.00)
            anim.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation) { findViewById<LinearLayout>(R.id.first_arrow).visibility =
                    VISIBLE}
                override fun onAnimationEnd(animation: Animation) { findViewById<LinearLayout>(R.id.second_arrow).visibility =
                    GONE}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            findViewById<LinearLayout>(R.id.toolbar_indicator).startAnimation(anim)

    }


    /**
     * First step: the indicator's target is half a tab width, 150 px for a 300 px tab.
     */
    private fun initStateSocReg() {
         val anim = ResizeWidthAnimation(
         findViewById(R.id.toolbar_indicator), findViewById<FrameLayout>(R.id.tab).width.toDouble() / 2)
        anim.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
                findViewById<LinearLayout>(R.id.second_arrow).visibility =
                    VISIBLE
                // The offset here is twice the toolbar's own width, whereas the trade state
                // doubles the tab width.
                findViewById<LinearLayout>(R.id.second_arrow).x = width.toFloat() * 2
                findViewById<LinearLayout>(R.id.second_arrow).backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.toolbar_indicator_gray))
            }
            // The first arrow is hidden only once the resize finishes, so it stays visible while
            // the indicator animates.
            override fun onAnimationEnd(animation: Animation) { findViewById<LinearLayout>(R.id.first_arrow).visibility =
                GONE}
            override fun onAnimationRepeat(animation: Animation) {}
        })
        findViewById<LinearLayout>(R.id.toolbar_indicator).startAnimation(anim)
    }

    /**
     * Second step: same arrow handling as the first step, but the indicator's target is exactly
     * one tab width.
     */
    private fun initStateAccount() {
        val anim = ResizeWidthAnimation(
            findViewById(R.id.toolbar_indicator),
            findViewById<FrameLayout>(R.id.tab).width.toDouble())
        anim.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
                findViewById<LinearLayout>(R.id.second_arrow)
                    .visibility = VISIBLE
                findViewById<LinearLayout>(R.id.second_arrow).x = width.toFloat() * 2
                findViewById<LinearLayout>(R.id.second_arrow).backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.toolbar_indicator_gray))
            }
            override fun onAnimationEnd(animation: Animation) { findViewById<LinearLayout>(R.id.first_arrow).visibility =
                GONE}
            override fun onAnimationRepeat(animation: Animation) {}
        })
        findViewById<LinearLayout>(R.id.toolbar_indicator).startAnimation(anim)
    }

    /**
     * Last step: both arrows are placed at once, one and two tab widths in, and tinted orange. The
     * indicator's target is the tab width times widthLine, 750 px for a 300 px tab with the 2.5
     * passed by changeState.
     */
    private fun initStateTrade(widthLine: Double) {

        findViewById<LinearLayout>(R.id.first_arrow).x =
            findViewById<FrameLayout>(R.id.tab).width.toFloat()

        findViewById<LinearLayout>(R.id.second_arrow).visibility = VISIBLE

        findViewById<LinearLayout>(R.id.second_arrow).x =
            findViewById<FrameLayout>(R.id.tab).width.toFloat() * 2

        findViewById<LinearLayout>(R.id.second_arrow).backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.orange))
        findViewById<LinearLayout>(R.id.first_arrow).backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.orange))
        val anim = ResizeWidthAnimation(
        findViewById(R.id.toolbar_indicator),
            findViewById<FrameLayout>(R.id.tab).width * widthLine)

        // The animation is built for the indicator but started on fl_progress, looked up from the
        // window's root view rather than inside this toolbar; if no such view exists there, the
        // call fails.
        view.rootView.findViewById<View>(R.id.fl_progress).startAnimation(anim)
    }




    /**
     * Steps are not checked against the current one, so a step can be replayed or entered in any
     * order.
     */
    fun changeState(type: Int) {
        when (type) {
            SOCIAL_REG -> initStateSocReg()
            ACCOUNT -> initStateAccount()
            PLATFORM -> initStatePlatform()
            TRADE -> initStateTrade(2.5)
        }
    }
}
