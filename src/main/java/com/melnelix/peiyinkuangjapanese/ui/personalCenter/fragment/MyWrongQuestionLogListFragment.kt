/*
 * Shows the user's wrong-question records as a paged list and lets the user delete one record by
 * long press, or several at once in a delete mode that the host activity switches. The first load,
 * pull-to-refresh and load-more all go through getData to the presenter, and list results come
 * back in setWrongLogResult, which builds the adapter or fills it. Deletes go through
 * sendDeleteRequest, and their results come back in setDeleteResult. currPage is shared between
 * the request and the result handling. The adapter exists only after the first successful page-one
 * result, so the null-safe calls before then do nothing.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.telriro.commonlib.base.BaseFragment
import com.telriro.commonlib.base.bean.LoadStatus
import com.telriro.commonlib.base.extension.dp
import com.telriro.commonlib.base.extension.getV
import com.telriro.commonlib.base.extension.showToastDialog
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.WrongLogDeleteEvent
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.WrongLogContract
import com.melnelix.peiyinkuangjapanese.mvp.user.presenter.WrongLogPresenter
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyWrongLogListActivity
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyWrongQuestionDetailActivity
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyWrongQuestionLogRcvAdapter
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils

import app.extensions.getOutList
import app.extensions.setLoadMoreState
import app.extensions.showLoginExpired

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class MyWrongQuestionLogListFragment : BaseFragment(), WrongLogContract.View {

    /**
     * Page number sent as pageno. It is reset to 1 on refresh, raised before each load-more
     * request, and lowered again when that request fails.
     */
    private var currPage = 1

    private lateinit var rcv: RecyclerView

    /**
     * Stays null until the first successful page-one result, so taps, selection and delete actions
     * made before then have no effect.
     */
    private var adapter: MyWrongQuestionLogRcvAdapter? = null

    private val mPresenter by lazy { WrongLogPresenter() }

    init {
        // The view is attached at construction and detached in onDestroy.
        mPresenter.attachView(this)
    }

    companion object {
        fun newInstance(): MyWrongQuestionLogListFragment =
            MyWrongQuestionLogListFragment()
    }

    /**
     * 获取错题记录列表
     */
    private fun getData(status: LoadStatus) {
        mPresenter.getWrongLogData(DataFormatUtil().apply {
            inPojo("token", UserInfoUtils.token())
            page("pageno", currPage)
            // Each request asks for 20 rows on the page held in currPage.
            page("pagerows", 20)
        }, status)
    }

    private fun itemClick(i: Int) {

        // In delete mode a tap toggles the item's selection instead of opening the detail screen.
        if (adapter?.getIsDelete() == true) {
            adapter?.setItemSelected(i)
            return
        }

        MyWrongQuestionDetailActivity.start(
            context,
            adapter?.data?.get(i)?.get("logId")?.toString()?.toInt() ?: return,
            i
        )

    }

    private fun itemLongClick(i: Int) {

        // Long press does nothing while delete mode is on, and also does nothing when there is no
        // adapter, because null is not false.
        if (adapter?.getIsDelete() != false) return

        context?.showToastDialog("是否删除该记录?", "取消", "确定", listener = { dialog, _ ->
            dialog.dismiss()
            val id = adapter?.getItem(i)?.getV("logId", 0) ?: 0
            sendDeleteRequest(i, id)
        })
    }

    /**
     * An i of -1 marks a batch delete, which sends the selected ids as a list; any other i sends
     * one logId. setDeleteResult reads the same -1 convention.
     */
    private fun sendDeleteRequest(i: Int, id: Int = 0) {
        mPresenter.deleteLog(DataFormatUtil().apply {
            inPojo("token", UserInfoUtils.token())
            if (i == -1)
                inList(adapter?.getSelectedIds())
            else inPojo("logId", id)
        }, i)
    }

    /**
     * 设置监听   下拉刷新，上拉加载
     */
    private fun setListener() {
        mRefreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request, so setWrongLogResult sees currPage > 1
                // and appends the new rows.
                currPage++
                getData(LoadStatus.REFRESH)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 makes setWrongLogResult replace the list instead of appending to
                // it.
                currPage = 1
                getData(LoadStatus.REFRESH)
            }
        })
    }

    /**
     * 全选按钮
     */
    fun allCheck(tv_all: TextView) {
        // The label shows the next action. After selecting all it reads "全部取消", and after clearing
        // it reads "全部选择".
        if (adapter?.getAllCheckState() == true) {
            adapter?.allSelect(false)
            tv_all.text = "全部选择"
        } else {
            adapter?.allSelect(true)
            tv_all.text = "全部取消"
        }
    }

    /**
     * 取消删除
     */
    fun cancelDelete() {
        // Only acts while delete mode is on. It passes true to the activity, the same value
        // clickDeleteBtn passes when it leaves delete mode.
        if (adapter?.getIsDelete() != true) return
        adapter?.setIsOpenDelete(false)
        if (activity is MyWrongLogListActivity)
            (activity as MyWrongLogListActivity).clickDeleteBtn(true)
    }

    /**
     * 点击删除
     */
    fun clickDeleteBtn() {

        // A null adapter counts as empty here, so the mode is never switched before data has
        // loaded.
        if (adapter?.data?.isEmpty() != false) {
            ToastUtils.showShort("暂无数据!")
            return
        }

        // isDelete is the state before toggling, and that old state is what the host activity
        // receives.
        val isDelete = adapter?.getIsDelete() == true
        adapter?.setIsOpenDelete(!isDelete)
        if (activity is MyWrongLogListActivity)
            (activity as MyWrongLogListActivity).clickDeleteBtn(isDelete)
    }

    /**
     * 删除
     */
    fun delete() {
        // The elvis binds before the comparison, so a null adapter counts as 0 selected.
        if (adapter?.getSelectItem() ?: 0 > 0) {
            context?.showToastDialog("是否删除选中的记录?", "取消", "确定", listener = { dialog, _ ->
                dialog.dismiss()
                sendDeleteRequest(-1)
            })
        } else ToastUtils.showShort("请选择要删除的错题记录!")
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: WrongLogDeleteEvent?) {
        if (event == null) return

        // Removes the row at the position carried by the event.
        adapter?.removeAt(event.position)
    }

    override fun lazyLoad() {
        // The first load uses LAYOUT status, while refresh and load-more both use REFRESH.
        getData(LoadStatus.LAYOUT)
    }

    override fun initView() {

        // 获取列表
        rcv = rtView?.findViewById<RecyclerView>(R.id.rcv) ?: return

        // 设置默认动画
        GeneralUtils.setRcvDefaultAnim(rcv, false)

        setListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun getLayoutId(): Int = R.layout.base_fragment_rcv_list_layout


    /**
     * 设置删除结果
     */
    override fun setDeleteResult(data: DataFormatUtil, i: Int) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                ToastUtils.showShort("删除成功!")
                // -1 marks a batch delete of the selected items. cancelDelete then turns
                // delete mode back off, even when no items remain.
                if (i == -1) {
                    adapter?.deleteSelectItem()
                    cancelDelete()
                    // Shows the empty view when a batch delete removes every remaining row.
                    if (adapter?.data?.isEmpty() == true) mLayoutStatusView?.showEmpty()
                } else adapter?.removeAt(i)
            }

            // The session has expired, so the login prompt is shown instead of a message.
            DataFormatUtil.code_no_permit -> context?.showLoginExpired()

            else -> ToastUtils.showShort(data.rtnote())
        }
    }

    /**
     * 设置错题记录结果
     */
    override fun setWrongLogResult(data: DataFormatUtil) {
        when (data.rtcode()) {

            DataFormatUtil.code_success -> {

                val list = data.getOutList()

                // Page one replaces the contents and decides between the empty view and the
                // content view; later pages only append.
                if (currPage == 1) {

                    if (list.isEmpty()) mLayoutStatusView?.showEmpty() else mLayoutStatusView?.showContent()

                    if (adapter == null) {
                        // The layout manager, item decoration and adapter are set up once, so
                        // later refreshes do not stack extra decorations.
                        adapter = MyWrongQuestionLogRcvAdapter(list as MutableList<HashMap<String, Any>>).apply {
                            setOnItemClickListener { _, _, i ->
                                itemClick(i)
                            }
                        }
                        adapter?.setOnItemLongClickListener { _, _, i ->
                            itemLongClick(i)
                            true
                        }
                        rcv.layoutManager = LinearLayoutManager(context)
                        rcv.setHasFixedSize(true)
                        rcv.addItemDecoration(LinearItemDecoration(4.dp).drawLastRowAfter(true))
                        rcv.adapter = adapter
                    } else {
                        adapter?.setList(list as Collection<HashMap<String, Any>>)
                    }

                } else {
                    adapter?.addData(list as Collection<HashMap<String, Any>>)
                }

                // 设置上拉加载状态
                mRefreshLayout?.setLoadMoreState(list.size)
            }

            DataFormatUtil.code_no_permit -> context?.showLoginExpired()

            else -> {
                // A failed load-more rolls back the page number, so the next pull asks for the
                // same page again. A failed page-one load stays at 1.
                if (currPage > 1) currPage--
                ToastUtils.showShort(data.rtnote())
            }

        }
    }
}
