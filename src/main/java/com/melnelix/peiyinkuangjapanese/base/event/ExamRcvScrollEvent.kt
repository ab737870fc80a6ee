package com.melnelix.peiyinkuangjapanese.base.event

/**
 * 考试 列表 时，recycleView滑动的事件
 * */
data class ExamRcvScrollEvent(var isUp: Boolean = false) : BaseEvent()
