/*
 * Lists saved dubbing drafts in two row layouts chosen by dub_type, where 1 gives a combine row
 * with a nested rule list. A tap checks the record-audio permission and opens DubActivity with the
 * draft's video id and dubType 6 for plain rows or 5 for combine rows. A long press asks for
 * confirmation and then deletes the draft's folder and database rows, removes it from the list and
 * updates the MyDubListActivity tab count from the database. For combine rows, the JSON in
 * combine_info is parsed on each bind, and when its dubType is 2 a rule list is shown whose clicks
 * reach OnCurrClickListener as (row position, rule index).
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.database.DraftsBoxDao;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DraftsBoxCombineEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DraftsBoxEntity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.NotScrollListView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftsBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: dub_type 1 maps to TYPE_COMBINE, and any other value to this one.
     */
    private static final int TYPE_SINGLE_AND_SEG = 0;
    private static final int TYPE_COMBINE = 1;
    /**
     * Used for inflating, dialogs and starting activities; setTabCount also casts it to
     * MyDubListActivity.
     */
    private Context context;
    /**
     * Held by reference and changed in place when a draft is deleted.
     */
    private ArrayList<DraftsBoxEntity> list;
    /**
     * Gets the outer row position and the picked rule index from combine rows.
     */
    private DraftsBoxAdapter.OnCurrClickListener listener;

    public DraftsBoxAdapter(Context context, ArrayList<DraftsBoxEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(DraftsBoxAdapter.OnCurrClickListener listener) {
        this.listener = listener;
    }

    /**
     * Tab index 2 is updated with the given count; the null check only covers a null context.
     */
    private void setTabCount(int newCount) {
        MyDubListActivity myDubListActivity = (MyDubListActivity) context;
        if (myDubListActivity != null) {
            myDubListActivity.setTabShowCount(2, newCount);
        }
    }

    /**
     * 显示到弹窗
     *
     * @param title          标题
     * @param message        内容
     * @param positiveButton 确认提示
     * @param negativeButton 取消提示
     * @param position       position
     */
    private void showCustomDialog(String title, String message,
                                  String positiveButton, String negativeButton,
                                  int position) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position captured at bind is removed from the list first, so its video id
                // and dub type are at hand for the deletions below.
                DraftsBoxEntity remove = list.remove(position);
                int video_id = remove.getVideo_id();
                // 删除草稿箱的文件夹
                FileUtil.deleteDirs(new File(GlobalUtil.DRAFTS_BOX_PATH + video_id));
                // 删除草稿箱的数据
                DraftsBoxDao instance = DraftsBoxDao.getInstance(context);
                // Draft rows are deleted by video id and dub type, both passed as strings.
                instance.deleteDrafts(String.valueOf(video_id), String.valueOf(remove.getDub_type()));
                // The count is read back from the database instead of taken from the list size, so
                // the tab shows what is actually stored.
                List<DraftsBoxEntity> allDraftsBoxInfo = instance.getAllDraftsBoxInfo();
                int newCount = allDraftsBoxInfo.size();
                setTabCount(newCount);
                // Rebinding every row renews the positions the click and long-press listeners
                // capture.
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeButton, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        int dub_type = list.get(position).getDub_type();
        if (dub_type == 1) {
            return TYPE_COMBINE;
        }
        return TYPE_SINGLE_AND_SEG;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final DraftsBoxEntity entity = list.get(position);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Integer math: current 3 of max 8 shows "3/8" and 3*100/8 = 37, so "37%"; max_dub is
            // the divisor and must be non-zero.
            viewHolder.tvDubProgress.setText(entity.getCurrent_dub() + "/" + entity.getMax_dub());
            viewHolder.tvProgress.setText(entity.getCurrent_dub() * 100 / entity.getMax_dub() + "%");
            viewHolder.tvName.setText(entity.getVideo_name());
            // create_time is shown as a two-digit year, month and day.
            viewHolder.tvTime.setText(DateUtil.longToString(entity.getCreate_time(), "yy-MM-dd"));
            GlobalUtil.imageLoad(viewHolder.ivCover,
                    "file://" + entity.getCover_path());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("videoId", String.valueOf(entity.getVideo_id()));
                    // 6 marks a plain or segment draft; combine rows below pass 5.
                    bundle.putInt("dubType", 6);
                    // When the check returns true the editor opens at once; otherwise the launch
                    // is left to onGranted, and onDenied shows the permission explanation.
                    if (GeneralUtils.applyRecordAudioPower(context,
                            context.getResources().getString(R.string.apply_record_permission_desc),
                            new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    context.startActivity(DubActivity.getJumpIntent(context, bundle));
                                }

                                @Override
                                public void onDenied() {
                                    GeneralUtils.showPermissionDialog(context, context.getResources().getString(R.string.apply_record_permission_desc));
                                }
                            })) {
                        context.startActivity(DubActivity.getJumpIntent(context, bundle));
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    showCustomDialog("提示", "是否删除该草稿？", "删除", "取消", position);
                    return true;
                }
            });
        } else {
            // Any holder that is not a ViewHolder was built as a CombineViewHolder by
            // onCreateViewHolder.
            CombineViewHolder viewHolder = (CombineViewHolder) holder;
            viewHolder.tvProgress.setText(entity.getCurrent_dub() * 100 / entity.getMax_dub() + "%");
            viewHolder.tvDubProgress.setText(entity.getCurrent_dub() + "/" + entity.getMax_dub());
            viewHolder.tvName.setText(entity.getVideo_name());
            viewHolder.tvTime.setText(DateUtil.longToString(entity.getCreate_time(), "yy-MM-dd"));
            GlobalUtil.imageLoad(viewHolder.ivCover,
                    "file://" + entity.getCover_path());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("videoId", String.valueOf(entity.getVideo_id()));
                    // 5 marks a combine draft for DubActivity.
                    bundle.putInt("dubType", 5);
                    if (GeneralUtils.applyRecordAudioPower(context,
                            context.getResources().getString(R.string.apply_record_permission_desc),
                            new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    context.startActivity(DubActivity.getJumpIntent(context, bundle));
                                }

                                @Override
                                public void onDenied() {
                                    GeneralUtils.showPermissionDialog(context, context.getResources().getString(R.string.apply_record_permission_desc));
                                }
                            })) {
                        context.startActivity(DubActivity.getJumpIntent(context, bundle));
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCustomDialog("提示", "是否删除该草稿？", "删除", "取消", position);
                    return true;
                }
            });
            String combineInfo = entity.getCombine_info();
            // combine_info holds JSON for DraftsBoxCombineEntity and is parsed again on every
            // bind.
            DraftsBoxCombineEntity combineEntity = new Gson().fromJson(combineInfo, DraftsBoxCombineEntity.class);
            // Only an inner dubType of 2 gets a rule list; otherwise the adapter is cleared so a
            // recycled holder does not keep a previous row's rules.
            if (combineEntity.getDubType() == 2) {
                DraftsBoxCombineAdapter combineAdapter = new DraftsBoxCombineAdapter(context, combineEntity.getRuleInfo());
                combineAdapter.setListener(new OnItemClickListener() {
                    @Override
                    public void onClick(int pos) {  //选中的规则
                        if (listener != null) {
                            listener.onClick(position, pos);
                        }
                    }
                });
                viewHolder.lv_drafts_box_rule.setAdapter(combineAdapter);
            } else {
                viewHolder.lv_drafts_box_rule.setAdapter(null);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Plain and segment drafts use item_drafts_box; every other view type gets the combine
        // layout.
        if (viewType == TYPE_SINGLE_AND_SEG) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_drafts_box, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_drafts_box_combine, parent, false);
        return new CombineViewHolder(view);
    }

    /**
     * Receives the row position first and the rule index second.
     */
    public interface OnCurrClickListener {
        void onClick(int position, int pos);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private final SelectableRoundedImageView ivCover;
        private final TextView tvProgress;
        private final TextView tvName;
        private final TextView tvTime;
        private final TextView tvDubProgress;
        private FrameLayout fl_photo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvProgress = itemView.findViewById(R.id.tv_progress);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDubProgress = itemView.findViewById(R.id.tv_dub_progress);
            fl_photo = itemView.findViewById(R.id.fl_photo);
            // The cover frame gets a fixed width of 169.2dp, converted to pixels for this device.
            LayoutUtils.setLayoutWidth(fl_photo, DensityUtil.dip2px(itemView.getContext(), 169.2f));
        }
    }

    private static class CombineViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvProgress;
        private final SelectableRoundedImageView ivCover;
        private final TextView tvName;
        private final TextView tvTime;
        private final NotScrollListView lv_drafts_box_rule;
        private final TextView tvDubProgress;
        private FrameLayout fl_photo;

        public CombineViewHolder(@NonNull View itemView) {
            super(itemView);
            tvProgress = itemView.findViewById(R.id.tv_progress);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            lv_drafts_box_rule = itemView.findViewById(R.id.lv_drafts_box_rule);
            tvDubProgress = itemView.findViewById(R.id.tv_dub_progress);
            fl_photo = itemView.findViewById(R.id.fl_photo);
            // The combine layout uses the same fixed 169.2dp cover width as the plain row.
            LayoutUtils.setLayoutWidth(fl_photo, DensityUtil.dip2px(itemView.getContext(), 169.2f));
        }
    }
}
