/*
 * Backs an editable list of award entries, each an AwardInfo held in mData, so that edits are
 * written straight into those objects. Each bind fills the name and description fields, the count
 * and either the picked picture or an upload prompt, then attaches new text watchers and buttons
 * that change the list item for that row. The minus and plus buttons keep the count between 1 and
 * 99, and delete asks for confirmation before removing the row. A tap on the cover frame reports
 * the row's position to the listener from setClickListener, and updateImaUrl stores a picture path
 * and rebinds that row.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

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
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.competition.modle.AwardInfo;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;

public class CompetitionAwardRcvAdapter extends RcvBaseAdapter<AwardInfo> {



    /**
     * Receives the bound position when a row's cover frame is tapped; while it is null those taps
     * do nothing.
     */
    private OnItemClickListener clickListener;



    public CompetitionAwardRcvAdapter(Context context, List<AwardInfo> list) {
        super(context, list);
    }

    private void removeOne(int position){
        remove(position);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateBaseViewHolder only ever creates this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        AwardInfo data = mData.get(position);
        // The watchers from an earlier bind are detached before setText, so loading this row's
        // text does not run them and write it back into the list; fresh watchers are attached
        // after the text is set.
        viewHolder.edt_award_name.removeTextChangedListener(viewHolder.nameWatcher);
        viewHolder.edt_award_desc.removeTextChangedListener(viewHolder.descWatcher);
        viewHolder.edt_award_name.setText(data.getAwardName());
        viewHolder.edt_award_desc.setText(data.getAwardDesc());
        // The count is turned into a String first because TextView.setText(int) would treat the
        // number as a string resource id.
        viewHolder.tv_count.setText(String.valueOf(data.getAwardCount()));

        String awardPath = data.getAwardPath();

        // A non-empty path is shown from local storage and hides the upload prompt; a null or
        // empty path hides the picture and shows the prompt instead.
        if(!TextUtils.isEmpty(awardPath)){
            GlobalUtil.displayFromSDCard(viewHolder.iv_picture, awardPath);
            viewHolder.iv_picture.setVisibility(View.VISIBLE);
            viewHolder.tv_upload_cover.setVisibility(View.GONE);
        } else {
            viewHolder.iv_picture.setVisibility(View.GONE);
            viewHolder.tv_upload_cover.setVisibility(View.VISIBLE);
        }


        // The position captured at this bind is the one removed once the dialog's positive button
        // is pressed.
        viewHolder.tv_delete.setOnClickListener(v -> {

            GeneralUtils.showToastDialog(getContext(),"删除提示",
                    "确定删除当前奖项?",
                    "取消", "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            removeOne(position);
                        }
                    });
        });

        // The watcher is kept on the holder so the next bind of this holder can detach it before
        // setting new text.
        viewHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The position is read when the text changes, so the text goes to the row the
                // holder shows now. A holder without a position, or one at or past the end of the
                // list, is skipped rather than indexed.
                if(viewHolder.getAdapterPosition() < 0 || viewHolder.getAdapterPosition() >= mData.size()){
                    return;
                }

                // Each keystroke replaces the whole award name with the field's current text.
                mData.get(viewHolder.getAdapterPosition()).setAwardName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        viewHolder.edt_award_name.addTextChangedListener(viewHolder.nameWatcher);

        viewHolder.descWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(viewHolder.getAdapterPosition() < 0 || viewHolder.getAdapterPosition() >= mData.size()){
                    return;
                }
                mData.get(viewHolder.getAdapterPosition()).setAwardDesc(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        viewHolder.edt_award_desc.addTextChangedListener(viewHolder.descWatcher);

        // A count of 1 is not lowered and only shows a toast; otherwise, for example, 3 becomes 2
        // in the item and in the label without rebinding the row.
        viewHolder.iv_count_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int awardCount = data.getAwardCount();
                if(awardCount == 1){
                    ToastUtil.showToast("奖品数量至少为1!");
                } else {
                    awardCount --;
                    mData.get(position).setAwardCount(awardCount);
                    viewHolder.tv_count.setText(String.valueOf(awardCount));
                }
            }
        });

        // A count of 99 is not raised and only shows a toast; otherwise, for example, 98 becomes
        // 99 in the item and in the label.
        viewHolder.iv_count_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int awardCount = data.getAwardCount();
                if(awardCount == 99){
                    ToastUtil.showToast("奖品数量最大99!");
                } else {
                    awardCount ++;
                    mData.get(position).setAwardCount(awardCount);
                    viewHolder.tv_count.setText(String.valueOf(awardCount));
                }
            }
        });

        // The whole cover frame forwards the position captured at bind time.
        viewHolder.fl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickListener !=null){
                    clickListener.onClick(position);
                }
            }
        });



    }



    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_award);
    }

    /**
     * Holds the row's views together with the two watchers attached at its latest bind.
     */
    public static  class ViewHolder extends BaseViewHolder {

        public  View rootView;

        public    EditText edt_award_name;
        public    ImageView iv_count_subtract;
        public    TextView tv_count;
        public    ImageView iv_count_add;
        public    EditText edt_award_desc;
        public    SelectableRoundedImageView iv_picture;
        public    TextView tv_upload_cover;
        public    TextView tv_delete;
        public FrameLayout fl_parent;
        public TextWatcher nameWatcher;
        public TextWatcher descWatcher;


        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView=itemView;


            edt_award_name = rootView.findViewById(R.id.edt_award_name);
            iv_count_subtract = rootView.findViewById(R.id.iv_count_subtract);
            tv_count = rootView.findViewById(R.id.tv_count);
            iv_count_add = rootView.findViewById(R.id.iv_count_add);
            edt_award_desc = rootView.findViewById(R.id.edt_award_desc);
            iv_picture = rootView.findViewById(R.id.iv_picture);
            tv_upload_cover = rootView.findViewById(R.id.tv_upload_cover);
            tv_delete = rootView.findViewById(R.id.tv_delete);
            fl_parent = rootView.findViewById(R.id.fl_parent);

            // Half the screen width sets the name field's width and both sides of the square cover
            // frame, for example 540 px on a 1080 px wide screen.
            int screenWidth = ScreenUtils.getScreenWidth()/2;
            LayoutUtils.setLayoutWidth(edt_award_name,screenWidth);
            LayoutUtils.setLayoutParams(fl_parent, screenWidth, screenWidth);
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Positions at or past the end of the list are ignored; otherwise the path is stored and
     * notifyItemChanged rebinds the row so the picture replaces the upload prompt.
     */
    public void updateImaUrl(int position, String url) {
        if(position >= mData.size()){
            return;
        }
        mData.get(position).setAwardPath(url);
        notifyItemChanged(position);
    }
}
