/*
 * Shows background-music rows, each a Map, and tracks their download and preview state under the
 * "downState" key: 1 is downloading, 2 is downloaded, 3 is playing, and any other value or a
 * missing key means not downloaded. Tapping the download icon sends the row's remote bgmPath and
 * position to the OnDubClickListener, and updateDownState later writes the result back into that
 * row. Previewing uses a MusicPlayerUtil instance fetched on the first tap, with this adapter
 * registered for its callbacks. Its playStart and playFinish callbacks switch the row between 3
 * and 2 and redraw it. Tapping a downloaded row passes its local filePath to the
 * OnSubItemClickListener.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.BgmDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import callback.OnDubClickListener;
import callback.OnSubItemClickListener;

import java.util.List;
import java.util.Map;

/**
 * 自定义配音 背景音乐列表
 */
public class DubDiyBgmRcvAdapter extends RcvBaseAdapter<Map> implements
                                                             MusicPlayerUtil.OnPlayFinish,
                                                             MusicPlayerUtil.OnPlayStart,
                                                             MusicPlayerUtil.OnPlayError{

    private OnSubItemClickListener bgmClickListener;
    private OnDubClickListener itemClickListener;
    /**
     * Stays null until the first preview tap, which fetches the player and registers this adapter
     * as its start, finish and error listener; releasePlayer sets it back to null, so the next tap
     * registers the listeners again.
     */
    private MusicPlayerUtil musicPlayer;

    public DubDiyBgmRcvAdapter(Context context, List<Map> data) {
        super(context, data);
    }

    /**
     * Stops playback and detaches all three callbacks before dropping the reference, so the player
     * is no longer wired to this adapter's rows.
     */
    public void releasePlayer(){
        if(musicPlayer!=null){
            musicPlayer.stop();
            musicPlayer.setOnPlayFinishListener(null);
            musicPlayer.setOnPlayStartListener(null);
            musicPlayer.setOnPlayError(null);
            musicPlayer=null;
        }
    }

    public void setBgmClickListener(OnSubItemClickListener bgmClickListener) {
        this.bgmClickListener = bgmClickListener;
    }

    public void setItemClickListener(OnDubClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The event is applied only while its position is still within the list and the row there
     * still has the same bgmPath, so a result for a row whose data has changed is ignored; for
     * example, an event for position 4 with a different path changes nothing.
     */
    public void updateDownState(BgmDownLoadEvent bgmDownLoadEvent){
        int position = bgmDownLoadEvent.getPosition();
        if(mData!=null&&mData.size()>position){
            Map map = mData.get(position);
            String bgmPath = map.get("bgmPath")==null?"":map.get("bgmPath").toString();
            if(bgmPath.equals(bgmDownLoadEvent.getBgmPath())){
                map.put("downState",bgmDownLoadEvent.getDownState());
                // The local path is stored only on state 2 (finished), which is the path later
                // used for preview and for the row click.
                if(bgmDownLoadEvent.getDownState()==2){
                    map.put("filePath",bgmDownLoadEvent.getFilePath());
                }
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        DubDiyBgmRcvAdapter.ViewHolder holderNew = (DubDiyBgmRcvAdapter.ViewHolder) holder;
        final Map map = mData.get(position);
        final String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        final String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        final String bgmName = map.get("bgmName") == null ? "" : map.get("bgmName").toString();
        // The stored value must be an Integer or this cast fails. These final locals are captured
        // by the click listeners below, so each listener acts on the state as of this bind; every
        // state change calls notifyItemChanged so the row is bound again with fresh values.
        final int downState = map.get("downState") == null ? 0 : (Integer) map.get("downState");
        final String bgmPath = map.get("bgmPath")==null ? "" : map.get("bgmPath").toString();
        final String filePath = map.get("filePath")==null ? "" : map.get("filePath").toString();
        if (!TextUtils.isEmpty(headPicture)) {
            GlobalUtil.imageLoadNoDefault(holderNew.headImage, "https://media.cdn.example" + headPicture);
        }
        holderNew.bgmNameText.setText(bgmName);
        holderNew.userNameText.setText(userName);
        if(downState==1){
            holderNew.stateText.setText("下载中");
            holderNew.stateText.setVisibility(View.VISIBLE);
            holderNew.stateText.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
            holderNew.downloadImage.setVisibility(View.GONE);
            holderNew.listenText.setVisibility(View.GONE);
        }else if (downState==2){
            holderNew.stateText.setText("替换");
            holderNew.stateText.setVisibility(View.VISIBLE);
            holderNew.stateText.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            holderNew.downloadImage.setVisibility(View.GONE);
            holderNew.listenText.setVisibility(View.VISIBLE);
            holderNew.listenText.setText("试听");
        }else if(downState==3){
            holderNew.stateText.setVisibility(View.VISIBLE);
            holderNew.stateText.setText("替换");
            holderNew.stateText.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            holderNew.downloadImage.setVisibility(View.GONE);
            holderNew.listenText.setVisibility(View.VISIBLE);
            holderNew.listenText.setText("停止");
        }else{
            holderNew.downloadImage.setVisibility(View.VISIBLE);
            holderNew.downloadImage.setImageResource(R.mipmap.icon_bgm_download);
            holderNew.stateText.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
            holderNew.stateText.setVisibility(View.GONE);
            holderNew.listenText.setVisibility(View.GONE);
        }

        holderNew.listenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only states 2 and 3 react, and these are the only states in which this text is
                // visible.
                if(downState==2||downState==3){
                    if(musicPlayer==null){
                        musicPlayer=MusicPlayerUtil.getInstance();
                        musicPlayer.setOnPlayFinishListener(DubDiyBgmRcvAdapter.this);
                        musicPlayer.setOnPlayStartListener(DubDiyBgmRcvAdapter.this);
                        musicPlayer.setOnPlayError(DubDiyBgmRcvAdapter.this);
                    }
                    // If something is already playing, the row at the player's index is reset to 2
                    // and playback stops; a new file starts only when the tap was on a different
                    // row, so tapping "停止" on the playing row just stops it. The position passed
                    // to initMediaPlayer is the index the player later reports back in playStart
                    // and playFinish.
                    if(musicPlayer.isPlaying()){
                        int playIndex = musicPlayer.getPlayIndex();
                        Map map1 = mData.get(playIndex);
                        map1.put("downState",2);
                        notifyItemChanged(playIndex);
                        musicPlayer.stop();
                        if(playIndex!=position){
                            musicPlayer.initMediaPlayer(filePath,position,false);
                        }
                    }else{
                        LogUtil.e("准备播放");
                        musicPlayer.initMediaPlayer(filePath,position,false);
                    }
                }
            }
        });

        holderNew.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloading needs both a listener and a non-empty remote path; if either is
                // missing, the "not found" toast is shown.
                if(itemClickListener!=null&&!TextUtils.isEmpty(bgmPath)){
                    itemClickListener.onClick(bgmPath,position);
                }else{
                    ToastUtil.showToast("背景资源没找到!");
                }
            }
        });
        holderNew.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting a track needs a downloaded or playing row, a stored local file and a
                // listener; otherwise the user is asked to download first.
                if((downState==2||downState==3)&&(!TextUtils.isEmpty(filePath))&&bgmClickListener!=null){
                    bgmClickListener.onClick(filePath);
                }else{
                    ToastUtil.showToast("请先下载!");
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new DubDiyBgmRcvAdapter.ViewHolder(parent, R.layout.item_custom_dub_bgm);
    }

    /**
     * Holds one row's views, each looked up once by id in onInitializeView.
     */
    public static class ViewHolder extends BaseViewHolder {
        public TextView bgmNameText, userNameText, stateText, listenText;
        public ImageView downloadImage;
        public View itemView;
        public SelectableRoundedImageView headImage;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            bgmNameText = (TextView) itemView.findViewById(R.id.tv_sub_name);
            headImage = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_pic);
            userNameText = (TextView) itemView.findViewById(R.id.tv_user_name);
            stateText = (TextView) itemView.findViewById(R.id.tv_download_finish);
            listenText = (TextView) itemView.findViewById(R.id.tv_listen);
            downloadImage = (ImageView) itemView.findViewById(R.id.iv_iv_download);
        }
    }

    /**
     * Position -1 is ignored. Otherwise the row is marked 3 so that binding shows "停止".
     */
    @Override
    public void playStart(int position) {
        if(position==-1){
            return;
        }
        Map map = mData.get(position);
        map.put("downState",3);
        notifyItemChanged(position);
    }

    /**
     * Position -1 is ignored. Otherwise the row returns to 2 so that binding shows "试听" again.
     */
    @Override
    public void playFinish(int position) {
        if(position==-1){
            return;
        }
        Map map = mData.get(position);
        map.put("downState",2);
        notifyItemChanged(position);
    }

    /**
     * Only a centred toast is shown; no row's downState is changed here.
     */
    @Override
    public void playError() {
        ToastUtil.showCenter(getContext(),"背景音播放失败!");
    }
}
