/*
 * Builds a mixed elective-course page from one flat list of Course objects. Each object carries an
 * itemType that marks its row as header, section title, left or right course card, country entry,
 * more-languages note, or bottom row. getItemViewType maps that code to a view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder hands the row
 * to the bind helper for its type. Clicks open CourseIntroduceActivity or CourseListActivity.
 * layoutInflater, context and headerView must be set before rows are created, and itemHeight fixes
 * every card's cover height.
 */
package com.melnelix.peiyinkuangjapanese.elective.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.elective.activity.CourseIntroduceActivity;
import com.melnelix.peiyinkuangjapanese.elective.activity.CourseListActivity;
import com.melnelix.peiyinkuangjapanese.elective.model.Course;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ElectiveRecyclerViewAdapter extends RecyclerView.Adapter {
    //课程item
    private static final int VIEW_TYPE_COURSE_LEFT = 0x002;
    //课程item
    private static final int VIEW_TYPE_COURSE_RIGHT = 0x003;

    //底部item
    private static final int VIEW_TYPE_BOTTOM = 0x007;
    //国家集合item
    private static final int VIEW_TYPE_COUNTRY = 0x008;
    //课程分类标题item
    private static final int VIEW_TYPE_COURSE_TYPE = 0x004;
    private static final int VIEW_TYPE_HEADER = 0x000;
    /**
     * Public, and in the same value space as the private view types, so it must stay distinct from
     * their values 0, 2, 3, 4, 7 and 8.
     */
    public static final int ELECTIVE_MORE_LANGUGAGE = 0x009;
    private LayoutInflater layoutInflater;
    private List<Course> courses;
    private Context context;
    /**
     * Every header holder wraps this same view, so the list should hold at most one itemType 0
     * entry.
     */
    private View headerView;
    private int countryLineCount;

    /**
     * Pixel height forced onto the photo of every course card when its holder is created, so all
     * cards share one cover height.
     */
    private int itemHeight;

    @Override
    public int getItemCount() {
        // A null list yields no rows, so nothing is asked to create or bind a row while the list
        // is null.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (courses == null) {
            return VIEW_TYPE_BOTTOM;
        }
        // Codes: 0 header, 1 section title, 3 left card, 4 right card, 5 country, 6 more-languages
        // note; any other code, such as 2, falls to the bottom row.
        int type = courses.get(position).getItemType();

        switch (type) {
            case 0:
                return VIEW_TYPE_HEADER;
            case 1:
                return VIEW_TYPE_COURSE_TYPE;
            case 3:
                return VIEW_TYPE_COURSE_LEFT;
            case 4:
                return VIEW_TYPE_COURSE_RIGHT;
            case 5:
                return VIEW_TYPE_COUNTRY;
            case 6:
                return ELECTIVE_MORE_LANGUGAGE;
            default:
                return VIEW_TYPE_BOTTOM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and bottom rows both use BottomViewHolder and show fixed content, so they are not
        // bound.
        if (holder instanceof BottomViewHolder) {
            return;
        }
        // The type is recomputed from the data at this position instead of being read from the
        // holder.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_COURSE_LEFT:
            case VIEW_TYPE_COURSE_RIGHT:
                bindCourseViewHolder(holder, position);
                break;
            case VIEW_TYPE_COURSE_TYPE:
                bindCourseTypeViewHolder(holder, position);
                break;
            case VIEW_TYPE_COUNTRY:
                bindCountryViewHolder(holder, position);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new BottomViewHolder(headerView);
            case VIEW_TYPE_COURSE_LEFT: {
                View view = layoutInflater.inflate(R.layout.course_type_left_item, parent, false);
                // Left and right cards differ only by layout; they share the same holder and bind
                // code.
                return new CourseItemViewHolder(view, itemHeight);
            }
            case VIEW_TYPE_COURSE_RIGHT: {
                View view = layoutInflater.inflate(R.layout.course_type_right_item, parent, false);
                return new CourseItemViewHolder(view, itemHeight);
            }
            case ELECTIVE_MORE_LANGUGAGE:
                // The more-languages note needs no binding, because its text and style are set
                // once in its holder's constructor.
                return new ElectiveRecyclerViewAdapter.MoreLanguageViewHolder(layoutInflater.inflate(R.layout.item_textview_40height_black, parent, false));
            case VIEW_TYPE_COUNTRY: {
                View view = layoutInflater.inflate(R.layout.country_gridview_item, parent, false);
                return new CountryViewHolder(view, countryLineCount);
            }
            case VIEW_TYPE_COURSE_TYPE: {
                View view = layoutInflater.inflate(R.layout.course_type_title_item, parent, false);
                return new CourseTypeTitleViewHolder(view);
            }
            case VIEW_TYPE_BOTTOM:
                return new BottomViewHolder(layoutInflater.inflate(R.layout.layout_index_bottom, parent, false));
            default:


        }
        // Reached only for a view type that getItemViewType never returns.
        return null;
    }

    private void bindCountryViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CountryViewHolder) {
            final CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
            final Course course = courses.get(position);
            final String keywords =course.getKeywords();
            final int languageId=course.getLanguageId();
            // For a country entry, the tag field holds a drawable resource id for the icon, not a
            // course tag.
            countryViewHolder.countryIcon.setImageResource(course.getTag());
            countryViewHolder.titleText.setText(keywords);
            countryViewHolder.englishNameText.setText(course.getCourseName());
            countryViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A languageId of -1 leaves the row clickable but makes the click do nothing;
                    // otherwise CourseListActivity opens with the id as a string and the keywords
                    // as title.
                    if(languageId!=-1){
                        GlobalUtil.passAndJump(context, CourseListActivity.class, "languageId",languageId + "", "title", keywords);
                    }
                }
            });
        }
    }

    private void bindCourseViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CourseItemViewHolder) {
            CourseItemViewHolder courseHolder = (CourseItemViewHolder) holder;
            final Course course = courses.get(position);
            // The picture name is appended to a fixed course image path.
            GlobalUtil.imageLoadWithDisplayer(courseHolder.getPhoto(), "https://media.example/Image/course/middle/" + course.getPicture());
            // The int cast drops any fractional part of the price before display.
            courseHolder.getPriceText().setText("¥" + (int) course.getPrice());
            courseHolder.getOriginalPriceText().setText("¥" + (int) course.getOriginalPrice());
            courseHolder.getOriginalPriceText().getPaint().setAntiAlias(true);
            // setFlags replaces the paint flags with strike-through plus anti-aliasing to cross
            // out the original price.
            courseHolder.getOriginalPriceText().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            //设置播放量
            int playCount = course.getAuditionCount();
            // Counts above 10000 are shown in units of 万 with at most one decimal: 12345 gives
            // 1.2345, which ".#" formats as "1.2万". Exactly 10000 still prints as the plain
            // number.
            if (playCount > 10000) {
                DecimalFormat df = new DecimalFormat(".#");
                String string = df.format(playCount / 10000.0);
                courseHolder.getPlayCountText().setText(string + "万");
            } else {
                courseHolder.getPlayCountText().setText(playCount + "");
            }
            //设置课程详情的点击事件
            courseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The course is captured from this bind, and each rebind replaces the listener
                    // with one for the row's current course.
                    context.startActivity(CourseIntroduceActivity.createIntent(context, String.valueOf(course.getCourseId()),false));
                }
            });
        }
    }


    @SuppressLint("WrongConstant")
    private void bindCourseTypeViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CourseTypeTitleViewHolder) {
            CourseTypeTitleViewHolder courseTypeTitleViewHolder = (CourseTypeTitleViewHolder) holder;
            // A section title row reuses the course name field for its heading and languageId for
            // its link target.
            final String title = courses.get(position).getCourseName();
            final int languageId=courses.get(position).getLanguageId();
            // languageId -1 hides the more link; the click listener below is still attached, but a
            // GONE view receives no clicks.
            if(languageId==-1){
                CourseTypeTitleViewHolder.getMoreLayout(courseTypeTitleViewHolder).setVisibility(View.GONE);
            } else {
                CourseTypeTitleViewHolder.getMoreLayout(courseTypeTitleViewHolder).setVisibility(View.VISIBLE);
            }
            CourseTypeTitleViewHolder.getTitleText(courseTypeTitleViewHolder).setText(title);
            CourseTypeTitleViewHolder.getMoreLayout(courseTypeTitleViewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the course list for this section, passing the language id as a string
                    // and the section name as the title.
                    context.startActivity(CourseListActivity.createIntent(context,String.valueOf(languageId),title));
                }
            });

        }
    }

    private static class CourseItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photo;
        private final TextView playCountText, priceText;
        private final TextView originalPriceText;

        public CourseItemViewHolder(@NonNull View itemView, int height) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            // Overrides the layout's photo height with the adapter-wide itemHeight before the
            // holder is used.
            ViewGroup.LayoutParams layoutParams = photo.getLayoutParams();
            layoutParams.height = height;
            photo.setLayoutParams(layoutParams);
            playCountText = itemView.findViewById(R.id.tv_play_count);
            originalPriceText = itemView.findViewById(R.id.tv_original_price);
            priceText = itemView.findViewById(R.id.tv_price);
        }

        public ImageView getPhoto() {
            return photo;
        }

        public TextView getPriceText() {
            return priceText;
        }

        public TextView getPlayCountText() {
            return playCountText;
        }

        public TextView getOriginalPriceText() {
            return originalPriceText;
        }

    }

    private static class CourseTypeTitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final LinearLayout  moreLayout ;

        public CourseTypeTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_language);
            moreLayout = itemView.findViewById(R.id.ll_more);
        }

        /**
         * Static accessors that take the holder as an argument and return its views.
         */
        public static LinearLayout getMoreLayout(CourseTypeTitleViewHolder courseTypeTitleViewHolder) {
            return courseTypeTitleViewHolder.moreLayout;
        }

        public static TextView getTitleText(CourseTypeTitleViewHolder courseTypeTitleViewHolder) {
            return courseTypeTitleViewHolder.titleText;
        }
    }


    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView countryIcon;
        public TextView titleText, englishNameText;

        public CountryViewHolder(@NonNull View itemView, int lineCount) {
            super(itemView);
            rootView = itemView;
            countryIcon = itemView.findViewById(R.id.iv_country);
            titleText = itemView.findViewById(R.id.tv_title);
            englishNameText = itemView.findViewById(R.id.tv_english_name);
        }
    }

    /**
     * 底部的提示更多语种
     */
    private static class MoreLanguageViewHolder extends RecyclerView.ViewHolder {

        private TextView moreText;

        public MoreLanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            moreText = (TextView) itemView.findViewById(R.id.tv);
            moreText.setText("更多语种 敬请期待~");
            moreText.setTextColor(Color.parseColor("#9294A0"));
            moreText.setBackgroundColor(Color.parseColor("#ffffff"));
            moreText.setTextSize(15);
            // Fixes the note's height at 52dp, converted to pixels for this device's density.
            LayoutUtils.setLayoutHeight(moreText, DensityUtil.dip2px(itemView.getContext(), 52));
        }
    }

    private static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
