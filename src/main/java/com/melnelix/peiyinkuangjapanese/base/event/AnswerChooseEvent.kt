/*
 * Event that carries a question id and its current data map, tagged by an integer type.
 */
package com.melnelix.peiyinkuangjapanese.base.event

data class AnswerChooseEvent(
    var type: Int = 0,
    var questionId: Int,
    var currDataMap: Map<String, Any>
) : BaseEvent()
