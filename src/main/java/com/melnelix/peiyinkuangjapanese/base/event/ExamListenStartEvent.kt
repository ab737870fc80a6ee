package com.melnelix.peiyinkuangjapanese.base.event

/**
 * 考试听力开始播放
 */
class ExamListenStartEvent : BaseEvent()
