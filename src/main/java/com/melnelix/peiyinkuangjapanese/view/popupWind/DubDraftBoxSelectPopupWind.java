/*
 * Shows a bottom sheet listing saved dubbing drafts and reports which one the user picked. The
 * constructor stores the draft list and calls init, which inflates the layout and has initView
 * build one row per draft before sizing the window. Rows are built once, and their click handlers
 * read only values captured at build time. Each click dismisses the window first and then calls
 * OnCallBack with a numeric code. show dims the activity, and the dismiss listener set in init
 * restores it.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DraftsBoxCombineAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DraftsBoxCombineEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DraftsBoxEntity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.NotScrollListView;

import java.util.List;

public class DubDraftBoxSelectPopupWind extends PopupWindow {
    private Context context;
    private OnCallBack callBack;
    private View contentView;
    /**
     * Read only during construction, for the row views and for the window height, so later changes
     * to this list do not reach an already built window.
     */
    private List<DraftsBoxEntity> draftList;

    public DubDraftBoxSelectPopupWind(Context context, List<DraftsBoxEntity> draftList, OnCallBack callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        this.draftList = draftList;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater service the window is left with no content and no size.
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popup_draft_box_select, null);
        initView();
        setContentView(contentView);
        // The height is the display height less 180dp, less another 99dp when there is exactly one
        // draft. For example, on a 2000px display at density 3 this gives 2000-540 = 1460px, or
        // 1460-297 = 1163px for a single draft.
        int height= DensityUtil.getDisplayHeight(context)- DensityUtil.dip2px(context,180) - (draftList.size()==1?DensityUtil.dip2px(context,99):0);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        setAnimationStyle(R.style.from_bottom);
        setTouchable(true);
        // Not focusable and not outside-touchable, so touches outside the sheet do not dismiss it.
        // The rows, the start button and the close icon dismiss it.
        setFocusable(false);
        setOutsideTouchable(false);
        // A transparent background drawable, with the window's visuals coming from the inflated
        // layout.
        setBackgroundDrawable(new ColorDrawable(0x0000));
        // Undoes the 0.7 dimming applied in show, whichever button closed the window.
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1f));
        ScrollView scroll_parent = contentView.findViewById(R.id.scroll_parent);
        // Resets the scroll view to the top so the first draft is in view.
        scroll_parent.smoothScrollTo(0, 0);
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        LinearLayout ll_parent = contentView.findViewById(R.id.ll_parent);
        for (int i = 0; i < draftList.size(); i++) {
            DraftsBoxEntity entity = draftList.get(i);
            // A dub_type of 0 gets the plain row and 1 gets the combined row. Any other value adds
            // no row at all.
            if (entity.getDub_type() == 0) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_drafts_box, null);
                SelectableRoundedImageView sriv_cover = itemView.findViewById(R.id.iv_cover);
                TextView tv_progress = itemView.findViewById(R.id.tv_progress);
                TextView tv_name = itemView.findViewById(R.id.tv_name);
                TextView tv_time = itemView.findViewById(R.id.tv_time);
                TextView tv_dub_progress = itemView.findViewById(R.id.tv_dub_progress);
                tv_dub_progress.setText(entity.getCurrent_dub() + "/" + entity.getMax_dub());
                // Integer division truncates the percentage; for example 7/20 gives 35% and 1/3
                // gives 33%.
                tv_progress.setText((entity.getCurrent_dub() * 100 / entity.getMax_dub()) + "%");
                tv_name.setText(entity.getVideo_name());
                tv_time.setText(DateUtil.longToString(entity.getCreate_time(),"yyyy-MM-dd HH:mm:ss"));
                GlobalUtil.imageLoad(sriv_cover, "file://" + entity.getCover_path());
                // Copied into a local so the lambda keeps this row's id rather than reading the
                // entity later.
                String sub_infoId = entity.getSub_infoId();
                itemView.setOnClickListener(v -> {
                    dismiss();
                    if (null != callBack) {
                        // Code 1 marks a plain draft (dub_type 0).
                        callBack.onClick(1, sub_infoId);
                    }
                });
                ll_parent.addView(itemView);
            } else if (entity.getDub_type() == 1) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_drafts_box_combine, null);
                SelectableRoundedImageView sriv_cover = itemView.findViewById(R.id.iv_cover);
                TextView tv_progress = itemView.findViewById(R.id.tv_progress);
                TextView tv_name = itemView.findViewById(R.id.tv_name);
                TextView tv_time = itemView.findViewById(R.id.tv_time);
                NotScrollListView lv_drafts_box_rule = itemView.findViewById(R.id.lv_drafts_box_rule);
                tv_progress.setText((entity.getCurrent_dub() * 100 / entity.getMax_dub()) + "%");
                tv_name.setText(entity.getVideo_name());
                tv_time.setText(DateUtil.longToString(entity.getCreate_time(),"yyyy-MM-dd HH:mm:ss"));
                GlobalUtil.imageLoad(sriv_cover, "file://" + entity.getCover_path());
                String combine_info = entity.getCombine_info();
                Gson gson = new Gson();
                // combine_info holds JSON that Gson maps onto DraftsBoxCombineEntity.
                DraftsBoxCombineEntity combine = gson.fromJson(combine_info, DraftsBoxCombineEntity.class);
                // The per-role list is filled only when the parsed dubType is 2; otherwise it
                // stays without an adapter.
                if (combine.getDubType() == 2) {
                    DraftsBoxCombineAdapter adapter = new DraftsBoxCombineAdapter(context, combine.getRuleInfo());
                    adapter.setCanChange(true);
                    lv_drafts_box_rule.setAdapter(adapter);
                }
                String sub_infoId = entity.getSub_infoId();
                itemView.setOnClickListener(v -> {
                    dismiss();
                    if (null != callBack) {
                        // Code 2 marks a combined draft (dub_type 1).
                        callBack.onClick(2, sub_infoId);
                    }
                });
                ll_parent.addView(itemView);
            }
        }
        // Both the start button and the close icon report code 3 with an empty id, so the caller
        // cannot tell them apart.
        contentView.findViewById(R.id.tv_start_dub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != callBack) {
                    callBack.onClick(3, "");
                }
            }
        });
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != callBack) {
                    callBack.onClick(3, "");
                }
            }
        });
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Dims the activity after showing; the dismiss listener restores it.
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    /**
     * dubType is 1 for a plain draft, 2 for a combined draft and 3 for start/close. sub_infoId is
     * empty for code 3.
     */
    public interface OnCallBack {
        void onClick(int dubType, String sub_infoId);
    }
}
