/*
 * Single-method callback that reports progress as an int value.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

public interface OnProgressListener {
    void progress(int progress);
}
