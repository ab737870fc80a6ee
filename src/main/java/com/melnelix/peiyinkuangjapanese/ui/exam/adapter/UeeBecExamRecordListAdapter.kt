package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import app.extensions.getTypedValue
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnelix.peiyinkuangjapanese.R
import java.util.Locale

class UeeBecExamRecordListAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_uee_bec_exam_record, data as MutableList<Map<String, Any>>) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.setText(R.id.rtv_particular_year, item.getTypedValue("paperName", ""))
        holder.setText(
            R.id.tv_title,
            when (item.getTypedValue("examType", 0)) {
                0 -> "语法知识运用"
                1 -> "听力"
                2 -> "阅读理解"
                6 -> "语言运用[填空]"
                else -> "全真模拟"
            }
        )
        holder.setText(
            R.id.tv_exam_time,
            String.format(
                Locale.CHINESE,
                "考试时间：%s",
                TimeUtils.millis2String(item.getTypedValue("createTime", 0L), "yyyy.MM.dd HH:mm")
            )
        )
        // The 0f default means a record without a score prints as 0.0.
        holder.setText(R.id.tv_score, "得分：${item.getTypedValue("score", 0f)}")
    }
}
