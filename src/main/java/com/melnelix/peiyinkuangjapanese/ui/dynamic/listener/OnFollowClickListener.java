/*
 * Single-method callback that is handed the int position of a follow click.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.listener;

public interface OnFollowClickListener {
    void click(int position);
}
