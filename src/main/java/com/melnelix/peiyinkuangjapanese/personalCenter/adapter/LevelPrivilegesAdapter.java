/*
 * Shows a grid of level privileges from untyped maps, each row with an icon, a name and a lock
 * badge. At bind time, unlocked rows record in preferences that the two recommend-list privileges
 * are available. The click listener set per row does one of three things: it hands group creation
 * back to the caller through the listener, it opens the recommend screen in one of two modes, or,
 * for a locked row, it shows a toast with the row's description.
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
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import callback.CollectChangeListener;

import java.util.List;
import java.util.Map;

/*
 * 等级特权
 */
public class LevelPrivilegesAdapter extends RcvBaseAdapter<Map<String,Object>> {


    /**
     * Receives only the "create_group" click, with the row position. It stays null until
     * setListener is called, and clicks are ignored while it is null.
     */
    private CollectChangeListener listener;

    public LevelPrivilegesAdapter(Context context, List<Map<String,Object>> datas) {
        super(context, datas);

    }
    public void setListener(CollectChangeListener collectChangeListener){
        this.listener = collectChangeListener;
    }
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        Map<String,Object> userPrivilegesBeanData = mData.get(position);

        // A missing map value becomes an empty string, so binding never fails on absent keys.
        // Values that are present are converted with toString.
        String icon = userPrivilegesBeanData.get("permitIcon")==null?"":userPrivilegesBeanData.get("permitIcon").toString();
        String name = userPrivilegesBeanData.get("permitName")==null?"":userPrivilegesBeanData.get("permitName").toString();
        // A missing "isQualified" defaults to "1", so a row shows as locked unless the data marks
        // it "0".
        String isQualified = userPrivilegesBeanData.get("isQualified")==null?"1":userPrivilegesBeanData.get("isQualified").toString();
        String desc = userPrivilegesBeanData.get("permitDesc")==null?"":userPrivilegesBeanData.get("permitDesc").toString();
        final String targetAction = userPrivilegesBeanData.get("targetAction")==null?"":userPrivilegesBeanData.get("targetAction").toString();
        // The icon is stored as a relative path and appended to a fixed static host. An empty icon
        // therefore requests the bare host.
        GlobalUtil.imageLoadNoDisplay(viewHolder.iconView, "https://static.example" + icon);
        viewHolder.nameView.setText(name);
        // Only "0" counts as unlocked; any other value, including the default "1", takes the
        // locked branch below.
        if ("0".equals(isQualified)){
            viewHolder.lockView.setVisibility(View.GONE);
            viewHolder.nameView.setTextColor(GeneralUtils.getColors(R.color.black_383C50));
            // These flags are only ever set to true here, never cleared, and only when an unlocked
            // row is bound. A privilege that scrolls off screen before binding is not recorded.
            if (targetAction.equals("dub_recommend_list")){
                SPUtils.setParam(getContext(),"canDubRecommend",true);
            } else if (targetAction.equals("superior_recommend_list")){
                SPUtils.setParam(getContext(),"canSuperiorRecommend",true);
            }
        }else {
            viewHolder.lockView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setTextColor(GeneralUtils.getColors(R.color.gray_d3d5db));
        }
        // The lambda captures the values computed at bind time, so the click acts on the data as
        // it was when the row was bound.
        viewHolder.itemView.setOnClickListener(view -> {
            if ("0".equals(isQualified)) {
                // Any targetAction other than the three handled here is a silent no-op for an
                // unlocked row.
                switch (targetAction) {
                    case "create_group":
                        if (listener != null) {
                            listener.onClick(position);
                        }
                        break;
                    case "dub_recommend_list":
                        // The int argument picks the mode: 0 for the dub list and 1 for the
                        // superior list.
                        UserDubRecommendActivity.start(getContext(), 0);
                        break;
                    case "superior_recommend_list":
                        UserDubRecommendActivity.start(getContext(), 1);
                        break;
                }
            }else {
                // A locked row explains itself with its own description, or with a fixed fallback
                // message when the description is empty.
                ToastUtil.showToast(TextUtils.isEmpty(desc)?"此特权尚未解锁":desc);
            }
        });

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_level_privileges_list2);
    }

    public static class ViewHolder extends BaseViewHolder {

        public ImageView iconView;
        public ImageView lockView;
        public TextView nameView;
        public View rootView;

        public ViewHolder(ViewGroup viewGroup, int layoutId) {
            super(viewGroup, layoutId);
        }


        @Override
        public void onInitializeView(final View view) {
            // These lookups run once per holder, so onBindBaseViewHolder can reuse the fields
            // without searching the view again.
            rootView = view;
            iconView = (ImageView) rootView.findViewById(R.id.img_privileges_icon);
            lockView = (ImageView) rootView.findViewById(R.id.iv_privileges_lock);
            nameView = (TextView) rootView.findViewById(R.id.tv_privileges_name);
        }
    }
}
