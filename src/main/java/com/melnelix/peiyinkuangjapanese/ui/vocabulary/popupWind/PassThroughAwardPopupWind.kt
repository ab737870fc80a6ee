/*
 * Shows a full-screen popup that reports either one granted reward or the result of a level
 * attempt, filled from a loosely typed map. initView binds and sizes the views, loadData fills the
 * text and picks one of four animation cases for showAnim, and setListener wires the buttons and
 * the dismiss handling. loadData reads the views bound in initView, so it must run after it.
 * Animations are Lottie compositions loaded from assets after a short UI-thread delay. On
 * dismissal the callback receives 1 or 2 and every animation is cancelled.
 */
package com.melnelix.peiyinkuangjapanese.ui.vocabulary.popupWind

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx
import app.extensions.getTypedValue
import app.extensions.setTextColorRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setLayoutHeight
import com.telriro.commonlib.base.extension.setLayoutParams
import com.telriro.commonlib.base.extension.setLayoutWidth
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.base.listener.OnItemClickListener
import com.telriro.commonlib.utils.ImageLoader
import com.telriro.commonlib.view.customView.RTextView
import com.telriro.commonlib.view.popupWind.BasePopupWind
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.RefreshLevelListEvent
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration

/**
 * desc   : 闯关结果、奖励发放结果弹窗
 */

class PassThroughAwardPopupWind(
    context: Context,
    private val isOneResult: Boolean,
    private val data: Map<*, *>,
    private val callback: OnItemClickListener) : BasePopupWind(context), View.OnClickListener {
    /**
     * All views are nullable because findViewById fills them in initView; an id missing from the
     * layout leaves a field null, and every later ?. call on it is silently skipped.
     */
    private var tv_title: TextView? = null
    private var tv_award_title: TextView? = null
    private var tv_tips: TextView? = null
    private var rcv_awards: RecyclerView? = null
    private var rtv_login: RTextView? = null
    private var iv_close: View? = null

    /**
     * lottie_award shows the reward or failure animation, while lottie_anim_1 and lottie_anim_2
     * both play the same pass animation.
     */
    private var lottie_award: LottieAnimationView? = null
    private var lottie_anim_1: LottieAnimationView? = null
    private var lottie_anim_2: LottieAnimationView? = null

    init {
        startInit()
    }

    /**
     * Runs from the dismiss listener, so no animation keeps playing once the popup is gone.
     */
    private fun destroy(){
        lottie_award?.cancelAnimation()
        lottie_anim_1?.cancelAnimation()
        lottie_anim_2?.cancelAnimation()
    }

    /**
     * Loading is asynchronous: the try only covers starting the load, and the listener is a
     * success listener, so a composition that fails to load just leaves the view unchanged.
     */
    private fun loadAwardJsonAnimData(url:String, anim: LottieAnimationView?) {
        if(anim == null) return
        try {
            anim.removeAllAnimatorListeners()
            LottieCompositionFactory.fromAsset(context,url).addListener {
                if (it != null){
                    anim.cancelAnimation()
                    anim.setComposition(it)
                    anim.playAnimation()
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Loads one composition and hands the same instance to both pass views, so they show identical
     * frames.
     */
    private fun loadPassJsonAnimData(url:String) {
        try {
            lottie_anim_1?.removeAllAnimatorListeners()
            lottie_anim_2?.removeAllAnimatorListeners()

            LottieCompositionFactory.fromAsset(context,url).addListener {
                if (it != null){
                    lottie_anim_1?.cancelAnimation()
                    lottie_anim_1?.setComposition(it)

                    lottie_anim_2?.cancelAnimation()
                    lottie_anim_2?.setComposition(it)

                    // Both views are given the composition before either starts, so they begin
                    // playing in the same callback.
                    lottie_anim_1?.playAnimation()
                    lottie_anim_2?.playAnimation()
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Case 0 is a reward grant, 1 a pass with no reward, 2 a pass with rewards, and 3 a failure;
     * any other value does nothing. repeatCount 0 plays once, while -1 loops the failure animation
     * until destroy cancels it.
     */
    private fun showAnim(i: Int){
        when (i){
            0 -> { //奖励发放
                ThreadUtils.runOnUiThreadDelayed({
                    lottie_award?.repeatCount = 0
                    loadAwardJsonAnimData("anim_award_receive.json",lottie_award)
                },300)
            }

            1 -> { //闯关成功，无奖励
                ThreadUtils.runOnUiThreadDelayed({
                    // With no reward, lottie_award shows a static image instead of an animation,
                    // and only the two pass views animate.
                    lottie_award?.setImageResource(R.mipmap.sk_ic_break_through_success)
                    loadPassJsonAnimData("anim_break_through_success.json")
                },100)
            }

            2 -> { //闯关成功，有奖励
                ThreadUtils.runOnUiThreadDelayed({
                    lottie_award?.repeatCount = 0
                    loadAwardJsonAnimData("anim_award_receive.json",lottie_award)
                    loadPassJsonAnimData("anim_break_through_success.json")
                },300)
            }

            3 -> { //闯关失败
                ThreadUtils.runOnUiThreadDelayed({
                    lottie_award?.repeatCount = -1
                    loadAwardJsonAnimData("anim_break_through_fail.json",lottie_award)
                },300)
            }
        }
    }

    override fun initView(view: View?) {
        tv_title = view?.findViewById(R.id.tv_title)
        tv_award_title = view?.findViewById(R.id.tv_award_title)
        tv_tips = view?.findViewById(R.id.tv_tips)
        rcv_awards = view?.findViewById(R.id.rcv_awards)
        rtv_login = view?.findViewById(R.id.rtv_login)
        iv_close = view?.findViewById(R.id.iv_close)
        lottie_award = view?.findViewById(R.id.lottie_award)
        lottie_anim_1 = view?.findViewById(R.id.lottie_anim_1)
        lottie_anim_2 = view?.findViewById(R.id.lottie_anim_2)

        // The popup is not clipped and can draw under the status bar, so this spacer pushes
        // content below it.
        view?.findViewById<View?>(R.id.v_state)?.setLayoutHeight(BarUtils.getStatusBarHeight())

        val activity = GeneralUtils.getActivity(context)
        // The navigation bar spacer is sized and shown only when an activity is found and the bar
        // is visible; otherwise it keeps its layout defaults.
        if (BarUtils.isSupportNavBar() && activity != null && BarUtils.isNavBarVisible(activity)){
            view?.findViewById<View>(R.id.v_NavBar)?.run {
                setLayoutHeight(BarUtils.getNavBarHeight())
                setVisible(true)
            }
        }
        // Multiplying before the integer division keeps precision. If ScreenUtils.getAppScreenWidth() returns 1080, imgW
        // is 720 and parentW is 540.
        val imgW  = (ScreenUtils.getAppScreenWidth() * 2) / 3
        val parentW = ScreenUtils.getAppScreenWidth() / 2
        view?.run {
            findViewById<View?>(R.id.fl_parent)?.setLayoutHeight(imgW)
            findViewById<View?>(R.id.ll_parent)?.setLayoutHeight(parentW)
        }
        // The award animation is a square as wide as the frame is tall, and the button matches
        // that width.
        lottie_award?.setLayoutParams(imgW,imgW)
        rtv_login?.setLayoutWidth(imgW)
    }

    override fun loadData() {
        // isSuccess stays true in the single-reward branch, so that path skips the empty-list
        // check below and always builds the grid.
        var isSuccess = true
        if (isOneResult){
            tv_title?.text = data.getTypedValue("awardName","奖励")
            tv_award_title?.text = "获得奖励："
            tv_tips?.setVisible(false)
            showAnim(0)
        }else{
            rtv_login?.text = "完成"
            // A missing passIden defaults to 1, so only an explicit 0 counts as a pass.
            val passIden = data.getTypedValue("passIden",1)
            isSuccess = passIden == 0
            if (isSuccess) {
                tv_title?.text = "恭喜您，过关啦！"
                tv_title?.setTextColorRes(R.color.blue_00abff)
                tv_tips?.setVisible(false)
                // The level-list refresh event is sent only after a pass, not after a failure or a
                // reward grant.
                RefreshLevelListEvent(0).sendEvent()
            }else{
                tv_title?.text = "闯关失败~"
                tv_title?.setTextColorRes(R.color.mainRed)
                tv_award_title?.text = "提示："
                tv_tips?.setVisible(true)
                showAnim(3)
            }
        }

        // If awardList is absent or is not a List, no grid is built, and a pass then plays no
        // animation at all.
        when (val list = data["awardList"]) {
            is List<*> -> {
                when {
                    !isOneResult && isSuccess -> {
                        when {
                            // A pass with rewards plays case 2 and then falls through to build the
                            // grid. A pass with an empty list hides the award section, plays case
                            // 1, and returns before any adapter is created.
                            list.isNotEmpty() -> {
                                showAnim(2)
                            }
                            else -> {
                                tv_award_title?.setVisible(false)
                                rcv_awards?.setVisible(false)
                                showAnim(1)
                                return
                            }
                        }
                    }
                }
                // A failure also reaches here, so its list is shown as a grid under the tips
                // title.
                val mAdapter = PassThroughAwardAdapter(list as MutableList<Map<String, Any?>>)
                rcv_awards?.run {
                    // Items are laid out in two columns with 20 dp spacing.
                    layoutManager = GridLayoutManager(this@PassThroughAwardPopupWind.context,2)
                    addItemDecoration(GridItemDecoration(20.dpToPx()))
                    adapter = mAdapter
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when(view?.id){
            // Both buttons only dismiss; the callback and cleanup happen in the dismiss listener.
            R.id.iv_close, R.id.rtv_login -> dismiss()
        }
    }

    override fun setListener() {
        iv_close?.setOnClickListener(this)
        rtv_login?.setOnClickListener(this)
        // This fires on any dismissal, including ones the buttons did not cause, and reports 1 for
        // a reward popup or 2 for a level result.
        setOnDismissListener {
            callback.onClick(if (isOneResult) 1 else 2)
            destroy()
        }
    }

    override fun setPopupProperty() {
        super.setPopupProperty()
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Turning off clipping lets the full-screen popup extend over the system bars, and an
        // animationStyle of -1 keeps PopupWindow's default animation.
        isClippingEnabled = false
        animationStyle = -1
    }

    /**
     * The override flag is ignored; the popup is always centred with no offset.
     */
    override fun showCenter(view: View, override: Boolean) {
        showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    override fun inflateView(): Int {
        return R.layout.popupwind_pass_through_award
    }


    /**
     * Each item map supplies an icon and a content text, and either one falls back to an empty
     * string when the key is missing.
     */
    class PassThroughAwardAdapter(data: MutableList<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_pass_through_award, data) {

        override fun convert(holder: BaseViewHolder , item: Map<String, Any?>) {
            ImageLoader.showImage(context, item.getTypedValue("icon",""), holder.getViewOrNull<ImageView>(R.id.iv_icon))
            holder.setText(R.id.tv_content,item.getTypedValue("content",""))
        }
    }
}
