/*
 * Helpers for Android views: they size a view through its existing LayoutParams, play enter and
 * exit animations on a top view, a dialog view and an optional right view, add input filters to an
 * EditText, and check whether a RecyclerView has stopped on its last item. The sizing helpers all
 * end in a write-back of layoutParams, which is what makes the view lay out again. Each filter
 * helper adds to the filters the EditText already has, so they can be combined.
 */
package com.telriro.commonlib.utils

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.telriro.commonlib.R
import java.util.regex.Pattern

object LayoutUtils {

    /**
     * 设置宽度为屏幕宽度一半
     */
    fun setLayoutWidthForScreenHalfWidth(view: View?) {
        // Integer division, so a 1081-pixel-wide screen gives 540.
        setLayoutWidth(view, ScreenUtils.getScreenWidth() / 2)
    }


    /**
     * 设置宽度为屏幕宽度
     */
    fun setLayoutWidthForScreenWidth(view: View?) {
        setLayoutWidth(view, ScreenUtils.getScreenWidth())
    }

    /**
     * 设置布局的宽度integer
     */
    fun setLayoutWidth(view: View?, width: Int) {
        // A null view, or a view that has no LayoutParams yet, is ignored without error. The width
        // is in pixels, but the MATCH_PARENT and WRAP_CONTENT constants also work.
        var view1 = view ?: return
        val layoutParams = view1.layoutParams
        if (layoutParams == null) return
        layoutParams.width = width
        // Reassigning the same params object is what makes the view request a new layout. Changing
        // the field alone would not be applied.
        view1!!.layoutParams = layoutParams
    }

    /**
     * 根据屏幕宽度设置View的宽度
     * @param view View
     * @param multiple Float 乘数
     */
    fun setLayoutWidthForMultiple(view: View?, multiple : Float) {
        if (view == null) return
        // Fractional pixels are truncated: a multiple of 0.3 on a 1080 px screen gives 324.0,
        // which becomes 324.
        val width = ScreenUtils.getScreenWidth() * multiple
        setLayoutWidth(view, width.toInt())
    }

    /**
     * 根据屏幕宽度设置View的高度
     * @param view View
     * @param multiple Float 乘数
     */
    fun setLayoutHeightForMultiple(view: View?, multiple : Float) {
        if (view == null) return
        // The height is derived from the screen width, not the screen height, so a multiple of 1
        // makes a square as wide as the screen.
        val height = ScreenUtils.getScreenWidth() * multiple
        setLayoutHeight(view, height.toInt())
    }


    /**
     * 设置布局的高度 Integer
     */
    fun setLayoutHeight(view: View?, height: Int) {
        var view1 = view ?: return
        val layoutParams = view1.layoutParams
        if (layoutParams == null) return
        layoutParams.height = height
        view1!!.layoutParams = layoutParams
    }

    /**
     * Sets both dimensions with one write-back. The null handling is the same as in
     * setLayoutWidth.
     */
    fun setLayoutParams(view: View?, width: Int, height: Int) {
        var view = view
        view = view ?: return

        val layoutParams = view.layoutParams
        if (layoutParams == null) return
        layoutParams.width = width
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    /**
     * 展示对话框
     * @param isEnter  进入/退出
     * @param topView 顶部view
     * @param dialogView 对话框view
     * @param duration 时长
     * @param rightView 右边View
     */
    fun showAnim(context: Context, isEnter: Boolean, topView: View?, dialogView: View?, duration : Long = 300L, rightView : View? = null) {
        // If either the top view or the dialog view is null, nothing animates, including
        // rightView.
        val topView1 = topView ?: return
        val dialogView1 = dialogView ?: return

        // Clearing first cancels any animation still running, so the new one starts from its own
        // initial state.
        topView1.clearAnimation()
        dialogView1.clearAnimation()
        if (isEnter) {
            //进入
            val dialogEnter = AnimationUtils.loadAnimation(context, R.anim.dialog_enter)
            // The duration argument overrides the duration defined in the animation resource.
            dialogEnter.duration = duration
            dialogView1.startAnimation(dialogEnter)

            val animTpoEnter = AnimationUtils.loadAnimation(context, R.anim.anim_top_enter)
            animTpoEnter.duration = duration
            topView1.startAnimation(animTpoEnter)

            if (rightView != null){
                val animRightEnter = AnimationUtils.loadAnimation(context, R.anim.dialog_right_enter)
                animRightEnter.duration = duration
                rightView.startAnimation(animRightEnter)
            }
        } else {
            //退出
            val dialogExit = AnimationUtils.loadAnimation(context, R.anim.dialog_exit)
            dialogExit.duration = duration
            dialogView1.startAnimation(dialogExit)

            val animTpoExit = AnimationUtils.loadAnimation(context, R.anim.anim_top_exit)
            animTpoExit.duration = duration
            topView1.startAnimation(animTpoExit)

            if (rightView != null){
                val animRightExit = AnimationUtils.loadAnimation(context, R.anim.dialog_right_exit)
                animRightExit.duration = duration
                rightView.startAnimation(animRightExit)
            }


            //300ms 后重新播放进入动画
            ThreadUtils.runOnUiThreadDelayed({
                // The delay is a fixed 300 ms, not the duration argument, so with a duration of
                // 500 the exit animation is interrupted by this replay. The posted block holds the
                // context and the views until it runs.
                topView1.clearAnimation()
                dialogView1.clearAnimation()
                val dialogEnter = AnimationUtils.loadAnimation(context, R.anim.dialog_enter)
                dialogEnter.duration = duration
                dialogView1.startAnimation(dialogEnter)

                val animTpoEnter = AnimationUtils.loadAnimation(context, R.anim.anim_top_enter)
                animTpoEnter.duration = duration
                topView1.startAnimation(animTpoEnter)

                if (rightView != null){
                    val animRightEnter = AnimationUtils.loadAnimation(context, R.anim.dialog_right_enter)
                    animRightEnter.duration = duration
                    rightView.startAnimation(animRightEnter)
                }

            }, 300)
        }
    }


    /**
     * 设置edittext 不能输入表情或 特殊字符
     */
    fun setEditTextEmojiInputSpeChat(editText: EditText) {
        // If any inserted character is a UTF-16 surrogate, the whole inserted chunk is dropped by
        // returning "". Surrogates cover code points above U+FFFF, such as most emoji, so pasting
        // "hi😀" inserts nothing. Returning null accepts the input as it is.
        val filter =
            InputFilter { source, start, end, dest, dstart, dend ->
                for (index in start until end) {
                    val type = Character.getType(source[index])
                    if (type == Character.SURROGATE.toInt()) {
                        return@InputFilter ""
                    }
                }
                null
            }

        // Appending keeps existing filters such as a length limit. Calling this twice adds a
        // second, identical filter.
        editText.filters = editText.filters + filter

    }

    /**
     * 设置edittext 不能输入特殊字符
     */
    fun setEditTextInhibitInputSpeChat(editText: EditText) {
        val filter =
            InputFilter { source, start, end, dest, dstart, dend ->
                val speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
                val pattern = Pattern.compile(speChat)
                val matcher = pattern.matcher(source.toString())
                if (matcher.find()) return@InputFilter ""
                return@InputFilter null
            }

        editText.filters = editText.filters + filter
    }

    /**
     * 设置edittext 不能输入空格
     */
    fun setEditTextInhibitInputSpace(editText: EditText) {
        val filter =
            InputFilter { source, start, end, dest, dstart, dend ->
                  val text = source.subSequence(start, end).toString()
                  if (text.contains(" ")) return@InputFilter text.replace(" ", "")
                  return@InputFilter null
            }

        editText.filters = editText.filters + filter

    }

    /**
     * 判断 RecyclerView 滑动至底部, 加载更多的判断 Flow RecyclerView
     */
    fun getGridRcvIsLoadMore(recyclerView: RecyclerView, newState: Int) : Boolean{
        // Preconditions: the adapter must be set and the layout manager must be a
        // GridLayoutManager. Otherwise the !! or the cast throws.
        val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager?
        val itemCount = recyclerView.adapter!!.itemCount
        val lastVisibleItemPosition = gridLayoutManager!!.findLastVisibleItemPosition()
        val childCount = recyclerView.childCount

        // With 20 items, this is true once scrolling is idle and position 19 is visible. For an
        // empty adapter, both sides of the equality are -1 (NO_POSITION), so the childCount check
        // is what keeps the result false.
        return (newState  == RecyclerView.SCROLL_STATE_IDLE
                && lastVisibleItemPosition == itemCount - 1
                && childCount > 0)
    }

    /**
     * 判断 RecyclerView 滑动至底部, 加载更多的判断 Flow RecyclerView
     */
    fun getLinerRcvIsLoadMore(recyclerView: RecyclerView, newState: Int) : Boolean{
        // Because GridLayoutManager extends LinearLayoutManager, this variant also accepts grid
        // lists.
        val linerLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
        val itemCount = recyclerView.adapter!!.itemCount
        val lastVisibleItemPosition = linerLayoutManager!!.findLastVisibleItemPosition()
        val childCount = recyclerView.childCount

        return (newState  == RecyclerView.SCROLL_STATE_IDLE
                && lastVisibleItemPosition == itemCount - 1
                && childCount > 0)
    }


}
