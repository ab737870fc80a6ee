/*
 * Abstract RecyclerView adapter for rows of String-keyed maps whose audio is played through a
 * shared MusicPlayerUtil. Subclasses supply view creation and binding through createMyViewHolder
 * and onBindHolder. The player reports start, finish and error back through the three callback
 * interfaces. Each row's "isPlay" entry is kept in step with playback, and the changed row is
 * redrawn. pause and resetAndRelease use the player's play index, where -1 means no row, to clear
 * the flag on the active row.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.ui.music.adapter.MusicPlayListRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;
import java.util.Map;

public abstract class BaseMediaPlayRcvAdapter extends RecyclerView.Adapter implements MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart,MusicPlayerUtil.OnPlayError {

    public Context context;
    public List<Map<String,Object>> mapList;

    /**
     * Public and not set by either constructor; it is assigned from outside or by a subclass.
     * While it is null, pause and resetAndRelease do nothing.
     */
    public MusicPlayerUtil musicPlayerUtil;
    public BaseMediaPlayRcvAdapter(Context context) {
        this.context = context;
    }

    public BaseMediaPlayRcvAdapter(Context context, List<Map<String,Object>> mapList) {
        this.context = context;
        this.mapList = mapList;
    }

    /**
     * The first call keeps the caller's list itself. Later calls with another list clear and refill
     * that same list object, so the list first passed in is changed in place.
     */
    public void setMapList(List<Map<String,Object>> mapList){
        if (this.mapList==null || this.mapList==mapList) this.mapList=mapList;
        else{
            this.mapList.clear();
            this.mapList.addAll(mapList);
        }
        notifyDataSetChanged();
    }

    /**
     * mapList must already be non-null here. Only the appended range is announced. For example,
     * with 10 rows and 5 new maps, rows 10 to 14 are reported as inserted.
     */
    public void addMapList(List<Map<String,Object>> mapList){
        int positionStart = this.mapList.size();
        this.mapList.addAll(mapList);
        notifyItemRangeInserted(positionStart,mapList.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMyViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        return mapList==null?0:mapList.size();
    }

    public abstract RecyclerView.ViewHolder createMyViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHolder(RecyclerView.ViewHolder holder, int position);

    public MusicPlayListRcvAdapter.OnItemClickListener onClickListener;
    public void setOnClickListener(MusicPlayListRcvAdapter.OnItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnItemClickListener{
        void onClick(int pos,String key);
    }

    /**
     * 暂停
     */
    public void pause(){
        if(musicPlayerUtil!=null)
        {
            musicPlayerUtil.pause();
            // A play index of -1 means nothing is loaded, so no row flag is touched.
            if (musicPlayerUtil.getPlayIndex()!=-1){
                mapList.get(musicPlayerUtil.getPlayIndex()).put("isPlay",false);
                notifyItemChanged(musicPlayerUtil.getPlayIndex());
            }
        }
    }
    /**
     * 回复到最初状态（暂停 但是播放之前状态没有）
     */
    public void resetAndRelease(){
        if(musicPlayerUtil!=null)
        {
            if (musicPlayerUtil.getPlayIndex()!=-1) {
                mapList.get(musicPlayerUtil.getPlayIndex()).put("isPlay",false);
                notifyItemChanged(musicPlayerUtil.getPlayIndex());
            }
            musicPlayerUtil.stop();
        }
    }
    @Override
    public void playError() {
        ToastUtil.showCenter(context,"音乐播放失败!");
    }

    @Override
    public void playFinish(int position) {
        // position is the row index the player reports. It must still be valid in mapList, or get
        // throws.
        mapList.get(position).put("isPlay",false);
        notifyItemChanged(position);
        LogUtil.e("播放结束");
    }

    @Override
    public void playStart(int position) {
        // Marks the row as playing so the subclass's binding can show it. playFinish, pause and
        // resetAndRelease set it back to false.
        mapList.get(position).put("isPlay",true);
        notifyItemChanged(position);
        LogUtil.e("播放开始");
    }

}
