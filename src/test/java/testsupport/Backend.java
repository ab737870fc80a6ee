package testsupport;

import backend.Seed;
import backend.StandInServer;

import java.io.File;
import java.util.Map;

/**
 * The stand-in backend for tests: started once per JVM from the folder that -Dbackend.dir names (pom.xml sets it,
 * with the hosts file and trust store that point the app's URLs at it).
 */
public final class Backend {

    public static StandInServer start() {
        try {
            return StandInServer.start(new File(System.getProperty("backend.dir")));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
    }

    /** the seeded test user with a fresh token: the user map that the login call answers with */
    public static Map<String, Object> loginTestUser() {
        StandInServer s = start();
        return s.api().handlers().issueToken(s.store.find("users", "phone", Seed.TEST_PHONE));
    }

    /** ends the token's life, as if it had run out */
    public static void expire(String token) {
        start().store.sessions.get(token).put("tokenExpire", System.currentTimeMillis() - 1);
    }

    /** the last SMS (or e-mail) code the server sent to phone (or e-mail); "captcha" gives the last picture code */
    public static String smsCode(String phone) {
        return start().store.smsCodes.get(phone);
    }
}
