/*
 * Lists the members of a combined dub. Each row has an avatar, a name, an owner tag and a generate
 * button whose state depends on who is viewing. onBindBaseViewHolder compares the row's userId
 * with the id cached at construction. In owner mode it shows the button only on the viewer's own
 * row, driven by dubStatus. Otherwise it shows the button only on other members' rows, driven by
 * sponsorStatus. The generate button reports the row's joinId, the preview button reports the
 * video path, and the avatar opens another member's home page.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import callback.ElementClickListener;
import callback.OnSubItemClickListener;

import java.util.List;
import java.util.Map;

public class UserDubCombinDetailAdapter extends RcvBaseAdapter {

    /**
     * Kept for the avatar click, which needs it to read user info and to start the home page
     * activity.
     */
    private Context context;
    private OnSubItemClickListener generateListener;
    private ElementClickListener previewListener;
    /**
     * False by default, so rows bind in the non-owner layout unless setOwnerMode(true) is called
     * before they are bound.
     */
    private boolean ownerMode;
    /**
     * Read once when the adapter is built. The avatar click reads the id again at click time
     * instead.
     */
    private String currentUserId;

    public UserDubCombinDetailAdapter(Context context, List dataList) {
        super(context, dataList);
        this.context = context;
        currentUserId = SettingUtil.getUserId();
    }

    public void setGenerateListener(OnSubItemClickListener generateListener) {
        this.generateListener = generateListener;
    }

    public void setPreviewListener(ElementClickListener previewListener) {
        this.previewListener = previewListener;
    }


    /**
     * 是否是作品列表
     * 如果是，则只有自己显示生成按钮；否则其他人显示生成按钮
     *
     * @param isOnwer 是否是作品列表
     */
    public void setOwnerMode(boolean isOnwer) {
        this.ownerMode = isOnwer;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Any other holder type is left unbound; onCreateBaseViewHolder only creates MViewHolder.
        if (holder instanceof MViewHolder) {
            MViewHolder viewHolder = (MViewHolder) holder;
            // The data list has a raw type, so each element is cast to a map here. Missing fields
            // below become empty strings.
            Map<String, Object> map = (Map<String, Object>) mData.get(position);
            String head = map.get("headPicture") == null ? "" : map.get("headPicture").toString();//头像
            String name = map.get("userName") == null ? "" : map.get("userName").toString();//用户名
            String userId = map.get("userId") == null ? "" : map.get("userId").toString();//用户ID
            String videtFileId = map.get("videoFilePath") == null ? "" : map.get("videoFilePath").toString();//视频文件路径
            String joinId = map.get("joinId") == null ? "" : map.get("joinId").toString();//参与ID
            String sponsorStatus = map.get("sponsorStatus") == null ? "" : map.get("sponsorStatus").toString();//0：未合成，1：已合成
            String dubStatus = map.get("dubStatus") == null ? "" : map.get("dubStatus").toString();

            GlobalUtil.imageLoad(viewHolder.headImage, "https://cdn.example" + head);
            viewHolder.userName.setText(name);

            if (ownerMode) {  //作品列表
                // A row with an empty userId never counts as the viewer's own.
                if (!TextUtils.isEmpty(userId) && currentUserId.equals(userId)) {
                    //本人
                    viewHolder.ownerTag.setVisibility(View.VISIBLE);
                    viewHolder.combineButton.setVisibility(View.VISIBLE);
                    // Owner mode uses dubStatus. "2" means already generated: the button is
                    // disabled with the gray background. Any other value, including empty, leaves
                    // it enabled and pink.
                    if (dubStatus.equals("2")) {
                        //已生成
                        viewHolder.combineButton.setEnabled(false);
                        viewHolder.combineButton.setText("已生成");
                        viewHolder.combineButton.setBackgroundResource(R.drawable.bg_radius50_gray_d3d5db);
                    } else {
                        //未生成
                        viewHolder.combineButton.setEnabled(true);
                        viewHolder.combineButton.setText("生成");
                        viewHolder.combineButton.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                    }
                } else {
                    viewHolder.ownerTag.setVisibility(View.GONE);
                    viewHolder.combineButton.setVisibility(View.GONE);
                }
            } else {
                // Outside owner mode, the viewer's own row gets only the tag, and every other
                // member's row gets the button.
                if (!TextUtils.isEmpty(userId) && currentUserId.equals(userId)) {
                    //本人
                    viewHolder.ownerTag.setVisibility(View.VISIBLE);
                    viewHolder.combineButton.setVisibility(View.GONE);
                } else {
                    viewHolder.ownerTag.setVisibility(View.GONE);
                    viewHolder.combineButton.setVisibility(View.VISIBLE);
                    // Here sponsorStatus decides: "1" disables the button as already generated,
                    // and "0" or any other value keeps it enabled.
                    if ("1".equals(sponsorStatus)) {
                        viewHolder.combineButton.setText("已生成");
                        viewHolder.combineButton.setEnabled(false);
                        viewHolder.combineButton.setBackgroundResource(R.drawable.bg_radius50_gray_d3d5db);
                    } else {
                        viewHolder.combineButton.setEnabled(true);
                        viewHolder.combineButton.setText("生成");
                        viewHolder.combineButton.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                    }
                }
            }

            // The click handler is attached only if generateListener was set before binding, and a
            // button disabled above does not fire it. joinId identifies the row to the listener.
            if (generateListener != null) {
                viewHolder.combineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        generateListener.onClick(joinId);   //传递joinId作为唯一标识
                    }
                });
            }
            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the id fresh rather than using currentUserId. Nothing happens when
                    // that id is empty or the avatar is the viewer's own.
                    String mIds = SettingUtil.getUserInfo(context).getUserId();
                    if (!TextUtils.isEmpty(mIds) && !mIds.equals(userId)) {
                        //其他成员ID
                        context.startActivity(OtherPeopleHomePageActivity.newIntent(context, userId, mIds));

                    }
                }
            });
            // Always attached. previewListener is checked at click time, so it can be set after
            // binding. The second argument is always empty.
            viewHolder.previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (previewListener != null) {
                        previewListener.onElementClick(videtFileId, "", position);
                    }
                }
            });
        }
    }


    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MViewHolder(parent, R.layout.item_user_dub_combin_detail);
    }

    /**
     * Holds only the views that onBindBaseViewHolder changes.
     */
    public static class MViewHolder extends BaseViewHolder {

        public CircleImageView headImage;
        public TextView userName;
        public TextView ownerTag;
        public TextView combineButton;
        public TextView previewButton;

        public MViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            // Views are looked up once per holder; each bind only changes their content,
            // visibility and listeners.
            this.headImage = itemView.findViewById(R.id.iv_head_pic);
            ImageView levelIcon = itemView.findViewById(R.id.iv_level);
            FrameLayout photoLayout = itemView.findViewById(R.id.fl_photo);
            this.userName = itemView.findViewById(R.id.tv_user_name);
            this.ownerTag = itemView.findViewById(R.id.tv_user_tag);
            this.previewButton = itemView.findViewById(R.id.tv_dub_preview);
            this.combineButton = itemView.findViewById(R.id.tv_dub_combine);
        }
    }

}
