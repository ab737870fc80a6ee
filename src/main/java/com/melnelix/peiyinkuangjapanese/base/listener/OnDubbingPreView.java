/*
 * Callback to preview dubbing with a dub URL, music URL and type.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

public interface OnDubbingPreView {
    void onPreView(String urlDub, String urlMusic, int type);
}
