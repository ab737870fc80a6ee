package com.melnelix.peiyinkuangjapanese.ui.material.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.material.fragment.MyMaterialFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.Fragment;

import testsupport.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialProductionListActivityTest {

    private static RecyclerView list(View root) {
        RecyclerView rcv = root.findViewById(R.id.rcv);
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 4000);
        return rcv;
    }

    private static MyMaterialFragment mine(MaterialProductionListActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyMaterialFragment && f.getView() != null) {
                return (MyMaterialFragment) f;
            }
        }
        return null;
    }

    /** job 45 (my materials): the second tab lists the materials I made, with their roles, and opens the dubbing video */
    @Test
    public void myMaterialsListed() {
        Backend.start();
        SettingUtil.saveUserInfo(RuntimeEnvironment.getApplication(), Backend.loginTestUser());
        MaterialProductionListActivity a = Robolectric.buildActivity(MaterialProductionListActivity.class).setup().get();
        ((ViewPager2) a.findViewById(R.id.vp)).setCurrentItem(1, false);
        Backend.idleUntil(() -> mine(a) != null && ((RecyclerView) mine(a).requireView().findViewById(R.id.rcv)).getAdapter() != null);
        RecyclerView rcv = list(mine(a).requireView());
        assertEquals(1, rcv.getAdapter().getItemCount());
        View row = rcv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("雨の日の約束（我的素材）", ((TextView) row.findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals("角色：美咲（女）\n角色：健太（男）", ((TextView) row.findViewById(R.id.tv_role)).getText().toString());

        row.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
    }
}
