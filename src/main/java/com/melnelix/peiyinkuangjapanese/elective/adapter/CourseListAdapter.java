/*
 * Shows Course objects as list rows: each row gets the name, lecturer, class hours, a
 * struck-through original price, the current price, a tag badge and a cover image, and a click
 * opens that course's introduction screen. The ViewHolder captures the price view's initial
 * colours at inflation, so binding can recolour the price per tag and later restore it. A
 * LottieAnimationView handed in through setLottieView is acted on when the header at position 0 is
 * shown.
 */
package com.melnelix.peiyinkuangjapanese.elective.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.elective.activity.CourseIntroduceActivity;
import com.melnelix.peiyinkuangjapanese.elective.model.Course;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;

public class CourseListAdapter extends RcvBaseAdapter<Course> {
    /**
     * Optional; set through setLottieView and checked for null before use, so the adapter works
     * without it.
     */
    private LottieAnimationView lottieView;

    public CourseListAdapter(Context context, List<Course> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        CourseListAdapter.ViewHolder viewHolder = (CourseListAdapter.ViewHolder) baseHolder;
        Course course = mData.get(position);
        viewHolder.courseName.setText(course.getCourseName());
        viewHolder.originalPriceText.setText("¥" + course.getOriginalPrice());
        viewHolder.originalPriceText.getPaint().setAntiAlias(true);
        // setFlags replaces the paint's whole flag set, leaving strike-through and anti-aliasing
        // on, which crosses out the original price.
        viewHolder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        viewHolder.lecturerText.setText("主讲: " + course.getLecturer());
        viewHolder.classHoursText.setText("课时:   " + course.getClassHours());
        viewHolder.priceText.setText("¥" + course.getPrice());
        // Tags 1 and 2 pick the label, badge background and price colour. Any other tag clears the
        // label and badge and restores the layout's price colour.
        if (course.getTag() == 1) {
            viewHolder.tagText.setText("主题");
            viewHolder.tagText.setBackgroundResource(R.drawable.bg_radius50_blue_4a99ff);
            viewHolder.priceText.setTextColor(GeneralUtils.getColors(R.color.blue_4A99FF));
        } else if (course.getTag() == 2) {
            viewHolder.tagText.setBackgroundResource(R.drawable.bg_radius50_mainpink);
            viewHolder.tagText.setText("全套");
            viewHolder.priceText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        } else {
            viewHolder.tagText.setText("");
            viewHolder.tagText.setBackgroundResource(0);
            viewHolder.priceText.setTextColor(viewHolder.defaultPriceColors);
        }

        GlobalUtil.imageLoad(viewHolder.courseImage, "https://media.example/Image/course/middle/" + course.getPicture());

        // Only the id is captured for the click handler, and every bind replaces the listener, so
        // a recycled row always opens the course it currently shows.
        final int courseId = course.getCourseId();
        viewHolder.rootView.setOnClickListener(view -> openCourseIntroduce(courseId, view));
    }

    private void openCourseIntroduce(int courseId, View view) {
        // The id travels as a string, with false as the second flag taken by
        // CourseIntroduceActivity.createIntent.
        getContext().startActivity(CourseIntroduceActivity.createIntent(getContext(), String.valueOf(courseId),false));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int i) {
        return new ViewHolder(parent, R.layout.course_list_item);
    }


    /**
     * Runs the base behaviour first. Only when position 0 is being shown and a lottie view has
     * been set does it call m on that view; hiding triggers nothing extra.
     */
    @Override
    public void showHeaderView(int position, boolean isShow) {
        super.showHeaderView(position, isShow);
        if (position == 0) {
            if (isShow && lottieView != null) lottieView.m();
        }
    }

    public void setLottieView(LottieAnimationView lottieViewCourse) {
        this.lottieView = lottieViewCourse;
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView courseImage;
        public TextView courseName, lecturerText, classHoursText, priceText;
        public TextView tagText;
        public TextView originalPriceText;
        public ColorStateList defaultPriceColors;

        public ViewHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        public void onInitializeView(View convertView) {
            rootView = convertView;
            courseImage = (SelectableRoundedImageView) convertView.findViewById(R.id.courseItemImg);
            courseName = rootView.findViewById(R.id.courseNameTt);
            tagText = rootView.findViewById(R.id.iv_tag);
            lecturerText = rootView.findViewById(R.id.lecturerTt);
            classHoursText = rootView.findViewById(R.id.classhoursTt);
            originalPriceText =rootView.findViewById(R.id.tv_original_price);
            priceText = rootView.findViewById(R.id.coursePriceTt);
            // Captured before any bind recolours the price, this is the layout's own colour list;
            // the catch-all tag branch uses it to undo the blue or pink left on a recycled holder.
            defaultPriceColors = priceText.getTextColors();
        }

    }
}
