/*
 * Single-method callback that is handed the int position to delete.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.listener;

public interface OnDeleteDynamicListener {
    void deleteDynamic(int position);
}
