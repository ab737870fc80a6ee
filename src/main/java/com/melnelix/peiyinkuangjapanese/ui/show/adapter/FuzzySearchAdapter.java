/*
 * Backs a ListView of fuzzy search suggestions, each a map with an id, a name and a numeric type
 * code. getView labels the type and highlights the keyword inside the name in the main pink color
 * through TextUtil. On tap, it opens an album, video or user screen depending on the type.
 * setListChange swaps the results and keyword together and then refreshes, so the highlighting
 * always matches the data shown.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

/**
 * 搜索模糊的adapter
 */
public class FuzzySearchAdapter extends BaseAdapter {

    private List list;
    private Context context;
    /**
     * Matched against each name for highlighting; setKeyWord changes it without notifying, so rows
     * pick it up only when they are next bound.
     */
    private String keyWord;

    public FuzzySearchAdapter(Context context,List list,String keyWord){
        this.context =context;
        this.list =list;
        this.keyWord =keyWord;
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHodler hodler ;
        View view ;
        // Inflates and caches the views in the tag only when no recycled row is given, and
        // otherwise reuses the cached holder.
        if(convertView ==null){
            hodler =new ViewHodler();
            view = View.inflate(context, R.layout.item_fuzzy_search,null);
            hodler.tvName =view.findViewById(R.id.tv_name);
            hodler.tvType =view.findViewById(R.id.tv_type);
            view.setTag(hodler);
        }else{
            hodler=(ViewHodler) convertView.getTag();
            view =convertView;
        }
        Map map =(Map) list.get(i);
        String id =map.get("id")==null?"":map.get("id").toString();
        String name =map.get("name")==null?"":map.get("name").toString();
        // type stays empty when the key is missing, which gives an empty label and makes a tap on
        // the row do nothing.
        String type ="";
        if(map.get("type") != null){
            type =map.get("type").toString();
        }

        //搜索类型 1-视频 2-专辑 3-用户

        if("2".equals(type)){
            hodler.tvType.setText("专辑");
        }else if("1".equals(type)){
            hodler.tvType.setText("视频");
        }else if("3".equals(type)){
            hodler.tvType.setText("用户");
        }else{
            hodler.tvType.setText("");
        }
        // The highlight color is resolved from resources on every bind, and the span is built from
        // the current keyword.
        SpannableString spannableString =TextUtil.matcherSearchTitle(context.getResources().getColor(R.color.mainPink),name,keyWord);
        hodler.tvName.setText(spannableString);
        // The anonymous listener needs effectively final locals; type is reassigned above and so
        // cannot be captured itself.
        String finalType = type;
        String finalId = id;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if("2".equals(finalType)){
                    context.startActivity(SpecialVideoActivity.getJumpIntent(context,finalId));
                }else if("1".equals(finalType)){
                    context.startActivity(VideoDetailActivity.getJumpIntent(context,finalId));
                }else if("3".equals(finalType)){
                    // For a user result, the home page receives the matched user's id and the
                    // current user's id.
                    context.startActivity(OtherPeopleHomePageActivity
                            .getJumpIntent(context, finalId,SettingUtil.getUserInfo(context).getUserId()));
                }
            }
        });
        return view;
    }

    /**
     * Holds the two text views cached in each row's tag.
     */
    private class ViewHodler {
        TextView tvName;
        TextView tvType;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Replaces the list reference rather than copying it, then notifies so that visible rows
     * rebind with the new data and keyword.
     */
    public void setListChange(List list,String keyWord){
        this.list =list;
        this.keyWord =keyWord;
        notifyDataSetChanged();
    }
}
