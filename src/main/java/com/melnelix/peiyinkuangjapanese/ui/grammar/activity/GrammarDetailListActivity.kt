/*
 * Shows the grammar exercises of one type within one lexicon, taking the lexicon id, type id and
 * title from the launching intent. initData copies those extras into fields, and initView binds
 * the views and hands the status view to the base class. start() sends the token, lexiconId and
 * typeId to GrammarDetailListPresenter, whose answer comes back through setGrammars. Tapping a
 * row, or a true result in setPrivilegeResult, opens GrammarDetailActivity with the same lexicon
 * and type ids plus the item's grammarId. Both presenters are attached in the initializer and
 * detached in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.grammar.activity

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.classic.common.MultipleStatusView
import com.telriro.commonlib.base.bean.LoadStatus
import com.telriro.commonlib.view.customView.TitleBackView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.mvp.grammar.contract.GrammarDetailListContract
import com.melnelix.peiyinkuangjapanese.mvp.grammar.presenter.GrammarDetailListPresenter
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.PrivilegeContract
import com.melnelix.peiyinkuangjapanese.mvp.user.presenter.PrivilegePresenter
import com.melnelix.peiyinkuangjapanese.ui.grammar.adapter.GrammarDetailListRcvAdapter
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration

import app.extensions.dpToPx
import app.extensions.typedValue
import app.extensions.showLoginExpired

import com.telriro.commonlib.base.exception.ErrorStatus

/**
 * @des：语法练习列表
 **/
class GrammarDetailListActivity : BaseWhiteStatusActivityKt(), GrammarDetailListContract.View, PrivilegeContract.View {

    companion object {
        /**
         * A null context makes this return without launching anything. typeId and typeName must be
         * non-null here, yet initData reads all three extras back as nullable strings.
         */
        fun start(context: Context?, lexiconId: String?, typeId: String, typeName: String) {
            context ?: return
            context.startActivity(Intent(context, GrammarDetailListActivity::class.java).apply {
                putExtra("lexiconId", lexiconId)
                putExtra("typeId", typeId)
                putExtra("typeName", typeName)
            })
        }
    }

    private lateinit var title_view: TitleBackView
    private lateinit var layoutStatusView: MultipleStatusView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var rcv: RecyclerView

    private val privilegePresenter by lazy { PrivilegePresenter() }
    private val mPresenter by lazy { GrammarDetailListPresenter() }
    private var lexiconId: String? = null
    private var typeId: String? = null
    private var typeName: String? = null

    /**
     * Stays null until the first successful response, and this decides whether setGrammars builds
     * the list or only swaps its data.
     */
    private var adapter: GrammarDetailListRcvAdapter? = null

    /**
     * Attaching in the initializer makes both lazy presenters get created here, not on first use,
     * and each holds this view before any lifecycle callback runs.
     */
    init {
        mPresenter.attachView(this)
        privilegePresenter.attachView(this)
    }

    override fun layoutId() = R.layout.activity_grammar_detail_list

    override fun initData() {
        if (intent != null) {
            lexiconId = intent?.getStringExtra("lexiconId")
            typeId = intent?.getStringExtra("typeId")
            typeName = intent?.getStringExtra("typeName")
        }
    }

    override fun initView() {
        title_view = findViewById(R.id.title_view)
        layoutStatusView = findViewById(R.id.layoutStatusView)
        refreshLayout = findViewById(R.id.refreshLayout)
        rcv = findViewById(R.id.rcv)

        // Assigning the base class field lets the showEmpty and showContent calls in setGrammars
        // reach this status view.
        mLayoutStatusView = layoutStatusView

        title_view.setTitle(typeName)
        // Both pull gestures are off, so start() is the only path that fills the list. Over-scroll
        // drag stays on, so the content can still be dragged past its edges.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        //设置头部是否可以滑动
        refreshLayout.setEnableOverScrollDrag(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        privilegePresenter.detachView()
    }

    override fun setGrammars(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                // An empty list still goes on to adapter creation, so an empty first result and a
                // later non-empty one share the same adapter.
                val list = data.outNotNullList()
                if (list.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                } else {
                    mLayoutStatusView?.showContent()
                }
                // The layout manager and the 4 dp decoration are set up only once. Running
                // addItemDecoration again on later responses would stack the spacing, so later
                // results only replace the data through setList.
                if (adapter == null) {
                    adapter = GrammarDetailListRcvAdapter(list).apply {
                        // The listener reads the row through the activity's adapter field. A
                        // missing item is skipped, and a missing grammarId is passed on as an
                        // empty string.
                        setOnItemClickListener { _, _, position ->
                            this@GrammarDetailListActivity.adapter?.getItem(position)
                                ?.run {
                                    val grammarId = typedValue("grammarId", "")
                                    GrammarDetailActivity.start(
                                        this@GrammarDetailListActivity,
                                        lexiconId,
                                        typeId,
                                        grammarId
                                    )
                                }
                        }
                    }
                    rcv.let {
                        it.layoutManager = LinearLayoutManager(this)
                        it.setHasFixedSize(true)
                        it.addItemDecoration(
                            LinearItemDecoration(4.dpToPx())
                                .drawLastRowAfter(true)
                        )
                        it.adapter = adapter
                    }
                } else {
                    adapter?.setList(list)
                }
            }
            // A no-permission code is handled as an expired login, not as a list error.
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
            else -> {
                ToastUtils.showShort(data.rtnote())
                // Besides the toast, the status area switches to the generic error layout, so a
                // failed load does not leave a stale list or a blank page.
                showLoadView(false, type = LoadStatus.LAYOUT, status = ErrorStatus.UNKNOWN_ERROR)
            }
        }
    }

    /**
     * Only a true tag opens the detail page, using the map's grammarId or an empty string when it
     * is missing. A false tag does nothing here.
     */
    override fun setPrivilegeResult(tag: Boolean, map: HashMap<String, Any>) {
        if (tag) {
            GrammarDetailActivity.start(
                this@GrammarDetailListActivity,
                lexiconId,
                typeId,
                map.typedValue("grammarId", "")
            )
        }
    }

    override fun start() {
        // The request carries the current token with lexiconId and typeId, and either id is still
        // null if the intent lacked it. The presenter is called inside apply, so it receives this
        // filled DataFormatUtil.
        DataFormatUtil().apply {
            inPojo("token", UserInfoUtils.token())
            inPojo("lexiconId", lexiconId)
            inPojo("typeId", typeId)
            mPresenter.selectGrammars(this)
        }
    }
}
