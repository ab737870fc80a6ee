/*
 * Extension helpers for views, text views, contexts and list view holders. Several are paired with
 * a top-level function that takes the view as a parameter, which Java code can call directly. The
 * size setters edit the view's existing layout params and assign them back. The visibility helpers
 * switch only between VISIBLE and GONE. loadIcon passes a resolved URL to Glide.
 */
package app.extensions

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 显示或隐藏（GONE）
 */
fun View.setViewVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * The extension above already compiles to a static setViewVisible(View, boolean), so this function
 * of the same shape needs its own JVM name to avoid a signature clash; the same holds for the
 * other JvmName functions here.
 */
@JvmName("setViewVisibleOf")
fun setViewVisible(view: View, visible: Boolean) = view.setViewVisible(visible)

fun View.setVisible(visible: Boolean) = setViewVisible(visible)

@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = view.setViewVisible(visible)

/**
 * Only VISIBLE counts: INVISIBLE and GONE both give false, and the parent's visibility is not
 * checked.
 */
fun View.isViewVisible(): Boolean = visibility == View.VISIBLE

@JvmName("isViewVisibleOf")
fun isViewVisible(view: View): Boolean = view.isViewVisible()

fun View.setViewWidth(width: Int) {
    // A view with no layout params is left unchanged. Assigning the params back makes the view
    // request a new layout, which changing the field alone would not do.
    layoutParams?.let {
        it.width = width
        layoutParams = it
    }
}

@JvmName("setViewWidthOf")
fun setViewWidth(view: View, width: Int) = view.setViewWidth(width)

fun View.setViewHeight(height: Int) {
    layoutParams?.let {
        it.height = height
        layoutParams = it
    }
}

fun View.setViewSize(width: Int, height: Int) {
    layoutParams?.let {
        it.width = width
        it.height = height
        layoutParams = it
    }
}

fun TextView.setTextColorRes(@ColorRes id: Int) = setTextColor(ContextCompat.getColor(context, id))

/**
 * 文字左边的图标
 */
fun TextView.setTextDrawable(@DrawableRes id: Int) = setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0)

fun TextView.setDrawableRes(@DrawableRes id: Int) = setTextDrawable(id)

fun Context.getColor2(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun Context.getDimensionPixelSize(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

/**
 * 在主线程延迟[delayTime]毫秒执行[action]
 */
fun postDelayed2(delayTime: Long, action: () -> Unit) {
    // The action is wrapped in a new Runnable that is not returned, so the caller has no handle
    // with which to cancel it.
    MainThreadHandler.handler.postDelayed({ action() }, delayTime)
}

/**
 * 把[url]（相对地址会补全）的图片加载到列表项中 id 为[viewId]的 ImageView
 */
fun BaseViewHolder.loadIcon(context: Context, url: String, @IdRes viewId: Int) {
    // Glide.with(context) ties the load to that context's lifecycle, so with an Activity context
    // the request ends along with the page.
    Glide.with(context).load(url.toAbsoluteUrl()).into(getView<ImageView>(viewId))
}

fun loadImage(holder: BaseViewHolder, context: Context, url: String, @IdRes viewId: Int) =
    holder.loadIcon(context, url, viewId)
