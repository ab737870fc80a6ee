/*
 * Checks HttpUtil's request helpers against the backend: each posts a JsonStore body and reports
 * back as a Message to one Handler on the main looper. The handler keeps a copy of each message,
 * and await() polls that list and returns its first entry, so a test that sends twice clears the
 * list between sends. The tests cover the caller's what code, the decoded answer in obj, paging
 * fields, an expired token, both forms of transport failure, and picture loading through two
 * loaders.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.store.JsonStore;
import backend.Media;
import backend.Seed;
import com.telriro.commonlib.utils.ImageLoader;
import com.telriro.commonlib.utils.MD5Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /**
     * Filled only by the handler below; a new instance per test, so each test starts empty.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Delivery must be on the main thread, where the caller's Handler may touch views.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            // Copied with Message.obtain because the looper recycles the delivered message once
            // handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    private Message await() {
        // Returns the earliest message, not the latest, so a second send needs the list cleared
        // first.
        Ui.until(() -> !messages.isEmpty());
        return messages.get(0);
    }

    /** the encrypted, signed form reaches the server; the (decoded) answer reaches the caller's Handler */
    @Test
    public void loginAnswerReachesTheCallersHandler() throws Exception {
        JsonStore request = new JsonStore();
        request.putPojo("userName", Seed.TEST_PHONE);
        request.putPojo("password", MD5Util.MD5(Seed.TEST_PASSWORD));
        request.putPojo("currentTime", System.currentTimeMillis());
        // The 3 passed here comes back as msg.what, asserted below.
        HttpUtil.sendPostEncodeAndResultDecode(request.toJson(), "https://api.dubbing.example/api/app/v1/quickLogin",
                handler, 3, -1);

        Message msg = await();
        assertEquals(3, msg.what);
        JsonStore answer = new JsonStore(msg.obj.toString());
        // 0000 is the success rtCode, so the server accepted the encrypted form.
        assertEquals("0000", answer.getRtCode());
        assertEquals(Seed.TEST_PHONE, answer.getPojoValue("phone"));
        assertNotNull(answer.getPojoValue("userToken"));
        // tokenExpire is read as a long and must lie in the future.
        assertTrue((long) answer.getPojoValue("tokenExpire") > System.currentTimeMillis());
    }

    /** rs[0].page in the request selects the page; the answer's page counts are ints */
    @Test
    public void pagedListAnswersThePageAsked() throws Exception {
        JsonStore request = new JsonStore();
        request.putPojo("currentTime", System.currentTimeMillis());
        // Page 2 at one row per page, so the single row returned is the second post.
        request.putPageValue("pageno", 2);
        request.putPageValue("pagerows", 1);
        HttpUtil.sendPostEncodeAndResultDecode(request.toJson(), "https://api.dubapp.example/api/app/v1/dynamic/dynamicList",
                handler, 1, false, -1);

        JsonStore answer = new JsonStore(await().obj.toString());
        assertEquals("0000", answer.getRtCode());
        List<Map<String, Object>> list = answer.getOutList();
        assertEquals(1, list.size());
        // pageno comes back as an int equal to the page asked for.
        assertEquals(2, (int) answer.getPageValue("pageno"));
        // one row a page: as many pages as rows (other tests may have added posts)
        int rows = (int) answer.getPageValue("rowsall");
        assertTrue(rows >= 2);
        assertEquals(rows, (int) answer.getPageValue("pagenoall"));
    }

    /** a token that has run out answers 0003 (login expired) */
    @Test
    public void expiredTokenAnswers0003() throws Exception {
        // A live token from the test user is expired on the server, so this call carries a token
        // the server no longer accepts.
        String token = (String) Backend.loginTestUser().get("userToken");
        Backend.expire(token);
        JsonStore request = new JsonStore();
        request.putPojo("token", token);
        request.putPojo("currentTime", System.currentTimeMillis());
        HttpUtil.sendPostEncode(request.toJson(), "https://api.dubbing.example/api/app/v1/user/focus", handler, 5, -1);

        assertEquals(JsonStore.code0003, new JsonStore(await().obj.toString()).getRtCode());
    }

    /** a failed request: what 0 with " error=..." text, or in the flag form what -1 and arg1 0 (no network) */
    @Test
    public void transportFailureReachesTheHandler() {
        // With the boolean flag set, a failure arrives as what -1 and arg1 0 instead of the
        // caller's what 7.
        HttpUtil.sendPostEncode("{}", "https://host.not.in.hosts.file/api/app/v1/fm", handler, 7, true, -1);
        Message flagged = await();
        assertEquals(-1, flagged.what);
        assertEquals(0, flagged.arg1);

        // Cleared so await() returns the second request's message, not the first's.
        messages.clear();
        HttpUtil.sendPostEncode("{}", "https://host.not.in.hosts.file/api/app/v1/fm", handler, 7, -1);
        Message plain = await();
        assertEquals(0, plain.what);
        assertTrue(((String) plain.obj).startsWith(" error="));
    }

    /** a picture the server serves decodes into an ImageView through the app's loaders (Universal Image Loader, Glide) */
    @Test
    public void servedPictureDecodesIntoImageView() throws Exception {
        String path = "/images/test/served.png";
        // The top-left pixel of the picture the server serves for this path is the expected
        // colour.
        int colour = BitmapFactory.decodeByteArray(Media.make(path), 0, Media.make(path).length).getPixel(0, 0);
        ImageView viaUil = new ImageView(RuntimeEnvironment.getApplication());
        ImageView viaGlide = new ImageView(RuntimeEnvironment.getApplication());
        // Layout params give Glide a 64 by 64 target size without a layout pass.
        viaGlide.setLayoutParams(new ViewGroup.LayoutParams(64, 64));
        // Each loader fetches the same path from a different host.
        GlobalUtil.imageLoad(viaUil, "https://cdn.dubbing.example" + path);
        ImageLoader.INSTANCE.showImage(RuntimeEnvironment.getApplication(), "https://media.dubbing.example" + path, viaGlide);

        // Drawables captured right after the calls; a different drawable on each view marks that
        // load's end.
        Drawable uilLoading = viaUil.getDrawable(), glideLoading = viaGlide.getDrawable();
        Ui.until(() -> viaUil.getDrawable() != uilLoading && viaGlide.getDrawable() != glideLoading);
        // Universal Image Loader decodes to RGB_565 here: the top bits of each channel stay
        assertEquals(colour & 0xF8FCF8, ((BitmapDrawable) viaUil.getDrawable()).getBitmap().getPixel(0, 0) & 0xF8FCF8);
        // The Glide bitmap keeps the served pixel exactly.
        assertEquals(colour, ((BitmapDrawable) viaGlide.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
