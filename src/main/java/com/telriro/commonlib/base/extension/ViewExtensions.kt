/*
 * Extension functions for Android views, text views, edit texts and a wheel picker, each acting on
 * its receiver with no shared state between them. Text styling functions OR flags into the view's
 * own Paint, so the style stays for every later draw of that view. Size setters read, change and
 * reassign the existing layoutParams, and do nothing while the view has none, so they work only
 * after inflation or after the view is added to a parent. Drawable helpers mostly set a drawable's
 * bounds to its minimum size before passing it to setCompoundDrawables, which uses the bounds the
 * drawable already has.
 */
package com.telriro.commonlib.base.extension

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.Selection
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.ObjectUtils
import com.contrarywind.view.WheelView
import com.google.android.material.snackbar.Snackbar

/** 加粗 */
fun TextView.bold() {
    // Fake bold thickens the stroke through the paint, so it works even when the font has no bold
    // face.
    paint.isFakeBoldText = true
    paint.isAntiAlias = true
}

/** 下划线 */
fun TextView.underLine() {
    // The bitwise OR keeps flags already set, so underLine and deleteLine can be combined on one
    // view.
    paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
    paint.isAntiAlias = true
}

/** 中划线 */
fun TextView.deleteLine() {
    paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    paint.isAntiAlias = true
}

fun View.getBitmap(): Bitmap {
    // This uses the current width and height, so calling it before layout, when either is 0, makes
    // createBitmap throw IllegalArgumentException.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // 将View绘制到bitmap上
    val canvas = Canvas(bitmap)
    draw(canvas)
    canvas.save()
    return bitmap

}


/**
 * 点击事件
 */
fun <T : View> T.click(block: (T) -> Unit) {
    // The listener receives a plain View, and the cast gives block the receiver's own type T.
    setOnClickListener {
        block(it as T)
    }
}


/**
 * 长按
 */
fun <T : View> T.longClick(block: (T) -> Boolean) {
    // The Boolean from block is returned to the system as whether the long click was consumed.
    setOnLongClickListener {
        block(it as T)
    }
}


/**
 * 设置高
 */
fun View.setHeight(height: Int) {
    val params = layoutParams
    // Reassigning layoutParams, rather than only mutating them, makes the view request a new
    // layout.
    if (params != null) {
        params.height = height
        layoutParams = params
    }
}

/**
 * 设置宽
 */
fun View.setWidth(width: Int) {
    val params = layoutParams
    if (params != null) {
        params.width = width
        layoutParams = params
    }
}


/**
 * 获取颜色
 */
fun Context.getColors(@ColorRes colorRes: Int): Int {
    return ResourcesCompat.getColor(resources, colorRes, null)
}

/**
 * The extension already compiles to a static getColors(Context, int), so this top-level function
 * needs another JVM name to avoid a signature clash.
 */
@JvmName("getColorsOf")
fun getColors(context: Context, @ColorRes colorRes: Int): Int = context.getColors(colorRes)


fun WheelView.getContent(index: Int): String {
    // A null item gives an empty string, and ObjectUtils also falls back to an empty string.
    val item = adapter.getItem(index) ?: return ""
    return ObjectUtils.toString(item, "")
}

/**
 * 设置SelectorTextColor
 */
fun TextView.setSelectorTextColor(
    colorStringNormal: String,
    colorStringSelected: String
) {
    // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
    // IllegalArgumentException on any other string.
    val colorNormal = Color.parseColor(colorStringNormal)
    val colorSelected = Color.parseColor(colorStringSelected)
    setSelectorTextColor(colorNormal, colorSelected)
}

/**
 * 设置SelectorTextColor
 */
fun TextView.setSelectorTextColor(colorNormal: Int, colorSelected: Int) {
    // ColorStateList uses the first state set that matches, and the empty set matches every state,
    // so it must come last; a selected view gets colorSelected and any other view gets
    // colorNormal.
    val states = arrayOf(
        intArrayOf(android.R.attr.state_selected),
        intArrayOf()
    )
    val colors = intArrayOf(colorSelected, colorNormal)
    setTextColor(ColorStateList(states, colors))
}


//view内边距
fun View.updatePadding(
    start: Int = paddingStart,
    top: Int = paddingTop,
    end: Int = paddingEnd,
    bottom: Int = paddingBottom
) = setPaddingRelative(start, top, end, bottom)


/**
 * Only MarginLayoutParams receive the margins; for other params nothing changes, although
 * requestLayout still runs.
 */
fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(left, top, right, bottom)
    // Changing the params in place does not schedule a layout, so this call is needed to apply the
    // margins.
    requestLayout()
}

/**
 * 设置宽高
 */
fun View.setLayoutParams(width: Int, height: Int) {
    // width and height may be pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
    val params = layoutParams ?: return
    params.width = width
    params.height = height
    layoutParams = params
}

/**
 * 设置宽
 */
fun View.setLayoutWidth(width: Int) {
    val params = layoutParams ?: return
    params.width = width
    layoutParams = params
}

/**
 * 设置高
 */
fun View.setLayoutHeight(height: Int) {
    val params = layoutParams ?: return
    params.height = height
    layoutParams = params
}

fun TextView.getTextString(): String {
    return text.toString()
}

fun TextView.isTextEmpty() :Boolean {
    return text.toString().isEmpty()
}
fun TextView.isTextNotEmpty() :Boolean {
    return text.toString().isNotEmpty()
}


fun View.hideKeyboard(): Boolean {
    try {
        // Hiding goes by the window token, not by focus, so any attached view in the window can
        // close the keyboard.
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    } catch (ignored: RuntimeException) {
    }
    // false means the keyboard was not hidden or the call threw a RuntimeException, which is
    // swallowed.
    return false
}


/**
 * 显示键盘
 */
fun View.showKeyboard() {

    val inputManager = this.context
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    inputManager.showSoftInput(this, 0)
    this.requestFocus()

}

//防止输入特殊字符的表情
fun EditText.setEditTextEmojiInputSpeChat() {
    // Appending keeps any filters already set, such as a length limit, and each call adds one more
    // filter.
    filters = filters + InputFilter { source, start, end, _, _, _ ->
        for (i in start until end) {
            val type: Int = Character.getType(source[i])
            // Any UTF-16 surrogate, which covers emoji and every other character outside the BMP,
            // makes the filter return "", dropping the whole inserted chunk. Returning null keeps
            // the input unchanged.
            if (type == Character.SURROGATE.toInt()) {
                return@InputFilter ""
            }
        }
        null
    }
}

fun View.setVisible(visible: Boolean) {
    // Hidden views use GONE, so they take no layout space, and isVisible treats both INVISIBLE and
    // GONE as not visible.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}


fun TextView.drawableLeft(iconId: Int) {

    val drawable = ResourcesCompat.getDrawable(resources, iconId, null)
    // A missing drawable gives null, and the text view then shows no left drawable.
    drawable?.run { setBounds(0, 0, minimumWidth, minimumHeight) }
    setCompoundDrawables(drawable, null, null, null)
}

//设置光标在最后
fun EditText.setSelectionToEnd() {
    // This places the cursor after the last character, or at 0 for empty text.
    Selection.setSelection(text, text.length)
}

/**
 * 设置左侧icon
 */
fun TextView.drawableLeft(drawable: Drawable?) {
    // The drawable is used with whatever bounds it already has.
    setCompoundDrawables(drawable, null, null, null)
}

/**
 * 右侧icon
 */
fun TextView.drawableRight(drawable: Drawable?) {
    drawable?.run { setBounds(0, 0, minimumWidth, minimumHeight) }
    setCompoundDrawables(null, null, drawable, null)
}

/**
 * 右侧icon
 */
fun TextView.drawableRight(iconId: Int) {
    val drawable = ResourcesCompat.getDrawable(resources, iconId, null)
    drawable?.run { setBounds(0, 0, minimumWidth, minimumHeight) }
    setCompoundDrawables(null, null, drawable, null)
}


/**
 * 显示snackbar
 */
fun View.showSnackBar(snackBarText: String, timeLength: Int) {
    // timeLength takes Snackbar.LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or a duration in
    // milliseconds.
    Snackbar.make(this, snackBarText, timeLength).show()
}
