/*
 * Shows an array of strings as rows where at most one row is marked selected, tracked by a single
 * index. Tapping an unselected row moves the selection there, redraws the list and then reports
 * the position to an optional OnItemClickListener. getSelectData reads the chosen string back and
 * returns an empty string while no valid row is selected. Callers can preset the selection with
 * setIndex, which does not redraw, or with refreshIndex, which does.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

public class CommentSettingListAdapter  extends RcvBaseAdapter<String> {

    /**
     * Starts at -2, which matches no position, so no row is selected and getSelectData returns an
     * empty string.
     */
    private int index = -2;

    private OnItemClickListener clickListener;

    public CommentSettingListAdapter(Context context, String[] objects) {
        super(context, objects);
    }


    public String getSelectData(){
        // The range check covers both the initial -2 and an index left past the end of the list.
        if(index >= 0 && index < mData.size()){
            return mData.get(index);
        }else {
            return "";
        }
    }


    @Override
    public void onBindBaseViewHolder(BaseViewHolder base, int position) {
        ViewHolder holder = (ViewHolder) base;
        String data = mData.get(position);

        holder.tv_name.setText(data);
        if(index == position){
            holder.rootView.setSelected(true);
        }else {
            holder.rootView.setSelected(false);
        }

        holder.rootView.setOnClickListener(v->{
            // Tapping the row that is already selected does nothing, so the listener fires only
            // when the selection changes.
            if(index == position){
                return;
            }
            index = position;
            // The whole list is rebound so that the previously selected row clears its selected
            // state.
            notifyDataSetChanged();
            if(clickListener != null){
                clickListener.onClick(position);
            }
        });

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_comment_setting);
    }

    public void refreshIndex(int position){
        this.index = position;
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setIndex(int index){
        // -1 is mapped to position 4, and any other value is stored as given. No redraw happens
        // here, so rows only show the new selection on their next bind.
        this.index = index == -1? 4 : index;
    }

    public static class ViewHolder extends BaseViewHolder{

        public View rootView;
        public TextView tv_name;

        public ViewHolder(ViewGroup parent, int res) {
            super(parent, res);
        }

        @Override
        public void onInitializeView(View root) {
            this.rootView = root;
            tv_name = root.findViewById(R.id.tv_name);
        }

    }

}
