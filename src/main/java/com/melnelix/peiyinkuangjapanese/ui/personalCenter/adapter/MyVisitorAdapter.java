/*
 * Binds visitor records, each a map of string keys, into rows showing an avatar, a nickname with a
 * sex icon, a level badge, content text, a time and a coloured dot. When hideIden is "1" the
 * record is shown anonymously: the placeholder name and picture are chosen by sex, and the level
 * badge is hidden. Other records load the avatar and level icon by appending their stored paths to
 * the media host. The dot is coloured by anonymity and sex for visits made today and is gray for
 * older ones. Tapping a row opens that visitor's home page only when the visitor is not hidden and
 * has an id.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyVisitorAdapter extends RcvBaseAdapter<Map<String,Object>>{

    public MyVisitorAdapter(Context mContext, List<Map<String, Object>> mItems) {
        super(mContext, mItems);
    }

    /**
     * Holds the row's views, which onInitializeView looks up once from the layout.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView v_point;
        public CircleImageView iv_user_pic;
        public TextView tv_nickName;
        public TextView tv_content;
        public TextView tv_time;
        public ImageView iv_level;

        public ViewHolder(ViewGroup viewGroup, int layoutId) {
            super(viewGroup, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            v_point = rootView.findViewById(R.id.v_point);
            iv_user_pic = this.rootView.findViewById(R.id.iv_user_pic);
            tv_nickName = this.rootView.findViewById(R.id.tv_nickName);
            tv_content = this.rootView.findViewById(R.id.tv_content);
            tv_time = this.rootView.findViewById(R.id.tv_time);
            iv_level = this.rootView.findViewById(R.id.iv_level);
        }
    }
    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int i) {
        final ViewHolder viewHolder = (ViewHolder)baseViewHolder;
        final Map<String,Object> mDataMap=mData.get(i);
        String headPicture;
        String userName;
        String context;
        long create_time;
        String create_id;
        String hideIden;
        String levelIcon=""; //等级图标
        String sex;//性别

        // For headPicture, userName, context and create_id, an absent key yields an empty string.
        if (mDataMap.containsKey("headPicture")) {
            headPicture = mDataMap.get("headPicture").toString();
        } else {
            headPicture = "";
        }
        if (mDataMap.containsKey("userName")) {
            userName = mDataMap.get("userName").toString();
        } else {
            userName = "";
        }
        if (mDataMap.containsKey("context")) {
            context = mDataMap.get("context").toString();
        } else {
            context = "";
        }

        // A missing or null create_time becomes 0, which is still formatted as a date and does not
        // count as today, so the dot is gray. A stored value must be a boxed Long to pass this
        // cast.
        if(mDataMap.get("create_time")==null ){
            create_time = 0l;
        }else{
            create_time = (Long) mDataMap.get("create_time");
        }

        if (mDataMap.containsKey("create_id")) {
            create_id = mDataMap.get("create_id").toString();
        } else {
            create_id = "";
        }
        // A missing hideIden counts as "0", a visible profile, which also allows the click-through
        // below.
        if (mDataMap.get("hideIden") == null) {
            hideIden = "0";
        } else {
            hideIden = mDataMap.get("hideIden").toString();
        }

        levelIcon = mDataMap.get("levelIcon") == null?"":mDataMap.get("levelIcon").toString();
        sex = mDataMap.get("sex") == null?"":mDataMap.get("sex").toString();

        viewHolder.tv_content.setText(context);
        viewHolder.tv_time.setText(""+ DateUtil.parseDate(create_time));
        // This is the copy of hideIden that the click listener reads.
        String finalHideIden = hideIden;
        // In the anonymous branch, sex "0" picks the male placeholder. Any other value, including
        // an empty one, picks the female placeholder.
        if ("1".equals(hideIden)) {
            if ("0".equals(sex)) {
                viewHolder.tv_nickName.setText("神秘先生");
                viewHolder.iv_user_pic.setImageResource(R.mipmap.icon_mr_mystery);
            } else {
                viewHolder.tv_nickName.setText("神秘女士");
                viewHolder.iv_user_pic.setImageResource(R.mipmap.icon_mystery_lady);
            }
            viewHolder.iv_level.setVisibility(View.GONE);
            // The right drawable is cleared so that a recycled row does not keep a sex icon on the
            // placeholder name.
            GeneralUtils.drawableRight(viewHolder.tv_nickName,null);
        } else {
            viewHolder.tv_nickName.setText(userName);
            GlobalUtil.imageLoadRoundPic(viewHolder.iv_user_pic,"https://media.example"+headPicture );
            // The badge must be made visible again because the anonymous branch sets it to GONE on
            // holders that may be reused here.
            viewHolder.iv_level.setVisibility(View.VISIBLE);
            GlobalUtil.imageLoadNoDefault(viewHolder.iv_level,"https://media.example"+levelIcon );
            if ("0".equals(sex)) {
                GeneralUtils.drawableRight(viewHolder.tv_nickName,R.mipmap.icon_sex_boy_big);
            } else {
                GeneralUtils.drawableRight(viewHolder.tv_nickName,R.mipmap.icon_sex_girl_big);
            }
        }

        // The current time in milliseconds is compared with create_time to find visits made on the
        // same day.
        if (DateUtil.isSameDayOfMillis(new Date().getTime(),create_time)) {
            if ("1".equals(hideIden)) {
                if ("0".equals(sex)) {
                    viewHolder.v_point.setBackgroundResource(R.drawable.bg_oval_red_ff4954);
                } else {
                    viewHolder.v_point.setBackgroundResource(R.drawable.bg_oval_blue_6400ff);
                }
            } else {
                viewHolder.v_point.setBackgroundResource(R.drawable.bg_oval_orange_ff7d00);
            }

        } else {
            // Visits made before today all get the same gray dot, whatever their anonymity or sex.
            viewHolder.v_point.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
        }
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check needs exactly "0", so a hideIden such as "2" still shows the real name
                // but disables the click-through.
                if (!TextUtils.isEmpty(create_id) && "0".equals(finalHideIden)) {
                    getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), create_id, SettingUtil.getUserId()));
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MyVisitorAdapter.ViewHolder(parent, R.layout.item_myvisitor_list);
    }
}
