/*
 * Lists downloads that are still running, drawing each FMEntity as a title, a percentage bar and a
 * state icon. Row taps do not edit the list themselves: the cover and the delete icon each build
 * an intent carrying that row's entity and start FMDownloadService with an action string. The
 * owner pushes any new list back in through changeAdapterList.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMDownloadService;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.ArrayList;

//下载中的Fragment适配器
public class FMDownloadAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports zero rows.
     */
    private ArrayList<FMEntity> list;
    private Context context;

    public FMDownloadAdapter(Context context, ArrayList<FMEntity> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 外部调用方法，修改适配器内部数据
     */
    public void changeAdapterList(ArrayList<FMEntity> list) {
        this.list = list;
        // Uses the caller's list object as given and redraws every visible row.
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
        // Rows are recycled: a new view is inflated only when none is supplied, and the ViewHolder
        // kept in its tag avoids repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_fm_download, null);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.ivCover = convertView.findViewById(R.id.iv_cover);
            viewHolder.ivDelete = convertView.findViewById(R.id.iv_delete);
            viewHolder.pb = convertView.findViewById(R.id.pb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FMEntity entity = list.get(position);
        viewHolder.tvTitle.setText(entity.getTitle());
        // Progress and total are stored as strings; a non-numeric value makes parseInt throw
        // NumberFormatException while the row is drawn.
        int progress = Integer.parseInt(entity.getProgress());
        int total = Integer.parseInt(entity.getTotal());
        // The percent uses integer division, e.g. progress 512 of total 2048 gives 51200 / 2048 =
        // 25; a zero total shows 0 instead of dividing by zero.
        if (total != 0) {
            viewHolder.pb.setProgress((progress * 100) / total);
        } else {
            viewHolder.pb.setProgress(0);
        }
        // Listeners are set again on every bind, so a recycled view acts on the entity at its
        // current position, not the one it was built for.
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.size() <= 0) {
                    return;
                }
                Intent intent = new Intent(context, FMDownloadService.class);
                intent.setAction("FMDownloadService.DELETE");
                intent.putExtra("FMDownloadService.FM_ENTITY", entity);
                GeneralUtils.startService(context, intent);
                // The list is not edited here; this only redraws the rows with the data they
                // already hold.
                notifyDataSetChanged();
            }
        });
        // A state other than 0, 1, 2 or 4 sets no image on the cover.
        if (entity.getState() == 1) {
            viewHolder.ivCover.setImageResource(R.mipmap.icon_bgm_download);
        } else if (entity.getState() == 2) {
            viewHolder.ivCover.setImageResource(R.mipmap.fm_download_pause);
        } else if (entity.getState() == 0) {
            viewHolder.ivCover.setImageResource(R.mipmap.fm_download_wait);
        } else if (entity.getState() == 4) {
            viewHolder.ivCover.setImageResource(R.mipmap.fm_download_fail);
        }
        viewHolder.ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FMDownloadService.class);
                intent.setAction("FMDownloadService.START_OR_PAUSE");
                intent.putExtra("FMDownloadService.FM_ENTITY", entity);
                GeneralUtils.startService(context, intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tvTitle;
        ImageView ivCover, ivDelete;
        ProgressBar pb;
    }
}
