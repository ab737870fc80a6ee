/*
 * Callback that passes a string mode when a button is clicked.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

public interface OnBtnClickListener {

    void onClick(String mode);
}
