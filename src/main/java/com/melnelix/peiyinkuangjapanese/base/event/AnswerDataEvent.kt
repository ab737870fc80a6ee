/*
 * Event that carries a list of data maps, tagged by an integer type that defaults to zero.
 */
package com.melnelix.peiyinkuangjapanese.base.event

data class AnswerDataEvent(
    var type: Int = 0,
    var currDataList: ArrayList<Map<String, Any>>
) : BaseEvent()
