/*
 * Checks two helpers in RequestExtensionsKt. toFormBody wraps a DataFormatUtil request as an
 * encrypted json field plus a sign. getTypedValue reads a value from a reply map, converted to the
 * type of the default.
 */
package app.extensions;

import com.melnelix.peiyinkuangjapanese.utils.AESUtil;
import com.telriro.commonlib.utils.MD5Util;
import com.zenbemex.dataprotocol.DataFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import cheung.aescheck.Check;
import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The body every Retrofit request carries, and the typed reads of reply maps. */
@RunWith(RobolectricTestRunner.class)
public class RequestExtensionsTest {

    /**
     * Linear search of the form fields; gives the first value under name, or null when there is
     * none.
     */
    private static String field(FormBody body, String name) {
        for (int i = 0; i < body.size(); i++) {
            if (body.name(i).equals(name)) {
                return body.value(i);
            }
        }
        return null;
    }

    @Test
    public void formBodyIsTheEncryptedEnvelopeWithItsSign() throws Exception {
        DataFormatUtil request = new DataFormatUtil();
        request.inPojo("levelId", "5");
        FormBody body = RequestExtensionsKtKt.toFormBody(request, null);

        // Decrypting the json field gives back the plain text that the sign was computed over.
        String json = AESUtil.aesDecode(field(body, "json"));
        DataFormatUtil sent = new DataFormatUtil(json);
        assertEquals("5", sent.inPojo("levelId"));
        // the time is stamped before encryption, so both json and sign cover it
        assertNotNull(sent.inPojo("currentTime"));
        assertEquals(MD5Util.getSign(json, Check.getKey()), field(body, "sign"));
        // With a null receipt argument the form has exactly json and sign, and no receipt field.
        assertEquals(2, body.size());
        assertEquals("r1", field(RequestExtensionsKtKt.toFormBody(new DataFormatUtil(), "r1"), "receipt"));
    }

    @Test
    public void typedValueConvertsByTheDefaultsType() {
        Map<String, Object> map = new HashMap<>();
        map.put("count", "3.7");
        map.put("flag", "true");
        map.put("num", 12);
        // The text "3.7" read with an Integer default comes back as 3, with the fraction dropped.
        assertEquals(Integer.valueOf(3), RequestExtensionsKtKt.getTypedValue(map, "count", 0));
        assertEquals(Boolean.TRUE, RequestExtensionsKtKt.getTypedValue(map, "flag", false));
        // A number read with a String default comes back as its text.
        assertEquals("12", RequestExtensionsKtKt.getTypedValue(map, "num", ""));
        assertEquals(Long.valueOf(9), RequestExtensionsKtKt.getTypedValue(map, "missing", 9L));
        // text that is not a number falls back to the default
        map.put("bad", "x");
        assertEquals(Integer.valueOf(4), RequestExtensionsKtKt.getTypedValue(map, "bad", 4));
        // A request with no out list gives an empty list, not null.
        assertTrue(RequestExtensionsKtKt.getOutList(new DataFormatUtil()).isEmpty());
    }
}
