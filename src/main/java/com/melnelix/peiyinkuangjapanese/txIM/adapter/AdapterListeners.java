/*
 * Groups the callback interfaces that list adapters use to report user actions back to their
 * owners.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

/**
 * 适配器回调
 */
public class AdapterListeners {

    /**
     * 选中状态变化
     */
    public interface CheckChangeListener {
        void onCheckChanged(int position, boolean isChecked);
    }
}
