/*
 * Callback reporting the clicked view and its item position.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

import android.view.View;

public interface OnItemViewClickListener {
    void onClick(View v, int position);
}
