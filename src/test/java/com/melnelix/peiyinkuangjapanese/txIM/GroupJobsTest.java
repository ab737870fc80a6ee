package com.melnelix.peiyinkuangjapanese.txIM;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupCreateActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupCreateSuccessActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.LevelPrivilegesActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.GroupLabelEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.GroupTypeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    static Intent next() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        Backend.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static void pick(GridView grid, int pos) {
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    /** job 33: the 创建群组 privilege opens the form; type, label and name create the group, owned by the user */
    @Test
    public void levelPrivilegeCreatesAGroup() {
        Map<String, Object> me = Im.login("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, LevelPrivilegesActivity.class);
        LevelPrivilegesActivity level = Robolectric.buildActivity(LevelPrivilegesActivity.class, start).setup().get();
        RecyclerView permits = level.findViewById(R.id.rcv);
        Backend.idleUntil(() -> permits.getAdapter() != null);
        Im.row(permits, 0).itemView.performClick();
        Intent form = next();
        assertEquals(GroupCreateActivity.class.getName(), form.getComponent().getClassName());

        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class, form).setup().get();
        GridView types = create.findViewById(R.id.gv_type);
        GridView labels = create.findViewById(R.id.gv_tag);
        Backend.idleUntil(() -> types.getAdapter() != null);
        Object firstLabels = labels.getAdapter();
        pick(types, 1);
        Backend.idleUntil(() -> labels.getAdapter() != firstLabels);
        pick(labels, 0);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("日语配音角");
        create.findViewById(R.id.tv_create).performClick();
        Intent done = next();
        assertEquals(GroupCreateSuccessActivity.class.getName(), done.getComponent().getClassName());

        StandInServer s = Backend.start();
        Map<String, Object> group = s.store.find("group", "groupId", done.getStringExtra("groupId"));
        assertEquals("日语配音角", group.get("groupName"));
        assertEquals(((GroupTypeEntity) types.getAdapter().getItem(1)).getTypeId(), Integer.parseInt(group.get("groupTypeId").toString()));
        assertEquals(((GroupLabelEntity) labels.getAdapter().getItem(0)).getLabelId() + "", ((java.util.List<?>) group.get("groupLabelId")).get(0).toString());
        Map<String, Object> owner = s.store.where("groupUser", Map.of("groupId", group.get("groupId"))).get(0);
        assertEquals(me.get("userId").toString(), owner.get("userId").toString());
        assertEquals("0", owner.get("groupUserState"));
    }
}
