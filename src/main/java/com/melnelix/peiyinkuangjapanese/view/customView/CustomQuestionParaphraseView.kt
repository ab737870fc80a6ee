/*
 * Shows the answer-analysis panel for a question inside a bottom sheet: right or wrong styling, a
 * paraphrase text with optional audio, and a tappable grammar list. The host must call initView
 * with the BottomSheetBehavior before setQuestionParse or showContent, because both write to the
 * lateinit behavior field. setQuestionParse styles the header, then setParseContent fills the
 * paraphrase and may expand the sheet, then setGrammarList builds or refreshes the RecyclerView.
 * The slider icon's selected state tracks expanded or collapsed, both through the sheet callback
 * and through direct writes. Audio goes through one lazily obtained MediaPlayerUtils, which
 * onPause stops and onDestroy releases.
 */
package com.melnelix.peiyinkuangjapanese.view.customView

import html.HtmlSpanConverter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.showToast
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.telriro.commonlib.base.extension.click
import com.telriro.commonlib.base.extension.getDp
import com.telriro.commonlib.base.extension.getV
import com.telriro.commonlib.base.extension.isVisible
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.utils.FastClickUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.QuestionBreakGrammarAdapter
import com.melnelix.peiyinkuangjapanese.ui.grammar.activity.GrammarDetailActivity
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.MediaPlayerUtils
import kotlin.jvm.JvmOverloads

/**自定义题目解析view
 */
class CustomQuestionParaphraseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var behavior: BottomSheetBehavior<View>
    /**
     * Kept in a field because the audio button's listener reads it at click time, so it always
     * plays the path from the latest setQuestionParse; it stays empty until then, and playAudio
     * shows a toast for empty.
     */
    private var paraphrasePath = ""
    /**
     * Null until the first playAudio call; after that the same instance and its listeners are
     * reused.
     */
    private var mediaPlayer: MediaPlayerUtils? = null
    /**
     * The lazy lookups resolve on first access, which happens only after inflate in init has added
     * the layout's children.
     */
    private val ivSlider: ImageView by lazy { findViewById(R.id.iv_slider) }
    private val llContent: LinearLayout by lazy { findViewById(R.id.ll_content) }
    private val llTitle: LinearLayout by lazy { findViewById(R.id.ll_title) }
    private val tvDetail: TextView by lazy { findViewById(R.id.tv_detail) }
    private val ivRightTag: ImageView by lazy { findViewById(R.id.iv_right_tag) }
    private val llParaphraseContent: LinearLayout by lazy { findViewById(R.id.ll_paraphrase_content) }
    private val rtvAudioParaphrase: RTextView by lazy { findViewById(R.id.rtv_audio_paraphrase) }
    private val tvParaphrase: TextView by lazy { findViewById(R.id.tv_paraphrase) }
    private val llWordDetail: LinearLayout by lazy { findViewById(R.id.ll_word_detail) }
    private val rtvTitle: RTextView by lazy { findViewById(R.id.rtv_title) }
    private val rcvGrammar: RecyclerView by lazy { findViewById(R.id.rcv_grammar) }

    init {
        inflate(context, R.layout.custom_question_paraphrase_view, this)
        // Registered after inflate so the lookup finds the button.
        rtvAudioParaphrase.click {
            playAudio(paraphrasePath)
        }
    }

    /**
     * If any is not a List, only the title's selected state changes. The first list builds the
     * adapter, layout manager and item decoration. Later lists reuse the adapter and swap its
     * data, so the decoration is added only once.
     */
    private fun setGrammarList(isRight: Boolean, any: Any?) {
        rtvTitle.isSelected = !isRight
        if (any is List<*>) {
            val adapter = rcvGrammar.adapter
            if (adapter == null) {
                var mAdapter = QuestionBreakGrammarAdapter(any as MutableList<MutableMap<String, Any>>)
                mAdapter.setOnItemClickListener { adapter, view, position ->
                    if (FastClickUtils.clickEnable()) {
                        itemClickForGrammar(adapter, position)
                    }
                }
                mAdapter.setIsRight(isRight)
                rcvGrammar.layoutManager = LinearLayoutManager(context)
                rcvGrammar.addItemDecoration(LinearItemDecoration(getDp(8)))
                rcvGrammar.adapter = mAdapter
            } else if (adapter is QuestionBreakGrammarAdapter) {
                adapter.setIsRight(isRight)
                adapter.setList(any as MutableList<MutableMap<String, Any>>)
            }
        }
    }

    /**
     * Items that are not maps are ignored; missing ids are passed on as empty strings.
     */
    private fun itemClickForGrammar(adapter: BaseQuickAdapter<*, *>, position: Int) {
        val data = adapter.getItem(position)
        if (data is Map<*, *>) {
            data as Map<String, Any?>
            val lexiconId = getV(data, "lexiconId", "")
            val typeId = getV(data, "typeId", "")
            val grammarId = getV(data, "grammarId", "")
            GrammarDetailActivity.start(context, lexiconId, typeId, grammarId)
        }
    }

    /**
     * Visibility example: path "a.mp3" with empty paraphrase shows the container and audio button
     * but hides the text; both empty hides the whole container.
     */
    private fun setParseContent(itemDataMap: HashMap<String, Any?>) {
        paraphrasePath = getV(itemDataMap, "paraphrasePath", "")
        val paraphrase = getV(itemDataMap, "paraphrase", "")

        llParaphraseContent.setVisible(paraphrasePath.isNotEmpty() || paraphrase.isNotEmpty())
        rtvAudioParaphrase.setVisible(paraphrasePath.isNotEmpty())
        tvParaphrase.setVisible(paraphrase.isNotEmpty())

        // The converter runs even for an empty paraphrase, so stale text from a previous question
        // is replaced.
        tvParaphrase.text = HtmlSpanConverter().convert(paraphrase)

        //如果是错误的展开
        val isRight = getV(itemDataMap, "isRight", false)
        // Only a wrong answer that has some content expands the sheet. A right answer, or one with
        // no content, leaves the sheet state as it was and only clears the slider's selection.
        if (!isRight && (paraphrasePath.isNotEmpty() || paraphrase.isNotEmpty())) {
            behavior.state = STATE_EXPANDED
            ivSlider.isSelected = true
        } else {
            ivSlider.isSelected = false
        }
    }

    /**显示视图内容*/
    fun setQuestionParse(itemDataMap: HashMap<String, Any?>) {
        // A missing isRight counts as false, so the wrong-answer styling is used.
        val isRight = getV(itemDataMap, "isRight", false)
        when (isRight) {
            true -> {
                ivSlider.setImageResource(R.drawable.selector_icon_word_detail_right)
                llContent.setBackgroundResource(R.drawable.bg_radius20_blue_d3f0ff)
                tvDetail.text = "(*°▽°*)正解！"
                tvDetail.setTextColor(GeneralUtils.getColors(R.color.blue_00abff))
                behavior.peekHeight = GeneralUtils.getDimens(R.dimen.space_dp_100)
            }
            false -> {
                tvDetail.text = "(T﹏T)错误~"
                tvDetail.setTextColor(GeneralUtils.getColors(R.color.mainRed))
                ivSlider.setImageResource(R.drawable.selector_icon_word_detail_wrong)
                llContent.setBackgroundResource(R.drawable.bg_radius20_red_ffe0ee)
                behavior.peekHeight = GeneralUtils.getDimens(R.dimen.space_dp_100)
            }
        }
        setVisible(true)
        // The whole view is marked selected for a wrong answer, the same rule used for the title
        // in setGrammarList.
        isSelected = !isRight
        ivRightTag.setVisible(isRight)
        setParseContent(itemDataMap)
        // When "grammars" is absent, setGrammarList only updates the title.
        setGrammarList(isRight, itemDataMap["grammars"])
    }


    fun onPause() {
        mediaPlayer?.stop()
    }

    /**
     * Only GONE stops audio; INVISIBLE keeps it playing.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == GONE) {
            onPause()
        }
    }

    /**
     * Meant for the host's end of life; after release, the stored player instance is still reused
     * by playAudio.
     */
    fun onDestroy() {
        mediaPlayer?.release()
    }

    /**根据内容展开*/
    fun showContent() {
        // The whole view is hidden when neither the paraphrase block nor the word-detail block is
        // visible. Otherwise it is shown and expanded.
        if (!llParaphraseContent.isVisible() && !llWordDetail.isVisible()) {
            setVisible(false)
        } else {
            setVisible(true)
            behavior.state = STATE_EXPANDED
            ivSlider.isSelected = true
        }
    }

    /**隐藏title*/
    fun hideTitleView() {
        llTitle.setVisible(false)
    }

    /**
     * Starts the sheet collapsed so the slider's initial unselected state matches the sheet.
     */
    fun initView(behavior: BottomSheetBehavior<View>) {
        this.behavior = behavior
        behavior.state = STATE_COLLAPSED
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            // Dragging, settling and other states leave the icon as it is.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    STATE_EXPANDED -> {
                        ivSlider.isSelected = true
                    }
                    STATE_COLLAPSED -> {
                        ivSlider.isSelected = false
                    }
                }
            }
        })
        // A tap toggles only between collapsed and expanded; taps during dragging or settling do
        // nothing.
        ivSlider.setOnClickListener {
            if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.state = STATE_EXPANDED
                ivSlider.isSelected = true
            } else if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                ivSlider.isSelected = false
            }
        }
    }

    /**
     * 播放解析音频
     */
    private fun playAudio(url: String?) {
        // A null or empty path shows a toast and returns, so no player is created.
        if (url.isNullOrEmpty()) {
            ToastUtils.showShort("资源丢失！")
            return
        }
        // Listeners are attached only when the player is first created, so they are never
        // registered twice.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayerUtils.getInstance()
            mediaPlayer?.setOnPlayStartListener(object : MediaPlayerUtils.OnPlayStart {
                override fun playStart(position: Int) {
                    rtvAudioParaphrase.isSelected = true
                }
            })
            mediaPlayer?.setOnPlayFinishListener(object : MediaPlayerUtils.OnPlayFinish {
                override fun playFinish(position: Int) {
                    rtvAudioParaphrase.isSelected = false
                }
            })
            mediaPlayer?.setOnPlayError(object : MediaPlayerUtils.OnPlayError {
                override fun playError() {
                    ToastUtils.make().showToast("播放失败!")
                    rtvAudioParaphrase.isSelected = false
                }
            })
        }
        // A tap during playback stops it and then starts the clip again, rather than only
        // stopping.
        if (mediaPlayer?.isPlaying() == true) {
            mediaPlayer?.stop()
        } else {
            LogUtils.i("准备播放")
        }
        mediaPlayer?.initMediaPlayer("https://media.example" + url, 0, true)
    }
}
