/*
 * Handles the reply to the record-audio permission request made by RecordPermissionListener:
 * denial shows the permission explanation dialog, and a grant closes the menu and opens the record
 * sheet with the listener's saved view, position and window.
 */
package com.melnelix.peiyinkuangjapanese.speak.adapter;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;

/**
 * 录制权限申请回调类
 */
class RecordPermissionCallback implements PermissionUtils.SimpleCallback {
    private final RecordPermissionListener listener;

    RecordPermissionCallback(RecordPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDenied() {
        GeneralUtils.showPermissionDialog(listener.adapter.getContext(), listener.adapter.getContext().getResources().getString(R.string.apply_record_permission_desc));
    }

    @Override
    public void onGranted() {
        listener.adapter.dismissAndShowRecord(listener.view, listener.position, listener.window);
    }
}
