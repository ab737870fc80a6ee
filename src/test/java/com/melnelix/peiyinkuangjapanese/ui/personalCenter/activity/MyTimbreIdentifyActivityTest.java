/*
 * Checks the timbre identification card for a user who dubbed one role. Each test seeds a dub for
 * the first role that has a timbre, marks the user as allowed, logs in and opens the screen from
 * the me tab. The expected main timbre is looked up from that same role in the server store, so
 * the tests don't depend on which role the seed lists first. The second test also empties the
 * timbre's recommended roles before opening the screen, and in a finally block puts them back and
 * removes its dub.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import backend.Seed;
import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyTimbreIdentifyActivityTest {

    /** the timbre of the roles I dubbed is identified and shown on the result card */
    @Test
    public void identifiesTheTimbreOfMyDubs() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        Map<String, Object> user = Accounts.newUser("音色用户");
        // Takes the first role that has a timberId; findFirst().get() throws
        // NoSuchElementException if no seeded role has one.
        Map<String, Object> role = server.store.all("role").stream().filter(r -> r.get("timberId") != null).findFirst().get();
        // The dub ties the user, as both owner and creator, to that role's video and rule, so the
        // identification has a dub of this timbre to go on.
        server.store.insert("dub", "dubId", Seed.rec("userId", user.get("userId"), "createId", user.get("userId"), "videoId", role.get("videoId"),
                "ruleId", role.get("ruleId"), "praiseCount", 2));
        String timber = (String) server.store.find("timber", "timberId", role.get("timberId")).get("timberName");
        user.put("timberAuthenticate", 0); // the server lets this user have the timbre identified
        Accounts.login(app, user);

        Ui.tap(Accounts.meTab(), "音色鉴定");
        MyTimbreIdentifyActivity identify = Ui.next(MyTimbreIdentifyActivity.class);
        // The text checks wait for the card cv to turn visible, since that is when the result is
        // on screen.
        Ui.until(() -> identify.findViewById(R.id.cv).getVisibility() == View.VISIBLE);

        // With the user's only dub on a role of this timbre, the expected share is 100%.
        assertEquals(timber + " 100%", ((TextView) identify.findViewById(R.id.tv_main_timber)).getText().toString());
        assertEquals("6.2", ((TextView) identify.findViewById(R.id.tv_cardiac_value)).getText().toString());
    }

    /** a timbre with no recommended roles still gets its result card */
    @Test
    public void identifiesATimbreWithNoRecommendedRoles() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        Map<String, Object> user = Accounts.newUser("音色用户二");
        Map<String, Object> role = server.store.all("role").stream().filter(r -> r.get("timberId") != null).findFirst().get();
        Map<String, Object> dub = server.store.insert("dub", "dubId", Seed.rec("userId", user.get("userId"), "createId", user.get("userId"), "videoId", role.get("videoId"),
                "ruleId", role.get("ruleId"), "praiseCount", 2));
        String timber = (String) server.store.find("timber", "timberId", role.get("timberId")).get("timberName");
        // info is the record held in the store, so putting a value into it changes what the server
        // answers without any request being made.
        Map<String, Object> info = server.store.find("timberInfo", "timberId", role.get("timberId"));
        // The original list is kept so the finally block can restore it.
        Object roles = info.get("suitRoles");
        user.put("timberAuthenticate", 0); // the server lets this user have the timbre identified
        Accounts.login(app, user);

        try {
            info.put("suitRoles", new ArrayList<>()); // this timbre recommends no role
            Ui.tap(Accounts.meTab(), "音色鉴定");
            MyTimbreIdentifyActivity identify = Ui.next(MyTimbreIdentifyActivity.class);
            Ui.until(() -> identify.findViewById(R.id.cv).getVisibility() == View.VISIBLE);

            assertEquals(timber + " 100%", ((TextView) identify.findViewById(R.id.tv_main_timber)).getText().toString());
            assertEquals("6.2", ((TextView) identify.findViewById(R.id.tv_cardiac_value)).getText().toString());
        } finally {
            info.put("suitRoles", roles); // as the other tests found it
            // The dub is removed too, so apart from the user the store is left as this test found
            // it.
            server.store.remove("dub", dub);
        }
    }
}
