/*
 * Shows a paged list of wrong-word log entries that it loads through WordWrongLogPresenter, with
 * pull-to-refresh, load-more, single delete by long press, and a batch delete mode that the
 * hosting MyWrongLogListActivity drives. Each request carries currPage, and the answer arrives in
 * setWrongLogResult, which builds the adapter on the first successful page and reuses it after
 * that. currPage is shared state: refresh resets it, load-more raises it before asking, and a
 * failed later page steps it back. Delete answers come back to setDeleteResult with the position
 * that was sent, and WordWrongLogDeleteEvent removes a row deleted elsewhere.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.telriro.commonlib.base.BaseFragment
import com.telriro.commonlib.base.bean.LoadStatus
import com.telriro.commonlib.base.extension.getDp
import com.telriro.commonlib.base.extension.getV
import com.telriro.commonlib.base.extension.showToastDialog
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.WordWrongLogDeleteEvent
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.contract.WordWrongLogContract
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.presenter.WordWrongLogPresenter
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyWrongLogListActivity
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyWrongWordDetailActivity
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyWrongWordLogRcvAdapter
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils

import app.extensions.getOutList
import app.extensions.setLoadMoreState
import app.extensions.showLoginExpired

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

@BindEventBus
class MyWrongWordLogListFragment : BaseFragment(), WordWrongLogContract.View {

    /**
     * Page of the request in flight or last loaded; setWrongLogResult reads it to choose between
     * replacing and appending, so it must be set before getData is called.
     */
    private var currPage = 1
    /**
     * Created and attached during construction through init, so the view is attached before any
     * lifecycle callback, and detached again in onDestroy.
     */
    private val mPresenter by lazy { WordWrongLogPresenter() }
    /**
     * Stays null until the first successful page-1 response, so every ?. call on it before then
     * does nothing.
     */
    private var adapter: MyWrongWordLogRcvAdapter? = null
    private lateinit var rcv: RecyclerView

    init {
        mPresenter.attachView(this)
    }

    companion object {
        fun newInstance() = MyWrongWordLogListFragment()
    }

    override fun initView() {
        rcv = rtView?.findViewById<RecyclerView>(R.id.rcv) ?: return
        GeneralUtils.setRcvDefaultAnim(rcv, false)
        setListener()
    }

    override fun lazyLoad() {
        // Lazy loading always restarts from page 1 and uses LoadStatus.LAYOUT, while the pull
        // gestures below use REFRESH.
        currPage = 1
        getData(LoadStatus.LAYOUT)
    }

    private fun getData(status: LoadStatus) {
        mPresenter.getWrongLogData(DataFormatUtil().apply {
            inPojo("token", UserInfoUtils.token())
            // Page size is fixed at 20 rows, and the size of each returned page is handed to
            // setLoadMoreState.
            page("pageno", currPage)
            page("pagerows", 20)
        }, status)
    }

    private fun setListener() {
        mRefreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request; if the answer fails, the else branch of
                // setWrongLogResult lowers it again, so a failed page 3 leaves currPage at 2 and
                // the next load-more asks for page 3 once more.
                currPage++
                getData(LoadStatus.REFRESH)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                currPage = 1
                getData(LoadStatus.REFRESH)
            }

        })
    }

    override fun setWrongLogResult(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                val list = data.getOutList()
                // First page replaces the list, later pages are appended
                if (currPage == 1) {
                    if (list.isEmpty()) {
                        mLayoutStatusView?.showEmpty()
                    } else {
                        mLayoutStatusView?.showContent()
                    }
                    if (adapter == null) {
                        // The adapter, layout manager and item decoration are set up only once, so
                        // later refreshes don't stack extra decorations.
                        adapter = MyWrongWordLogRcvAdapter(list as MutableList<HashMap<String, Any>>).apply {
                            setOnItemClickListener { _, _, position ->
                                itemClick(position)
                            }
                            setOnItemLongClickListener { _, _, position ->
                                itemLongClick(position)
                                true
                            }
                        }
                        rcv.layoutManager = LinearLayoutManager(context)
                        rcv.setHasFixedSize(true)
                        rcv.addItemDecoration(LinearItemDecoration(getDp(4)).drawLastRowAfter(true))
                        rcv.adapter = adapter
                    } else {
                        // Later page-1 results replace the contents of the existing adapter in
                        // place.
                        adapter?.setList(list as Collection<HashMap<String, Any>>)
                    }
                } else {
                    adapter?.addData(list as Collection<HashMap<String, Any>>)
                }
                mRefreshLayout?.setLoadMoreState(list.size)
            }
            DataFormatUtil.code_no_permit -> {
                // An expired login leaves currPage as it is, including after a load-more
                // increment.
                context?.showLoginExpired()
            }
            else -> {
                ToastUtils.showShort(data.rtnote())
                // Only later pages are rolled back; page 1 never drops below 1.
                if (currPage > 1) currPage--
                mLayoutStatusView?.showError()
            }
        }
    }

    private fun itemClick(position: Int) {
        // In delete mode a tap toggles the row's selection instead of opening the detail screen.
        if (adapter?.getIsDelete() == true) {
            adapter?.setItemSelected(position)
        } else {
            val logId =
                ((adapter?.data?.get(position) as HashMap<*, *>?)?.get("logId") ?: return).toString()
                    .toInt()
            // The row position is passed on; handleEvent later removes the row at the position
            // carried by WordWrongLogDeleteEvent.
            MyWrongWordDetailActivity.start(context, logId, position)
        }
    }

    private fun itemLongClick(position: Int) {
        // Returns in delete mode and also when adapter is null, because null != false is true.
        if (adapter?.getIsDelete() != false) return
        context?.showToastDialog("是否删除该记录?", "取消", "确定", { di, _ ->
            di.dismiss()
            sendDeleteRequest(position,
                adapter?.getItem(position)?.getV("logId", 0) ?: 0)
        })
    }

    /*
     * pos == -1 deletes all selected items, otherwise the single item at pos
     */
    private fun sendDeleteRequest(pos: Int, logId: Int = 0) {
        mPresenter.deleteLog(DataFormatUtil().apply {
            inPojo("token", UserInfoUtils.token())
            if (pos == -1) {
                // The batch request sends the selected ids as a list instead of a single logId.
                inList(adapter?.getSelectedIds())
            } else {
                inPojo("logId", logId)
            }
        }, pos)
    }

    override fun setDeleteResult(data: DataFormatUtil, pos: Int) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                ToastUtils.showShort("删除成功!")
                if (pos == -1) {
                    // The batch path is only reached from delete(), so delete mode is on here and
                    // cancelDelete switches it off.
                    adapter?.deleteSelectItem()
                    cancelDelete()
                } else {
                    // Removes by the position captured when the long press happened.
                    adapter?.removeAt(pos)
                }
                // Switches to the empty view once the last row is gone; otherwise the status view
                // is left as it is.
                checkDataIsEmpty()
            }
            DataFormatUtil.code_no_permit -> {
                context?.showLoginExpired()
            }
            else -> {
                ToastUtils.showShort(data.rtnote())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: WordWrongLogDeleteEvent?) {
        // A null event is ignored.
        event ?: return
        adapter?.removeAt(event.position)
        checkDataIsEmpty()
    }

    private fun checkDataIsEmpty() {
        // True only when the adapter exists and its data is null or empty; a null adapter gives
        // false.
        val result = adapter?.data?.isNullOrEmpty() == true
        if (result) {
            mLayoutStatusView?.showEmpty()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.base_fragment_rcv_list_layout
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    // region Delete mode
    fun clickDeleteBtn() {
        // Toggling is refused while there is no adapter or no rows.
        if (adapter == null || adapter?.data?.isEmpty() == true) {
            ToastUtils.showShort("暂无数据!")
            return
        }
        // Read before the toggle, so the activity gets the old state: true means the mode was on
        // and is now off.
        val isDelete = adapter?.getIsDelete()
        if (isDelete == true) {
            adapter?.setIsOpenDelete(false)
        } else {
            adapter?.setIsOpenDelete(true)
        }
        if (activity is MyWrongLogListActivity) {
            (activity as MyWrongLogListActivity).clickDeleteBtn(isDelete == true)
        }
    }

    fun allCheck(tv_all: TextView) {
        // The button text switches to the action that the next tap will perform.
        if (adapter?.getAllCheckState() == true) {
            adapter?.allSelect(false)
            tv_all.text = "全部选择"
        } else {
            adapter?.allSelect(true)
            tv_all.text = "全部取消"
        }
    }

    fun delete() {
        // A null adapter counts as zero selected rows.
        if ((adapter?.getSelectItem() ?: 0) <= 0) {
            ToastUtils.showShort("请选择要删除的错题记录!")
            return
        }
        context?.showToastDialog("是否删除选中的记录?", "取消", "确定", { di, _ ->
            di.dismiss()
            // Passing -1 sends setDeleteResult into its batch branch.
            sendDeleteRequest(-1)
        })
    }

    fun cancelDelete() {
        // Returns when delete mode is already off, so the activity isn't told to turn it off a
        // second time.
        if (adapter?.getIsDelete() != true) return
        adapter?.setIsOpenDelete(false)
        if (activity is MyWrongLogListActivity) {
            (activity as MyWrongLogListActivity).clickDeleteBtn(true)
        }
    }
    // endregion
}
