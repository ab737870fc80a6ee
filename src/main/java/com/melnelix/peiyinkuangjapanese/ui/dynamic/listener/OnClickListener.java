/*
 * Single-method callback that is handed a string code on click.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.listener;

public interface OnClickListener {
    void click(String code);
}
