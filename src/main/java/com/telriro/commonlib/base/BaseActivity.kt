/*
 * Base activity that runs a fixed setup sequence in onCreate and routes loading, refresh and error
 * feedback to one of three widgets. onCreate stamps currTag, lets a subclass set the content view
 * or a binding, then calls initData, finds the status and refresh views, wires the retry listener
 * and calls start(). Each IBaseView callback carries a LoadStatus that picks the target: OPERATE
 * drives the shared loading dialog, REFRESH ends the SmartRefreshLayout and LAYOUT switches the
 * MultipleStatusView. onDestroy cancels OkHttp requests tagged with currTag, closes the dialog and
 * unregisters from EventBus when the class carries BindEventBus.
 */
package com.telriro.commonlib.base

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FragmentUtils
import com.classic.common.MultipleStatusView
import com.mirageengine.mobile.parallaxback.BaseParallaxActivity
import com.telriro.commonlib.R
import com.telriro.commonlib.base.bean.LoadStatus
import com.telriro.commonlib.base.exception.ErrorStatus
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus
import com.telriro.commonlib.utils.EventBusUtils
import com.telriro.commonlib.utils.FastClickUtils
import com.telriro.commonlib.utils.okhttp.OkHttpUtils
import com.telriro.commonlib.view.dialog.LoadingNormalDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.jvm.JvmField

/**
 * 一些简单的封装
 */

abstract class BaseActivity : BaseParallaxActivity(), IBaseView {

    /**
     * 用于从该界面取消网络请求的Tag，使用的是发出请求时的Activity创建时间
     */
    protected var currTag: Long = 0

    /**
     * 加载进度框
     */
    private var mDialog: LoadingNormalDialogFragment? = null
    protected val loadDialog: LoadingNormalDialogFragment?
        get() = mDialog

    /**
     * 请求显示信息的布局
     */
    @JvmField
    protected var mLayoutStatusView: MultipleStatusView? = null

    /**
     * 上下拉刷新组件
     */
    protected var mRefreshLayout: SmartRefreshLayout? = null

    /**
     * Retry handler for the status view. It reruns start() as a whole, so start() must tolerate
     * running more than once, and a tap is dropped whenever FastClickUtils.clickEnable() returns
     * false.
     */
    open val mRetryClickListener = View.OnClickListener {
        // 状态为 0 或 1 时不重试
        if (mLayoutStatusView?.getViewStatus() == 0) {
            return@OnClickListener
        }
        if (mLayoutStatusView?.getViewStatus() == 1) {
            return@OnClickListener
        }
        if (FastClickUtils.clickEnable()) {
            start()
        }
    }

    open fun advanceInit(savedInstanceState: Bundle?) {

    }

    /**
     * Both views are optional. A layout without these ids, or with another view type under them,
     * leaves the field null, and every later use goes through ?., so such screens just skip that
     * kind of feedback.
     */
    private fun setLoadView() {
        findViewById<View>(R.id.layoutStatusView)?.let {
            if (it is MultipleStatusView) {
                mLayoutStatusView = it
            }
        }
        findViewById<View>(R.id.refreshLayout)?.let {
            if (it is SmartRefreshLayout) {
                mRefreshLayout = it
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set first so that any request issued from initData or start() during this onCreate
        // already carries the tag that onDestroy cancels.
        currTag = System.currentTimeMillis()
        advanceInit(savedInstanceState)
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.navigationBarColor = Color.WHITE
        }
        beforeContentView()
        // When bindingInit returns true it must already have set the content view itself;
        // otherwise the layout from layoutId() is inflated.
        if (!bindingInit()) setContentView(layoutId())
        initData()
        // Must come after the content view is set, since findViewById finds nothing before that,
        // and before initListener, which attaches the retry listener to the view found here.
        setLoadView()
        initView()
        initListener()
        // start() runs on every creation, so a recreated activity reloads its data; EventBus
        // registration happens only after start() returns.
        start()
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.register(this)
        }
    }

    /**
     * Ends whichever of the refresh and load-more animations is running and passes the success
     * flag on; does nothing when no refresh layout was found or neither is active.
     */
    protected fun finishRefresh(success: Boolean = true) {
        mRefreshLayout?.apply {
            if (isRefreshing) {
                finishRefresh(success)
            }
            if (isLoading) {
                finishLoadMore(success)
            }
        }
    }

    /**
     * 启动加载数据操作，建议在这里请求接口数据，在更新完UI后手动调用{@link LoadStatus#OPERATE}状态的{@link #showDialogOrNot(boolean)} 方法，关闭加载框
     */
    abstract fun start()

    /**
     * 布局中的控件初始化的操作在这里进行
     */
    abstract fun initView()

    protected open fun initListener() {
        mLayoutStatusView?.setOnRetryClickListener(mRetryClickListener)
    }

    /**
     * 在该方法中初始化数据
     */
    abstract fun initData()

    override fun onDestroy() {
        super.onDestroy()
        OkHttpUtils.getInstance()?.cancelTag(currTag)
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.unregister(this)
        }
        showDialogOrNot(false)
        ToastUtils.cancel()
    }

    /**
     * 设置contentView前的操作，如设置contentView为无标题
     */
    open fun beforeContentView() {}

    /**
     * 该方法返回true时，使用binding,否则为false。
     * 同时需要在该方法中（使用方法）完成[setContentView]方法的调用
     * 该方法在initData，initView等方法之前调用
     */
    open fun bindingInit(): Boolean {
        return false
    }

    /**
     * 设置界面布局文件
     */
    abstract fun layoutId(): Int

    override fun showLoading(hint: String?, type: LoadStatus) {
        showLoadView(true, content = hint, type = type)
    }

    override fun dismissLoading(type: LoadStatus) {
        showLoadView(false, null, type = type)
    }

    /**
     * Always toasts the message, whatever the LoadStatus, then lets showLoadView update the target
     * widget with the error code.
     */
    override fun showError(errorMsg: String, errorStatus: Int, type: LoadStatus) {
        ToastUtils.showShort(errorMsg)
        showLoadView(false, content = errorMsg, type = type, errorStatus = errorStatus)
    }

    /**
     * For REFRESH only the stop call acts, and any errorStatus other than SUCCESS, null included,
     * ends it as failed. For LAYOUT, an errorStatus matching none of the three handled values
     * leaves the status view as it was, still showing loading if it was.
     */
    protected fun showLoadView(start: Boolean, content: String? = null, type: LoadStatus = LoadStatus.OPERATE, errorStatus: Int? = ErrorStatus.SUCCESS) {
        when (type) {
            LoadStatus.OPERATE -> {
                showDialogOrNot(start, content)
            }
            LoadStatus.REFRESH -> {
                if (!start) finishRefresh(errorStatus == ErrorStatus.SUCCESS)
            }
            LoadStatus.LAYOUT -> {
                if (start) {
                    mLayoutStatusView?.showLoading()
                } else {
                    if (errorStatus == ErrorStatus.SUCCESS) {
                        mLayoutStatusView?.showContent()
                    } else if (errorStatus == ErrorStatus.NETWORK_ERROR) {
                        mLayoutStatusView?.showNoNetwork()
                    } else if (errorStatus == ErrorStatus.UNKNOWN_ERROR) {
                        mLayoutStatusView?.showError()
                    }
                }
            }
        }
    }

    /**
     * 显示或关闭加载提示框(不给关闭回调)
     *
     * @param isShow 是否展示
     */
    protected fun showDialogOrNot(isShow: Boolean, msg: String? = null, cancelable: Boolean = true, noContent: Boolean = false) {
        if (isShow) {
            // Already visible: only update the text (an empty msg keeps the old one) and the
            // noContent flag, without showing a second copy.
            if (mDialog?.dialog?.isShowing ?: false) {
                if (!TextUtils.isEmpty(msg)) {
                    mDialog?.setContent(msg)
                }
                mDialog?.setNoContent(noContent)
                return
            }

            // A fragment under this tag can exist without mDialog pointing to it, for example one
            // restored by the fragment manager after recreation. It is removed and the removal
            // executed at once, so showNow below can add the new dialog under the same tag.
            val fragment = FragmentUtils.findFragment(supportFragmentManager, "BaseActivityLoadingDialog")
            if (fragment is LoadingNormalDialogFragment) {
                FragmentUtils.remove(fragment)
                supportFragmentManager.executePendingTransactions()
            }
            // The cancelable argument only takes effect when the dialog is first built; later
            // calls reuse this instance and change only noContent.
            if (mDialog == null) {
                mDialog = LoadingNormalDialogFragment(cancelable, noContent)
            } else {
                mDialog?.setNoContent(noContent)
            }
            mDialog?.showNow(supportFragmentManager, "BaseActivityLoadingDialog")
            if (msg != null) {
                mDialog?.setContent(msg)
            }
        } else {
            if (mDialog?.dialog?.isShowing ?: false) {
                mDialog?.dismiss()
            } else if (mDialog?.isAdded ?: false) {
                // Added but not showing yet (shown before onStart, e.g. from start()): remove it
                // so that it does not appear later and stay open.
                mDialog?.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Returns the creation timestamp, so requests made on behalf of this screen can carry the tag
     * that onDestroy cancels.
     */
    fun getTag(): Long {
        return currTag
    }

    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

}
