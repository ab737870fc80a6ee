/*
 * Shows a user's recommendations, either dubbing videos or users, in one RecyclerView adapter
 * whose mode is fixed by the viewType given at construction. Both modes read the same map keys for
 * name, time, audit status and reject reason. Each then fills a mode-specific holder with a status
 * tag, a description line, and a click that opens the video detail screen or the user's home page.
 * Data arrives either as a full replacement through setData or in pages through appendData, and
 * getItemCount treats a null list as empty.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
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

    private LayoutInflater inflater;
    private Context context;
    private List<Map<String ,Object>> dataList;
    /**
     * Set once in the constructor with no setter. It drives both holder creation and binding in
     * place of RecyclerView's per-item view type.
     */
    private int viewType = 0; //0配音视频  1用户
    public UserRecommendListAdapter(Context context,int viewType){
        this.context = context;
        this.viewType = viewType;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Adds a page to the end. start is the count before the addition, so with 10 rows and 5 new
     * ones, rows 10 to 14 are announced as inserted and the existing rows are not redrawn. A null
     * list is created first so the first page can also come through here.
     */
    public void appendData(List<Map<String, Object>> appendList) {
        if(dataList == null) {
            dataList = new ArrayList<>();
        }
        int start = getItemCount();
        dataList.addAll(appendList);
        notifyItemRangeInserted(start, appendList.size());
    }

    /**
     * Keeps the caller's own list object, which may be null, and redraws everything. Later changes
     * the caller makes to that list are not announced to the view.
     */
    public void setData(List<Map<String, Object>> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseHolder, int position) {
        // Every field has a fallback so a missing key never yields null text. An absent
        // auditStatus counts as 1 (under review), an absent createTime as 0, and an absent sex as
        // "1".
        final Map<String,Object> data = dataList.get(position);
        String userName = data.get("userName") == null ? "" : data.get("userName").toString();
        String sign = data.get("signature") == null ? "" : data.get("signature").toString();
        String rejectCause = data.get("rejectDesc") == null ? "" : data.get("rejectDesc").toString();
        final String id = data.get("userId") == null ? "" : data.get("userId").toString();
        int auditStatus = data.get("auditStatus") == null ? 1 : (int) data.get("auditStatus");
        long createTime = data.get("createTime") == null ? 0 : (long) data.get("createTime");
        String sex = data.get("sex") == null ? "1" : data.get("sex").toString();

        // User mode: the avatar and level icon paths are appended to a fixed media host, and the
        // name gets a gender icon on its right.
        if(viewType == 1){
            String headPicture = data.get("headPicture") == null ? "" : data.get("headPicture").toString();
            String levelIcon = data.get("levelIcon") == null ? "" : data.get("levelIcon").toString();
            MasterViewHolder holder = (MasterViewHolder) baseHolder;
            GlobalUtil.imageLoad(holder.avatarImage, "https://media.example" + headPicture);
            GlobalUtil.imageLoad(holder.levelImage, "https://media.example" + levelIcon);
            holder.userNameText.setText(userName);
            holder.signText.setText(sign);

            // A sex of "1", which is also the default, draws the girl icon; any other value draws
            // the boy icon.
            if(sex.equals("1")){
                GeneralUtils.drawableRight(holder.userNameText,R.mipmap.icon_sex_girl_big);
            }else {
                GeneralUtils.drawableRight(holder.userNameText,R.mipmap.icon_sex_boy_big);
            }

            // createTime is shown in the yyyy-MM-dd HH:mm pattern after a 推荐时间 (recommended at)
            // label.
            holder.timeText.setText("推荐时间："+DateUtil.longToString(createTime,"yyyy-MM-dd HH:mm"));
            //审核状态 0：已通过  1：审核中 其他：未通过
            if(auditStatus == 0){
                // Passed: green tag, with the description hidden by GONE. The other branches make
                // it visible again, which matters because holders are reused.
                holder.tagText.setText("已通过");
                holder.tagText.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_green_36cc95));
                holder.descText.setVisibility(View.GONE);
            }else if(auditStatus == 1){
                holder.tagText.setText("审核中");
                holder.tagText.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_yellow_ff9f43));
                // Under review: yellow tag and a fixed notice telling the user to watch for the
                // system notification.
                holder.descText.setText("正在审核中，审核结果请留意系统通知");
                holder.descText.setVisibility(View.VISIBLE);
            }else {
                holder.tagText.setText("未通过");
                holder.tagText.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_red_ff4954));
                // Rejected: red tag, and the description shows the rejectDesc text after a reason
                // label. With no rejectDesc the label stands alone.
                holder.descText.setText("未通过原因："+rejectCause);
                holder.descText.setVisibility(View.VISIBLE);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the recommended user's home page, passing that user's id and the user
                    // id from SettingUtil.getUserInfo.
                    context.startActivity(OtherPeopleHomePageActivity.newIntent(context,id,SettingUtil.getUserInfo(context).getUserId()));
                }
            });
        }else if(viewType == 0){
            // Video mode: missing like and comment counts show as "0", and the author line reads
            // as the user's 的作品 (works).
            String picture = data.get("coverPath") == null ? "" : data.get("coverPath").toString();
            String dubName = data.get("videoName") == null ? "" : data.get("videoName").toString();
            String dubUserName = data.get("userName") == null ? "" : data.get("userName").toString();
            String likeCount = data.get("praiseCount") == null ? "0" : data.get("praiseCount").toString();
            String commentCount = data.get("commentCount") == null ? "0" : data.get("commentCount").toString();
            final String dubId = data.get("dubId") == null ? "" : data.get("dubId").toString();
            DubViewHolder holder = (DubViewHolder) baseHolder;
            GlobalUtil.imageLoad(holder.coverImage, "https://media.example" + picture);
            holder.titleText.setText(dubName);
            holder.authorText.setText(dubUserName+"的作品");

            holder.timeText.setText("推荐时间："+DateUtil.longToString(createTime,"yyyy-MM-dd HH:mm"));
            holder.commentCountText.setText(commentCount);
            holder.likeCountText.setText(likeCount);

            //审核状态 0：已通过  1：审核中 其他：未通过
            if(auditStatus == 0){
                // Uses the same three-way audit tag as user mode, applied to this holder's tag and
                // description views.
                holder.tagText.setText("已通过");
                holder.tagText.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_green_36cc95));
                holder.descText.setVisibility(View.GONE);
            }else if(auditStatus == 1){
                holder.tagText.setText("审核中");
                holder.tagText.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_yellow_ff9f43));
                holder.descText.setText("正在审核中，审核结果请留意系统通知");
                holder.descText.setVisibility(View.VISIBLE);
            }else {
                holder.tagText.setText("未通过");
                holder.tagText.setBackground(context.getResources().getDrawable(R.drawable.bg_radius50_red_ff4954));
                holder.descText.setText("未通过原因："+rejectCause);
                holder.descText.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the video detail screen for dubId, which is an empty string when the
                    // map has none.
                    context.startActivity(UserDubVideoDetailActivity.createDetailIntent(context,dubId));
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType parameter is ignored in favor of the field. A field value other than 0 or 1
        // gets the user layout, but onBindViewHolder then fills nothing for it.
        if(this.viewType == 1){
            return new MasterViewHolder(inflater.inflate(R.layout.item_user_master_command_list, parent, false));
        }else if(this.viewType == 0){
            return new DubViewHolder(inflater.inflate(R.layout.item_user_dub_commandlist, parent, false));
        }else {
            return new MasterViewHolder(inflater.inflate(R.layout.item_user_master_command_list, parent, false));
        }
    }

    //配音视频
    public static class DubViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views for one video row, looked up once in the constructor.
         */
        public SelectableRoundedImageView coverImage;
        public TextView titleText;
        public TextView authorText;
        public TextView tagText;


        public TextView likeCountText;
        public TextView commentCountText;

        public TextView timeText;
        public TextView descText;


        public DubViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv);
            titleText = itemView.findViewById(R.id.tv_name);
            authorText = itemView.findViewById(R.id.tv_dub_author);
            tagText = itemView.findViewById(R.id.tv_tag);

            likeCountText = itemView.findViewById(R.id.tv_like_count);
            commentCountText = itemView.findViewById(R.id.tv_comment_count);

            timeText = itemView.findViewById(R.id.tv_time);
            descText = itemView.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Views for one recommended-user row, looked up once in the constructor.
     */
    public static class MasterViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarImage;
        public ImageView levelImage;
        public TextView userNameText;
        public TextView signText;

        public TextView tagText;
        public TextView timeText;
        public TextView descText;


        public MasterViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.iv_head_pic);
            levelImage = itemView.findViewById(R.id.iv_level);
            userNameText = itemView.findViewById(R.id.tv_user_name);
            signText = itemView.findViewById(R.id.tv_user_sign);

            tagText = itemView.findViewById(R.id.tv_tag);
            timeText = itemView.findViewById(R.id.tv_time);

            RelativeLayout rlUser = itemView.findViewById(R.id.rl_user);
            descText = itemView.findViewById(R.id.tv_desc);
        }
    }
}
