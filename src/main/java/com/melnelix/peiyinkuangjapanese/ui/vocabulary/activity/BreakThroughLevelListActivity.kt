/*
 * Shows a two-column grid of challenge levels for one lexicon, either vocabulary (showType 0) or
 * question bank (showType 1), and lets the user enter a level or unlock the set with points.
 * start() and both EventBus handlers call getData(), which sends lexiconId and token to the
 * presenter. The presenter answers through setLevelList(), which fills the count, help button,
 * unlock button and adapter. Item taps go through startToAnswer(), and both unlock paths call
 * wordLevelActivate(), whose result returns in setLevelActivate(). The presenter is attached at
 * construction and detached in onDestroy().
 */
package com.melnelix.peiyinkuangjapanese.ui.vocabulary.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.addToken
import app.extensions.checkLogin
import app.extensions.getColor2
import app.extensions.getDimension2
import app.extensions.getDimensionPixelSize2
import app.extensions.getPojoString
import app.extensions.getTypedValue
import app.extensions.dpToPx
import app.extensions.setTextDrawable
import app.extensions.setVisible
import app.extensions.showDoubleShowToast
import app.extensions.showLoginExpired
import app.extensions.showSingleShowToast
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.telriro.commonlib.view.customView.RTextView
import com.telriro.commonlib.view.customView.TitleBackView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.base.event.BreakThroughEvent
import com.melnelix.peiyinkuangjapanese.base.event.RefreshLevelListEvent
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.contract.LevelListContract
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.presenter.LevelListPresenter
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity
import com.melnelix.peiyinkuangjapanese.ui.question.activity.QuestionBankBreakThroughActivity2
import com.melnelix.peiyinkuangjapanese.ui.vocabulary.adapter.LevelsRcvAdapter
import com.melnelix.peiyinkuangjapanese.utils.FastClickUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * 词库挑战列表
 */
@BindEventBus
class BreakThroughLevelListActivity :BaseWhiteStatusActivityKt(), LevelListContract.View, View.OnClickListener{
    private var titleView: TitleBackView? = null
    private var rcv: RecyclerView? = null
    private var tvCount: TextView? = null
    private var rtvUnlock : RTextView? = null


    //词库ID
    private var lexiconId: String? = null
    private var levelRule: String? = null
    private var adapter: LevelsRcvAdapter? = null
    private var rightBtn: RTextView?=null
    private var activateTip: String? = null
    /**
     * Set from the "activate" field in setPriceInformation() or after a successful unlock;
     * together with qoe it decides whether a tap opens the level or the unlock prompt.
     */
    private var isPrivilege = false//是否有权限可以做题
    private val mPresenter: LevelListPresenter by lazy { LevelListPresenter() }
    /**
     * 显示词库 0  或者题库 1
     */
    private var showType = 0//0代表显示词库  1代表显示试题
    private var typeName = ""
    /**
     * Any nonzero value, including the default 1, means a user without privilege is asked to
     * unlock before answering.
     */
    private var qoe = 1
    private var integralCount = 99

    /**
     * Attaching in init means the presenter has its view before any lifecycle callback can issue a
     * request.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_level_list
    }

    override fun initData() {
        // A missing showType falls back to 0, the vocabulary mode; initView() reads both values
        // for the title.
        intent?.let {
            showType=it.getIntExtra("showType", 0)
            lexiconId = it.getStringExtra("lexiconId")
        }
    }

    override fun initListener() {
        super.initListener()
        rtvUnlock?.setOnClickListener(this)
    }

    override fun initView() {
        titleView = findViewById(R.id.title_view)
        rcv = findViewById(R.id.rcv)
        tvCount = findViewById(R.id.tv_count)
        rtvUnlock = findViewById(R.id.rtv_unlock)
        // Worked example: a 1080 px screen gives items of 367.2 px; if space_dp_40 is 120 px,
        // padding is (1080 - 734.4 - 120) / 2 = 112.8, truncated to 112, which centres two items
        // and the gap.
        val screenWidth = ScreenUtils.getScreenWidth().toFloat()//屏幕的宽度
        val itemWidth = screenWidth * 0.34f//itemVIew的宽度
        val rcvPadding = ((screenWidth - itemWidth * 2 - getDimensionPixelSize2(R.dimen.space_dp_40)) / 2).toInt()

        rcv?.setPadding(rcvPadding, dpToPx(10), rcvPadding, dpToPx(10))
        titleView?.setTitle(if (showType==0) "词库挑战" else "题库挑战")
        // Only ids "1", "2" and "6" get a name; any other id leaves typeName empty, so the title
        // gains only empty brackets.
        when (lexiconId) {
            "1" -> typeName = "N1"
            "2" -> typeName = "N2"
            "6" -> typeName = "考试日语"
        }
        titleView?.appendTitle("（${typeName}）")
        // The help button starts INVISIBLE, so it keeps its space, and setLevelList() shows it
        // only once a non-empty rule arrives.
        titleView?.let {rightView ->
            rightBtn = RTextView(this).apply {
                // The dimension comes back in pixels but the textSize setter expects sp, hence the
                // conversion.
                textSize = ConvertUtils.px2sp(getDimension2(R.dimen.sp_15)).toFloat()
                setTextColor(getColor2(R.color.black_818597))
                gravity = Gravity.CENTER
                text = "闯关说明"
                compoundDrawablePadding = getDimensionPixelSize2(R.dimen.space_dp_4)
                setTextDrawable(R.mipmap.sk_ic_question_answer)
                visibility = View.INVISIBLE
            }
            rightBtn?.let {
                rightView.addRightView(it) {
                    // Taps are throttled so rapid clicks do not stack several dialogs with the
                    // same tag.
                    if (FastClickUtils.clickEnable()) {
                        showSingleShowToast(
                        fragmentManager = supportFragmentManager,
                        dialogTag = "levelRule",
                        content = levelRule ?: "闯关说明",
                        btnStr = "我知道了",
                        true
                    )}
                }
            }
        }
    }

    override fun start() {
        getData()
    }
    /**
     * 获取详情
     */
    private fun getData() {
        val util = DataFormatUtil().apply { inPojo("lexiconId", lexiconId)
            val s = UserInfoUtils.token()
            // The token is sent only when one exists, so a logged-out user can still load the
            // list.
            if (!TextUtils.isEmpty(s)) {
                inPojo("token", s)
            }
        }
        mPresenter.getLevels(util,showType)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
    /**
     * 设置价格信息
     */
    private fun setPriceInformation(util: DataFormatUtil) {
        // A missing "activate" defaults to 1; only an explicit 0 grants privilege.
        val pojo: Int? = util.outPojoWithDef("activate", 1)
        integralCount = util.outPojoWithDef("integralCount", 99)
        qoe = util.outPojoWithDef("qoe", 1)
        activateTip = util.getPojoString("activateTip")
        isPrivilege = pojo==0
        if (isPrivilege){
            rtvUnlock?.setVisible(false)
        }else{
            rtvUnlock?.let {
                // With integralCount 99 and a title "X", the button reads "99积分解锁X".
                it.text = String.format(Locale.CHINESE,"%d积分解锁%s",integralCount,titleView?.title)
                it.setVisible(true)
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.rtv_unlock->{
                wordLevelActivate()
            }
        }
    }
    /**
     * 开始进入答题
     */
    private fun startToAnswer(position: Int) {
        // Returns quietly when the adapter has not been created yet.
        val temp = adapter?.data?.get(position) ?: return
        // The first level is always open; any other needs passIden or ongoing equal to 0. Missing
        // fields default to 1, so position 3 with passIden 1 and ongoing 0 passes, but one with
        // both at 1 is ignored.
        if (position !=0 && temp.getTypedValue("passIden", 1) != 0 && temp.getTypedValue("ongoing", 1) != 0) return

        if (!checkLogin()) return

        // The cancel action does nothing; the unlock action sends the same request as the unlock
        // button.
        if (!isPrivilege&& qoe !=0){
            showDoubleShowToast(
                supportFragmentManager,
                "lockThroughQuestionDialog",
                "温馨提示", activateTip, "取消", "解锁", true,
                {
                },
                {
                    wordLevelActivate()
                })
        }else{
            // A missing levelId is passed on as an empty string.
            toAnswer(temp.getTypedValue("levelId", ""))
        }
    }
    private fun toAnswer(levelId: String) {
        if (showType==0){
            //词库挑战
            VocabularyBreakThroughActivity.start(this,lexiconId,levelId)
        }else{
            //  题库挑战
            QuestionBankBreakThroughActivity2.start(this,lexiconId,levelId)
        }
    }

    /**
     * 解锁关卡
     */
    private fun wordLevelActivate() {
        // The request carries only the lexicon and token, so unlocking applies to the lexicon
        // rather than to the tapped level.
        val reqUtil = DataFormatUtil().apply {
            inPojo("lexiconId", lexiconId)
            addToken()
        }
        mPresenter.levelActivate(reqUtil,showType)
    }

    override fun setLevelList(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                // An empty rule keeps the help button hidden, and its dialog then falls back to
                // the default text.
                levelRule = data.outPojoWithDef("levelRule", "")
                rightBtn?.visibility = if (levelRule?.isNotEmpty()==true) View.VISIBLE else View.INVISIBLE
                // The count key depends on the mode, and "10000+" is shown when the server omits
                // it.
                tvCount?.text = data.outPojoWithDef(if (showType==0)"wordCount" else "questionCount", "10000+")

                setPriceInformation(data)
                val list = data.outNotNullList()
                list.let {
                    // An empty list shows the empty state, but the adapter is still created or
                    // updated below.
                    if (it.isEmpty()){
                        mLayoutStatusView?.showEmpty()
                    }else{
                        mLayoutStatusView?.showContent()
                    }
                }
                // The first successful load builds the adapter, click listener and grid; later
                // reloads only replace the data, so the listener and span lookup are kept.
                adapter.let {
                    if (it==null){
                        adapter = LevelsRcvAdapter(list).apply {
                            setOnItemClickListener { _, _, position ->
                                if (FastClickUtils.clickEnable()) startToAnswer(position) }
                        }

                        val mGridLayoutManager = GridLayoutManager(this, 2)
                        mGridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                // Items with a nonzero difficulty take the whole row: difficulty 0
                                // gives span 1 (half width), while difficulty 2 gives span 2.
                                val mType: Int = adapter?.data?.get(position)?.getTypedValue("difficulty", 0) ?: 0
                                // 该类型的item占据两个span
                                return if (mType == 0) 1 else 2
                            }
                        }

                        rcv?.layoutManager=mGridLayoutManager
                        rcv?.setHasFixedSize(true)
                        rcv?.adapter = adapter
                    }else{
                        it.setList(list)
                    }
                }
            }
            // code_no_permit is handled as an expired login, and the list is left unchanged.
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
            else -> {
                ToastUtils.showShort(data.rtnote())
                // The server note is shown and the page switches to its error state.
                mLayoutStatusView?.showError()
            }
        }

    }

    override fun setLevelActivate(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                // Privilege is set locally without reloading, so later taps go straight to the
                // level, although passIden in the list data stays as loaded.
                isPrivilege = true
                rtvUnlock?.setVisible(false)
                rcv?.let {SnackbarUtils.with(it).setMessage("恭喜您解锁成功！").show() }
            }
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
            else -> {
                var rtnote = data.rtnote()
                // An empty server note is replaced by a generic failure message.
                if (TextUtils.isEmpty(rtnote)) rtnote = "解锁失败！"
                // The first action, paired with "查看积分", opens the points page, while "知道了" only
                // dismisses the dialog.
                showDoubleShowToast(
                    supportFragmentManager,
                    "lockCourseUnitDialog",
                    "温馨提示",
                    rtnote,
                    "查看积分",
                    "知道了",
                    true,
                    { MyIntegralActivity.start(this) }) {
                }
            }
        }
    }

    /**
     * Only events with type 0 and event 0 reload the list, and each one is handled on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: BreakThroughEvent?) {
        event?.let {
            if (it.type == 0 && it.event==0){
                start()
            }
        }
    }

    /**
     * Any non-null refresh event reloads the list, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: RefreshLevelListEvent?) {
        event?.let {
            getData()
        }
    }
    companion object {
        fun start(context: Context?, lexiconId: String?,showType: Int? = 0) {
            // A null context does nothing, so callers need not check it.
            if (context == null) return
            context.startActivity(Intent(context, BreakThroughLevelListActivity::class.java).apply {
                putExtra("lexiconId", lexiconId)
                putExtra("showType", showType)
            })
        }


    }

}
