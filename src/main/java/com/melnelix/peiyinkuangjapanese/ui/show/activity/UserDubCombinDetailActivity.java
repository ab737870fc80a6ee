/*
 * Hosts a UserDubCombinDetailFragment in ll_dub_detail for one sponsorId. The start overloads pack
 * sponsorId, isInvitation and optionally a role list under "data". onCreate reads these extras
 * before initView, which branches on isInvitation to build the fragment's arguments and, outside
 * invitation mode, adds a more button that calls the fragment's shareEvent.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubCombinDetailFragment;
import com.blankj.utilcode.util.FragmentUtils;

/*
 * 类描述：用户合配详情页
 */
public class UserDubCombinDetailActivity extends BaseWhiteStatusActivity {
    /**
     * Assigned only outside invitation mode so the more button can reach it; in invitation mode it
     * stays null.
     */
    private UserDubCombinDetailFragment detailFragment;
    private boolean isInvitation;
    private String sponsorId;

    private void getJumpData() {
        Intent intent = getIntent();
        sponsorId = intent.getStringExtra("sponsorId");
        // Defaults to false when the extra is absent, which selects the mode with the more button.
        isInvitation = intent.getBooleanExtra("isInvitation", false);
    }

    /**
     * The invitation mode shows the detail fragment with only sponsorId and adds no more button.
     * The other mode passes the optional role list and adds a button that triggers the fragment's
     * share event.
     */
    private void initView() {
        TextView tvTitle = findViewById(R.id.titleTt);
        tvTitle.setText("合配详情");
        if (isInvitation) {
            UserDubCombinDetailFragment fragment2 = new UserDubCombinDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("sponsorId", sponsorId);
            fragment2.setArguments(bundle);
            // replace swaps out whatever fragment is in ll_dub_detail, so only one detail fragment
            // is hosted.
            FragmentUtils.replace(getSupportFragmentManager(), fragment2, R.id.ll_dub_detail);
        } else {
            detailFragment = new UserDubCombinDetailFragment();
            // Read straight from the intent; a missing or empty role list is left out of the
            // fragment's arguments.
            String dubRoleList = getIntent().getStringExtra("data");
            Bundle bundle = new Bundle();
            bundle.putString("sponsorId", sponsorId);
            if (!TextUtils.isEmpty(dubRoleList)) {
                bundle.putString("data", dubRoleList);
            }
            detailFragment.setArguments(bundle);
            FragmentUtils.replace(getSupportFragmentManager(), detailFragment, R.id.ll_dub_detail);

            RelativeLayout rl_btn = findViewById(R.id.rl_btn);
            // The icon is added in code; clicks are handled on the rl_btn container, not on the
            // icon.
            ImageView ivMore = new ImageView(this);
            ivMore.setImageResource(R.mipmap.icon_more_black);
            rl_btn.addView(ivMore);
            rl_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailFragment != null) {
                        detailFragment.shareEvent();
                    }
                }
            });
        }
    }

    public static void start(Context context, String id, boolean isInvitation) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserDubCombinDetailActivity.class);
        intent.putExtra("sponsorId", id);
        intent.putExtra("isInvitation", isInvitation);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; this overload
        // adds it only in that case.
        if (!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, String id, String dubRoleList, boolean isInvitation) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserDubCombinDetailActivity.class);
        intent.putExtra("sponsorId", id);
        intent.putExtra("isInvitation", isInvitation);
        // Stored under "data", which initView forwards to the fragment only when isInvitation is
        // false.
        intent.putExtra("data", dubRoleList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads isInvitation and sponsorId.
        getJumpData();
        setContentView(R.layout.activity_user_dub_combin_detail);
        initView();
    }
}
