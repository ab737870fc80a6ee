/*
 * Shows a user's dub works as cards under an optional header view, mapping adapter positions to
 * list indices by subtracting one while a header is set. The constructor fixes one cover height
 * from the display width. Each ContentViewHolder applies that height to its cover image, so every
 * card has the same cover size. setContentData fills a card from its item map and wires two taps:
 * the avatar opens the creator's home page and the card opens the dub detail screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class UserNewDubListRcvAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Map<String, Object>> list;
    private View headerView;
    /**
     * Cover height in pixels, computed once in the constructor and handed to every content holder.
     */
    private int ivHeight = 0;
    private static final int TYPE_CONTENT = 1;
    public static final int TYPE_HEADER = 0;

    public UserNewDubListRcvAdapter(Context context,List list){
        this.context = context;
        this.list = list;
        int wight = DensityUtil.getDisplayWidth(context);
        int padding = DensityUtil.dip2px(context,12);
        // Half the display width minus 12dp, divided by 1.8 and truncated. Example: a width of
        // 1080px with 12dp = 36px gives (540 - 36) / 1.8 = 280px. width / 2 is integer division,
        // so an odd width drops its half pixel first.
        ivHeight = (int) ((wight / 2 - padding) / 1.8);
    }

    /**
     * Leaves list null. getItemCount returns 0 until setData.
     */
    public UserNewDubListRcvAdapter(Context context) {
        this(context, null);
    }

    /**
     * Adds one slot for the header when one is set: getHeadCount(5) is 6 with a header and 5
     * without.
     */
    public int getHeadCount(int ccount){
        if (headerView == null){
            return ccount;
        }
        return  ccount + 1;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows even when a header is set, so the header shows only once data
        // exists.
        if (list != null) {
            int dataItem = list.size();
            return headerView!=null? dataItem+1: dataItem;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if(headerView==null) {
            return TYPE_CONTENT;
        }
        // Only position 0 is the header, and only while headerView is non-null.
        if (position==0){
            return TYPE_HEADER;
        }
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header view is supplied ready-made, so there is nothing to bind.
        if(holder instanceof HeaderViewHolder) {

        }else if(holder instanceof ContentViewHolder) {
            // Shifts back past the header: with a header, adapter position 1 reads list index 0.
            setContentData((ContentViewHolder) holder, headerView != null ? position - 1 : position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header holder wraps the single headerView instance passed to setHeaderView.
        if(headerView!=null && viewType== TYPE_HEADER) {
            return new HeaderViewHolder(headerView);
        }
        if(viewType==TYPE_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_user_new_dub_list, parent, false);
            return new ContentViewHolder(view,ivHeight);
        }
        return null;
    }

    public void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Reports an insertion at 0 so RecyclerView moves the existing rows down by one.
        notifyItemInserted(0);
    }


    private static class HeaderViewHolder extends RecyclerView.ViewHolder{
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    @SuppressLint("WrongConstant")
    private void setContentData(ContentViewHolder holder, int position) {
        // position is already a list index here, shifted by onBindViewHolder.
        Map<String, Object> objectMap = list.get(position);

        String userName = objectMap.get("userName")==null?"":objectMap.get("userName").toString();
        String headPicture = objectMap.get("headPicture")==null?"":objectMap.get("headPicture").toString();
        String coverPath = objectMap.get("coverPath")==null?"":objectMap.get("coverPath").toString();

        String dubId = objectMap.get("dubId")==null?"":objectMap.get("dubId").toString();

        String createId = objectMap.get("createId")==null?"":objectMap.get("createId").toString();

        String videoName = objectMap.get("videoName") == null ? "" : objectMap.get("videoName").toString();
        String joinIden = objectMap.get("joinIden") == null ? "" : objectMap.get("joinIden").toString();

        String levelIcon = objectMap.get("levelIcon")==null?"":objectMap.get("levelIcon").toString();

        String signature = objectMap.get("signature") == null ? "" : objectMap.get("signature").toString();

        // A missing sex value defaults to "1", which takes the girl-icon branch below.
        String sex = objectMap.get("sex") == null ? "1" : objectMap.get("sex").toString();

        holder.tv_video_name.setText(videoName);
        holder.tv_user_name.setText(userName);

        // Each image path from the map is appended to the same media host prefix; an empty path
        // loads the bare prefix.
        GlobalUtil.imageLoadWithDisplayer(holder.iv_photo, "https://media.app.example"+coverPath);
        GlobalUtil.imageLoadNoDisplay(holder.iv_head_pic, "https://media.app.example"+headPicture);
        GlobalUtil.imageLoad(holder.iv_level, "https://media.app.example" + levelIcon);
        // The signature line is hidden when empty and shown otherwise; it is set both ways because
        // holders are recycled.
        if (TextUtils.isEmpty(signature)){
            holder.tv_user_sign.setVisibility(View.GONE);
        }else {
            holder.tv_user_sign.setText(signature);
            holder.tv_user_sign.setVisibility(View.VISIBLE);
        }
        // The combine marker shows only when joinIden is exactly "0"; a missing value or any other
        // value hides it.
        if("0".equals(joinIden)) {
            holder.iv_combine.setVisibility(View.VISIBLE);
        }else {
            holder.iv_combine.setVisibility(View.GONE);
        }

        // Only "1" selects the girl icon; any other value, including an empty one, selects the boy
        // icon. setBounds is needed because setCompoundDrawables draws with the drawable's current
        // bounds.
        if(sex.equals("1")) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_sex_girl);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_user_name.setCompoundDrawables(null, null, drawable, null);
        }else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_sex_boy);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_user_name.setCompoundDrawables(null, null, drawable, null);
        }

        holder.iv_head_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the creator's home page by createId; the current user's id is read from
                // the stored user info at tap time.
                context.startActivity(OtherPeopleHomePageActivity.getJumpIntent(context,createId, SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId()));
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole card opens the dub detail screen for this item's dubId.
                context.startActivity(UserDubVideoDetailActivity.getJumpIntent(context,dubId));
            }
        });
    }

    private static class ContentViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public SelectableRoundedImageView iv_photo;

        public ImageView iv_level;
        public TextView tv_video_name;
        public TextView tv_user_name;
        public CircleImageView iv_head_pic;
        public TextView tv_user_sign;
        public TextView iv_combine;

        /**
         * iv_height is the cover height from the adapter; writing it into the cover's layout
         * params fixes every card's cover to that height.
         */
        public ContentViewHolder(View itemView, int iv_height) {
            super(itemView);
            rootView = itemView;
            iv_photo = itemView.findViewById(R.id.iv_photo);
            iv_level = itemView.findViewById(R.id.iv_level);
            iv_head_pic = itemView.findViewById(R.id.iv_head_pic);
            tv_video_name = itemView.findViewById(R.id.tv_video_name);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_user_sign = itemView.findViewById(R.id.tv_user_sign);
            iv_combine = itemView.findViewById(R.id.iv_combine);

            ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
            layoutParams.height = iv_height;
            iv_photo.setLayoutParams(layoutParams);

        }
    }
}
