/*
 * Shows a competition's prizes in a read-only list that mixes two row kinds, each built from a
 * map. A map that contains the key "type" becomes a certificate row showing how many top ranks
 * receive it. Any other map becomes an award card with a picture, the name with its count, and a
 * description. getItemViewType picks the kind, onCreateBaseViewHolder builds the matching holder,
 * and onBindBaseViewHolder fills it according to the holder's class.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class CompetitionDetailAwardRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public CompetitionDetailAwardRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * Award card holder whose picture is a square half the screen width. A 1080 px screen, for
     * example, gives 540 x 540.
     */
    public static class AwardViewHolder extends BaseViewHolder {
        public View rootView;

        public TextView titleText;
        public TextView descText;
        public SelectableRoundedImageView pictureView;

        public AwardViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;

            titleText = this.rootView.findViewById(R.id.tv_title);
            descText = this.rootView.findViewById(R.id.tv_desc);
            pictureView = this.rootView.findViewById(R.id.iv_picture);

            int aWidth = ScreenUtils.getScreenWidth() / 2;
            int aHeight = aWidth ;
            LayoutUtils.setLayoutParams(pictureView, aWidth, aHeight);
        }
    }

    /**
     * Certificate row holder whose picture is a square two thirds of the screen width. A 1080 px
     * screen, for example, gives 1080 * 2 / 3 = 720, so 720 x 720.
     */
    public static class MedalViewHolder extends BaseViewHolder {
        public View rootView;

        public TextView titleText;
        public View medalPicture;


        public MedalViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;

            titleText = this.rootView.findViewById(R.id.tv_title);
            medalPicture = this.rootView.findViewById(R.id.iv_pic);

            int aWidth = ScreenUtils.getScreenWidth() * 2 / 3;
            int aHeight = aWidth ;
            LayoutUtils.setLayoutParams(medalPicture, aWidth, aHeight);

        }
    }

    /**
     * Only the presence of the "type" key counts, not its value. A map holding "type" mapped to
     * null still returns 2, and every other map returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        Map item = mData.get(position);

        if(item.containsKey("type")){
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The branch is chosen by the holder's class rather than by view type. It therefore relies
        // on onCreateBaseViewHolder pairing type 2 with MedalViewHolder and any other type with
        // AwardViewHolder.
        if (holder instanceof AwardViewHolder) {
            AwardViewHolder viewHolder = (AwardViewHolder)holder;
            Map item = mData.get(position);

            // A missing key or null value becomes "", so a card with no awardPath loads only the
            // host prefix as its URL.
            String awardName = item.get("awardName") == null?"":item.get("awardName").toString();
            String awardCount = item.get("awardCount") == null?"":item.get("awardCount").toString();
            String awardPath = item.get("awardPath") == null?"":item.get("awardPath").toString();
            String awardDesc = item.get("awardDesc") == null?"":item.get("awardDesc").toString();
            GlobalUtil.imageLoad(viewHolder.pictureView, "https://static.example" + awardPath);
            // For example, awardName "A" with awardCount 3 shows as "A（3名）". A missing count shows
            // as "A（名）".
            viewHolder.titleText.setText(awardName + "（" + awardCount + "名）");
            viewHolder.descText.setText(awardDesc);
        } else {
            MedalViewHolder viewHolder = (MedalViewHolder)holder;
            Map item = mData.get(position);

            String medalCount = item.get("medalCount") == null?"":item.get("medalCount").toString();
            // For example, a medalCount of 10 shows as "排名奖状（前10名）".
            viewHolder.titleText.setText("排名奖状（前" + medalCount + "名）");
        }
    }

    /**
     * Mirrors getItemViewType: type 2 builds the certificate layout, and any other value builds
     * the award card layout.
     */
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 2){
            return new MedalViewHolder(parent, R.layout.item_competition_detail_medal);
        } else {
            return new AwardViewHolder(parent, R.layout.item_competition_detail_award);
        }
    }

}
