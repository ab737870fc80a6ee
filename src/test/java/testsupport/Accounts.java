package testsupport;

import android.content.Context;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Handlers;
import backend.Seed;
import backend.StandInServer;

/** a fresh account of the stand-in backend for one test (100 points, password 123456), and the app logged in as it */
public final class Accounts {
    public static final String PASSWORD = "123456";

    public static Map<String, Object> newUser(String name) {
        StandInServer s = Backend.start();
        try {
            return Seed.user(s.store, name, "139" + String.format("%08d", s.store.nextId()), Handlers.md5(PASSWORD));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** what the login call answers, saved as the login screens save it */
    public static Map<String, Object> login(Context context, Map<String, Object> user) {
        Map<String, Object> answer = Backend.start().api().handlers().issueToken(user);
        SettingUtil.saveUserInfo(context, answer);
        return answer;
    }

    /** n dubs of the user in the store, each liked likes times, as the user's level counts them; for the test to remove */
    public static List<Map<String, Object>> dubs(Map<String, Object> user, int n, int likes) {
        List<Map<String, Object>> dubs = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            dubs.add(Backend.start().store.insert("dub", "dubId", Seed.rec("userId", user.get("userId"), "praiseCount", likes)));
        }
        return dubs;
    }

    /** the 我的 tab of the main screen, opened as the user taps it */
    public static IndexActivity meTab() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.ll_personal_center).performClick();
        Ui.until(() -> index.findViewById(R.id.fl_setting) != null);
        return index;
    }
}
