package com.melnelix.peiyinkuangjapanese.base.event

/**
 * 考试 详情 时，recycleView滑动的事件
 * */
data class ExamDetailRcvScrollEvent(
        var isUp: Boolean = false
) : BaseEvent()
