/*
 * Presents a list of AwardInfo items as editable cards with name and description fields, a count,
 * a picture and a delete action. Every edit is written straight into the adapter's own mData list,
 * so the list itself holds the edited result. Picture choosing happens outside the adapter:
 * tapping a card's picture area reports its position to the listener given to setAwardListener.
 * The caller then passes the chosen path to setAwardPath, which stores it on that item and rebinds
 * the row. Deleting asks for confirmation in a dialog before the item is removed through the base
 * adapter.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.competition.modle.AwardInfo;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import callback.CollectChangeListener;

import java.util.List;

public class CompetitionAwardRcvAdapter extends RcvBaseAdapter<AwardInfo> {
    public CompetitionAwardRcvAdapter(Context context, List<AwardInfo> list) {
        super(context, list);
    }

    /**
     * Holds the views of one award card, plus the two TextWatchers last attached to its fields, so
     * that a later bind can detach them.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public EditText awardNameEdit;
        public ImageView countSubtract;
        public TextView countText;
        public ImageView countAdd;
        public EditText awardDescEdit;
        public SelectableRoundedImageView pictureView;
        public TextView uploadCoverText;
        public TextView deleteText;
        public FrameLayout parentLayout;
        /**
         * Kept on the holder so the next bind can remove it; without this, each rebind of a
         * recycled holder would add another watcher to the same EditText, and every one of them
         * would fire on each change.
         */
        public TextWatcher nameWatcher;
        public TextWatcher descWatcher;



        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            awardNameEdit = rootView.findViewById(R.id.edt_award_name);
            countSubtract = rootView.findViewById(R.id.iv_count_subtract);
            countText = rootView.findViewById(R.id.tv_count);
            countAdd = rootView.findViewById(R.id.iv_count_add);
            awardDescEdit = rootView.findViewById(R.id.edt_award_desc);
            pictureView = rootView.findViewById(R.id.iv_picture);
            uploadCoverText = rootView.findViewById(R.id.tv_upload_cover);
            deleteText = rootView.findViewById(R.id.tv_delete);
            parentLayout = rootView.findViewById(R.id.fl_parent);

            // Sizes come from half the screen width. For example, a 1080 px screen gives 540, so
            // the name field is 540 px wide and the parent layout is a 540 x 540 square.
            int screenWidth = ScreenUtils.getScreenWidth();
            int singleWidth = screenWidth / 2;
            LayoutUtils.setLayoutWidth(awardNameEdit, singleWidth);
            LayoutUtils.setLayoutParams(parentLayout,singleWidth,singleWidth);
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        AwardInfo info = mData.get(position);
        // The old watchers are detached before setText, so filling the fields with the item's
        // stored values does not itself trigger a write back into the list.
        viewHolder.awardNameEdit.removeTextChangedListener(viewHolder.nameWatcher);
        viewHolder.awardDescEdit.removeTextChangedListener(viewHolder.descWatcher);
        viewHolder.awardNameEdit.setText(info.getTitle());
        viewHolder.awardDescEdit.setText(info.getName());
        viewHolder.countText.setText(String.valueOf(info.getRank()));

        // TextUtils.isEmpty treats null and "" alike, so either one hides the picture and shows
        // the upload prompt. A non-empty path is handed to GlobalUtil.displayFromSDCard, and the
        // picture replaces the prompt.
        if(!TextUtils.isEmpty(info.getImageUrl())) {
            GlobalUtil.displayFromSDCard(viewHolder.pictureView, info.getImageUrl());
            viewHolder.pictureView.setVisibility(View.VISIBLE);
            viewHolder.uploadCoverText.setVisibility(View.GONE);
        } else {
            viewHolder.pictureView.setVisibility(View.GONE);
            viewHolder.uploadCoverText.setVisibility(View.VISIBLE);
        }

        // The delete action captures the position this row was bound at and passes it to the
        // confirmation dialog.
        viewHolder.deleteText.setOnClickListener((view)-> confirmDelete(position, view));

        // Edits are copied into the list item on every keystroke, with no separate save step. The
        // live adapter position is used rather than the bound one, and the write is skipped when
        // the holder has no position or that position lies past the end of the list.
        viewHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(viewHolder.getAdapterPosition() < 0 || viewHolder.getAdapterPosition() >= mData.size()){
                    return;
                }
                mData.get(viewHolder.getAdapterPosition()).setTitle(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        viewHolder.awardNameEdit.addTextChangedListener(viewHolder.nameWatcher);

        viewHolder.descWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(viewHolder.getAdapterPosition() < 0 || viewHolder.getAdapterPosition() >= mData.size()){
                    return;
                }
                mData.get(viewHolder.getAdapterPosition()).setName(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        viewHolder.awardDescEdit.addTextChangedListener(viewHolder.descWatcher);

        // Subtracting reads the rank from the item fetched at bind time and writes through
        // mData.get(position). The lower bound is 1: at rank 1 a toast is shown and nothing
        // changes, while rank 3 becomes 2. The counter text is updated directly, without a rebind.
        viewHolder.countSubtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int rank = info.getRank();
                if(rank == 1){
                    ToastUtil.showToast("奖品数量至少为1!");
                } else {
                    rank --;
                    mData.get(position).setRank(rank);
                    viewHolder.countText.setText(String.valueOf(rank));
                }
            }
        });

        // The upper bound is 99. Rank 98 becomes 99, and after that each tap only shows a toast.
        viewHolder.countAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int rank = info.getRank();
                if(rank == 99){
                    ToastUtil.showToast("奖品数量最大99!");
                } else {
                    rank ++;
                    mData.get(position).setRank(rank);
                    viewHolder.countText.setText(String.valueOf(rank));
                }
            }
        });

        // Tapping the square area reports the bound position to awardListener, so the caller can
        // pick a picture for that item. If no listener has been set, the tap does nothing.
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(awardListener != null){
                    awardListener.onClick(position);
                }
            }
        });
    }

    /**
     * Shows a confirmation dialog with a cancel and a confirm label. The listener passed here
     * first dismisses the dialog and then removes the item at the given position.
     */
    private void confirmDelete(int position, View view){
        GeneralUtils.showToastDialog(getContext(), "删除提示", "确定删除当前奖项?", "取消", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                removeItem(position);
            }
        });
    }

    /**
     * Removal is delegated to the base adapter's remove.
     */
    private void removeItem(int position){
        remove(position);
    }

    /**
     * There is only one row kind, so every holder uses item_competition_award regardless of
     * viewType.
     */
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_award);
    }

    /**
     * Stays null until setAwardListener is called, and card taps are ignored while it is null.
     */
    private CollectChangeListener awardListener;
    public void setAwardListener(CollectChangeListener awardListener) {
        this.awardListener = awardListener;
    }

    /**
     * A position at or beyond the list size is ignored. Otherwise the path is stored on the item,
     * and notifyItemChanged rebinds that row so the picture replaces the upload prompt.
     */
    public void setAwardPath(int position, String path){
        if(position >= mData.size()){
            return;
        }
        mData.get(position).setImageUrl(path);
        notifyItemChanged(position);
    }
}
