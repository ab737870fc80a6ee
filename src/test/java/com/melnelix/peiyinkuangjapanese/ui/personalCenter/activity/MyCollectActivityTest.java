package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.CollectVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

    /** job 67: the clip I collected is listed on the first page of my collections */
    @Test
    public void listsMyCollectedClips() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        Map<String, Object> user = Accounts.newUser("收藏用户");
        Object videoId = server.store.all("video").get(0).get("videoId");
        server.store.set("videoCollect", user.get("userId"), videoId);
        Accounts.login(app, user);

        Accounts.meTab().findViewById(R.id.item_my_collection).performClick();
        MyCollectActivity collections = Ui.next(MyCollectActivity.class);
        Ui.until(() -> clips(collections) != null && clips(collections).getAdapter() != null);

        assertEquals(1, clips(collections).getAdapter().getItemCount());
    }

    private static RecyclerView clips(MyCollectActivity collections) {
        for (Fragment f : collections.getSupportFragmentManager().getFragments()) {
            if (f instanceof CollectVideoFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.rcv);
            }
        }
        return null;
    }
}
