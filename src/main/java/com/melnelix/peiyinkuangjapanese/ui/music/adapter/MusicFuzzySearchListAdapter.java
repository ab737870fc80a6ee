/*
 * Feeds a ListView-style list of singer suggestions from maps of string keys. Each row is labelled
 * with the singer name, plus " - nationality" when present, with the current keyword highlighted.
 * setListChange swaps the list and keyword together and refreshes, while setKeyWord only stores
 * the keyword for the next getView.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class MusicFuzzySearchListAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> mapList;
    private String keyWord;

    public MusicFuzzySearchListAdapter(Context context) {
        this.context = context;
    }

    public MusicFuzzySearchListAdapter(Context context, List<Map<String, Object>> mapList) {
        this.context = context;
        this.mapList = mapList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the position-based accessors are reached only for
        // existing rows.
        return mapList == null ? 0 : mapList.size();
    }

    @Override
    public Object getItem(int postion) {
        return mapList.get(postion);
    }

    /**
     * Unlike getView, reads the value without an empty-string default, so the singerName key must
     * be present; getSingerId below works the same way for singerId.
     */
    public String getSinger(int position) {
        return mapList.get(position).get("singerName").toString();
    }

    public String getSingerId(int position) {
        return mapList.get(position).get("singerId").toString();
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGrup) {

        ViewHolder viewHolder;
        // Reuses the recycled row and its ViewHolder from the tag instead of inflating and looking
        // up the views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fuzzy_fearch_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map singerDTO = mapList.get(position);

        String singerName = singerDTO.get("singerName")==null?"": singerDTO.get("singerName").toString();
        String singerId = singerDTO.get("singerId")==null?"": singerDTO.get("singerId").toString();
        String picUrl = singerDTO.get("coverPath")==null?"": singerDTO.get("coverPath").toString();
        String nationality = singerDTO.get("nationality")==null?"": singerDTO.get("nationality").toString();

        // For example, name "A" with nationality "B" is labelled "A - B", and an empty or absent
        // nationality leaves the name unchanged.
        if (!TextUtils.isEmpty(nationality)) {
            singerName += " - " + nationality;
        }

        // The combined label, not just the name, goes to TextUtil.matcherSearchTitle together with
        // the white color and the stored keyword.
        SpannableString searchTitle = TextUtil.matcherSearchTitle(context.getResources().getColor(R.color.white), singerName, keyWord);
        //设置文本
        viewHolder.tv_text.setText(searchTitle);

        return convertView;
    }

    public static class ViewHolder {

        public View rootView;
        public TextView tv_text;

        public ViewHolder(View view) {

            this.rootView = view;
            tv_text = this.rootView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Like getSinger, expects the nationality key to be present, although getView treats it as
     * optional.
     */
    public String getnationality(int position){
        return mapList.get(position).get("nationality").toString();
    }

    /**
     * Replaces the list and keyword together, then redraws every row.
     */
    public void setListChange(List<Map<String, Object>> mapList, String kw) {
        this.mapList = mapList;
        this.keyWord = kw;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so visible rows keep their old highlighting until the next redraw.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
