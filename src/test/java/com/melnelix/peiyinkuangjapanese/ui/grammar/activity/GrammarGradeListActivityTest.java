/*
 * Follows grammar study from the grade list through the type list and the point list to a point's
 * detail page. Each screen is built from the intent the one before it started. A fresh user is
 * logged in for each test. The type list shows an unlock bar that must disappear after its unlock
 * button is pressed. waitForDescription() forces a 1080 by 2000 layout on each poll, so the paged
 * detail view creates its page and binds the description.
 */
package com.melnelix.peiyinkuangjapanese.ui.grammar.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.melnelix.peiyinkuangjapanese.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GrammarGradeListActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** grade N1, unlock it, type 接续助词, its first grammar point opens with its explanation */
    @Test
    public void studyAGrammarPoint() {
        Application app = RuntimeEnvironment.getApplication();
        Accounts.login(app, Accounts.newUser("学员"));

        GrammarGradeListActivity grades = Robolectric.buildActivity(GrammarGradeListActivity.class,
                new Intent(app, GrammarGradeListActivity.class)).setup().get();
        Rows.tap(grades.findViewById(R.id.rcv), 0);
        Intent n1 = Ui.started(GrammarTotalActivity.class);
        // Row 0 is grade N1, which travels as lexiconId "1".
        assertEquals("1", n1.getStringExtra("lexiconId"));

        GrammarTotalActivity types = Robolectric.buildActivity(GrammarTotalActivity.class, n1).setup().get();
        Rows.loaded(types.findViewById(R.id.rcv));
        View unlock = types.findViewById(R.id.fl_bottom_view);
        // The bottom bar is visible before the unlock. The test then waits for the unlock's result
        // to hide it.
        assertEquals(View.VISIBLE, unlock.getVisibility());
        types.findViewById(R.id.rtv_unlock).performClick();
        Ui.until(() -> unlock.getVisibility() != View.VISIBLE);
        Rows.tap(types.findViewById(R.id.rcv), 0);
        Intent type = Ui.started(GrammarDetailListActivity.class);
        // Type row 0 must carry typeId "601" to the point list.
        assertEquals("601", type.getStringExtra("typeId"));

        GrammarDetailListActivity points = Robolectric.buildActivity(GrammarDetailListActivity.class, type).setup().get();
        Rows.tap(points.findViewById(R.id.rcv), 0);
        Intent point = Ui.started(GrammarDetailActivity.class);

        // visible() attaches the window, so its decor view can be measured and laid out below.
        GrammarDetailActivity detail = Robolectric.buildActivity(GrammarDetailActivity.class, point).setup().visible().get();
        waitForDescription(detail);
        assertEquals("～にもかかわらず", ((TextView) detail.findViewById(R.id.tv_grammar_desc)).getText().toString());
        assertEquals("表示逆接，“尽管……但是”", ((TextView) detail.findViewById(R.id.tv_commentary)).getText().toString());
    }

    /** lays the detail page out until its shown point has its description */
    private static void waitForDescription(GrammarDetailActivity detail) {
        Ui.until(() -> {
            View root = detail.getWindow().getDecorView();
            // Each poll measures the decor view exactly at 1080 by 2000 and lays it out in the
            // same box. This gives the pager a size, so it can create its current page.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2000);
            TextView desc = detail.findViewById(R.id.tv_grammar_desc);
            // The view is null while no page exists yet, and its text is empty while the point's
            // data is still loading.
            return desc != null && desc.getText().length() > 0;
        });
    }

    /** a grammar point opens on its own tab, placed by its order among the points of its type */
    @Test
    public void aPointOpensAtItsPlaceInItsType() {
        Application app = RuntimeEnvironment.getApplication();
        Accounts.login(app, Accounts.newUser("学员"));
        // Opens the detail page directly at point 702 of type 601 in lexicon 1.
        Intent point = new Intent(app, GrammarDetailActivity.class).putExtra("lexiconId", "1").putExtra("typeId", "601")
                .putExtra("grammarId", "702");

        GrammarDetailActivity detail = Robolectric.buildActivity(GrammarDetailActivity.class, point).setup().visible().get();
        ViewPager2 pages = detail.findViewById(R.id.vp_detail);
        // Type 601 must hold two points. 702 comes second, so the pager must rest on index 1.
        Ui.until(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
        assertEquals(1, pages.getCurrentItem());
        waitForDescription(detail);
        assertEquals("～ものの", ((TextView) detail.findViewById(R.id.tv_grammar_desc)).getText().toString());
    }
}
