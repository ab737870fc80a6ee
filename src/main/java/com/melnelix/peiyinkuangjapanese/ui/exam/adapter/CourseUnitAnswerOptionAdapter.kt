/*
 * Shows a course unit's answer choices and colors them by two pieces of state: selectIndex, the
 * row the learner picked, and isCheckMode, which reveals the answer. Changing either one through
 * its setter redraws every row. While isCheckMode is true, selectIndex refuses changes, so
 * resetSelected is the way to move the choice and lock it in one call. convert reads each row's
 * map for its HTML content and its rightIden flag, and uses the row position as both the visible
 * label and the key compared with selectIndex.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import html.HtmlSpanConverter
import android.graphics.Color
import android.widget.TextView
import app.extensions.getTypedValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

class CourseUnitAnswerOptionAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_course_unit_answer_options, data) {

    /**
     * Set to true to show results: the option whose rightIden is 0 turns green with its marker,
     * and a selected wrong option turns red. Writing the value it already holds does nothing and
     * causes no redraw.
     */
    var isCheckMode = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            notifyDataSetChanged()
        }

    /**
     * Adapter position of the picked option. -1 matches no row, so nothing is highlighted. Writes
     * are dropped while isCheckMode is true, which keeps the judged choice fixed.
     */
    var selectIndex = -1
        set(value) {
            if (field == value || isCheckMode) {
                return
            }
            field = value
            notifyDataSetChanged()
        }

    /**重置选择**/
    fun resetSelected(selectPosition: Int, isLock: Boolean) {
        // The lock is lifted while the new choice is set, since a locked selectIndex ignores
        // changes, and then set as asked.
        isCheckMode = false
        selectIndex = selectPosition
        // With isLock true, later writes to selectIndex are ignored until isCheckMode goes back to
        // false.
        isCheckMode = isLock
        // This redraws even when both values were already as requested, in which case the setters
        // returned without notifying.
        notifyDataSetChanged()
    }

    /**
     * 常规状态
     */
    private fun setNormalOption(
        leftTextView: TextView?,
        rightRTextView: RTextView?,
    ) {
        leftTextView?.setTextColor(GeneralUtils.getColors(R.color.black_525564))
        rightRTextView?.setAllNormalColor(GeneralUtils.getColors(R.color.black_525564),
            GeneralUtils.getColors(R.color.white),
            GeneralUtils.getColors(R.color.gray_d3d5db))

    }
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val leftTextView = holder.getViewOrNull<TextView>(R.id.rtv_number)
        val rightRTextView = holder.getViewOrNull<RTextView>(R.id.rtv_options)
        val rightIdenView = holder.getViewOrNull<RTextView>(R.id.rtv_right_iden)
        rightRTextView?.text = HtmlSpanConverter().toSpanned(item.getTypedValue("content", ""))
        // Position 0 is labelled "1", and the same position is compared with selectIndex.
        val indexChosen = holder.adapterPosition
        leftTextView?.text = "${indexChosen + 1}"

        // Every branch below sets both colors and the marker's visibility, because a recycled
        // holder keeps whatever the previous row left on it.
        if (isCheckMode) {
            // This test comes before the selection check, so a selected option that is correct
            // shows green, not red.
            if (item.getTypedValue("rightIden", 1) == 0) {
                //正确答案
                leftTextView?.setTextColor(GeneralUtils.getColors(R.color.green_21d486))
                rightRTextView?.setAllNormalColor(GeneralUtils.getColors(R.color.green_21d486),
                    Color.parseColor("#DCFFF0"),
                    GeneralUtils.getColors(R.color.green_21d486))
                rightIdenView?.setVisible(true)
            } else {
                //错误答案
                if (selectIndex == indexChosen) {
                    leftTextView?.setTextColor(GeneralUtils.getColors(R.color.mainRed))
                    rightRTextView?.setAllNormalColor(GeneralUtils.getColors(R.color.mainRed),
                        Color.parseColor("#FFE0EE"),
                        GeneralUtils.getColors(R.color.mainRed))
                } else {
                    setNormalOption(leftTextView, rightRTextView)
                }
                rightIdenView?.setVisible(false)
            }
        } else {
            rightIdenView?.setVisible(false)
            //非锁定状态
            if (selectIndex == indexChosen) {
                //指定的红色
                leftTextView?.setTextColor(GeneralUtils.getColors(R.color.mainRed))
                rightRTextView?.setAllNormalColor(GeneralUtils.getColors(R.color.mainRed),
                    Color.parseColor("#FFE0EE"),
                    GeneralUtils.getColors(R.color.mainRed))
            } else {
                setNormalOption(leftTextView, rightRTextView)
            }
        }
    }
}
