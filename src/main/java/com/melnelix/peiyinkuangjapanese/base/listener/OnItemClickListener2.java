/*
 * Callback reporting a clicked item's name together with its position.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

public interface OnItemClickListener2 {
    void onClick(String name, int position);
}
