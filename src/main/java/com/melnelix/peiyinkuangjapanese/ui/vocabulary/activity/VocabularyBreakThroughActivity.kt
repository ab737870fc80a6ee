/*
 * Runs a timed, level-based vocabulary quiz: it reads a lexicon and level id from the launching
 * intent, asks the presenter for that level's words, and shows one question at a time as either a
 * text or an audio prompt above a list of answer options. The presenter answers through the
 * setWords, setSaveWordLog, setSaveWordExam and setWordDetail callbacks. The submit button drives
 * a small state machine ("check", "continue", final submit, resubmit) that is tracked by
 * isContinue and by the button's own text. currPosition indexes dataList, selectData collects one
 * map per checked answer, and a single SecondsTimer measures both the time spent on each question
 * and the whole run. A bottom sheet shows whether the answer was right and can load the word's
 * paraphrase and example.
 */
package com.melnelix.peiyinkuangjapanese.ui.vocabulary.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx
import app.extensions.getTypedValue
import app.extensions.isViewVisible
import app.extensions.setViewVisible
import app.extensions.setViewWidth
import app.extensions.showLoginExpired
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.telriro.commonlib.base.listener.OnItemClickListener
import com.telriro.commonlib.utils.LayoutUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.telriro.commonlib.view.customView.RTextView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.base.lifecycle.SoundPlayLifecycleObserver
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.contract.VocabularyContract
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.presenter.VocabularyPresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.helper.SecondsTimer
import com.melnelix.peiyinkuangjapanese.ui.vocabulary.adapter.VocabularyAnswerOptionAdapter
import com.melnelix.peiyinkuangjapanese.ui.vocabulary.popupWind.PassThroughAwardPopupWind
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.GlobalAttributes
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import java.util.ArrayList
import java.util.HashMap

/**
 * 单词闯关界面
 */
class VocabularyBreakThroughActivity : BaseWhiteStatusActivityKt(), VocabularyContract.View,
    View.OnClickListener {

    private lateinit var iv_back: ImageView
    private lateinit var pb_progress: ProgressBar
    private lateinit var profile_app_bar_layout: AppBarLayout
    private lateinit var ll_parent: LinearLayout
    private lateinit var rcv_options: RecyclerView
    private lateinit var v_result: View
    private lateinit var fl_submit: FrameLayout
    private lateinit var rtv_submit: RTextView
    private lateinit var iv_slider: ImageView
    private lateinit var ll_content: LinearLayout
    private lateinit var tv_detail: TextView
    private lateinit var iv_right_tag: ImageView
    private lateinit var ll_word_detail: LinearLayout
    private lateinit var tv_paraphrase_content: TextView
    private lateinit var tv_example_content: TextView
    private lateinit var rtv_paraphrase_title: RTextView
    private lateinit var rtv_example_title: RTextView

    //普通文字类型布局
    private lateinit var textView: View

    //语音类型布局
    private lateinit var audioView: View

    //普通文字类型展示控件
    private lateinit var tv_content: TextView

    //语音类型播放控件
    private lateinit var iv_audio_player: ImageView
    private lateinit var iv_audio_anim: LottieAnimationView

    /**
     * Audio path of the current question; empty or null means the question is shown as text, and
     * playAudio plays this path.
     */
    private var currVoicePath: String? = null
    /**
     * Index into dataList of the question on screen; it only increases, by one per "continue"
     * press in submit.
     */
    private var currPosition = 0
    private var lexiconId: String? = null      //字库id
    private var levelId: String? = null     //等级id
    /**
     * True after a non-final question has been checked, so the next submit press advances instead
     * of checking again.
     */
    private var isContinue = false     //是否可以继续
    /**
     * Set once the final exam submission starts; setSaveWordLog checks it so a late log response
     * cannot open an award popup over the final result.
     */
    private var isFinish = false       //是否完成答题

    private var musicPlayerUtil: MusicPlayerUtil? = null    //语音播放器

    private lateinit var behavior: BottomSheetBehavior<View>

    private var adapter: VocabularyAnswerOptionAdapter? = null
    private val mPresenter: VocabularyPresenter by lazy {
        VocabularyPresenter()
    }

    private var soundObserver: SoundPlayLifecycleObserver? = null

    /**
     * Questions returned by setWords; each map carries "word", "voicePath", "wordId" and an
     * "answers" list of option maps.
     */
    private var dataList: MutableList<Map<String, Any?>>? = null
    /**
     * One entry per checked question, holding wordId, answerSubId and rightIden; the whole list is
     * sent by saveWordExam.
     */
    private val selectData = ArrayList<MutableMap<String, Any?>>()

    /**
     * The presenter is attached at construction, before any lifecycle callback, and detached in
     * onDestroy.
     */
    init {
        mPresenter.attachView(this)
    }

    //计时器
    private var mTimer: SecondsTimer? = null
    /**
     * Timer reading when the current question was loaded; saveWordLog subtracts it to get the
     * seconds spent on this question.
     */
    private var startTime = 0

    override fun layoutId() = R.layout.activity_vocabulary_break_through_main

    /**
     * Both ids are required; if either is missing the screen finishes before any request is made.
     */
    override fun initData() {
        intent?.run {
            lexiconId = getStringExtra("lexiconId")
            levelId = getStringExtra("levelId")
        }

        if (lexiconId.isNullOrEmpty() || levelId.isNullOrEmpty()) {
            ToastUtils.showShort("加载错误，请重新进入!")
            finish()
            return
        }

        // Sound effects are on unless the stored preference is false, and the observer stays null
        // otherwise, so every playSound call is null-safe.
        if (MMKVUtils.getBooleanWithDef("key_play_sound", true)) {
            soundObserver = SoundPlayLifecycleObserver(this)
            lifecycle.addObserver(soundObserver!!)
        }

        // Message no-disturb is on for this screen, cleared in onStop and set again in onResume.
        GlobalAttributes.messageNoDisturb = true

    }

    override fun initView() {
        iv_back = findViewById(R.id.iv_back)
        pb_progress = findViewById(R.id.pb_progress)
        profile_app_bar_layout = findViewById(R.id.profile_app_bar_layout)
        ll_parent = findViewById(R.id.ll_parent)
        rcv_options = findViewById(R.id.rcv_options)
        v_result = findViewById(R.id.v_result)
        fl_submit = findViewById(R.id.fl_submit)
        rtv_submit = findViewById(R.id.rtv_submit)
        iv_slider = findViewById(R.id.iv_slider)
        ll_content = findViewById(R.id.ll_content)
        tv_detail = findViewById(R.id.tv_detail)
        iv_right_tag = findViewById(R.id.iv_right_tag)
        ll_word_detail = findViewById(R.id.ll_word_detail)
        tv_paraphrase_content = findViewById(R.id.tv_paraphrase_content)
        tv_example_content = findViewById(R.id.tv_example_content)
        rtv_paraphrase_title = findViewById(R.id.rtv_paraphrase_title)
        rtv_example_title = findViewById(R.id.rtv_example_title)

        // Both prompt layouts are inflated once and swapped into ll_parent by loadContent for each
        // question.
        textView = View.inflate(this, R.layout.include_vocabulary_text_question, null)
        audioView = View.inflate(this, R.layout.include_vocabulary_audio_question, null)
        tv_content = textView.findViewById(R.id.tv_content)

        iv_audio_player = audioView.findViewById(R.id.iv_audio_player)
        iv_audio_anim = audioView.findViewById(R.id.iv_audio_anim)

        // The submit button takes two thirds of the screen width, e.g. 720 px on a 1080 px wide
        // screen.
        setViewWidth(rtv_submit, ScreenUtils.getScreenWidth() * 2 / 3)

        rtv_submit.setOnClickListener(this)
        // Disabled until an option is picked; setCheckBtnStatus enables it.
        rtv_submit.isEnabled = false
        iv_back.setOnClickListener(this)
        iv_audio_player.setOnClickListener(this)
        // An empty listener makes the container clickable, so taps on it are consumed and do not
        // reach views behind it.
        fl_submit.setOnClickListener { }

        behavior = BottomSheetBehavior.from(v_result)
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    iv_slider.isSelected = true

                    // Only a right answer leaves this label in place; wrong answers already
                    // request the word detail in setWordParse, so a right answer loads it lazily
                    // on the first expand, and the visibility check stops repeated requests.
                    if (tv_detail.text == "(*°▽°*)正解！") {
                        if (!isViewVisible(ll_word_detail)) {
                            // selectData receives one entry per checked question in order, so
                            // index currPosition is the entry for the question on screen.
                            getWordDetail(selectData[currPosition].getTypedValue("wordId", ""))
                        }
                    }

                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    iv_slider.isSelected = false
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

        })

        // The slider toggles the sheet between collapsed and expanded; the other states are left
        // alone.
        iv_slider.setOnClickListener {
            if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                iv_slider.isSelected = true
            } else if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                iv_slider.isSelected = false
            }
        }
    }

    override fun start() {
        selectWordsByLevelId()
    }

    /**
     * The back icon asks for confirmation; the dialog's confirm callback closes the screen without
     * submitting anything.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                GeneralUtils.showToastDialog(
                    this,
                    null,
                    "闯关还未结束，确定放弃闯关返回上一页吗？",
                    "继续闯关",
                    "确定返回"
                ) { dialog, which ->
                    dialog?.dismiss()
                    finish()
                }
            }
            R.id.rtv_submit -> {
                submit()
            }
            R.id.iv_audio_player -> {
                playAudio()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        mTimer?.stop()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the run timer after onStop paused it, so time spent away from the screen is not
        // counted.
        mTimer?.start()
        GlobalAttributes.messageNoDisturb = true
    }

    /**
     * Playback is stopped and the player reference dropped, so playAudio fetches the player
     * instance again when it is next used.
     */
    override fun onStop() {
        super.onStop()
        if (musicPlayerUtil != null) {
            musicPlayerUtil?.stop()
            musicPlayerUtil = null
        }

        mTimer?.pause()
        GlobalAttributes.messageNoDisturb = false
    }

    /**
     * On success the progress bar is scaled to ZOOM_VALUE units per question, e.g. 5 words give a
     * maximum of 100, and the first question is shown with its entry animation before the timer
     * starts.
     */
    override fun setWords(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                dataList = data.outNotNullList()
                if (dataList!!.isNotEmpty()) {
                    pb_progress.max = dataList!!.size * ZOOM_VALUE
                    currPosition = 0
                    loadContent(true)
                    startTimer()
                } else {
                    // A successful but empty list leaves nothing to answer, so the screen closes.
                    ToastUtils.showShort("暂无题目，请稍后再试!")
                    finish()
                }
            }
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
            DataFormatUtil.code_cannot_operate -> {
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
     * Handles the final submission; on success the button is locked and the result popup is shown.
     */
    override fun setSaveWordExam(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                rtv_submit.isEnabled = false
                rtv_submit.text = "挑战完毕"
                showAwardPopupWind(false, data.outPojoWhole())

                // passIden 0 plays the success sound; any other value, including a missing one
                // (default 1), plays the fail sound.
                val passIden = data.outPojoWithDef("passIden", 1)
                if (passIden != null && passIden == 0) {
                    soundObserver?.playSound("break_through_success_sound")
                } else {
                    soundObserver?.playSound("break_through_fail_sound")
                }
            }
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
            else -> {
                // On failure the button is re-enabled with the resubmit label, which submit
                // recognises in order to call saveWordExam again.
                ToastUtils.showShort(data.rtnote())

                rtv_submit.isEnabled = true
                rtv_submit.text = "重新提交"
            }
        }
    }

    /**
     * Per-question log responses can carry an award; a popup opens only when "awardName" is
     * non-empty and the quiz is not finished.
     */
    override fun setSaveWordLog(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                if (isFinish) {
                    return
                }

                val awardName = data.outPojoWithDef("awardName", "")
                if (awardName.isNotEmpty()) {
                    showAwardPopupWind(true, data.outPojoWhole())
                }
            }
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
        }
    }

    /**
     * Fills and reveals the detail area inside the bottom sheet; that area is hidden again by
     * loadContent for every new question.
     */
    override fun setWordDetail(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                val paraphrase = data.outPojoWithDef("paraphrase", "")
                val example = data.outPojoWithDef("example", "")
                tv_paraphrase_content.text = paraphrase
                tv_example_content.text = example
                setViewVisible(ll_word_detail, true)
            }
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
            else -> {
                ToastUtils.showShort(data.rtnote())
            }
        }
    }

    /**
     * Requests the level's word list; the reply arrives in setWords.
     */
    private fun selectWordsByLevelId() {
        val mDataFormatUtil = DataFormatUtil()
        mDataFormatUtil.inPojo("lexiconId", lexiconId)
        mDataFormatUtil.inPojo("levelId", levelId)
        mDataFormatUtil.inPojo("token", UserInfoUtils.token())
        mPresenter.selectWordsByLevelId(mDataFormatUtil)
    }

    /**
     * 获取单词详情
     */
    private fun getWordDetail(wordId: String?) {
        val mDataFormatUtil = DataFormatUtil()
        mDataFormatUtil.inPojo("token", UserInfoUtils.token())
        mDataFormatUtil.inPojo("wordId", wordId)
        mPresenter.selectWordDetail(mDataFormatUtil)
    }

    /**
     * 加载题目内容
     *
     * @param isPlayAnim     是否播放动画
     */
    private fun loadContent(isPlayAnim: Boolean) {
        setCheckBtnStatus(false)
        rtv_submit.text = "检查"
        rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
        isContinue = false
        setCurrProgress()
        profile_app_bar_layout.setExpanded(true)
        setViewVisible(v_result, false)
        setViewVisible(ll_word_detail, false)
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        val itemMap = dataList?.get(currPosition)
        val options = itemMap?.get("answers") ?: arrayListOf<Map<String, Any?>>()
        // A question without "answers" falls back to an empty list, which gives an empty option
        // list rather than a crash.
        val datas = options as MutableList<Map<String, Any?>>
        // The adapter and its decoration are created on the first question only; later questions
        // just swap the list, so decorations are not stacked.
        if (adapter == null) {
            adapter = VocabularyAnswerOptionAdapter(datas as MutableList<Map<String, Any>>)
            adapter?.setOnItemClickListener { _, _, position ->
                if (adapter?.isCheckMode == false) {
                    adapter?.selectIndex = position
                    setCheckBtnStatus(true)
                }
            }
            rcv_options.layoutManager = LinearLayoutManager(this)
            rcv_options.setHasFixedSize(true)
            val itemDecoration = LinearItemDecoration(dpToPx(16))
            itemDecoration.drawFirstRowBefore(true).drawLastRowAfter(true)
            rcv_options.addItemDecoration(itemDecoration)
            rcv_options.adapter = adapter
        } else {
            adapter!!.setList(datas)
        }

        // -1 means no option chosen; submit, saveWordLog and saveCurrData all treat it as "nothing
        // to check".
        adapter?.selectIndex = -1
        adapter?.resetSelected(-1, false)

        //判断音频还是文字
        currVoicePath = itemMap?.getTypedValue("voicePath", "") ?: ""
        val subject = itemMap?.getTypedValue("word", "") ?: ""

        ll_parent.removeAllViews()
        // An empty voicePath selects the text prompt showing "word"; otherwise the audio prompt is
        // shown and the word text is not displayed.
        if (TextUtils.isEmpty(currVoicePath)) {
            tv_content.text = subject
            ll_parent.addView(textView)
        } else {
            ll_parent.addView(audioView)
        }

        // Records the per-question start time; it is 0 when the timer does not exist yet, as on
        // the first question, because startTimer runs after loadContent.
        startTime = mTimer?.playRecordTime?.toInt()?:0
        LayoutUtils.showAnim(this, isPlayAnim, ll_parent, rcv_options)
    }

    /**
     * 播放语音
     */
    private fun playAudio() {
        // The player is obtained through getInstance on first use and given empty listeners for
        // start, finish and error.
        if (musicPlayerUtil == null) {
            musicPlayerUtil = MusicPlayerUtil.getInstance()
            musicPlayerUtil?.setOnPlayStartListener { }
            musicPlayerUtil?.setOnPlayFinishListener { }
            musicPlayerUtil?.setOnPlayError { }
        }

        // Pressing play during playback restarts the current clip from the start instead of
        // pausing it.
        if (musicPlayerUtil != null && musicPlayerUtil!!.isPlaying) {
            musicPlayerUtil!!.stop()
            musicPlayerUtil!!.initMediaPlayer(currVoicePath, -1, false)
        } else {
            musicPlayerUtil?.initMediaPlayer(currVoicePath, -1, false)
        }

    }

    /**
     * 锁定当前选择的答案
     */
    private fun saveCurrData() {
        if (adapter?.selectIndex == -1) return

        val itemMap = dataList?.get(currPosition)
        if (itemMap == null) {
            return
        }

        rtv_submit.isEnabled = false
        val options = itemMap["answers"] ?: arrayListOf<Map<String, Any?>>()
        val datas = options as MutableList<Map<String, Any?>>
        // selectIndex is known here to be a valid position, because submit rejects -1 and the
        // return above repeats that check.
        val selectMap = datas[adapter?.selectIndex ?: 0]
        val rightIden = selectMap.getTypedValue("answerIden", "1")
        val wordId = selectMap.getTypedValue("wordId", "")
        val map = HashMap<String, Any?>()
        map["wordId"] = wordId
        map["answerSubId"] = selectMap.getTypedValue("answerSubId", "")
        map["rightIden"] = rightIden
        selectData.add(map)

        // answerIden "1" is treated as wrong and any other value as right; a missing value
        // defaults to "1" and so counts as wrong.
        if ("1" == selectMap.getTypedValue("answerIden", "1")) {
            //答错
            rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.mainRed))
            setWordParse(false, wordId)
            soundObserver?.playSound("wrong_sound")
        } else {
            //答对
            rtv_submit.setBackgroundColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
            setWordParse(true, wordId)
            soundObserver?.playSound("right_sound")
        }

        adapter?.isCheckMode = true
    }

    /**
     * Styles the bottom sheet for a right (blue) or wrong (red) answer; a wrong answer gets a
     * taller peek, 150 dp against 100 dp, and its word detail is fetched at once.
     */
    private fun setWordParse(isRight: Boolean, wordId: String?) {
        if (isRight) {
            iv_slider.setImageResource(R.drawable.selector_icon_word_detail_right)
            ll_content.setBackgroundResource(R.drawable.bg_radius20_blue_d3f0ff)
            tv_detail.text = "(*°▽°*)正解！"
            tv_detail.setTextColor(GeneralUtils.getColors(R.color.blue_00abff))
            rtv_paraphrase_title.setTextColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
            rtv_paraphrase_title.setBorderColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
            rtv_example_title.setTextColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
            rtv_example_title.setBorderColorNormal(GeneralUtils.getColors(R.color.blue_00abff))
            behavior.peekHeight = dpToPx(100)
        } else {
            getWordDetail(wordId)

            tv_detail.text = "(T﹏T)上拉查看完整释义~"
            tv_detail.setTextColor(GeneralUtils.getColors(R.color.mainRed))
            iv_slider.setImageResource(R.drawable.selector_icon_word_detail_wrong)
            ll_content.setBackgroundResource(R.drawable.bg_radius20_red_ffe0ee)
            rtv_paraphrase_title.setTextColorNormal(GeneralUtils.getColors(R.color.mainRed))
            rtv_paraphrase_title.setBorderColorNormal(GeneralUtils.getColors(R.color.mainRed))
            rtv_example_title.setTextColorNormal(GeneralUtils.getColors(R.color.mainRed))
            rtv_example_title.setBorderColorNormal(GeneralUtils.getColors(R.color.mainRed))
            behavior.peekHeight = dpToPx(150)
        }

        setViewVisible(v_result, true)
        setViewVisible(iv_right_tag, isRight)
    }

    /**
     * 保存答题记录
     */
    private fun saveWordLog() {
        if (adapter?.selectIndex == -1) return

        val itemMap = dataList?.get(currPosition)
        if (itemMap == null) {
            return
        }

        val options = itemMap["answers"] ?: arrayListOf<Map<String, Any?>>()
        val datas = options as MutableList<Map<String, Any?>>
        val selectMap = datas[adapter?.selectIndex ?: 0]
        val rightIden = selectMap.getTypedValue("answerIden", "1")

        val mDataFormatUtil = DataFormatUtil()
        mDataFormatUtil.inPojo("token", UserInfoUtils.token())
        mDataFormatUtil.inPojo("wordId", itemMap.getTypedValue("wordId", ""))
        mDataFormatUtil.inPojo("answerSubId", selectMap.getTypedValue("answerSubId", ""))
        mDataFormatUtil.inPojo("rightIden", rightIden)
        // Elapsed seconds for this question, e.g. timer at 42 and startTime 35 give 7; zero or
        // negative values are sent as 1.
        val playNumber = (mTimer?.playRecordTime?.toInt()?:0) - startTime
        mDataFormatUtil.inPojo("time", if (playNumber <= 0) 1 else playNumber)
        mPresenter.saveWordLog(mDataFormatUtil)
    }

    /**
     * 选中状态赋值
     */
    private fun setCheckBtnStatus(isSelect: Boolean) {
        rtv_submit.isEnabled =
            if (isSelect) (adapter?.selectIndex ?: -1) != -1 else isSelect
    }

    /**
     * 设置当前进度
     */
    private fun setCurrProgress() {
        val progressValue = ZOOM_VALUE * (currPosition + 1)
        val valueAnimator = ValueAnimator.ofInt(pb_progress.progress, progressValue)
        valueAnimator.duration = 800
        valueAnimator.addUpdateListener {
            pb_progress.progress = it.animatedValue as Int
        }
        valueAnimator.start()
    }

    /**
     * show is true for an award that comes with a per-question log and false for the final result;
     * a null payload on the final result just shows a toast and closes the screen.
     */
    private fun showAwardPopupWind(show: Boolean, map: Map<*, *>?) {
        if (map == null) {
            if (!show) {
                ToastUtils.showShort("挑战完成")
                finish()
            }
            return
        }

        val awardPopupWind =
            PassThroughAwardPopupWind(
                this,
                show,
                map,
                object : OnItemClickListener {
                    override fun onClick(position: Int) {
                        // Any popup action except position 1 closes the screen.
                        if (position != 1) {
                            finish()
                        }
                    }
                }
            )

        awardPopupWind.showCenter(rtv_submit)
    }

    /**
     * 开始计时器
     */
    private fun startTimer() {
        // The timer is created once and reused, so repeated calls only restart it.
        if (mTimer == null) {
            mTimer = SecondsTimer()
        }

        mTimer?.start()
    }

    /**
     * When isContinue is set, the press moves to the next question; otherwise the press either
     * submits the run (recognised by the button text) or checks the selected answer.
     */
    private fun submit() {
        if (isContinue) {
            currPosition++
            if (musicPlayerUtil != null && musicPlayerUtil!!.isPlaying) {
                musicPlayerUtil!!.stop()
            }
            loadContent(false)
        } else {
            // The button text is the only record of the two submit states, so these labels must
            // match the ones set below and in setSaveWordExam.
            if (rtv_submit.text.toString() == "重新提交") {
                saveWordExam()
                return
            } else if (rtv_submit.text.toString() == "答题完毕,提交") {
                saveWordExam()
                return
            }

            //选中状态不为重新提交，则判断选项
            if (adapter?.selectIndex == -1) {
                ToastUtils.showShort("请选择答案!")
                return
            }

            saveWordLog()
            saveCurrData()
            // After checking the last question, e.g. currPosition 2 of 3, the button changes to
            // the final submit label instead of "continue".
            if (currPosition + 1 >= (dataList?.size ?: 0)) {
                rtv_submit.text = "答题完毕,提交"
                rtv_submit.isEnabled = true
            } else {
                isContinue = true
                rtv_submit.text = "继续"
                rtv_submit.isEnabled = true
            }
        }
    }

    /**
     * Sends the total timer reading and every entry in selectData; the button stays disabled until
     * setSaveWordExam re-enables it on failure.
     */
    private fun saveWordExam() {
        isFinish = true
        mTimer?.pause()
        val mDataFormatUtil = DataFormatUtil()
        mDataFormatUtil.inPojo("token", UserInfoUtils.token())
        mDataFormatUtil.inPojo("lexiconId", lexiconId)
        mDataFormatUtil.inPojo("levelId", levelId)
        mDataFormatUtil.inPojo("time", mTimer?.playRecordTime ?: 0L)
        mDataFormatUtil.inList(selectData)
        mPresenter.saveWordExam(mDataFormatUtil)
        rtv_submit.isEnabled = false
    }

    companion object {
        //缩放数值
        const val ZOOM_VALUE = 20

        /**
         * A null context makes this a no-op; both ids travel as intent extras and are read back in
         * initData.
         */
        fun start(
            context: Context?,
            lexiconId: String?,
            levelId: String
        ) {
            context ?: return
            val intent = Intent(context, VocabularyBreakThroughActivity::class.java)
            intent.putExtra("lexiconId", lexiconId)
            intent.putExtra("levelId", levelId)
            context.startActivity(intent)
        }
    }
}
