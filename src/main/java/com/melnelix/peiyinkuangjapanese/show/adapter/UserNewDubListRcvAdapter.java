/*
 * Shows a list of user dubbing works, optionally preceded by one caller-supplied header view at
 * position 0. When a header is set, the item count grows by one and each data row is read at
 * position minus one, so header and data never overlap. Each work row loads cover, avatar and
 * level icon images, toggles signature and join-tag visibility, and puts a sex icon beside the
 * user name. Tapping the avatar opens the creator's home page and tapping the row opens the work's
 * detail screen. The cover height is computed once in the constructor and applied to every row
 * holder.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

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
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class UserNewDubListRcvAdapter extends RecyclerView.Adapter {

    private View headerView;
    /**
     * Used as the cover image height of every row, in pixels, computed once from the screen width.
     */
    private int itemWidth;

    private Context context;
    private List<Map<String, Object>> dataList;

    public UserNewDubListRcvAdapter(Context context, List dataList) {
        itemWidth = 0;
        this.context = context;
        this.dataList = dataList;
        int peerRow = 2;
        int width = DensityUtil.getDisplayWidth(context);
        int padding = DensityUtil.dip2px(context, 12.0F);
        // Half the display width minus 12dp of padding, divided by 1.8 and truncated; e.g. a
        // 1080px-wide screen where the padding converts to 36px gives (540 - 36) / 1.8 = 280px.
        itemWidth = (int) (((width / peerRow) - padding) / (1.8));
    }

    /**
     * Only one header is kept; the insert notification at 0 matches getItemCount now counting it.
     */
    public void addHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    @Override
    public int getItemCount() {
        // A null data list yields zero rows even when a header is set, so the header only appears
        // alongside a non-null list.
        if (dataList != null) {
            int count = dataList.size();
            if (headerView != null) {
                return count + 1;
            } else {
                return count;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is returned only for position 0 with a header present, the only case in which
        // onCreateViewHolder builds a HeaderViewHolder.
        if (headerView == null) {
            return 1;
        } else {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // The header view is supplied already built, so there is nothing to bind.
            return;
        } else if (holder instanceof DubViewHolder) {
            DubViewHolder dubViewHolder = (DubViewHolder) holder;
            // The header, when present, takes position 0
            bindDubItem(dubViewHolder, headerView != null ? position - 1 : position);
        }
    }

    @SuppressLint("WrongConstant")
    private void bindDubItem(DubViewHolder holder, int position) {
        Map<String, Object> map = dataList.get(position);
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String headPath = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String photoPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
        String userId = map.get("createId") == null ? "" : map.get("createId").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String joinIden = map.get("joinIden") == null ? "" : map.get("joinIden").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String sign = map.get("signature") == null ? "" : map.get("signature").toString();
        // A missing sex value defaults to "1", which selects the girl icon below.
        String sex = map.get("sex") == null ? "1" : map.get("sex").toString();

        holder.videoNameText.setText(videoName);
        holder.userNameText.setText(userName);
        // Each image URL is a fixed file-host prefix joined to the stored path, so an empty path
        // requests the bare prefix.
        GlobalUtil.imageLoadWithDisplayer(holder.coverImage, "https://files.example" + photoPath);
        GlobalUtil.imageLoadNoDisplay(holder.headImage, "https://files.example" + headPath);
        GlobalUtil.imageLoad(holder.levelIcon, "https://files.example" + levelIcon);

        if (TextUtils.isEmpty(sign)) {
            holder.signText.setVisibility(View.GONE);
        } else {
            holder.signText.setText(sign);
            holder.signText.setVisibility(View.VISIBLE);
        }
        // Only the exact string "0" shows the join tag; a missing value becomes "" and hides it.
        if ("0".equals(joinIden)) {
            holder.joinTag.setVisibility(View.VISIBLE);
        } else {
            holder.joinTag.setVisibility(View.GONE);
        }

        // Any value other than "1" falls through to the boy icon.
        if (sex.equals("1")) {
            Drawable drawleft = context.getResources().getDrawable(R.mipmap.icon_sex_girl);
            // setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set
            // first; the third argument places the icon to the right of the name.
            drawleft.setBounds(0, 0, drawleft.getMinimumWidth(), drawleft.getMinimumHeight());
            holder.userNameText.setCompoundDrawables(null, null, drawleft, null);
        } else {
            Drawable drawleft = context.getResources().getDrawable(R.mipmap.icon_sex_boy);
            drawleft.setBounds(0, 0, drawleft.getMinimumWidth(), drawleft.getMinimumHeight());
            holder.userNameText.setCompoundDrawables(null, null, drawleft, null);
        }

        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer's id is read from stored user info at tap time, not at bind time.
                context.startActivity(OtherPeopleHomePageActivity.newIntent(context, userId, SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId()));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for this row's dubId; an absent dubId passes an empty
                // string.
                context.startActivity(UserDubVideoDetailActivity.createDetailIntent(context, dubId));
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a type that is neither 0-with-header nor 1, which getItemViewType
        // never returns.
        RecyclerView.ViewHolder holder = null;
        if (headerView != null && viewType == 0) {
            holder = new HeaderViewHolder(headerView);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_user_new_dub_list, parent, false);
            holder = new DubViewHolder(view, itemWidth);
        }
        return holder;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class DubViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public SelectableRoundedImageView coverImage;
        public ImageView levelIcon;
        public CircleImageView headImage;
        public TextView videoNameText;
        public TextView userNameText;
        public TextView signText;
        public TextView joinTag;

        /**
         * height overrides the cover image's layout height, so every cover gets the same computed
         * size whatever the layout file sets.
         */
        public DubViewHolder(@NonNull View itemView, int height) {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.iv_photo);
            levelIcon = itemView.findViewById(R.id.iv_level);
            headImage = itemView.findViewById(R.id.iv_head_pic);
            videoNameText = itemView.findViewById(R.id.tv_video_name);
            userNameText = itemView.findViewById(R.id.tv_user_name);
            signText = itemView.findViewById(R.id.tv_user_sign);
            joinTag = itemView.findViewById(R.id.iv_combine);
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.height = height;
            coverImage.setLayoutParams(params);
        }
    }
}
