/*
 * Shows mixed search results, user rows and video rows, from string-keyed maps, and highlights the
 * search keyword in their names. getItemViewType reads the integer "type": 3 means a user row, and
 * any other value or none means a video row, with 111 reserved for a header at position 0.
 * onBindBaseViewHolder routes user holders to bindUser and all others to bindVideo. Follow taps go
 * out through OnFollowListener, and toggleFollow flips the stored flag and redraws that row. All
 * video covers share one height computed in the constructor.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class SearchRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Cover height in pixels, shared by every video holder.
     */
    private int itemHeight;

    public SearchRcvAdapter(@NonNull Context context, List list) {
        super(context, list);
        int width = DensityUtil.getDisplayWidth(context);
        int dp12 = DensityUtil.dip2px(context, 12f);
        // Half the display width, less 12dp, divided by 1.8. For example, 1080px wide with 12dp =
        // 36px gives (540 - 36) / 1.8 = 280. The width / 2 step is integer division, so an odd
        // width drops half a pixel first.
        itemHeight = (int) (((width / 2) - dp12) / 1.8);
    }

    /**
     * Must be set before rows bind, because bindUser attaches the follow click handler only when a
     * listener is present at bind time.
     */
    public void setListener(OnFollowListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty turns highlighting off; a change only shows on rows bound afterwards.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private String keyword;

    /**
     * With a header, positions shift down by one before the lookup. The "type" value is cast
     * straight to int, so it must be stored as an Integer.
     */
    @Override
    public int getItemViewType(int position) {
        if (getHeader() != null) {
            if (position == 0) {
                return 111;
            }
        }

        int realPosition = getHeader() == null ? position : position - 1;
        Map<String, Object> map = (Map<String, Object>) mData.get(realPosition);
        int type = map.get("type") == null ? 0 : (int) map.get("type");
        if (type == 3) {
            return 3;
        }
        return 0;
    }

    /**
     * Any holder that is not a UserViewHolder is cast to VideoViewHolder. Both bind methods index
     * mData with the position as passed, without the header shift.
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            bindUser((UserViewHolder) holder, position);
        } else {
            bindVideo((VideoViewHolder) holder, position);
        }

    }

    @NonNull
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder baseViewHolder;
        // Type 3 gets the user layout; 0 and the header type 111 get the video layout, sized by
        // itemHeight.
        if (viewType == 3) {
            baseViewHolder = new UserViewHolder(viewGroup, R.layout.item_search_user);
        } else {
            baseViewHolder = new VideoViewHolder(viewGroup, R.layout.item_search_video, itemHeight);
        }
        return baseViewHolder;
    }

    /**
     * Draws a user row's follow state, highlighted name and tap handlers; the rest of the row is
     * filled by UserViewHolder.bindData.
     */
    private void bindUser(UserViewHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) mData.get(position);
        String name = map.get("name") == null ? "" : map.get("name").toString();
        int isFollow = map.get("isFollow") == null ? 0 : (int) map.get("isFollow");
        String id = map.get("id") == null ? "" : map.get("id").toString();
        holder.bindData(map);

        // Any positive isFollow counts as followed; a missing value or 0 shows the follow button.
        if (isFollow > 0) {
            holder.followText.setText("已关注");
            holder.followText.setBackgroundResource(R.drawable.bg_radius50_gray_d3d5db);
        } else {
            holder.followText.setText("+关注");
            holder.followText.setBackgroundResource(R.drawable.bg_radius50_mainpink);
        }
        // With a keyword, the name goes with the main pink color to TextUtil.matcherSearchTitle,
        // and the returned span is shown instead of plain text.
        if (TextUtils.isEmpty(keyword)) {
            holder.nameText.setText(name);
        } else {
            int colors = GeneralUtils.getColors(R.color.mainPink);
            SpannableString ssb = TextUtil.matcherSearchTitle(colors, name, keyword);
            holder.nameText.setText(ssb);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens that user's home page, passing the logged-in user's id as well.
                getContext().startActivity(OtherPeopleHomePageActivity.newIntent(
                        getContext(), id, SettingUtil.getUserId()));
            }
        });
        // With no listener set, a follow tap on this row does nothing unless a handler remains
        // from an earlier bind of the same holder.
        if (listener != null) {
            holder.followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = SettingUtil.getUserId();
                    // Tapping follow on one's own row shows a toast instead of calling the
                    // listener. With no logged-in id (null or empty), every tap goes to the
                    // listener.
                    if (userId != null && !"".equals(userId) && id.equals(userId)) {
                        ToastUtil.show("不必关注自己!");
                    } else {
                        // The position passed here is the one captured at bind time; toggleFollow
                        // takes the same position to update this row.
                        listener.onFollowClick(id, position);
                    }
                }

            });
        }
    }

    /**
     * A missing "type" defaults to 1 here, unlike getItemViewType where it defaults to 0, so such
     * rows open the video detail screen.
     */
    private void bindVideo(VideoViewHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) mData.get(position);

        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String name = map.get("name") == null ? "" : map.get("name").toString();
        int playCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");
        String id = map.get("id") == null ? "" : map.get("id").toString();
        int type = map.get("type") == null ? 1 : (int) map.get("type");

        // Only type 2 shows the flag view.
        if (type == 2) {
            holder.flagText.setVisibility(View.VISIBLE);
        } else {
            holder.flagText.setVisibility(View.GONE);
        }

        GlobalUtil.imageLoad(holder.coverImage, "https://cdn.example" + coverPath);
        // Above 10000 the count is shown in 万 with at most one decimal. For example, 15000 gives
        // "1.5" and shows "1.5万", while 20000 gives "2", which parses to 2.0 and shows "2.0万". The
        // pattern uses the default locale's symbols; if the formatted text does not parse as a
        // double, the count is left blank. Exactly 10000 shows "10000".
        if (playCount > 10000) {
            try {
                DecimalFormat decimalFormat = new DecimalFormat(".#");
                holder.countText.setText(Double.parseDouble(decimalFormat.format((double) playCount / 10000)) + "万");
            } catch (NumberFormatException e) {
                holder.countText.setText("");
            }
        } else {
            holder.countText.setText("" + playCount);
        }
        if (TextUtils.isEmpty(keyword)) {
            holder.nameText.setText(name);
        } else {
            int colors = GeneralUtils.getColors(R.color.mainPink);
            SpannableString ssb = TextUtil.matcherSearchTitle(colors, name, keyword);
            holder.nameText.setText(ssb);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens video detail and type 2 opens the special video screen; any other
                // type does nothing on tap.
                if (type == 1) {
                    getContext().startActivity(VideoDetailActivity.getStartIntent(getContext(), id));
                } else if (type == 2) {
                    Intent intent = SpecialVideoActivity.getStartIntent(getContext(), id);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Holds a video row's views; its cover height comes from the height given to the base
     * constructor.
     */
    public static class VideoViewHolder extends BaseViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView flagText;
        public TextView nameText;
        public TextView countText;


        public VideoViewHolder(@NonNull ViewGroup parent, int layoutId, int height) {
            super(parent, layoutId, height);
        }


        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.iv_photo);
            countText = itemView.findViewById(R.id.tv_count);
            flagText = itemView.findViewById(R.id.iv_flag);
            nameText = itemView.findViewById(R.id.tv_name);

            // Overrides the layout's cover height with the inherited height field, which the
            // adapter supplies as itemHeight.
            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            layoutParams.height = height;
            coverImage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holds a user row. bindData fills everything except the name text, follow button and click
     * handlers, which bindUser sets.
     */
    public static class UserViewHolder extends BaseViewHolder {
        public View itemView;
        public PortraitPendantImageView avatar;
        public ImageView vipIcon;
        public TextView nameText;
        public TextView signText;
        public TextView followText;
        public TextView fansText;
        public TextView worksText;
        private LinearLayout noLayout;
        private TextView noText;


        public UserViewHolder(@NonNull ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }


        /**
         * Missing counts default to "0", and a missing sex defaults to "0", which falls to the boy
         * icon below.
         */
        public void bindData(Map<String, Object> map) {
            String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
            String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
            String sign = map.get("signature") == null ? "" : map.get("signature").toString();
            String dubCount = map.get("dubCount") == null ? "0" : map.get("dubCount").toString();
            String fansCount = map.get("fansCount") == null ? "0" : map.get("fansCount").toString();
            String sex = map.get("sex") == null ? "0" : map.get("sex").toString();
            String userNo = map.get("userNo") == null ? "" : map.get("userNo").toString();
            String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();

            // The user number row is updated only on screens at least 1080 pixels wide, and only
            // if the layout contains it. Otherwise its visibility stays as the layout or an
            // earlier bind left it.
            if (ScreenUtils.getScreenWidth() >= 1080) {
                if (noLayout != null) {
                    if (TextUtils.isEmpty(userNo)) {
                        noLayout.setVisibility(View.GONE);
                    } else {
                        noLayout.setVisibility(View.VISIBLE);
                        noText.setText(userNo + "");
                    }
                    // A long press copies a non-empty number to the clipboard with a confirmation
                    // text; returning false leaves the event unconsumed.
                    noText.setOnLongClickListener(v -> {
                        if (!TextUtils.isEmpty(userNo)) {
                            String info = "ID已复制到剪贴板";
                            GeneralUtils.copyContent(MyApplication.getAppContext(), userNo, info);
                        }
                        return false;
                    });
                }

            }
            // Loads the head picture, level icon and frame paths together into the pendant view.
            avatar.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);
            fansText.setText(fansCount + " 粉丝");
            worksText.setText(dubCount + " 作品");
            if (TextUtils.isEmpty(sign)) {
                signText.setVisibility(View.GONE);
            } else {
                signText.setText(sign);
                signText.setVisibility(View.VISIBLE);
            }

            // Only "1" shows the girl icon; every other value, including the default, shows the
            // boy icon.
            if (TextUtils.equals(sex, "1")) {
                GeneralUtils.drawableRight(nameText, R.mipmap.icon_sex_girl_big);
            } else {
                GeneralUtils.drawableRight(nameText, R.mipmap.icon_sex_boy_big);
            }
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            //画面
            avatar = itemView.findViewById(R.id.ppv_head);

            // nameText 其实是 用户名
            nameText = itemView.findViewById(R.id.tv_user_name);
            signText = itemView.findViewById(R.id.tv_user_sign);
            followText = itemView.findViewById(R.id.tv_follow);
            fansText = itemView.findViewById(R.id.tv_fans_count);
            worksText = itemView.findViewById(R.id.tv_work_count);
            vipIcon = itemView.findViewById(R.id.iv_user_vip);
            noLayout = itemView.findViewById(R.id.ll_user_no);
            noText = itemView.findViewById(R.id.tv_user_no);
        }
    }

    private OnFollowListener listener;

    /**
     * Flips the row's isFollow between 0 and 1 in the stored map itself, then passes the map to
     * replace for the same position so the row redraws with the new button. For example, 1 becomes
     * 0, and a missing value or 0 becomes 1. isFollow must be an Integer for the cast.
     */
    public void toggleFollow(int position) {
        Map<String, Object> map = (Map<String, Object>) mData.get(position);
        int isFollow = map.get("isFollow") == null ? 0 : (int) map.get("isFollow");
        if (isFollow > 0) {
            map.put("isFollow", 0);
        } else {
            map.put("isFollow", 1);
        }
        this.replace(map, position);
    }

    /**
     * Receives the tapped user's id and the row position from bindUser.
     */
    public interface OnFollowListener {
        void onFollowClick(String id, int position);
    }
}
