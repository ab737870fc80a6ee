/*
 * Hosts the blacklist management menu: initView binds two rows and a help button, and onClick
 * routes their taps. Both rows open InteractiveBlackListActivity and differ only in the mode
 * string they pass, "blackList" or "noLookDynamic". The help button shows a one-button dialog
 * containing the app's blacklist description string.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

/**
 * 黑名单管理页面
 */
public class BlackListManagerActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private LinearLayout ll_interactive_blacklist;
    private LinearLayout ll_not_look_dynamic;

    /**
     * Returns silently when context is null, so callers need no null check of their own.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BlackListManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list_manager);
        initView();
    }


    private void initView() {
        ll_interactive_blacklist = (LinearLayout) findViewById(R.id.ll_interactive_blacklist);
        ll_not_look_dynamic = (LinearLayout) findViewById(R.id.ll_not_look_dynamic);
        RelativeLayout rl_btn = findViewById(R.id.rl_btn);
        // The help icon is added to the rl_btn container at runtime. The click listener is set on
        // the container, so the whole area responds to taps.
        ImageView icon_query_big = new ImageView(this);
        icon_query_big.setImageResource(R.mipmap.icon_query_big);
        rl_btn.addView(icon_query_big);

        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("黑名单管理");
        rl_btn.setOnClickListener(this);
        ll_interactive_blacklist.setOnClickListener(this);
        ll_not_look_dynamic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both rows start the same screen with a different mode string, so the screen they
            // open depends on that string alone.
            case R.id.ll_interactive_blacklist: {
                InteractiveBlackListActivity.start(BlackListManagerActivity.this, "blackList");
            }
            break;
            case R.id.ll_not_look_dynamic: {
                InteractiveBlackListActivity.start(BlackListManagerActivity.this, "noLookDynamic");
            }
            break;
            case R.id.rl_btn: {
                // Shows the blacklist description resource in GeneralUtils' single-button dialog
                // and passes this class's name as the second argument.
                GeneralUtils.showNewSingleDialog(this, BlackListManagerActivity.class.getName(), "", getString(R.string.app_black_list_desc), "我知道了");
            }
            break;
            default:
                break;
        }
    }
}
