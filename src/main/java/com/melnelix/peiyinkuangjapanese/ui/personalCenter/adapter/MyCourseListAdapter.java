/*
 * Shows a list of courses with name, expiry date, picture and an expiry overlay, and lets the
 * screen switch the list into a selection mode for deleting. The selection flag lives on each
 * MyCourse in mData, so setIsOpenDelete, allSelect, allNoSelect, getAllCheckState and
 * getAllSelectList all read or write those flags, and the setters redraw. Outside selection mode,
 * taps and long taps go to the registered OnItemClickListener. Inside it, a tap toggles the row's
 * flag and a long tap is not consumed.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.MyCourse;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCourseListAdapter extends RcvBaseAdapter<MyCourse> {

    /**
     * True while rows show the select icon and taps toggle selection instead of reaching the
     * listener.
     */
    private boolean isOpenDelete;
    private OnItemClickListener onItemClickListener;

    public MyCourseListAdapter(Context context, List<MyCourse> mData) {
        super(context, mData);
    }


    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.my_course_list_item);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        MyCourse course = mData.get(position);
        viewHolder.tv_course_name.setText(course.getCourseName());
        // The expiry text is cut at the first space, so the value must contain one: a date part, a
        // space and a time part shows only the date part, while with no space indexOf returns -1
        // and substring throws.
        viewHolder.tv_course_time.setText("有效期至: " + course.getExpiryTime().substring(0, course.getExpiryTime().indexOf(" ")));
        String expiryStatus = course.getExpiryStatus();
        // Status "0" shows the overlay unless the user identity is "vip", and status "1" hides it;
        // any other status leaves the visibility the reused holder already had.
        if ("0".equals(expiryStatus)) {
            String identity = SettingUtil.getUserInfo(getContext()).getIdentity();
            if ("vip".equals(identity)) {
                viewHolder.ll_expiry_bg.setVisibility(View.GONE);
            } else {
                viewHolder.ll_expiry_bg.setVisibility(View.VISIBLE);
            }
        } else if ("1".equals(expiryStatus)) {
            viewHolder.ll_expiry_bg.setVisibility(View.GONE);
        }

        if (isOpenDelete) {
            viewHolder.iv_select.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_select.setVisibility(View.GONE);
        }

        // The flag is drawn even while the icon is hidden, so rows already show the right state
        // when delete mode opens.
        viewHolder.iv_select.setSelected(course.isSelect());

        //课程图片
        String url = "https://media.example/Image/course/middle/" + course.getPicture();
        GlobalUtil.imageLoadNoDefault(viewHolder.iv_pic, url);

        // The position captured at bind time is the one passed to notifyItemChanged and to the
        // listener.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpenDelete) {
                    course.setSelect(!course.isSelect());
                    notifyItemChanged(position);
                } else {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(position, course);
                    }
                }
            }
        });

        viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long taps are consumed only outside delete mode; in delete mode false is
                // returned, so the event is left unhandled here.
                if (!isOpenDelete) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onLongClick(position, course);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Entering delete mode clears every flag so it starts with nothing chosen; leaving it keeps
     * the flags as they are.
     */
    public void setIsOpenDelete(boolean isOpenDelete) {
        this.isOpenDelete = isOpenDelete;
        if (isOpenDelete) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the ids of flagged courses in list order, and an empty list when none are flagged.
     */
    public List<String> getAllSelectList() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isSelect()) {
                ids.add(mData.get(i).getCourseId());
            }
        }
        return ids;
    }

    public void allSelect() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(true);
        }
        notifyDataSetChanged();
    }

    public void allNoSelect() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(false);
        }
        notifyDataSetChanged();
    }

    /**
     * True when every course is flagged, and also for an empty list because the loop never runs.
     */
    public boolean getAllCheckState() {
        boolean allCheck = true;
        for (int i = 0; i < mData.size(); i++) {
            if (!mData.get(i).isSelect()) {
                allCheck = false;
            }
        }
        return allCheck;
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView iv_pic;
        public LinearLayout ll_content;
        public LinearLayout ll_expiry_bg;
        public TextView tv_course_name;
        public ImageView iv_select;
        public TextView tv_course_time;

        public ViewHolder(ViewGroup parent, int itemResId) {
            super(parent, itemResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iv_select = itemView.findViewById(R.id.iv_select);
            iv_pic = rootView.findViewById(R.id.iv_pic);
            ll_content = rootView.findViewById(R.id.ll_content);
            ll_expiry_bg = rootView.findViewById(R.id.ll_expiry_bg);
            tv_course_name = rootView.findViewById(R.id.tv_course_name);
            tv_course_time = rootView.findViewById(R.id.tv_course_time);
            // The content strip is set to the full screen width.
            LayoutUtils.setLayoutWidth(ll_content, ScreenUtils.getScreenWidth());
        }
    }

    /**
     * Callback for taps and long taps outside delete mode, with the row position and its course.
     */
    public interface OnItemClickListener {
        void onClick(int position, MyCourse myCourse);
        void onLongClick(int position, MyCourse myCourse);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
