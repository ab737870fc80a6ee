/*
 * Runs one level of a question-bank challenge: it fetches the level's questions, shows them one at
 * a time with selectable answer options, checks each answer, and finally submits every answer of
 * the level together. Server entries are either single questions or groups with shared text or
 * image, and loadQuestions expands each entry into questionList, a queue whose head is the
 * question being answered. The submit button drives a small state machine through its label and
 * isContinue: check the answer, continue to the next question, submit the level, or resubmit after
 * a failed upload. Per-question logs and the final result come back through the presenter
 * callbacks, which can open an award popup.
 */
package com.melnelix.peiyinkuangjapanese.ui.question.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx
import app.extensions.getTypedValue
import app.extensions.showLoginExpired
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.telriro.commonlib.base.extension.isVisible
import com.telriro.commonlib.base.extension.setLayoutWidth
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.base.listener.OnItemClickListener
import com.telriro.commonlib.utils.FastClickUtils
import com.telriro.commonlib.utils.ImageLoader
import com.telriro.commonlib.utils.LayoutUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.telriro.commonlib.view.customView.RTextView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.base.lifecycle.SoundPlayLifecycleObserver
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.QuestionBreakContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.QuestionBreakPresenter
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.PrivilegeContract
import com.melnelix.peiyinkuangjapanese.mvp.user.presenter.PrivilegePresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.QuestionsAnswerOptionAdapter
import com.melnelix.peiyinkuangjapanese.ui.exam.helper.SecondsTimer
import com.melnelix.peiyinkuangjapanese.ui.grammar.activity.GrammarDetailActivity
import com.melnelix.peiyinkuangjapanese.ui.vocabulary.popupWind.PassThroughAwardPopupWind
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.GlobalAttributes
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.customView.CustomQuestionParaphraseView
import org.sufficientlysecure.htmltextview.HtmlTextView
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs

class QuestionBankBreakThroughActivity2 : BaseWhiteStatusActivityKt(),
    QuestionBreakContract.View,
    View.OnClickListener,
    PrivilegeContract.View {

    companion object {
        /**
         * Progress-bar units per question. The bar's max is allCount times this value, so 5
         * questions give a max of 100 and each newly shown question moves the bar 20 units.
         */
        const val ZOOM_VALUE = 20//进度条每道题对应的进度放大倍数

        /**
         * Does nothing for a null context. Both ids travel as intent extras, and initData closes
         * the screen if either one is missing or empty.
         */
        fun start(context: Context?, lexiconId: String?, levelId: String) {
            if (context == null) return
            val intent = Intent(context, QuestionBankBreakThroughActivity2::class.java)
            intent.putExtra("lexiconId", lexiconId)
            intent.putExtra("levelId", levelId)
            context.startActivity(intent)
        }
    }

    /**
     * Number of questions shown so far. loadContent raises it by one before drawing a question, so
     * it is 1 while the first question is on screen.
     */
    private var currPosition = 0
    /**
     * Total questions in the level, counted in setQuestions; each group adds the size of its
     * questions list.
     */
    private var allCount = 0
    private var lexiconId: String? = null
    private var levelId: String? = null
    private val mPresenter: QuestionBreakPresenter by lazy { QuestionBreakPresenter() }
    private val privilegePresenter: PrivilegePresenter by lazy { PrivilegePresenter() }
    /**
     * Raw entries from the server, each either a single question or a group. dataPosition indexes
     * the entry whose questions currently fill questionList.
     */
    private var dataList: List<Map<String, Any>>? = null
    private var dataPosition = 0
    private lateinit var behavior: BottomSheetBehavior<View>
    /**
     * One map per checked answer, holding questionId, answerSubId and rightIden. saveQuestionExam
     * sends all of them together.
     */
    private val selectData: MutableList<Map<String, Any>> = ArrayList()

    //答案选项
    private var adapter: QuestionsAnswerOptionAdapter? = null

    /**
     * 是否继续
     */
    private var isContinue = false

    /**
     * 是否完成
     */
    private var isFinish = false

    /**
     * 连对(正数)或连错(负数)的题数
     */
    private var currRightCount = 0

    /**
     * 答题音效
     */
    private var soundObserver: SoundPlayLifecycleObserver? = null

    /**
     * Created by the first startTimer call, which runs after the question list arrives; until then
     * every read of it falls back to 0.
     */
    private var mTimer: SecondsTimer? = null

    /**
     * Pending questions of the current entry. Index 0 is the one displayed, and submit removes it
     * once it has been checked.
     */
    private val questionList: MutableList<Map<String, Any>> = ArrayList()

    /**
     * 当前题目开始时的计时
     */
    private var startTime: Int = 0

    /**
     * Both presenters are bound at construction and unbound in onDestroy.
     */
    init {
        mPresenter.attachView(this)
        privilegePresenter.attachView(this)
    }

    override fun layoutId(): Int = R.layout.activity_question_bank_break_through2

    /*============================================================================================================*/
    //region 获取视图

    private val iv_back: ImageView by lazy { findViewById(R.id.iv_back) }

    private val pb_progress: ProgressBar by lazy { findViewById(R.id.pb_progress) }
    /**
     * Shows the running streak message written by dealWithRightCount.
     */
    private val tv_result: TextView by lazy { findViewById(R.id.tv_result) }


    /**
     * Panel for a group's shared text and image; loadQuestions shows it only for grouped entries.
     */
    private val ll_combination_questions: LinearLayout by lazy { findViewById(R.id.ll_combination_questions) }
    private val htv_combination_content: HtmlTextView by lazy { findViewById(R.id.htv_combination_content) }
    private val iv_content: ImageView by lazy { findViewById(R.id.iv_content) }

    private val tv_question: HtmlTextView by lazy { findViewById(R.id.tv_question) }
    private val rtv_question_id: RTextView by lazy { findViewById(R.id.rtv_question_id) }
    private val rcv_options: RecyclerView by lazy { findViewById(R.id.rcv_options) }


    private val v_result: CustomQuestionParaphraseView by lazy { findViewById(R.id.v_result) }
    private val rtv_submit: RTextView by lazy { findViewById(R.id.rtv_submit) }

    //endregion

    /*============================================================================================================*/
    //region 必须重写

    override fun initData() {
        // A missing extra becomes an empty string, which the check below treats the same as an
        // empty value.
        intent?.apply {
            lexiconId = getStringExtra("lexiconId") ?: ""
            levelId = getStringExtra("levelId") ?: ""
        }
        if (TextUtils.isEmpty(lexiconId) || TextUtils.isEmpty(levelId)) {
            ToastUtils.showShort("加载错误，请重新进入!")
            finish()
            return
        }
        // Sound feedback is on unless the stored preference turns it off. With it off,
        // soundObserver stays null and every playSound call is skipped.
        if (MMKVUtils.getBooleanWithDef("key_play_sound", true)) {
            soundObserver = SoundPlayLifecycleObserver(this)
            lifecycle.addObserver(soundObserver!!)
        }
        GlobalAttributes.messageNoDisturb = true
    }

    override fun initListener() {
        iv_back.setOnClickListener(this)

        rtv_question_id.setOnClickListener(this)
        rtv_submit.setOnClickListener(this)
        // Stays disabled until an option is tapped; see the item click listener in loadContent.
        rtv_submit.setEnabled(false)
    }

    override fun initView() {
        rtv_submit.setLayoutWidth(ScreenUtils.getScreenWidth() * 2 / 3)
        // v_result is the bottom sheet that shows the answer explanation. loadContent collapses it
        // for each new question.
        behavior = BottomSheetBehavior.from(v_result)
        v_result.initView(behavior)
    }

    override fun start() {
        val paramMap = DataFormatUtil()
        paramMap.inPojo("lexiconId", lexiconId)
        paramMap.inPojo("levelId", levelId)
        paramMap.inPojo("token", UserInfoUtils.token())
        // The reply arrives in setQuestions, which fills dataList and loads the first question.
        mPresenter.selectQuestionsByLevelId(paramMap)
    }

    //endregion

    /*============================================================================================================*/
    //region 业务处理

    private fun loadContent(isNext: Boolean = false) {
        // Each new question resets the button to its "check" state, disabled until an option is
        // chosen.
        setCheckBtnStatus(false)
        rtv_submit.setText("检查")
        rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.blue_00abff))

        // With isNext, the entry at the current dataPosition is loaded as it stands; this is how
        // setQuestions loads entry 0. Otherwise the next entry is loaded only after the queue has
        // run dry, so the remaining questions of a group are shown first.
        if (isNext) {
            loadQuestions()
        } else {
            if (questionList.isNullOrEmpty()) {
                dataPosition++
                loadQuestions()
            }
        }
        isContinue = false;
        // If the queue is still empty after loading, no entries are left; submit then calls
        // saveQuestionExam.
        if (questionList.isNullOrEmpty()) {
            return
        }
        v_result.setVisible(false)
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        //region 填充题目
        val questionsDetail = questionList[0]
        // A question without answers gets an empty option list.
        val mutableList = (questionsDetail["answers"] ?: arrayListOf<Map<String, Any>>()) as MutableList<Map<String, Any>>
        tv_question.setHtml(questionsDetail.getTypedValue("content", ""))


        val questionId = questionsDetail.getTypedValue("questionId", "")
        if (questionId.isNotEmpty()) {
            rtv_question_id.text = questionId
            rtv_question_id.setVisible(true)
        } else {
            rtv_question_id.setVisible(false)
        }
        //endregion

        if (adapter == null) {
            // The adapter and list setup are created once; later questions only swap in the new
            // option list.
            adapter = QuestionsAnswerOptionAdapter(mutableList as MutableList<MutableMap<String, Any>>)
            adapter!!.setOnItemClickListener { _, _, position ->
                if (adapter?.isCheckMode == false) {
                    adapter?.selectIndex = position
                    setCheckBtnStatus(true)
                }
            }
            rcv_options.layoutManager = LinearLayoutManager(this)
            rcv_options.setHasFixedSize(true)
            rcv_options.addItemDecoration(LinearItemDecoration(dpToPx(16)).drawFirstRowBefore(true).drawLastRowAfter(true))
            rcv_options.adapter = adapter
        } else {
            adapter!!.setList(mutableList)
        }
        // Clears the previous question's choice, so submit sees -1 until the user picks again.
        adapter?.selectIndex = -1
        adapter?.resetSelected(-1, false)
        currPosition += 1
        setCurrProgress()
        // Snapshot of the timer when this question appears; saveWordLog subtracts it to get the
        // time spent. For the very first question the timer does not exist yet, so this is 0.
        startTime = mTimer?.playRecordTime?.toInt() ?: 0;
        LayoutUtils.showAnim(this, isNext, tv_question, rcv_options, rightView = rtv_question_id)
    }

    /**
     * 加载题目
     */
    private fun loadQuestions() {
        // Past the last entry nothing is added, which leaves the queue empty and ends the run.
        if (dataPosition >= (dataList?.size ?: 0)) return
        val questionsDetail = dataList?.get(dataPosition) ?: return
        val groupId = questionsDetail.getTypedValue("groupId", "")
        // An entry with a blank groupId is a single question. Otherwise it is a group: its shared
        // text and image go into the panel above, and its questions are queued in order.
        if (groupId.isBlank()) {//为空  单选
            ll_combination_questions.setVisible(false)
            questionList.add(questionsDetail);
        } else {
            ll_combination_questions.setVisible(true)
            val groupContent = questionsDetail.getTypedValue("groupContent", "")
            val groupPath = questionsDetail.getTypedValue("path", "")
            htv_combination_content.setVisible(groupContent.isNotBlank())
            htv_combination_content.setHtml(groupContent)

            if (groupPath.isNotBlank()) {
                iv_content.setVisible(true)
                ImageLoader.showRoundImg(this, groupPath, dpToPx(5), iv_content)
            } else {
                iv_content.setVisible(false)
            }
            //组合题
            val questions = questionsDetail["questions"]
            if (questions is List<*>) {
                questionList.addAll(questions as List<Map<String, Any>>)
            }
        }
    }

    private fun saveCurrData() {
        // Nothing is recorded without a selection.
        if (adapter?.selectIndex == -1) return
        if (questionList.isNullOrEmpty()) return;
        val question = questionList[0]
        rtv_submit.setEnabled(false)
        // Reads the same head question as saveWordLog, so submit may remove it from the queue only
        // after both calls.
        val answers = (question["answers"] ?: arrayListOf<Map<String, Any>>()) as MutableList<Map<String, Any>>
        //用户选择的答案
        val answer = answers[adapter?.selectIndex ?: 0]
        val map = HashMap<String, Any>()

        val questionId = question.getTypedValue("questionId", "")
        map["questionId"] = questionId
        map["answerSubId"] = answer.getTypedValue("id", "")
        // rightIden "1" marks a wrong answer and "0" a right one; a missing value counts as wrong.
        map["rightIden"] = answer.getTypedValue("rightIden", "1")
        selectData.add(map)


        if ("1" == answer.getTypedValue("rightIden", "1")) {//用户答错了
            rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.mainRed))
            dealWithRightCount(false)
            setWordParse(false, questionId)
            soundObserver?.playSound("wrong_sound")
        } else {
            rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
            dealWithRightCount(true)
            setWordParse(true, questionId)
            soundObserver?.playSound("right_sound")
        }
        // Locks the options so the checked answer cannot change before the user continues.
        adapter?.isCheckMode = true
    }

    private fun setCheckBtnStatus(isEnable: Boolean) {
        rtv_submit.setEnabled(isEnable)
    }


    /**
     * 提交本次闯关的全部答案
     */
    private fun saveQuestionExam() {
        // Marks the run as finished, so a late per-question log reply no longer opens an award
        // popup.
        isFinish = true
        mTimer?.pause()
        val paramsMap = DataFormatUtil()
        paramsMap.inPojo("token", UserInfoUtils.token())
        paramsMap.inPojo("lexiconId", lexiconId)
        paramsMap.inPojo("levelId", levelId)
        // Total elapsed timer value for the whole level, sent along with all answers gathered in
        // selectData.
        paramsMap.inPojo("time", mTimer?.playRecordTime ?: 0L)
        paramsMap.inList(selectData)
        mPresenter.saveQuestionExam(paramsMap)
        // Re-enabled only if the upload fails, when setSaveQuestionExam relabels the button for a
        // retry.
        rtv_submit.setEnabled(false)
    }

    //提交本题的答题记录
    private fun saveWordLog() {
        // Sends the log for the head question; it runs before saveCurrData and before the removal
        // in submit.
        if (adapter?.selectIndex == -1)
            return
        // 对错处理
        if (questionList.isNullOrEmpty()) return
        val question = questionList[0]
        val answers = (question["answers"] ?: arrayListOf<Map<String, Any>>()) as MutableList<Map<String, Any>>
        val answer = answers[adapter?.selectIndex ?: 0]
        val paramsMap = DataFormatUtil()
        val rightIden = answer.getTypedValue("rightIden", "1")//1错，0对

        paramsMap.inPojo("token", UserInfoUtils.token())
        paramsMap.inPojo("questionId", question.getTypedValue("questionId", ""))
        paramsMap.inPojo("answerSubId", answer.getTypedValue("id", ""))
        paramsMap.inPojo("rightIden", rightIden)
        paramsMap.inPojo("lexiconId", lexiconId)
        // Time spent on this question, never below 1. With startTime 30 and a reading of 42 it
        // sends 12; a difference of 0 or less is sent as 1.
        val word_time: Int = (mTimer?.playRecordTime?.toInt() ?: 0) - startTime;
        paramsMap.inPojo("time", if (word_time > 0) word_time else 1)
        mPresenter.saveQuestionLog(paramsMap)
    }

    /**
     * 处理连对，连错
     */
    private fun dealWithRightCount(isRight: Boolean) {
        // The sign of currRightCount gives the kind of streak and its size gives the length. A
        // right answer after wrong ones resets it to 1 and clears the text; otherwise it grows,
        // and a message shows from 2 on, so 1 followed by a right answer gives 2 and "连对2题". Wrong
        // answers mirror this with negative values, so -2 shows "连错2题".
        if (isRight) {
            if (currRightCount < 0) {
                currRightCount = 1
                tv_result!!.text = ""
            } else {
                currRightCount++;
                if (currRightCount >= 2) {
                    tv_result!!.text = String.format(Locale.CHINESE, "连对%d题！(^∇^)", currRightCount);
                }
            }
        } else {
            if (currRightCount > 0) {
                currRightCount = -1
                tv_result!!.text = ""
            } else {
                currRightCount--;
                if (currRightCount <= -2) {
                    tv_result!!.text = String.format(Locale.CHINESE, "连错%d题...(X﹏X)", abs(currRightCount));
                }
            }
        }
    }

    /**
     * 设置题目解析
     */
    private fun setWordParse(isRight: Boolean, questionId: String) {
        // Passes the verdict and the head question's grammar list, paraphrase text and paraphrase
        // path to the explanation sheet.
        val map = HashMap<String, Any?>()
        map["isRight"] = isRight
        map["grammars"] = questionList[0]["grammars"]
        map["paraphrasePath"] = questionList[0]["paraphrasePath"]
        map["paraphrase"] = questionList[0]["paraphrase"]
        v_result.setQuestionParse(map)
    }

    /**
     * 设置进度条
     */
    private fun setCurrProgress() {
        // Animates from the bar's current value to currPosition times ZOOM_VALUE over 800 ms,
        // dipping back briefly and then overshooting the target. With 5 questions, showing the 2nd
        // one moves the bar toward 40 of 100.
        val progressAnimator = ValueAnimator.ofInt(pb_progress.progress, currPosition * ZOOM_VALUE)
        progressAnimator.interpolator = AnticipateOvershootInterpolator()
        progressAnimator.duration = 800
        progressAnimator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Int
            pb_progress.progress = progress
        }
        progressAnimator.start()
    }

    private fun startTimer() {
        // Reuses one timer instance, so a later start continues the same count.
        if (mTimer == null) {
            mTimer = SecondsTimer()
        }
        mTimer?.start()
    }

    /**
     * 显示奖励弹窗
     */
    private fun showAwardPopupWind(isCapcity: Boolean, data: Map<*, *>?) {
        // Without data, a final result just ends the screen with a toast, while a mid-run award
        // with no data is ignored.
        if (data == null) {
            if (!isCapcity) {
                ToastUtils.showShort("挑战完成")
                finish()
            }
            return
        }
        // isCapcity is true for an award reported after one question and false for the final level
        // result.
        val awardPopupWind = PassThroughAwardPopupWind(this, isCapcity, data, object : OnItemClickListener {

            override fun onClick(position: Int) {
                // Position 1 moves on to the next question when the run is waiting on "continue";
                // any other position closes the screen.
                if (position == 1) {
                    if (isContinue) {
                        submit()
                    }
                } else {
                    finish()
                }
            }

        })
        awardPopupWind.showCenter(v_result)
    }

    private fun itemClickForGrammar(adapter: BaseQuickAdapter<*, *>, position: Int) {
        // Only map items are handled; their lexiconId, typeId and grammarId open the grammar
        // detail screen.
        val item = adapter.getItem(position)
        if (item != null && item is Map<*, *>) {
            val data = item as Map<String, Any>
            val lexiconId = data.getTypedValue("lexiconId", "")
            val typeId = data.getTypedValue("typeId", "")
            val grammarId = data.getTypedValue("grammarId", "")

            GrammarDetailActivity.start(this, lexiconId, typeId, grammarId)
        }
    }

    //endregion

    /*============================================================================================================*/
    //region 监听回调

    private fun submit() {
        // isContinue means the current answer was already checked, so this press loads the next
        // question and, if none is left, submits the level.
        if (isContinue) {
            loadContent()
            if (questionList.isNullOrEmpty()) {
                saveQuestionExam()
            }
        } else {
            // The button label records the two submit states: a retry after a failed upload, and
            // the final state after the last answer has been checked.
            if (rtv_submit.text.toString() == "重新提交") {
                saveQuestionExam()
                return
            }

            if (rtv_submit.text.toString() == "答题完毕,提交") {
                saveQuestionExam()
                return
            }
            if (adapter?.selectIndex == -1) {
                ToastUtils.showShort("请选择答案!")
                return
            }
            // Order matters here: both saves read questionList[0], so the head is removed only
            // after them.
            saveWordLog()
            saveCurrData()
            questionList.removeAt(0)
            // An empty queue with currPosition at allCount means every question has been answered.
            // An empty queue before that point means more entries remain, and the next press loads
            // one.
            if (questionList.isNullOrEmpty()) {
                if (currPosition >= allCount) {
                    rtv_submit!!.text = "答题完毕,提交"
                    rtv_submit!!.isEnabled = true
                } else {
                    isContinue = true
                    rtv_submit!!.text = "继续"
                    rtv_submit!!.isEnabled = true
                }
            } else {
                isContinue = true
                rtv_submit!!.text = "继续"
                rtv_submit!!.isEnabled = true
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            null -> {}
            R.id.iv_back -> {
                // Asks for confirmation first; the callback dismisses the dialog and closes the
                // screen.
                GeneralUtils.showToastDialog(
                    this,
                    null,
                    "闯关还未结束，确定放弃闯关返回上一页吗？",
                    "继续闯关",
                    "确定返回"
                ) { dialog, _ ->
                    dialog?.dismiss()
                    finish()
                }
            }
            R.id.rtv_question_id -> {
                // FastClickUtils throttles repeated taps before the visible question id is copied.
                if (!FastClickUtils.clickEnable()) return
                if (rtv_question_id.isVisible()) {
                    val questionId = rtv_question_id.text.toString()
                    if (questionId.isNotEmpty()) {
                        ClipboardUtils.copyText(questionId)
                        ToastUtils.showShort("题目编号(${questionId})已复制!")
                    }
                }
            }
            R.id.rtv_submit -> {
                submit()
            }

        }
    }

    /**
     * Unbinds the presenters and stops the timer, so no callback or tick reaches the destroyed
     * screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        privilegePresenter.detachView()
        mTimer?.stop()
        v_result.onDestroy()
    }

    override fun onResume() {
        // Restarts the timer that onStop paused; before the questions arrive, mTimer is still null
        // and nothing starts.
        super.onResume()
        GlobalAttributes.messageNoDisturb = true
        mTimer?.start()
    }

    /**
     * Pausing here keeps background time out of both the per-question and the total times.
     */
    override fun onStop() {
        super.onStop()
        mTimer?.pause()
        GlobalAttributes.messageNoDisturb = false
        v_result.onPause()
    }

    override fun setQuestions(data: DataFormatUtil) {
        // Only a success code with a non-empty list starts the run. An empty list closes the
        // screen, an expired login opens the login prompt, and any other code shows the server
        // note and an error state.
        val rtcode = data.rtcode()
        if (rtcode == DataFormatUtil.code_success) {
            dataList = data.outNotNullList()
            if (dataList.isNullOrEmpty()) {
                ToastUtils.showShort("暂无题目，请稍后再试!")
                finish()
                return
            } else {
                dataList?.let {
                    // Example: a single question, a group with 3 questions and another single give
                    // allCount 5 and a bar max of 100.
                    for (item in it) {
                        val groupId = item.getTypedValue("groupId", "")
                        if (groupId.isNotBlank()) {
                            val questions = item["questions"]
                            if (questions is List<*>)
                                allCount += questions.size
                        } else
                            allCount++
                    }
                }
                pb_progress!!.max = allCount * ZOOM_VALUE
                //开始第一题
                currPosition = 0
                dataPosition = 0
                // loadContent(true) loads entry 0 directly instead of advancing dataPosition
                // first.
                loadContent(true)
                startTimer()
                return
            }
        }
        if (rtcode == DataFormatUtil.code_no_permit) {
            showLoginExpired()
        } else {
            ToastUtils.showShort(data.rtnote())
            mLayoutStatusView?.showError()
        }
    }

    override fun setSaveQuestionExam(data: DataFormatUtil) {
        // On success the button is locked as finished and the result popup is shown. On any code
        // other than success or no-permit, the button becomes "重新提交", which submit routes straight
        // back to saveQuestionExam.
        val rtcode = data.rtcode()
        if (rtcode == DataFormatUtil.code_success) {
            rtv_submit.setEnabled(false)
            rtv_submit.setText("挑战完毕")
            showAwardPopupWind(false, data.outPojoWhole())

            // passIden 0 means the level was passed; a missing value leads to the fail sound.
            val passIden = data.outPojoWithDef("passIden", 1)
            if (passIden == 0) {//闯关成功
                soundObserver?.playSound("break_through_success_sound")
            } else {//闯关失败
                soundObserver?.playSound("break_through_fail_sound")
            }
        } else if (rtcode == DataFormatUtil.code_no_permit) {
            showLoginExpired()
        } else {
            ToastUtils.showShort(data.rtnote())
            rtv_submit.setEnabled(true)
            rtv_submit.setText("重新提交")
        }
    }

    override fun setSaveQuestionLog(data: DataFormatUtil) {
        // A non-empty awardName means this answer earned an award, which is shown unless the run
        // has already been submitted. Failures other than an expired login are ignored.
        val rtcode = data.rtcode()
        val isSuccess = rtcode == DataFormatUtil.code_success
        if (isSuccess) {
            if (isFinish) return
            val awardName = data.outPojoWithDef("awardName", "")
            if (awardName.length > 0) {//有奖励
                showAwardPopupWind(true, data.outPojoWhole())
            }
        } else if (rtcode == DataFormatUtil.code_no_permit) {
            showLoginExpired()
        }
    }

    override fun setPrivilegeResult(success: Boolean, data: HashMap<String, Any>) {
        // On success, opens the grammar detail screen with the ids from the returned data.
        if (success) {
            GrammarDetailActivity.start(
                this,
                data.getTypedValue("lexiconId", ""),
                data.getTypedValue("typeId", ""),
                data.getTypedValue("grammarId", "")
            )
        }
    }
    //endregion

}
