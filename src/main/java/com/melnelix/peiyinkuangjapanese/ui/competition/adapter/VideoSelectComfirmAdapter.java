/*
 * Shows the videos already picked in the static TaskSelectVideoUtil.videoList as grid cells,
 * followed by one trailing add cell. The adapter reads that shared list directly on every call
 * instead of keeping its own copy. getItemViewType marks list indexes as video cells and the
 * single extra index as the add cell; getViewTypeCount returns 2 so ListView recycles each kind
 * separately. A cell's remove button deletes that entry from the shared list, refreshes the grid
 * and posts VideoSelectEvent(5) so other screens can update.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectEvent;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;

import org.greenrobot.eventbus.EventBus;

public class VideoSelectComfirmAdapter extends BaseAdapter {

  private Context mContext;

  public VideoSelectComfirmAdapter(Context context) {
    mContext = context;
  }

  @Override
  public int getCount() {
    // One cell more than the selection, so an empty selection still shows the add cell.
    return TaskSelectVideoUtil.videoList.size() + 1;
  }

  @Override
  public Object getItem(int position) {
    return TaskSelectVideoUtil.videoList.get(position);
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    // With 3 selected videos, positions 0 to 2 are type 0 and position 3 is the add cell.
    if (position < TaskSelectVideoUtil.videoList.size()) {
      return 0;
    } else {
      return 1; // 是否添加视频
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int viewType = getItemViewType(position);
    if (viewType == 0) {
      convertView = getContentView(position, convertView, parent);
    } else if (viewType == 1) {
      convertView = getAddView(position, convertView, parent);
    }

    return convertView;
  }

  /**
   * The add cell binds no data; a recycled add view is returned unchanged.
   */
  private View getAddView(final int position, View convertView, ViewGroup parent) {
    AddViewHolder viewHolder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_comfirm_add, null);
      viewHolder = new AddViewHolder(convertView, mContext);
      convertView.setTag(viewHolder);
    }
    return convertView;
  }

  private View getContentView(final int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_video_move, null);
      viewHolder = new ViewHolder(convertView, mContext);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    SelectedVideo item = TaskSelectVideoUtil.videoList.get(position);
    // filePath holds the cover path written when the video was selected, so it is loaded as the
    // thumbnail.
    String cover = item.getFilePath() == null ? "" : item.getFilePath();
    String name = item.getVideoName() == null ? "" : item.getVideoName();
    GlobalUtil.imageLoad(viewHolder.iv_select_video, "https://media.example" + cover);
    viewHolder.tv_video_name.setText(name);
    // position is captured at bind time; notifyDataSetChanged rebinds every cell, so the remaining
    // listeners get the shifted positions.
    viewHolder.iv_remove_video.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Removes by index, not by id.
        TaskSelectVideoUtil.videoList.remove(position);
        VideoSelectComfirmAdapter.this.notifyDataSetChanged();
        EventBus.getDefault().post(new VideoSelectEvent(5));
      }
    });
    return convertView;
  }

  public static class ViewHolder {
    public View rootView;
    public View rl_video_p;
    public SelectableRoundedImageView iv_select_video;
    public ImageView iv_remove_video;
    public TextView tv_video_name;

    public ViewHolder(View rootView, Context context) {
      this.rootView = rootView;
      rl_video_p = this.rootView.findViewById(R.id.rl_video_p);
      iv_select_video = this.rootView.findViewById(R.id.iv_select_video);
      iv_remove_video = this.rootView.findViewById(R.id.iv_remove_video);
      tv_video_name = this.rootView.findViewById(R.id.tv_video_name);
      // displayWidth / 2 is integer division done before the double conversion, e.g. 1081px gives
      // 540 - 63 = 477.
      int displayWidth = DensityUtil.getDisplayWidth(context);
      int dp = DensityUtil.dip2px(context, 21);
      double itemW = (displayWidth / 2 - dp);
      LayoutUtils.setLayoutHeight(rl_video_p, (int) (itemW / 1.8));
    }
  }

  public static class AddViewHolder {

    public View rootView;
    public View v_gray;

    public AddViewHolder(View rootView, Context context) {
      this.rootView = rootView;
      v_gray = this.rootView.findViewById(R.id.v_gray);
      int displayWidth = DensityUtil.getDisplayWidth(context);
      int dp = DensityUtil.dip2px(context, 21);
      double grayW = (displayWidth / 2 - dp);
      // Uses the same height formula as the video cells so the add cell lines up with them.
      v_gray.getLayoutParams().height = (int) (grayW / 1.8);
    }
  }

}
