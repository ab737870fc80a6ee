/*
 * Renders each level privilege from a map as an icon, a name and a lock state, where only an
 * isQualified value of exactly "0" counts as unlocked. Binding a row also writes that row's
 * permission to the canDubRecommend or canSuperiorRecommend preference, so each flag reflects the
 * last time its row was bound. Tapping an unlocked row opens UserDubRecommendActivity in mode 0 or
 * 1, or passes create_group rows to the listener. Tapping a locked row shows a toast instead.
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
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 等级特权
 */
public class LevelPrivilegesAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Optional callback, used only by create_group rows; while it is null, taps on those rows do
     * nothing.
     */
    private OnItemClickListener clickListener;

    public LevelPrivilegesAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String permitIcon = map.get("permitIcon") == null ? "" : map.get("permitIcon").toString();
        String permitName = map.get("permitName") == null ? "" : map.get("permitName").toString();
        // A missing isQualified defaults to "1", so the row is locked: for example, a map without
        // that key shows the lock icon and gray text.
        String isQualified = map.get("isQualified") == null ? "1" : map.get("isQualified").toString();
        String permitDesc = map.get("permitDesc") == null ? "" : map.get("permitDesc").toString();
        String targetAction = map.get("targetAction") == null ? "" : map.get("targetAction").toString();
        //加载图片
        GlobalUtil.imageLoadNoDisplay(viewHolder.img_privileges_icon, "https://media.example" + permitIcon);
        viewHolder.tv_privileges_name.setText(permitName);
        if ("0".equals(isQualified)) {
            //加锁隐藏，文字设置黑色
            viewHolder.iv_privileges_lock.setVisibility(View.GONE);
            viewHolder.tv_privileges_name.setTextColor(GeneralUtils.getColors(R.color.black_383C50));
            // targetAction is never null here because it defaults to "". The flags are set to
            // true here and cleared when the row is bound as locked.
            if (targetAction.equals("dub_recommend_list")) {
                //配音推荐
                SPUtils.setParam(getContext(), "canDubRecommend", true);
            } else if (targetAction.equals("superior_recommend_list")) {
                //申请优职优创
                SPUtils.setParam(getContext(), "canSuperiorRecommend", true);
            }
        } else {
            //加锁显示，文字设置灰色
            viewHolder.iv_privileges_lock.setVisibility(View.VISIBLE);
            viewHolder.tv_privileges_name.setTextColor(GeneralUtils.getColors(R.color.gray_d3d5db));
            if (targetAction.equals("dub_recommend_list")) {
                SPUtils.setParam(getContext(), "canDubRecommend", false);
            } else if (targetAction.equals("superior_recommend_list")) {
                SPUtils.setParam(getContext(), "canSuperiorRecommend", false);
            }
        }

        // The listener is replaced on every bind and captures the values read above, including
        // position, so a tap acts on the data as it was at the last bind.
        viewHolder.itemView.setOnClickListener(v -> {
            if ("0".equals(isQualified)) {
                // Any targetAction other than these three cases falls through, so tapping that
                // unlocked row does nothing.
                switch (targetAction) {
                    case "dub_recommend_list":
                        //配音推荐
                        UserDubRecommendActivity.start(getContext(), 0);
                        break;
                    case "superior_recommend_list":
                        //申请优职优创
                        UserDubRecommendActivity.start(getContext(), 1);
                        break;
                    case "create_group":
                        // 创建编队
                        if(clickListener != null) {
                            // Passes the adapter position captured at bind time, not the holder's
                            // current position.
                            clickListener.onClick(position);
                        }
                        break;

                }
            } else {
                // A locked row shows its own permitDesc if it has one; otherwise it shows a fixed
                // message saying the privilege is not yet unlocked.
                ToastUtil.showToast(TextUtils.isEmpty(permitDesc) ? "此特权尚未解锁" : permitDesc);
            }
        });

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_level_privileges_list2);
    }

    /**
     * Holds the three views that the bind method updates, looked up once from the inflated item
     * layout.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView img_privileges_icon;
        public ImageView iv_privileges_lock;
        public TextView tv_privileges_name;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            img_privileges_icon = rootView.findViewById(R.id.img_privileges_icon);
            iv_privileges_lock = rootView.findViewById(R.id.iv_privileges_lock);
            tv_privileges_name = rootView.findViewById(R.id.tv_privileges_name);
        }
    }

    /**
     * Can be set or replaced at any time, because the bind method reads the field when the tap
     * happens, not when the row is bound.
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
