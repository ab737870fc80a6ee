/*
 * Base screen that drives a fixed startup sequence and maps loading state onto three surfaces: a
 * full-page status view, a pull-to-refresh layout and a modal loading dialog. The showLoading,
 * dismissLoading and showError methods all pass through showLoadView, which picks a surface by
 * LoadStatus. A per-instance timestamp tag lets onDestroy cancel this screen's OkHttp requests.
 * Subclasses must set a layout whose status and refresh views carry the expected ids if they want
 * those surfaces.
 */
package com.melnelix.peiyinkuangjapanese.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.classic.common.MultipleStatusView
import com.mirageengine.mobile.parallaxback.BaseParallaxActivity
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

abstract class BaseActivityKt : BaseParallaxActivity(), IBaseView {
    /**
     * Exposed so that network calls can be tagged with this value and then cancelled together in
     * onDestroy.
     */
    val tag: Long
        get() = currTag
    protected var mRefreshLayout: SmartRefreshLayout? = null
    /**
     * Set to the creation time in milliseconds at the start of onCreate, so it is 0 until then.
     */
    private var currTag: Long = 0
    @JvmField
    protected var mLayoutStatusView: MultipleStatusView? = null
    /**
     * Reused across show and hide calls, so the constructor's cancelable value applies only to the
     * first dialog built.
     */
    private var mDialog:LoadingNormalDialogFragment? = null

    /**
     * 初始化其他zProperty
     *
     */
    open fun advanceInit(savedInstanceState: Bundle?) {}
    /**
     * 处理contentview前操作
     *
     */
    open fun beforeContentView() {}
    /**
     * 获取layout id
     *
     */
    abstract fun layoutId(): Int
    /**
     * 初始化数据
     *
     */
    abstract fun initData()
    /**
     * 初始化view
     *
     */
    abstract fun initView()
    /**
     * 开始请求网络
     *
     */
    abstract fun start()
    /**
     * 状态页点击重试（加载中或显示内容时不处理）
     *
     */
    open val mRetryClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // 0: 内容状态, 1: 加载状态
            if (mLayoutStatusView?.viewStatus != 0 && mLayoutStatusView?.viewStatus != 1) {
                // Retries are allowed only from error-like states, and only when the
                // click-throttling check allows the click.
                if (FastClickUtils.clickEnable()) {
                    start()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        currTag = System.currentTimeMillis()
        // Runs before super.onCreate, so subclasses can prepare state before the platform restores
        // anything.
        advanceInit(savedInstanceState)
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.navigationBarColor = -0x1
        }
        beforeContentView()
        setContentView(layoutId())
        // This runs before setLoadView, so mLayoutStatusView and mRefreshLayout are still null
        // during initData.
        initData()
        setLoadView()
        initView()
        // start() runs before initListener, so the retry listener is attached only after the first
        // request has begun.
        start()
        initListener()
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.register(this)
        }
    }

    /**
     * Needs setContentView to have run first, and stays silent when the layout lacks either view
     * or the view has another type.
     */
    private fun setLoadView() {
        val statusView = findViewById<View>(R.id.layoutStatusView)
        if (statusView is MultipleStatusView) {
            mLayoutStatusView = statusView
        }
        val refreshLayout = findViewById<View>(R.id.refreshLayout)
        if (refreshLayout is SmartRefreshLayout) {
            mRefreshLayout = refreshLayout
        }
    }

    protected open fun initListener() {
        mLayoutStatusView?.setOnClickListener(mRetryClickListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request tagged with this screen's creation timestamp.
        OkHttpUtils.getInstance()?.cancelTag(tag)
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.unregister(this)
        }
        // Hides or removes the dialog so that no dialog fragment stays attached.
        showDialogOrNot(false,  cancelable = true,noContent = false)
        mLayoutStatusView?.showLoading()
        ToastUtils.cancel()
    }

    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext
            .getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN)
        imm.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
    }

    protected fun showDialogOrNot(
        show: Boolean, content: String? = null,
        cancelable: Boolean = true,
         noContent: Boolean = false
    ) {
        if (show) {
            // If the dialog is already visible, it is updated in place: an empty or null content
            // keeps the old text, but noContent is always applied.
            if (mDialog?.dialog?.isShowing == true) {
                if (!TextUtils.isEmpty(content)) {
                    mDialog?.setContent(content)
                }
                mDialog?.setNoContent(noContent)
                return
            }
            // A fragment left under the same tag, for example one restored by the fragment
            // manager, is removed synchronously so that showNow does not add a second copy.
            val loadFragment =
                com.blankj.utilcode.util.FragmentUtils.findFragment(supportFragmentManager, "BaseActivityLoadingDialog")
            if (loadFragment is LoadingNormalDialogFragment) {
                com.blankj.utilcode.util.FragmentUtils.remove(loadFragment)
                supportFragmentManager.executePendingTransactions()
            }
            if (mDialog == null) {
                mDialog = LoadingNormalDialogFragment(cancelable, noContent)
            } else {
                mDialog?.setNoContent(noContent)
            }
            mDialog?.showNow(supportFragmentManager, "BaseActivityLoadingDialog")
            // Applied after showNow so the dialog has been added when its text is set. An empty
            // string is passed on here, unlike the visible-dialog branch above.
            if (content != null) {
                mDialog?.setContent(content)
            }
        } else {
            // Hiding with no dialog added does nothing, so onDestroy can always call it.
            if(mDialog?.dialog?.isShowing == true ) {
                mDialog?.dismiss()
            } else if (mDialog?.isAdded == true) {
                // Added but not showing yet (shown before onStart, e.g. from start()): remove it
                // so that it does not appear later and stay open.
                mDialog?.dismissAllowingStateLoss()
            }
        }
    }

    override fun showLoading(loadingWord: String?, type: LoadStatus) {
        showLoadView(true, loadingWord, type, ErrorStatus.SUCCESS)
    }

    override fun dismissLoading(type: LoadStatus) {
        showLoadView(false, type = type, status = ErrorStatus.SUCCESS)
    }

    /**
     * The toast is always shown. The status then decides the layout view or the refresh result.
     */
    override fun showError(errorMsg: String, status: Int, type: LoadStatus) {
        ToastUtils.showShort(errorMsg)
        showLoadView(false, errorMsg, type, status)
    }

    protected fun showLoadView(
        isShow: Boolean,
        content: String? = null,
        type: LoadStatus = LoadStatus.OPERATE,
        status: Int? = ErrorStatus.SUCCESS
    ) {
        if (type == LoadStatus.LAYOUT) {
            if (isShow) {
                mLayoutStatusView?.showLoading()
            } else {
                // Any status other than these three leaves the status view as it is, for example
                // still showing loading.
                when(status){
                    ErrorStatus.SUCCESS ->{
                        mLayoutStatusView?.showContent()
                    }
                    ErrorStatus.NETWORK_ERROR ->{
                        mLayoutStatusView?.showNoNetwork()
                    }

                    ErrorStatus.UNKNOWN_ERROR ->{
                        mLayoutStatusView?.showError()
                    }
                }
            }
        } else if(type == LoadStatus.REFRESH) {
            // Showing is ignored for refresh, because the refresh layout starts its own animation.
            // Hiding marks the refresh as failed for any status except SUCCESS.
            if (!isShow) {
                finishRefresh(status==ErrorStatus.SUCCESS)
            }
        }else if(type == LoadStatus.OPERATE){
            // Operation dialogs shown this way are always cancelable and always have noContent set
            // to false.
            showDialogOrNot(isShow,content, true, false)
        }
    }

    /**
     * Ends whichever gesture is active. If both refresh and load-more are running, both are
     * finished with the same result.
     */
    protected fun finishRefresh(isSuccess: Boolean = true) {
        if (mRefreshLayout == null) {
            return
        }
        mRefreshLayout?.run {
            if (isRefreshing) {
                finishRefresh(isSuccess)
            }
            if (isLoading) {
                finishLoadMore(isSuccess)
            }
        }
    }

}
