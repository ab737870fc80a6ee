/*
 * Shows a list of videos and video sets the user can pick from, building each cell from an item
 * map whose keys differ from source to source. Checking a video's box adds a SelectedVideo to the
 * static TaskSelectVideoUtil.videoList, up to 50 entries, and posts a VideoSelectEvent that
 * carries this adapter's selectMode. Unchecking the box removes every entry with that id and posts
 * the event again. Because that list is shared, each bind takes the box state from it and uses the
 * per-position checkedPositions map only when the list is empty.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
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

import listener.OnItemClickListener;

/**
 * @desc 选择视频列表适配器
 */

public class DubVideoSelectRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {

    //选中状态的视频
    private Map<Integer,Boolean> checkedPositions = new HashMap<>();
    //选择模式，随选择事件一起发送
    private int selectMode = 1;

    /**
     * selectMode is stored here and only passed into each VideoSelectEvent this adapter posts; it
     * has no effect on how the cells are drawn.
     */
    public DubVideoSelectRcvAdapter(Context context, List<Map<String, Object>> data, int selectMode) {
        super(context, data);
        this.selectMode = selectMode;
    }

    /**
     * Stays null until setClickListener is called, and taps on a cell's root view do nothing until
     * then.
     */
    private OnItemClickListener clickListener;

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only the local position map is cleared, and visible cells keep their state until they are
     * bound again. Entries in TaskSelectVideoUtil.videoList are not touched, so on that next bind
     * a listed video's box is checked again.
     */
    public void clearChecked(){
        checkedPositions.clear();
    }

    /**
     * Reads the display fields from the map through fallback key chains, sets which controls are
     * visible by item type, and attaches the checkbox and root listeners. It then sets the checked
     * state, first from checkedPositions and then from the shared list.
     */
    private void bindItem(ContentViewHolder holder, int position){
        Map<String,Object> item = mData.get(position);
        String coverPath;
        // Cover key precedence is coverPath, then setCovePath, then an empty string.
        if (item.get("coverPath")==null){
            if (item.get("setCovePath")==null){
                coverPath = "";
            }else {
                coverPath = item.get("setCovePath").toString();
            }
        }else {
            coverPath = item.get("coverPath").toString();
        }
        String videoPath = item.get("videoPath")==null?"":item.get("videoPath").toString();
        String videoName;
        // Name precedence is videoName, then name, then setName. Presence is tested with
        // containsKey, so a key that is present wins even if another key in the chain also exists.
        if (item.containsKey("videoName")){
            videoName = item.get("videoName").toString();
        }else if (item.containsKey("name")){
            videoName = item.get("name").toString();
        }else if (item.containsKey("setName")){
            videoName = item.get("setName").toString();
        }else {
            videoName = "";
        }
        String playCount;
        // "--" is shown as the play count when neither count key is present, and it is also what
        // gets stored in a SelectedVideo.
        if (item.containsKey("videoPlayCount")){
            playCount = item.get("videoPlayCount").toString();
        }else if (item.containsKey("playCount")){
            playCount = item.get("playCount").toString();
        }else {
            playCount = "--";
        }
        String videoId;
        if (item.containsKey("videoId")){
            videoId = item.get("videoId").toString();
        }else if (item.containsKey("id")){
            videoId = item.get("id").toString();
        }else {
            videoId = "";
        }
        String type;
        // setId wins over videoId, so a map carrying both keys is treated as a set and gets no
        // checkbox. Only a map with neither key falls back to its own "type" value.
        if (item.containsKey("setId")){
            type = "set";
        }else if (item.containsKey("videoId")){
            type = "video";
        }else {
            type = item.get("type")==null?"":item.get("type").toString();
        }
        holder.nameText.setText(videoName);
        // The cover path is appended to a fixed host prefix, so an empty path asks the loader for
        // the bare prefix.
        GlobalUtil.imageLoad(
                holder.coverImage,
                "https://cdn.example"+coverPath
        );
        // A type other than "video" or "set" changes none of these three visibilities, so a
        // recycled holder keeps whatever its previous item set.
        if ("video".equals(type)){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.flagText.setVisibility(View.GONE);
            holder.grayMask.setVisibility(View.VISIBLE);
        }else if ("set".equals(type)){
            holder.checkBox.setVisibility(View.GONE);
            holder.flagText.setVisibility(View.VISIBLE);
            holder.grayMask.setVisibility(View.GONE);
        }

        // Effectively final copies let the anonymous click listener below capture values that were
        // assigned in branches.
        String finalVideoName = videoName;
        String finalVideoId = videoId;
        String finalCoverPath = coverPath;
        String finalVideoPath = videoPath;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                boolean isChecked = cb.isChecked();
                if(isChecked){
                    // The position is marked checked before the limit test and is removed again if
                    // the test fails, so the map ends up unchanged for a rejected click.
                    checkedPositions.put(position,true);
                    // The limit counts every entry in the shared list, not only the ones from this
                    // adapter. With 49 entries the click adds a fiftieth, and with 50 the box is
                    // unchecked and a toast is shown.
                    if (TaskSelectVideoUtil.videoList.size()>=50){
                        cb.setChecked(false);
                        checkedPositions.remove(position);
                        ToastUtil.showToast("您最多只能选择50个视频!");
                    }else {
                        SelectedVideo selectedVideo = new SelectedVideo();
                        selectedVideo.setPlayCount(playCount);
                        selectedVideo.setVideoName(finalVideoName);
                        selectedVideo.setVideoId(finalVideoId);
                        selectedVideo.setAuthor("");
                        selectedVideo.setFilePath(finalCoverPath);
                        selectedVideo.setMp4Path(finalVideoPath);
                        //加入已选视频列表
                        TaskSelectVideoUtil.videoList.add(selectedVideo);
                        EventBus.getDefault().post(new VideoSelectEvent(selectMode));
                    }
                }else{
                    checkedPositions.remove(position);
                    // Every entry with this id is removed. The i-- makes the loop look again at
                    // the element that moved into slot i, and one event is posted per removal.
                    for (int i=0; i<TaskSelectVideoUtil.videoList.size(); i++){
                        if (finalVideoId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId())){
                            TaskSelectVideoUtil.videoList.remove(i);
                            i--;
                            EventBus.getDefault().post(new VideoSelectEvent(selectMode));
                        }
                    }
                }
            }
        });
        // This is the state from this adapter's own clicks, and the shared-list loop below can
        // override it.
        if (checkedPositions != null && checkedPositions.containsKey(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // If the list is empty, the state set above stays. If it is not empty, the box ends
        // checked only when some entry has this videoId. For a list [A, B] and videoId B, A
        // unchecks the box, then B checks it and the loop breaks.
        for (int i=0; i<TaskSelectVideoUtil.videoList.size(); i++){
            if (videoId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId())){
                holder.checkBox.setChecked(true);
                break;
            }else {
                if (holder.checkBox.isChecked()){
                    holder.checkBox.setChecked(false);
                }
            }
        }
        // The bound position is passed to the listener, and the item itself is not sent.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null){
                    clickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        bindItem((ContentViewHolder) holder, position);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every cell uses the same layout no matter what viewType is passed.
        return new ContentViewHolder(parent,R.layout.item_select_video_line);
    }

    /**
     * Holds the cell's subviews and gives the video area its height once, when the holder is
     * created.
     */
    public static class ContentViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView flagText;
        public RelativeLayout playLayout;
        public CheckBox checkBox;
        public TextView nameText;
        public View grayMask;

        public ContentViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            coverImage = rootView.findViewById(R.id.iv_select_video);
            flagText = rootView.findViewById(R.id.iv_flag);
            playLayout = rootView.findViewById(R.id.rl_video_p);
            checkBox = rootView.findViewById(R.id.cb_check_video);
            nameText = rootView.findViewById(R.id.tv_video_name);
            grayMask = rootView.findViewById(R.id.v_gray);
            //按宽高比1.8设置视频区域高度
            int screenWidth = DensityUtil.getDisplayWidth(rootView.getContext());
            // 14 + 7 dp is subtracted from half the screen width. On a 1080 px screen at density 3
            // this gives 540 − 63 = 477 px wide and 477 / 1.8 = 265 px high.
            int margin = 14 + 7;
            int p_width = screenWidth/2 - DensityUtil.dip2px(rootView.getContext(),margin);
            int p_height = (int) (p_width/1.8);
            LayoutUtils.setLayoutHeight(playLayout,p_height);
        }

    }
}
