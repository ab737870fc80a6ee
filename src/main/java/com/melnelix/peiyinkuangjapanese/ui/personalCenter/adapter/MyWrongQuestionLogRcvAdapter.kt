/*
 * Backs the wrong-question list, where each row is a mutable map. Its "question" HTML and
 * "createTime" millis fill the text views, and its "isSelect" flag drives a marker that only shows
 * in delete mode. Selection changes, counts, the all-selected check, logId collection and deletion
 * all read or write that same flag, so selected ids can only be gathered before deleteSelectItem
 * removes those rows.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter

import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.getV
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.utils.LayoutUtils
import com.melnelix.peiyinkuangjapanese.R
import html.HtmlSpanConverter
import java.util.Locale

/**
 * 错题本
 */
class MyWrongQuestionLogRcvAdapter(data: MutableList<HashMap<String, Any>>) : BaseQuickAdapter<HashMap<String, Any>, BaseViewHolder>(R.layout.item_my_wrong_log, data) {
    //是否打开删除功能
    private var isOpenDelete = false

    fun getIsDelete(): Boolean = isOpenDelete

    /**
     * Leaving delete mode clears every row's flag, so reopening it starts with nothing selected;
     * the full refresh then shows or hides every marker.
     */
    fun setIsOpenDelete(isOpenDelete: Boolean) {
        this.isOpenDelete = isOpenDelete
        if (!isOpenDelete) {
            data.forEach {
                it["isSelect"] = false
            }
        }
        notifyDataSetChanged()
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // Runs once per created holder rather than per bind, so a reused row keeps the full screen
        // width.
        LayoutUtils.setLayoutWidth(viewHolder.getView(R.id.ll_content), ScreenUtils.getScreenWidth())
    }

    override fun convert(holder: BaseViewHolder, item: HashMap<String, Any>) {
        val ivSelect = holder.getView<View>(R.id.iv_select)
        ivSelect.setVisible(isOpenDelete)
        if (isOpenDelete){
            // The flag is applied only while the marker is visible; a hidden marker keeps its last
            // selected state.
            ivSelect.isSelected = item.getV("isSelect" , false)
        }
        holder.setText(R.id.tv_question_name,HtmlSpanConverter().convert(item.getV("question" , "")))

        val time = String.format(Locale.CHINESE,
            "做题时间：%s",
            TimeUtils.millis2String(item.getV("createTime", 0L), "yyyy.MM.dd HH:mm"))
        holder.setText(R.id.tv_time , time)

    }

    //点击选中或者取消
    fun setItemSelected(position: Int) {
        if (position >= 0 && position < data.size) {
            // Out-of-range positions are ignored; otherwise the flag flips, e.g. false becomes
            // true, and only that row redraws.
            data[position]["isSelect"] = !data[position].getV("isSelect" , false)
            notifyItemChanged(position)
        }
    }

    //全选或者取消全选
    fun allSelect(isSelect : Boolean){
        data.forEach {
            it["isSelect"] = isSelect
        }
        notifyDataSetChanged()
    }

    //判断是否全选状态
    fun getAllCheckState(): Boolean {
        // An empty list returns true, since no row fails the check.
        data.forEach {
            if (!it.getV("isSelect" , false)){
                return false
            }
        }

        return true
    }
    //统计已选中的条数
    fun getSelectItem(): Int{
        var count = 0
        data.forEach {
            if (it.getV("isSelect" , false)){
                count++
            }
        }

        return count
    }

    //删除已经选择的条目
    fun deleteSelectItem(){
        // Going from the last index down keeps the indices still to be visited valid after each
        // removeAt shifts the later rows.
        for (i in data.size - 1 downTo 0){
            if (data[i].getV("isSelect" , false)){
                removeAt(i)
            }
        }
    }

    //获取已经选择的数目ID
    fun getSelectedIds(): ArrayList<Int> {
        val arrayList = arrayListOf<Int>()
        data.forEach {
            if (it.getV("isSelect", false)){
                arrayList.add(it.getV("logId" , 0))
            }
        }
        return arrayList
    }
}
