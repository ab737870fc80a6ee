/*
 * Shows the listening section of an exam record: one audio clip with a play button and a seek bar
 * above the question list. newInstance stores the arguments, onCreate reads auditPath, and
 * initView binds the views, prepares the answers through the base class and posts them in an event
 * with code 1. The first tap on play creates the player and registers its listeners. Once playback
 * starts, the track length sets the seek bar maximum and a handler refreshes the position every
 * second. Later taps pause, prepare a finished player again, or resume. onDestroy releases the
 * player and stops the refresh.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.showToast
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.DetailAnswerDataEvent
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.MediaPlayerUtils

class DetailExamListenFragment : ExamRecordBaseFragment(), View.OnClickListener {

    /**
     * The track length as mm:ss, set when playback starts; it stays empty until then.
     */
    private var durationStr: String = ""
    /**
     * Assigned in onCreate only when arguments exist, so the fragment must come with a bundle such
     * as the one newInstance builds before play is tapped.
     */
    private lateinit var auditPath: String


    /**
     * Null until the first tap on play, which is the cue to create it and register the listeners.
     */
    private var mediaPlayer: MediaPlayerUtils? = null
    /**
     * Created once by startCount; when it is non-null, the refresh loop is already running.
     */
    private var      mHandler: Handler?                    = null
    /**
     * Set by pausePlay and stopPlay; it stops the position refresh and is the only state in which
     * resumePlay restarts the player.
     */
    private var      isPause: Boolean                      = false
    /**
     * True while the user drags the seek bar, so the timed refresh does not move the thumb under
     * the finger.
     */
    private var      isUserSeek: Boolean                   = false
    private var      duration: Long                        = 0L
    private var      iv_play_state: ImageView?             = null
    private var      sb_seek_bar: SeekBar?                 = null
    private var      tv_position: TextView?                = null
    private var      tv_duration: TextView?                = null
    private var      rcv: RecyclerView?                    = null

    /**
     * The event code tells the sections apart: 1 here, while the other detail fragments send 0, 2
     * and 6.
     */
    private fun callBackAnswerData() {
        DetailAnswerDataEvent(1, dealWithAnswerData()).sendEvent()
    }

    /**
     * 听力练习按钮选项
     */
    private fun playListenAudio() {
        mediaPlayer.let {
            if (it == null) {
                mediaPlayer = MediaPlayerUtils.getInstance()
                mediaPlayer?.setOnPlayStartListener(object : MediaPlayerUtils.OnPlayStart {
                    override fun playStart(duration: Int) {
                        // The length is read from the player, not from the callback's argument,
                        // and the seek bar maximum uses the same millisecond unit as
                        // getCurrentPosition.
                        this@DetailExamListenFragment.duration = (mediaPlayer?.getMax() ?: 0).toLong()
                        durationStr = TimeUtils.millis2String(this@DetailExamListenFragment.duration, "mm:ss")

                        sb_seek_bar?.max = this@DetailExamListenFragment.duration.toInt()
                        iv_play_state?.isSelected = true
                        setCurrPlayTime()
                        // Only the first start creates the loop; later starts after seeking or
                        // replaying just update the time text.
                        startCount()
                    }
                })
                mediaPlayer?.setOnPlayFinishListener(object : MediaPlayerUtils.OnPlayFinish {
                    override fun playFinish(duration: Int) {
                        //播放结束恢复为播放状态
                        iv_play_state?.isSelected = false
                    }
                })
                mediaPlayer?.setOnPlayError(object : MediaPlayerUtils.OnPlayError {
                    override fun playError() {
                        ToastUtils.make().showToast("播放失败!")
                    }
                })
                mediaPlayer?.initMediaPlayer(auditPath, -1, true)
            } else {
                // A playing player is paused; a player that is not ready is prepared again;
                // otherwise resumePlay runs, which does nothing unless isPause is set.
                if (it.isPlaying()) {
                    pausePlay()
                } else if (!it.isOk()) {
                    // Playback finished and released the player, so the audio is prepared again.
                    it.initMediaPlayer(auditPath, -1, true)
                } else {
                    resumePlay()
                }
            }
        }

    }

    /**
     * 播放音频
     */

    private fun resumePlay() {
        if (isPause) {
            mediaPlayer?.start()
            isPause = false
            iv_play_state?.isSelected = true
        }
    }

    /**
     * 设置当前播放时间
     */
    private fun setCurrPlayTime() {
        val currentPosition = (mediaPlayer?.getCurrentPosition() ?: 0).toLong()
        if (!isUserSeek) {
            // Example: with a 90000 ms clip, the maximum is 90000 and a position of 45000 puts the
            // thumb at the middle.
            sb_seek_bar?.progress = currentPosition.toInt()
        }
        tv_position?.text = GeneralUtils.secondsFormat(currentPosition, false)
        tv_duration?.text = durationStr
    }

    /**
     * 绑定播放按钮点击和进度条拖动事件
     */
    private fun setListener() {
        iv_play_state?.setOnClickListener(this)
        sb_seek_bar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isUserSeek = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The seek happens only when the finger lifts, so dragging does not seek on every
                // step; a null seek bar gives -1 and is skipped.
                val currPosition = seekBar?.progress ?: -1
                if (currPosition != -1) {
                    mediaPlayer?.seekTo(currPosition)
                }
                isUserSeek = false
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }
        })
    }

    /**
     * 开始每秒刷新播放时间
     */
    private fun startCount() {
        if (mHandler == null) {
            mHandler = Handler()
            // The runnable posts itself again every 1000 ms even while paused, where it skips the
            // update; only removeCallbacksAndMessages in onDestroy ends it.
            mHandler?.postDelayed(object : Runnable {
                override fun run() {
                    if (!isPause) {
                        setCurrPlayTime()
                    }
                    mHandler?.postDelayed(this, 1000)
                }
            }, 1000)
        }

    }

    /**
     * Listeners are bound first, then the data is prepared and sent. The adapter is set later, in
     * lazyLoad.
     */
    override fun initView() {
        iv_play_state = rtView?.findViewById(R.id.iv_play_state)
        sb_seek_bar = rtView?.findViewById(R.id.sb_seek_bar)
        tv_position = rtView?.findViewById(R.id.tv_position)
        tv_duration = rtView?.findViewById(R.id.tv_duration)
        rcv = rtView?.findViewById(R.id.rcv)
        setListener()
        transformData()
        callBackAnswerData()
        setScrollListener(rcv)
    }

    override fun getLayoutId(): Int = R.layout.fragment_exam_listen_detail

    override fun lazyLoad() {
        // The adapter is set only when the layout contained the list.
        rcv?.let { setAdapter(it) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_play_state -> {
                playListenAudio()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            auditPath = it.getString("auditPath", "")
        }
    }

    /**
     * Removing the callbacks stops the self-posting refresh from touching the player after it is
     * released.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        mHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * This pauses only a player that is playing, so isPause is never set on a player that has
     * finished or never started.
     */
    fun pausePlay() {
        mediaPlayer?.let {
            if (it.isPlaying()) {
                mediaPlayer?.pause()
                isPause = true
                iv_play_state?.isSelected = false
            }
        }

    }

    /**
     * Unlike pausePlay, this pauses without checking the state, and it still sets isPause so the
     * next tap resumes.
     */
    fun stopPlay() {
        mediaPlayer?.pause()
        isPause = true
        iv_play_state?.isSelected = false

    }

    companion object {
        /**
         * The bundle keys are elementStr, auditPath and moduleType; the base class and onCreate
         * read them by these same names.
         */
        fun newInstance(
            elementStr: String,
            moduleType: Int,
            auditPath: String,
        ): DetailExamListenFragment {
            val dataBundle    = Bundle()
            val listenFragment =
                DetailExamListenFragment()
            dataBundle.putString("elementStr", elementStr)
            dataBundle.putString("auditPath", auditPath)
            dataBundle.putInt("moduleType", moduleType)
            listenFragment.arguments = dataBundle
            return listenFragment
        }
    }

}
