/*
 * Lists visitors to the current user, showing either the visitor's real profile or an anonymous
 * placeholder chosen by sex. A colored dot marks visits from today, and its color also depends on
 * anonymity and sex. Tapping a row opens the visitor's home page only when the visit is not
 * anonymous and has a creator id.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyVisitorAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public MyVisitorAdapter( Context context,  List<Map<String, Object>> objectMapList) {
        super(context, objectMapList);
    }

    @Override
    public void onBindBaseViewHolder( BaseViewHolder baseViewHolder, int i) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        final Map<String, Object> objectMap = mData.get(i);
        // These three fields use containsKey, while the rest test for null; a missing key yields
        // an empty string.
        String userPic = objectMap.containsKey("headPicture") ? objectMap.get("headPicture").toString() : "";
        String nickName = objectMap.containsKey("userName") ? objectMap.get("userName").toString() : "";
        String context = objectMap.containsKey("context") ? objectMap.get("context").toString() : "";
        // create_time must be a Long; when missing it is 0, which is not today, so the dot stays
        // gray.
        long time = objectMap.get("create_time") == null ? 0 : (long) objectMap.get("create_time");
        final String createId = objectMap.containsKey("create_id") ? objectMap.get("create_id").toString() : "";
        // hideIden "1" means anonymous; a missing value defaults to "0", which is shown and
        // clicked through as a named visitor.
        String isNiming = objectMap.get("hideIden") == null ? "0" : objectMap.get("hideIden").toString();
        String peidianUrl = objectMap.get("levelIcon") == null ? "" : objectMap.get("levelIcon").toString();
        String sex = objectMap.get("sex") == null ? "" : objectMap.get("sex").toString();

        viewHolder.contentView.setText(context);
        viewHolder.timeView.setText(DateUtil.parseDate(time) + "");
        // Only "1" triggers the anonymous look; any value other than "0" or "1" is still drawn as
        // named, but the click check below then rejects it.
        if ("1".equals(isNiming)) {
            //匿名
            //设置性别
            if ("0".equals(sex)) {//男
                viewHolder.nicknameView.setText("神秘先生");
                viewHolder.avatarView.setImageResource(R.mipmap.icon_mr_mystery);
            } else {
                viewHolder.nicknameView.setText("神秘女士");
                viewHolder.avatarView.setImageResource(R.mipmap.icon_mystery_lady);
            }
            // The level icon is hidden and the sex icon removed so a recycled view does not show
            // the previous visitor's badges.
            viewHolder.levelView.setVisibility(View.GONE);
            GeneralUtils.drawableRight(viewHolder.nicknameView, null);
        } else {
            viewHolder.nicknameView.setText(nickName);
            // Avatar and level paths are relative and are joined to the media host; an empty path
            // still produces a request to the bare host.
            GlobalUtil.imageLoadRoundPic(viewHolder.avatarView, "https://media.example" + userPic);
            //佩点
            viewHolder.levelView.setVisibility(View.VISIBLE);
            GlobalUtil.imageLoadNoDefault(viewHolder.levelView, "https://media.example" + peidianUrl);
            //设置性别
            if ("0".equals(sex)) {//0是男，1是女
                //男
                GeneralUtils.drawableRight(viewHolder.nicknameView, R.mipmap.icon_sex_boy_big);
            } else {
                GeneralUtils.drawableRight(viewHolder.nicknameView, R.mipmap.icon_sex_girl_big);
            }
        }

        // Current time in milliseconds, compared with the visit time to decide whether the visit
        // was today.
        String currentDate = new Date().getTime() + "";
        // Today's anonymous visits get red for male and blue otherwise, today's named visits get
        // orange, and older visits are gray whatever their identity.
        if (DateUtil.isSameDayOfMillis(Long.parseLong(currentDate), time)) {
            //是今天的时间
            //设置点的颜色
            if ("1".equals(isNiming)) {
                //匿名的需要区分性别
                if ("0".equals(sex)) {//男
                    viewHolder.pointView.setBackgroundResource(R.drawable.bg_oval_red_ff4954);
                } else {
                    viewHolder.pointView.setBackgroundResource(R.drawable.bg_oval_blue_6400ff);
                }
            } else {
                viewHolder.pointView.setBackgroundResource(R.drawable.bg_oval_orange_ff7d00);
            }
        } else {
            viewHolder.pointView.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
        }

        // The flag is copied to a final local so the click handler can use it.
        final String hideIdentity = isNiming;
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are required, so anonymous visits and visits without a creator
                // id ignore taps.
                if (!TextUtils.isEmpty(createId) && "0".equals(hideIdentity)) {
                    // Opens the visitor's page and passes the logged-in user's id together with
                    // the visitor's id.
                    getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(), createId, SettingUtil.getUserId()));
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder( ViewGroup viewGroup, int i) {
        return new ViewHolder(viewGroup, R.layout.item_myvisitor_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView timeView;
        public TextView pointView;
        public CircleImageView avatarView;
        public TextView nicknameView;
        public TextView contentView;
        public ImageView levelView;

        public ViewHolder( ViewGroup viewGroup, int resId) {
            super(viewGroup, resId);
        }

        @Override
        public void onInitializeView(View view) {
            // Caches the row's views once when the holder is created, so binding does no lookups.
            rootView = view;
            pointView = rootView.findViewById(R.id.v_point);
            avatarView = rootView.findViewById(R.id.iv_user_pic);
            nicknameView = rootView.findViewById(R.id.tv_nickName);
            contentView = rootView.findViewById(R.id.tv_content);
            timeView = rootView.findViewById(R.id.tv_time);
            levelView = rootView.findViewById(R.id.iv_level);
        }
    }
}
