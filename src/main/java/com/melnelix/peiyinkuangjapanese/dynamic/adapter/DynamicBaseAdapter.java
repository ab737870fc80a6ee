/*
 * Feeds a RecyclerView with posts, each a map of field names to values, and can show one header
 * row at position 0 that shifts every data index by one. Binding a row wires its buttons to the
 * listeners given through the setters. It hides the follow and operation controls on posts made by
 * the logged-in user and parses the JSON in each row's images and voice fields. Voice clips play
 * through the shared MusicPlayerUtil, and this adapter acts as the player's start, finish and
 * error callback. While a clip plays, the adapter writes an isPlay flag into that row's map and
 * refreshes the row. stopPlayback stops the audio and detaches those callbacks.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import callback.FollowClickListener;
import callback.OnEventListener;
import callback.OnHeaderListener;

import listener.OnItemClickListener;

import touch.LongPressTouchListener;

@SuppressLint("WrongConstant")
public class DynamicBaseAdapter extends RecyclerView.Adapter
        implements MusicPlayerUtil.OnPlayFinish ,
        MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayError{

    /**
     * Used to inflate rows, read the stored user info and start the profile activity.
     */
    private Context context;
    /**
     * Rows keyed by names such as createId, dynamicId, images and voice; during playback the
     * adapter puts an isPlay boolean into these same maps, so the caller's maps change too.
     */
    private List<Map<String, Object>> dataList;
    private FollowClickListener commentListener;
    private OnItemClickListener detailListener;
    /**
     * Handed to each row's image grid together with its pictures; stays null until
     * setRecycledViewPool is called.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Null until the first voice tap and again after stopPlayback; while set, this adapter is
     * registered as the player's start, finish and error callback.
     */
    private MusicPlayerUtil musicPlayer;
    private OnActionListener shareListener ;
    private OnActionListener likeListener ;
    private DynamicRcvAdapter.OperationClickListener itemClickListener;
    /**
     * Read once in the constructor; rows whose createId equals it count as the user's own posts.
     */
    private String userId;
    /**
     * When non-null, it sits at adapter position 0 and data index i appears at adapter position i
     * + 1, as in getItemCount, onBindViewHolder and every notifyItemChanged call.
     */
    private View headerView;
    public DynamicBaseAdapter(Context context){
        this.context = context;
        this.userId =   SettingUtil.getUserInfo(context).getUserId();
    }

    /**
     * 分发列表项按钮点击
     */
    private void dispatchItemChildClick(int position, String customCreatId, View followText) {
        // Passes on the data position, the post creator's id and the tapped view; nothing happens
        // while no listener is set.
        if(itemClickListener != null){
            itemClickListener.onOperationClick(position,customCreatId,followText);
        }
    }

    /**
     * 绑定动态内容展示视图
     */
    private void bindContentViewHolder(DynamicRcvAdapter.ContentViewHolder holder, final int position) {
        // position is a data index here, because onBindViewHolder has already removed the header
        // offset.
        Map<String, Object> data = dataList.get(position);
        // A missing creator id becomes an empty string and a missing dynamicId becomes -1, which
        // later reaches shareListener as the string "-1".
        String    customCreatId = data.get("createId") == null ? "" : data.get("createId").toString();
        int dynamicId = data.get("dynamicId") == null ? -1 : (int)data.get("dynamicId");
        final String images = data.get("images") == null ? "" : data.get("images").toString();
        final String voice = data.get("voice") == null ? "" : data.get("voice").toString();
        // images holds a JSON array of objects, and the grid is refreshed only when this parse
        // gives a non-empty list.
        List picLists = new Gson().fromJson(images, new TypeToken<List<Map<?, ?>>>() {}.getType());
        if (picLists != null && !picLists.isEmpty()){
            holder.imageGrid.notifyDataForMap(picLists,recycledViewPool);
        }
        // An empty userId never matches, so then every row takes the other-user branch with
        // visible buttons and bindData(..., false).
        if(!TextUtils.isEmpty(userId) && userId.equals(customCreatId)){
            holder.followText.setVisibility(View.GONE);
            holder.operationButton.setVisibility(View.GONE);
            holder.bindData(data, position,true);
        }else{
            holder.followText.setVisibility(View.VISIBLE);
            holder.operationButton.setVisibility(View.VISIBLE);
            holder.bindData(data, position,false);
            // Only other users' posts get an operation-button listener.
            holder.operationButton.setOnClickListener(v -> dispatchItemChildClick(position,customCreatId,v));
        }

        if (TextUtils.isEmpty(voice)) {
            holder.voiceLayout.setVisibility(View.GONE);
        } else {
            JSONObject json;
            try {
                // If the voice JSON is malformed or lacks path or length, the exception is printed
                // and the voice layout's visibility is left as it was.
                json = new JSONObject(voice);
                final String path = json.getString("path");
                // Integer division truncates, so a length of 3500 shows as 3″.
                final int second = json.getInt("length") / 1000;
                holder.voiceTimeText.setText(Math.round(second) + "″");
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.voiceLayout.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared player is fetched on the first voice tap and again after each
                        // stopPlayback, and this adapter registers for its callbacks then.
                        if (null == musicPlayer){
                            musicPlayer = MusicPlayerUtil.getInstance();
                            musicPlayer.setOnPlayFinishListener(DynamicBaseAdapter.this);
                            musicPlayer.setOnPlayStartListener(DynamicBaseAdapter.this);
                            musicPlayer.setOnPlayError(DynamicBaseAdapter.this);
                        }
                        // The tap toggles playback. First any clip that is playing is stopped and
                        // its row's flag is cleared and redrawn. Playback then starts only if the
                        // tapped row was not the one playing.
                        if (musicPlayer.isPlaying()) {
                            int playingIndex = musicPlayer.getPlayIndex();
                            musicPlayer.stop();
                            // The guard skips a play index of -1 or one beyond the current list.
                            if (playingIndex >= 0 && playingIndex < dataList.size()) {
                                dataList.get(playingIndex).put("isPlay", false);
                                notifyItemChanged(headerView == null ? playingIndex : playingIndex + 1);
                            }
                            // For example, if row 2 is playing and row 5 is tapped, row 2 is set
                            // to isPlay false and refreshed, then row 5 starts; tapping row 2
                            // instead would only stop it.
                            if (playingIndex != position) {
                                // The data position goes in as the play index, and playStart and
                                // playFinish later get it back to flag that row.
                                musicPlayer.initMediaPlayer("https://media.example" + path, position,true);
                            }
                        } else {
                            LogUtil.e("准备播放");
                            musicPlayer.initMediaPlayer("https://media.example" + path, position,true);
                        }
                    }
                });
            } catch (JSONException e) {e.printStackTrace();}
        }

        // These listeners capture this bind's data position but read the listener fields at click
        // time, so setters called after binding still take effect.
        holder.followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(commentListener != null){
                    commentListener.onFollowClick(position);
                }
            }
        });
        holder.moreActionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detailListener != null){
                    detailListener.onClick(position);
                }
            }
        });
        holder.praiseCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(likeListener!= null){
                    // A like is reported with the fixed parameter "1"; a row tap or a long press
                    // on the text passes the dynamic id instead.
                    likeListener.onAction(position, "1");
                }
            }
        });
        final int id = dynamicId;
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener!= null){
                    shareListener.onAction(position, "" + id);
                }
            }
        });
        final String customCreatId1 = customCreatId;
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current user id again here instead of using the cached userId.
                context.startActivity(OtherPeopleHomePageActivity.newIntent(context, customCreatId1,  SettingUtil.getUserInfo(context).getUserId()));
            }
        });
        // A long press on the text reports the same position and id to shareListener as a tap on
        // the row.
        holder.contentText.setOnTouchListener(new LongPressTouchListener(new LongPressTouchListener.OnLongPressListener() {
            @Override
            public void onLongPress() {
                if(shareListener!= null){
                    shareListener.onAction(position, "" + id);
                }
            }
        }));
    }

    public void setItemClickListener(DynamicRcvAdapter.OperationClickListener clickListener){
        this.itemClickListener = clickListener;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, and a header adds one row, so 10 posts plus a header give
        // 11.
        if(dataList != null){
            return headerView == null ? dataList.size() : dataList.size() +1;
        }else{
            return 0;
        }
    }



    /**
     * Wraps headerView unchanged; onBindViewHolder binds nothing into it.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 appears only at position 0 when a header exists; every other row is type 1.
        if (headerView == null) {
            return 1;
        }
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public int toDataPosition(int position) {
        if (headerView == null) {
            return position;
        }
        return position + 1;
    }


    public void setOnMoreListener(OnEventListener onMoreListener) {

    }

    public void setOnHeaderListener(OnHeaderListener onHeaderListener) {

    }


    /**
     * 停止语音播放
     */
    public void stopPlayback() {
        // Clears the flag on the playing row and redraws it, stops the audio, detaches all three
        // callbacks, then drops the reference.
        if (null != musicPlayer) {
            // A play index of -1 or one beyond the list skips the flag update but still stops the
            // player.
            if (musicPlayer.getPlayIndex() != -1 && musicPlayer.getPlayIndex() < dataList.size()){
                dataList.get(musicPlayer.getPlayIndex()).put("isPlay", false);
                notifyItemChanged(headerView == null ? musicPlayer.getPlayIndex() : musicPlayer.getPlayIndex() + 1);
            }
            musicPlayer.stop();
            musicPlayer.setOnPlayFinishListener(null);
            musicPlayer.setOnPlayStartListener(null);
            musicPlayer.setOnPlayError(null);
            musicPlayer = null;
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            return;
        }
        if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
            // With a header, adapter position 3 binds data index 2.
            if(headerView == null){
                bindContentViewHolder((DynamicRcvAdapter.ContentViewHolder) holder, position);
            }else{
                bindContentViewHolder((DynamicRcvAdapter.ContentViewHolder) holder, position-1);
            }
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 reuses the single header view; type 1 inflates item_dynamic_list into a
        // DynamicRcvAdapter.ContentViewHolder.
        if (headerView != null && viewType == 0) {
            return new HeaderViewHolder(headerView);
        }
        if (viewType == 1) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list, parent,false);
            return new DynamicRcvAdapter.ContentViewHolder(contentView);
        }
            return null;
    }


    public void setCommentListener(FollowClickListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setDetailListener(OnItemClickListener detailListener) {
        this.detailListener = detailListener;
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        this.recycledViewPool = recycledViewPool;

    }

    /**
     * 设置data
     */
    public void setData(List dataList) {
        // The given list is kept by reference and the whole view is redrawn; its elements must be
        // maps of field names to values.
        this.dataList = dataList;
        notifyDataSetChanged();
    }


    @Override
    public void playError() {
        // Only shows a centred toast; row flags are left unchanged.
        ToastUtil.showCenter(context,"语音播放失败!");
    }

    @Override
    public void playFinish(int playIndex) {
        // Indexes past the end are ignored, for example after setData swapped in a shorter list.
        if (playIndex >= dataList.size()) return;
        dataList.get(playIndex).put("isPlay", false);
        notifyItemChanged(headerView == null ? playIndex : playIndex + 1);
        LogUtil.e("播放结束");
    }

    @Override
    public void playStart(int playIndex) {
        if (playIndex >= dataList.size()) return;
        dataList.get(playIndex).put("isPlay", true);
        notifyItemChanged(headerView == null ? playIndex : playIndex + 1);
        LogUtil.e("播放开始");
    }

    public void setLikeListener(OnActionListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setShareListener(OnActionListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * parameter is "1" for likes and the post's dynamic id for row taps and long presses.
     */
    public interface OnActionListener {
         void onAction(int position, String parameter);
    }


}
