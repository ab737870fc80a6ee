/*
 * Serves as a hub for blacklist management. It titles the screen, puts a query icon into the
 * rl_btn container, and routes clicks on that container and on two rows. The icon area shows an
 * explanatory one-button dialog. Each row opens InteractiveBlackListActivity with its own mode
 * string, "blackList" or "noLookDynamic".
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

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

public class BlackListManagerActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private LinearLayout blackListLayout;
    private LinearLayout noLookDynamicLayout;

    /**
     * A null context is ignored instead of causing a crash.
     */
    public static void start(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(context, BlackListManagerActivity.class);
        context.startActivity(intent);
    }

    private void initView(){
        blackListLayout = findViewById(R.id.ll_interactive_blacklist);
        noLookDynamicLayout = findViewById(R.id.ll_not_look_dynamic);
        RelativeLayout btn = findViewById(R.id.rl_btn);
        // The icon view is created in code and added to rl_btn; the click listener sits on the
        // container, not on the image.
        ImageView img = new ImageView(this);
        img.setImageResource(R.mipmap.icon_query_big);
        btn.addView(img);
        ((TextView)findViewById(R.id.titleTt)).setText("黑名单管理");

        btn.setOnClickListener(this);
        blackListLayout.setOnClickListener(this);
        noLookDynamicLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through and nothing happens.
        switch (v.getId()){
            case R.id.rl_btn:
                // Shows the app_black_list_desc text with a single acknowledge button.
                GeneralUtils.showNewSingleDialog(this,
                        BlackListManagerActivity.class.getName(), "",
                        getString(R.string.app_black_list_desc), "我知道了");
                break;
            case R.id.ll_interactive_blacklist:
                InteractiveBlackListActivity.start(this,"blackList");
                break;
            case R.id.ll_not_look_dynamic:
                InteractiveBlackListActivity.start(this,"noLookDynamic");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list_manager);
        // initView needs the content view set first, because every lookup searches this layout.
        initView();
    }
}
