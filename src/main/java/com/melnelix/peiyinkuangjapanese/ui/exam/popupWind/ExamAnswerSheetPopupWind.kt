/*
 * Shows the exam answer sheet as a popup grid of five columns, in which title rows span the whole
 * row and stick to the top. Tapping a non-title cell dismisses the popup and reports its adapter
 * position. The submit button reports through submitListener. Callers call hasNewData when the
 * list changes and refreshList when they want it redrawn, which scrolls to the top and notifies
 * once. Every dismissal sets the host window's alpha back to 1.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.popupWind

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.extensions.getTypedValue
import app.extensions.setWindowAlpha

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.telriro.commonlib.view.StickyItemDecoration
import com.telriro.commonlib.view.popupWind.BasePopupWind
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.ExamAnswerSheetAdapter
import com.melnelix.peiyinkuangjapanese.utils.FastClickUtils

/**
 * Description: 答题卡弹窗
 */
class ExamAnswerSheetPopupWind(
    context: Context,
    dataList: List<Map<String, Any>>? = null,
    itemClick: OnItemClickListener?,
    submitListener: OnBtnClickListener?
) : BasePopupWind(context) {
    /**
     * Fields are declared above init, so the assignments made there are not overwritten by these
     * null initializers.
     */
    private var dataList: List<Map<String, Any>>? = null
    private var adapter: ExamAnswerSheetAdapter? = null
    private var itemClick: OnItemClickListener? = null
    private var submitListener: OnBtnClickListener? = null

    private var rcv: RecyclerView? = null
    private var tv_close: View? = null
    private var rtv_submit: View? = null
    /**
     * Set by hasNewData and cleared by refreshList, so a refresh redraws only after new data is
     * flagged.
     */
    private var isNeedRefresh = false

    init {
        this.dataList = dataList
        this.itemClick = itemClick
        this.submitListener = submitListener
        startInit()
    }

    override fun inflateView(): Int {
        return R.layout.popupwind_exam_answer_sheet
    }

    fun hasNewData() {
        isNeedRefresh = true
    }

    override fun initView(view: View?) {
        rcv = view?.findViewById(R.id.rcv)
        tv_close = view?.findViewById(R.id.tv_close)
        rtv_submit = view?.findViewById(R.id.rtv_submit)
    }

    override fun loadData() {
        setAdapter()
    }

    private fun setAdapter() {
        adapter = ExamAnswerSheetAdapter(dataList as MutableList<MutableMap<String, Any>>?)
        adapter?.setOnItemClickListener { _, _, i ->
            // 标题项不可点击
            val isTitle = adapter?.data?.get(i)?.getTypedValue("type",0) == ExamAnswerSheetAdapter.TYPE_TITLE
            // FastClickUtils throttles rapid taps; the popup is dismissed before the listener
            // runs.
            if (!isTitle && FastClickUtils.clickEnable()) {
                dismiss()
                // i counts title rows too, so the caller must index the same list the adapter
                // holds.
                itemClick?.onClick(i)
            }
        }

        rcv?.let {
            val layoutManager = GridLayoutManager(context, 5)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // A title takes all spanCount columns and a question takes one: a title and 7
                // questions lay out as rows of 1, 5 and 2.
                override fun getSpanSize(position: Int): Int {
                    val isTitle = adapter?.data?.get(position)
                        ?.getTypedValue("type",0) == ExamAnswerSheetAdapter.TYPE_TITLE
                    return if (isTitle) {
                        layoutManager.spanCount
                    } else {
                        1
                    }
                }
            }
            it.layoutManager = layoutManager
        }
        rcv?.addItemDecoration(
            StickyItemDecoration(1)
        )
        rcv?.adapter = adapter
    }

    fun refreshList() {
        if (isNeedRefresh) {
            // Scrolls to the top before notifying, so the refreshed sheet opens at its first
            // entry.
            rcv?.scrollToPosition(0)
            adapter?.notifyDataSetChanged()
            isNeedRefresh = false
        }
    }

    override fun setListener() {
        // The height is ScreenUtils.getAppScreenHeight() minus BarUtils.getStatusBarHeight() minus 44dp, e.g. 2000 − 80 − 132 = 1788 px at 3x
        // density.
        height = ScreenUtils.getAppScreenHeight() - BarUtils.getStatusBarHeight() -
            context.resources.getDimensionPixelSize(R.dimen.space_dp_44)
        tv_close?.setOnClickListener {
            dismiss()
        }
        rtv_submit?.setOnClickListener {
            if (FastClickUtils.clickEnable()) {
                // Submit passes an empty string and is throttled the same way as cell taps; it
                // does not dismiss the popup.
                submitListener?.onClick("")
            }
        }
        setOnDismissListener {
            context.setWindowAlpha(1f)
        }
    }

    fun onDestroy() {
    }

}
