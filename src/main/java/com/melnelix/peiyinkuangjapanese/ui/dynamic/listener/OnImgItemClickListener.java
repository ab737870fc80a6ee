/*
 * Callback that is handed an image URL string together with its ImageView.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.listener;

import android.widget.ImageView;

public interface OnImgItemClickListener {
    void click(String url, ImageView imageView);
}
