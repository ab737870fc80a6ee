/*
 * Shows a user's recommendations of one of two kinds, selected by currType. Type 0 shows
 * recommended dubbing works with cover, counts and a link to the work's detail screen. Type 1
 * shows recommended users with avatar, level, gender icon and a link to their home page. Data is a
 * list of maps that can be replaced whole or appended to. Each row shows an audit tag (passed, in
 * review or rejected with a reason) and the recommendation time.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("WrongConstant")
public class UserRecommendListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Map<String, Object>> mapList;
    private LayoutInflater inflate;
    /**
     * Decides both the layout inflated in onCreateViewHolder and the branch taken in
     * onBindViewHolder, so the two must agree for the casts there to hold.
     */
    private int currType = 0;//0:配音推荐，1：达人推荐

    public UserRecommendListAdapter(Context context, int type) {
        this.context = context;
        currType = type;
        inflate = LayoutInflater.from(context);
    }

    /**
     * Uses the caller's list directly rather than a copy, so later appends also grow that list.
     */
    public UserRecommendListAdapter(Context context, List<Map<String, Object>> mapList) {
        this.context = context;
        this.mapList = mapList;
        inflate = LayoutInflater.from(context);
    }

    public UserRecommendListAdapter(Context context) {
        this.context = context;
        inflate = LayoutInflater.from(context);
    }

    public void addAllData(List<Map<String, Object>> mapList) {
        if (this.mapList == null) {
            this.mapList = new ArrayList<>();
        }

        // Takes the count before appending so the insert range starts at the first new row.
        // Example: 10 rows plus 5 new ones notifies an insert of 5 at position 10.
        int start = getItemCount();
        // Passing null throws here, after a null internal list has already been replaced by an
        // empty one.
        this.mapList.addAll(mapList);
        notifyItemRangeInserted(start, mapList.size());
    }

    public void addOneData(Map<String, Object> map) {
        if (this.mapList == null) {
            this.mapList = new ArrayList<>();
        }

        // The new row's position is the old size, for example position 3 when three rows existed.
        int start = this.mapList.size();
        this.mapList.add(map);
        notifyItemInserted(start);
    }

    @Override
    public int getItemCount() {
        return mapList == null ? 0 : mapList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types other than 0 and 1 fall back to the user (master) layout.
        if (currType == 1) {
            return new MasterViewHolder(inflate.inflate(R.layout.item_user_master_command_list, parent, false));
        } else if (currType == 0) {
            return new DubViewHolder(inflate.inflate(R.layout.item_user_dub_commandlist, parent, false));
        } else {
            return new MasterViewHolder(inflate.inflate(R.layout.item_user_master_command_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, Object> dataInfo = mapList.get(position);
        String userName = dataInfo.get("userName") == null ? "" : dataInfo.get("userName").toString();
        String signature = dataInfo.get("signature") == null ? "" : dataInfo.get("signature").toString();
        String desc = dataInfo.get("rejectDesc") == null ? "" : dataInfo.get("rejectDesc").toString();
        String userId = dataInfo.get("userId") == null ? "" : dataInfo.get("userId").toString();
        // auditStatus must be an Integer and createTime a Long, because the casts unbox them. A
        // missing status counts as 1, in review, and a missing time becomes 0.
        int auditStatus = dataInfo.get("auditStatus") == null ? 1 : (int) dataInfo.get("auditStatus");
        long createTime = dataInfo.get("createTime") == null ? 0l : (long) dataInfo.get("createTime");//推荐时间
        // A missing sex counts as "1", which picks the girl icon below.
        String sex = dataInfo.get("sex") == null ? "1" : dataInfo.get("sex").toString(); //1是女

        if (currType == 1) {
            String headPicPath = dataInfo.get("headPicture") == null ? "" : dataInfo.get("headPicture").toString();
            String levelIcon = dataInfo.get("levelIcon") == null ? "" : dataInfo.get("levelIcon").toString();
            ((MasterViewHolder) holder).tv_user_name.setText(userName);
            ((MasterViewHolder) holder).tv_user_sign.setText(signature);

            // Both images load from a fixed host prefix joined to the stored path.
            GlobalUtil.imageLoad(((MasterViewHolder) holder).iv_head_pic, "https://cdn.example" + headPicPath);
            GlobalUtil.imageLoad(((MasterViewHolder) holder).iv_level, "https://cdn.example" + levelIcon);

            if (sex.equals("1")) {
                GeneralUtils.drawableRight(((MasterViewHolder) holder).tv_user_name, R.mipmap.icon_sex_girl_big);
            } else {
                GeneralUtils.drawableRight(((MasterViewHolder) holder).tv_user_name, R.mipmap.icon_sex_boy_big);
            }

            ((MasterViewHolder) holder).tv_time.setText("推荐时间：" + DateUtil.longToString(createTime, "yyyy-MM-dd HH:mm"));

            // The audit status sets the tag text and color. 0 means passed and hides the
            // description. 1 means in review and shows a fixed notice. Any other value means
            // rejected and shows rejectDesc as the reason.
            if (auditStatus == 0) {
                ((MasterViewHolder) holder).tv_tag.setText("已通过");
                ((MasterViewHolder) holder).tv_tag.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_green_36cc95));
                ((MasterViewHolder) holder).tv_desc.setVisibility(View.GONE);
            } else if (auditStatus == 1) {
                ((MasterViewHolder) holder).tv_tag.setText("审核中");
                ((MasterViewHolder) holder).tv_tag.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_yellow_ff9f43));
                ((MasterViewHolder) holder).tv_desc.setText("正在审核中，审核结果请留意系统通知");
                ((MasterViewHolder) holder).tv_desc.setVisibility(View.VISIBLE);
            } else {
                ((MasterViewHolder) holder).tv_tag.setText("未通过");
                ((MasterViewHolder) holder).tv_tag.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_red_ff4954));
                ((MasterViewHolder) holder).tv_desc.setText("未通过原因：" + desc);
                ((MasterViewHolder) holder).tv_desc.setVisibility(View.VISIBLE);
            }

            ((MasterViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the recommended user's home page and also passes the signed-in user's
                    // id, read from SettingUtil at click time.
                    context.startActivity(OtherPeopleHomePageActivity.getJumpIntent(context, userId, SettingUtil.getUserInfo(context).getUserId()));
                }
            });
        } else if (currType == 0) {
            // Counts default to "0" so the count views never show an empty string.
            String coverPath = dataInfo.get("coverPath") == null ? "" : dataInfo.get("coverPath").toString();
            String videoName = dataInfo.get("videoName") == null ? "" : dataInfo.get("videoName").toString();
            String userNameDub = dataInfo.get("userName") == null ? "" : dataInfo.get("userName").toString();
            String likeCount = dataInfo.get("praiseCount") == null ? "0" : dataInfo.get("praiseCount").toString();
            String commentCount = dataInfo.get("commentCount") == null ? "0" : dataInfo.get("commentCount").toString();
            String dubId = dataInfo.get("dubId") == null ? "" : dataInfo.get("dubId").toString();

            GlobalUtil.imageLoad(((DubViewHolder) holder).iv, "https://cdn.example" + coverPath);
            ((DubViewHolder) holder).tv_name.setText(videoName);
            ((DubViewHolder) holder).tv_dub_author.setText(userNameDub + "的作品");
            ((DubViewHolder) holder).tv_time.setText("推荐时间：" + DateUtil.longToString(createTime, "yyyy-MM-dd HH:mm"));
            ((DubViewHolder) holder).tv_comment_count.setText(commentCount);
            ((DubViewHolder) holder).tv_like_count.setText(likeCount);

            if (auditStatus == 0) {
                ((DubViewHolder) holder).tv_tag.setText("已通过");
                ((DubViewHolder) holder).tv_tag.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_green_36cc95));
                ((DubViewHolder) holder).tv_desc.setVisibility(View.GONE);
            } else if (auditStatus == 1) {
                ((DubViewHolder) holder).tv_tag.setText("审核中");
                ((DubViewHolder) holder).tv_tag.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_yellow_ff9f43));
                ((DubViewHolder) holder).tv_desc.setText("正在审核中，审核结果请留意系统通知");
                ((DubViewHolder) holder).tv_desc.setVisibility(View.VISIBLE);
            } else {
                ((DubViewHolder) holder).tv_tag.setText("未通过");
                ((DubViewHolder) holder).tv_tag.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_red_ff4954));
                ((DubViewHolder) holder).tv_desc.setText("未通过原因：" + desc);
                ((DubViewHolder) holder).tv_desc.setVisibility(View.VISIBLE);
            }

            ((DubViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen of the recommended work by its dubId, which may be
                    // empty when the map lacks it.
                    context.startActivity(UserDubVideoDetailActivity.getJumpIntent(context, dubId));
                }
            });
        }
    }

    /**
     * Replaces the backing list by reference and rebinds everything. Passing null makes the list
     * empty.
     */
    public void setDataList(List<Map<String, Object>> mapList) {
        this.mapList = mapList;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one recommended-user row, found once when the row is created.
     */
    public static class MasterViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CircleImageView iv_head_pic;
        public ImageView iv_level;
        public TextView tv_user_name;
        public TextView tv_user_sign;
        public TextView tv_tag;
        public TextView tv_time;
        public RelativeLayout rl_user;
        public TextView tv_desc;

        public MasterViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            iv_level = rootView.findViewById(R.id.iv_level);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tv_user_sign = rootView.findViewById(R.id.tv_user_sign);
            tv_tag = rootView.findViewById(R.id.tv_tag);
            tv_time = rootView.findViewById(R.id.tv_time);
            rl_user = rootView.findViewById(R.id.rl_user);
            tv_desc = rootView.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Holds the views of one recommended-dubbing row, including the like and comment counters.
     */
    public static class DubViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv;
        public TextView tv_name;
        public TextView tv_dub_author;
        public TextView tv_tag;
        public TextView tv_like_count;
        public TextView tv_comment_count;
        public TextView tv_time;
        public TextView tv_desc;

        public DubViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            iv = rootView.findViewById(R.id.iv);
            tv_name = rootView.findViewById(R.id.tv_name);
            tv_dub_author = rootView.findViewById(R.id.tv_dub_author);
            tv_tag = rootView.findViewById(R.id.tv_tag);
            tv_like_count = rootView.findViewById(R.id.tv_like_count);
            tv_comment_count = rootView.findViewById(R.id.tv_comment_count);
            tv_time = rootView.findViewById(R.id.tv_time);
            tv_desc = rootView.findViewById(R.id.tv_desc);
        }
    }

    public void setCurrType(int type) {
        // Only stores the type and triggers no refresh. Set it before rows are created, since
        // holders are built and cast according to this value.
        currType = type;
    }
}
