/*
 * Builds a request with JsonStore and parses it back, reads a two-record reply, and feeds it
 * replies that are not JSON or that hold odd ids.
 */
package app.store;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rs[id] envelope that every request and reply goes through. */
public class JsonStoreTest {

    @Test
    public void requestCarriesPojoAndPageUnderRsZero() throws Exception {
        JsonStore store = new JsonStore();
        store.putPojo("token", "t1").putPageValue("pageno", 2).putPageValue("pagerows", 20);
        Map sent = JsonPath.parseMap(store.toJson());
        // A new request carries id "0", so its records sit in rs[0].
        assertEquals("0", sent.get("id"));
        Map rs0 = (Map) ((List) sent.get("rs")).get(0);
        assertEquals("t1", ((Map) ((Map) ((Map) rs0.get("data")).get("in")).get("pojo")).get("token"));
        assertEquals(2, ((Map) rs0.get("page")).get("pageno"));
    }

    @Test
    public void replyIsReadFromTheRecordItsIdNames() {
        // The reply's id "1" points at rs[1], so the 0003 code in rs[0] must not be what getRtCode
        // returns.
        String reply = "{\"id\":\"1\",\"rs\":[{\"ctl\":{\"rtcode\":\"0003\"}},"
                + "{\"ctl\":{\"rtcode\":\"0000\",\"rtnote\":\"ok\"},\"data\":{\"out\":{\"pojo\":{\"n\":\"7\",\"d\":2.6},"
                + "\"list\":[{\"a\":1},{\"a\":2}]}},\"page\":{\"pageno\":1,\"pagenoall\":3}}]}";
        JsonStore store = new JsonStore(reply);
        assertEquals(JsonStore.code0000, store.getRtCode());
        assertEquals("ok", store.getRtNote());
        assertEquals(2, store.getList().size());
        // pagenoall is read from the page of that same record, rs[1].
        assertEquals(3, store.getPageValue("pagenoall"));
        // typed reads convert by the default's type; a missing key gives the default
        assertEquals(Integer.valueOf(7), store.getPojoTyped("n", 0));
        // d is 2.6, and an Integer default gives 3, not the truncated 2.
        assertEquals(Integer.valueOf(3), store.getPojoTyped("d", 0));
        assertEquals("x", store.getPojoTyped("missing", "x"));
    }

    @Test
    public void badOrMissingReplyGivesEmptyResults() {
        // Text that does not parse leaves no record: the code is null and the list is empty, and
        // no exception is thrown.
        JsonStore store = new JsonStore("not json");
        assertNull(store.getRtCode());
        assertTrue(store.getList().isEmpty());
        // an id above the limit is clamped, a non-number falls back to 0
        assertEquals("100", new JsonStore("{\"id\":\"250\"}").getId());
        assertEquals("0", new JsonStore("{\"id\":\"x\"}").getId());
    }
}
