/*
 * Shows a full-screen result panel after a question run, given a title, the total and correct
 * counts and the elapsed seconds. initView looks up the views and sizes spacers for the status and
 * navigation bars. loadData fills in the counts and picks a verdict badge. Both the close and OK
 * buttons only dismiss the panel, and the dismiss listener then runs the callback.
 */
package com.melnelix.peiyinkuangjapanese.ui.question.popupWind

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.extensions.setViewHeight
import app.extensions.setViewVisible
import app.extensions.setViewWidth
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.telriro.commonlib.view.customView.RTextView
import com.telriro.commonlib.view.popupWind.BasePopupWind
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

class QuestionBreakThroughResultPopupWind(context: Context,
        private val title: String?, private val allCount: Int,
        private val rightCount: Int, private val time: Int,
        private val callback: () -> Unit)
    : BasePopupWind(context), View.OnClickListener {

    private var tv_title: TextView? = null
    private var tv_all_count: TextView? = null
    private var tv_time: TextView? = null
    private var tv_right_count: TextView? = null
    private var tv_wrong_count: TextView? = null
    private var rtv_flag: RTextView? = null
    private var rtv_ok: RTextView? = null
    private var iv_close: View? = null

    /**
     * This block must stay below the view fields, because Kotlin runs initializers and init blocks
     * in source order. If it sat above them, the = null initializers would overwrite views found
     * during startInit.
     */
    init {
        startInit()
    }

    override fun inflateView(): Int {
        return R.layout.popupwind_question_break_through_result
    }

    override fun initView(contentView: View?) {
        tv_title = contentView?.findViewById(R.id.tv_title)
        tv_all_count = contentView?.findViewById(R.id.tv_all_count)
        tv_time = contentView?.findViewById(R.id.tv_time)
        tv_right_count = contentView?.findViewById(R.id.tv_right_count)
        tv_wrong_count = contentView?.findViewById(R.id.tv_wrong_count)
        rtv_flag = contentView?.findViewById(R.id.rtv_flag)
        rtv_ok = contentView?.findViewById(R.id.rtv_ok)
        iv_close = contentView?.findViewById(R.id.iv_close)

        // With clipping disabled and the window matching the parent, the v_state spacer set to the
        // status bar height keeps the content clear of the status bar.
        contentView?.findViewById<View>(R.id.v_state)?.setViewHeight(BarUtils.getStatusBarHeight())
        val isHasNavBar = BarUtils.isSupportNavBar()
        val contentActivity = GeneralUtils.getActivity(context)
        // The navigation spacer is sized and shown only when the device supports a navigation bar,
        // the context resolves to an activity, and the bar is currently visible.
        if (isHasNavBar && contentActivity != null) {
            val hasNavBar = BarUtils.isNavBarVisible(contentActivity)
            if (hasNavBar) {
                val navBar = contentView?.findViewById<View>(R.id.v_NavBar)
                //虚拟底部栏 高度
                navBar?.setViewHeight(BarUtils.getNavBarHeight())
                navBar?.setViewVisible(true)
            }
        }
        // Integer math: a 1080px-wide screen gives 1080 * 2 / 3 = 720px for the OK button.
        rtv_ok?.setViewWidth(ScreenUtils.getScreenWidth() * 2 / 3)
    }

    @SuppressLint("SetTextI18n")
    override fun loadData() {
        // The wrong count is derived, not passed in, and it picks the badge below: 0 is green, 1
        // is yellow, and any other value, including a negative one when rightCount exceeds
        // allCount, is red with the number shown. For example, 10 total and 7 right gives 错 3 题.
        val wrongCount = allCount - rightCount
        tv_title?.text = title
        tv_all_count?.text = "总题数：$allCount"
        tv_right_count?.text = "答题正确：$rightCount"
        tv_wrong_count?.text = "答题错误：$wrongCount"
        tv_time?.text = "耗时：${GeneralUtils.secondsFormat(time, true)}"
        if (wrongCount == 0) {
            rtv_flag?.borderColorNormal = GeneralUtils.getColors(R.color.green_21d486)
            rtv_flag?.text = "太棒了，全对！"
        } else when (wrongCount) {
            1 -> {
                rtv_flag?.borderColorNormal = GeneralUtils.getColors(R.color.yellow_ffb22f)
                rtv_flag?.text = "错 1 题，可惜了~"
            }
            else -> {
                rtv_flag?.borderColorNormal = GeneralUtils.getColors(R.color.red_ff512f)
                rtv_flag?.text = "错 $wrongCount 题，要继续加油哦~"
            }
        }
    }

    override fun setPopupProperty() {
        super.setPopupProperty()
        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = LinearLayout.LayoutParams.MATCH_PARENT
        isClippingEnabled = false
        // In PopupWindow, -1 selects the default animation, while 0 would turn animation off.
        animationStyle = -1
    }

    override fun setListener() {
        iv_close?.setOnClickListener(this)
        rtv_ok?.setOnClickListener(this)
        // The callback is tied to dismissal rather than to the buttons, so it also runs when the
        // panel closes by any other route.
        setOnDismissListener { callback() }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close, R.id.rtv_ok -> {
                dismiss()
            }
        }
    }

    override fun showCenter(parent: View, isFocus: Boolean) {
        showAtLocation(parent, Gravity.CENTER, 0, 0)
    }
}
