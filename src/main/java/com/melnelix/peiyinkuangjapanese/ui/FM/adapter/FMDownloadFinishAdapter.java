/*
 * Shows finished downloads with a local cover, a play marker and, in select mode, a checkbox that
 * replaces the more button. Selections live in mapSelect keyed by the listen id as text. Each
 * toggle redraws the list and, when the context is FMDownloadActivity, reports the selected count
 * to its delete button. The more button is forwarded to an outside OnClickListener. Sharing posts
 * the listen id, and the reply that comes back through the handler is turned into a share sheet by
 * callShareSdk.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.store.JsonStore;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.FM.activity.FMDownloadActivity;
import com.melnelix.peiyinkuangjapanese.ui.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FMDownloadFinishAdapter extends BaseAdapter {
    private ArrayList<FMEntity> list;
    private Context context;
    /**
     * Keys are the listen id turned into text with + "", so two entities with the same id share
     * one entry.
     */
    private Map<String, FMEntity> mapSelect;  //点击选中的对象
    private boolean isSelectMode = false;
    private OnClickListener onClickListener;

    private final static int LISTEN_SHARE = 1;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the adapter and handles its messages there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LISTEN_SHARE:
                    // A LISTEN_SHARE message with no body shows a load error instead of a share
                    // sheet.
                    if (msg.obj != null) {
                        callShareSdk(msg.obj.toString());
                    } else {
                        ToastUtil.show(context, R.string.data_load_error);
                    }
                    break;
                // A what of 0 shows a network error toast.
                case 0:
                    ToastUtil.show(context, R.string.network_error);
                    break;
            }
        }
    };

    /**
     * 点击分享时调起分享页面
     *
     * @param json 服务器返回的实体类Json
     */
    private void callShareSdk(String json) {
        JsonStore jsonStore = new JsonStore(json);
        // Each value falls back to "" when its key is missing, so none of the five texts passed on
        // is null.
        String content = jsonStore.getPojoValue("listen_content") == null ? "" : jsonStore.getPojoValue("listen_content").toString();
        String titlePathShare = jsonStore.getPojoValue("share_path") == null ? "" : jsonStore.getPojoValue("share_path").toString();
        String sharePath = jsonStore.getPojoValue("voice_path") == null ? "" : jsonStore.getPojoValue("voice_path").toString();
        String title = jsonStore.getPojoValue("listen_title") == null ? "" : jsonStore.getPojoValue("listen_title").toString();
        String coverPathShare = jsonStore.getPojoValue("coverPath") == null ? "" : jsonStore.getPojoValue("coverPath").toString();
        ShareSdkUtil.showShare(context, null, false, content, title, titlePathShare, coverPathShare, null, sharePath);
    }

    public FMDownloadFinishAdapter(Context context, ArrayList<FMEntity> list) {
        this.context = context;
        this.list = list;
        // The map is created once and afterwards only cleared, so getMapSelect always hands out
        // the same object.
        mapSelect = new HashMap<>();
    }

    /**
     * 外部调用方法，修改适配器内部数据
     */
    public void changeAdapterList(ArrayList<FMEntity> list) {
        // Selections are kept across list changes, so entries for rows no longer shown stay in
        // mapSelect until clearMapSelect.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 清空当前选中列表
     */
    public void clearMapSelect() {
        // Does not redraw; notifyDataSetChanged is needed afterwards for the checkboxes to clear
        // on screen.
        mapSelect.clear();
    }

    /**
     * 拿到当前Adapter的mapSelect数据
     *
     * @return mapSelect
     */
    public Map<String, FMEntity> getMapSelect() {
        // Returns the adapter's own map, not a copy, so caller edits change what the rows show as
        // selected.
        return mapSelect;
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

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_fm_download_finish, null);
            viewHolder.v_state = convertView.findViewById(R.id.v_state);
            viewHolder.iv_cover = convertView.findViewById(R.id.iv_cover);
            viewHolder.iv_more = convertView.findViewById(R.id.iv_more);
            viewHolder.iv_select = convertView.findViewById(R.id.iv_select);
            viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
            viewHolder.fl_select = convertView.findViewById(R.id.fl_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FMEntity entity = list.get(position);

        // The cover comes from the entity's local file path, made into a file URI by the prefix.
        GlobalUtil.imageLoad(viewHolder.iv_cover, "file://" + entity.getLocalCoverPath(), true);
        viewHolder.tv_title.setText(entity.getTitle());

        viewHolder.iv_more.setOnClickListener(v -> {
            OnClickListener onClickListener = FMDownloadFinishAdapter.this.onClickListener;
            if (onClickListener != null) {
                onClickListener.onClick(position, v, entity);
            }
        });

        // Play state 1 gives the pink marker and title, and 2 the orange ones. Any other value
        // hides the marker but keeps its space, because INVISIBLE is used rather than GONE.
        if (entity.getPlayState() == 1) {
            viewHolder.v_state.setVisibility(View.VISIBLE);
            viewHolder.v_state.setBackgroundResource(R.drawable.bg_radius5_mainpink);
            viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.mainPink));
        } else if (entity.getPlayState() == 2) {
            viewHolder.v_state.setVisibility(View.VISIBLE);
            viewHolder.v_state.setBackgroundResource(R.drawable.bg_radius5_orange_ff7d00);
            viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.themeOrange));
        } else {
            viewHolder.v_state.setVisibility(View.INVISIBLE);
            viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.black_000832));
        }

        if (mapSelect.containsKey(entity.getListenId() + "")) {
            viewHolder.iv_select.setSelected(true);
        } else {
            viewHolder.iv_select.setSelected(false);
        }
        // Select mode swaps the more button for the checkbox area on every row.
        if (isSelectMode) {
            viewHolder.fl_select.setVisibility(View.VISIBLE);
            viewHolder.iv_more.setVisibility(View.GONE);
        } else {
            viewHolder.fl_select.setVisibility(View.GONE);
            viewHolder.iv_more.setVisibility(View.VISIBLE);
        }
        // Toggles this entity's key, e.g. tapping one row twice adds and then removes it, leaving
        // the count at 0, which is what the delete button is then given.
        viewHolder.fl_select.setOnClickListener(v -> {
            if (mapSelect.containsKey(entity.getListenId() + "")) {
                mapSelect.remove(entity.getListenId() + "");
            } else {
                mapSelect.put(entity.getListenId() + "", entity);
            }
            notifyDataSetChanged();
            if (context instanceof FMDownloadActivity) {
                ((FMDownloadActivity) context).setDeleteBtnState(mapSelect.size());
            }
        });
        return convertView;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void sendShareRequest(int id) {
        try {
            JsonStore jsonStore = new JsonStore();
            // An id of -1 sends nothing and only asks the user to listen to a programme first.
            if (id == -1) {
                ToastUtil.show(context, "请收听你喜欢的节目");
                return;
            }
            jsonStore.putPojo("listenId", id);
            // handler and LISTEN_SHARE are handed to the request, and handleMessage treats that
            // code as the share reply. Any exception is caught and printed, so a failed send shows
            // nothing to the user.
            HttpUtil.sendPost(jsonStore.toJson(), "https://api.fmapp.example/api/app/fm/listenShare", handler, LISTEN_SHARE, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectMode(boolean selectMode) {
        // Only stores the flag; the rows change on the next redraw, so notifyDataSetChanged should
        // follow.
        isSelectMode = selectMode;
    }

    private static class ViewHolder {
        TextView tv_title;
        ImageView iv_cover;
        ImageView iv_more;
        ImageView iv_select;
        FrameLayout fl_select;
        View v_state;  //播放状态的View
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        /**
         * Receives the row position, the tapped more view and that row's entity.
         */
        public void onClick(int pos, View v, FMEntity entity);
    }
}
