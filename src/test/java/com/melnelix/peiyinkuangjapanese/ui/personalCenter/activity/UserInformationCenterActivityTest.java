/*
 * Renames a logged-in user by going from the me tab through settings and the profile page to the
 * nickname page. It then checks the new name in two places: the user map on the server and the
 * user info the app keeps through SettingUtil.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.widget.EditText;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.setting.activity.SettingListActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import testsupport.Accounts;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserInformationCenterActivityTest {

    /** the profile page opens the nickname page; the new name is saved on the server and in the app */
    @Test
    public void renamesFromProfilePage() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("改名前");
        Accounts.login(app, user);
        Accounts.meTab().findViewById(R.id.fl_setting).performClick();
        Ui.next(SettingListActivity.class).findViewById(R.id.ll_modify_user).performClick();
        UserInformationCenterActivity profile = Ui.next(UserInformationCenterActivity.class);

        profile.findViewById(R.id.ll_username).performClick();
        ModifyUserNameActivity rename = Ui.next(ModifyUserNameActivity.class);
        ((EditText) rename.findViewById(R.id.ed_username)).setText("配音新名字");
        rename.findViewById(R.id.tv_submit).performClick();
        // The checks wait for the nickname page to finish, so they run after the submit has
        // completed.
        Ui.until(rename::isFinishing);

        assertEquals("配音新名字", user.get("userName"));
        // Checking the app's saved user info as well shows the new name was taken over locally,
        // not only sent to the server.
        assertEquals("配音新名字", SettingUtil.getUserInfo(app).getUserName());
    }
}
