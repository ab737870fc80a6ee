/*
 * Shows an exam answer sheet as a popup whose entries from dataList fill a five-column grid, with
 * title rows told apart from answer cells by their "type" value. Tapping an answer cell closes the
 * popup and passes its position to itemClick, while the close and submit buttons only close it.
 * Every way of closing ends in the dismiss listener, which sets the host window's alpha back to
 * 1f.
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
import com.telriro.commonlib.base.listener.OnItemClickListener
import com.telriro.commonlib.view.StickyItemDecoration
import com.telriro.commonlib.view.customView.RTextView
import com.telriro.commonlib.view.popupWind.BasePopupWind
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.ExamRecordAnswerSheetAdapter
import com.melnelix.peiyinkuangjapanese.utils.FastClickUtils

class ExamDetailAnswerSheetPopupWind(context: Context, private val dataList: MutableList<MutableMap<String, Any>>? = null, private val itemClick: OnItemClickListener?): BasePopupWind(context) {
    private var rcv: RecyclerView? = null
    private var adapter: ExamRecordAnswerSheetAdapter? = null
    private var tv_close: View? = null
    private var rtv_submit: RTextView? = null
    private var isNeedRefresh: Boolean = false

    /**
     * Properties declared above this block are initialised before startInit runs; one declared
     * below it would be reset by its own initialiser after startInit.
     */
    init {
        startInit()
    }

    override fun inflateView(): Int {
        return R.layout.popupwind_exam_answer_sheet
    }

    override fun initView(view: View?) {
        rcv = view?.findViewById(R.id.rcv)
        tv_close = view?.findViewById(R.id.tv_close)
        rtv_submit = view?.findViewById(R.id.rtv_submit)
        rtv_submit?.text = "确定"
    }

    override fun loadData() {
        setAdapter()
    }

    override fun setListener() {
        // Height is ScreenUtils.getAppScreenHeight() less BarUtils.getStatusBarHeight() and the 44dp space dimension.
        setHeight(ScreenUtils.getAppScreenHeight() - BarUtils.getStatusBarHeight() - context.resources.getDimensionPixelSize(R.dimen.space_dp_44))

        tv_close?.setOnClickListener {
            dismiss()
        }

        rtv_submit?.setOnClickListener {
            dismiss()
        }

        this.setOnDismissListener {
            context.setWindowAlpha(1f)
        }

    }

    private fun setAdapter(){
        adapter = ExamRecordAnswerSheetAdapter(dataList)
        // position is the raw adapter index, titles included: for data [title, q1, q2], tapping q1
        // reports 1, so the receiver has to count title rows itself.
        adapter?.setOnItemClickListener { _, _, position ->
            if (adapter?.data?.get(position)?.getTypedValue("type", 0) == ExamRecordAnswerSheetAdapter.TYPE_TITLE){
                return@setOnItemClickListener
            }
            if (FastClickUtils.clickEnable()) {
                dismiss()
                itemClick?.onClick(position)
            }
        }

        val layoutManager = GridLayoutManager(context, 5)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Falls back to 0 when the adapter, the item or its "type" key is missing. With
                // one title and seven cells, the title fills a row, then come five cells, then
                // two.
                val type = adapter?.data?.get(position)?.getTypedValue("type", 0) ?: 0
                // 当item是标签的时候，要占满一行
                return if (type == ExamRecordAnswerSheetAdapter.TYPE_TITLE) layoutManager.spanCount else 1
            }
        }
        rcv?.layoutManager = layoutManager
        rcv?.addItemDecoration(StickyItemDecoration(1))
        rcv?.adapter = adapter
    }

}
