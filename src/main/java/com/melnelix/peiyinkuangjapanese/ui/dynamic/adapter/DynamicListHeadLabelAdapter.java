/*
 * Classic BaseAdapter for label cards, each showing an image plus a "labelName" and an
 * "ElabelName" text. Each recycled row keeps a ViewHolder in its tag, so views are looked up and
 * the image is resized only once per inflated row. The image view's own tag remembers the last
 * path loaded into it. The image is requested again only when that path changes, which avoids
 * reloading on every scroll.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class DynamicListHeadLabelAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> mapList;
    /**
     * Screen width minus 60dp. The image is sized to half of this wide and a fifth of it high. For
     * example, a 1080 px screen where 60dp is 180 px gives 900, so the image is 450 x 180 px.
     */
    private int mWidth;

    public DynamicListHeadLabelAdapter(Context context, List<Map<String, Object>> mapList) {
        inflater = LayoutInflater.from(context);
        this.mapList = mapList;
        mWidth = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(context, 60);
    }

    @Override
    public int getCount() {
        return mapList == null ? 0 : mapList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check here. Callers are expected to pass positions below getCount.
        return mapList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, so the layout attributes on the row's XML root
            // are not applied.
            convertView = inflater.inflate(R.layout.item_dynamic_list_head_label, null);
            holder = new ViewHolder(convertView, mWidth);
            // Stores the holder so that later reuse of this view skips the lookups and the size
            // setup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = mapList.get(position);
        String labelName = "";
        if (map.get("labelName") != null) labelName = map.get("labelName").toString();
        String ElabelName = "";
        if (map.get("ElabelName") != null) ElabelName = map.get("ElabelName").toString();
        String imageUrl = "";
        if (map.get("imageUrl") != null) imageUrl = map.get("imageUrl").toString();
        // Only reload the image when the url bound to the view has changed.
        Object object = holder.iv_pic.getTag();
        // A freshly built row has no tag yet, so the else branch always loads the image once.
        if (object != null) {
            // The tag holds the path without the host. For example, a recycled view tagged "a.png"
            // and rebound to "a.png" skips the load, while "b.png" reloads it.
            if (!TextUtils.equals(object.toString(), imageUrl)) {
                GlobalUtil.imageLoadNoDefault(holder.iv_pic, "https://media.example" + imageUrl);
                holder.iv_pic.setTag(imageUrl);
            }
        } else {
            GlobalUtil.imageLoadNoDefault(holder.iv_pic, "https://media.example" + imageUrl);
            holder.iv_pic.setTag(imageUrl);
        }
        holder.tv_labelName.setText(labelName);
        holder.tv_ElabelName.setText(ElabelName);
        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_pic;
        public TextView tv_labelName;
        public TextView tv_ElabelName;

        public ViewHolder(View convertView, int mWidth) {
            rootView = convertView;
            iv_pic = rootView.findViewById(R.id.iv_pic);
            tv_labelName = rootView.findViewById(R.id.tv_labelName);
            tv_ElabelName = rootView.findViewById(R.id.tv_ElabelName);
            // These sizes come from mWidth and are fixed when the holder is created, not on each
            // bind.
            ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
            params.width = mWidth / 2;
            params.height = mWidth / 5;
            iv_pic.setLayoutParams(params);
        }
    }
}
