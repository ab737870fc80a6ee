/*
 * Lists online programmes from OnLineEntity items, drawing a remote cover, the title and a marker
 * taken from each entry's play state string. Tapping a row starts FMPlayService with the
 * GET_NEW_FM action, the listen id, the language given at construction and the row position. The
 * download icon first checks storage permission. Only once that is held or granted does it hand
 * the listen id to the registered OnDownloadClickListener.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.FM.modle.OnLineEntity;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;

import java.util.List;

//全部节目的适配器
public class FMOnLineAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null; getCount then reports zero rows.
     */
    private List<OnLineEntity> list;
    private OnDownloadClickListener clickListener; //下载的点击事件
    private final int language;  //语言类型，播放时传给FMPlayService
    /**
     * Layout inflated for each new row; recycled rows reuse it through the ViewHolder tag.
     */
    private int resource = R.layout.item_fm_online;  //每一项的布局

    public FMOnLineAdapter(Context context, List<OnLineEntity> list, int language) {
        this.context = context;
        this.list = list;
        this.language = language;
    }

    /**
     * 修改适配器内部数据
     */
    public void changeDataList(List<OnLineEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, resource, null);
            viewHolder.v_state = convertView.findViewById(R.id.v_state);
            viewHolder.iv_cover = convertView.findViewById(R.id.iv_cover);
            viewHolder.iv_download = convertView.findViewById(R.id.iv_download);
            viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OnLineEntity entity = list.get(position);
        // The entity's cover field is used as a path under a fixed media host.
        GlobalUtil.imageLoadNoLoadingPic(viewHolder.iv_cover, "https://media.fmapp.example" + entity.getCover(), true);
        viewHolder.tv_title.setText(entity.getListenTitle());
        // The constant is compared first, so a null play state falls to the unmarked case instead
        // of throwing.
        if ("states_play".equals(entity.getPlayState())) {
            viewHolder.v_state.setVisibility(View.VISIBLE);
            viewHolder.v_state.setBackgroundResource(R.drawable.bg_radius5_mainpink);
            viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.mainPink));
        } else if ("states_pause".equals(entity.getPlayState())) {
            viewHolder.v_state.setVisibility(View.VISIBLE);
            viewHolder.v_state.setBackgroundResource(R.drawable.bg_radius5_orange_ff7d00);
            viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.themeOrange));
        } else {
            // INVISIBLE keeps the marker's space in the row layout.
            viewHolder.v_state.setVisibility(View.INVISIBLE);
            viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.black_000832));
        }

        // Reset on each bind, so a recycled view plays the entry at its current position, and that
        // position is sent along too.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FMPlayService.class);
                intent.setAction("FMPlayService.GET_NEW_FM");
                intent.putExtra("FMPlayService.FM_ID", entity.getListenId());
                intent.putExtra("FMPlayService.LANGUAGE", language);
                intent.putExtra("FMPlayService.ON_LINE_PLAY_LIST_POSITION", position);
                GeneralUtils.startService(context, intent);
            }
        });
        viewHolder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the call returns true the listener runs at once. Otherwise the download
                // starts only from onGranted after the user allows it, and onDenied shows a dialog
                // with the same message.
                if (GeneralUtils.applyExternalStoragePower(context, "需要授权存储空间权限，以存放下载的FM音频文件。",
                        new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onDenied() {
                                GeneralUtils.showPermissionDialog(context, "需要授权存储空间权限，以存放下载的FM音频文件。");
                            }

                            @Override
                            public void onGranted() {
                                // The listener may be unset; the tap then does nothing.
                                if (clickListener != null) {
                                    clickListener.click(entity.getListenId());
                                }
                            }
                        })) {
                    if (clickListener != null) {
                        clickListener.click(entity.getListenId());
                    }
                }
            }
        });
        return convertView;
    }

    public void setClickListener(OnDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class ViewHolder {
        TextView tv_title;
        ImageView iv_cover;
        ImageView iv_download;
        View v_state;  //播放状态的View
    }

    public interface OnDownloadClickListener {
        public void click(int id);
    }
}
