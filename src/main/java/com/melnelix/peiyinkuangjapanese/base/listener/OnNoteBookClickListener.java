/*
 * Single-method callback that hands a CharSequence to its listener.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

public interface OnNoteBookClickListener {

    /**
     * 通知该文本要写到本子上
     */
    void onTextSelect(CharSequence text);
}
