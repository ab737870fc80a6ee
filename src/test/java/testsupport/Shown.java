package testsupport;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** what a user sees of a screen once its window has laid it out */
public final class Shown {

    /** fails unless the list's first n rows are on the screen together, each laid out at a height of its own */
    public static void rows(RecyclerView list, int n) {
        list.requestLayout(); // a test may have laid the list out by hand; the window lays it out again
        on(list);
        for (int i = 0; i < n; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row == null || Ui.onScreen(row.itemView).isEmpty()) {
                throw new AssertionError("row " + i + " of the list is not on screen");
            }
        }
    }

    /** fails unless each view shows on the screen with a size (a text view, with its text) */
    public static void on(View... views) {
        for (View v : views) {
            if (Ui.onScreen(v).isEmpty() || v instanceof TextView && ((TextView) v).getText().length() == 0) {
                throw new AssertionError(v.getResources().getResourceEntryName(v.getId()) + " is not on screen");
            }
        }
    }

    private Shown() {
    }
}
