/*
 * Shows the signed-in user's exam records as a paged list with pull-to-refresh and load-more, and
 * opens a record's detail when its detail button is tapped. loadData builds every request from the
 * token, currPage and the fixed page size, then hands it to the presenter, which answers in
 * setRecordList. currPage is the shared state: refresh resets it to 1 and load-more increments it.
 * setRecordList then reads it to decide between replacing the list and appending to it.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx
import app.extensions.getTypedValue
import app.extensions.showLoginExpired
import com.blankj.utilcode.util.ToastUtils
import com.telriro.commonlib.base.bean.LoadStatus
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.ExamRecordListContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.ExamRecordListPresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.UeeBecExamRecordListAdapter
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils

class UeeBecExamRecordActivity: BaseWhiteStatusActivityKt(), ExamRecordListContract.View {
    private val mPresenter by lazy { ExamRecordListPresenter() }
    private lateinit var rcv: RecyclerView
    private var adapter: UeeBecExamRecordListAdapter? = null
    /**
     * 1-based page number sent as pageno. It also tells setRecordList whether a response is a
     * first page.
     */
    private var currPage: Int = 1

    init {
        mPresenter.attachView(this)
    }

    companion object{
        /**
         * Rows asked for per request, and the figure each page's row count is measured against
         * when deciding on load-more.
         */
        const val PAGE_ROW: Int = 20
        fun start(context: Context?){
            context ?: return
            context.startActivity(Intent(context, UeeBecExamRecordActivity::class.java))
        }
    }
    override fun initData() {

    }

    override fun layoutId(): Int = R.layout.activity_uee_bec_exam_record

    override fun initView() {
        rcv = findViewById(R.id.rcv)
        mRefreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advance before requesting so the request carries the next page number, for
                // example 2 after the first page.
                currPage += 1
                loadData(LoadStatus.REFRESH)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                currPage = 1
                loadData(LoadStatus.REFRESH)
            }
        })
    }

    private fun loadData(status: LoadStatus){
        val dataFormatUtil = DataFormatUtil()
        dataFormatUtil.inPojo("token", UserInfoUtils.token())
        dataFormatUtil.page("pageno", currPage)
        dataFormatUtil.page("pagerows", PAGE_ROW)
        mPresenter.getRecordList(dataFormatUtil, status)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun start() {
        loadData(LoadStatus.LAYOUT)
    }

    override fun setRecordList(data: DataFormatUtil, type: LoadStatus) {
        val code = data.rtcode()
        if (code == DataFormatUtil.code_success){
            val dataList = data.outNotNullList()
            // A first page replaces the whole list and switches between the empty and content
            // states. Later pages are appended.
            if (currPage == 1){
                if (dataList.isEmpty()) mLayoutStatusView?.showEmpty()
                else mLayoutStatusView?.showContent()
                // Setup runs only once. Later first pages just replace the rows, so the decoration
                // is not stacked.
                if (adapter == null) {
                    adapter = UeeBecExamRecordListAdapter(dataList).apply {
                        addChildClickViewIds(R.id.rtv_detail)
                    }
                    adapter?.setOnItemChildClickListener { _, _, position ->
                        val tempData = this.adapter?.data?.get(position) as MutableMap<*, *>?
                        tempData ?: return@setOnItemChildClickListener
                        // Missing fields fall back to the passed defaults "", 9 and "".
                        DetailExamMainActivity.start(this, getTypedValue(tempData, "logId", ""), getTypedValue(tempData, "examType", 9), getTypedValue(tempData, "paperName", ""))
                    }
                    rcv.layoutManager = LinearLayoutManager(this)
                    rcv.setHasFixedSize(true)
                    rcv.addItemDecoration(LinearItemDecoration(dpToPx(4)).drawLastRowAfter(true))
                    rcv.adapter = adapter
                } else adapter?.setList(dataList)
            }else{
                adapter?.addData(dataList)
            }
            // Passes this page's row count together with PAGE_ROW to the refresh layout helper,
            // which governs whether loading more stays available.
            GeneralUtils.setRefreshCanLoad(mRefreshLayout, dataList.size, PAGE_ROW)
        }else if (code == DataFormatUtil.code_no_permit){
            showLoginExpired()
        }else{
            ToastUtils.showShort(data.rtnote())
        }
    }
}
