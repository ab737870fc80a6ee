/*
 * Has the same fields as AnswerDataEvent: an integer type plus a list of data maps.
 */
package com.melnelix.peiyinkuangjapanese.base.event

data class DetailAnswerDataEvent(
    var type: Int = 0,
    var currDataList: ArrayList<Map<String, Any>>
) : BaseEvent()
