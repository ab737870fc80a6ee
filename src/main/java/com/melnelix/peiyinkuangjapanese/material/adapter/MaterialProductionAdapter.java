/*
 * Binds the user's produced material items, each a server map, into list rows showing cover,
 * title, dub count, creation time, a review status badge and the roles. onBindBaseViewHolder reads
 * every field with a fallback, so a missing key never leaves a recycled row's old text behind. The
 * badge, the role text and the click handler are rebuilt on each bind for the same reason. Tapping
 * a row opens the video detail screen only when the item carries a videoId.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class MaterialProductionAdapter extends RcvBaseAdapter<Map<String, Object>>
{
    public MaterialProductionAdapter(Context context, List<Map<String, Object>> data){
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType)
    {
        // Every row uses the same layout, so viewType is ignored.
        return new ViewHolder(parent, R.layout.item_material_rcv_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position)
    {
        ViewHolder mViewHolder = (ViewHolder) holder;
        Map<String, Object> itemData = mData.get(position);
        // Each field falls back to a default when its key is absent: empty text, a count of "0",
        // and the current time for createTime so the time label still shows a value.
        String coverPath = itemData.get("coverPath") == null ? "" : itemData.get("coverPath").toString();
        long createTime = itemData.get("createTime") == null ? GlobalUtil.getCurrentTime() : (long) itemData.get("createTime");
        String dubCount = itemData.get("dubCount") == null ? "0" : itemData.get("dubCount").toString();
        String status = itemData.get("elementStatus") == null ? "" : itemData.get("elementStatus").toString();
        String title = itemData.get("elementName") == null ? "" : itemData.get("elementName").toString();
        mViewHolder.titleText.setText(title);
        // The cover path is appended to a fixed URL prefix, so an absent path requests the prefix
        // alone.
        GlobalUtil.imageLoad(mViewHolder.coverImage, "https://media.example" + coverPath);
        mViewHolder.dubCountText.setText(String.format("%s人次配音", dubCount));
        mViewHolder.timeText.setText(DateUtil.getTimeFormatForYearText(createTime, "MM/dd HH:mm"));
        // "-99" gets the gray badge. Every other status starts from the orange badge with its text
        // cleared, so a recycled holder never keeps an old label.
        if("-99".equals(status)){
            mViewHolder.stateText.setText("未通过");
            mViewHolder.stateText.setBackgroundResource(R.drawable.bg_radius4_gray_9294a0);
        }else{
            mViewHolder.stateText.setBackgroundResource(R.drawable.bg_radius4_orange_ff5e24);
            mViewHolder.stateText.setText("");
            // Only "99" switches to the green badge. A status outside the listed cases, a missing
            // one included, leaves an empty orange badge.
            switch (status){
                case "0":
                    mViewHolder.stateText.setText("已通过");
                    break;
                case "1":
                    mViewHolder.stateText.setText("审核中");
                    break;
                case "-1":
                    mViewHolder.stateText.setText("处理中");
                    break;
                case "-2":
                    mViewHolder.stateText.setText("转码中");
                    break;
                case "99":
                    mViewHolder.stateText.setText("已发布");
                    mViewHolder.stateText.setBackgroundResource(R.drawable.bg_radius4_green_00b975);
                    break;
            }
        }
        Object roleObj = itemData.get("rules");
        // Cleared first so a row whose rules value is absent or not a List shows no roles, rather
        // than those of the row it was recycled from.
        mViewHolder.roleText.setText("");
        if(roleObj instanceof List){
            List roleList = (List)roleObj;
            StringBuilder roleBuilder = new StringBuilder();
            int roleSize = roleList.size();
            for (int i = 0; i < roleSize; i++){
                // Each entry must be a Map. A sex of "0" is shown as female, and any other value,
                // a missing one included, as male.
                Map roleMap = (Map) roleList.get(i);
                String roleName = roleMap.get("ruleName") == null ? "" : roleMap.get("ruleName").toString();
                String sex = roleMap.get("sex") == null ? "" : roleMap.get("sex").toString();
                roleBuilder.append("角色：").append(roleName).append("（").append("0".equals(sex) ? "女" : "男").append("）");
                // The newline goes only between entries, so two roles give "角色：A（女）\n角色：B（男）" with
                // no trailing break.
                if(i < roleSize - 1) roleBuilder.append("\n");
            }
            mViewHolder.roleText.setText(roleBuilder);
        }
        String videoId = itemData.get("videoId") == null ? "" : itemData.get("videoId").toString();
        // videoId is captured at bind time, and the listener is replaced on every bind.
        mViewHolder.itemView.setOnClickListener(v -> openVideoDetail(videoId, v));
    }

    private void openVideoDetail(String videoId, View v){
        // An empty videoId makes the tap do nothing.
        if(!TextUtils.isEmpty(videoId)){
            VideoDetailActivity.start(getContext(), videoId);
        }
    }

    /**
     * Holds the child views of item_material_rcv_list, which onInitializeView looks up from the
     * inflated view.
     */
    public static class ViewHolder extends BaseViewHolder{
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView dubCountText, timeText, stateText, titleText, roleText;
        public ViewHolder(ViewGroup parent, int itemId) {
            super(parent, itemId);
        }

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            coverImage = (SelectableRoundedImageView) view.findViewById(R.id.iv_picture);
            dubCountText = itemView.findViewById(R.id.tv_dub_count);
            timeText = itemView.findViewById(R.id.tv_time);
            stateText = itemView.findViewById(R.id.tv_state);
            titleText = itemView.findViewById(R.id.tv_title_name);
            roleText = itemView.findViewById(R.id.tv_role);

        }
    }
}
