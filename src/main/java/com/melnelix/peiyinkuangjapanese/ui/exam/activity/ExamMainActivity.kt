/*
 * Runs a timed exam for one paper. The flow is initData reading the launch extras, then start
 * asking the presenter for the paper, then setExamDetail receiving it. setFragments then builds
 * one ViewPager page per section and shows a ready dialog, and that dialog starts the SimpleTimer.
 * Section fragments report their questions and choices through EventBus. These land in
 * mAnswerSheetList, which the answer-sheet popup, the submit button logic and checkData all share.
 * checkData runs either on user submit or when the timer completes, and it turns that list into
 * the payload for submitAnswers; setSubmitResult then opens the result screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ClickUtils
import com.classic.common.MultipleStatusView
import com.google.android.material.appbar.AppBarLayout
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus
import com.telriro.commonlib.utils.AnimatorUtil
import com.telriro.commonlib.view.customView.RTextView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.zenbemex.dataprotocol.JsonUtils
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter
import com.melnelix.peiyinkuangjapanese.base.event.AnswerChooseEvent
import com.melnelix.peiyinkuangjapanese.base.event.AnswerDataEvent
import com.melnelix.peiyinkuangjapanese.base.event.ExamListenStartEvent
import com.melnelix.peiyinkuangjapanese.base.event.ExamRcvScrollEvent
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.ExamContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.ExamPresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.fragment.ExamBaseFragment
import com.melnelix.peiyinkuangjapanese.ui.exam.fragment.ExamListenFragment
import com.melnelix.peiyinkuangjapanese.ui.exam.fragment.NormalKnowledgeFragment
import com.melnelix.peiyinkuangjapanese.ui.exam.fragment.PerformanceFragment
import com.melnelix.peiyinkuangjapanese.ui.exam.fragment.ReadingComprehensionFragment
import com.melnelix.peiyinkuangjapanese.ui.exam.helper.SimpleTimer
import com.melnelix.peiyinkuangjapanese.ui.exam.popupWind.ExamAnswerSheetPopupWind
import com.melnelix.peiyinkuangjapanese.utils.GlobalAttributes
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.dialog.ExamPauseTipsDialog
import com.melnelix.peiyinkuangjapanese.view.dialog.ExamReadyTipsDialog
import app.extensions.getTypedValue
import app.extensions.isViewVisible
import app.extensions.setViewVisible
import app.extensions.setViewWidth
import app.extensions.showDoubleChoice
import app.extensions.showLoginExpired
import app.extensions.showSingleShowToast
import java.util.Locale
import kotlin.properties.Delegates
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class ExamMainActivity : BaseWhiteStatusActivityKt(), ExamContract.View, View.OnClickListener {
    private lateinit var profile_app_bar_layout: AppBarLayout
    private lateinit var iv_back: ImageView
    private lateinit var tv_title: TextView
    private lateinit var fl_audio_show: FrameLayout
    private lateinit var lottie_layer_name: LottieAnimationView
    private lateinit var iv_audio_playing: ImageView
    private lateinit var iv_pause: ImageView
    private lateinit var rtv_minute: RTextView
    private lateinit var rtv_second: RTextView
    private lateinit var vp: ViewPager
    private lateinit var ll_bottom: LinearLayout
    private lateinit var ll_answer_sheet: LinearLayout
    private lateinit var tv_submit: TextView
    private lateinit var paperId: String
    private var lexiconId: String? = null
    /**
     * Reading this before initData assigns it throws IllegalStateException, because the notNull
     * delegate has no initial value.
     */
    private var examType: Int by Delegates.notNull()
    /**
     * True only when mode is 1. It gates manual pausing and the automatic pause in onStop.
     */
    private var isExerciseMode: Boolean = false
    private lateinit var paperName: String
    private var mode = 0
    private var paperType = 0
    /**
     * Created on first pause and reused afterwards, so its listeners are attached only once.
     */
    private var pauseDialog: ExamPauseTipsDialog? = null

    /**
     * Kept parallel to fragments, so index i names page i. Pages are found with titles.indexOf of
     * these exact strings, so a renamed title must change everywhere it is looked up.
     */
    private val titles = ArrayList<String>()
    private lateinit var ll_title: LinearLayout
    private val fragments = ArrayList<androidx.fragment.app.Fragment>()


    //答题详情
    private var mAnswerSheetPopupWind: ExamAnswerSheetPopupWind? = null
    private var layoutStatusView: MultipleStatusView? = null

    //答案数据
    private var mAnswerSheetList: MutableList<MutableMap<String, Any?>> = ArrayList()

    /**
     * One reference per section kind. If a paper had two elements of the same kind, these keep
     * only the last one created.
     */
    private var mNormalKnowledgeFragment: NormalKnowledgeFragment? = null
    private var mReadingComprehensionFragment: ReadingComprehensionFragment? = null
    private var mExamListenFragmentFragment: ExamListenFragment? = null
    private var mPerformanceFragment: PerformanceFragment? = null

    private var mTimer: SimpleTimer? = null
    /**
     * Total exam length in seconds: each element's "time" (minutes) times 60.
     */
    private var mExamTime = 0L
    /**
     * Offset from exam start at which SimpleTimer fires onListenStart. initData sets it to 5 for
     * examType 1, and setFragments sets it for examType 9.
     */
    private var mListenStartTime = 0L

    /**
     * Sum of every element's "totalScore".
     */
    private var totalScore = 0f

    private val mPresenter by lazy {
        ExamPresenter()
    }

    override fun layoutId(): Int = R.layout.activity_exam_main

    /**
     * Touching mPresenter here forces the lazy presenter to be created during construction. The
     * view is attached before any lifecycle call and detached in onDestroy.
     */
    init {
        mPresenter.attachView(this)
    }

    /**
     * An absent lexiconId becomes "" rather than null, and examType defaults to 9 and paperType to
     * 1. An empty paperId finishes the activity, but the method still runs to the end, so start()
     * checks paperId again.
     */
    override fun initData() {
        setBackEnable(false)
        intent?.apply {
            paperId = getStringExtra("paperId") ?: ""
            paperName = getStringExtra("paperName") ?: ""
            lexiconId = getStringExtra("lexiconId") ?: ""
            examType = getIntExtra("examType", 9)
            mode = getIntExtra("mode", 0)
            paperType = getIntExtra("paperType", 1)//默认1
        }
        if (paperId.isEmpty()) {
            ToastUtils.showShort("进入异常，请重新进入!")
            finish()
        }
        isExerciseMode = mode == 1
        if (examType == 1) mListenStartTime = 5L
        // Turned back off in onStop and on again in onResume.
        GlobalAttributes.messageNoDisturb = true
    }

    /**
     * Binds every view by id. This must run before setListener and before any presenter callback
     * touches the lateinit views.
     */
    override fun initView() {
        layoutStatusView = findViewById(R.id.layoutStatusView)
        profile_app_bar_layout = findViewById(R.id.profile_app_bar_layout)
        ll_title = findViewById(R.id.ll_title)
        iv_back = findViewById(R.id.iv_back)
        tv_title = findViewById(R.id.tv_title)
        fl_audio_show = findViewById(R.id.fl_audio_show)
        lottie_layer_name = findViewById(R.id.lottie_layer_name)
        iv_audio_playing = findViewById(R.id.iv_audio_playing)
        iv_pause = findViewById(R.id.iv_pause)
        rtv_minute = findViewById(R.id.rtv_minute)
        rtv_second = findViewById(R.id.rtv_second)
        vp = findViewById(R.id.vp)
        ll_bottom = findViewById(R.id.ll_bottom)
        ll_answer_sheet = findViewById(R.id.ll_answer_sheet)
        tv_submit = findViewById(R.id.tv_submit)

        // Starts at two thirds of ScreenUtils.getAppScreenWidth(); showSubmitBtn narrows it once the submit button
        // appears.
        ll_answer_sheet.setViewWidth(ScreenUtils.getAppScreenWidth() * 2 / 3)

        // The pause button only exists for exercise mode (mode 1).
        iv_pause.setViewVisible(mode == 1)
        setListener()
    }

    /**
     * The parameters go to the presenter, and the answer comes back through setExamDetail.
     */
    override fun start() {
        if (paperId.isEmpty()) return
        mPresenter.getExamPaper(DataFormatUtil().apply {
            inPojo("paperId", paperId)
            inPojo("examType", examType)
            inPojo("paperType", paperType)
            inPojo("lexiconId", lexiconId)
            inPojo("token", UserInfoUtils.token())
        })
    }


    private fun setListener() {
        iv_back.setOnClickListener(this)
        iv_pause.setOnClickListener(this)
        ll_answer_sheet.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        iv_audio_playing.setOnClickListener(this)
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                pageSelected(position)
            }
        })

        // Needs two clicks on the title bar to scroll the current section back to its first
        // question.
        ll_title.setOnClickListener(object : ClickUtils.OnMultiClickListener(2) {
            override fun onTriggerClick(v: View?) {
                scrollToTop()
            }

            override fun onBeforeTriggerClick(v: View?, count: Int) {
            }
        })
    }

    /**
     * Pause only works in exercise mode and only after startTimer has created mTimer. Before that,
     * tapping it does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> showExitTipsDialog()
            R.id.iv_pause -> {
                if (isExerciseMode && mTimer != null) {
                    mTimer?.pause()
                    mExamListenFragmentFragment?.pausePlay()
                    showPauseDialog()
                }
            }
            R.id.ll_answer_sheet -> showAnswerSheet(show = true, update = true)
            R.id.tv_submit -> {//提交试卷
                checkData(confirm = true)
            }
            R.id.iv_audio_playing -> {
                // Jumps to the listening page by its title.
                vp.currentItem = titles.indexOf("听力")
            }
        }
    }


    /**
     * Builds a title such as "(2/4) 阅读理解" for index 1 of four pages. It then re-expands the app
     * bar and brings back the bottom bar, which scrolling may have hidden.
     */
    private fun pageSelected(index: Int) {
        tv_title.text = String.format(
            Locale.CHINESE,
            "(%d/%d) %s",
            index + 1,
            titles.size,
            titles[index]
        )
        profile_app_bar_layout.setExpanded(true, true)
        showBottomView(show = true)
    }

    /**
     * Only fragments extending ExamBaseFragment can be scrolled; any other page is left as is.
     */
    private fun scrollToTop() {
        val index = vp.currentItem
        val fragment = fragments[index]
        if (fragment is ExamBaseFragment) {
            fragment.toPosition(0)
        }
    }

    //设置VP
    private fun setFragments(elements: Any?) {
        // Each element appends one title and one fragment together, so page i always has
        // title i; an elementType outside 0, 1, 2, 6 adds neither.
        if (elements is List<*>) {
            // The same key is passed to every section fragment.
            val resourceKey = GlobalAttributes.getResourceKey(paperType, lexiconId)
            LogUtils.i("resourceKey:$resourceKey")
            var extraStr = ""
            elements.forEachIndexed { index, element ->
                element as Map<*, *>

                //试卷总分
                totalScore += element.getTypedValue("totalScore", 0f)

                //计算大题的总时间
                mExamTime += element.getTypedValue("time", 0L) * 60

                //是否是听力，听力做5分钟后开始作答
                if (examType == 9 && element["elementType"] == 1) {
                    // For examType 9, a listening section placed first starts 300 s after the exam
                    // begins. A later listening section starts once all earlier sections' time has
                    // passed. Example: times of 30, 20 and 40 minutes with listening at index 2
                    // give (30 + 20) × 60 = 3000 s, and mExamTime = 5400 s.
                    if (index == 0) {
                        mListenStartTime = 5 * 60L
                        ToastUtils.showShort("考试开始5分钟后播放听力音频!")
                        extraStr = "\n(考试开始5分钟后播放听力音频!)"
                    } else {
                        for (i in 0 until index) {
                            mListenStartTime +=
                                ((elements[i] as Map<*, *>).getTypedValue("time", 0L) * 60)
                        }
                    }
                }

                // The last section receives -1 instead of its index. toIndex treats -1 as "no next
                // section".
                val isLast = index == elements.size - 1

                when (element["elementType"]){
                    0->{
                        titles.add("词汇语法运用")
                        val s = JsonUtils.mapToJsonString(element)
                        mNormalKnowledgeFragment =
                            NormalKnowledgeFragment.newInstance(s, 0, resourceKey, if (isLast) -1 else index)
                        fragments.add(mNormalKnowledgeFragment!!)
                    }
                    2->{
                        //阅读理解
                        titles.add("阅读理解")
                        val s = JsonUtils.mapToJsonString(element)
                        mReadingComprehensionFragment =
                            ReadingComprehensionFragment.newInstance(s, 2, resourceKey, if (isLast) -1 else index)
                        fragments.add(mReadingComprehensionFragment!!)
                    }
                    1->{
                        //听力
                        titles.add("听力")
                        val auditPath = element.getTypedValue("auditPath", "")
                        val s = JsonUtils.mapToJsonString(element)
                        mExamListenFragmentFragment =
                            ExamListenFragment.newInstance(s, 1, resourceKey, auditPath, if (isLast) -1 else index)
                        fragments.add(mExamListenFragmentFragment!!)
                    }
                    6->{//语言运用
                        titles.add("语言运用[填空]")
                        val s = JsonUtils.mapToJsonString(element)
                        mPerformanceFragment =
                            PerformanceFragment.newInstance(
                                s,
                                6,
                                resourceKey,
                                if (isLast) -1 else index
                            )
                        fragments.add(mPerformanceFragment!!)
                    }
                }
            }
            //设置VP
            vp.offscreenPageLimit = 4
            vp.adapter = ViewPagerFragmentStateAdapter(
                supportFragmentManager,
                fragments,
                titles
            )
            // The title is set by hand here because assigning page 0 on a fresh adapter does not
            // call onPageSelected.
            vp.currentItem = 0
            if (titles.isNotEmpty()) {
                tv_title.text = String.format(
                    Locale.CHINESE,
                    "(%d/%d) %s",
                    1,
                    titles.size,
                    titles[0]
                )
            }
            // Start code 0 makes the dialog's button start the exam timer through startEvent. A
            // non-List elements value skips all of this, so the timer never starts.
            showReadyTipsDialog(
                "即将开始考试，请准备!${extraStr}",
                "马上开始",
                5,
                0
            )
        }
    }


    /**
     * Success with null elements ends the exam. An expired token, a "cannot operate" code and any
     * other failure each leave the screen in its error or empty state instead.
     */
    override fun setExamDetail(data: DataFormatUtil) {
        when {
            data.rtcode() == DataFormatUtil.code_success -> {
                val elements = data.outPojo("elements")
                if (elements == null) {
                    ToastUtils.showShort("内容为空，考试中断!")
                    finish()
                    return
                }
                setFragments(elements)
            }

            data.rtcode() == DataFormatUtil.code_no_permit -> {
                //token过期
                showLoginExpired()
                mLayoutStatusView?.showError()
            }

            data.rtcode() == DataFormatUtil.code_cannot_operate -> {
                mLayoutStatusView?.setEmptyContent(data.rtnote())
                mLayoutStatusView?.showEmpty()
            }

            else -> {
                ToastUtils.showShort(data.rtnote())
                mLayoutStatusView?.showError()
            }
        }
    }

    //设置交卷结果
    override fun setSubmitResult(data: DataFormatUtil) {
        when {
            // The whole response is passed on as JSON to the result screen, and this activity
            // closes so the exam cannot be resubmitted from it.
            data.rtcode() == DataFormatUtil.code_success -> {
                ToastUtils.showShort("提交试卷成功!")
                val json = data.toJson()
                ExamResultActivity.start(this, json, paperName, examType)
                finish()
            }

            data.rtcode() == DataFormatUtil.code_no_permit -> {
                //token过期
                showLoginExpired()
            }

            else -> ToastUtils.showShort(data.rtnote())
        }
    }

    /**
     * 显示听力图标动画
     * showLoadType true 显示加载动画，false 隐藏加载动画
     */
    fun showAudioLoadView(showLoadType: Boolean) {
        // The loop animation is loaded from assets asynchronously and only when none is running.
        // Old animator listeners are cleared first so repeated calls do not pile them up. In both
        // cases the static playing icon is hidden and the audio area shown.
        if (showLoadType) {
            if (!lottie_layer_name.isAnimating) {
                lottie_layer_name.removeAllAnimatorListeners()
                val loadAnimCompositionResult =
                    LottieCompositionFactory.fromAsset(this, "anim_load_voice_girl.json")
                loadAnimCompositionResult.addListener { lottieComposition: LottieComposition? ->
                    if (lottieComposition != null) {
                        lottie_layer_name.setViewVisible(true)
                        lottie_layer_name.cancelAnimation()
                        lottie_layer_name.setComposition(lottieComposition)
                        lottie_layer_name.frame = 1
                        lottie_layer_name.playAnimation()
                    }
                }
            }
            lottie_layer_name.setViewVisible(true)
            iv_audio_playing.setViewVisible(false)
            fl_audio_show.setViewVisible(true)
        } else {
            // Cancels only a running animation; the view is hidden either way.
            if (lottie_layer_name.isAnimating) {
                lottie_layer_name.cancelAnimation()
                lottie_layer_name.removeAllAnimatorListeners()
            }
            lottie_layer_name.setViewVisible(false)
        }
    }

    /**
     * 显示听力图标播放
     */
    fun showAudioPlayView(showType: Boolean) {
        // Shows or hides the static playing icon together with its container, and always stops the
        // loading animation.
        iv_audio_playing.setViewVisible(showType)
        showAudioLoadView(false)
        fl_audio_show.setViewVisible(showType)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: AnswerDataEvent?) {
        // Each section's list is appended after a title row of type 1. Sheet order therefore
        // follows the order in which sections post this event.
        event?.apply {
            val map = hashMapOf<String, Any?>()
            val title = when (type) {
                0 -> "语法知识运用"
                2 -> "阅读理解"
                1 -> "听力"
                6-> "语言运用[填空]"
                else -> ""
            }
            map["title"] = title//标题
            map["type"] = 1//标记为标题
            mAnswerSheetList.add(map)
            mAnswerSheetList.addAll(currDataList as Collection<MutableMap<String, Any?>>)
        }
    }

    //有选择
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: AnswerChooseEvent?) {
        // Finds the row whose questionId matches and merges currDataMap into that same map object.
        // Title rows are skipped, and -2 is the fallback so rows without an id do not match
        // ordinary ids.
        event?.apply {
            synchronized(mAnswerSheetList) {
                for (index in mAnswerSheetList.indices) {
                    val map = mAnswerSheetList[index]
                    if (map.getTypedValue("type", 0) == 1) {
                        //标题项
                        continue
                    }
                    // Answering the row that sits last in the whole sheet reveals the submit
                    // button.
                    if (map.getTypedValue("questionId", -2) == questionId) {
                        //找到当前数据
                        if (index == mAnswerSheetList.size - 1) {
                            //最后一道题
                            showSubmitBtn()
                        }
                        map.putAll(currDataMap)
                        mAnswerSheetList[index] = map
                        mAnswerSheetPopupWind?.hasNewData()
                        break
                    }
                }
            }
        }
    }

    /**
     * The visibility check makes this run only once, because the widths are not recomputed on
     * later calls.
     */
    private fun showSubmitBtn() {
        if (tv_submit.isViewVisible())
            return

        // With ScreenUtils.getAppScreenWidth() = 1080 and space_dp_20 = 60 px, both buttons get (1080 − 180) / 2 = 450
        // px, leaving three gaps in the row.
        val itemWidth = (ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelSize(R.dimen.space_dp_20) * 3) / 2
        ll_answer_sheet.setViewWidth(itemWidth)
        tv_submit.setViewWidth(itemWidth)
        tv_submit.setViewVisible(true)
        showBottomView(show = true)
    }


    //答题详情上下滑动
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: ExamRcvScrollEvent?) {
        // isUp true shows the bottom bar; false hides it.
        event?.apply {
            showBottomView(isUp)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: ExamListenStartEvent?) {
        // Does nothing until startTimer has created mTimer.
        event?.apply {
            mTimer?.setListenTime(0)
        }
    }

    /**
     * 显示/隐藏bottom
     */
    private fun showBottomView(show: Boolean) {
        // Shows by sliding up from one bar height below, over 300 ms, and returns early if already
        // visible. Hiding sets tag to true first, so repeated scroll events start only one hide
        // animation. Nothing in this class clears that tag.
        if (show) {
            if (ll_bottom.visibility == View.VISIBLE)
                return
            AnimatorUtil.translateY(
                ll_bottom,
                ll_bottom.height.toFloat(),
                0f,
                300, DecelerateInterpolator()
            )
        } else {
            if (ll_bottom.visibility == View.GONE || ll_bottom.tag == true)
                return
            ll_bottom.tag = true
            AnimatorUtil.translateYToGone(
                ll_bottom,
                0f,
                ll_bottom.height.toFloat(),
                300, DecelerateInterpolator()
            )
        }
    }

    /**
     * @param confirm    alert弹窗提示
     */
    private fun checkData(confirm: Boolean) {

        var score = 0f

        var hasAll = true

        val submitList = arrayListOf<HashMap<String, Any?>>()


        // Title rows are skipped. An answered row sends questionId, either "content" for
        // moduleType 6 or "answerSubId", and rightIden (default 1). Its score counts only when
        // rightIden is 0. An unanswered row clears hasAll and is sent only for moduleType 6, with
        // empty content. Example: answered rows scoring 2 (rightIden 0) and 3 (rightIden 1) plus
        // one blank fill-in give three entries and a score of 2.
        mAnswerSheetList.forEach {
            if (it.getTypedValue("type", 0) == 1)
                return@forEach



            if (it.getTypedValue("isChoose", false)) {
                val map = hashMapOf<String, Any?>()
                map["questionId"] = it.getTypedValue("questionId", "")
                if (it.getTypedValue("moduleType", -1) == 6) {//语言运用
                    map["content"] = it.getTypedValue("userAnswer", "")
                } else {
                    map["answerSubId"] = it.getTypedValue("answerSubId", "")
                }
                val iden = it.getTypedValue("rightIden", 1)
                map["rightIden"] = iden
                submitList.add(map)
                if (iden == 0) {
                    score += it.getTypedValue("score", 0f)
                }
            } else {
                hasAll = false
                //听力不传
                if (it.getTypedValue("moduleType", -1) == 6) {
                    val map = hashMapOf<String, Any?>()
                    map["questionId"] = it.getTypedValue("questionId", "")
                    //语言运用没答
                    map["content"] = ""
                    map["rightIden"] = 1
                    submitList.add(map)
                }
            }
        }

        // The list and score are fixed before the dialog opens, so changes made while it is shown
        // are not sent. confirm false is the timer-expiry path, where the dialog must be
        // acknowledged and then submits.
        if (confirm) {
            this.showDoubleChoice(
                if (hasAll)
                    "确定要提交试卷吗？"
                else "您还没做完试卷，可能导致成绩不理想，确定要提交试卷吗？",
                "继续考试",
                "提交试卷",
                { dialog, _ ->
                    dialog.dismiss()
                    submitAnswers(submitList, score)
                }
            )
        } else {
            showSingleShowToast(
                supportFragmentManager,
                "submit",
                "考试时间结束，系统将主动提交考卷!",
                "我知道了",isMustSure = true
            ){
                submitAnswers(submitList, score)
            }
        }
    }

    /**
     * Confirming closes the exam without submitting anything.
     */
    private fun showExitTipsDialog() {
        this.showDoubleChoice(
            "考试还未结束，确定放弃考试返回上一页吗？",
            "继续考试",
            "退出",
            { dialog, _ ->
                dialog.dismiss()
                finish()
            }, true
        )
    }

    /**
     * 显示暂停提示
     */
    private fun showPauseDialog() {
        // "Continue" restarts the timer and resumes the listening audio. "Exit" finishes without
        // submitting. The isShowing check keeps repeated pauses from stacking dialogs.
        if (pauseDialog == null) {
            pauseDialog = ExamPauseTipsDialog.getInstance(
                this, false,
                "当前考试已暂停，但日语配音秀APP处于后台运行则有可能无法继续当前考试进度。",
                "继续考试", "直接退出"
            )
            pauseDialog?.setClickListener {
                mTimer?.start()
                mExamListenFragmentFragment?.resumePlay()
            }
            pauseDialog?.setExitClickListener {
                finish()
            }
        }
        if (pauseDialog?.isShowing == false) {
            pauseDialog?.show()
        }

    }

    /**
     * 0 starts the exam timer and 1 starts the listening audio; any other code is ignored.
     */
    private fun startEvent(start: Int) {
        when (start) {
            0 -> {
                //开始考试
                startTimer()
            }
            1 -> {
                //开始听力
                mExamListenFragmentFragment?.playListenAudio()
            }
            else -> {}
        }
    }

    private fun startTimer() {
        // The timer is built only once, from the totals that setFragments computed, so a second
        // call just restarts it. On completion it forces a submit without confirmation.
        if (mTimer == null)mTimer = SimpleTimer(rtv_minute, rtv_second, mExamTime, mListenStartTime, object : SimpleTimer.OnTimerListener {
            override fun onComplete() {
                checkData(false)
            }
            override fun onListenStart(isClick: Boolean) {
                vp.currentItem = titles.indexOf("听力")
                // isClick true starts the audio at once. Otherwise a second ready dialog (value
                // 10, code 1) starts it when tapped.
                if (isClick) {
                    startEvent(1)
                } else {
                    showReadyTipsDialog("即将开始做听力题，请您准备。", "马上开始", 10L, 1)
                }
            }
        })
        mTimer?.start()
    }

    /**
     * @param start 0 开始考试，1 开始听力
     */
    fun showReadyTipsDialog(content: String, btnTxt: String, time: Long, start: Int) {
        // A new dialog is created on every call.
        val mDialog = ExamReadyTipsDialog.getInstance(this, false, time, content, btnTxt)
        mDialog.setClickListener {
            startEvent(start)
        }
        mDialog.show()
    }

    /**
     * Leaving the screen pauses the timer and audio only in exercise mode; in exam mode the timer
     * keeps running.
     */
    override fun onStop() {
        super.onStop()
        if (isExerciseMode && mTimer != null) {
            mTimer?.pause()
            mExamListenFragmentFragment?.pausePlay()
            showPauseDialog()
        }
        GlobalAttributes.messageNoDisturb = false
    }

    override fun onResume() {
        super.onResume()
        GlobalAttributes.messageNoDisturb = true
    }

    /**
     * Stops the timer and closes an open pause dialog so neither outlives this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        mTimer?.stop()
        pauseDialog?.apply {
            if (isShowing)
                dismiss()
        }
    }



    /**
     * Back never closes the screen directly; it always goes through the exit dialog.
     */
    override fun onBackPressed() {
        showExitTipsDialog()
    }

    /**
     * The popup is created once around the shared mAnswerSheetList. update false does nothing;
     * show false closes it. Its row taps jump to the question, and its button asks to submit.
     */
    private fun showAnswerSheet(show: Boolean, update: Boolean) {
        if (mAnswerSheetPopupWind == null) {
            mAnswerSheetPopupWind = ExamAnswerSheetPopupWind(
                this,
                mAnswerSheetList as List<Map<String, Any>>,
                object : OnItemClickListener {
                    override fun onClick(position: Int) {
                        toTheModule(position)
                    }
                },
                object : OnBtnClickListener {
                    override fun onClick(code: String?) {
                        checkData(true)
                    }
                }
            )
        }
        if (update) {
            if (show) {
                mAnswerSheetPopupWind?.showBottom(vp)
                mAnswerSheetPopupWind?.refreshList()
            } else {
                mAnswerSheetPopupWind?.dismiss()
            }
        }
    }

    /**
     * position indexes mAnswerSheetList. The row's moduleType picks the fragment to scroll and the
     * page to show by title. Title rows have no moduleType and fall through to the else branch.
     */
    private fun toTheModule(position: Int) {
        val map = mAnswerSheetList[position]
        val type = map["moduleType"]
        val itemPosition = map.getTypedValue("position", 0)
        when (type) {
            0 -> {
                //语法知识运用
                mNormalKnowledgeFragment?.toPosition(itemPosition)
                vp.currentItem = titles.indexOf("词汇语法运用")
            }
            2 -> {
                //阅读理解
                mReadingComprehensionFragment?.toPosition(itemPosition)
                vp.currentItem = titles.indexOf("阅读理解")
            }
            1 -> {
                //听力
                mExamListenFragmentFragment?.toPosition(itemPosition)
                vp.currentItem = titles.indexOf("听力")
            }
            6->{
                //语言运用
                mPerformanceFragment?.toPosition(itemPosition)
                vp.currentItem = titles.indexOf("语言运用[填空]")
            }
            else -> {}
        }
    }


    //跳到下一部分
    fun toIndex(index: Int,isToTop: Boolean = false) {
        // index is the value each section received in setFragments, so -1 (the last section) stays
        // put. isToTop also scrolls the next section to its first question, with a bounds check.
        if (index != -1) {
            vp.currentItem = index + 1
            if (isToTop && (index + 1 < fragments.size)) {
                val fragment = fragments[index + 1]
                if (fragment is ExamBaseFragment) {
                    fragment.toPosition(0)
                }
            }
        }
    }

    /**
     * 提交试卷
     */
    private fun submitAnswers(list: ArrayList<HashMap<String, Any?>>, score: Float) {
        // Listening audio stops before the request is sent. "time" is null if the timer was never
        // created.
        mAnswerSheetPopupWind?.dismiss()
        //停止播放
        mExamListenFragmentFragment?.stopPlay()

        mPresenter.submitExam(DataFormatUtil().apply {
            inList(list)
            inPojo("token", UserInfoUtils.token())
            inPojo("paperId", paperId)
            inPojo("examType", examType)
            inPojo("score", score)
            inPojo("time", mTimer?.usedTime)
        })
    }

    companion object {
        fun start(
            context: Context?,
            paperId: String?,
            examType: Int,
            paperName: String,
            mode: Int = 0,//模式 考试还是演练
            paperType: Int,
            lexiconId: String
        ) {
            // A null context starts nothing. A null paperId reaches initData as an empty string
            // and closes the screen at once.
            context ?: return
            val intent = Intent(context, ExamMainActivity::class.java)
            intent.putExtra("paperId", paperId)
            intent.putExtra("examType", examType)
            intent.putExtra("paperName", paperName)
            intent.putExtra("mode", mode)
            intent.putExtra("paperType", paperType)
            intent.putExtra("lexiconId", lexiconId)
            context.startActivity(intent)
        }
    }
}
