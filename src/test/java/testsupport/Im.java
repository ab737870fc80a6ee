package testsupport;

import android.app.Application;

import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.tencent.imsdk.v2.V2TIMManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.StandInServer;

/** logs a seeded user into the app (and so into the IM stand-in) the way the login screens do */
public final class Im {
    private Im() {
    }

    /** phone 13800000001 is the test user, 13800000002 花子; answers the user map the login call answers */
    public static Map<String, Object> login(String phone) {
        StandInServer s = Backend.start();
        Map<String, Object> user = s.api().handlers().issueToken(s.store.find("users", "phone", phone));
        Application app = RuntimeEnvironment.getApplication();
        LoginUtil.saveUserInfo(app, user, true);
        String id = String.valueOf(user.get("userId"));
        Ui.until(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED
                && id.equals(V2TIMManager.getInstance().getLoginUser()));
        return user;
    }
}
