/*
 * Builds a two-colour button view that reads its text, style, corners and starting enabled state
 * from XML attributes and ignores clicks while disabled. init fills enabled and disabled colour
 * pairs for the chosen style, then createLayout inflates the layout and paints the starting state.
 * enableButton and disableButton flip the flag and animate between the pairs. Clicks on the inner
 * root view arrive at onClick, which forwards them to the stored listener only when enabled.
 */
package com.lanrevex.copytrade.customs

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.utils.animColor
import kotlinx.android.synthetic.main.view_my_button.view.*

class MyButton : FrameLayout, View.OnClickListener {
    private var _type = 0
    private var _isEnable = false
    private var _isEnableCorner = true
    private var _btnText: String? = ""
    private var view: View? = null
    // In both arrays, index 0 holds the enabled colour and index 1 the disabled one.
    private var backgroundBtn = arrayOf(0, 0)
    private var textColor = arrayOf(0, 0)
    private val myContext: Context

    constructor(context: Context) : super(context) {
        myContext = context
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        myContext = context
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        myContext = context
        init(attrs, defStyle)
    }
private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Values are read by position within R.styleable.MyButton; with null attrs, as from the
        // one-argument constructor, every read falls back to its default.
        val attributtes = context.obtainStyledAttributes(attrs, R.styleable.MyButton, defStyle, 0)
        attributtes.apply {
            // Any type other than GREEN_STYLE selects the orange palette below, not only
            // GOLD_STYLE.
            _type = getInteger(3, GREEN_STYLE)
            _isEnable = getBoolean(2, false)
            _isEnableCorner = getBoolean(1, true)
            _btnText = getString(0)
        }
        if (_type == GREEN_STYLE) {
            backgroundBtn[0] = ContextCompat.getColor(myContext, R.color.green_default)
            backgroundBtn[1] = ContextCompat.getColor(myContext, R.color.disable_blue)

            textColor[0] = ContextCompat.getColor(myContext, R.color.white)
            textColor[1] = ContextCompat.getColor(myContext, R.color.white)
        } else{
            backgroundBtn[0] = ContextCompat.getColor(myContext, R.color.orange)
            backgroundBtn[1] = ContextCompat.getColor(myContext, R.color.disable_blue2)

            textColor[0] = ContextCompat.getColor(myContext, R.color.orange2)
            textColor[1] = ContextCompat.getColor(myContext, R.color.text_color_gray)
        }

        // Colours must be filled before this call, because createLayout runs animateButton; the
        // typed array is recycled only after its values are copied out.
        createLayout()
        attributtes.recycle()
    }

    private fun createLayout() {
        view = inflate(myContext, R.layout.view_my_button, this)
        flButtonRoot?.setOnClickListener(this)
        tvButtonText.text = _btnText
        if (!_isEnableCorner)
        flButtonRoot?.background = ContextCompat.getDrawable(myContext, R.drawable.background_btn_without_corner)
        // The starting state is animated too: a button created disabled fades from the enabled
        // colours to the disabled ones rather than appearing in them at once.
        animateButton(if (!_isEnable) DISABLE_MODE else ENABLE_MODE)
    }

    fun setText(buttonText: String?) {
        // A null argument is displayed as the text null, since toString on a null String? yields
        // that string.
        view?.tvButtonText?.text = buttonText.toString()
    }

    private var onClickListener: OnClickListener? = null
    override fun onClick(v: View?) {
        if (!_isEnable) return
        onClickListener?.onClick(v)
    }

    // The listener is stored here instead of being handed to the frame, so it is reached only
    // through onClick and its enabled check.
    override fun setOnClickListener(l: OnClickListener?) {
        onClickListener = l
    }

    fun enableButton() {
        // The guard avoids replaying the colour animation when the state does not change.
        if (_isEnable) return
        _isEnable = true
        animateButton(ENABLE_MODE)
    }

    fun disableButton() {
        if (!_isEnable) return
        _isEnable = false
        animateButton(DISABLE_MODE)
    }

    private fun animateButton(mode: Int) {
        // Анимируем цвет фона кнопки (маске) и текта внутри кнопки
        val targetBtnView = view?.flButtonRoot
        val targetText = view?.tvButtonText
        // Enabling animates from the disabled to the enabled colours, with duration 200 for the
        // background and 300 for the text; disabling runs the same pairs in reverse.
        if (mode == ENABLE_MODE) {
            targetBtnView?.animColor(backgroundBtn[1], backgroundBtn[0], 200) { view, animator ->
                view?.backgroundTintList = ColorStateList.valueOf(animator.animatedValue as Int)
            }

            targetText?.animColor(textColor[1], textColor[0], 300) { view, animator ->
                (view as? TextView)?.setTextColor(animator.animatedValue as Int) }
            return
        }

        targetBtnView?.animColor(backgroundBtn[0], backgroundBtn[1], 200) { view, animator ->
            view?.backgroundTintList = ColorStateList.valueOf(animator.animatedValue as Int)
        }


        targetText?.animColor(textColor[0], textColor[1], 300) { view, animator ->
            (view as? TextView)?.setTextColor(animator.animatedValue as Int) }
    }

    companion object {
        private const val GREEN_STYLE = 0
        private const val GOLD_STYLE = 1
        private const val ENABLE_MODE = 0
        private const val DISABLE_MODE = 1
    }
}
