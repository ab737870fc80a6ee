/*
 * Shows the summary review list of grammar types for one lexicon and lets the user unlock it with
 * points. start() sends the token and lexiconId through the presenter, and the reply arrives in
 * setTypesLexicon. That method reads the unlock state, shows or hides the bottom unlock bar and
 * fills the RecyclerView. Tapping an item either opens GrammarDetailListActivity or asks to unlock
 * first. Confirming, or tapping the bottom button, calls grammarActivate, whose reply in
 * setActivateResult flips isPrivilege. The presenter is attached in init and detached in
 * onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.grammar.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.checkLogin
import app.extensions.dpToPx
import app.extensions.getPojoString
import app.extensions.getTypedValue
import app.extensions.setVisible
import app.extensions.showDoubleShowToast
import app.extensions.showLoginExpired
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.ToastUtils
import com.classic.common.MultipleStatusView
import com.telriro.commonlib.base.bean.LoadStatus
import com.telriro.commonlib.utils.FastClickUtils
import com.telriro.commonlib.view.customView.RTextView
import com.telriro.commonlib.view.customView.TitleBackView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.mvp.grammar.contract.GrammarTotalContract
import com.melnelix.peiyinkuangjapanese.mvp.grammar.presenter.GrammarTotalPresenter
import com.melnelix.peiyinkuangjapanese.ui.grammar.adapter.GrammarTotalRcvAdapter
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.telriro.commonlib.base.exception.ErrorStatus
import java.util.Locale

/**
 * 语法总复习列表
 */
class GrammarTotalActivity : BaseWhiteStatusActivityKt(), GrammarTotalContract.View, View.OnClickListener {

    companion object {
        /**
         * Returns without doing anything when context is null; the extra keys must match the ones
         * read in initData.
         */
        fun start(context: Context?, lexiconId: String, lexiconName: String) {
            if (context == null) return
            val starter = Intent(context, GrammarTotalActivity::class.java)
                .apply {
                    putExtra("lexiconId", lexiconId)
                    putExtra("lexiconName", lexiconName)
                }
            context.startActivity(starter)
        }
    }

    private var lexiconId: String? = null
    private var lexiconName: String? = null
    private lateinit var title_view: TitleBackView
    /**
     * Becomes true when the server reports activate as 0, or after a successful activation; while
     * true, item taps open the detail screen directly.
     */
    private var isPrivilege = false //是否已解锁

    private val mPresenter by lazy { GrammarTotalPresenter() }
    private lateinit var layoutStatusView: MultipleStatusView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var rcv: RecyclerView
    private var adapter: GrammarTotalRcvAdapter? = null
    private lateinit var flBottomView: FrameLayout //底部解锁按钮
    private lateinit var rtvUnlock: RTextView //底部解锁按钮

    private var activateTip: String? = null //激活提示文字
    /**
     * Holds 99 only until the first successful response, which replaces it with the server value
     * or 599 when the field is absent.
     */
    private var integralCount = 99 //激活积分
    /**
     * Read from the response with a default of 1; itemClick treats 0 as needing no unlock even
     * when isPrivilege is false.
     */
    private var qoe = 1

    /**
     * Runs at construction, before any lifecycle callback, so the presenter already has its view
     * when start() sends a request.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_grammar_total
    }

    /**
     * Missing extras leave both fields null; a null lexiconName then appears as the text "null" in
     * the title template.
     */
    override fun initData() {
        if (intent != null) {
            lexiconId = intent?.getStringExtra("lexiconId")
            lexiconName = intent?.getStringExtra("lexiconName")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        title_view = findViewById(R.id.title_view)
        layoutStatusView = findViewById(R.id.layoutStatusView)
        refreshLayout = findViewById(R.id.refreshLayout)
        rcv = findViewById(R.id.rcv)
        flBottomView = findViewById(R.id.fl_bottom_view)
        rtvUnlock = findViewById(R.id.rtv_unlock)

        // Hands the status view to the base class field, which setTypesLexicon later uses to
        // switch between the empty and content states.
        mLayoutStatusView = layoutStatusView
        title_view.setTitle("${lexiconName}总复习")
        // Pull-to-refresh and load-more are both off, so the list is loaded only by start(); only
        // overscroll bounce stays enabled.
        refreshLayout.setEnableLoadMore(false)
            .setEnableRefresh(false)
            .setEnableOverScrollDrag(true)

        rtvUnlock.setOnClickListener(this)
    }

    override fun start() {
        val df = DataFormatUtil()
        df.inPojo("token", UserInfoUtils.token())
        df.inPojo("lexiconId", lexiconId)
        mPresenter.selectTypesByLexiconId(df)
    }

    override fun setTypesLexicon(data: DataFormatUtil) {
        val code = data.rtcode()
        if (code == DataFormatUtil.code_success) {
            // Defaults to 1, so a response without this field counts as locked; only 0 unlocks.
            val activate = data.outPojoWithDef("activate", 1)
            integralCount = data.outPojoWithDef("integralCount", 599)
            qoe = data.outPojoWithDef("qoe", 1)
            activateTip = data.getPojoString("activateTip")
            isPrivilege = activate == 0
            if (isPrivilege) {
                flBottomView.setVisible(false)
            } else {
                // For example, integralCount 599 and lexiconName "N1" give the button text
                // "599积分解锁N1".
                val unlockTip = String.format(
                    Locale.CHINESE,
                    "%d积分解锁%s",
                    integralCount, lexiconName
                )
                rtvUnlock.text = unlockTip
                flBottomView.setVisible(true)
            }

            // An empty list shows the empty state, but the adapter is still created or updated
            // below.
            val summaryList = data.outNotNullList()
            if (summaryList.isEmpty()) mLayoutStatusView?.showEmpty()
            else mLayoutStatusView?.showContent()

            // The adapter and item decoration are set up only on the first success; later replies
            // just swap the data, so the decoration is never added twice.
            if (adapter == null) {
                adapter = GrammarTotalRcvAdapter(summaryList).apply {
                    // FastClickUtils drops rapid repeat taps before itemClick runs.
                    setOnItemClickListener { _, _, position ->
                        if (FastClickUtils.clickEnable()) {
                            itemClick(position)
                        }
                    }
                }
                rcv.apply {
                    layoutManager = LinearLayoutManager(this@GrammarTotalActivity)
                    setHasFixedSize(true)
                    addItemDecoration(
                        LinearItemDecoration(4.dpToPx()).drawLastRowAfter(true)
                    )
                    adapter = this@GrammarTotalActivity.adapter
                }
            } else {
                adapter?.setList(summaryList)
            }
        } else if (code == DataFormatUtil.code_no_permit) {
            // A no-permission code is treated as an expired login.
            showLoginExpired()
        } else {
            ToastUtils.showShort(data.rtnote())
            // Any other code toasts the server note and switches the layout to the unknown-error
            // state.
            showLoadView(false, type = LoadStatus.LAYOUT, status = ErrorStatus.UNKNOWN_ERROR)
        }
    }

    private fun itemClick(position: Int) {
        if (!checkLogin()) return

        // Unlocked or qoe of 0 skips the confirmation dialog.
        if (isPrivilege || qoe == 0) {//无需解锁时直接进入学习
            startToStudy(position)
        } else {
            // The fixed fallback text is used only when the server sent no tip, and it is cached
            // in activateTip for later taps.
            if (activateTip.isNullOrEmpty())
                activateTip = String.format(
                    Locale.CHINESE,
                    "您好，该部分内容需要积分解锁，是否消耗599积分解锁【%s】",
                    lexiconName
                )
            showDoubleShowToast(
                manager = supportFragmentManager,
                tag = "lockGrammarDialog",
                title = "温馨提示",
                content = activateTip,
                negativeName = "取消",
                positiveName = "解锁",
                touchCancel = true,
                negativeAction = {},
                positiveAction = { grammarActivate() }
            )
        }
    }

    /**
     * Each item is read as a map, and missing typeId or typeName values become empty strings;
     * nothing happens when the adapter is null.
     */
    private fun startToStudy(position: Int) {
        (adapter?.getItem(position) as Map<*, *>?)?.let { map ->
            val typeId = map.getTypedValue("typeId", "")
            GrammarDetailListActivity.start(
                context = this,
                lexiconId = lexiconId,
                typeId = typeId,
                typeName = map.getTypedValue("typeName", "")
            )
        }
    }

    /**
     * Sends the same fields as start(); the reply is handled by setActivateResult.
     */
    private fun grammarActivate() {
        val df = DataFormatUtil()
        df.inPojo("token", UserInfoUtils.token())
        df.inPojo("lexiconId", lexiconId)
        mPresenter.grammarActivate(df)
    }

    override fun setActivateResult(data: DataFormatUtil) {
        when (val code = data.rtcode()) {
            DataFormatUtil.code_success -> {
                // Later item taps now go straight to startToStudy; the list itself is not
                // reloaded.
                isPrivilege = true
                flBottomView.setVisible(false)
                SnackbarUtils.with(rcv).setMessage("恭喜您解锁成功！").show()
            }
            DataFormatUtil.code_no_permit -> showLoginExpired()
            else -> {
                val rtnote = data.rtnote()
                // An empty server note falls back to a generic failure message.
                val message = if (TextUtils.isEmpty(rtnote)) "解锁失败！" else rtnote
                // Reuses the lock dialog tag; the negative button opens the points screen so the
                // user can check their balance.
                showDoubleShowToast(
                    manager = supportFragmentManager,
                    tag = "lockGrammarDialog",
                    title = "温馨提示",
                    content = message,
                    negativeName = "查看积分",
                    positiveName = "知道了",
                    touchCancel = true,
                    negativeAction = { MyIntegralActivity.start(this) },
                    positiveAction = {}
                )
            }
        }
    }

    override fun onClick(v: View?) {
        // The bottom button is visible only while locked, and it activates at once without the
        // confirmation dialog that item taps show.
        if (v?.id == R.id.rtv_unlock) {//解锁
            grammarActivate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy stops the presenter from calling back into a destroyed
        // activity.
        mPresenter.detachView()
    }
}
