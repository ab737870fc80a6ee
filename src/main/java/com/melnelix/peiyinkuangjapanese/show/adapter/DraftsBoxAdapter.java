/*
 * Lists the user's saved dubbing drafts in a RecyclerView. getItemViewType picks a card from each
 * draft's dub_type: type 1 gets the combined-draft card and every other type gets the single-draft
 * card. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in progress,
 * name, date and cover and wires up the taps. A tap asks for the record-audio permission and
 * reopens the draft in DubActivity. A long press opens a confirm dialog that removes the draft
 * from the list, its local folder and DraftManager, then updates the host activity's tab count.
 * Combined drafts also parse their JSON combine info and may show a rule list whose taps go to
 * RuleClickListener.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.show.model.DraftsBoxCombineEntity;
import com.melnelix.peiyinkuangjapanese.show.model.DraftsBoxEntity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.NotScrollListView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import callback.CollectChangeListener;

import java.io.File;
import java.util.ArrayList;

import adapter.RuleAdapter;

import data.DraftManager;

/**
 * <p>描述：我的草稿箱适配器</p>
 */
public class DraftsBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * List the adapter shows, indexed by adapter position; the constructor keeps the caller's
     * reference, so removing a draft in the delete dialog also shrinks the caller's list.
     */
    private ArrayList<DraftsBoxEntity> drafts;
    private Context context;
    /**
     * Optional receiver of rule taps in combined drafts; it is read when a tap happens, so setting
     * it after binding still takes effect.
     */
    private RuleClickListener ruleClickListener;

    public void setRuleClickListener(RuleClickListener ruleClickListener) {
        this.ruleClickListener = ruleClickListener;
    }

    /**
     * 创建我的草稿箱适配器
     * @param drafts 草稿集合
     */
    public DraftsBoxAdapter(Context context, ArrayList<DraftsBoxEntity> drafts) {
        this.context = context;
        this.drafts = drafts;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no view types or bindings are requested for it.
        return drafts == null ? 0 : drafts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 配音类型为1的草稿使用合作草稿布局(1)，其余使用单人草稿布局(0)
        if (drafts.get(position).getDub_type() == 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DraftsBoxEntity draft = drafts.get(position);

        // 如果绑定的单人草稿
        if (holder instanceof SingleViewHolder) {
            SingleViewHolder multi = (SingleViewHolder) holder;
            multi.dubProgressText.setText(draft.getCurrent_dub() + "/" + draft.getMax_dub());
            // Progress shows twice, as current/max and as a whole percentage; integer division
            // truncates, e.g. current 2 of max 3 gives 200 / 3 = 66%, and max_dub is expected to
            // be positive.
            multi.progressText.setText(draft.getCurrent_dub() * 100 / draft.getMax_dub() + "%");
            multi.nameText.setText(draft.getVideo_name());
            multi.timeText.setText(DateUtil.longToString(draft.getCreate_time(), "yy-MM-dd"));
            GlobalUtil.imageLoad(multi.coverImage, "file://" + draft.getCover_path());

            multi.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // The draft is reopened in DubActivity by its video id; single drafts pass
                    // dubType 6, combined drafts pass 5.
                    b.putString("videoId", String.valueOf(draft.getVideo_id()));
                    b.putInt("dubType", 6);
                    // When applyRecordAudioPower returns true, DubActivity starts at once;
                    // otherwise the callback starts it from onGranted or shows the permission
                    // explanation dialog from onDenied.
                    if (GeneralUtils.applyRecordAudioPower(context, context.getResources().getString(R.string.apply_record_permission_desc), new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            context.startActivity(DubActivity.createIntent(context, b));
                        }

                        @Override
                        public void onDenied() {
                            GeneralUtils.showPermissionDialog(context, context.getResources().getString(R.string.apply_record_permission_desc));
                        }
                    })) {
                        context.startActivity(DubActivity.createIntent(context, b));
                    }
                }
            });

            multi.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position bound here is captured; because a deletion refreshes the whole
                    // list, every row is rebound and its captured position matches the shorter
                    // list again. Returning true consumes the long press, so the click handler
                    // does not also run.
                    openDeleteDraftDialog("提示", "是否删除该草稿？", "删除", "取消", position);
                    return true;
                }
            });
        } else {
            // 如果绑定的是合作草稿
            final CombineViewHolder combine = (CombineViewHolder) holder;

            combine.progressText.setText(draft.getCurrent_dub() * 100 / draft.getMax_dub() + "%");
            combine.dubProgressText.setText(draft.getCurrent_dub() + "/" + draft.getMax_dub());
            combine.nameText.setText(draft.getVideo_name());
            combine.timeText.setText(DateUtil.longToString(draft.getCreate_time(), "yy-MM-dd"));
            GlobalUtil.imageLoad(combine.coverImage, "file://" + draft.getCover_path());

            combine.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("videoId", String.valueOf(draft.getVideo_id()));
                    // Same permission and launch flow as single drafts, but with dubType 5.
                    b.putInt("dubType", 5);
                    if (GeneralUtils.applyRecordAudioPower(context, context.getResources().getString(R.string.apply_record_permission_desc), new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            context.startActivity(DubActivity.createIntent(context, b));
                        }

                        @Override
                        public void onDenied() {
                            GeneralUtils.showPermissionDialog(context, context.getResources().getString(R.string.apply_record_permission_desc));
                        }
                    })) {
                        context.startActivity(DubActivity.createIntent(context, b));
                    }
                }
            });

            combine.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openDeleteDraftDialog("提示", "是否删除该草稿？", "删除", "取消", position);
                    return true;
                }
            });

            // combine_info holds a DraftsBoxCombineEntity as JSON; only entries whose dubType is 2
            // get a rule list, built from their rule info.
            String data = draft.getCombine_info();
            DraftsBoxCombineEntity entity = new Gson().fromJson(data, DraftsBoxCombineEntity.class);

            if (entity.getDubType() == 2) {
                RuleAdapter adapter = new RuleAdapter(this.context, entity.getRuleInfo());
                adapter.setOnItemClickListener(new CollectChangeListener() {
                    @Override
                    public void onClick(int ruleIndex) {
                        // Forwards the draft's adapter position together with the index of the
                        // tapped rule.
                        if (ruleClickListener != null) {
                            ruleClickListener.onRuleClick(position, ruleIndex);
                        }
                    }
                });
                combine.ruleListView.setAdapter(adapter);
            } else {
                // Clearing the adapter stops a recycled holder from still showing the rule list of
                // the draft it was last bound to.
                combine.ruleListView.setAdapter(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 如果创建单人草稿布局
        if (viewType == 0) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_drafts_box, parent, false);
            return new SingleViewHolder(view);
        }

        // 如果创建合作草稿布局
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_drafts_box_combine, parent, false);
        return new CombineViewHolder(view);
    }

    /**
     * 打开删除草稿的对话框
     * @param title 对话框标题
     * @param message 对话框显示信息
     * @param positive 对话框积极按钮描述
     * @param negative 对话框消极按钮描述
     * @param position 删除草稿当前位置
     */
    private void openDeleteDraftDialog(String title, String message, String positive, String negative, final int position) {

        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing first yields the entity whose video id and dub type identify what to
                // delete on disk and in DraftManager.
                DraftsBoxEntity entity = drafts.remove(position);

                // Each draft's files sit in a folder named by its video id under DRAFTS_BOX_PATH.
                int videoId = entity.getVideo_id();

                // 删除本地文件
                FileUtil.deleteDirs(new File(GlobalUtil.DRAFTS_BOX_PATH + videoId));

                DraftManager draftManager = DraftManager.getInstance(context);
                // The stored record is keyed by video id and dub type, both passed as strings.
                draftManager.deleteDraft(String.valueOf(videoId), String.valueOf(entity.getDub_type()));
                // The tab count comes from DraftManager's remaining drafts rather than from this
                // adapter's list.
                updateDraftsCount(draftManager.getDrafts().size());
                // A full refresh rebinds every row, so the positions captured in the click and
                // long-press listeners are renewed.
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        DoubleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 更新草稿箱数量
     * @param count 数量
     */
    private void updateDraftsCount(int count) {
        // The context is cast to MyDubListActivity, so the adapter must be created with that
        // activity; tab 2 receives the new draft count.
        MyDubListActivity activity = (MyDubListActivity)context;

        if (activity != null) {
            activity.setTabCount(2, count);
        }
    }

    /**
     * 单人草稿箱ViewHolder
     */
    private static class SingleViewHolder extends RecyclerView.ViewHolder {

        /**
         * 封面imageView
         */
        private final SelectableRoundedImageView coverImage;
        /**
         * 配音进度文本textView（已配/总数）
         */
        private final TextView dubProgressText;
        /**
         * 配音进度百分比文本textView
         */
        private final TextView progressText;
        /**
         * 配音名称
         */
        private final TextView nameText;
        /**
         * 配音创建时间
         */
        private final TextView timeText;

        private FrameLayout photoLayout;

        /**
         * 创建单人草稿箱ViewHolder
         * @param view View
         */
        public SingleViewHolder(View view) {
            super(view);
            coverImage = (SelectableRoundedImageView) view.findViewById(R.id.iv_cover);
            progressText = (TextView) view.findViewById(R.id.tv_progress);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            dubProgressText = (TextView) view.findViewById(R.id.tv_dub_progress);

            photoLayout = (FrameLayout) view.findViewById(R.id.fl_photo);
            // Fixes the cover frame's width at 169.2dp, converted to pixels for the device's
            // density.
            LayoutUtils.setLayoutWidth(photoLayout, DensityUtil.dip2px(view.getContext(), 169.2f));
        }
    }

    /**
     * 合作草稿箱ViewHolder
     */
    private static class CombineViewHolder extends RecyclerView.ViewHolder {

        /**
         * 封面imageView
         */
        private final SelectableRoundedImageView coverImage;
        /**
         * 配音进度文本textView（已配/总数）
         */
        private final TextView dubProgressText;
        /**
         * 配音进度百分比文本textView
         */
        private final TextView progressText;
        /**
         * 配音名称
         */
        private final TextView nameText;
        /**
         * 配音创建时间
         */
        private final TextView timeText;

        /**
         * 选择的规则列表listView
         */
        private final NotScrollListView ruleListView;

        private FrameLayout photoLayout;

        /**
         * 创建合作草稿箱ViewHolder
         * @param view View
         */
        public CombineViewHolder(View view) {
            super(view);
            progressText = (TextView) view.findViewById(R.id.tv_progress);
            coverImage = (SelectableRoundedImageView) view.findViewById(R.id.iv_cover);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            ruleListView = (NotScrollListView) view.findViewById(R.id.lv_drafts_box_rule);
            dubProgressText = (TextView) view.findViewById(R.id.tv_dub_progress);

            photoLayout = (FrameLayout) view.findViewById(R.id.fl_photo);
            // Same fixed cover width as the single-draft card, so both card types line up.
            LayoutUtils.setLayoutWidth(photoLayout, DensityUtil.dip2px(view.getContext(), 169.2f));
        }
    }

    /**
     * Implemented by the host to react to a rule tap inside a combined draft's rule list.
     */
    public interface RuleClickListener {
        /**
         * 选择规则单击按钮时调用
         * @param index 当前草稿的索引
         * @param ruleIndex 规则索引
         */
        void onRuleClick(int index, int ruleIndex);
    }
}
