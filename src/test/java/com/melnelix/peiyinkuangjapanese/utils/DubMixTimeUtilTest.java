package com.melnelix.peiyinkuangjapanese.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DubMixTimeUtilTest {
    /** A line's begin time places its recording at the start of a whole 16-bit stereo frame of the dub track. */
    @Test
    public void lineTimeMapsToAWholeFrameOffset() {
        // 4 s of 44100 Hz stereo 16-bit PCM is 705600 bytes; a line at 1 s starts at byte 176400.
        assertEquals(176400, DubMixTimeUtil.getDataCount(1000, 4000, 705600));
        // A third of 1000003 bytes is 333334.3: floored to the frame boundary 333332.
        assertEquals(333332, DubMixTimeUtil.getDataCount(1000, 3000, 1000003));
    }
}
