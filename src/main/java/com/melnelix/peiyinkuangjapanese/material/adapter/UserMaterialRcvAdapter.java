/*
 * Shows a user's uploaded videos as cards with a cover and a name, where the cover height comes
 * from the screen width. Tapping a card opens the video detail page for that item's videoId. The
 * data rows are maps, and missing coverPath, videoName or videoId values become empty strings.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class UserMaterialRcvAdapter extends RcvBaseAdapter {
    private int itemWidth;    //封面图片的高度，按屏幕宽度动态计算
    public UserMaterialRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
        int screenWidth = DensityUtil.getDisplayWidth(context);
        int twoSmallWidth = DensityUtil.dip2px(context, 12);    //两个把左边间距
        double div = 1.8;   //固定图片比例
        // Same sizing as the task grid: half the screen width minus 12 dp, divided by 1.8. For
        // example, (540 - 36) / 1.8 gives 280 px on a 1080 px screen at 3x density.
        itemWidth = (int) (((screenWidth / 2) - twoSmallWidth) / div);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        MViewHolder mHolder = (MViewHolder) holder;
        Map<String, Object> dataMap = mData.get(position);

        String coverPath = dataMap.get("coverPath") == null ? "" : dataMap.get("coverPath").toString();
        String videoName = dataMap.get("videoName") == null ? "" : dataMap.get("videoName").toString();
        String videoId = dataMap.get("videoId") == null ? "" : dataMap.get("videoId").toString();

        // The stored coverPath is a relative path added to a fixed media host; an empty path
        // leaves only the host.
        final String realCover = "https://media.example" + coverPath;
        GlobalUtil.imageLoad(mHolder.coverImage, realCover);

        mHolder.nameText.setText(videoName);

        // A new listener is set on each bind, so a recycled card always opens the video it now
        // shows.
        mHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(VideoDetailActivity.newIntent(getContext(), videoId));
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // itemWidth reaches the holder as its width argument and is used there as the cover
        // height.
        return new MViewHolder(parent, R.layout.item_user_material, itemWidth);
    }

    public static class MViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView coverImage;    //封面
        public TextView nameText;    //视频名称

        public MViewHolder(ViewGroup parent, int layoutId, int width) {
            super(parent, layoutId, width);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            coverImage = itemView.findViewById(R.id.iv_photo);
            nameText = itemView.findViewById(R.id.tv_name);

            // Sets the cover to the height kept by the base holder, so covers keep the fixed ratio
            // on every screen.
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.height = height;
            coverImage.setLayoutParams(params);
        }
    }
}
