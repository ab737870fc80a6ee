/*
 * Shows one exam record in detail. It reads a record id, exam type and title from the launching
 * intent, asks the presenter for the record, and builds one pager page for each supported element
 * in the returned list. Answer-sheet rows arrive separately through DetailAnswerDataEvent. They
 * collect into a flat list behind a bottom popup, and tapping a row switches to the matching page
 * and tells that page's fragment to scroll to an item. Scroll events slide a bottom bar in or out.
 * start() reads the lateinit logId, so it must run after initData has set it.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.extensions.getTypedValue
import app.extensions.postDelayed2
import app.extensions.showLoginExpired
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus
import com.telriro.commonlib.base.listener.OnItemClickListener
import com.telriro.commonlib.utils.AnimatorUtil
import com.zenbemex.dataprotocol.DataFormatUtil
import com.zenbemex.dataprotocol.JsonUtils
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter
import com.melnelix.peiyinkuangjapanese.base.event.DetailAnswerDataEvent
import com.melnelix.peiyinkuangjapanese.base.event.ExamDetailRcvScrollEvent
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.ExamDetailContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.ExamDetailPresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.fragment.DetailExamListenFragment
import com.melnelix.peiyinkuangjapanese.ui.exam.fragment.DetailNormalKnowledgeFragment
import com.melnelix.peiyinkuangjapanese.ui.exam.fragment.DetailPerformanceFragment
import com.melnelix.peiyinkuangjapanese.ui.exam.fragment.DetailReadingComprehensionFragment
import com.melnelix.peiyinkuangjapanese.ui.exam.popupWind.ExamDetailAnswerSheetPopupWind
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * @description : 考试记录详情
 */
@BindEventBus
class DetailExamMainActivity : BaseWhiteStatusActivityKt(), ExamDetailContract.View, View.OnClickListener {

    private lateinit var logId: String //考试记录id
    private var titleStr: String? = null //标题
    /**
     * Field default 0 is replaced in initData; a missing extra yields 9, and the value is only
     * forwarded to ExamResultActivity.
     */
    private var examType = 0 //考试类型

    /**
     * These references exist so toTheModule can call toPosition and onStop can pause audio; each
     * stays null when the record has no element of that type, and a repeated type keeps only the
     * last fragment built.
     */
    private var mPerformanceFragment: DetailPerformanceFragment? = null
    private var mReadingComprehensionFragment: DetailReadingComprehensionFragment? = null
    private var mExamListenFragmentFragment: DetailExamListenFragment? = null
    private var mNormalKnowledgeFragment: DetailNormalKnowledgeFragment? = null

    /**
     * titles and fragments are parallel: titles[i] names page i, and toTheModule finds a page by
     * searching these strings.
     */
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    private val mPresenter: ExamDetailPresenter by lazy {
        ExamDetailPresenter()
    }

    private lateinit var iv_back: ImageView
    private lateinit var tv_title: TextView
    private lateinit var vp: ViewPager
    private lateinit var profile_app_bar_layout: AppBarLayout
    private lateinit var ll_bottom: View
    private lateinit var ll_answer_sheet: View
    private lateinit var ll_exam_transcript: View

    /**
     * Accessing the lazy presenter here creates it and attaches the view at construction, before
     * any lifecycle callback runs.
     */
    init {
        mPresenter.attachView(this)
    }

    companion object {
        fun start(
            context: Context?,
            logId: String?,
            examType: Int?,
            titleStr: String?
        ) {
            // A null context makes the call do nothing, with no error.
            if (context == null) return
            val intent = Intent(context, DetailExamMainActivity::class.java)
            intent.putExtra("logId", logId)
            intent.putExtra("examType", examType)
            intent.putExtra("titleStr", titleStr)
            context.startActivity(intent)
        }
    }


    override fun initData() {
        setBackEnable(false)
        intent?.run {
            logId = getStringExtra("logId") ?: ""
            examType = getIntExtra("examType", 9)
            titleStr = getStringExtra("titleStr") ?: ""
        }
        // Without a record id, the screen shows a toast and closes, because start() could not
        // build a request.
        if (logId.isEmpty()) {
            ToastUtils.showShort("进入异常，请重新进入!")
            finish()
        }
    }

    override fun initView() {
        iv_back = findViewById(R.id.iv_back)
        tv_title = findViewById(R.id.tv_title)
        vp = findViewById(R.id.vp)
        profile_app_bar_layout = findViewById(R.id.profile_app_bar_layout)
        ll_bottom = findViewById(R.id.ll_bottom)
        ll_answer_sheet = findViewById(R.id.ll_answer_sheet)
        ll_exam_transcript = findViewById(R.id.ll_exam_transcript)
        setListener()
    }


    private fun pageSelected(position: Int) {
        // Example: position 1 with three titles gives "(2/3) " followed by the second title; every
        // page change also expands the app bar and brings the bottom bar back.
        tv_title.text =
            String.format(Locale.CHINESE, "(%d/%d) %s", position + 1, titles.size, titles[position])
        profile_app_bar_layout.setExpanded(true, true)
        showBottomView(true)
    }

    /**
     * 处理fragment
     */
    private fun setFragments(elements: Any?) {
        // A value that is not a List builds no pages and sets no adapter; each entry is cast to
        // Map, so a non-map entry throws.
        if (elements is List<*>) {
            for (element in elements) {
                // Only elementType values 0, 2, 1 and 6 become pages, in the order they appear;
                // any other type is skipped without a title, so titles and fragments stay aligned.
                val mutableMap = element as Map<*, *>
                val elementType = mutableMap["elementType"]
                if (elementType == 0) { //普通知识运用
                    titles.add("词汇语法运用")
                    // Each fragment receives its element re-serialized as a JSON string plus the
                    // numeric type it was matched on.
                    mNormalKnowledgeFragment = DetailNormalKnowledgeFragment.newInstance(JsonUtils.mapToJsonString(mutableMap),0)
                    fragments.add(mNormalKnowledgeFragment!!)
                    continue
                }
                if (elementType == 2) { //阅读理解
                    titles.add("阅读理解")
                    mReadingComprehensionFragment = DetailReadingComprehensionFragment.newInstance(JsonUtils.mapToJsonString(mutableMap),2)
                    fragments.add(mReadingComprehensionFragment!!)
                    continue
                }
                if (elementType == 1) {//听力
                    titles.add("听力")
                    // The listening page also gets the audio path, or an empty string when
                    // "auditPath" is absent.
                    val inPath = mutableMap.getTypedValue("auditPath", "")
                    mExamListenFragmentFragment = DetailExamListenFragment.newInstance(JsonUtils.mapToJsonString(mutableMap),1, inPath)
                    fragments.add(mExamListenFragmentFragment!!)
                    continue
                }
                if (elementType == 6) { //表演
                    titles.add("语言运用[填空]")
                    mPerformanceFragment = DetailPerformanceFragment.newInstance(JsonUtils.mapToJsonString(mutableMap),6)
                    fragments.add(mPerformanceFragment!!)
                }
            }
            val viewPagerFragmentStateAdapter =
                ViewPagerFragmentStateAdapter(supportFragmentManager, fragments, titles)
            // A limit of 4 on each side keeps every page created when there are four or fewer, so
            // the fragment fields above keep pointing at live pages.
            vp.offscreenPageLimit = 4
            vp.adapter = viewPagerFragmentStateAdapter
            vp.currentItem = 0
            // The first page's title is set directly here instead of relying on the page-change
            // listener; example: three pages give "(1/3) 词汇语法运用".
            if (titles.isNotEmpty()) {
                tv_title.text =
                    String.format(Locale.CHINESE, "(%d/%d) %s", 1, titles.size, titles[0])
            }
        }
    }


    private fun setListener() {
        iv_back.setOnClickListener(this)
        ll_answer_sheet.setOnClickListener(this)
        ll_exam_transcript.setOnClickListener(this)

        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {

                pageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Showing returns at once if the bar is already visible; otherwise it slides up from its own
     * height to 0 over 300 ms.
     */
    private fun showBottomView(boolean: Boolean) {
        if (boolean) {
            if (ll_bottom.visibility == View.VISIBLE) return
            AnimatorUtil.translateY(
                ll_bottom,
                ll_bottom.height.toFloat(),
                0f,
                300L,
                DecelerateInterpolator()
            )
            return
        }
        // Hiding is skipped when the bar is gone or its tag already marks a hide in progress; the
        // tag is set before the animation starts, so repeated scroll events don't stack
        // animations.
        if (ll_bottom.visibility == View.GONE) return
        // tag 为 true 表示已在隐藏
        if (ll_bottom.tag == true) return
        ll_bottom.setTag(true)
        AnimatorUtil.translateYToGone(
            ll_bottom,
            0f,
            ll_bottom.height.toFloat(),
            300L,
            DecelerateInterpolator()
        )
    }

    //答题卡弹窗
    private var mAnswerSheetPopupWind: ExamDetailAnswerSheetPopupWind? = null

    /**
     * A flat list: for each module, a header map with "title" and "type" = 1, followed by that
     * module's item maps. The popup is built with this same list object via an unchecked cast.
     */
    private var mAnswerSheetList: MutableList<Map<String, Any?>> = ArrayList()


    /**
     * The popup is built once, on first call. With needAnim false nothing is shown or dismissed; b
     * chooses between showing it anchored to the pager and dismissing it.
     */
    private fun showAnswerSheet(b: Boolean, needAnim: Boolean = true) {

        if (mAnswerSheetPopupWind == null) {
            mAnswerSheetPopupWind =
                ExamDetailAnswerSheetPopupWind(this, mAnswerSheetList as MutableList<MutableMap<String, Any>>, object : OnItemClickListener {
                    override fun onClick(position: Int) {
                        toTheModule(position)
                    }

                })
        }

        if (needAnim) {
            if (b) {
                mAnswerSheetPopupWind?.showBottom(vp)
            } else {
                mAnswerSheetPopupWind?.dismiss()
            }
        }
    }

    private fun toTheModule(position: Int) {
        // position indexes the flat answer-sheet list. A header row has no "moduleType", so it
        // matches no branch and a tap on it does nothing.
        val map = mAnswerSheetList[position]
        val moduleType = map["moduleType"]
        val itemPosition = map.getTypedValue("position", 0)
        // The fragment is told to scroll to the item before the pager switches; the page is found
        // by the pager title text from setFragments, not the header text written in handleEvent.
        if (moduleType == 0) {
            mNormalKnowledgeFragment?.toPosition(itemPosition)
            vp.currentItem = titles.indexOf("词汇语法运用") //移动到指定的
        } else if (moduleType == 2) {
            mReadingComprehensionFragment?.toPosition(itemPosition)
            vp.currentItem = titles.indexOf("阅读理解") //移动到指定的
        } else if (moduleType == 1) {
            mExamListenFragmentFragment?.toPosition(itemPosition)
            vp.currentItem = titles.indexOf("听力") //移动到指定的
        } else if (moduleType == 6) {
            mPerformanceFragment?.toPosition(itemPosition)
            vp.currentItem = titles.indexOf("语言运用[填空]") //移动到指定的
        }
    }


    /**
     * Each event appends one header plus all its items, in arrival order; for example, type 2 with
     * three items adds four rows. A second event for the same type adds the rows again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: DetailAnswerDataEvent?) {
        if (event != null) {
            val titleMap: MutableMap<String, Any?> = HashMap()
            val title = when (event.type) {
                0 -> "语法知识运用"
                1 -> "听力"
                2 -> "阅读理解"
                6 -> "语言运用[填空]"
                else -> ""
            }
            titleMap["title"] = title
            titleMap["type"] = 1
            mAnswerSheetList.add(titleMap)
            mAnswerSheetList.addAll(event.currDataList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: ExamDetailRcvScrollEvent?) {
        if (event != null) {
            // isUp true slides the bar in, false slides it out.
            showBottomView(event.isUp)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> finish()
            R.id.ll_answer_sheet -> { //答题卡
                showAnswerSheet(true)
            }
            R.id.ll_exam_transcript -> {//考试成绩
                // Opens the score screen for this record, passing the type, title and id read in
                // initData.
                ExamResultActivity.start(this, examType, titleStr, logId)
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_exam_main_detail
    }

    override fun onDestroy() {
        super.onDestroy()

        // The presenter is detached only after the base class has finished its own teardown.
        mPresenter.detachView()
    }

    override fun onStop() {
        super.onStop()

        // Listening audio is paused whenever the screen stops being visible; the call is skipped
        // when there is no listening page.
        mExamListenFragmentFragment?.pausePlay()
    }

    //考试详情数据
    override fun setExamDetail(data: DataFormatUtil) {
        val rtcode = data.rtcode()
        // On success with elements present, the pages are built. When elements are absent, the
        // screen shows a toast and an empty view, then closes after 1000 ms. A no-permission code
        // prompts an expired login, and any other code shows the server's note; both failure paths
        // show the error view.
        if (rtcode == DataFormatUtil.code_success) {
            val elements = data.outPojo("elements")
            if (elements == null) {
                ToastUtils.showShort("考试记录内容为空!")
                mLayoutStatusView?.showEmpty()
                postDelayed2(1000){
                    finish()
                }
                return
            }
            setFragments(elements)
        } else if (rtcode == DataFormatUtil.code_no_permit) {
            showLoginExpired()
            mLayoutStatusView?.showError()

        } else {
            ToastUtils.showShort(data.rtnote())
            mLayoutStatusView?.showError()
        }
    }

    override fun start() {
        val dataFormatUtil = DataFormatUtil()
        // The request carries the record id and the current user's token.
        dataFormatUtil.inPojo("logId", logId)
        dataFormatUtil.inPojo("token", UserInfoUtils.token())
        mPresenter.getExamDetail(dataFormatUtil)
    }

    /**
     * 跳转下标
     */
    fun toIndex(index :Int){
        // Switching pages here goes through the page-change listener, so the title and bottom bar
        // update as with a swipe.
        vp.currentItem = index
    }
}
