/*
 * Shows one grammar entry as text sections plus an optional video. firstLoadPager either asks the
 * presenter for the entry using the ids read in onCreate and the user token, or passes a preloaded
 * content string straight to setGrammarDetail. setGrammarDetail turns any result into screen state
 * by result code: content, a login-expired prompt, an empty message or an error. The player is
 * only set up when the play icon is tapped, is paused in onPause and is released when the view is
 * destroyed.
 */
package com.melnelix.peiyinkuangjapanese.ui.grammar.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.extensions.showLoginExpired
import app.extensions.toAbsoluteUrl
import com.blankj.utilcode.util.ToastUtils
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.utils.ImageLoader
import com.zenbemex.dataprotocol.DataFormatUtil
import com.xiao.nicevideoplayer.NiceVideoPlayer
import com.xiao.nicevideoplayer.TxVideoPlayerController
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseFragmentKt
import com.melnelix.peiyinkuangjapanese.mvp.grammar.contract.GrammarDetailContract
import com.melnelix.peiyinkuangjapanese.mvp.grammar.presenter.GrammarDetailPresenter
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog

/**
 * 类说明 : 语法内容详情
 */
class GrammarDetailFragment : BaseFragmentKt(), GrammarDetailContract.View {


    /**
     * Created on first use; attached in onViewCreated and detached in onDestroyView and again in
     * onDestroy.
     */
    private val mPresenter by lazy { GrammarDetailPresenter() }
    private var lexiconId: String? = null
    private var typeId: String? = null
    private var grammarId: String? = null
    private var content: String? = null

    /**
     * The view references below are looked up in initView and stay null until then, so every use
     * goes through ?.
     */
    private var tv_grammar_desc: TextView? = null
    private var tv_carryon: TextView? = null
    private var tv_commentary: TextView? = null
    private var tv_herewith: TextView? = null
    private var tv_attention_point: TextView? = null
    private var nice_video_player: NiceVideoPlayer? = null
    private var rl_video: ViewGroup? = null
    private var iv_bg_cover: ImageView? = null
    private var iv_video_play: ImageView? = null
    /**
     * Set from the last successful result; the play icon checks it, and an empty value means there
     * is no video.
     */
    private var videoPath: String? = null
    private var choiceDialog: DoubleChoiceDialog? = null

    companion object {
        /**
         * Passing a non-empty content string makes firstLoadPager skip the request and show that
         * string's data instead.
         */
        @JvmStatic
        fun newInstance(lexiconId: String?, typeId: String?, grammarId: String?, content: String? = null) =
                GrammarDetailFragment().apply {
                    arguments = Bundle().apply {
                        putString("lexiconId", lexiconId)
                        putString("typeId", typeId)
                        putString("grammarId", grammarId)
                        putString("content", content)
                    }
                }
    }

    override fun getLayoutId(): Int = R.layout.fragment_grammar_detail
    override fun lazyLoad() {}

    override fun initView() {
        tv_grammar_desc = getRtView()?.findViewById(R.id.tv_grammar_desc)
        tv_carryon = getRtView()?.findViewById(R.id.tv_carryon)
        tv_commentary = getRtView()?.findViewById(R.id.tv_commentary)
        tv_herewith = getRtView()?.findViewById(R.id.tv_herewith)
        tv_attention_point = getRtView()?.findViewById(R.id.tv_attention_point)
        rl_video = getRtView()?.findViewById(R.id.rl_video)
        nice_video_player = getRtView()?.findViewById(R.id.nice_video_player)
        iv_bg_cover = getRtView()?.findViewById(R.id.iv_bg_cover)
        iv_video_play = getRtView()?.findViewById(R.id.iv_video_play)
        // The status view starts empty and only switches to content once setGrammarDetail gets a
        // success code.
        mLayoutStatusView?.showEmpty()
        // With no video path a tap only shows a toast; otherwise the path is made absolute,
        // playback starts, and the play icon and cover are hidden so the player shows through.
        iv_video_play?.setOnClickListener {
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtils.showShort("很抱歉，没找到资源!")
            } else {
                init(videoPath?.toAbsoluteUrl() ?: "")
                it.visibility = View.GONE
                iv_bg_cover?.setVisible(false)
            }
        }
    }

    /**
     * Each call builds a fresh controller with the cover image and simple play mode, then starts
     * playback; nothing happens if the player view is null.
     */
    private fun init(videoUrl: String?) {
        nice_video_player?.let { videoPlayer ->
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK)
            videoPlayer.setUp(videoUrl, null)
            val mController = TxVideoPlayerController(context)
            mController.setImage(R.mipmap.sk_bg_grammar_cover_img)
            mController.setSimplePlayMode()
            videoPlayer.setController(mController)
            videoPlayer.start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            lexiconId = getString("lexiconId")
            typeId = getString("typeId")
            grammarId = getString("grammarId")
            content = getString("content")
        }
    }

    override fun firstLoadPager(): Boolean {
        // isEmpty covers both null and "", so either case sends a request with the token and the
        // three ids.
        if (TextUtils.isEmpty(content)) {
            val data = DataFormatUtil()
            data.inPojo("token", UserInfoUtils.token())
            data.inPojo("lexiconId", lexiconId)
            data.inPojo("typeId", typeId)
            data.inPojo("grammarId", grammarId)
            mPresenter.selectGrammarById(data, true)
        } else {
            // The preloaded string goes through the same result-code check as a server reply, so
            // it must carry a success code to show anything.
            setGrammarDetail(DataFormatUtil(content))
        }
        return true
    }

    /**
     * The player is released here and in onDestroyView; onPause just pauses it.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        choiceDialog?.let { if (it.isShowing) it.dismiss() }
        // onDestroyView normally has already cleared nice_video_player, in which case this release
        // does nothing.
        nice_video_player?.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPresenter.attachView(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter.detachView()
        nice_video_player?.release()
        // Clearing the field stops later calls such as onDestroy from touching the released
        // player.
        nice_video_player = null
    }

    override fun onPause() {
        super.onPause()
        nice_video_player?.pause()
    }

    override fun setGrammarDetail(data: DataFormatUtil) {
        when(data.rtcode()){
            DataFormatUtil.code_success -> {
                mLayoutStatusView?.showContent()
                tv_grammar_desc?.text = data.outPojoWithDef("content", "")
                tv_carryon?.text = data.outPojoWithDef("follow", "")
                tv_commentary?.text = data.outPojoWithDef("explain", "")
                tv_herewith?.text = data.outPojoWithDef("example", "")
                tv_attention_point?.text = data.outPojoWithDef("takeCare", "")
                videoPath = data.outPojoWithDef("videoPath", "")
                // The cover comes from a fixed URL and is only loaded and shown when a video path
                // exists; rl_video is hidden otherwise.
                if (!videoPath.isNullOrEmpty()) {
                    ImageLoader.showImageNoDefault(
                        mContext,
                        "https://media.example/grammar/grammar_video_cover.png",
                        iv_bg_cover
                    )
                    iv_bg_cover?.setVisible(true)
                }
                rl_video?.setVisible(!videoPath.isNullOrEmpty())
            }

            // On this code the status view is left as it was, normally the empty state set in
            // initView.
            DataFormatUtil.code_no_permit -> context?.showLoginExpired()

            DataFormatUtil.code_cannot_operate -> {
                mLayoutStatusView?.setEmptyContent(data.rtnote())
                mLayoutStatusView?.showEmpty()
            }

            else -> {
                ToastUtils.showShort(data.rtnote())
                mLayoutStatusView?.showError()
            }

        }
    }
}
