/*
 * Binds a list of video and video-set maps into grid cells where the user ticks videos to select
 * them. Each tick or untick edits the static TaskSelectVideoUtil.videoList, which other code also
 * reads, and posts a VideoSelectEvent tagged with eventType so subscribers can refresh. A cell's
 * check state comes from two sources in order: the position-keyed isChecked map first, then the
 * shared list, which overrides it whenever the list holds any entries. A tap on the whole row is
 * passed by position to the listener given to setItemClickListener.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionVideoSelectMainActivity;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectEvent;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

public class DubVideoSelectRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private OnItemClickListener itemClickListener;
    /**
     * Tick state keyed by adapter position, not by video id, so after a reorder it follows
     * positions rather than videos. clearIsChecked empties it without touching the shared
     * selection list.
     */
    private Map<Integer, Boolean> isChecked = new HashMap<>();

    /**
     * Copied into every VideoSelectEvent this adapter posts; the constructor always overwrites the
     * default of 1.
     */
    private int eventType = 1;

    public DubVideoSelectRcvAdapter(Context context, List<Map<String, Object>> list, int eventType) {
        super(context, list);
        this.eventType = eventType;
    }

    /**
     * Forgets position ticks only. Entries already in TaskSelectVideoUtil.videoList stay, and the
     * bind loop still checks rows whose id is in that list.
     */
    public void clearIsChecked() {
        this.isChecked.clear();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        ContentViewHolder holder = (ContentViewHolder) baseViewHolder;
        setContentData(holder, position);
    }

    private void setContentData(ContentViewHolder holder, int index) {
        Map<String, Object> map = mData.get(index);
        // The cover comes from coverPath, or from setCovePath when coverPath is absent or null.
        // With neither, an empty path is appended to the media host.
        String coverPath = map.get("coverPath")==null? "":(map.get("coverPath").toString());
        if(map.get("coverPath")==null){
           coverPath = map.get("setCovePath")==null? "":(map.get("setCovePath").toString());
        }
        String videoPath = map.get("videoPath")==null? "":(map.get("videoPath").toString());
        // Title precedence is videoName, then name, then setName. Play count is videoPlayCount,
        // then playCount, then "--". The id is videoId, then id, then empty.
        String videoName = map.containsKey("videoName")?map.get("videoName").toString()
                :(map.containsKey("name")?map.get("name").toString()
                :(map.containsKey("setName")?map.get("setName").toString():""));
        String playCount = map.containsKey("videoPlayCount")?map.get("videoPlayCount").toString():(map.containsKey("playCount")?map.get("playCount").toString():"--");
        String videoId = map.containsKey("videoId")?map.get("videoId").toString():(map.containsKey("id")?map.get("id").toString():"");
        // A setId key marks a set even if videoId is also present. Otherwise videoId marks a
        // video, and only then does the explicit type field decide.
        String type = map.containsKey("setId") ? "set" : (map.containsKey("videoId") ? "video" : (map.get("type") != null ? map.get("type").toString() : ""));
        // coverPath is reassigned above, so the anonymous listener can't capture it. These copies
        // give the click handler fixed values for this row.
        String name = videoName;
        String id = videoId;
        String videoCovePath = coverPath;
        String mp4Path = videoPath;

        holder.tv_video_name.setText(videoName);
        GlobalUtil.imageLoad(holder.iv_select_video, "https://media.example" + coverPath);
        // Videos get a checkbox and the gray overlay. Sets hide both and show the flag view
        // instead, so a set can't be ticked from this cell.
        if ("video".equals(type)) {
            holder.cb_check_video.setVisibility(View.VISIBLE);
            holder.iv_flag.setVisibility(View.GONE);
            holder.v_gray.setVisibility(View.VISIBLE);
        } else if ("set".equals(type)) {
            holder.cb_check_video.setVisibility(View.GONE);
            holder.iv_flag.setVisibility(View.VISIBLE);
            holder.v_gray.setVisibility(View.GONE);
        }
        holder.cb_check_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // The CheckBox has already toggled when onClick runs, so isChecked() is the new
                // state the user asked for.
                boolean select = checkBox.isChecked();
                if (select) {
                    isChecked.put(index, true);
                    // The limit is tested before adding. When the list already holds VIDEO_COUNT
                    // entries, the tick is undone in both the widget and isChecked, a toast is
                    // shown, and no event is posted.
                    if(TaskSelectVideoUtil.videoList.size()>=CompetitionVideoSelectMainActivity.VIDEO_COUNT){
                        checkBox.setChecked(false);
                        isChecked.remove(index);
                        ToastUtil.showToast("您最多只能选择50个视频!");
                    }else{
                        SelectedVideo video = new SelectedVideo();
                        video.setPlayCount(playCount);
                        video.setVideoName(name);
                        video.setVideoId(id);
                        video.setAuthor("");
                        video.setFilePath(videoCovePath);
                        video.setMp4Path(mp4Path);
                        // Appended to the shared list first, so subscribers reading the list after
                        // the event see the new entry.
                        TaskSelectVideoUtil.videoList.add(video);
                        EventBus.getDefault().post(new VideoSelectEvent(eventType));
                    }
                } else {
                    isChecked.remove(index);
                    // Removes every entry with this id, not only the first. i-- re-tests the
                    // element that shifted into slot i, and one event is posted for each removal.
                    for (int i = 0; i < TaskSelectVideoUtil.videoList.size(); i++) {
                        if (id.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId())) {
                            TaskSelectVideoUtil.videoList.remove(i);
                            i--;
                            EventBus.getDefault().post(new VideoSelectEvent(eventType));
                        }
                    }
                }
            }
        });

        // Position state is applied first. It is the final state only when the shared list is
        // empty.
        if (isChecked == null || !isChecked.containsKey(index)) {
            holder.cb_check_video.setChecked(false);
        } else {
            holder.cb_check_video.setChecked(true);
        }

        //存储器里面的和更多视频里面列表的id比较
        for (int i = 0; i < TaskSelectVideoUtil.videoList.size(); i++) {
            if (videoId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId())) {
                holder.cb_check_video.setChecked(true);
                break;
            }
            // Any entry that doesn't match unchecks the box, and only a later match can check it
            // again. Example: with the list holding ids A and B, row B is unchecked at i=0 and
            // checked at i=1, while row C ends unchecked.
            if (holder.cb_check_video.isChecked()) {
                holder.cb_check_video.setChecked(false);
            }
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the adapter position captured at bind time.
                    itemClickListener.onClick(index);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(parent, R.layout.item_select_video_line);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ContentViewHolder extends BaseViewHolder {
        public SelectableRoundedImageView iv_select_video;
        public TextView iv_flag;
        public RelativeLayout rl_video_p;
        public CheckBox cb_check_video;
        public TextView tv_video_name;
        public View rootView;
        public View v_gray;

        public ContentViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_select_video = this.rootView.findViewById(R.id.iv_select_video);
            iv_flag = this.rootView.findViewById(R.id.iv_flag);
            rl_video_p = this.rootView.findViewById(R.id.rl_video_p);
            cb_check_video = this.rootView.findViewById(R.id.cb_check_video);
            tv_video_name = this.rootView.findViewById(R.id.tv_video_name);
            v_gray = this.rootView.findViewById(R.id.v_gray);

            int screenWidth = DensityUtil.getDisplayWidth(this.rootView.getContext()); // 屏幕宽度（像素）
            int dp27 = DensityUtil.dip2px(this.rootView.getContext(), 21.0f); // 边距

            // Frame height is half the screen width less 21dp, divided by 1.8. Example: 1080 px at
            // density 3 gives 540 - 63 = 477, and 477 / 1.8 = 265 px.
            double pW = (screenWidth / 2 - dp27) / 1.8;
            LayoutUtils.setLayoutHeight(rl_video_p, ((int) (pW)));

        }
    }

}
