/*
 * Callback reporting a clicked item's topic id, class id and position.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

public interface OnItemClickListener3 {
    void onClick(String topicid, String classId, int position);
}
