/*
 * Binds topic maps to cards showing an image, "name(#tag)" and a "count次" label. Every field falls
 * back to "" when its key is missing. A tap by a logged-in user opens TopicTypeActivity for the
 * card's topic id. Otherwise it shows a login prompt toast and a login popup anchored at the card.
 */
package com.melnelix.peiyinkuangjapanese.speak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.speak.activity.TopicTypeActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

public class ThemeTypeAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public ThemeTypeAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        final ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        Map<String, Object> m = mData.get(position);
        String filePath = m.get("filePath") == null ? "" : m.get("filePath").toString();
        String topicName = m.get("topicName") == null ? "" : m.get("topicName").toString();
        String count = m.get("count") == null ? "" : m.get("count").toString();
        String topicTag = m.get("topicTag") == null ? "" : m.get("topicTag").toString();
        final String topicId = m.get("topicId") == null ? "" : m.get("topicId").toString();
        GlobalUtil.imageLoad(viewHolder.bgImage, "https://media.dubbing.example" + filePath);
        // With a missing tag the title still renders the literal "(#)" after the name.
        viewHolder.titleText.setText(topicName + "(#" + topicTag + ")");
        viewHolder.listenCountText.setText(count + "次");
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is judged by SettingUtil.getUserId here, and an empty or null id counts as
                // logged out.
                String userId = SettingUtil.getUserId();
                if (userId == null || "".equals(userId)) {
                    ToastUtil.showToast("你还没有登录，请先登录~");
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
                    loginPopupWindow.show(v);
                } else {
                    // topicId may be "", and it is then passed unchanged to TopicTypeActivity's
                    // request.
                    getContext().startActivity(TopicTypeActivity.createIntent(getContext(), topicId));
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_theme_type);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public SelectableRoundedImageView bgImage;
        public FrameLayout container;
        public TextView titleText, listenCountText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(final View itemView) {
            this.itemView = itemView;
            bgImage = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_bg);
            titleText = (TextView) this.itemView.findViewById(R.id.tv);
            listenCountText = (TextView) this.itemView.findViewById(R.id.tv_listen);
            container = (FrameLayout) this.itemView.findViewById(R.id.fl);

            // The image height is the screen width less 28 dp, divided by 3.11. For 1080 px at
            // density 3: (1080 − 84) / 3.11 ≈ 320.3, truncated to 320 px.
            int h = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.itemView.getContext(), 28)) / 3.11f);
            LayoutUtils.setLayoutHeight(bgImage, h);
            // The container is 20 dp taller than the image to leave room below it. At density 3
            // that is 320 + 60 = 380 px.
            LayoutUtils.setLayoutHeight(container, h+ DensityUtil.dip2px(this.itemView.getContext(),20));
        }
    }
}
