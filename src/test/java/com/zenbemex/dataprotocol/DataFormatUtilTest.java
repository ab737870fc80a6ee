/*
 * Checks that DataFormatUtil reads back the JSON it writes, converts reply values to the type of
 * the default given, and does the page arithmetic of PageUtil.
 */
package com.zenbemex.dataprotocol;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DataFormatUtil's side of the envelope and the page arithmetic. */
public class DataFormatUtilTest {

    @Test
    public void requestBuiltHereIsReadBackAsTheSameEnvelope() throws Exception {
        DataFormatUtil request = new DataFormatUtil();
        request.inPojo("levelId", "5").pageno(2).pagerows(15);
        // A round trip through toJson and the string constructor: what one side writes, the other
        // side parses.
        DataFormatUtil seen = new DataFormatUtil(request.toJson());
        assertEquals("5", seen.inPojo("levelId"));
        assertEquals(2, ((Number) seen.page(PageUtil.argpageno)).intValue());
        assertEquals(15, ((Number) seen.page(PageUtil.argpagerows)).intValue());
    }

    @Test
    public void replyValuesConvertToTheDefaultsType() {
        // Here score is a JSON number, while count and vip are strings.
        DataFormatUtil reply = new DataFormatUtil("{\"rs\":[{\"ctl\":{\"rtcode\":\"0004\",\"rtnote\":\"no\"},"
                + "\"data\":{\"out\":{\"pojo\":{\"count\":\"12\",\"score\":2.5,\"vip\":\"true\"}}}}]}");
        assertEquals(DataFormatUtil.code_cannot_operate, reply.rtcode());
        assertEquals(Integer.valueOf(12), reply.outPojoWithDef("count", 0));
        // 2.5 with an Integer default comes back as 3, so the conversion rounds rather than
        // cutting off.
        assertEquals(Integer.valueOf(3), reply.outPojoWithDef("score", 0));
        assertEquals(Boolean.TRUE, reply.outPojoWithDef("vip", false));
        assertEquals("none", reply.outPojoWithDef("absent", "none"));
        // The reply carries no list, yet the call gives an empty list, not null.
        assertTrue(reply.outNotNullList().isEmpty());
    }

    @Test
    public void pageCountRoundsUpAndAPagePastTheEndIsOneBeyondIt() {
        // The arguments are page number, rows per page and total rows. With 100 rows at 6 per
        // page, 16.67 rounds up to 17 pages. The asked-for page 20 is expected back as 18, one
        // past the last.
        PageUtil.PagePojo page = PageUtil.getPagePojo("20", "6", "100", null);
        assertEquals(Long.valueOf(17), page.getPagenoall());
        assertEquals(Long.valueOf(18), page.getPageno());
        // everything on one page forces page 1
        assertEquals(Long.valueOf(1), PageUtil.getPagePojo("3", "20", "12", null).getPageno());
        // nonsense input keeps the defaults, with page numbers starting at 1
        assertEquals(Long.valueOf(1), PageUtil.getPagePojo("x", "y", "z", null).getPageno());
    }
}
