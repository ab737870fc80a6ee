/*
 * Supplies the shared setup and display helpers for the popups here. startInit inflates the layout
 * a subclass names, lets the subclass bind views, and installs the result as full-width,
 * wrap-height, focusable content with a bottom animation and a transparent background. It then
 * calls setPopupProperty, setListener and loadData in that order. Each show method dims the window
 * with setBackgroundAlpha(0.7f) when dim is true, and subclasses restore the alpha on dismiss.
 * Views looked up by id are cached for the id-based setters.
 */
package com.telriro.commonlib.view.popupWind

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.telriro.commonlib.R
import com.telriro.commonlib.base.extension.click
import com.telriro.commonlib.base.extension.setBackgroundAlpha
import com.telriro.commonlib.base.extension.setVisible

/**
 * 弹窗
 */
abstract class BasePopupWind(context: Context) : PopupWindow(context) {
    protected var rootView: View? = null
    var context: Context = context

    /**
     * Subclasses call this from their own init block once their fields are ready. initView
     * receives the inflated view before it becomes contentView, so setListener and loadData can
     * rely on the views initView stored.
     */
    protected fun startInit() {
        rootView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(inflateView(), null)
        initView(rootView)
        contentView = rootView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        animationStyle = R.style.popupstyle_bottom
        setBackgroundDrawable(ColorDrawable(0))

        setPopupProperty()
        setListener()
        loadData()
    }

    abstract fun initView(view: View?)

    abstract fun loadData()

    abstract fun setListener()

    @LayoutRes
    abstract fun inflateView(): Int

    /**
     * Hook that runs after the default window settings and before setListener, so an override can
     * change them; the default does nothing.
     */
    protected open fun setPopupProperty(){}

    open fun showCenter(view: View, dim: Boolean = true) {
        showAtLocation(view, Gravity.CENTER, 0, 0)
        if (dim) context.setBackgroundAlpha(0.7f)
    }

    open fun showBottom(view: View, dim: Boolean = true) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
        if (dim) context.setBackgroundAlpha(0.7f)
    }

    /**
     * y comes before x in this signature but is passed to showAsDropDown in x, y order, so
     * showAsDrop(v, 20) shifts the popup 20 pixels down rather than right.
     */
    open fun showAsDrop(view: View, y: Int = 0, x: Int = 0, dim: Boolean = true) {
        showAsDropDown(view, x, y)
        if (dim) context.setBackgroundAlpha(0.7f)
    }

    open fun showAsDrop(view: View, dim: Boolean = true) {
        showAsDrop(view, 0, 0, dim)
        if (dim) context.setBackgroundAlpha(0.7f)
    }

    /**
     * Returns a cached view when one exists; otherwise it searches rootView and caches a hit,
     * while a miss returns null and is not cached, so a later call searches again.
     */
    open fun <T : View> getViewOrNull(@IdRes id: Int): T? {
        return views.get(id) as? T ?: run {
            val v = rootView?.findViewById<View>(id) ?: return null
            views.put(id, v)
            return v as? T
        }
    }

    private val views = SparseArray<View>()

    open fun setViewListener(id: Int, listener: (View) -> Unit) {
        getViewOrNull<View>(id)?.click { listener.invoke(it) }
    }

    open fun setText(id: Int, string: String) {
        getViewOrNull<TextView>(id)?.setText(string)
    }

    open fun setText(id: Int, string: SpannableString) {
        getViewOrNull<TextView>(id)?.text = string
    }

    open fun setVisible(id: Int, visible: Boolean) {
        getViewOrNull<View>(id)?.setVisible(visible)
    }
}
