/*
 * Base fragment that inflates a subclass layout, finds an optional status view and refresh layout
 * in it, and runs lazyLoad once per created view when the fragment is both visible and prepared.
 * onResume keeps calling firstLoadPager until it returns true. showLoading, dismissLoading and
 * showError route by LoadStatus to a loading dialog, the status view or the refresh layout.
 * Subclasses annotated with BindEventBus are registered on the event bus for the fragment's
 * lifetime, and pending HTTP calls tagged with currTag are cancelled on destroy.
 */
package com.melnelix.peiyinkuangjapanese.base

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FragmentUtils
import com.classic.common.MultipleStatusView
import com.telriro.commonlib.base.IBaseView
import com.telriro.commonlib.base.bean.LoadStatus
import com.telriro.commonlib.base.exception.ErrorStatus
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus
import com.telriro.commonlib.utils.EventBusUtils
import com.telriro.commonlib.utils.FastClickUtils
import com.telriro.commonlib.utils.okhttp.OkHttpUtils
import com.telriro.commonlib.view.dialog.LoadingNormalDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melnelix.peiyinkuangjapanese.R

abstract class BaseFragmentKt : Fragment(), IBaseView {

    /**
     * Reset in onDestroyView, so a recreated view runs lazyLoad again.
     */
    private var hasLoadData: Boolean = false

    // 标志位，标志Fragment已经初始化完成。
    private var isViewPrepare: Boolean = false

    /**
     * Reset to false for each new view in onViewCreated; while false, every onResume calls
     * firstLoadPager again.
     */
    var isLoad: Boolean = false
        private set

    /**
     * 可见性变化时调用，变为可见且视图已准备好时触发懒加载
     */
    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // If the hint arrives before the view exists, isViewPrepare is false and onViewCreated
            // triggers the load later.
            lazyLoadDataIfPrepared()
        }
    }

    /**
     * Creation time in milliseconds, used as the OkHttp tag that onDestroy cancels.
     */
    var currTag: Long = 0
        protected set

    private var rtView: View? = null

    private var mDialog: LoadingNormalDialogFragment? = null

    /**
     * Resolved on first access: if the fragment is detached then, the application context is kept
     * for good.
     */
    val mContext: Context by lazy { context ?: MyApplication.getAppContext() }

    protected var mLayoutStatusView: MultipleStatusView? = null
    protected var mRefreshLayout: SmartRefreshLayout? = null

    /**
     * 获取布局文件id
     *
     * @return layoutId
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * 页面首次显示时调用，返回值表示是否已完成加载
     */
    open fun firstLoadPager() :Boolean{
        return true
    }

    /**
     * 初始化view
     */
    abstract fun initView()

    /**
     * 懒加载
     */
    abstract fun lazyLoad()

    private fun lazyLoadDataIfPrepared() {
        // All three must hold, so repeated visibility changes load only once per view.
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            lazyLoad()
            hasLoadData = true
        }
    }

    /**
     * Both views are optional; if an id is absent, the field keeps its previous value.
     */
    private fun setLoadView() {
        (getRtView()?.findViewById<View>(R.id.layoutStatusView) as? MultipleStatusView)?.let {
            mLayoutStatusView = it
        }
        (getRtView()?.findViewById<View>(R.id.refreshLayout) as? SmartRefreshLayout)?.let {
            mRefreshLayout = it
        }
    }

    override fun dismissLoading(type: LoadStatus) {
        showLoadView(false, null, type)
    }

    protected open fun setRtView(view: View?) {
        rtView = view
    }

    fun finishRefresh() {
        mRefreshLayout?.let {
            if (it.isRefreshing) {
                it.finishRefresh()
            }
            if (it.isLoading) {
                it.finishLoadMore()
            }
        }
    }

    protected open fun getRtView(): View? {
        return rtView
    }

    fun getContentView(): View {
        // requireView throws if no view has been created yet.
        return getRtView() ?: requireView()
    }

    // 状态 0、1 时不响应点击重试
    open val mRetryClickListener = View.OnClickListener { view ->
        if (mLayoutStatusView?.viewStatus != 0 && mLayoutStatusView?.viewStatus != 1) {
            // Throttles repeated taps so retries don't stack.
            if (FastClickUtils.clickEnable()) {
                //retry;
                lazyLoad()
                // The return value is ignored here, so isLoad is not updated by a retry.
                firstLoadPager()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currTag = System.currentTimeMillis()
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root's layout params aren't resolved against the
        // container.
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        OkHttpUtils.getInstance()?.cancelTag(currTag)
        finishRefresh();
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hasLoadData = false;
        isViewPrepare = false;
    }

    override fun onResume() {
        super.onResume()
        if (!isLoad)
            isLoad = firstLoadPager()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setRtView(view)
        // Each new view restarts the firstLoadPager cycle on the next onResume.
        isLoad = false
        isViewPrepare = true;
        // Runs before initView and initListener so subclasses and the retry listener see the found
        // views.
        setLoadView()
        initView()
        lazyLoadDataIfPrepared()
        initListener()
    }

    protected open fun initListener() {
        mLayoutStatusView?.setOnClickListener(mRetryClickListener)
    }

    protected fun showDialogOrNot(show: Boolean, content: String? = null, cancelable: Boolean = true, noContent: Boolean = false) {
        if (show) {
            // When no dialog is showing, any leftover fragment with the same tag is removed first,
            // and pending transactions are flushed so showNow doesn't clash with it.
            if ((mDialog?.dialog == null || !mDialog!!.dialog!!.isShowing)) {
                childFragmentManager.let {
                    (FragmentUtils.findFragment(it, "BaseFragmentLoadingDialog") as? LoadingNormalDialogFragment)?.let { fragment ->
                        FragmentUtils.remove(fragment)
                        it.executePendingTransactions()
                    }
                }
                if (mDialog == null) {
                    // cancelable is only applied at creation; a reused dialog keeps its first
                    // setting.
                    mDialog = LoadingNormalDialogFragment(cancelable, noContent)
                } else {
                    mDialog?.setNoContent(noContent)
                }
                mDialog?.showNow(childFragmentManager,
                    "BaseFragmentLoadingDialog")

                content?.let {
                    mDialog?.setContent(content)
                }
            } else {
                // Already showing: only non-empty text replaces the current message.
                if (!TextUtils.isEmpty(content)) {
                    mDialog?.setContent(content!!)
                }
                mDialog?.setNoContent(noContent)
            }

        } else {
            mDialog?.dismiss()
        }
    }

    /**
     * @param show         true show
     * @param type         use [LoadStatus]
     * @param errorCode    use [com.telriro.commonlib.base.exception.ErrorStatus]
     */
    protected fun showLoadView(show: Boolean, content: String? = null, type: LoadStatus = LoadStatus.OPERATE, errorCode: Int? = ErrorStatus.SUCCESS) {
        // OPERATE uses the dialog, LAYOUT the status view; REFRESH only reacts to hiding.
        when (type) {
            LoadStatus.OPERATE -> {
                showDialogOrNot(show, content)
            }
            LoadStatus.LAYOUT -> {
                if (show) {
                    mLayoutStatusView?.showLoading()
                } else {
                    // Any other code leaves the status view unchanged, e.g. showError with an
                    // unlisted code shows only the toast.
                    when (errorCode) {
                        ErrorStatus.SUCCESS -> {
                            mLayoutStatusView?.showContent()
                        }
                        ErrorStatus.NETWORK_ERROR -> {
                            mLayoutStatusView?.showNoNetwork()
                        }
                        ErrorStatus.UNKNOWN_ERROR -> {
                            mLayoutStatusView?.showError()
                        }
                        else -> {

                        }
                    }
                }
            }
            LoadStatus.REFRESH -> {
                if (!show) {
                    finishRefresh()
                }
            }
            else -> {

            }
        }
    }

    override fun showLoading(contentMsg: String?, type: LoadStatus) {
        showLoadView(true, contentMsg, type)
    }

    override fun showError(errorMsg: String, errorCode: Int, type: LoadStatus) {
        ToastUtils.showShort(errorMsg)
        // With show false, content is ignored; for OPERATE the dialog is simply dismissed.
        showLoadView(false, errorMsg, type, errorCode)
    }

}
