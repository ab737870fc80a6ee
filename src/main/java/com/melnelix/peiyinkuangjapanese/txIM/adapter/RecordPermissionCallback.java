/*
 * Handles the result of the RECORD_AUDIO request made by TaskActionClickListener. On grant it
 * opens the dubbing screen through the adapter with the listener's videoId and matchId. On denial
 * it shows a dialog labelled 取消 and 去设置 whose click handler is a PermissionSettingsDialogListener.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;

class RecordPermissionCallback implements PermissionUtils.SimpleCallback {
    final TaskActionClickListener listener;

    RecordPermissionCallback(TaskActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDenied() {
        GeneralUtils.showToastDialog(this.listener.adapter.context, "", GeneralUtils.getString(R.string.recording_without_permission), "取消", "去设置", new PermissionSettingsDialogListener(this));
    }

    @Override
    public void onGranted() {
        this.listener.adapter.openDubActivity(this.listener.videoId, this.listener.matchId);
    }
}
