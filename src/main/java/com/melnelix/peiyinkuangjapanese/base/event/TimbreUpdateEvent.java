/*
 * Carries a list of data maps and, optionally, the position being edited. The list is stored as
 * passed, not copied, so later changes the sender makes to it show through to receivers.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

import java.util.List;
import java.util.Map;

/**
 * 音色列表更新；position 为编辑的角色位置
 */
public class TimbreUpdateEvent {
    private int position;
    private List<Map<String, Object>> dataList;

    /**
     * With this constructor, position keeps its default of 0, which a receiver cannot tell apart
     * from an edit at position 0.
     */
    public TimbreUpdateEvent(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    public TimbreUpdateEvent(int position, List<Map<String, Object>> dataList) {
        this.position = position;
        this.dataList = dataList;
    }

    public int getPosition() {
        return position;
    }

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }
}
