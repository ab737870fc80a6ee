/*
 * Confirms that a group was created and offers two ways on: inviting members or opening the group
 * conversation. Both pass on the group id from the launch extras, and each closes this screen.
 * When it starts, it also posts a CreateGroupEvent through EventBusUtils so other listeners learn
 * a group was made.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.CreateGroupEvent;
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

public class GroupCreateSuccessActivity extends BaseWhiteStatusActivity {

    private String groupId, groupName;
    private TextView addMemberButton, goToGroupButton;

    /**
     * Must run before setListener, because both click handlers read these fields. A missing extra
     * leaves its field null.
     */
    private void getJumpData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
    }

    public static Intent getJumpIntent(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, GroupCreateSuccessActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        return intent;
    }

    private void setListener() {
        // Posted once per onCreate, so a recreated activity posts the event again.
        EventBusUtils.sendEvent(new CreateGroupEvent());
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(GroupInviteMemberListActivity.getJumpIntent(GroupCreateSuccessActivity.this, groupId));
                finish();
            }
        });

        goToGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group conversation with the id and name from the extras.
                GroupConversationActivity.start(GroupCreateSuccessActivity.this, groupId, groupName);
                finish();
            }
        });
    }

    private void setView() {
        addMemberButton = (TextView) findViewById(R.id.tv_add_member);
        goToGroupButton = (TextView) findViewById(R.id.tv_go_to_group);
        ((TextView) findViewById(R.id.titleTt)).setText("创建成功");
        // Each button gets half the screen width; a 1080-pixel-wide screen gives each button 540.
        int widthToSet = ScreenUtils.getScreenWidth() / 2;
        LayoutUtils.setLayoutWidth(addMemberButton, widthToSet);
        LayoutUtils.setLayoutWidth(goToGroupButton, widthToSet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_success);
        getJumpData();
        setView();
        setListener();
    }
}
