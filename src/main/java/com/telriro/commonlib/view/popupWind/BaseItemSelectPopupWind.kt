/*
 * Shows a popup holding one wheel of strings and tracks the highlighted entry in selectIndex and
 * selectStr. When OK is tapped, it hands that pair to an OnItemClickListener2. Construction runs
 * the base startInit sequence, so initView wires the wheel before a caller can use setData,
 * updateIndex or the listener setters. The wheel's scroll callback, setData and both updateIndex
 * overloads all write the same two fields, so whichever ran last decides what OK reports. An
 * optional custom-input row is shown only while a custom listener is set.
 */
package com.telriro.commonlib.view.popupWind

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.telriro.commonlib.R
import com.telriro.commonlib.base.extension.getContent
import com.telriro.commonlib.base.extension.setBackgroundAlpha
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.base.listener.OnItemClickListener
import com.telriro.commonlib.base.listener.OnItemClickListener2
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter

/**
 * 弹窗
 */
class BaseItemSelectPopupWind(context: Context,
                              private var title: String? = null,
                              private var isCanScroll: Boolean = false)
    : BasePopupWind(context), View.OnClickListener {

    private var tv_title: TextView? = null
    private var tv_ok: TextView? = null
    private var tv_custom_input: TextView? = null
    private var ll_custom_input: View? = null
    private var wv_item: WheelView? = null
    private var clickListener: OnItemClickListener2? = null
    private var customListener: OnItemClickListener? = null
    /**
     * These defaults of 0 and "" are what OK reports if setData never receives an in-range index
     * and the wheel is never moved.
     */
    private var selectIndex = 0
    private var selectStr = ""

    /**
     * startInit runs here rather than in the base constructor because the field initializers above
     * have already run by this point, so the views initView assigns are not reset to null
     * afterwards.
     */
    init {
        startInit()
    }

    override fun initView(view: View?) {
        val tv_cancel = view?.findViewById<TextView>(R.id.tv_cancel)
        tv_title = view?.findViewById(R.id.tv_title)
        tv_ok = view?.findViewById(R.id.tv_ok)
        tv_custom_input = view?.findViewById(R.id.tv_custom_input)
        ll_custom_input = view?.findViewById(R.id.ll_custom_input)
        wv_item = view?.findViewById(R.id.wv_item)
        // A title given to the constructor is applied here; otherwise the layout's own title text
        // stays.
        if (!TextUtils.isEmpty(title)) {
            tv_title?.text = title
        }

        tv_cancel?.setOnClickListener {
            dismiss()
        }

        wv_item?.let {
            it.setIsOptions(true)
            it.setTextSize(17f)

            // 条目颜色
            it.setTextColorOut(0xFFA8A8A8.toInt())
            it.setDividerColor(0xFFD5D5D5.toInt())

            // 设置条目距离
            it.setLineSpacingMultiplier(1.6f)
            it.setTypeface(Typeface.MONOSPACE)

            // 设置样式类型
            it.setDividerType(WheelView.DividerType.FILL)
            it.setGravity(Gravity.CENTER)
            it.setAlphaGradient(true)

            it.isCenterLabel(false)
            it.setTextColorCenter(Color.parseColor("#111111")) // 选中条目颜色
            it.setItemsVisibleCount(7)
            it.setCyclic(isCanScroll) // 是否循环滚动

            // Keeps the index and its text in step on every wheel selection, so onClick can report
            // both without another lookup.
            it.setOnItemSelectedListener { index ->
                selectIndex = index
                selectStr = wv_item!!.getContent(index)
            }
        }
    }

    override fun loadData() {
    }

    override fun inflateView(): Int {
        return R.layout.popupwind_item_selected
    }

    override fun setListener() {
        tv_ok?.setOnClickListener(this)
        setOnDismissListener {
            context.setBackgroundAlpha(1.0f)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_ok -> {
                // The popup is dismissed before the listener receives selectStr and selectIndex.
                if (wv_item != null) {
                    dismiss()
                    clickListener?.onClick(selectStr, selectIndex)
                }
            }
        }
    }

    fun setClickListener(clickListener: OnItemClickListener2?) {
        this.clickListener = clickListener
    }

    /**
     * Passing null hides the custom-input row. A non-null listener shows the row, and clicking it
     * dismisses the popup and reports index -1, which no wheel entry can have. customTip replaces
     * the row's text only when it is non-empty.
     */
    fun setCustomListener(customListener: OnItemClickListener?, customTip: String? = null) {
        this.customListener = customListener
        if (!customTip.isNullOrEmpty()) tv_custom_input?.text = customTip
        ll_custom_input?.setVisible(customListener != null)
        if (customListener != null) {
            ll_custom_input?.setOnClickListener {
                dismiss()
                this.customListener?.onClick(-1)
            }
        }
    }

    /**
     * 设置data数据
     */
    fun setData(list: List<String>?, selectIndex: Int, label: String = "") {
        // The adapter and label are always replaced, but the selection moves only when list is
        // non-null and selectIndex is below its size. For example, a 3-item list with selectIndex
        // 5 shows the new items but keeps the previous selectStr and selectIndex.
        wv_item?.adapter = ArrayWheelAdapter(list)
        wv_item?.setLabel(label)
        if (list != null && selectIndex < list.size) {
            selectStr = list[selectIndex]
            wv_item?.currentItem = selectIndex
            this.selectIndex = selectIndex
        }
    }

    fun setTitle(title: String?) {
        this.title = title
        if (tv_title != null && title != null) {
            tv_title?.text = title
        }
    }

    /**
     * Selects by position within the adapter already set; an index at or beyond the wheel's item
     * count is ignored.
     */
    fun updateIndex(selectIndex: Int) {
        if (selectIndex < (wv_item?.getItemsCount() ?: 0)) {
            selectStr = wv_item?.getContent(selectIndex) ?: ""
            wv_item?.currentItem = selectIndex
            this.selectIndex = selectIndex
        }
    }

    /**
     * Selects by text, and does nothing while the wheel has no items. A null or empty string picks
     * entry 0, text found by the adapter's indexOf picks that entry, and text that is not found
     * leaves everything unchanged.
     */
    fun updateIndex(selectStr: String?) {
        if (wv_item?.getItemsCount() ?: 0 > 0) {
            if (selectStr.isNullOrEmpty()) {
                this.selectStr = wv_item?.getContent(0) ?: ""
                wv_item?.currentItem = 0
                this.selectIndex = 0
            } else {
                val selectIndex = wv_item!!.adapter!!.indexOf(selectStr)
                if (selectIndex != -1) {
                    this.selectStr = wv_item?.getContent(selectIndex) ?: selectStr
                    wv_item?.currentItem = selectIndex
                    this.selectIndex = selectIndex
                }
            }
        }
    }
}
