/*
 * Shows search-history terms as rows, each with a text and a delete icon, recycling rows through a
 * ViewHolder in the view tag. Tapping delete removes the term from storage through
 * SearchHistoryDao, but only when the adapter was built for video names. It then removes the term
 * from the shown list, which is the same ArrayList the caller passed in, and refreshes the view.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.database.SearchHistoryDao;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> list;
    /**
     * When false, delete removes the row from the screen only and leaves stored history untouched.
     */
    private final boolean isVideoName;

    public SearchHistoryAdapter(Context context, ArrayList<String> list, boolean isVideoName) {
        this.context = context;
        this.list = list;
        this.isVideoName = isVideoName;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_search_input_video_history, null);
            holder.setTv((TextView) convertView.findViewById(R.id.tv));
            holder.setIvDelete((ImageView) convertView.findViewById(R.id.iv_delete));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the delete listener captures this row's term and can match it against the list
        // when tapped.
        final String name = list.get(position);

        holder.getTv().setText(name);
        // The listener is replaced on every bind, so a recycled row deletes the term it shows now,
        // not the one it was first inflated for.
        holder.getIvDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHistoryDao historyDao = SearchHistoryDao.getInstance(context);
                if (isVideoName) {
                    historyDao.deleteVideoName(name);
                }
                // The position was captured when the row was bound. If the list has changed since
                // then, for example after a quick second tap, and that position no longer holds
                // this term, nothing is removed from the shown list.
                if (position < list.size() && name.equals(list.get(position))) {
                    // This is removal by index, so the entry also disappears from the caller's
                    // ArrayList shared with this adapter.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the two child views found at inflation so rebinding skips findViewById.
     */
    private static class ViewHolder {

        private TextView tv;
        private ImageView ivDelete;

        public TextView getTv() {
            return tv;
        }

        public void setTv(TextView tv) {
            this.tv = tv;
        }

        public ImageView getIvDelete() {
            return ivDelete;
        }

        public void setIvDelete(ImageView ivDelete) {
            this.ivDelete = ivDelete;
        }
    }
}
