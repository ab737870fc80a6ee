/*
 * Shows one entry from the user's wrong-word log and lets the user remove it. The companion start
 * puts logId and position into the launch intent, and initData reads them back. start sends logId
 * and the user token to the presenter, which answers through setWrongDetail. That callback fills
 * the bound views with a text or audio question, the answer options, and the paraphrase and
 * example. The remove button sends the same payload through requestToDelete, and setDeleteResult
 * then broadcasts the removal and closes the screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.extensions.showLoginExpired
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.telriro.commonlib.base.BaseWhiteStatusActivity
import com.telriro.commonlib.base.extension.dp
import com.telriro.commonlib.base.extension.setLayoutWidth
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.view.customView.RTextView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.WordWrongLogDeleteEvent
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.WordWrongDetailContract
import com.melnelix.peiyinkuangjapanese.mvp.user.presenter.WordWrongDetailPresenter
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.WrongLogAnswerOptionAdapter
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration

/**
 * Acts as the contract's View, so presenter results come back through setWrongDetail and
 * setDeleteResult. It is also the single click listener for the remove, back and audio-player
 * views.
 */
class MyWrongWordDetailActivity : BaseWhiteStatusActivity(), WordWrongDetailContract.View, View.OnClickListener {
    private var logId = 0
    /**
     * -1 means no list position was passed, and setDeleteResult then posts no
     * WordWrongLogDeleteEvent.
     */
    private var position = -1

    /**
     * An empty or null path makes setWrongDetail build a text question; any other value builds an
     * audio question and is handed to initMediaPlayer.
     */
    private var voicePath: String? = null
    /**
     * Stays null until the first audio tap, so onDestroy only stops playback that this screen has
     * started.
     */
    private var musicPlayerUtil: MusicPlayerUtil? = null

    private lateinit var rtv_remove: RTextView
    private lateinit var ll_parent: LinearLayout
    private lateinit var rcv_options: RecyclerView
    private lateinit var ll_word_detail: LinearLayout
    private lateinit var tv_paraphrase_content: TextView
    private lateinit var rtv_paraphrase_title: RTextView
    private lateinit var tv_example_content: TextView
    private lateinit var rtv_example_title: RTextView
    private lateinit var iv_back: ImageView

    private val mPresenter: WordWrongDetailPresenter by lazy { WordWrongDetailPresenter() }

    /**
     * Reading mPresenter here creates the lazy presenter at construction time and attaches this
     * view before any request; onDestroy detaches it after super.onDestroy.
     */
    init {
        mPresenter.attachView(this)
    }

    /**
     * Dispatches on the result code: success builds the page, code_no_permit shows the
     * login-expired prompt, and any other code toasts the server's note.
     */
    override fun setWrongDetail(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                voicePath = data.outPojoWithDef("voicePath", "")
                val word = data.outPojoWithDef("word", "")
                // Clears the question container so it holds only the view built for this result.
                ll_parent.removeAllViews()
                // For example, a voicePath of "" inflates the text layout showing word, while a
                // non-empty path inflates the audio layout with a clickable player icon.
                if (TextUtils.isEmpty(voicePath)) {
                    textView = View.inflate(this, R.layout.include_vocabulary_text_question, null)
                    tv_content = textView?.findViewById(R.id.tv_content)
                    tv_content?.text = word
                    ll_parent.addView(textView)
                } else {
                    audioView = View.inflate(this, R.layout.include_vocabulary_audio_question, null)
                    iv_audio_player = audioView?.findViewById(R.id.iv_audio_player)
                    iv_audio_anim = audioView?.findViewById(R.id.iv_audio_anim)
                    ll_parent.addView(audioView)
                    iv_audio_player?.setOnClickListener(this)
                }

                // The options are used only when "answers" is a List; its items are cast unchecked
                // to maps for the adapter. Any other value leaves the option list without an
                // adapter.
                val optionList = data.outPojo("answers")
                if (optionList is List<*>) {
                    val optionAdapter = WrongLogAnswerOptionAdapter(optionList as MutableList<Map<String, Any>>)
                    rcv_options.layoutManager = LinearLayoutManager(this)
                    rcv_options.addItemDecoration(LinearItemDecoration(12.dp))
                    rcv_options.adapter = optionAdapter
                }

                val paraphrase = data.outPojoWithDef("paraphrase", "")
                val example = data.outPojoWithDef("example", "")
                // If both fields are blank, the whole detail block is hidden. If only one is
                // blank, just that section's title and content are hidden.
                if (paraphrase.isBlank() && example.isBlank()) {
                    ll_word_detail.setVisible(false)
                } else {
                    ll_word_detail.setVisible(true)
                    if (!paraphrase.isBlank()) {
                        tv_paraphrase_content.text = paraphrase
                    } else {
                        rtv_paraphrase_title.setVisible(false)
                        tv_paraphrase_content.setVisible(false)
                    }
                    if (!example.isBlank()) {
                        tv_example_content.text = example
                    } else {
                        rtv_example_title.setVisible(false)
                        tv_example_content.setVisible(false)
                    }
                }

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
     * Handles the delete reply with the same code dispatch as setWrongDetail.
     */
    override fun setDeleteResult(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                ToastUtils.showShort("移除成功")
                if (position != -1) {
                    // Sends 0 and the launch position so whoever receives the event can act on
                    // that entry.
                    WordWrongLogDeleteEvent(0, position).sendEvent()
                }
                finish()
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
     * Missing extras keep the defaults, so logId stays 0 and position stays -1.
     */
    override fun initData() {
        intent?.let {
            logId = it.getIntExtra("logId", 0)
            position = it.getIntExtra("position", -1)
        }
    }

    /**
     * Builds the detail request from logId and the current token; the reply arrives in
     * setWrongDetail.
     */
    override fun start() {
        val df = DataFormatUtil()
        df.inPojo("logId", logId)
        df.inPojo("token", UserInfoUtils.token())

        mPresenter.getWrongDetail(df)
    }

    override fun initView() {
        rtv_remove = findViewById<View>(R.id.rtv_remove) as RTextView
        ll_parent = findViewById<View>(R.id.ll_parent) as LinearLayout
        rcv_options = findViewById<View>(R.id.rcv_options) as RecyclerView
        ll_word_detail = findViewById<View>(R.id.ll_word_detail) as LinearLayout
        tv_paraphrase_content = findViewById<View>(R.id.tv_paraphrase_content) as TextView
        rtv_paraphrase_title = findViewById<View>(R.id.rtv_paraphrase_title) as RTextView
        tv_example_content = findViewById<View>(R.id.tv_example_content) as TextView
        rtv_example_title = findViewById<View>(R.id.rtv_example_title) as RTextView
        iv_back = findViewById<View>(R.id.iv_back) as ImageView
        // The remove button is sized to two thirds of ScreenUtils.getScreenWidth().
        rtv_remove.setLayoutWidth(ScreenUtils.getScreenWidth() * 2 / 3)
        rtv_remove.setOnClickListener(this)
        iv_back.setOnClickListener(this)
    }


    /**
     * Stops playback before teardown so audio does not keep playing after the screen closes.
     */
    override fun onDestroy() {
        if (musicPlayerUtil?.isPlaying() == true) {
            musicPlayerUtil?.stop()
        }
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun layoutId(): Int {
        return R.layout.activity_wrong_word_log_detail
    }

    /**
     * Uses the same logId and token payload as start; the reply arrives in setDeleteResult.
     */
    private fun requestToDelete() {
        val df = DataFormatUtil()
        df.inPojo("logId", logId)
        df.inPojo("token", UserInfoUtils.token())

        mPresenter.deleteLog(df)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_remove -> {
                // 从我的词汇中删除
                requestToDelete()
            }
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_audio_player -> {
                playAudio()
            }
        }
    }

    /**
     * These views are filled only when the detail result has a voice path, so they stay null on
     * text questions and are accessed with safe calls.
     */
    private var audioView: View? = null
    private var iv_audio_player: ImageView? = null
    private var iv_audio_anim: LottieAnimationView? = null

    /**
     * On the first tap this takes the shared MusicPlayerUtil instance and registers empty
     * listeners. A tap during playback stops it and loads voicePath again, so each tap restarts
     * the audio from the beginning.
     */
    private fun playAudio() {
        if (musicPlayerUtil == null) {
            musicPlayerUtil = MusicPlayerUtil.getInstance()
            musicPlayerUtil?.setOnPlayStartListener {
            }
            musicPlayerUtil?.setOnPlayFinishListener {
            }
            musicPlayerUtil?.setOnPlayError {
            }
        }
        if (musicPlayerUtil?.isPlaying() == true) {
            musicPlayerUtil?.stop()
            musicPlayerUtil?.initMediaPlayer(voicePath, -1, false)
        } else {
            musicPlayerUtil?.initMediaPlayer(voicePath, -1, false)
        }
    }

    /**
     * Filled only for text questions, when voicePath is empty.
     */
    private var textView: View? = null
    private var tv_content: TextView? = null

    companion object {
        /**
         * A null context makes this a no-op; otherwise logId and position travel as intent extras
         * that initData reads back.
         */
        fun start(context: Context?, logId: Int, position: Int) {
            if (context == null) return
            val intent = Intent(context, MyWrongWordDetailActivity::class.java)
            intent.putExtra("logId", logId)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }
    }

}
