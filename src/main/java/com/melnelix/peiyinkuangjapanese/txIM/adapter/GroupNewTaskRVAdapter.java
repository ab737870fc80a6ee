/*
 * Binds a grid of videos and video sets, each a loosely keyed map, and lets the user tick videos
 * into the shared selection list TaskSelectVideoUtil.videoList, capped at six entries.
 * setContentData reads each map by trying alternative keys, sets the cover and name, and decides
 * from the keys whether the row is a video (checkbox shown) or a set (flag shown). The isChecked
 * map remembers ticked positions inside this adapter, while the shared list is what other code
 * reads, and a box's state on rebind is derived from both. Tick changes go to
 * onItemSelectedListener and row taps to itemClickListener.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

public class GroupNewTaskRVAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Told of each accepted tick and each removal; it may be null, so every call is guarded.
     */
    private AdapterListeners.CheckChangeListener onItemSelectedListener;
    private OnItemClickListener itemClickListener;

    /**
     * 存放存储的数据
     */
    private Map<Integer, Boolean> isChecked;

    /**
     * 初始化
     */
    public GroupNewTaskRVAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
        isChecked = new HashMap<>();
    }

    /**
     * Forgets the remembered positions only; entries already in TaskSelectVideoUtil.videoList stay
     * there and still tick their rows on the next bind.
     */
    public void clearIsChecked() {
        isChecked.clear();
    }

    private void setContentData(ContentViewHolder viewHolder, int position) {
        // Keys differ between sources, so each field falls back through alternatives: name is
        // videoName, then name, then setName, then empty; id is videoId, then id; play count is
        // playCount, then play_count, then the placeholder "--".
        Map<String, Object> dataMap = mData.get(position);
        final String filePath;
        String coverPath;
        if (dataMap.get("coverPath") == null && dataMap.get("coverPath") == null) {
            coverPath = "";
        } else {
            coverPath = dataMap.get("coverPath").toString();
        }
        if (dataMap.get("videoPath") == null) {
            filePath = "";
        } else {
            filePath = dataMap.get("videoPath").toString();
        }
        String name;
        String videoId = "";
        String type = "";
        if (dataMap.get("videoName") == null) {
            if (!dataMap.containsKey("name")) {
                if (!dataMap.containsKey("setName")) {
                    name = "";
                } else {
                    name = dataMap.get("setName").toString();
                }
            } else {
                name = dataMap.get("name").toString();
            }
        } else {
            name = dataMap.get("videoName").toString();
        }
        final String resName = name;
        String play = "--";
        if (!dataMap.containsKey("playCount")) {
            if (dataMap.containsKey("play_count")) {
                play = dataMap.get("play_count").toString();
            }
        } else {
            play = dataMap.get("playCount").toString();

        }
        final String playCount = play;
        if (dataMap.containsKey("videoId")) {
            videoId = dataMap.get("videoId").toString();
        } else if (dataMap.containsKey("id")) {
            videoId = dataMap.get("id").toString();
        }
        final String resId = videoId;
        // Type follows which keys exist: any setId makes a set, else any videoId makes a video,
        // else an explicit type value; a row matching neither "video" nor "set" leaves the
        // checkbox and flag visibility as the recycled holder last had them.
        if (dataMap.containsKey("setId")) {
            type = "set";
        } else if (dataMap.containsKey("videoId")) {
            type = "video";
        } else if (dataMap.get("type") != null) {
            type = dataMap.get("type").toString();
        }
        viewHolder.tv_video_name.setText(resName);
        // The stored cover path is appended to the media host to form the image URL.
        GlobalUtil.imageLoad(viewHolder.iv_select_video, "https://media.example" + coverPath);
        if ("video".equals(type)) {
            viewHolder.cb_check_video.setVisibility(View.VISIBLE);
            viewHolder.iv_flag.setVisibility(View.GONE);
            viewHolder.v_gray.setVisibility(View.VISIBLE);
        } else if ("set".equals(type)) {
            viewHolder.cb_check_video.setVisibility(View.GONE);
            viewHolder.iv_flag.setVisibility(View.VISIBLE);
            viewHolder.v_gray.setVisibility(View.GONE);
        }
        // A click listener is used rather than a change listener, so the setChecked calls made
        // further down while binding do not add or remove selections.
        viewHolder.cb_check_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    isChecked.put(position, true);
                    // The cap is checked against the shared list, not this adapter's ticks: with
                    // six videos already chosen, the box is reverted, a toast is shown and the
                    // listener is not called.
                    if (TaskSelectVideoUtil.videoList.size() >= 6) {
                        ((CheckBox) view).setChecked(false);
                        ToastUtil.showToast("您最多只能选择6个视频!");
                    } else {
                        // The cover path goes into filePath and the video path into mp4Path; the
                        // author is left empty.
                        SelectedVideo selectedVideo = new SelectedVideo();
                        selectedVideo.setPlayCount(playCount);
                        selectedVideo.setVideoName(resName);
                        selectedVideo.setVideoId(resId);
                        selectedVideo.setAuthor("");
                        selectedVideo.setFilePath(coverPath);
                        selectedVideo.setMp4Path(filePath);
                        TaskSelectVideoUtil.videoList.add(selectedVideo);
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onCheckChanged(position, true);
                        }
                    }
                } else {
                    isChecked.remove(position);
                    // Unticking removes the shared-list entry whose id matches this row and
                    // notifies the listener for that removal.
                    for (int i = 0; i < TaskSelectVideoUtil.videoList.size(); i++) {
                        if (resId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId())) {
                            TaskSelectVideoUtil.videoList.remove(i);
                            if (onItemSelectedListener != null) {
                                onItemSelectedListener.onCheckChanged(position, true);
                            }
                        }
                    }
                }
            }
        });
        // First pass from this adapter's remembered ticks; it stands as is only when the shared
        // list is empty.
        if (isChecked != null && isChecked.containsKey(position)) {
            viewHolder.cb_check_video.setChecked(true);
        } else {
            viewHolder.cb_check_video.setChecked(false);
        }

        // A non-empty shared list overrides isChecked: the loop unchecks on each non-matching
        // entry and checks and stops at a match, so the box ends ticked only if this row's id is
        // in the list. Example: list ids [7, 9] and row id 9 — index 0 unchecks, index 1 checks.
        for (int i = 0; i < TaskSelectVideoUtil.videoList.size(); i++) {
            if (resId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId())) {
                viewHolder.cb_check_video.setChecked(true);
                break;
            }
            if (viewHolder.cb_check_video.isChecked()) {
                viewHolder.cb_check_video.setChecked(false);
            }
        }

        // Row taps report only the position; the listener looks the item up itself.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        setContentData((ContentViewHolder) baseViewHolder, position);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is ignored.
        return new ContentViewHolder(parent, R.layout.item_select_video_line);
    }

    public static class ContentViewHolder extends BaseViewHolder {
        public SelectableRoundedImageView iv_select_video;
        public CheckBox cb_check_video;
        public TextView iv_flag;
        public TextView tv_video_name;
        public View v_gray;
        public RelativeLayout rl_video_p;
        public View rootView;

        public ContentViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_select_video = rootView.findViewById(R.id.iv_select_video);
            iv_flag = this.rootView.findViewById(R.id.iv_flag);
            rl_video_p = this.rootView.findViewById(R.id.rl_video_p);
            cb_check_video = this.rootView.findViewById(R.id.cb_check_video);
            tv_video_name = this.rootView.findViewById(R.id.tv_video_name);
            v_gray = this.rootView.findViewById(R.id.v_gray);

            // The cover area is sized to half the display width minus padding, at a 1.8
            // width-to-height ratio. Example: a 1080 px display with padding converting to 63 px
            // gives 540 − 63 = 477 px wide and 477 / 1.8 = 265 px high after the int cast.
            int width = DensityUtil.getDisplayWidth(this.rootView.getContext());
            int padding = DensityUtil.dip2px(this.rootView.getContext(), 21.0F);
            int newWidth = (width / 2 - padding);
            double newHeight = newWidth / 1.8;
            LayoutUtils.setLayoutHeight(rl_video_p, (int) newHeight);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemSelectedListener(AdapterListeners.CheckChangeListener listener) {
        onItemSelectedListener = listener;
    }
}
