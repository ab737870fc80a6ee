/*
 * Lists lexicons fetched through GrammarGradePresenter and opens GrammarTotalActivity for the one
 * tapped, passing its lexiconId and lexiconName. start() sends only the user token, and the answer
 * arrives in setLexicons. That method toggles the empty or content state and fills the
 * RecyclerView, creating its adapter on the first success and replacing the data on later ones.
 * The presenter is attached in the initializer and detached in onDestroy. The screen reads no
 * intent extras, so every launch shows the same request.
 */
package com.melnelix.peiyinkuangjapanese.ui.grammar.activity

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.classic.common.MultipleStatusView
import com.telriro.commonlib.view.customView.TitleBackView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.mvp.grammar.contract.GrammarGradeContract
import com.melnelix.peiyinkuangjapanese.mvp.grammar.presenter.GrammarGradePresenter
import com.melnelix.peiyinkuangjapanese.ui.grammar.adapter.GrammarGradeRcvAdapter
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration

import app.extensions.typedValue
import app.extensions.showLoginExpired

/**
 * @des：语法年级列表
 **/
class GrammarGradeListActivity : BaseWhiteStatusActivityKt(), GrammarGradeContract.View {

    companion object {
        /**
         * No extras are put on the intent because the request depends only on the stored token.
         */
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, GrammarGradeListActivity::class.java))
        }
    }

    private lateinit var ll_root: LinearLayout
    private lateinit var title_view: TitleBackView
    private lateinit var layoutStatusView: MultipleStatusView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var rcv: RecyclerView

    /**
     * Referencing this in the initializer below creates the lazy presenter at construction time.
     */
    private val mPresenter by lazy { GrammarGradePresenter() }

    private var adapter: GrammarGradeRcvAdapter? = null

    init {
        mPresenter.attachView(this)
    }

    override fun layoutId() = R.layout.activity_grammar_grade_list

    override fun initData() {
    }

    override fun initView() {
        ll_root = findViewById(R.id.ll_root)
        title_view = findViewById(R.id.title_view)
        layoutStatusView = findViewById(R.id.layoutStatusView)
        refreshLayout = findViewById(R.id.refreshLayout)
        rcv = findViewById(R.id.rcv)

        mLayoutStatusView = layoutStatusView

        // The title is fixed here, since nothing is passed in to name the screen.
        title_view.setTitle("语法特训营")

        ll_root.setBackgroundColor(GeneralUtils.getColors(R.color.white))
        // With both pull gestures disabled, start() is the only path that loads or reloads the
        // list.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        //设置头部是否可以滑动
        refreshLayout.setEnableOverScrollDrag(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun setLexicons(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                val list = data.outNotNullList()
                // An empty result still creates the adapter below, so the later setList path works
                // when data appears.
                if (list.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                } else {
                    mLayoutStatusView?.showContent()
                }
                // The layout manager and decoration are added only on the first success. Adding
                // the decoration again on later calls would stack spacing, so later results go
                // through setList only.
                if (adapter == null) {
                    adapter = GrammarGradeRcvAdapter(list).apply {
                        // The clicked row's lexiconId and lexiconName each default to an empty
                        // string when missing, and a null item opens nothing.
                        setOnItemClickListener { _, _, position ->
                            this@GrammarGradeListActivity.adapter?.getItem(position)
                                ?.run {
                                    val lexiconId = typedValue("lexiconId", "")
                                    val lexiconName = typedValue("lexiconName", "")
                                    GrammarTotalActivity.start(
                                        this@GrammarGradeListActivity,
                                        lexiconId,
                                        lexiconName
                                    )
                                }
                        }
                    }
                    rcv.let {
                        it.layoutManager = LinearLayoutManager(this)
                        it.setHasFixedSize(true)
                        // Spacing comes from the horizontal-margin dimension resource, not from a
                        // fixed dp value.
                        val spacing = GeneralUtils.getDimens(R.dimen.activity_horizontal_margin)
                        it.addItemDecoration(
                            LinearItemDecoration(spacing)
                                .drawAll()
                        )
                        it.adapter = adapter
                    }
                } else {
                    adapter?.setList(list)
                }
            }
            DataFormatUtil.code_no_permit -> {
                // A no-permission code is handled as an expired login, not as an error toast.
                showLoginExpired()
            }
            else -> {
                // Failures only show the server note. The status view keeps whatever state it had
                // before, with no error layout shown.
                ToastUtils.showShort(data.rtnote())
            }
        }
    }

    override fun start() {
        // Only the token is sent, so the server alone decides which lexicons are listed.
        DataFormatUtil().apply {
            inPojo("token", UserInfoUtils.token())
            mPresenter.selectLexicons(this)
        }
    }
}
