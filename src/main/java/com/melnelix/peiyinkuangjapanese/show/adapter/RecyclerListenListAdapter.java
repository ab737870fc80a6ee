/*
 * Shows a user's listening-practice history from a raw list of maps with snake_case keys.
 * getItemViewType gives the last position type 1 and all others type 0, and onCreateViewHolder
 * inflates the listen item layout for both. Binding fills in the cover, name, date, time used, and
 * right and wrong counts. Tapping a row opens a confirmation dialog, and confirming it starts
 * ListenShowActivity for that video.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.show.activity.ListenShowActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class RecyclerListenListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Untyped list; each element is cast to a map of string keys to values at bind time.
     */
    private List items;
    private int itemLayoutId;
    private Context context;

    public RecyclerListenListAdapter(Context context, List list) {
        this.itemLayoutId = R.layout.item_user_listen_list;
        this.context = context;
        this.items = list;
    }

    private void showRestartDialog(String videoId, View view) {
        // Only the confirming button reaches onRestartConfirm; the video id captured at bind time
        // is passed through.
        GeneralUtils.showToastDialog(context, "", "是否重新进行听力？", "取消", "进入听力", (dialog, which) -> onRestartConfirm(videoId, dialog, which));
    }

    private void onRestartConfirm(String id, DialogInterface dialog, int which) {
        // The dialog is dismissed before the listening screen starts, so it does not stay open
        // behind it.
        dialog.dismiss();
        //进入听力
       ListenShowActivity.start(context, id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items, position 4 returns 1 and positions 0 to 3 return 0.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Map<String, Object> data = (Map<String, Object>) items.get(position);

        if (holder instanceof ListenItemViewHolder) {

            ListenItemViewHolder mHolder = (ListenItemViewHolder) holder;
            // Unlike video_id, these two keys have no fallback; a missing value throws on
            // toString.
            String cover_path = data.get("cover_path").toString();
            String videoName = data.get("video_name").toString();
            String videoId = data.get("video_id") == null ? "" : data.get("video_id").toString();

            // The cast requires a Long object in the map; an Integer or a missing value throws
            // here.
            long createTime = (long) data.get("create_time");
            Object wrongCount = data.get("select_error");
            Object rightCount = data.get("select_right");
            int usedTime = Integer.parseInt(data.get("used_time") == null ? "0" : data.get("used_time").toString());
            // The counts show only when both are present; otherwise both are cleared, which also
            // removes text left from a recycled row.
            if (wrongCount != null && rightCount != null) {
                String rightStr = rightCount.toString();
                String wrongStr = wrongCount.toString();
                mHolder.wrongCountText.setText("错误数：" + wrongStr);
                mHolder.rightCountText.setText("正确数：" + rightStr);
            } else {
                mHolder.wrongCountText.setText("");
                mHolder.rightCountText.setText("");
            }

            GlobalUtil.imageLoad(mHolder.coverImage, "https://media.example" + cover_path);
            mHolder.nameText.setText(videoName);
            mHolder.timeText.setText(DateUtil.longToString(createTime, "yyyy-MM-dd"));
            // A missing used_time shows as 0 seconds, and a non-numeric one throws
            // NumberFormatException above.
            mHolder.usedTimeText.setText("用时：" + usedTime + "秒");

            ((ListenItemViewHolder) holder).rootView.setOnClickListener(v -> showRestartDialog(videoId, v));
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(0, parent, false);
            viewHolder = new EmptyViewHolder(view);
            return viewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            viewHolder = new ListenItemViewHolder(view);
            return viewHolder;
        }


    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ListenItemViewHolder extends RecyclerView.ViewHolder {

        public SelectableRoundedImageView coverImage;
        public View rootView;
        public TextView timeText;
        public TextView nameText;
        public FrameLayout photoLayout;
        public TextView wrongCountText;
        public TextView rightCountText;
        public TextView usedTimeText;

        public ListenItemViewHolder(final View itemView) {
            super(itemView);
            this.rootView = itemView;
            coverImage = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_photo);
            timeText = rootView.findViewById(R.id.tv_time);
            photoLayout = rootView.findViewById(R.id.fl_photo);
            nameText = rootView.findViewById(R.id.tv_name);
            wrongCountText = rootView.findViewById(R.id.tv_wrong_count);
            rightCountText = rootView.findViewById(R.id.tv_right_count);
            usedTimeText = rootView.findViewById(R.id.tv_used_time);

            // Same sizing as the dub list: with a 1080 px screen and 63 px for 21 dp, the photo is
            // 477 px wide and 265 px high.
            int dp2px = DensityUtil.dip2px(rootView.getContext(), 21);
            double height = (ScreenUtils.getScreenWidth() / 2 - dp2px) / (1.8);
            //图片的宽度
            int width = (int) ((ScreenUtils.getScreenWidth() - dp2px * 2) / 2);
            //设置图片布局的宽高
            LayoutUtils.setLayoutParams(photoLayout, width, (int) height);

        }
    }
}
