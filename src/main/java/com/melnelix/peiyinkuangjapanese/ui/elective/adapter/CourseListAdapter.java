/*
 * Binds Course objects to course_list_item rows: name, struck-through original price, lecturer,
 * class hours, current price, a tag badge and a cover image. Each row opens the course
 * introduction screen for its course id when tapped. A Lottie guide animation can be handed in
 * through setAnimation_view, and showHeaderView resumes it when header 0 is shown. Every view that
 * depends on the tag is reset in the else branch, so recycled rows do not keep another course's
 * badge or price color.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.elective.activity.CourseIntroduceActivity;
import com.melnelix.peiyinkuangjapanese.ui.elective.model.Course;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;

/**
 * des 课程列表Item
 */
public class CourseListAdapter extends RcvBaseAdapter<Course> {

    /**
     * May stay null when no animation is set, which is why showHeaderView checks it before use.
     */
    private LottieAnimationView animation_view;//引导动画
    public CourseListAdapter(Context pContext, List<Course> pData) {
        super(pContext, pData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder vh, int position) {
        ViewHolder viewHolder = (ViewHolder) vh;
        Course course = mData.get(position);

        //课程名字
        viewHolder.courseNameTt.setText(course.getCourseName());

        //课程原价
        viewHolder.tv_original_price.setText("¥" + course.getOriginalPrice());
        viewHolder.tv_original_price.getPaint().setAntiAlias(true);//抗锯齿
        // setFlags replaces the paint's whole flag set, so afterwards only strike-through and
        // anti-aliasing are on for the original price.
        viewHolder.tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        //课程讲师
        viewHolder.lecturerTt.setText("主讲: " + course.getLecturer());

        //课程课时
        viewHolder.classhoursTt.setText("课时:   " + course.getClassHours());

        //课程现价
        viewHolder.coursePriceTt.setText("¥" + course.getPrice());

        // Tags 1 and 2 pick the tag view and price color. Any other tag clears the tag view and
        // restores the layout's price color.
        if (course.getTag() == 1) {
            viewHolder.iv_tag.setText("主题");
            viewHolder.iv_tag.setBackgroundResource(R.drawable.bg_radius50_blue_4a99ff);
            viewHolder.coursePriceTt.setTextColor(GeneralUtils.getColors(R.color.blue_4A99FF));
        } else if (course.getTag()==2){
            viewHolder.iv_tag.setBackgroundResource(R.drawable.bg_radius50_mainpink);
            viewHolder.iv_tag.setText("全套");
            viewHolder.coursePriceTt.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        } else {
            // Clearing text and background here matters because holders are recycled, and a row
            // that showed a tag 1 or tag 2 badge would otherwise keep it.
            viewHolder.iv_tag.setText("");
            viewHolder.iv_tag.setBackgroundResource(0);
            // Restores the color captured in onInitializeView, which undoes the blue or pink set
            // for an earlier tagged course.
            viewHolder.coursePriceTt.setTextColor(viewHolder.defaultPriceColors);
        }

        //课程图片
        GlobalUtil.imageLoad(viewHolder.courseItemImg, "https://media.example/Image/course/middle/" + course.getPicture());

        //点击课程item进入课程介绍页
        int courseId = course.getCourseId();
        // courseId is copied into a local before the lambda, so the click opens the course this
        // row was bound to at that moment. The id is sent as a string with false as the last
        // argument.
        viewHolder.rootView.setOnClickListener(v -> getContext().startActivity(CourseIntroduceActivity.getJumpIntent(getContext(), String.valueOf(courseId), false)));

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup pParent, int pViewType) {
        return new ViewHolder(pParent, R.layout.course_list_item);
    }

    @Override
    public void showHeaderView(int view, boolean show) {
        // The base class handles the header visibility first, and the animation is only resumed
        // when header 0 is being shown and an animation view has been set.
        super.showHeaderView(view, show);
        //引导动画
        if (view == 0 && show) {
            if (animation_view != null) {
                animation_view.resumeAnimation();
            }
        }

    }

    public static class ViewHolder extends BaseViewHolder {

        public SelectableRoundedImageView courseItemImg;
        public TextView courseNameTt;
        public TextView iv_tag;
        public TextView lecturerTt;
        public TextView classhoursTt;
        public TextView coursePriceTt;
        public TextView tv_original_price;
        public ColorStateList defaultPriceColors;
        public View rootView;

        public ViewHolder(ViewGroup parent, int pLayoutRes) {
            super(parent, pLayoutRes);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            courseItemImg = rootView.findViewById(R.id.courseItemImg);
            courseNameTt = rootView.findViewById(R.id.courseNameTt);
            iv_tag = rootView.findViewById(R.id.iv_tag);
            lecturerTt = rootView.findViewById(R.id.lecturerTt);
            classhoursTt = rootView.findViewById(R.id.classhoursTt);
            tv_original_price = rootView.findViewById(R.id.tv_original_price);
            coursePriceTt = rootView.findViewById(R.id.coursePriceTt);
            // Captured before any bind changes the price color, so it holds the layout's own color
            // list for later restores.
            defaultPriceColors = coursePriceTt.getTextColors();
        }
    }



    /**
     * Lets the owner hand in the guide animation that showHeaderView resumes. Passing null turns
     * the resume off.
     */
    public void setAnimation_view(LottieAnimationView lottieAnimationView) {
        this.animation_view = lottieAnimationView;
    }

}
