/*
 * Lists videos for picking. Each checkbox adds its video to, or removes it from, the shared static
 * TaskSelectVideoUtil.videoList, and adding stops once that list holds six entries. Because the
 * selection lives in that shared list and not in the rows, each bind recomputes the checkbox by
 * matching video IDs against it. Tapping the cover opens a player for the video's path. An
 * optional list of sex values in each map feeds a nested horizontal recycler, and the optional
 * listener hears of each check change with the row position.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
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
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SpecialRulerSexRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;


import java.util.List;
import java.util.Map;

public class SelectVideoAdapter extends BaseAdapter {

    private List<Map<String ,Object>> dataList;
	private Context context;
    /**
     * Optional; while it is null, check changes only update the shared list.
     */
    private AdapterListeners.CheckChangeListener listener;
    public SelectVideoAdapter(Context context,List<Map<String,Object>> dataList){
        this.dataList = dataList;
        this.context = context;
    }
    public void setListener(AdapterListeners.CheckChangeListener listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 :dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList == null ? null :dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    @Override
    public View getView(final int position , View view, ViewGroup viewGroup) {
        final SelectVideoViewHolder holder;
		if (view == null){
		    view = LayoutInflater.from(context).inflate(R.layout.item_select_video,null);
		    holder = new SelectVideoViewHolder(view,context);
            view.setTag(holder);
        }else {
		    holder = (SelectVideoViewHolder) view.getTag();
        }
        final Map<String ,Object> map = dataList.get(position);
        String videoName = map.get("videoName") != null ? map.get("videoName").toString() : "--";
        // Unlike the name, these three check containsKey before calling toString, so each value
        // must be non-null whenever its key is present.
        final String filePath = map.containsKey("coverPath") ? map.get("coverPath").toString() : "";
        // The playable path prefers "videoPath" and falls back to "file_path"; with neither, the
        // cover click shows a toast and does not open a preview.
        final String mp4Path = map.containsKey("videoPath") ? map.get("videoPath").toString() :map.containsKey("file_path")?map.get("file_path").toString(): "";
        final String type = map.containsKey("type") ? map.get("type").toString() : "";

        // The ID prefers a non-null "videoId", then "video_id", and is otherwise empty; for
        // example, a map holding only video_id=42 yields "42". This ID links the row to entries in
        // the shared selection list.
        final String videoId =  map.get("videoId") == null?map.containsKey("video_id")?map.get("video_id").toString():"":map.get("videoId").toString();

        holder.nameText.setText(videoName);
        GlobalUtil.imageLoad(holder.coverImage,"https://cdn.example"+filePath);
        Object o = map.get("sexs");
        // The ruler row shows only when "sexs" is a non-empty List and is hidden in every other
        // case.
        if (o instanceof List){
            List<Integer> list = (List<Integer>) o;
            if (list.size() == 0){
                holder.rulerLayout.setVisibility(View.GONE);
            }else {
                // The nested recycler keeps its adapter across recycling: it is set up on first
                // use and afterwards only handed the new list.
                RecyclerView.Adapter adapter = holder.rulerRecycler.getAdapter();
                if (adapter == null) {
                    holder.rulerRecycler.setHasFixedSize(true);
                    holder.rulerRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
                    holder.rulerRecycler.setAdapter(new SpecialRulerSexRcvAdapter(context,list));
                }else {
                    ((SpecialRulerSexRcvAdapter)adapter).setmData(list);
                }
                holder.rulerLayout.setVisibility(View.VISIBLE);
            }
        }else {
            holder.rulerLayout.setVisibility(View.GONE);
        }

        // For a type other than "video" or "set", neither view's visibility is changed, so a
        // recycled row keeps the visibility set by its last bind.
        if ("video".equals(type)){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.flagText.setVisibility(View.GONE);
        }else if ("set".equals(type)){
            holder.checkBox.setVisibility(View.GONE);
            holder.flagText.setVisibility(View.VISIBLE);
        }
        // The listener is re-created on each bind so that position, videoId and the paths refer to
        // the item shown now. When onClick runs, isChecked already reports the new state.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()){
                    // At six entries the tick is undone and a toast is shown, so this adapter
                    // never grows the shared list past six.
                    if (TaskSelectVideoUtil.videoList.size() >= 6){
                        checkBox.setChecked(false);
                        ToastUtil.show(context,"您最多只能选择6个视频!");
                    } else {
                        // Author and play count get placeholder values because the map supplies
                        // neither.
                        SelectedVideo video = new SelectedVideo();
                        video.setVideoId(videoId);
                        video.setFilePath(filePath);
                        video.setVideoName(videoName);
                        video.setAuthor("");
                        video.setPlayCount("--");
                        video.setMp4Path(mp4Path);
                        TaskSelectVideoUtil.videoList.add(video);
                        if (listener!=null){
                            listener.onCheckChanged(position, true);
                        }
                    }
                }else {
                    // Unchecking removes the entry whose ID matches this row and reports the
                    // change to the listener.
                    for (int i = 0; i < TaskSelectVideoUtil.videoList.size(); i++) {
                        if (videoId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId())) {
                            TaskSelectVideoUtil.videoList.remove(i);
                            if (listener!=null){
                                listener.onCheckChanged(position,false);
                            }
                        }
                    }
                }
            }
        });
        // The checkbox is cleared first and ticked only if the ID is in the shared list, since a
        // recycled checkbox may still be ticked for another item. setChecked here does not run the
        // click listener, which reacts only to clicks.
        holder.checkBox.setChecked(false);
        for (int i = 0; i < TaskSelectVideoUtil.videoList.size(); i++) {
            if (videoId.equals(TaskSelectVideoUtil.videoList.get(i).getVideoId())) {
                holder.checkBox.setChecked(true);
                break;
            }
        }
        holder.coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A preview opens only when a video path exists; otherwise a toast is shown.
                if (!TextUtils.isEmpty(mp4Path)) {
                    context.startActivity(MediaPlayerActivity.createIntentWithVideoName(context, mp4Path, "NETWORK_VIDEO", videoName, -1));
                } else {
                    ToastUtil.show(context, "暂无法预览该视频~");
                }
            }
        });
        return view;
    }
	
	public static class SelectVideoViewHolder{
        public SelectableRoundedImageView coverImage;
        public TextView flagText;
        public CheckBox checkBox;
        public TextView nameText;
        public RelativeLayout itemLayout;
        public LinearLayout rulerLayout;
        public RecyclerView rulerRecycler;

        public SelectVideoViewHolder(View view,Context context){
            coverImage =  view.findViewById(R.id.iv_select_video);
            flagText = view.findViewById(R.id.iv_flag);
            itemLayout = view.findViewById(R.id.rl_video_p);
            checkBox = view.findViewById(R.id.cb_check_video);
            nameText = view.findViewById(R.id.tv_video_name);
            rulerLayout = view.findViewById(R.id.ll_ruler);
            rulerRecycler = view.findViewById(R.id.rcv);
            int displayWidth = DensityUtil.getDisplayWidth(context);
            int itemSpan = DensityUtil.dip2px(context,21);//item边距

            // Height is half the screen width minus the 21dp span, divided by 1.8. For example,
            // with a 1080px width and a 63px span at 3x density, (540 - 63) / 1.8 gives 265px.
            // displayWidth / 2 uses integer division before the double step.
            itemLayout.getLayoutParams().height = (int) (((displayWidth/2-itemSpan))/1.8);
        }

    }
}
