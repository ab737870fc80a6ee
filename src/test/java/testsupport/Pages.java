package testsupport;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** the lists of a screen's pages, as the user sees them once they have loaded */
public final class Pages {

    /** the list (R.id.rcv, or listId) of the first shown page of this class, nested pages included, once it has rows */
    public static RecyclerView listOf(FragmentActivity activity, Class<? extends Fragment> page, int listId) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // some pages load a moment after they show
        Fragment[] f = new Fragment[1];
        long end = System.currentTimeMillis() + 10_000;
        while ((f[0] = find(activity.getSupportFragmentManager(), page)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no page " + page.getSimpleName());
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); // the pages come with the next frames
        }
        RecyclerView rcv = f[0].requireView().findViewById(listId);
        Ui.until(() -> rcv.getAdapter() != null);
        return laidOut(rcv);
    }

    /** the list laid out on a phone-sized screen, so that its rows have views */
    public static RecyclerView laidOut(RecyclerView rcv) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // pending row changes run on the next frame
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 1920);
        return rcv;
    }

    /** the view of a row's child */
    public static View row(RecyclerView rcv, int position, int childId) {
        rcv.scrollToPosition(position);
        laidOut(rcv);
        View item = rcv.findViewHolderForAdapterPosition(position).itemView;
        return childId == 0 ? item : item.findViewById(childId);
    }

    private static Fragment find(FragmentManager fm, Class<? extends Fragment> page) {
        for (Fragment f : fm.getFragments()) {
            if (page.isInstance(f) && f.getView() != null && f.getUserVisibleHint()) {
                return f;
            }
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), page) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
