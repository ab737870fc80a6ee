/*
 * Binds a RecyclerView list of background-music rows, each a Map, to item_custom_dub_bgm views and
 * handles download, preview and replace taps on them. Each row's "downState" decides which
 * controls onBindBaseViewHolder shows. That value is changed by updateItem from a
 * BgmDownLoadEvent, by playStart and playFinish (the adapter registers itself as the shared
 * MusicPlayerUtil's listeners) and by the listen click, and each change is followed by
 * notifyItemChanged so the row rebinds. A download tap sends the row's bgmPath to
 * itemClickListener, and a replace tap sends its filePath to clickListener. release stops preview
 * playback when the list is no longer needed.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.BgmDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;
import java.util.Map;

public class DubDiyBgmRcvAdapter extends RcvBaseAdapter<Map> implements MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayError {
    private OnBtnClickListener clickListener;
    private OnItemClickListener2 itemClickListener;
    /**
     * Null until the first listen tap on a downloaded row; only then does this adapter become the
     * player's finish, start and error listener.
     */
    private MusicPlayerUtil musicPlayerUtil;

    public DubDiyBgmRcvAdapter(Context context, List<Map> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map map = mData.get(position);
        // Missing keys read as empty strings or 0, so a row without "downState" binds as not
        // downloaded.
        String headPicUrl = map.get("headPicture")==null?"":map.get("headPicture").toString();
        String userName = map.get("userName")==null?"":map.get("userName").toString();
        String bgmName = map.get("bgmName")==null?"":map.get("bgmName").toString();
        // downState must be stored as an Integer for this cast to work. 1 means downloading, 2
        // downloaded, and 3 is set by playStart while the row plays; any other value means not
        // downloaded.
        int downState = map.get("downState")==null?0:(int)map.get("downState");
        String bgmPath = map.get("bgmPath")==null?"":map.get("bgmPath").toString();
        String filePath = map.get("filePath")==null?"":map.get("filePath").toString();

        if (!TextUtils.isEmpty(headPicUrl)) {
            // headPicture holds a path relative to the media host. When it is empty no load is
            // made and the ImageView is cleared.
            GlobalUtil.imageLoadNoDefault(viewHolder.iv_pic, "https://media.example"+headPicUrl);
        } else {
            viewHolder.iv_pic.setImageDrawable(null);
        }
        viewHolder.tv_sub_name.setText(bgmName);
        viewHolder.tv_user_name.setText(userName);
        if (downState == 1) {//下载中状态
            viewHolder.tv_download_finish.setText("下载中");
            viewHolder.tv_download_finish.setVisibility(View.VISIBLE);
            viewHolder.tv_download_finish.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));

            viewHolder.iv_iv_download.setVisibility(View.GONE);

            viewHolder.tv_listen.setVisibility(View.GONE);
        } else if (downState == 2) {//下载完成
            viewHolder.tv_download_finish.setText("替换");
            viewHolder.tv_download_finish.setVisibility(View.VISIBLE);
            viewHolder.tv_download_finish.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            viewHolder.iv_iv_download.setVisibility(View.GONE);

            viewHolder.tv_listen.setVisibility(View.VISIBLE);
            viewHolder.tv_listen.setText("试听");
        } else if(downState == 3){
            // State 3 looks the same as state 2 except that the listen label reads 停止, so tapping
            // it again stops playback.
            viewHolder.tv_download_finish.setVisibility(View.VISIBLE);
            viewHolder.tv_download_finish.setText("替换");
            viewHolder.tv_download_finish.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            viewHolder.iv_iv_download.setVisibility(View.GONE);
            viewHolder.tv_listen.setVisibility(View.VISIBLE);
            viewHolder.tv_listen.setText("停止");

        }else {
            //未下载
            viewHolder.iv_iv_download.setVisibility(View.VISIBLE);
            viewHolder.iv_iv_download.setImageResource(R.mipmap.icon_bgm_download);

            viewHolder.tv_download_finish.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
            viewHolder.tv_download_finish.setVisibility(View.GONE);

            viewHolder.tv_listen.setVisibility(View.GONE);
        }

        //试听
        viewHolder.tv_listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // downState, filePath and position are captured at bind time. Every state change
                // calls notifyItemChanged, which rebinds the row and installs fresh listeners with
                // current values.
                if (downState == 2 || downState == 3) {
                    if (musicPlayerUtil == null) {
                        musicPlayerUtil = MusicPlayerUtil.getInstance();
                        musicPlayerUtil.setOnPlayFinishListener(DubDiyBgmRcvAdapter.this);
                        musicPlayerUtil.setOnPlayStartListener(DubDiyBgmRcvAdapter.this);
                        musicPlayerUtil.setOnPlayError(DubDiyBgmRcvAdapter.this);
                    }
                    // Only one clip plays at a time: the playing row is reset to 2 and stopped
                    // first. Example: row 1 playing, tap row 4, so row 1 becomes 2 and stops and
                    // row 4 starts; tapping row 1 instead would only stop it.
                    if (musicPlayerUtil.isPlaying()) {
                        int oldIndex = musicPlayerUtil.getPlayIndex();
                        mData.get(oldIndex).put("downState",2);
                        notifyItemChanged(oldIndex);
                        musicPlayerUtil.stop();
                        if (oldIndex !=position) {//点击当前播放背景音需要停止播放就行了，不需要在重新开始
                            musicPlayerUtil.initMediaPlayer(filePath, position, false);
                        }
                    } else {
                        LogUtil.e("准备播放");
                        musicPlayerUtil.initMediaPlayer(filePath, position, false);
                    }
                }
            }
        });

        //下载
        viewHolder.iv_iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears both when bgmPath is empty and when no listener has been set.
                if (itemClickListener != null&&!TextUtils.isEmpty(bgmPath)) {
                    itemClickListener.onClick(bgmPath, position);
                }else {
                    ToastUtil.showToast("背景资源没找到!");
                }
            }
        });

        //替换
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replace needs state 2 or 3 and a non-empty filePath, so a row still downloading
                // (1) also gets the download-first toast.
                if ((downState == 2 || downState == 3)&&!TextUtils.isEmpty(filePath)&&clickListener != null) {
                    clickListener.onClick(filePath);
                }else {
                    ToastUtil.showToast("请先下载!");
                }
            }
        });

    }

    @Override
    public void playFinish(int index) {
        // -1 is treated as having no row and is ignored.
        if (index==-1) return;
        mData.get(index).put("downState",2);
        notifyItemChanged(index);
    }

    @Override
    public void playStart(int index) {
        if (index==-1) return;
        // Marks the started row as 3 so its rebind shows the stop label.
        mData.get(index).put("downState",3);
        notifyItemChanged(index);

    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds a row's views, looked up once in onInitializeView when the holder is built from the
     * layout given to the constructor.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tv_sub_name;
        public SelectableRoundedImageView iv_pic;
        public TextView tv_user_name;
        public TextView tv_download_finish;
        public TextView tv_listen;
        public ImageView iv_iv_download;

        public ViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            tv_sub_name = rootView.findViewById(R.id.tv_sub_name);
            iv_pic = rootView.findViewById(R.id.iv_pic);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tv_download_finish = rootView.findViewById(R.id.tv_download_finish);
            tv_listen = rootView.findViewById(R.id.tv_listen);
            iv_iv_download = rootView.findViewById(R.id.iv_iv_download);
        }

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_custom_dub_bgm);
    }


    @Override
    public void playError() {
        ToastUtil.showCenter(getContext(),"背景音播放失败!");
    }

    public void updateItem(BgmDownLoadEvent event) {
        int position = event.getPosition();
        // The bgmPath check confirms that the event still matches the row at that position, so a
        // list that changed since the download began does not get the wrong row updated. Example:
        // an event for position 3 with path "a" while row 3 holds "b" leaves row 3 unchanged.
        if (mData != null && mData.size() > position) {
            Map map = mData.get(position);
            String bgmPath = map.get("bgmPath")==null?"":map.get("bgmPath").toString();
            if (bgmPath.equals(event.getBgmPath())) {
                map.put("downState",event.getDownState());
                // filePath is stored only on completion (2), and that path is what the listen and
                // replace taps use.
                if (event.getDownState()==2) {
                    map.put("filePath",event.getFilePath());
                }
                notifyItemChanged(position);
            }
        }
    }

    public void setItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Stops any preview and drops the player reference, so the next listen tap fetches the player
     * and registers the listeners again.
     */
    public void release() {
        if (musicPlayerUtil != null) {
            musicPlayerUtil.stop();
            musicPlayerUtil = null;
        }

    }
}
