/*
 * Shows a competition's prizes as two kinds of rows built from Maps: award rows and a medal row.
 * getItemViewType chooses the medal type only when the map has a "type" key,
 * onCreateBaseViewHolder builds the holder for that type, and onBindBaseViewHolder tells the kinds
 * apart by holder class. Award rows show an image from the media host, a title built from name and
 * count, and a description; the medal row shows only a title built from medalCount. Both holders
 * size their images from the screen width.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class CompetitionDetailAwardRcvAdapter extends RcvBaseAdapter<Map<String ,Object>> {


    /**
     * View type values returned by getItemViewType and checked in onCreateBaseViewHolder.
     */
    public static final int TYPE_AWARD = 1;
    public static final int TYPE_MEDAL = 2;

    public CompetitionDetailAwardRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public int getItemViewType(int position) {
        Map<String,Object> stringMap = mData.get(position);
        // Only whether the key is present counts; its value, even null, is never read.
        if(stringMap.containsKey("type")){
            return TYPE_MEDAL;
        }
        return TYPE_AWARD;
    }

    /**
     * {awardName":"奖项名称",
     * "awardCount":"奖项个数" ,
     * "awardPath":"奖项图片地址" ,
     * "awardDesc":"奖项描述"}]
     *
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The holder class matches the view type because onCreateBaseViewHolder creates
        // MedalViewHolder only for TYPE_MEDAL and AwardViewHolder otherwise.
        if(holder instanceof AwardViewHolder){
            AwardViewHolder viewHolder = (AwardViewHolder) holder;
            Map<String, Object> map = mData.get(position);
            String awardName = map.get("awardName")==null?"":map.get("awardName").toString();
            String awardCount = map.get("awardCount")==null?"":map.get("awardCount").toString();
            String awardPath = map.get("awardPath")==null?"":map.get("awardPath").toString();
            String awardDesc = map.get("awardDesc")==null?"":map.get("awardDesc").toString();
            GlobalUtil.imageLoad(viewHolder.iv_picture,"https://media.dubbing.example"+awardPath);
            // A name of "Gold" and a count of "3" give "Gold（3名）"; a missing count leaves the
            // brackets around an empty number.
            viewHolder.tv_title.setText(awardName+"（"+awardCount+"名）");
            viewHolder.tv_desc.setText(awardDesc);
        }else{
            MedalViewHolder viewHolder = (MedalViewHolder) holder;
            Map<String, Object> map = mData.get(position);
            String medalCount = map.get("medalCount")==null?"":map.get("medalCount").toString();
            // A medalCount of "10" puts 10 inside the title; a missing value leaves it blank.
            viewHolder.tv_title.setText("排名奖状（前"+medalCount+"名）");
        }

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_MEDAL){
            return new MedalViewHolder(parent, R.layout.item_competition_detail_medal);
        }
        return new AwardViewHolder(parent, R.layout.item_competition_detail_award);
    }

    public static class MedalViewHolder extends BaseViewHolder{

        public TextView tv_title;
        public View iv_pic;
        public View rootView;


        public MedalViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View itemView) {

            this.rootView=itemView;
            tv_title = rootView.findViewById(R.id.tv_title);
            iv_pic = rootView.findViewById(R.id.iv_pic);
            // The medal picture is a square two thirds of the screen width, for example 720 px on
            // a 1080 px wide screen.
            int with = ScreenUtils.getScreenWidth()*2/3;
            LayoutUtils.setLayoutParams(iv_pic,with,with);


        }
    }

    public static class AwardViewHolder extends BaseViewHolder{

        public TextView tv_title;
        public TextView tv_desc;
        public SelectableRoundedImageView iv_picture;
        public View rootView;


        public AwardViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView=itemView;

            tv_title = rootView.findViewById(R.id.tv_title);
            tv_desc = rootView.findViewById(R.id.tv_desc);
            iv_picture = rootView.findViewById(R.id.iv_picture);

            // The award picture is a square half the screen width, for example 540 px on a 1080 px
            // wide screen.
            int w  = ScreenUtils.getScreenWidth()/2;


            LayoutUtils.setLayoutParams(iv_picture,w, w);
        }
    }
}
