/*
 * Binds MyCourse items to list rows and adds a select mode in which tapping a row flips that
 * course's select flag instead of reporting the tap. The selection lives on the MyCourse objects
 * in mData, so selectAll, unselectAll, isAllSelected and getSelectedCourseIds all read or write
 * the same flags that binding shows. Turning select mode on clears every flag first. Outside
 * select mode, taps and long presses go to the OnCourseItemListener given through setListener, if
 * one is set.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.MyCourse;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCourseListAdapter extends RcvBaseAdapter<MyCourse> {

    private OnCourseItemListener listener;
    private boolean selectMode;

    public MyCourseListAdapter(Context context, List<MyCourse> data) {
        super(context, data);
    }

    /**
     * Clears every item's flag and redraws all rows, whether or not select mode is on.
     */
    public void unselectAll() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(false);
        }
        // 更新
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, because no unselected item is found.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < mData.size(); i++) {
            if (!mData.get(i).isSelect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the course ids of flagged items in list order; the list is empty when nothing is
     * selected.
     */
    public List<String> getSelectedCourseIds() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isSelect())
                list.add(mData.get(i).getCourseId());
        }
        return list;
    }

    /**
     * Entering select mode starts from a clean selection, while leaving it keeps the flags. Both
     * cases redraw every row so the select icons appear or disappear.
     */
    public void setSelectMode(boolean b) {
        selectMode = b;
        if (selectMode) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Host callbacks, used only while select mode is off.
     */
    public interface OnCourseItemListener {
        void onItemClick(int position, MyCourse course);

        void onItemLongClick(int position, MyCourse course);
    }

    public void setListener(OnCourseItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        final MyCourse myCourse = mData.get(position);

        viewHolder.courseName.setText(myCourse.getCourseName());
        // The expiry time must contain a space, and only the text before the first space is shown;
        // for "A B" the row shows "A".
        viewHolder.courseTime.setText("有效期至: " + myCourse.getExpiryTime()
                .substring(0, myCourse.getExpiryTime().indexOf(" ")));

        String statue = myCourse.getExpiryStatus();
        // Status "0" shows the expiry overlay unless the stored user identity is "vip". Status "1"
        // always hides it.
        if ("0".equals(statue)) {
            if ("vip".equals(SettingUtil.getUserInfo(getContext()).getIdentity())) {
                viewHolder.expiryBg.setVisibility(View.GONE);
            } else {
                viewHolder.expiryBg.setVisibility(View.VISIBLE);
            }
        } else if ("1".equals(statue)) {
            viewHolder.expiryBg.setVisibility(View.GONE);
        }
        if (selectMode) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        // The icon's selected state mirrors the model flag, so a recycled row never keeps an old
        // check mark.
        viewHolder.selectIcon.setSelected(myCourse.isSelect());

        // The image URL is the fixed course-picture prefix plus the item's picture name.
        String picPath = "https://media.example/Image/course/middle/" + myCourse.getPicture();
        GlobalUtil.imageLoadNoDefault(viewHolder.picture, picPath);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a tap only flips this item and redraws this one row; the listener
                // is not called.
                if (selectMode) {
                    myCourse.setSelect(!myCourse.isSelect());
                    notifyItemChanged(position);
                    return;
                }
                if (listener != null) {
                    listener.onItemClick(position, myCourse);
                }
            }
        });

        viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 非选择模式下
                if (!selectMode) {
                    if (listener != null) {
                        listener.onItemLongClick(position, myCourse);
                    }
                    return true;
                }
                // Returning false in select mode leaves the long press unconsumed, so the tap
                // handling still applies.
                return false;
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.my_course_list_item);
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public ImageView selectIcon;
        public SelectableRoundedImageView picture;
        public LinearLayout contentLayout;
        public LinearLayout expiryBg;
        public TextView courseName, courseTime;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;

            selectIcon = view.findViewById(R.id.iv_select);

            picture = (SelectableRoundedImageView) rootView
                    .findViewById(R.id.iv_pic);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
            expiryBg = (LinearLayout) rootView.findViewById(R.id.ll_expiry_bg);
            courseName = (TextView) rootView.findViewById(R.id.tv_course_name);
            courseTime = (TextView) rootView.findViewById(R.id.tv_course_time);

            // Stretches the content area to the full screen width.
            LayoutUtils.setLayoutWidth(contentLayout, ScreenUtils.getScreenWidth());
        }

    }
}
