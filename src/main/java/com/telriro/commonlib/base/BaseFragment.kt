/*
 * Base fragment that inflates its layout from bindingInit or getLayoutId, picks up an optional
 * status view and refresh layout, and calls lazyLoad once per created view, only while
 * userVisibleHint is true. The IBaseView calls go through showLoadView, which by LoadStatus drives
 * the status layout, the refresh layout or a loading dialog in the child fragment manager.
 * currTag, set in onCreate, is passed to OkHttpUtils.cancelTag in onDestroy. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, but only when the class
 * carries BindEventBus.
 */
package com.telriro.commonlib.base

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.ToastUtils
import com.classic.common.MultipleStatusView
import com.telriro.commonlib.R
import com.telriro.commonlib.base.bean.LoadStatus
import com.telriro.commonlib.base.exception.ErrorStatus
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus
import com.telriro.commonlib.utils.EventBusUtils
import com.telriro.commonlib.utils.FastClickUtils
import com.telriro.commonlib.utils.okhttp.OkHttpUtils
import com.telriro.commonlib.view.dialog.LoadingNormalDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

abstract class BaseFragment : Fragment(), IBaseView {

    /**
     * Holds the last result of firstLoadPager; onViewCreated resets it, so a recreated view makes
     * onResume call firstLoadPager again.
     */
    var isLoad: Boolean = false
        private set

    /**
     * Both flags are cleared in onDestroyView, so lazyLoad runs again for each new view.
     */
    private var isViewPrepare: Boolean = false
    private var hasLoadData: Boolean = false

    var currTag: Long = 0
        protected set
    protected var rootBinding: ViewBinding? = null
    protected open var rtView: View? = null
    protected var mLayoutStatusView: MultipleStatusView? = null
    protected var mRefreshLayout: SmartRefreshLayout? = null

    private var mDialog: LoadingNormalDialogFragment? = null

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyLoad()

    private fun lazyLoadDataIfPrepared() {
        // userVisibleHint is true by default, so outside a pager that sets hints, lazyLoad runs
        // from onViewCreated.
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            lazyLoad()
            // Set after the call, so later visible hints on the same view do not load again.
            hasLoadData = true
        }
    }

    protected open fun initListener() {
        // Works only after setLoadView, and does nothing when the layout has no status view.
        mLayoutStatusView?.setOnRetryClickListener(mRetryClickListener)
    }

    private fun setLoadView() {
        // The type checks skip a view with this id that is of another class.
        val statusView = rtView?.findViewById<View>(R.id.layoutStatusView)
        if (statusView is MultipleStatusView) {
            mLayoutStatusView = statusView
        }
        val refreshView = rtView?.findViewById<View>(R.id.refreshLayout)
        if (refreshView is SmartRefreshLayout) {
            mRefreshLayout = refreshView
        }
    }


    open val mRetryClickListener = View.OnClickListener {
        // Retry fires only in the error, empty or no-network states; FastClickUtils drops rapid
        // repeat taps.
        if (mLayoutStatusView?.viewStatus != MultipleStatusView.STATUS_LOADING && mLayoutStatusView?.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            if (FastClickUtils.clickEnable()) {
                lazyLoad()
                firstLoadPager()
            }
        }
    }

    fun finishRefresh() {
        mRefreshLayout?.let {
            // Ends whichever of refresh or load-more is running; does nothing without a refresh
            // layout.
            if (it.isRefreshing) {
                it.finishRefresh()
            }
            if (it.isLoading) {
                it.finishLoadMore()
            }
        }
    }

    val contentView: View
        get() = rtView ?: requireView()

    protected open fun firstLoadPager(): Boolean {
        // Returning true makes onResume call this once per view; returning false makes it run on
        // every resume.
        return true
    }

    /**
     * 设置binding,需要时重写
     */
    open fun bindingInit(inflater: LayoutInflater, group: ViewGroup?): View? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currTag = System.currentTimeMillis()
        if (this.javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null root, so the layout's root layout_ attributes are not resolved
        // against the container.
        return bindingInit(inflater, container) ?: inflater.inflate(getLayoutId(), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rtView = view
        // setLoadView must come before initView and initListener, which use mLayoutStatusView and
        // mRefreshLayout.
        isLoad = false
        isViewPrepare = true
        setLoadView()
        initView()
        lazyLoadDataIfPrepared()
        initListener()
    }

    override fun onDestroyView() {
        hasLoadData = false
        isViewPrepare = false
        rootBinding?.let {
            // Drops the binding so it does not keep the destroyed view hierarchy.
            rootBinding = null
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        OkHttpUtils.instance?.cancelTag(currTag)
        finishRefresh()
        if (this.javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.unregister(this)
        }
    }


    override fun onResume() {
        super.onResume()
        if (!isLoad) {
            isLoad = firstLoadPager()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // If the view is not ready yet, onViewCreated performs the load instead.
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared()
        }
    }

    protected fun showDialogOrNot(show: Boolean, content: String? = null, cancelable: Boolean = true, noContent: Boolean = false) {
        if (show) {
            // An open dialog only has its text and noContent updated; an empty content string
            // leaves the text unchanged, and cancelable is ignored.
            if (mDialog?.dialog?.isShowing == true) {
                if (!TextUtils.isEmpty(content)) {
                    mDialog?.setContent(content!!)
                }
                mDialog?.setNoContent(noContent)
                return
            }
            childFragmentManager.let {
                // A stale dialog under the same tag, for example one restored by the fragment
                // manager, is removed at once so showNow does not add a second one.
                val oldDialog = FragmentUtils.findFragment(it, "BaseFragmentLoadingDialog")
                if (oldDialog is LoadingNormalDialogFragment) {
                    FragmentUtils.remove(oldDialog)
                    it.executePendingTransactions()
                }
            }
            if (mDialog == null) {
                // cancelable applies only here, when the dialog is first created; later calls
                // reuse the instance.
                mDialog = LoadingNormalDialogFragment(cancelable, noContent)
            } else {
                mDialog?.setNoContent(noContent)
            }
            mDialog?.showNow(this.childFragmentManager, "BaseFragmentLoadingDialog")
            // Unlike the open-dialog path, an empty string is passed through here.
            if (content != null) {
                mDialog?.setContent(content)
            }
        } else {
            // Does nothing if the dialog was never created.
            mDialog?.dismiss()
        }
    }

    protected fun showLoadView(show: Boolean, content: String? = null, type: LoadStatus = LoadStatus.OPERATE, code: Int? = ErrorStatus.SUCCESS) {
        when (type) {
            LoadStatus.LAYOUT -> {
                if (show) {
                    mLayoutStatusView?.showLoading()
                } else {
                    // Codes other than these three leave the status view as it was; for example,
                    // showError("x", NETWORK_ERROR, LAYOUT) shows the no-network state.
                    when (code) {
                        ErrorStatus.SUCCESS -> mLayoutStatusView?.showContent()
                        ErrorStatus.NETWORK_ERROR -> mLayoutStatusView?.showNoNetwork()
                        ErrorStatus.UNKNOWN_ERROR -> mLayoutStatusView?.showError()
                        else -> {}
                    }
                }
            }
            LoadStatus.REFRESH -> {
                // REFRESH does nothing on show, because the refresh layout shows its own
                // indicator.
                if (!show) {
                    finishRefresh()
                }
            }
            LoadStatus.OPERATE -> {
                showDialogOrNot(show, content)
            }
            else -> {}
        }
    }

    override fun showError(errorMsg: String, code: Int, type: LoadStatus) {
        // The toast appears for every type, and then the type's indicator is hidden.
        ToastUtils.showShort(errorMsg)
        showLoadView(false, errorMsg, type, code)
    }

    override fun dismissLoading(type: LoadStatus) {
        // code defaults to SUCCESS, so LAYOUT switches to the content state.
        showLoadView(false, null, type)
    }

    override fun showLoading(content: String?, type: LoadStatus) {
        showLoadView(true, content, type)
    }
}
