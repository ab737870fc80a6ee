/*
 * Shows fuzzy-search results from a raw list of maps. Each row shows the item's name, with the
 * current keyword highlighted in the mainBlue colour through TextUtil.matcherSearchTitle, next to
 * a type label. update swaps the list and the keyword together and then refreshes, so the
 * highlighting is always drawn against the keyword that produced the results.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class FuzzySearchAdapter2 extends BaseAdapter{
    private Context context;
    private String keyword;
    /**
     * Each element is cast to Map<String,Object> in getView, so an element of any other type fails
     * at bind time.
     */
    private List items;
    
    public FuzzySearchAdapter2(Context context, List items, String keyword){
        this.context = context;
        this.items = items;
        this.keyword = keyword;
    }
    
    /**
     * Stores the given references and does not copy them. A null list is allowed and makes the
     * adapter show no rows.
     */
    public void update(List items,String keyword){
        this.items = items;
        this.keyword = keyword;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        if (items == null) return 0;
        return items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FuzzyItemHolder holder;
        if (convertView == null) {
            holder = new FuzzyItemHolder();
            convertView = View.inflate(context, R.layout.item_fuzzy_search, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (FuzzyItemHolder) convertView.getTag();
        }
    
        // This is an unchecked cast: the map's values are read with get and turned into strings
        // through toString.
        Map<String,Object> item = (Map<String, Object>) items.get(position);
        
        String fdId = item.get("position") == null? "":item.get("position").toString();
        String id = item.get("id") == null? "":item.get("id").toString();
        // A missing name becomes an empty string, so the row shows nothing to highlight.
        String name = item.get("name") == null? "":item.get("name").toString();
        String type = item.get("type") == null? "":item.get("type").toString();
        // "1" shows 专辑 and "0" shows 视频. Any other type clears the label.
        if ("1".equals(type)){
            holder.typeText.setText("专辑");
        }else if ("0".equals(type)){
            holder.typeText.setText("视频");
        }else{
            holder.typeText.setText("");
        }
        // The highlight colour is read from resources on every bind, and the keyword may be
        // whatever update last stored.
        SpannableString spannableString = TextUtil.matcherSearchTitle(context.getResources().getColor(R.color.mainBlue), name, keyword);
        holder.nameText.setText(spannableString);
        return convertView;
    }
    
    /**
     * Caches the row's two text views in the row view's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private static class FuzzyItemHolder {
        TextView nameText;//视频名字
        TextView typeText;//类型
    }
}
