/*
 * Hosts a screen whose whole content is the activity_conversation_sub_list layout.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.os.Bundle;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;

public class SubConversationListActivity  extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires super.onCreate to run first; the layout then becomes the entire screen.
        setContentView(R.layout.activity_conversation_sub_list);
    }
}
