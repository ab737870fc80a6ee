/*
 * Lays out real RecyclerViews with the grid and linear spacing decorations and checks the pixel
 * offsets that each decoration gives. Each test builds its list through layOut, which attaches the
 * layout manager, the decoration and a fixed-height adapter, then measures and lays out at a fixed
 * size. The assertions then read child bounds or the decoration insets that the layout manager
 * reports.
 */
package com.melnelix.peiyinkuangjapanese.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The spacing rules of the list decorations, read off a laid-out RecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class ItemDecorationTest {

    /**
     * The activity supplies a context for the views. The list is measured and laid out by hand, so
     * the children exist as soon as this returns. Nothing is attached to a window.
     */
    private RecyclerView layOut(RecyclerView.LayoutManager manager, RecyclerView.ItemDecoration decoration, int count) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rcv = new RecyclerView(activity);
        rcv.setLayoutManager(manager);
        rcv.addItemDecoration(decoration);
        rcv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Every item is a bare 100 px tall view that fills the width, so row tops can be
                // worked out from the height and the gaps alone.
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(v) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // count is the only input that varies the number of rows, and the adapter binds
                // nothing.
                return count;
            }
        });
        // Both sizes are EXACTLY. The width of 930 makes the grid arithmetic come out even. The
        // 5000 px height lays out every item at these counts, so getChildAt(i) is adapter position
        // i.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(930, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 930, 5000);
        return rcv;
    }

    @Test
    public void gridKeepsColumnsEqualAndGapsEven() {
        // 930 px wide and 3 columns, with the 30 px gap before the first and after the last
        // column, gives 4 gaps = 120 px. That leaves 810 / 3 = 270 px per column.
        RecyclerView rcv = layOut(new GridLayoutManager(null, 3),
                new GridItemDecoration(30).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true), 5);
        for (int i = 0; i < 5; i++) {
            assertEquals(270, rcv.getChildAt(i).getWidth());
        }
        // Column lefts step by gap plus width: 30, then 30 + 270 + 30 = 330, then 330 + 300 = 630.
        assertEquals(30, rcv.getChildAt(0).getLeft());
        assertEquals(330, rcv.getChildAt(1).getLeft());
        assertEquals(630, rcv.getChildAt(2).getLeft());
        // The first row gets no gap above it, because only the last-row-after flag is set.
        assertEquals(0, rcv.getChildAt(0).getTop());
        // The second row starts at 100 px of row plus the 30 px gap.
        assertEquals(130, rcv.getChildAt(3).getTop());
        // Child 4 is in the last row, so it gets the trailing gap below. Child 0 gets none below,
        // so the gap between rows is not counted twice.
        assertEquals(30, rcv.getLayoutManager().getBottomDecorationHeight(rcv.getChildAt(4)));
        assertEquals(0, rcv.getLayoutManager().getBottomDecorationHeight(rcv.getChildAt(0)));
    }

    @Test
    public void linearSpacesBetweenRowsAndAtTheEndsOnlyWhenAsked() {
        // A 20 px gap, with drawLastRowAfter adding one below the last row only.
        RecyclerView rcv = layOut(new LinearLayoutManager(null), new LinearItemDecoration(20).drawLastRowAfter(true), 3);
        RecyclerView.LayoutManager lm = rcv.getLayoutManager();
        assertEquals(0, lm.getTopDecorationHeight(rcv.getChildAt(0)));
        assertEquals(20, lm.getTopDecorationHeight(rcv.getChildAt(1)));
        assertEquals(0, lm.getBottomDecorationHeight(rcv.getChildAt(1)));
        assertEquals(20, lm.getBottomDecorationHeight(rcv.getChildAt(2)));
        // The linear decoration puts no inset at the sides.
        assertEquals(0, lm.getLeftDecorationWidth(rcv.getChildAt(1)));
    }

    @Test
    public void spacingSkipsTheHeaderAndTreatsTheNextRowAsFirst() {
        RecyclerView rcv = layOut(new LinearLayoutManager(null),
                new LinearSpacingItemDecoration(20, true, false, false, true), 3);
        RecyclerView.LayoutManager lm = rcv.getLayoutManager();
        assertEquals(0, lm.getTopDecorationHeight(rcv.getChildAt(0)));
        assertEquals(20, lm.getTopDecorationHeight(rcv.getChildAt(1)));
        assertEquals(20, lm.getTopDecorationHeight(rcv.getChildAt(2)));
        assertEquals(0, lm.getBottomDecorationHeight(rcv.getChildAt(2)));
    }
}
