/*
 * Binds a mixed search result list of user rows and video or album rows, each a map of loosely
 * typed fields. getItemViewType picks the user layout for type 3 and the video layout for
 * everything else, and onBindBaseViewHolder routes each holder to setUserViewData or setVideoData.
 * The keyword from setKeyWork is highlighted in names. Follow taps go to an OnFollowListener along
 * with the row position, and updateItem then flips that row's follow state. The video cover height
 * is computed once in the constructor and passed to each new video holder.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @ClassName SearchRcvAdapter
 * @Description 搜索适配器
 */
public class SearchRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * TYPE_USER is both a row's type value and the view type returned for it; rows with any other
     * type, or none, use TYPE_NORMAL.
     */
    public static final int TYPE_USER = 3;
    private static final int TYPE_NORMAL = 0;
    /**
     * Cover image height shared by every video holder, fixed at construction.
     */
    private int ivHeight;
    /**
     * Search keyword to highlight; null or empty means names show as plain text, and only rows
     * bound after setKeyWork use a new value.
     */
    private String keyWork;

    public SearchRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);

        // The height is half the display width minus a 12dp side gap, divided by 1.8. For example,
        // a display 1080px wide at density 3 gives (540 - 36) / 1.8 = 280px.
        int screenWidth = DensityUtil.getDisplayWidth(context);
        int padding = DensityUtil.dip2px(context, 12);//视频左右间距
        this.ivHeight = (int) (((((screenWidth / 2) - padding)) / 1.8));
    }

    @Override
    public int getItemViewType(int position) {
        // Only the header position is special here; with no footer or empty handling, mData must
        // have an entry for every other position.
        if (getHeader() != null && position == 0) {
            return HEADER_TYPE;
        }

        int realPosition = getHeader() != null ? position - 1 : position;

        Map<String, Object> map = mData.get(realPosition);
        // type must be an Integer when present; a missing type counts as 0 and gives the normal
        // layout.
        int type = map.get("type") == null ? 0 : (int) map.get("type");

        if (type == TYPE_USER) {
            return TYPE_USER;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_USER) {
            return new UserViewHolder(parent, R.layout.item_search_user);
        } else {
            return new VideoViewHolder(parent, R.layout.item_search_video, ivHeight);
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Any holder that is not a user holder is cast to VideoViewHolder, so a new view type in
        // onCreateBaseViewHolder needs its own branch here.
        if (holder instanceof UserViewHolder) {
            setUserViewData((UserViewHolder) holder, position);
        } else {
            setVideoData((VideoViewHolder) holder, position);
        }
    }

    //视频数据绑定
    private void setVideoData(VideoViewHolder vh, final int position) {
        final Map<String, Object> map = mData.get(position);

        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String name = map.get("name") == null ? "" : map.get("name").toString();
        int playCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");
        final String videoId = (map.get("id") == null ? "" : map.get("id").toString());
        // A missing type defaults to 1, a plain video. Type 2 shows the album flag and makes the
        // tap open the album screen with the same id; any type other than 1 or 2 gets a listener
        // that does nothing.
        final int type = (map.get("type") == null ? 1 : (int) map.get("type"));
        if (type == 2) {//专辑
            vh.iv_flag.setVisibility(View.VISIBLE);
        } else {
            vh.iv_flag.setVisibility(View.GONE);
        }

        GlobalUtil.imageLoad(vh.iv_photo, "https://media.example" + coverPath);

        //播放数判断
        if (playCount > 10000) {
            // Same ten-thousand scaling as the other search list: 123456 becomes 12.3 followed by
            // the suffix, and 20000 becomes 2.0 because the parsed double is concatenated back as
            // text. Counts up to and including 10000 are shown unchanged.
            DecimalFormat decimalFormat = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
            try {
                double count = (Double.parseDouble(decimalFormat.format((double) playCount / (double) 10000L)));
                vh.tv_count.setText(count + "万");
            } catch (NumberFormatException e) {
                vh.tv_count.setText("");
            }
        } else {
            vh.tv_count.setText(playCount + "");
        }

        // A null or empty keyword shows the plain name; otherwise TextUtil.matcherSearchTitle
        // builds a span from the mainPink colour, the name and the keyword.
        if (TextUtils.isEmpty(keyWork)) {
            vh.tv_name.setText(name);
        } else {
            SpannableString spannable = TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainPink), name, keyWork);
            vh.tv_name.setText(spannable);
        }

        //点击跳转到视频播放  type=1   专辑播放  type=2
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    getContext().startActivity(VideoDetailActivity.getJumpIntent(getContext(), videoId));
                } else if (type == 2) {
                    Intent intent = SpecialVideoActivity.getJumpIntent(getContext(), videoId);
                    getContext().startActivity(intent);
                }
            }
        });

    }

    /**
     * Holder for video and album rows; the photo height comes from the adapter's precomputed
     * ivHeight.
     */
    public static class VideoViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_count;
        public TextView iv_flag;
        public TextView tv_name;

        public VideoViewHolder(ViewGroup vg, int res, int height) {
            super(vg, res, height);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            iv_photo = itemView.findViewById(R.id.iv_photo);
            tv_count = itemView.findViewById(R.id.tv_count);
            iv_flag = itemView.findViewById(R.id.iv_flag);
            tv_name = itemView.findViewById(R.id.tv_name);

            // height is not declared in this class, so it is inherited from BaseViewHolder; the
            // photo's layout height is forced to it so all covers match.
            ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
            layoutParams.height = height;
            iv_photo.setLayoutParams(layoutParams);
        }
    }

    //用户数据绑定
    private void setUserViewData(UserViewHolder vh, final int position) {
        final Map<String, Object> item = mData.get(position);
        final String name = item.get("name") == null ? "" : item.get("name").toString();
        // isFollow must be an Integer; any positive value counts as followed, and a missing value
        // counts as not followed.
        final int isFollow = item.get("isFollow") == null ? 0 : (int) item.get("isFollow");
        final String id = item.get("id") == null ? "" : item.get("id").toString();

        // The holder fills the avatar, counts, signature and sex icon itself; the follow button
        // and highlighted name stay here because they depend on adapter state.
        vh.setData(item);

        //关注 判断
        if (isFollow > 0) {
            vh.tv_follow.setText("已关注");
            vh.tv_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d3d5db);
        } else {
            vh.tv_follow.setText("+关注");
            vh.tv_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
        }

        if (TextUtils.isEmpty(keyWork)) {
            vh.tv_user_name.setText(name);
        } else {
            SpannableString spannable = TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainPink), name, keyWork);
            vh.tv_user_name.setText(spannable);
        }

        //点击条目跳转到个人信息中心
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tapped user's home page, passing the current user's id as well.
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), id, SettingUtil.getUserId()));
            }
        });

        // With no listener set, the follow button gets no click handler at all, so
        // setFollowListener has to be called before rows are bound.
        if (followListener == null) return;
        //点击关注
        vh.tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = SettingUtil.getUserId();
                // Blocks following oneself when the signed-in id is known and matches this row's
                // id; otherwise the row id and the bind-time position go to the listener.
                if (userId != null && !"".equals(userId) && id.equals(userId)) {
                    ToastUtil.show("不必关注自己!");
                    return;
                }
                followListener.onFollow(id, position);
            }
        });
    }

    /**
     * Holder for user rows; it fills most of its own views in setData.
     */
    public static class UserViewHolder extends BaseViewHolder {
        public View rootView;
        public PortraitPendantImageView ppv_head;
        public TextView tv_user_name;
        public TextView tv_user_sign;
        public TextView tv_follow;
        public TextView tv_fans_count;
        public TextView tv_work_count;
        public ImageView iv_user_vip;
        private TextView tv_user_no;
        private LinearLayout ll_user_no;

        public UserViewHolder(ViewGroup vg, int res) {
            super(vg, res);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            ppv_head = itemView.findViewById(R.id.ppv_head);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_user_sign = itemView.findViewById(R.id.tv_user_sign);
            tv_follow = itemView.findViewById(R.id.tv_follow);

            tv_fans_count = itemView.findViewById(R.id.tv_fans_count);
            tv_work_count = itemView.findViewById(R.id.tv_work_count);
            iv_user_vip = itemView.findViewById(R.id.iv_user_vip);

            ll_user_no = rootView.findViewById(R.id.ll_user_no);
            tv_user_no = rootView.findViewById(R.id.tv_user_no);
        }

        public void setData(Map<String, Object> map) {
            String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
            String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
            String sign = map.get("signature") == null ? "" : map.get("signature").toString();
            String fansCount = map.get("fansCount") == null ? "0" : map.get("fansCount").toString();
            String workCount = map.get("dubCount") == null ? "0" : map.get("dubCount").toString();
            String sex = map.get("sex") == null ? "0" : map.get("sex").toString();

            String userNo = map.get("userNo") == null ? "" : map.get("userNo").toString();
            String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();

            // The user number row is handled only on screens at least 1080px wide and only when
            // the layout contains it; on narrower screens it keeps its layout visibility.
            if (ScreenUtils.getScreenWidth() >= 1080 && null != ll_user_no) {
                if (TextUtils.isEmpty(userNo)) {
                    ll_user_no.setVisibility(View.GONE);
                } else {
                    ll_user_no.setVisibility(View.VISIBLE);
                    tv_user_no.setText(userNo);
                }
                // A long press copies the user number to the clipboard; returning false leaves the
                // long click unconsumed.
                tv_user_no.setOnLongClickListener(v -> {
                    if(!TextUtils.isEmpty(userNo)) {
                        GeneralUtils.copyContent(MyApplication.getAppContext(), userNo, "ID已复制到剪贴板");
                    }
                    return false;
                });
            }

            ppv_head.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);
            tv_fans_count.setText(fansCount + " 粉丝");
            tv_work_count.setText(workCount + " 作品");

            if (TextUtils.isEmpty(sign)) {
                tv_user_sign.setVisibility(View.GONE);
            } else {
                tv_user_sign.setText(sign);
                tv_user_sign.setVisibility(View.VISIBLE);
            }
            // Sex "1" gets the girl icon; any other value, including the default "0" for a missing
            // entry, gets the boy icon.
            if (TextUtils.equals(sex, "1")) {//女
                GeneralUtils.drawableRight(tv_user_name, R.mipmap.icon_sex_girl_big); } else {
                GeneralUtils.drawableRight(tv_user_name, R.mipmap.icon_sex_boy_big); }
        }
    }

    /**
     * Receives follow taps; when it is null, setUserViewData leaves the follow button without a
     * handler.
     */
    private OnFollowListener followListener;

    public void setFollowListener(OnFollowListener followListener) {
        this.followListener = followListener;
    }

    public interface OnFollowListener {
        void onFollow(String id, int position);
    }

    public void setKeyWork(String keyWork) {
        this.keyWork = keyWork;
    }

    /**
     * Flips the row's isFollow in place, turning any positive value into 0 and 0 or a missing
     * value into 1. It then hands the same map to replace for that position so the button text and
     * background are rebound.
     */
    public void updateItem(int position) {
        Map<String, Object> map = mData.get(position);
        int isFollow = map.get("isFollow") == null ? 0 : (int) map.get("isFollow");
        if (isFollow > 0) {
            map.put("isFollow", 0);
        } else {
            map.put("isFollow", 1);
        }
        replace(map, position);
    }
}
