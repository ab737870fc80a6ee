/*
 * Shows a full-screen popup with a unit test's title, question total, correct and wrong counts and
 * the time taken. The init block calls BasePopupWind's startInit. initView binds the views and
 * sizes the status-bar and navigation-bar spacers. loadData fills in the texts, and setListener
 * wires both buttons to dismiss. Every dismissal, whatever its cause, runs the caller's callback.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.popupWind

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.telriro.commonlib.base.extension.setLayoutHeight
import com.telriro.commonlib.base.extension.setLayoutWidth
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.view.customView.RTextView
import com.telriro.commonlib.view.popupWind.BasePopupWind
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

/**
 * 描述：课程单元测试结果弹窗
 */
class CourseUnitQuestionResultPopupWind(context: Context,private val title:String?,
                                        private val allCount:Int,
                                        private val rightCount:Int,
                                        private val time:Int,
                                        private val callback:()->Unit) : BasePopupWind(context),View.OnClickListener{
    private var tv_title: TextView? = null
    private var tv_all_count: TextView? = null
    private var tv_right_count: TextView? = null
    private var tv_wrong_count: TextView? = null
    private var tv_time: TextView? = null

    private var rtv_ok: RTextView? = null
    private var iv_close: View? = null

    /**
     * Sits after the view fields, so their null initializers have already run before startInit and
     * cannot overwrite views assigned during it.
     */
    init {
        startInit()
    }

    override fun initView(view: View?) {
        tv_title = view?.findViewById(R.id.tv_title)
        tv_all_count = view?.findViewById(R.id.tv_all_count)
        tv_time = view?.findViewById(R.id.tv_time)
        tv_right_count = view?.findViewById(R.id.tv_right_count)
        tv_wrong_count = view?.findViewById(R.id.tv_wrong_count)

        rtv_ok = view?.findViewById(R.id.rtv_ok)
        iv_close = view?.findViewById(R.id.iv_close)

        // The popup fills the screen without clipping, so this spacer takes the status bar's
        // height to keep content below it.
        view?.findViewById<View>(R.id.v_state)?.setLayoutHeight(BarUtils.getStatusBarHeight())

        // The navigation-bar spacer is sized and shown only when an activity can be found and its
        // navigation bar is supported and visible; otherwise the layout's own setting stands.
        GeneralUtils.getActivity(context)?.let {
            if (BarUtils.isSupportNavBar() && BarUtils.isNavBarVisible(it)){
                view?.findViewById<View>(R.id.v_NavBar)?.setLayoutHeight(BarUtils.getNavBarHeight())
                view?.findViewById<View>(R.id.v_NavBar)?.setVisible(true)
            }
        }
        // Two thirds of ScreenUtils.getAppScreenWidth(), rounded down by integer division: 1080 gives 720.
        val width = ScreenUtils.getAppScreenWidth() * 2 / 3
        rtv_ok?.setLayoutWidth(width)
    }

    override fun loadData() {
        tv_title?.text = title
        tv_all_count?.text = "总题数：$allCount"
        tv_right_count?.text = "答题正确：$rightCount"
        // Wrong answers are derived rather than passed in: 10 total with 7 right shows 3.
        tv_wrong_count?.text = "答题错误：${allCount - rightCount}"
        // time goes to GeneralUtils.secondsFormat with the flag true.
        tv_time?.text = "耗时：${GeneralUtils.secondsFormat(time, true)}"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close,R.id.rtv_ok -> {
                dismiss()
            }
        }
    }

    override fun setListener() {
        iv_close?.setOnClickListener(this)
        rtv_ok?.setOnClickListener(this)
        // Fires on every dismissal, whether from either button or from elsewhere.
        setOnDismissListener {
            callback()
        }
    }

    override fun setPopupProperty() {
        super.setPopupProperty()
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Lets the full-screen window extend under the system bars, which the spacers then pad.
        isClippingEnabled = false
        animationStyle = -1
    }

    override fun inflateView(): Int {
        return R.layout.popupwind_course_unit_question_result
    }

    override fun showCenter(anchorView: View, islightnessContext: Boolean) {
        // Always centred with no offset; islightnessContext is not used.
        showAtLocation(anchorView,Gravity.CENTER,0,0)
    }
}
