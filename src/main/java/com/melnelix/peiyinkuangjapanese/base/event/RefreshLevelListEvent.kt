package com.melnelix.peiyinkuangjapanese.base.event

/**
 * 刷新等级数据
 * */
data class RefreshLevelListEvent(var type: Int) : BaseEvent()
