/*
 * Adapts a list of video or video-set maps into grid cells for a BaseAdapter-based list, recycling
 * cells through a ViewHolder kept in each view's tag. Selection state lives in the static
 * TaskSelectVideoUtil.videoList, shared with other screens. Ticking a cell's check box adds a
 * SelectedVideo to that list and unticking removes it, each change posting VideoSelectEvent(2) on
 * EventBus. Every getView re-reads the map, rebuilds the optional horizontal ruler row from the
 * "sexs" list, sets the check box from whether the videoId is already selected, and makes the
 * cover tap open MediaPlayerActivity.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectEvent;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SpecialRulerSexRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SelectVideoShowSetAdapter extends BaseAdapter {

  /**
   * Held by reference as passed in, not copied; getCount treats a null list as empty.
   */
  private List<Map<String, Object>> mapList;
  private Context context;
  private LayoutInflater inflater;

  public SelectVideoShowSetAdapter(Context context, List<Map<String, Object>> mapList) {
    this.mapList = mapList;
    this.context = context;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return mapList == null ? 0 : mapList.size();
  }

  @Override
  public Object getItem(int position) {
    return mapList == null ? null : mapList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_select_video, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    final Map<String, Object> map = mapList.get(position);
    // A key that is present must map to a non-null value, since toString is called on it directly;
    // only absent keys get the defaults.
    final String videoName = map.containsKey("videoName") ? map.get("videoName").toString() : "--";
    final String coverPath = map.containsKey("coverPath") ? map.get("coverPath").toString() : "";
    final String filePath;
    // "videoPath" takes precedence over "filePath"; if neither is present the path is empty, and
    // tapping the cover only shows a toast.
    if (map.containsKey("videoPath")) {
      filePath = map.get("videoPath").toString();
    } else if (map.containsKey("filePath")) {
      filePath = map.get("filePath").toString();
    } else {
      filePath = "";
    }
    final String type = map.containsKey("type") ? map.get("type").toString() : "";
    // Both a null value and a missing key give an empty id, so all items without an id match the
    // same selection entry.
    final String videoId = (map.get("videoId") == null || !map.containsKey("videoId")) ? "" : (map.get("videoId").toString());
    holder.tv_video_name.setText(videoName);
    GlobalUtil.imageLoad(holder.iv_select_video, "https://media.example" + coverPath);
    Object sexs = map.get("sexs");
    // The ruler row shows only for a non-empty List; an empty list or any other type hides it.
    if (sexs instanceof List) {
      List<Integer> mapList = (List<Integer>) sexs;
      if (mapList.size() == 0) {
        holder.ll_ruler.setVisibility(View.GONE);
      } else {
        // A recycled holder keeps its inner adapter, so its data is swapped through setmData
        // instead of building a new layout manager and adapter on each bind.
        RecyclerView.Adapter adapter = holder.rcv.getAdapter();
        if (adapter == null) {
          holder.rcv.setHasFixedSize(true);
          holder.rcv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
          adapter = new SpecialRulerSexRcvAdapter(context, mapList);
          holder.rcv.setAdapter(adapter);
        } else {
          ((SpecialRulerSexRcvAdapter) adapter).setmData(mapList);
        }
        holder.ll_ruler.setVisibility(View.VISIBLE);
      }
    } else {
      holder.ll_ruler.setVisibility(View.GONE);
    }
    // A type other than "video" or "set" leaves both views as the previous item in this recycled
    // cell set them.
    if ("video".equals(type)) {
      holder.cb_check_video.setVisibility(View.VISIBLE);
      holder.iv_flag.setVisibility(View.GONE);
    } else if ("set".equals(type)) {
      holder.cb_check_video.setVisibility(View.GONE);
      holder.iv_flag.setVisibility(View.VISIBLE);
    }
    // Installed before the setChecked calls below; setChecked does not fire an OnClickListener, so
    // restoring the box state does not add or remove entries.
    holder.cb_check_video.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckBox view = (CheckBox) v;
        if (view.isChecked()) {
          // The check runs after the box has already toggled on; with >= a full list refuses the
          // add and unchecks the box again.
          if (TaskSelectVideoUtil.videoList.size() >= CompetitionVideoSelectMainActivity.VIDEO_COUNT) {
            view.setChecked(false);
            ToastUtil.showToast("您最多只能选择50个视频!");
          } else {
            // filePath on SelectedVideo receives the cover path and mp4Path the playable video
            // path; the confirm screen later loads the cover image from filePath.
            SelectedVideo video = new SelectedVideo();
            video.setVideoId(videoId);
            video.setFilePath(coverPath);
            video.setVideoName(videoName);
            video.setAuthor("");
            video.setPlayCount("--");
            video.setMp4Path(filePath);
            TaskSelectVideoUtil.videoList.add(video);
            EventBus.getDefault().post(new VideoSelectEvent(2));
          }
        } else {
          // Only the first entry with a matching id is removed; the break right after remove stops
          // the loop before it reaches indexes shifted past the shortened list.
          int listSize = TaskSelectVideoUtil.videoList.size();
          for (int i = 0; i < listSize; i++) {
            if (videoId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId())) {
              TaskSelectVideoUtil.videoList.remove(i);
              EventBus.getDefault().post(new VideoSelectEvent(2));
              break;
            }
          }
        }
      }
    });
    // Reset first, then scan the shared list, so a recycled cell never shows the tick state of the
    // item it held before.
    holder.cb_check_video.setChecked(false);
    int selectSize = TaskSelectVideoUtil.videoList.size();
    for (int i = 0; i < selectSize; i++) {
      if (videoId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId())) {
        holder.cb_check_video.setChecked(true);
        break;
      }
    }

    holder.iv_select_video.setOnClickListener(v -> {
      // The view's own context is used to start the player, so the Activity launch comes from the
      // screen that holds the grid.
      final Context context = v.getContext();
      if (context == null) {
        return;
      }
      if (!TextUtils.isEmpty(filePath)) {
        Intent intent = MediaPlayerActivity.createIntentWithVideoName(context, filePath, "NETWORK_VIDEO", videoName, -1);
        context.startActivity(intent);
      } else {
        ToastUtil.showToast("暂无法预览该视频~");
      }
    });
    return convertView;
  }

  public static class ViewHolder {
    public View rootView;
    public SelectableRoundedImageView iv_select_video;
    public TextView iv_flag;
    public RelativeLayout rl_video_p;
    public CheckBox cb_check_video;
    public TextView tv_video_name;
    public LinearLayout ll_ruler;
    public RecyclerView rcv;

    public ViewHolder(View rootView) {
      this.rootView = rootView;
      iv_select_video = this.rootView.findViewById(R.id.iv_select_video);
      iv_flag = this.rootView.findViewById(R.id.iv_flag);
      rl_video_p = this.rootView.findViewById(R.id.rl_video_p);
      cb_check_video = this.rootView.findViewById(R.id.cb_check_video);
      tv_video_name = this.rootView.findViewById(R.id.tv_video_name);
      ll_ruler = this.rootView.findViewById(R.id.ll_ruler);
      rcv = this.rootView.findViewById(R.id.rcv);
      // Video area height is (screen/2 - 21dp) / 1.8, e.g. 1080px and 63px give 477 / 1.8 = 265px.
      int displayWidth = ScreenUtils.getScreenWidth();
      Context context = this.rootView.getContext();
      int dp = DensityUtil.dip2px(context, 21);
      int itemContentWidth = (displayWidth / 2 - dp);
      rl_video_p.getLayoutParams().height = (int) (itemContentWidth / 1.8);
    }
  }

}
