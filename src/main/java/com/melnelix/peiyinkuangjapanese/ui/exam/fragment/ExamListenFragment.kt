/*
 * Shows the listening-exam question list and plays one audio track for it. newInstance stores the
 * arguments, and onCreate turns the audio path into an absolute URL. After the user confirms a
 * dialog, playListenAudio builds the player on first use and registers start, finish and error
 * listeners. These listeners update the time label and the host activity's audio icons. From play
 * start, a handler ticks every second to refresh the elapsed/total label, and onDestroy releases
 * the player and removes pending ticks.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.fragment

import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.showToast
import app.extensions.toAbsoluteUrl
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.AnswerDataEvent
import com.melnelix.peiyinkuangjapanese.base.event.ExamListenStartEvent
import com.melnelix.peiyinkuangjapanese.ui.exam.activity.ExamMainActivity
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.MediaPlayerUtils
import java.util.Locale

class ExamListenFragment : ExamBaseFragment() {

    private var mediaPlayer: MediaPlayerUtils? = null
    private var auditPath: String? = null
    private var offlineAuditPath: String? = null
    /**
     * Only pausePlay sets this and only resumePlay clears it. stopPlay also pauses but leaves it
     * false, so resumePlay does nothing after stopPlay.
     */
    private var isPause = false
    private var rtv_start_play: RTextView? = null
    private var rcv:RecyclerView ?=null
    private var tv_listen_time: TextView? = null
    /**
     * Set from getMax when playback starts and formatted as milliseconds; for example, 185000
     * becomes 03:05.
     */
    private var duration: Long = 0
    private var durationStr = ""
    /**
     * startCount creates this once, and a non-null value stops a second tick loop from starting.
     */
    private var mHandler: Handler? = null


    companion object {
        /**
         * Packs every parameter into the Bundle; of these keys, this class reads back only
         * auditPath. currItemIndex defaults to -1.
         */
        fun newInstance(
            elementStr: String,
            moduleType: Int,
            resourceKey: String,
            auditPath: String,
            currItemIndex: Int = -1
        ): ExamListenFragment {
            val bundle = Bundle()
            bundle.putString("elementStr", elementStr)
            bundle.putString("auditPath", auditPath)
            bundle.putString("resourceKey", resourceKey)
            bundle.putInt("moduleType", moduleType)
            bundle.putInt("currItemIndex", currItemIndex)
            val fragment = ExamListenFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_exam_listen

    /**
     * rcv is registered as currRcv before the base helpers run. Playback starts only after the
     * user confirms the dialog, and then the list scrolls to the first item.
     */
    override fun initView() {
        tv_listen_time = rtView?.findViewById(R.id.tv_listen_time)
        rtv_start_play = rtView?.findViewById(R.id.rtv_start_play)
        rcv = rtView?.findViewById(R.id.rcv)
        currRcv = rcv
        GeneralUtils.setRcvDefaultAnim(rcv , false)
       transformData()
        callBackAnswerData()
        initRefreshLayout()
        setScrollListener(rcv)
        rtv_start_play?.setOnClickListener {
            GeneralUtils.showToastDialog(context , null , "点击播放则听力考试正式开始，不可中途退出，是否播放？" , "取消" , "播放" ){
                dialog , i ->
                dialog.dismiss()
                playListenAudio()
                toPosition(0)
            }
        }
    }

    /**
     * The adapter is attached on lazy load, not in initView.
     */
    override fun lazyLoad() {
      setAdapter(rcv)
    }

    private fun callBackAnswerData(){
        // Posts the result of dealWithAnswerData inside an AnswerDataEvent so listeners receive
        // this page's answer data.
        AnswerDataEvent(1 ,dealWithAnswerData() ).sendEvent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            auditPath = it.getString("auditPath", "")
        }
        // Only a non-empty path goes through toAbsoluteUrl. An empty one stays empty, and
        // playListenAudio then rejects it with a toast.
        auditPath?.let {
            if (!it.isNullOrEmpty()) {
                auditPath = toAbsoluteUrl(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        // Clearing all callbacks ends the one-second tick, which otherwise reposts itself without
        // end.
        mHandler?.run {
            mHandler?.removeCallbacksAndMessages(null)
        }
    }

    //试题列表页暂停播放
    fun pausePlay() {
        if (mediaPlayer?.isPlaying() == true) {
            mediaPlayer?.pause()
            isPause = true
        }
    }

    //试题列表页播放听力考试
    fun playListenAudio() {
            // Falls back to the raw argument when onCreate has not set the path. This fallback
            // value is not passed through toAbsoluteUrl.
            if (auditPath == null) {
                arguments?.let {
                    auditPath = it.getString("auditPath", "")
                }
            }
            if (auditPath.isNullOrEmpty()) {
                ToastUtils.showShort("音频文件缺失，听力播放失败!")
                return
            }
            // Listeners are registered only when the player is first obtained, so later calls
            // reuse them.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayerUtils.getInstance()
                mediaPlayer?.setOnPlayStartListener(object : MediaPlayerUtils.OnPlayStart {
                    override fun playStart(audioId: Int) {
                        duration = (mediaPlayer?.getMax() ?: 0).toLong()
                        durationStr = TimeUtils.millis2String(duration, "mm:ss")
                        rtv_start_play?.setVisible(false)
                        setCurrPlayTime()
                        startCount()
                        showAudioView(true)
                    }
                })
                mediaPlayer?.setOnPlayFinishListener(object : MediaPlayerUtils.OnPlayFinish {
                    override fun playFinish(audioId: Int) {
                        tv_listen_time?.text = "音频播放完毕"
                        showAudioView(false)
                    }
                })
                mediaPlayer?.setOnPlayError(object : MediaPlayerUtils.OnPlayError {
                    override fun playError() {
                        showToast(ToastUtils.make(), "播放失败!")
                        showAudioView(false)
                    }
                })
            }
            // A tap while audio is playing stops it instead of restarting it. Otherwise the path
            // is loaded and the loading view is shown.
            if (mediaPlayer?.isPlaying() == true) {
                mediaPlayer?.stop()
            } else {
                LogUtils.i("准备播放")
                mediaPlayer?.initMediaPlayer(auditPath, -1, true)
                showAudioLoadView(true)
            }
            // Posted in both branches, including right after a stop.
            ExamListenStartEvent().sendEvent()
    }

    //试题列表页恢复播放
    fun resumePlay() {
        if (isPause) {
            mediaPlayer?.start()
            isPause = false
        }
    }

    //试题列表页停止播放
    fun stopPlay() {
        mediaPlayer?.pause()
    }

    // 设置当前播放时间
    private fun setCurrPlayTime() {
        tv_listen_time?.run {
            // Shows the current position through secondsFormat beside durationStr, which was fixed
            // at play start.
            text = String.format(
                Locale.CHINESE, "听力时间 %s/%s",
                GeneralUtils.secondsFormat((mediaPlayer?.getCurrentPosition() ?: 0).toLong(), false),
                durationStr
            )
        }
    }

    //显示音频播放或暂停图标
    private fun showAudioView(isShow: Boolean) {
        val activity = activity
        if (activity is ExamMainActivity) {
            activity.showAudioPlayView(isShow)
        }
    }

    //显示音频加载状态
    private fun showAudioLoadView(isShow: Boolean) {
        val activity = activity
        if (activity is ExamMainActivity) {
            activity.showAudioLoadView(isShow)
        }
    }

    //开始计时
    private fun startCount() {
        // The guard keeps repeated play starts from stacking several tick loops.
        if (mHandler == null) {
            mHandler = Handler()
            mHandler?.postDelayed(object : Runnable {
                override fun run() {
                    // While paused or not playing, the label is left alone, but the runnable still
                    // reposts itself every 1000 ms until onDestroy clears the handler.
                    if (!isPause && mediaPlayer?.isPlaying() == true) {
                        setCurrPlayTime()
                    }
                    mHandler?.postDelayed(this, 1 * 1000)
                }
            }, 1 * 1000)
        }
    }

}
