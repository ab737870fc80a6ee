/*
 * Runs one course unit's multiple-choice quiz. start() asks the presenter for the unit's entries;
 * setQuestionResult caches them in dataList, totals allCount and shows the first question through
 * loadContent. Each entry is either a single question or a group (non-blank groupId) whose
 * "questions" are queued into questionList under shared group text and image, and the displayed
 * question is questionList[0]. The submit button works through isContinue and its own label: the
 * first tap logs and grades the answer, then removes it from the queue; the next tap loads the
 * following question; after the last one, the result popup opens. A SecondsTimer tracks total and
 * per-question time and is paused in onStop.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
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
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.CourseUnitQuestionContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.CourseUnitQuestionPresenter
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.PrivilegeContract
import com.melnelix.peiyinkuangjapanese.mvp.user.presenter.PrivilegePresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.CourseUnitAnswerOptionAdapter
import com.melnelix.peiyinkuangjapanese.ui.exam.helper.SecondsTimer
import com.melnelix.peiyinkuangjapanese.ui.exam.popupWind.CourseUnitQuestionResultPopupWind
import com.melnelix.peiyinkuangjapanese.ui.grammar.activity.GrammarDetailActivity
import com.melnelix.peiyinkuangjapanese.ui.vocabulary.popupWind.PassThroughAwardPopupWind
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.GlobalAttributes
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.customView.CustomQuestionParaphraseView

import app.extensions.dpToPx
import app.extensions.getType
import app.extensions.isViewVisible
import app.extensions.setVisible
import app.extensions.setViewWidth
import app.extensions.showLoginExpired

import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * Acts as the view for both the question presenter and the privilege presenter, and handles clicks
 * for the back arrow, the question-id badge and the submit button.
 */
@Suppress("PrivatePropertyName")
class CourseUnitQuestionMainActivity : BaseWhiteStatusActivityKt(), CourseUnitQuestionContract.View,
    View.OnClickListener, PrivilegeContract.View {

    companion object {
        /**
         * Returns without doing anything when context is null; initData later closes the screen if
         * courseId or levelId arrives null or empty.
         */
        fun start(context: Context?, courseId: String?,bookId:String?,levelId:String,name: String?) {
            context ?: return
            val intent = Intent(context, CourseUnitQuestionMainActivity::class.java)
            intent.putExtra("courseId", courseId)
            intent.putExtra("bookId", bookId)
            intent.putExtra("levelId", levelId)
            intent.putExtra("name", name)
            context.startActivity(intent)
        }
    }

    private val mPresenter by lazy { CourseUnitQuestionPresenter() }
    private val privilegePresenter by lazy { PrivilegePresenter() }

    /**
     * Runs at construction, before onCreate, so the lazy presenters are created and attached here.
     * Each opening raises the stored experience counter by one, capped at 5: a stored 4 becomes 5,
     * a stored 5 stays 5.
     */
    init {
        mPresenter.attachView(this)
        privilegePresenter.attachView(this)
        val experienceTimes = MMKVUtils.getIntWithDef("key_course_experience_times", 0)
        if (experienceTimes < 5) {
            MMKVUtils.saveIntWithDef("key_course_experience_times", experienceTimes + 1)
        }
    }

    private var courseId: String? = null

    private var bookId: String? = null

    private var levelId: String? = null

    private var name: String? = null

    // 保存选择的数据
    private var selectData: ArrayList<Map<String, Any>> = arrayListOf()

    /**
     * True between grading an answer and the next tap, which then loads the following question
     * instead of grading again.
     */
    private var isContinue: Boolean = false
    private var isFinish: Boolean = false

    /**
     * allCount is the total number of questions across all entries. currPosition counts the
     * questions displayed so far, and startTime is the timer reading when the current question
     * appeared.
     */
    private var allCount: Int = 0
    private var currPosition: Int = 0
    private var currRightCount: Int = 0
    private var startTime: Int = 0

    private lateinit var iv_back: View
    private lateinit var tv_title: TextView
    private lateinit var tv_question: HtmlTextView
    private lateinit var rtv_question_id: RTextView
    private lateinit var rtv_submit: RTextView
    private lateinit var rcv_options: RecyclerView
    private lateinit var v_result: CustomQuestionParaphraseView
    private lateinit var behavior: BottomSheetBehavior<View>

    private var adapter: CourseUnitAnswerOptionAdapter? = null

    private lateinit var htv_combination_content: HtmlTextView
    private lateinit var ll_combination_questions: View
    private lateinit var iv_content: ImageView

    // 题组信息缓存
    private var dataList: List<Map<String, Any>>? = null

    /**
     * Index into dataList of the entry whose questions are queued; it only advances once
     * questionList has emptied.
     */
    private var dataPosition:Int = 0

    //当前题组的题目列表(无题组时为单道题目)
    private var questionList = arrayListOf<Map<String, Any>>()

    /**
     * 加载下一道题目
     */
    private fun loadContent(isFirstLoad: Boolean = false) {
        // 初始化按钮状态
        setCheckBtnStatus(false)
        // The previous question may have left the button red or labelled "继续", so the label and
        // colour are reset here.
        rtv_submit.text = "提交"
        rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
        // The first load queues entry 0. Later loads move to the next entry only when the current
        // group is used up, so a group's questions are shown one after another under the same
        // group content.
        if (isFirstLoad) {
            loadQuestions()
        } else if (questionList.isEmpty()) {
            dataPosition++
            loadQuestions()
        }
        isContinue = false
        // An empty queue here means dataPosition has passed the end of dataList; the previous
        // question stays on screen, and submit() then shows the result popup.
        if (questionList.isEmpty()) return
        setVisible(v_result, false)
        // Hides the explanation sheet opened by the previous grading.
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        val dataItem = questionList[0]
        // 答案数据 - list
        val dataList =
            (dataItem["answers"] ?: arrayListOf<Any>()) as MutableList<Map<String, Any>>

        tv_question.setHtml(dataItem.getType("content", ""))

        val questionId = dataItem.getType("questionId", "")
        // The id badge is shown only for a non-empty questionId; tapping it copies the id to the
        // clipboard.
        if (questionId.length > 0) {
            rtv_question_id.text = questionId
            setVisible(rtv_question_id, true)
        } else {
            setVisible(rtv_question_id, false)
        }

        // The adapter is created once. Its click listener changes the selection only while not in
        // check mode, so after grading the chosen option can no longer be changed.
        if (adapter == null) {
            adapter = CourseUnitAnswerOptionAdapter(dataList as MutableList<Map<String, Any?>>).apply {
                setOnItemClickListener { _, _, i ->
                    if (adapter?.isCheckMode == false) {
                        adapter?.selectIndex = i
                        setCheckBtnStatus(true)
                    }
                }
            }
            rcv_options.layoutManager = LinearLayoutManager(this)
            rcv_options.setHasFixedSize(true)
            rcv_options.addItemDecoration(
                LinearItemDecoration(dpToPx(16)).drawFirstRowBefore(true)
                    .drawLastRowAfter(true)
            )
            rcv_options.adapter = adapter
        } else {
            adapter?.setList(dataList)
        }

        // Clears the selection; together with setCheckBtnStatus(false), this keeps submit disabled
        // until an option is tapped.
        adapter?.selectIndex = -1
        adapter?.resetSelected(-1, false)

        // submit() compares currPosition with allCount to detect the last question. The startTime
        // snapshot lets saveWordLog measure the time spent on this question; on the first load
        // mTimer is still null, so it is 0.
        currPosition++
        startTime = mTimer?.playRecordTime?.toInt() ?: 0

        LayoutUtils.showAnim(
            this,
            isFirstLoad,
            tv_question,
            rcv_options,
            rightView = rtv_question_id
        )
    }

    /**
     * Queues the questions of entry dataPosition and leaves everything unchanged when the index is
     * past the end. A grouped entry shows the group panel with its HTML text and a rounded image,
     * the image only when path is non-blank; a plain entry hides the panel and queues itself.
     */
    private fun loadQuestions() {
        if (dataPosition>=(dataList?.size ?: 0)) return
        val item = dataList?.get(dataPosition)
        item ?: return
        if (item.getType("groupId","").isNotBlank()){
            setVisible(ll_combination_questions, true)
            val questions = item["questions"]
            val groupContent = item.getType("groupContent","")
            val path = item.getType("path","")

            setVisible(htv_combination_content, groupContent.isNotBlank())
            htv_combination_content.setHtml(groupContent)

            if (path.isNotBlank()) {
                setVisible(iv_content, true)
                ImageLoader.showRoundImg(this, path, dpToPx(5), iv_content)
            } else {
                setVisible(iv_content, false)
            }
            // When "questions" is missing or not a list, nothing is queued, and loadContent
            // returns early with an empty queue.
            if (questions is List<*>) {
                questionList.addAll(questions as Collection<Map<String, Any>>)
            }
        }else{
            setVisible(ll_combination_questions, false)
            questionList.add(item)
        }
    }

    /**
     * Used by both the back arrow and the system back key; the supplied callback dismisses the
     * dialog and closes the screen.
     */
    private fun returnActivity() {
        GeneralUtils.showToastDialog(this, null, "答题还未结束，确定放弃返回上一页吗？", "继续答题", "确定返回",
            { dialog, which ->
                dialog?.dismiss()
                finish()
            }
        )
    }

    /**
     * 显示此题解析
     */
    private fun saveCurrData() {
        if (questionList.isEmpty() && adapter?.selectIndex == -1) return

        // Must run before submit() removes the question, since it reads the answers and the
        // explanation of questionList[0].
        val dataItem = questionList[0]

        // Disabled while grading; submit() re-enables it with its new label.
        rtv_submit.isEnabled = false
        // 答案数据 - list
        val dataList =
            (dataItem["answers"] ?: arrayListOf<Any>()) as MutableList<Map<String, Any>>
        // 答案数据 - currItem
        val selectedAnswer = dataList[adapter?.selectIndex ?: 0]
        // 保存提交答案
        val mData = hashMapOf<String, Any>()
        // currItem - questionId
        val qId = dataItem.getType("questionId", "")
        mData["questionId"] = qId
        mData["answerSubId"] = selectedAnswer.getType("id", "")
        // A missing rightIden defaults to "1", which this screen treats as a wrong answer.
        mData["rightIden"] = selectedAnswer.getType("rightIden", "1")

        selectData.add(mData)

        // 根据选择答案正误设置按钮颜色
        if ("1" == selectedAnswer.getType("rightIden", "1")) {
            // rightIden "1" marks a wrong choice: red button, wrong explanation state and wrong
            // sound. Any other value counts as right and turns the button blue.
            rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.mainRed))
            setWordParse(false, qId)
            //播放声音
            soundObserver?.playSound("wrong_sound")
        } else {
            rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
            setWordParse(true, qId)
            //播放声音
            soundObserver?.playSound("right_sound")
        }

        // Check mode makes the adapter's click listener ignore further taps on this question.
        adapter?.isCheckMode = true
    }

    /**
     * 保存选择题目后弹出的结果
     */
    private fun saveQuestionExam() {
        // Reads the elapsed time before stopping the timer. For example, with 10 answers of which
        // 7 carry rightIden "0", the popup shows 7 of allCount, and closing it closes the screen.
        val timer = mTimer?.playRecordTime ?: 0L
        mTimer?.stop()

        var rightCount = 0
        for (item in selectData) {
            if (item.getType("rightIden", "1") == "0") {
                rightCount++
            }
        }

        CourseUnitQuestionResultPopupWind(this, name, allCount, rightCount, timer.toInt()) {
            finish()
        }.showCenter(rtv_submit)
    }

    /**
     * 提交当前题目的答题记录
     */
    private fun saveWordLog() {
        if (questionList.isEmpty() && adapter?.selectIndex == -1) return

        val dataItem = questionList[0]
        // 答案数据 - list
        val dataList =
            (dataItem["answers"] ?: arrayListOf<Any>()) as MutableList<Map<String, Any>>
        // 答案数据 - currItem
        val selectedAnswer = dataList[adapter?.selectIndex ?: 0]
        // 保存提交答案
        val mData = DataFormatUtil()
        // Builds the request the presenter uses to log this answer; the reply arrives in
        // setSaveLogResult.
        val rightIden = selectedAnswer.getType("rightIden", "1")
        mData.inPojo("token", UserInfoUtils.token())
        mData.inPojo("questionId", dataItem.getType("questionId", ""))
        mData.inPojo("answerSubId", selectedAnswer.getType("id", ""))
        mData.inPojo("rightIden", rightIden)
        mData.inPojo("bookId", bookId)
        // Time spent = current reading minus startTime, e.g. 42 - 30 = 12. A result of zero or
        // less is sent as 1.
        val usedTime = (mTimer?.playRecordTime?.toInt() ?: 0) - startTime
        mData.inPojo("time", if (usedTime > 0) usedTime else 1)

        mPresenter.saveQuestionLog(mData)
    }

    /**
     * Enabled only when asked for and an option is selected. After loadContent, selectIndex is -1,
     * so the button stays disabled even if status is true.
     */
    private fun setCheckBtnStatus(status: Boolean) {
        rtv_submit.isEnabled = status && (adapter?.selectIndex ?: -1) != -1
    }

    /**
     * Feeds the explanation view the right/wrong flag plus the current question's grammars,
     * paraphrase image path and paraphrase text, taken from questionList[0] before it is removed.
     */
    private fun setWordParse(isRight: Boolean, questionId: String) {
        val data = hashMapOf<String, Any?>()
        data["isRight"] = isRight

        data["grammars"] = questionList[0]["grammars"]
        data["paraphrasePath"] = questionList[0]["paraphrasePath"]
        data["paraphrase"] = questionList[0]["paraphrase"]
        v_result.setQuestionParse(data)
    }

    /**
     * With null data, a non-vocabulary call shows "挑战完成" and closes the screen; setSaveLogResult
     * always passes true, so null simply returns. In the popup, position 1 continues the quiz
     * through submit() when isContinue is set, and any other position closes the screen.
     */
    private fun showAwardPopupWind(isVocabulary: Boolean, mData: Map<*, *>?) {
        mData ?: let {
            if (!isVocabulary) {
                ToastUtils.showShort("挑战完成")
                finish()
            }
            return
        }

        PassThroughAwardPopupWind(
            this,
            isVocabulary,
            mData,
            object : OnItemClickListener {
                override fun onClick(position: Int) {
                    if (position == 1) {
                        //继续答题或者提交结果
                        if (isContinue) submit()
                    } else {
                        finish()
                    }
                }
            }
        ).showCenter(rtv_submit)
    }

    //region 通用方法
    private fun startTimer() {
        // Creates the timer on first use; onResume calls start again after onStop paused it.
        if (mTimer == null) {
            mTimer = SecondsTimer()
        }
        mTimer?.start()
    }

    private fun submit() {
        // Second tap after grading: load the next question. If nothing is left to load, show the
        // final result instead.
        if (isContinue) {
            loadContent()
            if (questionList.isEmpty()) {
                saveQuestionExam()
            }
            return
        } else if (rtv_submit.text.toString() == "重新提交") {
            saveQuestionExam()
            return
        } else if (rtv_submit.text.toString() == "答题完毕,提交") {
            saveQuestionExam()
            return
        } else if (adapter?.selectIndex == -1) {
            ToastUtils.showShort("请选择答案!")
            return
        }

        // Logging and grading both read questionList[0] and the current selection, so they must
        // run before the question is removed from the queue.
        saveWordLog()
        // 保存数据,切换下一题
        saveCurrData()
        questionList.removeAt(0)

        // 设置按钮状态
        if (questionList.isEmpty() && currPosition >= allCount) {
            rtv_submit.text = "答题完毕,提交"
            rtv_submit.isEnabled = true
        } else {
            isContinue = true
            rtv_submit.text = "继续"
            rtv_submit.isEnabled = true
        }
    }

    override fun layoutId(): Int = R.layout.activity_course_unit_question_main

    /**
     * Missing extras default to "", so the emptiness check catches both null and empty ids.
     */
    override fun initData() {
        intent?.let {
            courseId = it.getStringExtra("courseId") ?: ""
            levelId = it.getStringExtra("levelId") ?: ""
            bookId = it.getStringExtra("bookId")?:""
            name = it.getStringExtra("name") ?: ""
        }
        if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(levelId)) {
            ToastUtils.showShort("加载错误，请重新进入!")
            finish()
            return
        }

        setBackEnable(false)

        //播放声音观察者
        if (MMKVUtils.getBooleanWithDef("key_play_sound", true)) {
            soundObserver = SoundPlayLifecycleObserver(this).apply {
                lifecycle.addObserver(this)
            }
        }

        // Switched off again in onStop and on again in onResume.
        GlobalAttributes.messageNoDisturb = true
    }

    override fun initView() {
        iv_back = findViewById(R.id.iv_back)
        tv_title = findViewById(R.id.tv_title)
        rtv_question_id = findViewById(R.id.rtv_question_id)
        tv_question = findViewById(R.id.tv_question)
        rcv_options = findViewById(R.id.rcv_options)
        rtv_submit = findViewById(R.id.rtv_submit)
        v_result = findViewById(R.id.v_result)

        ll_combination_questions = findViewById(R.id.ll_combination_questions)
        htv_combination_content = findViewById(R.id.htv_combination_content)
        iv_content = findViewById(R.id.iv_content)

        // The submit button takes two-thirds of the screen width, e.g. 720 px on a 1080 px screen.
        rtv_submit.setViewWidth(ScreenUtils.getScreenWidth() * 2 / 3)

        tv_title.text = name

        rtv_question_id.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        rtv_submit.setOnClickListener(this)
        // Stays disabled until an option is selected.
        rtv_submit.isEnabled = false
        // BottomSheetBehavior.from throws unless v_result's layout params carry a bottom-sheet
        // behavior inside a CoordinatorLayout.
        behavior = BottomSheetBehavior.from(v_result)
        v_result.initView(behavior)
    }

    /**
     * Requests this unit's questions with the book, course, level and token; the reply goes to
     * setQuestionResult.
     */
    override fun start() {
        val mData = DataFormatUtil()
        mData.inPojo("bookId", bookId)
        mData.inPojo("courseId", courseId)
        mData.inPojo("levelId", levelId)
        mData.inPojo("token", UserInfoUtils.token())
        mPresenter.getCourseUnitQuestions(mData)
    }

    override fun setQuestionResult(data: DataFormatUtil) {
        val rtcode = data.rtcode()
        when {
            rtcode == DataFormatUtil.code_success -> {
                dataList = data.outNotNullList()
                if (dataList?.isEmpty() == true) {
                    ToastUtils.showShort("暂无题目，请稍后再试!")
                    finish()
                    return
                }
                // A grouped entry adds the size of its question list, a plain entry adds one; e.g.
                // a group of 3, one single question and a group of 2 give allCount 6.
                dataList?.forEach {
                    if (it.getType("groupId","").isNotBlank()){
                        val questions = it["questions"]//没有key，自动为null
                        if (questions is List<*>) {
                            allCount += questions.size
                        }
                    }else{
                        allCount++
                    }
                }
                currPosition = 0
                dataPosition = 0
                // The first question is loaded before the timer starts, so its startTime is 0.
                loadContent(true)
                startTimer()
            }
            // Missing permission shows the login-expired handling.
            rtcode == DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
            // The server's note appears as the empty-state text, with no toast.
            rtcode == DataFormatUtil.code_cannot_operate -> {
                mLayoutStatusView?.setEmptyContent(data.rtnote())
                mLayoutStatusView?.showEmpty()
            }
            else -> {
                ToastUtils.showShort(data.rtnote())
                mLayoutStatusView?.setEmptyContent(data.rtnote())
                mLayoutStatusView?.showEmpty()
            }
        }
    }

    /**
     * On success, the award popup opens only when the reply carries a non-empty awardName.
     */
    override fun setSaveLogResult(data: DataFormatUtil) {
        val rtcode = data.rtcode()
        when {
            rtcode == DataFormatUtil.code_success -> {
                if (isFinish) return
                (data.outPojoWithDef("awardName", "") as CharSequence).let {
                    if (it.isNotEmpty()) {
                        showAwardPopupWind(true, data.outPojoWhole())
                    }
                }
            }
            rtcode == DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
        }
    }

    /**
     * Opens the grammar detail only when the privilege check granted access, passing lexiconId,
     * typeId and grammarId from the result.
     */
    override fun setPrivilegeResult(isHasAuth: Boolean, data: HashMap<String, Any>) {
        if (isHasAuth) {
            GrammarDetailActivity.start(
                this,
                data.getType("lexiconId", ""),
                data.getType("typeId", ""),
                data.getType("grammarId", "")
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> returnActivity()
            R.id.rtv_question_id -> {
                // Throttled so rapid taps don't copy repeatedly.
                if (FastClickUtils.clickEnable()) {
                    if (rtv_question_id.isViewVisible()) {
                        val id = (rtv_question_id.text ?: "").toString()
                        if (id.isNotEmpty()) {
                            ClipboardUtils.copyText(id)
                            ToastUtils.showShort("题目编号(${id})已复制!")
                        }
                    }
                }
            }
            R.id.rtv_submit -> submit()
        }
    }

    /**
     * Asks for confirmation instead of closing at once.
     */
    override fun onBackPressed() {
        returnActivity()
    }

    /**
     * Pauses the timer so time spent in the background is not counted, turns no-disturb off, and
     * pauses the explanation view.
     */
    override fun onStop() {
        super.onStop()
        mTimer?.pause()
        GlobalAttributes.messageNoDisturb = false
        v_result.onPause()
    }

    /**
     * mTimer is still null before the first load, so this only restarts the timer after a pause.
     */
    override fun onResume() {
        super.onResume()
        GlobalAttributes.messageNoDisturb = true
        mTimer?.start()
    }

    /**
     * Detaches both presenters, stops the timer and releases the explanation view.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        privilegePresenter.detachView()
        mTimer?.stop()
        v_result.onDestroy()
    }

    /**
     * Null until startTimer runs after the first question loads.
     */
    private var mTimer: SecondsTimer? = null

    /**
     * Null when the sound preference is off.
     */
    private var soundObserver: SoundPlayLifecycleObserver? = null
}
