/*
 * Sends real Retrofit calls from RetrofitClient to the test backend and checks that the replies
 * come back as DataFormatUtil. It then shows how an expired session sends a screen to the login
 * page.
 */
package com.melnelix.peiyinkuangjapanese.net;

import android.app.Application;

import com.melnelix.peiyinkuangjapanese.ui.exam.activity.UeeBecExamRecordActivity;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.LoginActivity;
import com.melnelix.peiyinkuangjapanese.utils.AESUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.telriro.commonlib.utils.MD5Util;
import com.zenbemex.dataprotocol.DataFormatUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cheung.aescheck.Check;
import okhttp3.FormBody;
import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    /**
     * Runs once before the class, so both tests share one backend.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** the json/sign form that every Retrofit call sends (app.extensions toFormBody) */
    private static FormBody form(DataFormatUtil request) throws Exception {
        // The time is stamped before the json is built, so both the encrypted field and the sign
        // cover it.
        request.inPojo("currentTime", System.currentTimeMillis());
        String json = request.toJson();
        return new FormBody.Builder().add("json", AESUtil.aesEncode(json)).add("sign", MD5Util.getSign(json, Check.getKey())).build();
    }

    /** a call named as the vocabulary model names it reaches its path and comes back through DataFormatConverterFactory */
    @Test
    public void wordsOfALevelArriveAsDataFormatUtil() throws Exception {
        // blockingFirst waits for the first reply, so the test runs the call synchronously.
        DataFormatUtil levels = RetrofitClient.INSTANCE.getHttpService().getLevels(form(new DataFormatUtil())).blockingFirst();
        assertEquals(DataFormatUtil.code_success, levels.rtcode());
        List<Map<String, Object>> levelList = levels.outNotNullList();
        assertFalse(levelList.isEmpty());

        DataFormatUtil request = new DataFormatUtil();
        // The first level's lexiconId and levelId feed the word query.
        request.inPojo("lexiconId", levelList.get(0).get("lexiconId"));
        request.inPojo("levelId", levelList.get(0).get("levelId"));
        DataFormatUtil words = RetrofitClient.INSTANCE.getService().selectWordsByLevelId(form(request)).blockingFirst();
        assertEquals(DataFormatUtil.code_success, words.rtcode());
        List<Map<String, Object>> wordList = words.outNotNullList();
        // Exactly four words are expected back for that level.
        assertEquals(4, wordList.size());
        // Both sides go through String.valueOf, since the id may come back as a number in one map
        // and as text in the other.
        assertEquals(String.valueOf(levelList.get(0).get("levelId")), String.valueOf(wordList.get(0).get("levelId")));
    }

    /** a session that ran out answers 0003, and the screen sends the user to log in again */
    @Test
    public void anExpiredSessionLeadsToTheLoginPage() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Backend.loginTestUser();
        LoginUtil.saveUserInfo(app, user, true);
        // Expiring the token after saving it leaves the app holding a token the backend refuses.
        Backend.expire((String) user.get("userToken"));

        Robolectric.buildActivity(UeeBecExamRecordActivity.class).setup();
        // Building the exam record screen alone must lead, through its first request, to
        // LoginActivity being started.
        Ui.started(LoginActivity.class);
    }
}
