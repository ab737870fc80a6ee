/*
 * Lists materials, one card per map, with title, cover, dub count, time, a status badge and a role
 * summary taken from the map's entries. Missing entries fall back to empty text, a dub count of
 * "0" and the current time. Tapping a card opens VideoDetailActivity only when a videoId is
 * present.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class MaterialProductionAdapter extends RcvBaseAdapter<Map<String,Object>> {
    public MaterialProductionAdapter(Context c, List<Map<String,Object>> data) {
        super(c, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;


        Map<String, Object> map = mData.get(position);
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        // The cast unboxes the value, so createTime must be stored as a Long; a missing entry
        // shows the current time.
        long createTime = map.get("createTime") == null ? GlobalUtil.getCurrentTime() : (long) map.get("createTime");
        String dubCount = map.get("dubCount") == null ? "0" : map.get("dubCount").toString();
        String elementStatus = map.get("elementStatus") == null ? "" : map.get("elementStatus").toString();
        String elementName = map.get("elementName") == null ? "" : map.get("elementName").toString();
        Object rules = map.get("rules");

        String videoId;

        if (map.get("videoId") != null) {
            videoId = map.get("videoId").toString();
        } else {
            videoId = "";
        }

        viewHolder.tv_title_name.setText(elementName);
        // coverPath is appended to a fixed base address, so it is expected to be a path relative
        // to it.
        GlobalUtil.imageLoad(viewHolder.iv_picture, "https://media.example" + coverPath);
        viewHolder.tv_dub_count.setText(String.format("%s人次配音", dubCount));
        viewHolder.tv_time.setText(DateUtil.getTimeFormatForYearText(createTime, "MM/dd HH:mm"));
        // "-99" gets the gray badge; every other code gets orange, except "99", which turns green
        // inside the switch.
        if ("-99".equals(elementStatus)) {
            //未通过
            viewHolder.tv_state.setText("未通过");
            viewHolder.tv_state.setBackgroundResource(R.drawable.bg_radius4_gray_9294a0);
        } else {
            // Orange is set before the switch so the "99" case can replace it.
            viewHolder.tv_state.setBackgroundResource(R.drawable.bg_radius4_orange_ff5e24);
            // elementStatus is never null here, so the switch is safe. An unknown code clears the
            // text and keeps the orange badge.
            switch (elementStatus) {
                case "0":
                    //已通过
                    viewHolder.tv_state.setText("已通过");
                    break;
                case "1":
                    //审核中
                    viewHolder.tv_state.setText("审核中");
                    break;
                case "-1":
                    //处理中
                    viewHolder.tv_state.setText("处理中");
                    break;
                case "-2":
                    //转码中
                    viewHolder.tv_state.setText("转码中");
                    break;
                case "99":
                    //已发布
                    viewHolder.tv_state.setText("已发布");
                    viewHolder.tv_state.setBackgroundResource(R.drawable.bg_radius4_green_00b975);
                    break;
                default:
                    viewHolder.tv_state.setText("");
                    break;
            }
        }

        // If rules is missing or not a list, tv_role is left empty.
        viewHolder.tv_role.setText("");
        // Each element must be a map. Example: [{ruleName:A, sex:0}, {ruleName:B, sex:1}] gives
        // "角色：A（女）" and "角色：B（男）" on two lines; any sex other than "0", including a missing one,
        // shows 男.
        if (rules instanceof List<?>) {
            List<Map<String, Object>> rulesList = (List<Map<String, Object>>) rules;
            StringBuilder stringBuilder = new StringBuilder();
            int size = rulesList.size();
            for (int i = 0; i < size; i++) {
                Map<String, Object> stringObjectMap = rulesList.get(i);
                String ruleName = stringObjectMap.get("ruleName") == null ? "" : stringObjectMap.get("ruleName").toString();
                String sex = stringObjectMap.get("sex") == null ? "" : stringObjectMap.get("sex").toString();
                stringBuilder.append("角色：").append(ruleName).append("（").append("0".equals(sex) ? "女" : "男").append("）");
                // The newline goes only between entries, so there is no trailing blank line.
                if (i < size - 1) {
                    stringBuilder.append("\n");
                }
            }
            viewHolder.tv_role.setText(stringBuilder);
        }

        // videoId is fixed at bind time; an empty id makes the tap do nothing.
        viewHolder.rootView.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(videoId)) {
                VideoDetailActivity.start(getContext(), videoId);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_material_rcv_list);
    }

    /**
     * Holds the card views looked up once in onInitializeView; every bind fills them again.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_picture;
        public TextView tv_dub_count;
        public TextView tv_time;
        public TextView tv_role;
        public TextView tv_state;
        public TextView tv_title_name;
        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            this.iv_picture = rootView.findViewById(R.id.iv_picture);
            this.tv_dub_count = rootView.findViewById(R.id.tv_dub_count);
            this.tv_time = rootView.findViewById(R.id.tv_time);
            this.tv_state = rootView.findViewById(R.id.tv_state);
            this.tv_title_name = rootView.findViewById(R.id.tv_title_name);
            this.tv_role = rootView.findViewById(R.id.tv_role);

        }
    }
}
