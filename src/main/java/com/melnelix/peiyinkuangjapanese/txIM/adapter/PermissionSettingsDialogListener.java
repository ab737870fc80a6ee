/*
 * Dialog click handler that calls PermissionUtils.jumpToSetting with the context of the
 * TaskVideoAdapter reached through callback.listener.adapter, ignoring which button was pressed.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.DialogInterface;

import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;

class PermissionSettingsDialogListener implements DialogInterface.OnClickListener {
    final RecordPermissionCallback callback;

    PermissionSettingsDialogListener(RecordPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionUtils.jumpToSetting(this.callback.listener.adapter.context);
    }
}
