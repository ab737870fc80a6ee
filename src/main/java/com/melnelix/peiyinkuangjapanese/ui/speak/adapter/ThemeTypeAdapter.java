/*
 * Binds topic rows from maps to item_theme_type views: a cover image from a fixed media host
 * prefix plus filePath, a title of the form topicName(#topicTag), and the count followed by 次.
 * Tapping a row checks SettingUtil for a stored user id. With one, it opens TopicTypeActivity for
 * the row's topicId. Without one, it shows a login toast and a LoginPopupWindow anchored on the
 * tapped view. The ViewHolder sizes the image and its FrameLayout once, when the views are
 * created.
 */
package com.melnelix.peiyinkuangjapanese.ui.speak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.speak.activity.TopicTypeActivity;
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

    public ThemeTypeAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int i) {
        ViewHolder holder = (ViewHolder)baseViewHolder;
        Map<String, Object> map = mData.get(i);
        // Every field falls back to an empty string, so a missing topicTag still renders as
        // "Travel(#)" for a topic named Travel, and a missing count renders as 次 alone.
        String filePath = map.get("filePath") == null? "" : map.get("filePath").toString();
        String topicName = map.get("topicName") == null? "" : map.get("topicName").toString();
        String count = map.get("count")==null? "" : map.get("count").toString();
        String topicTag = map.get("topicTag")==null? "" : map.get("topicTag").toString();
        final String topicId = map.get("topicId")!=null? map.get("topicId").toString() : "";
        GlobalUtil.imageLoad(holder.iv_bg, "https://media.example"+filePath);
        holder.tv.setText(topicName+"(#"+topicTag+")");
        holder.tv_listen.setText(count+"次");

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = SettingUtil.getUserId();
                // The login check runs at tap time rather than bind time, so logging in after the
                // list is shown takes effect without rebinding rows.
                if(userId!=null && !"".equals(userId)){
                    getContext().startActivity(TopicTypeActivity.getJumpIntent(getContext(), topicId));
                }else {
                    ToastUtil.showToast("你还没有登录，请先登录~");
                    new LoginPopupWindow(getContext()).show(v);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_theme_type);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView iv_bg;
        public TextView tv;
        public TextView tv_listen;
        public FrameLayout fl;


        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_bg = rootView.findViewById(R.id.iv_bg);
            tv = this.rootView.findViewById(R.id.tv);
            tv_listen = this.rootView.findViewById(R.id.tv_listen);
            fl = this.rootView.findViewById(R.id.fl);
            // Image height is (screen width − 28 dp in px) / 3.11, truncated, and the frame is 20
            // dp taller; with 1080 px, 28 dp = 84 px and 20 dp = 60 px, the image gets 996 / 3.11
            // ≈ 320 px and the frame 380 px.
            int height = (int)((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.rootView.getContext(), 28)) / 3.11f);
            LayoutUtils.setLayoutHeight(iv_bg, height);
            LayoutUtils.setLayoutHeight(fl, height + DensityUtil.dip2px(this.rootView.getContext(), 20));
        }
    }
}
