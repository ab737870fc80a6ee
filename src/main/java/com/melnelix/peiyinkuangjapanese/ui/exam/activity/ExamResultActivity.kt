/*
 * Shows an exam result card (score, duration, date, QR code, background) and lets the user share
 * it as a JPEG snapshot. initData reads the intent, and initView uses titleStr and examType from
 * it, so initData must run first or those lateinit fields are unread. start then picks a source:
 * with a non-empty logId the presenter fetches the transcript, otherwise the intent's contentStr
 * is parsed locally. Both paths end in setTranscriptData, which fills the views or reports the
 * error code. The presenter is attached at construction and detached in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.request.target.Target
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.DeviceUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.telriro.commonlib.base.BaseActivity
import com.telriro.commonlib.utils.ImageLoader
import com.telriro.commonlib.view.customView.RTextView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.ExamResultContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.ExamResultPresenter
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView
import app.extensions.dpToPx
import app.extensions.getPojoString
import app.extensions.setTranslucentStatus
import app.extensions.setViewHeight
import app.extensions.setViewWidth
import app.extensions.showLoginExpired
import java.util.Locale

class ExamResultActivity : BaseActivity(), View.OnClickListener, ExamResultContract.View {

    /**
     * Built on first access, which is the init block, so the presenter holds this view for the
     * whole activity lifetime.
     */
    private val mPresent: ExamResultPresenter by lazy { ExamResultPresenter() }
    /**
     * Set from the intent in initData, empty when the extra is absent; its emptiness alone decides
     * isNetMode.
     */
    private lateinit var logId: String
    private var isNetMode = false
    private lateinit var titleStr: String
    /**
     * Serialized transcript used only in local mode, where start wraps it in DataFormatUtil.
     */
    private lateinit var contentStr: String
    private lateinit var fl_parent: FrameLayout
    private lateinit var iv_bg: ImageView
    private lateinit var fl_content: FrameLayout
    private lateinit var iv_user_pic: CircleImageView
    private lateinit var tv_user_name: TextView
    private lateinit var tv_title: TextView
    private lateinit var tv_total_score: TextView
    private lateinit var tv_time_consuming: TextView
    private lateinit var rtv_score: RTextView
    private lateinit var tv_exam_time: TextView
    private lateinit var tv_app_content: TextView
    private lateinit var fl_qr_code: FrameLayout
    private lateinit var iv_qr_code: ImageView
    private lateinit var iv_close: ImageView
    private lateinit var iv_share: ImageView
    private lateinit var ll_share: LinearLayout
    /**
     * Selects the title suffix in getTitleStr; defaults to 0 when the intent has no value.
     */
    private var examType = 0

    init {
        mPresent.attachView(this)
    }

    override fun layoutId(): Int = R.layout.activity_exam_result

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here matches the attach in init, so later presenter callbacks no longer reach
        // this finished activity.
        mPresent.detachView()
    }

    override fun beforeContentView() {
        super.beforeContentView()
        setTranslucentStatus(this, true)
    }

    override fun initData() {
        intent?.apply {
            logId = getStringExtra("logId") ?: ""
            contentStr = getStringExtra("contentStr") ?: ""
            titleStr = getStringExtra("titleStr") ?: ""
            examType = getIntExtra("examType", 0)
        }
        // Example: the contentStr overload of start never puts "logId", so the value here is ""
        // and local mode is used; start(ctx, 1, "N2", "abc") gives net mode.
        isNetMode = logId.isNotEmpty()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        fl_parent = findViewById(R.id.fl_parent)
        iv_bg = findViewById(R.id.iv_bg)
        fl_content = findViewById(R.id.fl_content)
        iv_user_pic = findViewById(R.id.iv_user_pic)
        tv_user_name = findViewById(R.id.tv_user_name)
        tv_title = findViewById(R.id.tv_title)
        tv_total_score = findViewById(R.id.tv_total_score)
        tv_time_consuming = findViewById(R.id.tv_time_consuming)
        rtv_score = findViewById(R.id.rtv_score)
        tv_exam_time = findViewById(R.id.tv_exam_time)
        tv_app_content = findViewById(R.id.tv_app_content)
        fl_qr_code = findViewById(R.id.fl_qr_code)
        iv_qr_code = findViewById(R.id.iv_qr_code)
        iv_close = findViewById(R.id.iv_close)
        iv_share = findViewById(R.id.iv_share)
        ll_share = findViewById(R.id.ll_share)
        //调整宽度
        ll_share.setViewWidth(ScreenUtils.getScreenWidth() * 2 / 3)
        //调整高度
        if (DeviceUtils.isTablet()) {
            // Example: if ScreenUtils.getAppScreenWidth() gives 1080 and 2dp is 6px, (1080 - 6) * 0.88 = 945.12,
            // truncated to 945.
            fl_content.setViewHeight(((ScreenUtils.getAppScreenWidth() - 2.dpToPx()) * 0.88f).toInt())
        } else {
            // Phones use a taller ratio: with 1080 px width and 6 px for 2dp, (1080 - 6) * 1.295 =
            // 1390.83, truncated to 1390.
            fl_content.setViewHeight(((ScreenUtils.getAppScreenWidth() - 2.dpToPx()) * 1.295f).toInt())
        }
        //调整圆角按钮的宽度
        rtv_score.setViewWidth((ScreenUtils.getAppScreenWidth() * 0.4f).toInt())
        // Intent title plus type suffix; setTranscriptData may later replace the prefix with
        // paperName.
        tv_title.text = titleStr + getTitleStr()
        val userInfo = SettingUtil.getUserInfo(this)
        // The avatar URL is built by prefixing the stored headPicture path.
        ImageLoader.showImageNoDefault(
            this,
            "https://media.example" + userInfo.headPicture,
            iv_user_pic
        )
        tv_user_name.text = userInfo.userName
        iv_close.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        ll_share.setOnClickListener(this)
    }

    /**
     * Types without a case (3, 4, 5, 7, 8 or any other) give an empty suffix, so the title is left
     * bare.
     */
    private fun getTitleStr(): String {
        when (examType) {
            0 -> {
                return "-词汇语法运用"
            }
            1 -> {
                return "-听力"
            }
            2 -> {
                return "-阅读理解"
            }
            6 -> {
                return "-语言运用[填空]"
            }
            9 -> {
                return "-全真模拟"
            }
        }
        return ""
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {//关闭
                finish()
            }
            R.id.ll_share, R.id.iv_share -> {//分享
                // Captures the whole fl_parent card, including the QR code and background, as
                // drawn at the moment of the click.
                val bitmap = ImageUtils.view2Bitmap(fl_parent)
                // Fixed file name, so each share overwrites the previous temporary image.
                val filePath: String = GlobalUtil.TEMP_PATH + "share_img_temp.jpg"
                // If saving fails, nothing is shared and no message is shown.
                if (ImageUtils.save(bitmap, filePath, Bitmap.CompressFormat.JPEG, true)) {
                    ShareSdkUtil.shareGrades(this, filePath)
                }
            }
        }
    }

    /**
     * Called by the presenter in net mode and directly from start in local mode; only the success
     * code fills the card.
     */
    override fun setTranscriptData(data: DataFormatUtil) {
        val rtCode = data.rtcode()
        if (rtCode == DataFormatUtil.code_success) {
            // Float default shows as "满分：100.0分" when totalScore is missing, since Float.toString
            // keeps one decimal.
            tv_total_score.text =
                "满分：" + data.outPojoWithDef("totalScore", 100F).toString() + "分"
            // Integer duration, 0 if missing, formatted by GeneralUtils.secondsFormat with its
            // flag set to true.
            val time = data.outPojoWithDef("time", 0)
            tv_time_consuming.text = "耗时：" + GeneralUtils.secondsFormat(time, true)
            // A missing score prints "0.0分" for the same Float reason.
            rtv_score.text = data.outPojoWithDef("score", 0F).toString() + "分"
            val paperName = data.outPojoWithDef("paperName", "")
            // Server paper name wins over the intent title but keeps the same type suffix.
            if (paperName.isNotEmpty()) {
                tv_title.text = paperName + getTitleStr()
            }
            //答题日期
            val createTime = data.outPojoWithDef("createTime", 0L)
            // createTime is read as epoch milliseconds; a missing value falls back to 0 and prints
            // the epoch date instead of hiding the line.
            val timeText = TimeUtils.millis2String(createTime, "yyyy.MM.dd HH:mm")
            tv_exam_time.text = String.format(Locale.CHINESE, "考试时间：%s", timeText)
            tv_app_content.text = data.getPojoString("appContent", "日语考试，高分神器！")
            val qrcodePath = data.outPojoWithDef("qrcodePath", "")
            if (qrcodePath.isNotEmpty()) {
                // Returning true from onLoadFailed consumes the failure so Glide skips the
                // target's error handling, and the frame is hidden; returning false from
                // onResourceReady lets Glide set the drawable into iv_qr_code.
                ImageLoader.showImageNoDefaultWithListener(this, qrcodePath, iv_qr_code,
                    object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            fl_qr_code.visibility = View.INVISIBLE
                            return true
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            fl_qr_code.visibility = View.VISIBLE
                            return false
                        }
                    })
            } else {
                // INVISIBLE rather than GONE keeps the frame's space, so the card layout does not
                // shift without a QR code.
                fl_qr_code.visibility = View.INVISIBLE
            }

            val bgPath = data.outPojoWithDef("bgPath", "")
            if (bgPath.isNotEmpty()) {
                ImageLoader.showImageNoDefault(this, bgPath, iv_bg)
            } else {
                // Solid theme colour stands in for the background when no bgPath is given.
                iv_bg.setBackgroundColor(GeneralUtils.getColors(R.color.mainRed))
            }
        } else if (rtCode == DataFormatUtil.code_no_permit) {
            // Permission code means the session is no longer valid, so the login-expired prompt is
            // shown instead of data.
            showLoginExpired()
        } else {
            // Any other code shows the server's note as a toast and leaves the card unfilled.
            ToastUtils.showShort(data.rtnote())
        }
    }

    override fun start() {
        //如果是网络数据，则先获取完数据再显示页面
        if (isNetMode) {
            // Views keep their layout defaults until the presenter delivers the transcript to
            // setTranscriptData.
            getNetExamResult()
        } else {
            setTranscriptData(DataFormatUtil(contentStr))
        }
    }

    private fun getNetExamResult() {
        // Request carries the result's logId and the current user token.
        DataFormatUtil().apply {
            inPojo("logId", logId)
            inPojo("token", UserInfoUtils.token())
        }.let {
            mPresent.getTranscript(it)
        }
    }

    companion object {
        /**
         * @param contentStr 完整的试卷
         * @param titleStr   试卷名称
         * @param examType   类型
         */
        @JvmStatic
        fun start(context: Context?, contentStr: String, titleStr: String, examType: Int) {
            // A null context silently does nothing.
            if (context == null) {
                return
            }
            // No logId extra is written here, which is what makes initData choose local mode.
            val intent = Intent(context, ExamResultActivity::class.java)
            intent.putExtra("contentStr", contentStr)
            intent.putExtra("titleStr", titleStr)
            intent.putExtra("examType", examType)
            context.startActivity(intent)
        }

        /**
         * @param examType 试卷类型
         * @param logId    日志ID
         */
        @JvmStatic
        fun start(context: Context?, examType: Int, titleStr: String?, logId: String) {
            if (context == null) {
                return
            }
            val intent = Intent(context, ExamResultActivity::class.java)
            // A non-empty logId switches the activity to net mode; contentStr is not passed on
            // this path.
            intent.putExtra("logId", logId)
            // titleStr may be null; initData turns that into "", so the title is just the type
            // suffix, e.g. "-听力".
            intent.putExtra("titleStr", titleStr)
            intent.putExtra("examType", examType)
            context.startActivity(intent)
        }
    }
}
