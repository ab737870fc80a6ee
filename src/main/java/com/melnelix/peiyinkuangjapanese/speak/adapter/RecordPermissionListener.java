/*
 * Handles the menu's imitate tap by asking for record-audio permission, with
 * RecordPermissionCallback as the asynchronous path, and opens the record sheet at once when
 * applyRecordAudioPower returns true.
 */
package com.melnelix.peiyinkuangjapanese.speak.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

/**
 * 我要模仿录制按钮点击事件监听
 */
class RecordPermissionListener implements View.OnClickListener {

    final TopicTypeAdapter adapter;
    final View view;
    final int position;
    final PopupWindow window;

    RecordPermissionListener(TopicTypeAdapter adapter, View view, int position, PopupWindow window) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
        this.window = window;
    }

    @Override
    public void onClick(View view) {
        if (GeneralUtils.applyRecordAudioPower(adapter.getContext(), adapter.getContext().getResources().getString(R.string.apply_record_permission_desc), new RecordPermissionCallback(this))) {
            // The stored anchor view is used rather than the tapped one, so the record sheet is
            // anchored to the view that opened the menu.
            adapter.dismissAndShowRecord(this.view, this.position, this.window);
        }
    }
}
