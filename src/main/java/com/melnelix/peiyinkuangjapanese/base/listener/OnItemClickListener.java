/*
 * Callback reporting the position of a clicked list item.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

public interface OnItemClickListener {
    void onClick(int position);
}
