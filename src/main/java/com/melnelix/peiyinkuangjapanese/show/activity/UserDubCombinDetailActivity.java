/*
 * Hosts a detail screen whose body is one of two fragments, chosen by the isInvitation extra.
 * start packs sponsorId and isInvitation into the intent, and onCreate reads them before initView
 * places the fragment in ll_dub_detail. Only the non-invitation fragment gets a more button in the
 * title bar, which asks that fragment to show its share window.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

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
import com.melnelix.peiyinkuangjapanese.show.fragment.UserDubCombinDetailFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.UserDubCombinDetailFragment2;
import com.melnelix.peiyinkuangjapanese.utils.FragmentUtils;

public class UserDubCombinDetailActivity extends BaseWhiteStatusActivity {

    /**
     * Passed to whichever fragment is shown as its sponsorId argument.
     */
    private String sponsorId;
    private boolean isInvitation;
    /**
     * Kept only in the non-invitation case so the more button can call into it; it stays null
     * otherwise.
     */
    private UserDubCombinDetailFragment detailFragment;

    private void readIntentData() {
        Intent intent = getIntent();
        sponsorId = intent.getStringExtra("sponsorId");
        // A missing extra defaults to false, which selects the non-invitation fragment.
        isInvitation = intent.getBooleanExtra("isInvitation", false);
    }

    public static void start(Context context, String sponsorId, boolean isInvitation) {
        if (context == null)
            return;
        Intent starter = new Intent(context, UserDubCombinDetailActivity.class);
        starter.putExtra("sponsorId", sponsorId);
        starter.putExtra("isInvitation", isInvitation);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initView, which depends on isInvitation and sponsorId.
        readIntentData();
        setContentView(R.layout.activity_user_dub_combin_detail);
        initView();
    }


    private void initView() {
        ((TextView) findViewById(R.id.titleTt)).setText("合配详情");
        if (isInvitation) {
            UserDubCombinDetailFragment2 fragment = new UserDubCombinDetailFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("sponsorId", sponsorId);
            fragment.setArguments(bundle);
            FragmentUtils.replace(getSupportFragmentManager(), fragment, R.id.ll_dub_detail);
        } else {
            detailFragment = new UserDubCombinDetailFragment();
            // start never sets data, so this value is forwarded only when a caller has put a
            // non-empty one in the intent some other way.
            String data = getIntent().getStringExtra("data");
            Bundle bundle = new Bundle();
            bundle.putString("sponsorId", sponsorId);
            if (!TextUtils.isEmpty(data)) {
                bundle.putString("data", data);
            }
            detailFragment.setArguments(bundle);
            FragmentUtils.replace(getSupportFragmentManager(), detailFragment, R.id.ll_dub_detail);
            // The more icon is added to rl_btn in code; tapping the row opens the fragment's share
            // window.
            RelativeLayout rl_btn = findViewById(R.id.rl_btn);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.mipmap.icon_more_black);
            rl_btn.addView(imageView);
            rl_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailFragment != null) {
                        detailFragment.showShareWindow();
                    }
                }
            });

        }

    }
}
