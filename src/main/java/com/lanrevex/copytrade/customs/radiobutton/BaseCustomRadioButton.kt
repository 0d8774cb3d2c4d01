/*
 * Base for option views that inflate their own layout into themselves and put off subclass set-up
 * until the view tree is ready. All constructors go through init, which stores the styled
 * attributes. setUp then runs the subclass hooks once, on whichever of onFinishInflate or
 * onAttachedToWindow comes first, and frees the attributes. A click walks up the parents to the
 * nearest CustomRadioGroup, which coordinates the selection.
 */
package com.lanrevex.copytrade.customs.radiobutton

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.LayoutRes

/**
 * A selectable option of a CustomRadioGroup, built from its own layout. Its views are set up once
 * inflation is done (or, when made in code, once it is attached): bindViews, initAttributes,
 * populateViews, then the unselected state. The attributes in a are read only in initAttributes;
 * a is null when there are no attributes.
 * A click selects it through the enclosing CustomRadioGroup.
 */
abstract class BaseCustomRadioButton : LinearLayout {
    protected var a: TypedArray? = null
    /**
     * Guards setUp, so an inflated button set up in onFinishInflate is not reset to unselected
     * when it is later attached, and a code-made one is not reset when attached a second time.
     */
    private var isSetUp = false

    constructor(context: Context, @LayoutRes layout: Int, styleable: IntArray) : super(context) {
        init(null, 0, layout, styleable)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        @LayoutRes layout: Int,
        styleable: IntArray
    ) : super(context, attrs) {
        init(attrs, 0, layout, styleable)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        @LayoutRes layout: Int,
        styleable: IntArray
    ) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr, layout, styleable)
    }

    abstract fun bindViews()

    abstract fun initAttributes()

    abstract fun populateViews()

    abstract fun setButtonToUnselectedState()

    abstract fun setButtonToSelectedState()

    private fun init(attrs: AttributeSet?, defStyleAttr: Int, @LayoutRes layout: Int, styleable: IntArray) {
        orientation = VERTICAL
        View.inflate(context, layout, this)
        // defStyleRes is 0, so defaults come only from the attrs and defStyleAttr; the array is
        // recycled in setUp right after initAttributes.
        a = attrs?.let { context.obtainStyledAttributes(it, styleable, defStyleAttr, 0) }
        setOnClickListener { select() }
    }

    // The set-up runs here and not in the constructor, so the subclass's own fields are
    // initialised before bindViews fills them.
    override fun onFinishInflate() {
        super.onFinishInflate()
        setUp()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setUp()
    }

    private fun setUp() {
        if (isSetUp) return
        isSetUp = true
        bindViews()
        initAttributes()
        a?.recycle()
        a = null
        populateViews()
        setButtonToUnselectedState()
    }

    /**
     * onButtonClick returns Unit, so the fallback runs only when no CustomRadioGroup encloses the
     * button; the button then just marks itself selected.
     */
    private fun select() {
        var group = parent
        while (group != null && group !is CustomRadioGroup) {
            group = group.parent
        }
        (group as? CustomRadioGroup)?.onButtonClick(this) ?: setButtonToSelectedState()
    }
}
