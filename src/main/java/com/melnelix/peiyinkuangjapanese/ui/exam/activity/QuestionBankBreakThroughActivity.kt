/*
 * Runs a timed quiz for one block of a lexicon. start() asks the presenter for question groups,
 * and setQuestions() counts every question and begins the run. loadQuestions() expands the group
 * at dataPosition into questionList, whose head is always the question on screen, and
 * loadContent() renders that head either as an option list or as a fill-in passage (groupType 6).
 * The submit button works in two phases. The first tap checks the answer, logs it, records it in
 * selectData and removes the head. The next tap, once isContinue is set, loads the next question.
 * When no questions remain, saveQuestionExam() sends selectData, and setSaveQuestionExam() shows
 * the result popup.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus
import com.telriro.commonlib.base.listener.OnItemClickListener
import com.telriro.commonlib.utils.FastClickUtils
import com.telriro.commonlib.utils.ImageLoader
import com.telriro.commonlib.utils.LayoutUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.telriro.commonlib.view.customView.RTextView
import com.telriro.commonlib.view.dialog.ContentEdtDialog
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.base.lifecycle.SoundPlayLifecycleObserver
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.QuestionBreakContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.QuestionBreakPresenter
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.PrivilegeContract
import com.melnelix.peiyinkuangjapanese.mvp.user.presenter.PrivilegePresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.QuestionsAnswerOptionAdapter
import com.melnelix.peiyinkuangjapanese.ui.exam.helper.SecondsTimer
import com.melnelix.peiyinkuangjapanese.ui.grammar.activity.GrammarDetailActivity
import com.melnelix.peiyinkuangjapanese.ui.question.popupWind.QuestionBreakThroughResultPopupWind
import com.melnelix.peiyinkuangjapanese.ui.vocabulary.popupWind.PassThroughAwardPopupWind
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.GlobalAttributes
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils
import com.melnelix.peiyinkuangjapanese.utils.RadiusBackgroundSpan
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.customView.CustomQuestionParaphraseView

import app.extensions.dpToPx
import app.extensions.getDimensionPixelSize
import app.extensions.getTypedValue
import app.extensions.isViewVisible
import app.extensions.setViewWidth
import app.extensions.setVisible
import app.extensions.showLoginExpired

import com.melnelix.peiyinkuangjapanese.R

import org.sufficientlysecure.htmltextview.HtmlTextView

import html.HtmlSpanConverter

import java.util.Locale
import kotlin.math.abs

/**
 * Implements both presenter views. The question-break presenter answers through setQuestions,
 * setSaveQuestionLog and setSaveQuestionExam, and the privilege presenter answers through
 * setPrivilegeResult.
 */
@BindEventBus
class QuestionBankBreakThroughActivity : BaseWhiteStatusActivityKt(), QuestionBreakContract.View,
    View.OnClickListener, PrivilegeContract.View {

    /**
     * Created lazily, but the init block touches both presenters, so they exist and are attached
     * from construction until onDestroy detaches them.
     */
    private val mPresenter by lazy { QuestionBreakPresenter() }
    private val privilegePresenter by lazy { PrivilegePresenter() }
    /**
     * Inflated fill-in layout for a groupType 6 group, tagged with its groupId. It is null while
     * the normal question layout is shown.
     */
    private var performanceView: View? = null
    /**
     * Timer reading taken when the current question was shown. saveWordLog subtracts it from the
     * current reading to get the time spent on that question.
     */
    private var startTime: Int = 0

    /**
     * Attaching here, before any lifecycle callback, ensures that the presenter request made in
     * start() has a view to deliver its result to.
     */
    init {
        mPresenter.attachView(this)
        privilegePresenter.attachView(this)
    }

    private lateinit var iv_back: ImageView
    private lateinit var pb_progress: ProgressBar
    private lateinit var tv_result: TextView
    private lateinit var iv_sakura_coin: ImageView
    private lateinit var tv_sakura_coin_count: TextView
    private lateinit var fl_question_content: FrameLayout
    private lateinit var ll_normal_content: LinearLayout
    private lateinit var ll_combination_questions: LinearLayout
    private lateinit var htv_combination_content: HtmlTextView
    private lateinit var iv_content: ImageView
    private lateinit var ll_question: LinearLayout
    private lateinit var tv_question: HtmlTextView
    private lateinit var rtv_question_id: RTextView

    private lateinit var rcv_options: RecyclerView
    private lateinit var v_result: CustomQuestionParaphraseView
    private lateinit var rtv_submit: RTextView

    private var lexiconId: String? = null
    private var blockId: String? = null
    private var blockName: String? = null
    /**
     * Total number of questions across all groups. An ungrouped item counts as one, and a group
     * counts as the size of its "questions" list.
     */
    private var allCount: Int = 0
    /**
     * Number of questions displayed so far, raised once per question in loadContent. It drives the
     * progress bar and the last-question check in submit().
     */
    private var currPosition = 0
    /**
     * Streak counter. A positive value counts consecutive right answers and a negative value
     * counts consecutive wrong ones; the sign flips on the first answer that breaks the streak.
     */
    private var currRightCount = 0
    /**
     * Created by startTimer() once the questions have loaded. Until then, the onResume and onStop
     * calls on it do nothing.
     */
    private var mTimer: SecondsTimer? = null
    /**
     * Left null when the sound preference is off. Every playSound call goes through ?., so nothing
     * plays in that case.
     */
    private var soundObserver: SoundPlayLifecycleObserver? = null

    //适配器
    private var adapter: QuestionsAnswerOptionAdapter? = null

    //底部弹窗控制器
    private lateinit var behavior: BottomSheetBehavior<View>
    private lateinit var listenView: View
    /**
     * Groups exactly as returned by the server. dataPosition indexes the group whose questions are
     * currently in questionList.
     */
    private var dataList: List<MutableMap<String, Any?>>? = null
    private var dataPosition = 0
    /**
     * True after a question has been checked and the button reads "继续". The next submit() then
     * loads the following question instead of checking again.
     */
    private var isContinue = false
    /**
     * One map per answered question, holding questionId, rightIden and the answer fields. The
     * whole list is sent by saveQuestionExam, and entries with rightIden "0" are counted as
     * correct in the result popup.
     */
    private val selectData = arrayListOf<MutableMap<String, Any?>>()

    //当前组题列表
    private val questionList = arrayListOf<MutableMap<String, Any?>>()

    /**
     * Set once the final submission starts, so that late per-question log responses no longer open
     * an award popup.
     */
    private var isFinish = false
    /**
     * Missing extras become "", so the single isEmpty check below rejects both absent and empty
     * ids.
     */
    override fun initData() {
        intent?.let {
            lexiconId = it.getStringExtra("lexiconId") ?: ""
            blockId = it.getStringExtra("blockId") ?: ""
            blockName = it.getStringExtra("blockName") ?: ""
        }
        if (TextUtils.isEmpty(lexiconId) || TextUtils.isEmpty(blockId)) {
            ToastUtils.showShort("加载错误，请重新进入!")
            // Returning here also skips the sound setup and the no-disturb flag for an activity
            // that is already closing.
            finish()
            return
        }
        // Sound is on unless the "key_play_sound" preference has been set to false.
        if (MMKVUtils.getBooleanWithDef("key_play_sound", true)) {
            soundObserver = SoundPlayLifecycleObserver(this)
            lifecycle.addObserver(soundObserver!!)
        }
        // Kept true while the quiz is in the foreground. onStop clears it and onResume sets it
        // again.
        GlobalAttributes.messageNoDisturb = true
    }

    override fun initListener() {
        iv_back.setOnClickListener(this)
        rtv_question_id.setOnClickListener(this)
        rtv_submit.setOnClickListener(this)
        // The button stays disabled until an option is picked or a blank is filled;
        // setCheckBtnStatus(true) then enables it.
        rtv_submit.isEnabled = false
    }

    override fun initView() {
        iv_back = findViewById(R.id.iv_back)
        pb_progress = findViewById(R.id.pb_progress)
        tv_result = findViewById(R.id.tv_result)
        iv_sakura_coin = findViewById(R.id.iv_sakura_coin)
        tv_sakura_coin_count = findViewById(R.id.tv_sakura_coin_count)
        fl_question_content = findViewById(R.id.fl_question_content)
        ll_normal_content = findViewById(R.id.ll_normal_content)
        ll_combination_questions = findViewById(R.id.ll_combination_questions)
        htv_combination_content = findViewById(R.id.htv_combination_content)
        iv_content = findViewById(R.id.iv_content)
        ll_question = findViewById(R.id.ll_question)
        tv_question = findViewById(R.id.tv_question)
        rtv_question_id = findViewById(R.id.rtv_question_id)
        rcv_options = findViewById(R.id.rcv_options)
        v_result = findViewById(R.id.v_result)
        rtv_submit = findViewById(R.id.rtv_submit)

        //设置样式
        rtv_submit.setViewWidth(ScreenUtils.getScreenWidth() * 2 / 3)
        //控制器
        behavior = BottomSheetBehavior.from(v_result)
        v_result.initView(behavior)
    }

    override fun layoutId(): Int {
        return R.layout.activity_question_bank_break_through
    }

    /**
     * Sends the lexicon, block and user token. The reply arrives in setQuestions, which starts the
     * run.
     */
    override fun start() {
        val util = DataFormatUtil().apply {
            inPojo("lexiconId", lexiconId)
            inPojo("blockId", blockId)
            inPojo("token", UserInfoUtils.token())
        }
        mPresenter.selectQuestionsByBlockId(util)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                // Leaving at this point sends nothing to the server. The listener given here
                // dismisses the dialog and closes the activity.
                GeneralUtils.showToastDialog(this, null, "闯关还未结束，确定放弃闯关返回上一页吗？",
                    "继续闯关",
                    "确定返回",
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog?.dismiss()
                        finish()
                    })
            }
            R.id.rtv_question_id -> {
                // Ignores taps that come too quickly one after another, so the copy and toast are
                // not repeated.
                if (!FastClickUtils.clickEnable()) return
                // The id view is shown only when loadContent found a non-empty questionId for the
                // current question.
                if (rtv_question_id.isViewVisible()) {
                    val questionId = rtv_question_id.text.toString()
                    if (questionId.isNotEmpty()) {
                        ClipboardUtils.copyText(questionId)
                        ToastUtils.showShort("题目编号($questionId)已复制!")
                    }
                }
            }

            R.id.rtv_submit -> {
                submit()
            }
        }
    }


    /**
     * Stops the timer and releases the analysis view together with the presenters.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        privilegePresenter.detachView()
        mTimer?.stop()
        v_result.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        GlobalAttributes.messageNoDisturb = true
        // Resumes the timer that onStop paused.
        mTimer?.start()
    }

    override fun onStop() {
        super.onStop()
        // Pausing here keeps the time spent in the background out of playRecordTime, which is both
        // the total sent to the server and the base for the per-question times.
        mTimer?.pause()
        GlobalAttributes.messageNoDisturb = false
        v_result.onPause()
    }

    /**
     * Success starts the run, an expired login shows the login prompt, and any other code shows
     * the server note and the error state.
     */
    override fun setQuestions(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                // The cast is unchecked, so the caller relies on every element being a mutable
                // string-keyed map.
                dataList = data.outNotNullList() as List<MutableMap<String, Any?>>
                if (dataList!!.isEmpty()) {
                    ToastUtils.showShort("暂无题目，请稍后再试!")
                    finish()
                    return
                }
                // Example: one ungrouped item plus a group of 3 questions gives allCount = 1 + 3 =
                // 4.
                dataList?.forEach { map ->
                    val groupId = map.getTypedValue("groupId", "")
                    if (groupId.isBlank()) {
                        allCount++
                    } else {
                        val questions = map["questions"]
                        if (questions is List<*>) {
                            allCount += questions.size
                        }
                    }
                }
                // The bar is scaled by ZOOM_VALUE so its animation has finer steps. With 4
                // questions the max is 80, and each displayed question moves the target by 20.
                pb_progress.max = allCount * ZOOM_VALUE
                currPosition = 0
                dataPosition = 0
                // Passing true loads dataList[0] without advancing dataPosition. The timer starts
                // only after the first question is on screen.
                loadContent(true)
                startTimer()
            }

            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
            else -> {
                ToastUtils.showShort(data.rtnote())
                mLayoutStatusView?.showError()
            }
        }
    }

    /**
     * Handles the reply to the final submission of all answers.
     */
    override fun setSaveQuestionExam(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                // On success the button is disabled for good, because the run is over.
                rtv_submit.isEnabled = false
                rtv_submit.text = "挑战完毕"
                // A passIden of 0 counts as passed. Any other value, including a missing one
                // (default 1), plays the fail sound.
                val passIden: Int? = data.outPojoWithDef("passIden", 1)
                if (passIden == 0) {
                    soundObserver?.playSound("break_through_success_sound")
                } else {
                    soundObserver?.playSound("break_through_fail_sound")
                }
                // The elapsed time is read before stop(), and it is what the result popup shows.
                val recordTime = mTimer?.playRecordTime ?: 0L
                mTimer?.stop()
                //答对数
                var rightCount = 0
                selectData.forEach { map ->
                    if (map.getTypedValue("rightIden", "1") == "0") {
                        ++rightCount
                    }
                }
                // The popup's callback closes the activity, so dismissing the result ends the
                // screen.
                val popupWind = QuestionBreakThroughResultPopupWind(
                    this,
                    blockName,
                    allCount,
                    rightCount,
                    recordTime.toInt()
                ) {
                    finish()
                }
                popupWind.showCenter(rtv_submit)
            }
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
            else -> {
                // Re-enables the button with the text "重新提交". submit() matches that text to resend
                // the same selectData.
                ToastUtils.showShort(data.rtnote())
                rtv_submit.isEnabled = true
                rtv_submit.text = "重新提交"
            }
        }
    }

    /**
     * Handles the reply to each per-question log. Apart from login expiry, only a success that
     * carries a non-empty awardName causes a visible effect.
     */
    override fun setSaveQuestionLog(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                // Replies that arrive after the final submission has started are ignored, so no
                // award popup covers the result popup.
                if (isFinish) return
                val awardName: String = data.outPojoWithDef("awardName", "")
                if (awardName.isNotEmpty()) {
                    //展示奖励
                    showAwardPopupWind(true, data.outPojoWhole())
                }
            }
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
        }
    }

    /**
     * With isJumpOver true, the group at dataPosition is loaded as it is. Otherwise the method
     * moves to the next group only when the current one has no questions left, so the next
     * question in the same group simply becomes the head of questionList.
     */
    private fun loadContent(isJumpOver: Boolean = false) {
        setCheckBtnStatus(false)

        rtv_submit.text = "检查"
        rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
        if (isJumpOver) {
            loadQuestions()
        } else {
            if (questionList.isEmpty()) {
                ++dataPosition
                loadQuestions()
            }
        }
        isContinue = false
        // questionList stays empty when every group has been used, and also for a groupType 1
        // group, which adds nothing. The method then returns without moving the progress bar.
        if (questionList.isEmpty()) return
        v_result.setVisible(false)
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state =
                BottomSheetBehavior.STATE_COLLAPSED
        }

        // The head of questionList is always the question being shown. submit() removes it after
        // checking.
        val questionItem = questionList[0]
        when (questionItem.getTypedValue("groupType", 0)) {
            1 -> {
            }
            // A fill-in question is shown in the performance view instead of the option list. The
            // button label carries the blank's "no" value, such as "检查" followed by that value.
            6 -> {
                rtv_submit.text = "检查" + questionItem.getTypedValue("no", "").toString()
                updatePerformanceContent()
            }
            else -> {
                // A question without "answers" gets an empty option list instead of failing.
                val answers: MutableList<Map<String, Any?>> =
                    (questionItem["answers"] ?: arrayListOf<Map<String, Any?>>()) as MutableList<Map<String, Any?>>
                //问题
                val titleContent = questionItem.getTypedValue("content", "")
                tv_question.setHtml(titleContent)


                //题号：题目的ID
                val questionId = questionItem.getTypedValue("questionId", "")
                if (questionId.isNotEmpty()) {
                    rtv_question_id.text = questionId
                    rtv_question_id.setVisible(true)
                } else {
                    rtv_question_id.setVisible(false)
                }

                // The adapter is created and attached only once. Later questions replace its data
                // with setList.
                if (adapter == null) {
                    adapter = QuestionsAnswerOptionAdapter(answers as MutableList<MutableMap<String, Any>>)
                    adapter?.setOnItemClickListener { _, _, position ->
                        val optionAdapter = adapter
                        // Taps are ignored in check mode, which saveCurrData turns on after an
                        // answer is checked, so the choice cannot change after the result is
                        // shown.
                        if (optionAdapter != null && !optionAdapter.isCheckMode) {
                            adapter?.selectIndex = position
                            setCheckBtnStatus(true)
                        }
                    }
                    rcv_options.layoutManager = LinearLayoutManager(this)
                    rcv_options.setHasFixedSize(true)
                    rcv_options.addItemDecoration(
                        LinearItemDecoration(16.dpToPx()).drawFirstRowBefore(
                            true
                        ).drawLastRowAfter(true)
                    )
                    rcv_options.adapter = adapter
                } else {
                    adapter?.setList(answers as Collection<Map<String, Any>>)
                }
                //重置选择
                adapter?.selectIndex = -1
                adapter?.resetSelected(-1, false)

                // When the previous group was a fill-in group, its view is removed and the normal
                // layout is shown again.
                if (performanceView != null) {
                    fl_question_content.removeView(performanceView)
                    performanceView = null
                    ll_normal_content.setVisible(true)
                }
                LayoutUtils.showAnim(
                    this,
                    isJumpOver,
                    tv_question,
                    rcv_options,
                    rightView = rtv_question_id
                )
            }
        }
        // Example: showing the third question sets currPosition to 3, so the bar animates towards
        // 3 × 20 = 60.
        ++currPosition
        setCurrProgress()

        // Marks when this question appeared, for the time reported by saveWordLog.
        startTime = mTimer?.playRecordTime?.toInt() ?: 0
    }

    /**
     * 提交
     */
    private fun submit() {
        // A tap while "继续" is showing loads the next question. If nothing is left to load, the run
        // is submitted.
        if (isContinue) {
            loadContent()
            if (questionList.isEmpty()) {
                saveQuestionExam()
            }
        } else {
            // The button text doubles as state here. "重新提交" follows a failed submission and
            // "答题完毕,提交" follows the last question; both only resend the run.
            if (rtv_submit.text.toString() == "重新提交") {//重新提交数据
                saveQuestionExam()
                return
            } else if (rtv_submit.text.toString() == "答题完毕,提交") {
                saveQuestionExam()
                return
            }
            if (adapter?.selectIndex == -1) {
                ToastUtils.showShort("请选择答案!")
                return
            }
            //保存当前数据(选择答案)
            saveWordLog()
            saveCurrData()
            //移除做过的题目
            questionList.removeAt(0)
            if (questionList.isEmpty()) {
                // When this group is used up and every question has been shown, the button becomes
                // the final submit instead of "继续".
                if (currPosition >= allCount) {
                    rtv_submit.text = "答题完毕,提交"
                    rtv_submit.isEnabled = true
                    return
                }

                // Otherwise the button becomes "继续", and the next tap goes through the isContinue
                // branch above.
                isContinue = true
                rtv_submit.text = "继续"
                rtv_submit.isEnabled = true
            } else {
                isContinue = true
                rtv_submit.text = "继续"
                rtv_submit.isEnabled = true
            }
        }
    }

    /**
     * 加载题目
     */
    private fun loadQuestions() {
        // Past the last group, nothing is added. The empty questionList is how loadContent and
        // submit() detect the end of the run.
        if (dataPosition >= (dataList?.size ?: 0)) return
        val item = dataList?.get(dataPosition) ?: return
        val groupId = item.getTypedValue("groupId", "")
        // An ungrouped item is itself a single question, so the shared passage area for
        // combination groups is hidden.
        if (groupId.isBlank()) {
            ll_combination_questions.setVisible(false)
            questionList.add(item)
        } else {
            val questions = item["questions"]
            when (item.getTypedValue("groupType", 0)) {
                1 -> {
                }
                // Every blank becomes its own entry in questionList. Its position is stored under
                // "index", it is marked groupType 6, and its first answer moves to the "answer"
                // key; saveCurrData, saveWordLog and updatePerformanceContent all read that key.
                6 -> {
                    if (questions is List<*> && questions.isNotEmpty()) {
                        //展示题目作答视图，一次性添加所有内容
                        var index = 0
                        questions.forEach { question ->
                            with(question as Map<String, Any?>) {
                                // The copy is shallow, so the "answer" map placed in it is the
                                // same object as in the server data.
                                val map = HashMap(this)
                                map["index"] = index
                                map["groupType"] = 6
                                val answers = question["answers"]
                                if (answers is List<*> && answers.isNotEmpty()) {
                                    val answer = answers[0]
                                    if (answer != null) {
                                        map["answer"] = answer
                                    }
                                }
                                map.remove("answers")
                                questionList.add(map)
                                ++index
                            }
                        }
                        (item as HashMap<String, Any?>)["questions"] = ArrayList(questionList)
                    }
                    // The view is inflated even when the group has no questions.
                    inflatePerformanceView(item.getTypedValue("groupId", ""))
                }
                else -> {
                    //组合
                    ll_combination_questions.setVisible(true)
                    val contentHtml = item.getTypedValue("groupContent", "")
                    val path = item.getTypedValue("path", "")
                    htv_combination_content.setVisible(contentHtml.isNotBlank())
                    htv_combination_content.setHtml(contentHtml)
                    if (path.isNotBlank()) {
                        iv_content.setVisible(true)
                        ImageLoader.showRoundImg(this, path, 5.dpToPx(), iv_content)
                    } else {
                        iv_content.setVisible(false)
                    }
                    if (questions is List<*>) {
                        questionList.addAll(questions as List<MutableMap<String, Any?>>)
                    }
                }
            }
        }
    }

    /**
     * 查看表现的试图
     *
     * @param groupId
     */
    private fun inflatePerformanceView(groupId: String) {
        // The view is reused when it already belongs to this group, because its tag holds the
        // groupId. A view left from another group is removed first.
        if (performanceView != null) {
            if (performanceView!!.tag.toString() == groupId) {
                return
            }
            fl_question_content.removeView(performanceView)
            performanceView = null
        }
        performanceView = ViewUtils.layoutId2View(R.layout.item_exam_type_performance).apply {
            tag = groupId
        }
        // The fill-in view replaces the normal content inside the same frame.
        ll_normal_content.setVisible(false)
        fl_question_content.addView(performanceView)
        val holder = BaseViewHolder(performanceView!!)
        val item = dataList!![dataPosition]
        holder.getViewOrNull<TextView>(R.id.htv_html)?.let {
            it.text = ""
            val htmlString = item.getTypedValue("content", "")
            // The title starts with the group's "no" (or "问题" when missing) as a small badge with
            // a rounded background, followed by two spaces and the group's HTML content.
            SpanUtils.with(it)  //设置文本
                .append(item.getTypedValue("no", "问题"))
                .setVerticalAlign(2)
                .setFontSize(10, true)
                .setSpans(
                    RadiusBackgroundSpan(
                        GeneralUtils.getColors(R.color.red_ffe0ee),
                        GeneralUtils.getColors(R.color.mainRed),
                        getDimensionPixelSize(R.dimen.space_dp_5)
                    )
                )
                .create()
            it.append("  ")
            it.append(HtmlSpanConverter().convert(htmlString))
        }
        holder.setVisible(R.id.fl_title, true)

        //题目
        val questionId = item.getTypedValue("id", "")
        val rtvQuestionId = holder.getViewOrNull<RTextView>(R.id.rtv_question_id)
        if (questionId.isNotEmpty()) {
            rtvQuestionId?.text = questionId
            rtvQuestionId?.setVisible(true)
        } else {
            rtvQuestionId?.setVisible(false)
        }
    }

    private fun setCheckBtnStatus(isCheck: Boolean) {
        rtv_submit.isEnabled = isCheck
    }

    /**
     * A right answer after a wrong streak resets the counter to 1, and a wrong answer after a
     * right streak resets it to -1; both clear the label. Example: right, right gives 2 and
     * "连对2题", then wrong gives -1 and an empty label, then wrong again gives -2 and "连错2题".
     * Starting from 0, a first right answer gives 1 and leaves the label unchanged.
     */
    private fun dealWithRightCount(isRight: Boolean) {
        if (isRight) {
            if (currRightCount < 0) {
                currRightCount = 1
                tv_result.text = ""
            } else {
                ++currRightCount
                if (currRightCount < 2) return
                val text = String.format(Locale.CHINESE, "连对%d题！(^∇^)", currRightCount)
                tv_result.text = text
            }
        } else {
            if (currRightCount > 0) {
                currRightCount = -1
                tv_result.text = ""
            } else {
                --currRightCount
                if (currRightCount > -2) return
                val text = String.format(Locale.CHINESE, "连错%d题...(X﹏X)", abs(currRightCount))
                tv_result.text = text
            }
        }
    }

    /**
     * 设置进度
     */
    private fun setCurrProgress() {
        // Animates from the current progress to ZOOM_VALUE × currPosition over 800 ms. The
        // anticipate-overshoot interpolator briefly moves past both ends before settling.
        val anim = ValueAnimator.ofInt(pb_progress.progress, ZOOM_VALUE * currPosition)
        anim.interpolator = AnticipateOvershootInterpolator()
        anim.duration = 800
        anim.addUpdateListener { animation ->
            pb_progress.progress = animation.animatedValue as Int
        }
        anim.start()
    }

    /**
     * Builds the data for the analysis sheet from the head of questionList, so it must run before
     * submit() removes that head.
     */
    private fun setWordParse(isRight: Boolean, questionId: String?) {
        val parseData: HashMap<String, Any?> = HashMap<String, Any?>().apply {
            this["isRight"] = isRight
            this["grammars"] = questionList[0]["grammars"]
            this["paraphrasePath"] = questionList[0]["paraphrasePath"]
            this["paraphrase"] = questionList[0]["paraphrase"]
        }
        v_result.setQuestionParse(parseData)
    }

    private fun startTimer() {
        // Creates the timer only once, so calling this again just restarts the existing one.
        if (mTimer == null) mTimer = SecondsTimer()
        mTimer?.start()
    }

    /**********************挑战闯关 start***********************/
    /**
     * 保存单个题目的做题情况
     */
    private fun saveCurrData() {
        // Does nothing when no option is selected or no question is left.
        if (adapter?.selectIndex == -1) return
        if (questionList.isEmpty()) return
        val questionItem = questionList[0]
        //提交按钮不可点击
        rtv_submit.isEnabled = false
        val questionId = questionItem.getTypedValue("questionId", "")
        var rightIden: String
        val temp = HashMap<String, Any?>()
        temp["questionId"] = questionId
        // A fill-in answer is correct only when the user's text equals the expected content
        // exactly. For example, "たべる" against "たべる" gives "0", and any other text gives "1".
        if (questionItem.getTypedValue("groupType", 0) == 6) {
            val answer = questionItem["answer"] as Map<String, Any>
            rightIden =
                if (answer.getTypedValue("userAnswer", "") == answer.getTypedValue(
                        "content",
                        ""
                    )
                ) "0" else "1"
            temp["content"] = answer.getTypedValue("content", "")
            temp["userAnswer"] = answer.getTypedValue("userAnswer", "")
        } else {
            val answers: MutableList<Map<String, Any?>> =
                (questionItem["answers"] ?: arrayListOf<Map<String, Any?>>()) as MutableList<Map<String, Any?>>
            // A missing rightIden on the chosen option defaults to "1", so it is counted as wrong.
            val selectItem = answers[adapter?.selectIndex ?: 0]
            temp["answerSubId"] = selectItem.getTypedValue("id", "")
            rightIden = selectItem.getTypedValue("rightIden", "1")
        }
        temp["rightIden"] = rightIden
        //添加结果
        selectData.add(temp)
        // "1" means wrong: the button turns red, the streak is updated, the analysis is shown and
        // a sound plays. Every other value is handled as correct.
        if ("1" == rightIden) {
            //错误
            rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.mainRed))
            //连对/连错数量
            dealWithRightCount(false)
            //展示解析
            setWordParse(false, questionId)
            //音效
            soundObserver?.playSound("wrong_sound")
        } else {
            //正确
            rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
            //连对/连错数量
            dealWithRightCount(true)
            //展示解析
            setWordParse(true, questionId)
            //音效
            soundObserver?.playSound("right_sound")
        }
        //选项进入检查模式，不可再选
        adapter?.isCheckMode = true
    }

    /**
     * 保存闯关的做题情况
     */
    private fun saveQuestionExam() {
        // Setting isFinish before the request means that late per-question log replies no longer
        // open an award popup.
        isFinish = true
        mTimer?.pause()
        val data = DataFormatUtil().apply {
            inPojo("token", UserInfoUtils.token())
            inPojo("lexiconId", lexiconId)
            inPojo("blockId", blockId)
            // Sends the total elapsed time together with every recorded answer in selectData.
            inPojo("time", mTimer?.playRecordTime ?: 0L)
            inList(selectData)
        }
        mPresenter.saveQuestionExam(data)
        rtv_submit.isEnabled = false
    }

    /**
     * On success opens the grammar detail using the ids in the result; a failure does nothing
     * here.
     */
    override fun setPrivilegeResult(isSuccess: Boolean, result: HashMap<String, Any>) {
        if (isSuccess) {
            GrammarDetailActivity.start(
                this,
                result.getTypedValue("lexiconId", ""),
                result.getTypedValue("typeId", ""),
                result.getTypedValue("grammarId", "")
            )
        }
    }

    /*************************挑战闯关 end*************************/
    //记录
    private fun saveWordLog() {
        // Sends one answer log as soon as the question is checked, using the same rightIden rules
        // as saveCurrData.
        if (adapter?.selectIndex == -1) return
        if (questionList.isEmpty()) return
        val questionItem = questionList[0]
        var rightIden = ""
        val data = DataFormatUtil().apply {
            if ((questionItem.getTypedValue("groupType", 0)) == 6) {//闯关不用选项，带出来的是具体的字段
                val answer = questionItem["answer"] as Map<String, Any>
                inPojo("content", answer.getTypedValue("content", ""))
                rightIden =
                    if (answer.getTypedValue("userAnswer", "") == answer.getTypedValue(
                            "content",
                            ""
                        )
                    ) "0" else "1"
            } else {
                val answers: MutableList<Map<String, Any?>> =
                    (questionItem["answers"] ?: arrayListOf<Map<String, Any?>>()) as MutableList<Map<String, Any?>>
                val selectItem = answers[adapter?.selectIndex ?: 0]
                rightIden = selectItem.getTypedValue("rightIden", "1")
                inPojo("answerSubId", selectItem.getTypedValue("id", ""))
            }
            inPojo("token", UserInfoUtils.token())
            inPojo("questionId", questionItem.getTypedValue("questionId", ""))
            inPojo("rightIden", rightIden)
            inPojo("lexiconId", lexiconId)
            val recordTime = mTimer?.playRecordTime?.toInt() ?: 0
            // Example: with startTime 40 and a current reading of 52, the time sent is 12. A
            // difference of 0 or less is sent as 1.
            val time = recordTime - startTime
            inPojo("time", if (time > 0) time else 1)
        }
        mPresenter.saveQuestionLog(data)
    }

    /**
     * 展示奖励弹窗
     * */
    private fun showAwardPopupWind(isShow: Boolean, pojoWhole: Map<*, *>?) {
        // With no award data, the method returns without a popup. If isShow is also false, it
        // shows a toast and closes the activity.
        if (pojoWhole == null) {
            if (!isShow) {
                // 挑战完成
                ToastUtils.showShort("挑战完成")
                finish()
            }
            return
        }
        val passThroughAwardPopupWind = PassThroughAwardPopupWind(this, isShow, pojoWhole,
            object : OnItemClickListener {
                override fun onClick(position: Int) {
                    // Choosing "继续" moves to the next question only while the button is in its
                    // "继续" state. Any other choice closes the activity.
                    if (position == 1) {
                        //继续
                        if (isContinue)
                            submit()
                    } else {
                        //返回
                        finish()
                    }
                }
            })
        passThroughAwardPopupWind.showCenter(rtv_submit)
    }

    /**
     * Opens the text dialog for one blank of the fill-in view.
     */
    private fun answerClick(pos: Int, index: Int, no: String, inputAnswerContent: String) {
        edtAnswerDialog(pos, index, no, inputAnswerContent)
    }

    /**
     * 填写内容
     */
    private fun edtAnswerDialog(pos: Int, index: Int, no: String, inputAnswerContent: String) {
        val builder = ContentEdtDialog.Builder(this)
        builder.setTitleContent("填入", no)
        builder.setFilters(100)
        builder.setHintText("输入答案内容")
        var tempAnswerContent: String? = inputAnswerContent
        // The placeholder text is not a real answer, so the dialog opens empty instead of showing
        // it.
        if (inputAnswerContent == "（填写答案）") {
            tempAnswerContent = ""
        }
        builder.setContentText(tempAnswerContent)
        builder.setOnClickListener(object : ContentEdtDialog.OnSubmitListener {
            // Writes the typed text into both the group's question at index and the head of
            // questionList. These normally share one answer map (see loadQuestions). The method
            // then redraws the passage and enables the check button.
            override fun submit(dialog: ContentEdtDialog, content: String) {
                dialog?.dismiss()
                dataList?.let {
                    val groupItem = it[dataPosition]
                    val questions = groupItem["questions"] as ArrayList<*>
                    val question = questions[index] as HashMap<*, *>
                    val answer = question["answer"] as HashMap<String, Any>
                    answer["userAnswer"] = content ?: inputAnswerContent
                    if (questionList.isNotEmpty()) {
                        val questionAnswer = questionList[0]["answer"] as HashMap<String, Any>
                        questionAnswer["userAnswer"] = content ?: inputAnswerContent
                    }
                    updatePerformanceContent()
                    setCheckBtnStatus(true)
                }
            }
        })
        builder.setBtnText("确定")
        // Empty input is not accepted, so a filled blank always carries some text.
        builder.setCanEmpty(false)
        val dialog = builder.create()
        dialog?.show(builder)
    }

    /**
     * Rebuilds the whole fill-in passage. Each HTML segment in "contents" is followed by the
     * same-index question's "content" label and its answer span, so "questions" must be at least
     * as long as "contents".
     */
    private fun updatePerformanceContent() {
        if (performanceView == null && questionList.isEmpty()) return
        val holder = BaseViewHolder(performanceView!!)
        val item = dataList!![dataPosition]
        val contents = item["contents"] as List<String>
        val questions = item["questions"] as ArrayList<HashMap<String, Any>>
        // The "index" of the head question marks the blank being answered. Lower indexes are
        // finished and higher ones are pending.
        val curDataPosition = questionList[0].getTypedValue("index", 0)
        holder.getViewOrNull<TextView>(R.id.htv_content)?.let {
            it.text = ""
            it.movementMethod = LinkMovementMethod.getInstance()
            for (index in contents.indices) {
                val html = contents[index]
                it.append(HtmlSpanConverter().convert(html))
                val no = questions[index].getTypedValue("content", "")
                it.append(
                    SpanUtils() //设置文本
                        .append(no)
                        .setBold()
                        .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                        .setUnderline()
                        .setForegroundColor(GeneralUtils.getColors(R.color.black_383C50))
                        .create()
                )
                //解析
                val answer = questions[index]["answer"] as Map<*, *>
                val inputAnswerContent = answer.getTypedValue("userAnswer", "")
                val questionAnswerContent = answer.getTypedValue("content", "")
                // A finished blank shows the typed answer in green when it matches, or in red
                // followed by the correct answer in green. Its stored answer is then shown again
                // as a clickable span.
                if (index < curDataPosition) {
                    //已完成（正确/错误）
                    if (inputAnswerContent == questionAnswerContent) {//正确
                        it.append(
                            SpanUtils() //设置文本
                                .append(inputAnswerContent)
                                .setBold()
                                .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                                .setUnderline()
                                .setForegroundColor(GeneralUtils.getColors(R.color.green_21d486))
                                .create()
                        )
                    } else {
                        //错误
                        it.append(
                            SpanUtils() //设置文本
                                .append(inputAnswerContent)
                                .setBold()
                                .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                                .setUnderline()
                                .setForegroundColor(GeneralUtils.getColors(R.color.red_ff512f))
                                .append("（正确答案：$questionAnswerContent）")
                                .setBold()
                                .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                                .setUnderline()
                                .setForegroundColor(GeneralUtils.getColors(R.color.green_21d486))
                                .create()
                        )
                    }

                    //可编辑
                    val answerContent = answer.getTypedValue("userAnswer", "（填写答案）")
                    it.append(
                        SpanUtils() //设置文本
                            .append(answerContent)
                            .setBold()
                            .setFontSize(
                                GeneralUtils.getDimens(R.dimen.sp_15),
                                false
                            )
                            .setUnderline()
                            .setForegroundColor(if (curDataPosition == dataPosition) GeneralUtils.getColors(R.color.red_ff2f90) else Color.parseColor(
                                "#80ff2f90"
                            ))
                            .setClickSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    if (dataPosition == curDataPosition) answerClick(
                                        dataPosition,
                                        index,
                                        no,
                                        answerContent
                                    )
                                }
                            })
                            .create()
                    )
                } else if (index == curDataPosition) {
                    //此刻答题
                    if (isContinue) {//已完成：（正确/错误）
                        if (inputAnswerContent == questionAnswerContent) {//正确
                            it.append(
                                SpanUtils() //设置文本
                                    .append(inputAnswerContent)
                                    .setBold()
                                    .setFontSize(
                                        GeneralUtils.getDimens(R.dimen.sp_15),
                                        false
                                    )
                                    .setUnderline()
                                    .setForegroundColor(GeneralUtils.getColors(R.color.green_21d486))
                                    .create()
                            )
                        } else {
                            //错误
                            it.append(
                                SpanUtils() //设置文本
                                    .append(inputAnswerContent)
                                    .setBold()
                                    .setFontSize(
                                        GeneralUtils.getDimens(R.dimen.sp_15),
                                        false
                                    )
                                    .setUnderline()
                                    .setForegroundColor(GeneralUtils.getColors(R.color.red_ff512f))
                                    .append("（正确答案：$questionAnswerContent）")
                                    .setBold()
                                    .setFontSize(
                                        GeneralUtils.getDimens(R.dimen.sp_15),
                                        false
                                    )
                                    .setUnderline()
                                    .setForegroundColor(GeneralUtils.getColors(R.color.green_21d486))
                                    .create()
                            )
                        }
                    } else {
                        //可编辑
                        val answerContent =
                            if (inputAnswerContent.isEmpty()) "（填写答案）" else inputAnswerContent
                        it.append(
                            SpanUtils() //设置文本
                                .append(answerContent)
                                .setBold()
                                .setFontSize(
                                    GeneralUtils.getDimens(R.dimen.sp_15),
                                    false
                                )
                                .setUnderline()
                                .setForegroundColor(GeneralUtils.getColors(R.color.red_ff2f90))
                                .setClickSpan(object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        if (dataPosition == curDataPosition) answerClick(
                                            dataPosition,
                                            index,
                                            no,
                                            answerContent
                                        )
                                    }
                                })
                                .create()
                        )
                    }
                } else {
                    //未选
                    val answerContent =
                        if (inputAnswerContent.isEmpty()) "（填写答案）" else inputAnswerContent
                    it.append(
                        SpanUtils() //设置文本
                            .append(answerContent)
                            .setBold()
                            .setFontSize(
                                GeneralUtils.getDimens(R.dimen.sp_15),
                                false
                            )
                            .setUnderline()
                            .setForegroundColor(Color.parseColor("#80ff2f90"))
                            .create()
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Progress-bar units per question; see setQuestions and setCurrProgress.
         */
        const val ZOOM_VALUE: Int = 20
        /**
         * Does nothing when context is null. The extra keys must match the ones read in initData,
         * which closes the screen if lexiconId or blockId is empty.
         */
        fun start(context: Context?, lexiconId: String?, blockId: String, blockName: String?) {
            if (context == null) return
            context.startActivity(Intent(context, QuestionBankBreakThroughActivity::class.java)
                .apply {
                    putExtra("lexiconId", lexiconId)
                    putExtra("blockId", blockId)
                    putExtra("blockName", blockName)
                })
        }
    }
}
