/*
 * Checks that the publish page, once built, shows the offline toast and finishes at once, with no
 * server or login needed.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DynamicPublicActivityTest {

    /** publishing is taken offline in this version: the page says so and closes */
    @Test
    public void publishingIsOffline() {
        // setup() runs the full startup, so the toast and finish must happen during it.
        DynamicPublicActivity page = Robolectric.buildActivity(DynamicPublicActivity.class).setup().get();
        assertEquals("动态功能已下线！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
