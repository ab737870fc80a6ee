package testsupport;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnelix.peiyinkuangjapanese.R;

import java.util.List;
import java.util.Map;

/** rows of a screen's list, for tests that tap them as a user does */
public final class Rows {

    /** the list once the network answer has given it rows, laid out on a tall screen */
    public static RecyclerView loaded(RecyclerView rcv) {
        Ui.until(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() > 0);
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 6000);
        return rcv;
    }

    /** the position of the first row of the loaded list whose key holds value */
    public static int indexOf(RecyclerView rcv, String key, Object value) {
        List<?> rows = ((BaseQuickAdapter<?, ?>) loaded(rcv).getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            if (String.valueOf(value).equals(String.valueOf(((Map<?, ?>) rows.get(i)).get(key)))) {
                return i;
            }
        }
        throw new AssertionError("no row with " + key + " " + value);
    }

    /** row position of the list, built and bound as the list does when it shows it */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** taps the row at position (screens ignore taps less than 800 ms apart, so this waits that long first) */
    public static void tap(RecyclerView rcv, int position) {
        try {
            Thread.sleep(850);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        RecyclerView.ViewHolder holder = loaded(rcv).findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position);
        }
        holder.itemView.performClick();
    }

    /**
     * picks the option whose flag (key) says right ("0") or wrong in an answering screen's options list and taps the
     * button once to check it
     */
    public static void choose(Activity page, String key, boolean right) {
        RecyclerView options = loaded(page.findViewById(R.id.rcv_options));
        List<?> data = ((BaseQuickAdapter<?, ?>) options.getAdapter()).getData();
        int pick = -1;
        for (int i = 0; i < data.size(); i++) {
            if ("0".equals(String.valueOf(((Map<?, ?>) data.get(i)).get(key))) == right) {
                pick = i;
            }
        }
        options.findViewHolderForAdapterPosition(pick).itemView.performClick();
        page.findViewById(R.id.rtv_submit).performClick();
    }

    /** answers the question as choose does, then taps the button again to go on (or to hand the level in) */
    public static void answer(Activity page, String key, boolean right) {
        choose(page, key, right);
        page.findViewById(R.id.rtv_submit).performClick();
    }

    private Rows() {
    }
}
