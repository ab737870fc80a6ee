/*
 * Shows groups to share content to. Tapping a row sends the share JSON to that group through
 * TIMSendMessageUtils, as a share callback when a music ID is set and as a plain message
 * otherwise. Calling setLocalData before binding marks the first localSize entries as a local
 * recent-conversation section. Header tags then appear on the first row and on the first row after
 * that section. Rows are bound only while isShareGroup is true.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class ShareChooseListAdapter extends RcvBaseAdapter<Map> {

    /**
     * Fixed at construction; when it is false, onBindBaseViewHolder sets nothing on the row.
     */
    private boolean isShareGroup;
    private String shareJson;
    private String musicId;
    private boolean isHasLocal;
    /**
     * Number of leading entries that are local recent conversations; 0 means there is no local
     * section.
     */
    private int localSize = 0;

    public ShareChooseListAdapter(Context mContext, List mData, boolean isShareGroup, String shareJson, String musicId) {
        super(mContext, mData);
        this.isShareGroup = isShareGroup;
        this.shareJson = shareJson;
        this.musicId = musicId;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map map = mData.get(position);
        String groupId = map.get("groupId") == null ? "" : map.get("groupId").toString();
        String groupPath = map.get("groupPath") == null ? "" : map.get("groupPath").toString();
        String groupName = map.get("groupName") == null ? "" : map.get("groupName").toString();
        if (isShareGroup) {
            // Headers need both flags set. For example, with localSize 3 one tag shows at position
            // 0 and the other at position 3, while rows 1, 2 and 4 onward hide theirs. Visibility
            // is set on every bind because holders are recycled.
            if (isHasLocal && localSize != 0) {
                if (position == 0) {
                    viewHolder.tag.setText("本地最近会话");
                    viewHolder.tag.setVisibility(View.VISIBLE);
                } else {
                    if (position == localSize) {
                        viewHolder.tag.setText("我的全部群组");
                        viewHolder.tag.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tag.setVisibility(View.GONE);
                    }
                }
            } else {
                viewHolder.tag.setVisibility(View.GONE);
            }

            viewHolder.tv_name.setText(groupName);
            GlobalUtil.imageLoad(viewHolder.iv_header, "https://cdn.example" + groupPath);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty musicId selects the plain message send.
                    if (!TextUtils.isEmpty(musicId)) {
                        TIMSendMessageUtils.sendShareCallback(getContext(), shareJson, true, groupId, musicId);
                    } else {
                        TIMSendMessageUtils.sendMessage(getContext(), shareJson, true, groupId);
                    }
                }
            });
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_group_share_choose);
    }

    public static class ViewHolder extends BaseViewHolder {
        public TextView tag;
        public SelectableRoundedImageView iv_header;
        public TextView tv_name;
        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            tag = rootView.findViewById(R.id.tag);
            iv_header = rootView.findViewById(R.id.iv_header);
            tv_name = rootView.findViewById(R.id.tv_name);

        }

    }

    /**
     * setHasLocal(true) alone leaves localSize at 0, which still shows no headers.
     */
    public void setHasLocal(boolean hasLocal) {
        isHasLocal = hasLocal;
    }

    /**
     * The argument is the count of local entries, which is also the index where the all-groups
     * header appears.
     */
    public void setLocalData(int position) {
        this.localSize = position;
        isHasLocal = true;
    }
}
