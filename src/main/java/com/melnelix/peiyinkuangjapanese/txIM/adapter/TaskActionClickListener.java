/*
 * Handles taps on the task button of a TaskVideoAdapter row, using values captured at bind time. A
 * completed task does nothing. Without a dubList it opens the dubbing screen once RECORD_AUDIO is
 * granted, and requests the permission through a RecordPermissionCallback when it is not. With a
 * dubList it opens GroupTaskSelectWorkActivity with the adapter's group id and name and the row's
 * details.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.view.View;

import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupTaskSelectWorkActivity;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

class TaskActionClickListener implements View.OnClickListener {
    final List dubList;
    final String videoId;
    final String matchId;
    final String coverPath;
    final String videoName;
    final int completeStatus;
    /**
     * Read by RecordPermissionCallback and PermissionSettingsDialogListener to reach the context
     * and openDubActivity.
     */
    final TaskVideoAdapter adapter;

    TaskActionClickListener(TaskVideoAdapter adapter, int completeStatus, List dubList, String videoId, String matchId, String coverPath, String videoName) {
        this.adapter = adapter;
        this.completeStatus = completeStatus;
        this.dubList = dubList;
        this.videoId = videoId;
        this.matchId = matchId;
        this.coverPath = coverPath;
        this.videoName = videoName;
    }

    @Override
    public void onClick(View v) {
        // Positive status means completed; the adapter also disables the button in that case.
        if (this.completeStatus <= 0) {
            if (this.dubList == null) {
                // An empty videoId makes the tap do nothing.
                if (!"".equals(this.videoId)) {
                    boolean granted = PermissionUtils.isGranted("android.permission.RECORD_AUDIO");
                    if (granted) {
                        this.adapter.openDubActivity(this.videoId, this.matchId);
                    } else {
                        PermissionUtils.permission("android.permission.RECORD_AUDIO").callback(new RecordPermissionCallback(this)).request();
                    }
                }
            } else {
                // The raw cast needs dubList to be an ArrayList at runtime.
                adapter.context.startActivity(GroupTaskSelectWorkActivity.createIntent(adapter.context, this.adapter.groupId, this.adapter.groupName, this.matchId, this.coverPath, (ArrayList)this.dubList, this.videoId, this.videoName));
            }
        }

    }
}
