package com.lanrevex.copytrade.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.ServerError

/**
 * The app's general message: a long Snackbar on the given view. A null view shows nothing.
 */
@JvmName("showSnapMessageOf")
fun showSnapMessage(view: View?, message: String) {
    view?.showSnapMessage(message)
}

fun View.showSnapMessage(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

@JvmName("showErrorForFieldsOf")
fun showErrorForFields(view: View, throwable: Throwable?) {
    view.showErrorForFields(throwable)
}

/**
 * Shows the server's field errors: each key of ServerError.errors marks the view under this one
 * whose tag equals the key (a TextInputLayout or an EditText), and only the first message is shown.
 * The "_" key, and a key with no tagged view, goes to a snack message. A body that cannot be read
 * shows the server's message, or the generic server error.
 */
fun View.showErrorForFields(throwable: Throwable?) {
    val serverError = throwable?.convertToObject<ServerError>()
    val errors = serverError?.errors
    if (errors.isNullOrEmpty()) {
        showSnapMessage(serverError?.error ?: serverError?.message ?: context.getString(R.string.error_server))
        return
    }
    errors.forEach { (key, value) ->
        val message = ((value as? List<*>)?.firstOrNull() ?: value)?.toString() ?: return@forEach
        val field = if (key == ServerError.DEFAULT_KEY) null else findViewWithTag<View>(key)
        when (field) {
            is TextInputLayout -> field.error = message
            is TextView -> field.error = message
            else -> showSnapMessage(message)
        }
    }
}

/**
 * Calls back after every change of the text, setText included, with the view id and the new text.
 * Each call adds one more watcher.
 */
fun EditText.onChange(cb: (id: Int, text: String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            cb(id, s?.toString() ?: "")
        }
    })
}

@JvmName("onChangeOf")
fun onChange(editText: EditText, cb: (id: Int, text: String) -> Unit) {
    editText.onChange(cb)
}

/**
 * Runs the action on the keyboard's Done key or on Enter.
 */
fun EditText.onSubmit(action: () -> Unit) {
    setOnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE ||
            (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        ) {
            action()
            true
        } else {
            false
        }
    }
}

fun View.visible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * Edits the margins in place; a view whose layout params have no margins is left as it is.
 */
fun View.margins(block: ViewGroup.MarginLayoutParams.() -> Unit) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.block()
        layoutParams = it
    }
}

/**
 * Changes only the sides that are given.
 */
fun ViewGroup.MarginLayoutParams.changeMargins(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null
) {
    setMargins(left ?: leftMargin, top ?: topMargin, right ?: rightMargin, bottom ?: bottomMargin)
}

@JvmName("dpToIntPxOf")
fun dpToIntPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

fun Int.dpToIntPx(): Int = dpToIntPx(this)

/**
 * A size in sp converted to pixels.
 */
fun Float.toSp(): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

fun Context.drawableCompat(@DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(this, res)

@JvmName("drawableCompatOf")
fun drawableCompat(context: Context, @DrawableRes res: Int): Drawable? = context.drawableCompat(res)

/**
 * Sets the text from HTML; a null text gives an empty view.
 */
fun TextView.textHtml(html: String?) {
    text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}

fun EditText.textOrEmpty(): String = text?.toString() ?: ""

/**
 * Sets the text and puts the cursor at its end.
 */
fun EditText.setTextWithSelection(text: String) {
    setText(text)
    setSelection(this.text?.length ?: 0)
}

/**
 * Sets the text from HTML and makes each link call back with its url and its index among the
 * links, instead of opening the url.
 */
fun TextView.setTextWithHtmlCallback(html: String, onLinkClick: (url: String, index: Int) -> Unit) {
    val builder = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
    builder.getSpans(0, builder.length, URLSpan::class.java).forEachIndexed { index, span ->
        val start = builder.getSpanStart(span)
        val end = builder.getSpanEnd(span)
        val flags = builder.getSpanFlags(span)
        builder.removeSpan(span)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onLinkClick(span.url, index)
            }
        }, start, end, flags)
    }
    text = builder
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * The app's look for a TextInputLayout built in code: font and hint, error and helper text
 * appearance.
 */
fun TextInputLayout.setTextInputStyles() {
    typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
    setHintTextAppearance(R.style.TextInputHintAppearance)
    setErrorTextAppearance(R.style.TextInputErrorAppearance)
    setHelperTextTextAppearance(R.style.TextInputHelperAppearance)
}

@JvmName("setTextInputStylesOf")
fun setTextInputStyles(input: TextInputLayout) {
    input.setTextInputStyles()
}

/**
 * Meizu devices crash drawing an EditText hint inside a TextInputLayout, so each such hint is moved
 * to its layout, through the whole tree.
 */
fun ViewGroup.fixMEIZUText() {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is TextInputLayout) {
            child.editText?.let { editText ->
                if (!editText.hint.isNullOrEmpty()) {
                    child.hint = editText.hint
                    editText.hint = null
                }
            }
        }
        if (child is ViewGroup) child.fixMEIZUText()
    }
}

@JvmName("fixMEIZUTextOf")
fun fixMEIZUText(viewGroup: ViewGroup) {
    viewGroup.fixMEIZUText()
}

/**
 * Every view under this one (not itself) whose tag equals the given tag.
 */
fun ViewGroup.getViewsByTag(tag: Any): ArrayList<View> {
    val views = ArrayList<View>()
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child.tag == tag) views.add(child)
        if (child is ViewGroup) views.addAll(child.getViewsByTag(tag))
    }
    return views
}

fun ViewGroup.setVisibilityByTag(tag: Any, visibility: Int) {
    getViewsByTag(tag).forEach { it.visibility = visibility }
}
