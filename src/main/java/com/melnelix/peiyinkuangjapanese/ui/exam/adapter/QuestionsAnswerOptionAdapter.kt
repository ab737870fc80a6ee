/*
 * Binds answer option rows with a number label and HTML content, and colours each row from two
 * adapter-wide states: selectIndex, the chosen row, and isCheckMode, which switches between
 * answering and reviewing. In answering mode only the chosen row is highlighted. In check mode,
 * rows with rightIden 0 are coloured as correct, a chosen row that is not correct is coloured as
 * wrong, and a marker appears on the chosen row. Both property setters redraw the whole list when
 * the value changes.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import html.HtmlSpanConverter
import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import app.extensions.getTypedValue

/**
 * 说明：选项适配器
 */
class QuestionsAnswerOptionAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_exam_detail_answer_options, data as MutableList<Map<String, Any>>) {

    /**
     * Resets the default colours explicitly, because a reused holder may still carry a highlight
     * from an earlier row.
     */
    private fun setNormalOption(rtvNumb: TextView?, rtvOptions: RTextView?) {
        rtvNumb?.setTextColor(GeneralUtils.getColors(R.color.black_525564)) // 文本
        rtvOptions?.setAllNormalColor (
            GeneralUtils.getColors(R.color.black_525564), // 文本
            GeneralUtils.getColors(R.color.white), // 背景
            GeneralUtils.getColors(R.color.gray_d3d5db)   // 边框线
        )
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val rtvNumb = holder.getViewOrNull<TextView>(R.id.rtv_number)
        val rtvOptions = holder.getViewOrNull<RTextView>(R.id.rtv_options)
        val userChoose = holder.getViewOrNull<RTextView>(R.id.rtv_user_choose)
        rtvNumb?.text = item.getTypedValue("no", "")
        rtvOptions?.text = HtmlSpanConverter().convert(item.getTypedValue("content", ""))
        // The row's index in data is compared with selectIndex; with selectIndex 2, only the third
        // row takes the chosen style.
        val position = getItemPosition(item)
        if (isCheckMode) {
            // rightIden defaults to 1, so a row without that key is never coloured as correct.
            if (item.getTypedValue("rightIden", 1) == 0) {
                // 回显正确答案
                rtvNumb?.setTextColor(GeneralUtils.getColors(R.color.green_21d486)) // 文本
                rtvOptions?.setAllNormalColor (
                    GeneralUtils.getColors(R.color.green_21d486), // 文本
                    Color.parseColor("#DCFFF0"), // 背景
                    GeneralUtils.getColors(R.color.green_21d486)   // 边框线
                )
            } else {
                // 判断是否为选择的答案
                if (selectIndex == position) {
                    // 选择了这个答案
                    // 文本设置为红色，背景色 #FFE9E4
                    rtvNumb?.setTextColor(GeneralUtils.getColors(R.color.red_ff512f)) // 文本
                    rtvOptions?.setAllNormalColor (
                        GeneralUtils.getColors(R.color.red_ff512f), // 文本
                        Color.parseColor("#FFE9E4"), // 背景
                        GeneralUtils.getColors(R.color.red_ff512f)   // 边框线
                    )
                } else {
                    setNormalOption(rtvNumb, rtvOptions)
                }
            }
            // The marker shows on the chosen row whether that choice was right or wrong.
            userChoose?.setVisible(selectIndex == position)
        } else {
            // 隐藏回显布局
            userChoose?.setVisible(false)
            if (selectIndex == position) {
                // 文本设置为红色，背景色 #FFE0EE
                rtvNumb?.setTextColor(GeneralUtils.getColors(R.color.mainRed)) // 文本
                rtvOptions?.setAllNormalColor (
                    GeneralUtils.getColors(R.color.mainRed), // 文本
                    Color.parseColor("#FFE0EE"), // 背景
                    GeneralUtils.getColors(R.color.mainRed)   // 边框线
                )
            } else {
                setNormalOption(rtvNumb, rtvOptions)
            }
        }
    }

    var selectIndex = -1
        set(value) {
            // Changes are ignored while isCheckMode is true, so the selection cannot move during
            // review. Any change redraws all rows, because both the old and the new chosen rows
            // must restyle.
            if (field != value && !isCheckMode) {
                field = value
                notifyDataSetChanged()
            }
        }

    var isCheckMode = false
        set(value) {
            // Toggling the mode redraws every row, since every row's colours depend on it.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    fun resetSelected(position: Int, checkMode: Boolean) {
        // The mode is set before the index. With checkMode true, the selectIndex setter then
        // ignores position, and selectIndex keeps its earlier value.
        isCheckMode = checkMode
        selectIndex = position
        notifyDataSetChanged()
    }
}
