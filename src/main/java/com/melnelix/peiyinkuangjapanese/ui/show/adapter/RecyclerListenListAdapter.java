/*
 * Lists a user's past listening exercises from a raw list of maps, with one card per record. Each
 * card shows the cover, video name, date, time used and the right and wrong answer counts. Tapping
 * a card opens a confirmation dialog, and confirming starts the listening screen for that video
 * id. addData and removeData change the backing list and notify only the affected row.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.ListenShowActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class RecyclerListenListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    /**
     * Raw list whose elements are read as Map<String, Object>. It is the caller's list, so addData
     * and removeData change it in place.
     */
    private List list;
    private static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    private static final int TYPE_ITEM = 0;  //说明是不带有header和footer的
    private int resource = R.layout.item_user_listen_list;

    public RecyclerListenListAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }


    /**
     * 获得列表的类型
     */
    @Override
    public int getItemViewType(int position) {
        //最后一个item设置为footerView
        if (position + 1 == getItemCount()) {
            // With 5 rows, position 4 gets TYPE_FOOTER and positions 0 to 3 get TYPE_ITEM.
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(0, parent, false);
            RecyclerView.ViewHolder holder = new FooterViewHolder(view);
            return holder;
        } else {
            //这里加载的是我们listview中每个item的布局文件
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            //把建立好的Viewholder返回
            RecyclerView.ViewHolder holder = new MyViewHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The element is cast to a map before the holder type is checked, so every position must
        // hold a Map.
        Map<String, Object> map = (Map<String, Object>) list.get(position);
        if (holder instanceof MyViewHolder) {
            MyViewHolder holder1 = (MyViewHolder) holder;
            // cover_path and video_name must be present, because calling toString on a missing
            // value throws NullPointerException.
            String cover_path = map.get("cover_path").toString();
            String videoName = map.get("video_name").toString();
            String videoId = map.get("video_id") == null ? "" : map.get("video_id").toString();
            // create_time must be stored as a Long. A missing value throws NullPointerException on
            // unboxing, and another numeric type throws ClassCastException.
            long create_time = (Long) map.get("create_time");
            Object select_error = map.get("select_error");
            Object select_right = map.get("select_right");
            // used_time is read through its text. A missing key means 0, and text such as "12.5"
            // throws NumberFormatException.
            int usedTime = Integer.parseInt(map.get("used_time") == null ? "0" : map.get("used_time").toString());
            // The right and wrong counts are shown only when both values are present.
            if (select_error != null && select_right != null) {
                String selectRight = select_right.toString();
                String selectError = select_error.toString();
                holder1.tv_wrong_count.setText("错误数：" + selectError);
                holder1.tv_right_count.setText("正确数：" + selectRight);
            } else {
                // The counts are cleared rather than left alone, so a recycled card does not show
                // counts from its previous record.
                holder1.tv_wrong_count.setText("");
                holder1.tv_right_count.setText("");
            }

            GlobalUtil.imageLoad(holder1.iv_photo, "https://media.example" + cover_path);
            holder1.tv_name.setText(videoName);
            holder1.tv_time.setText(DateUtil.longToString(create_time, "yyyy-MM-dd"));
            holder1.tv_used_time.setText("用时：" + usedTime + "秒");
            // The tap only opens the dialog. The confirm callback dismisses it and then starts the
            // exercise, passing an empty id if video_id was missing.
            holder1.rootView.setOnClickListener(view -> GeneralUtils.showToastDialog(context, "", "是否重新进行听力？", "取消", "进入听力",
                    (dialog, which) -> {
                        dialog.dismiss();
                        ListenShowActivity.start(context, videoId);
                    }));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_time;
        public FrameLayout fl_photo;
        public TextView tv_name;
        public TextView tv_wrong_count;
        public TextView tv_right_count;
        public TextView tv_used_time;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iv_photo = rootView.findViewById(R.id.iv_photo);
            tv_time = rootView.findViewById(R.id.tv_time);
            fl_photo = rootView.findViewById(R.id.fl_photo);
            tv_name = rootView.findViewById(R.id.tv_name);
            tv_wrong_count = rootView.findViewById(R.id.tv_wrong_count);
            tv_right_count = rootView.findViewById(R.id.tv_right_count);
            tv_used_time = rootView.findViewById(R.id.tv_used_time);

            // This uses the same sizing as the dub cards. With a 1080 px screen and a 63 px
            // padding, the photo frame is 477 px wide and 265 px tall.
            int padding = DensityUtil.dip2px(rootView.getContext(), 21f);
            double height = (ScreenUtils.getScreenWidth() / 2 - padding) / 1.8;
            int width = (ScreenUtils.getScreenWidth() - padding * 2) / 2;
            LayoutUtils.setLayoutParams(fl_photo, width, (int) height);
        }
    }


    class FooterViewHolder extends RecyclerView.ViewHolder {


        public FooterViewHolder(View inflate) {
            super(inflate);
        }
    }

    //往 RecyclerView 里添加数据的方法
    public void addData(int position, Map<String, Object> item) {
        // position must lie in 0..size. notifyItemInserted then updates just that row instead of
        // rebinding the whole list.
        list.add(position, item);
        notifyItemInserted(position);
    }

    //往 RecyclerView 里删除数据的方法
    public void removeData(int position) {
        // position must be an existing index. Later rows shift up by one, and their views are told
        // about the removal.
        list.remove(position);
        notifyItemRemoved(position);
    }
}
