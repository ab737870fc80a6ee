/*
 * Drives the elective home list, where each Course in one list carries an item type.
 * getItemViewType maps that type to a view type, onCreateViewHolder inflates a matching layout and
 * holder, and onBindViewHolder passes the row to setNormalData, setTitleData or setCountryData.
 * Header and bottom rows both use ViewPagerViewHolder and are never bound. The header row wraps a
 * view handed in through setHeaderView, so that call must come before a type-0 item is created.
 * Image and grid heights are worked out once from the screen width in the constructor.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.adapter;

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
import com.melnelix.peiyinkuangjapanese.ui.elective.activity.CourseIntroduceActivity;
import com.melnelix.peiyinkuangjapanese.ui.elective.activity.CourseListActivity;
import com.melnelix.peiyinkuangjapanese.ui.elective.model.Course;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ElectiveRecyclerViewAdapter extends RecyclerView.Adapter {


    /**
     * The constants are view types, not the Course item types. Item types 0, 1, 3, 4, 5 and 6 map
     * to them in getItemViewType, and any other item type becomes TYPE_BOTTOM.
     */
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_LEFT=2;
    public static final int TYPE_RIGHT=3;
    public static final int TYPE_TITLE=4;//常规标题
    public static final int TYPE_BOTTOM=7;
    public static final int TYPE_COURSE_TYPE=8;//课程类型
    public static final int TYPE_MORE_COURSE=9;//更多课程
    private Context context;
    private List<Course> list;
    private LayoutInflater inflater;
    /**
     * Reused as the itemView of the header holder, so it has to be set before the header row is
     * created.
     */
    private View headerView; //headView
    /**
     * Cover height shared by every left and right course holder, fixed in the constructor.
     */
    private int ivHeight;
    /**
     * A quarter of the display width, passed to each CountryViewHolder.
     */
    private int itemHeight;


    public ElectiveRecyclerViewAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
        int width = DensityUtil.getDisplayWidth(context);
        int margin12dp = DensityUtil.dip2px(context, 21.0F);
        // Worked example: with a 1080 px wide screen and dip2px giving 63 px, ivHeight is (540 -
        // 63) / 2 = 238 with integer division, and itemHeight is 270.
        ivHeight = (width / 2 - margin12dp) / 2;
        itemHeight = width/4;

        inflater = LayoutInflater.from(context);
    }


    /**
     * Replaces the list reference and redraws every row, without computing a diff.
     */
    public void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        if (list == null) {
            return TYPE_BOTTOM;
        }
        // get(position) needs position below list.size(). For example, item type 3 gives TYPE_LEFT
        // (2) and item type 4 gives TYPE_RIGHT (3).
        int itemType = list.get(position).getItemType();

        switch (itemType) {
            case 0:
                return TYPE_HEADER;
            case 1:
                return TYPE_TITLE;
            case 3:
                return TYPE_LEFT;
            case 4:
                return TYPE_RIGHT;
            case 5:
                return TYPE_COURSE_TYPE;
            case 6:
                return TYPE_MORE_COURSE;
        }
        return TYPE_BOTTOM;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //当第一个item是viewpager时，直接return
        if (holder instanceof ViewPagerViewHolder) return;

        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            // Unknown types fall through with header and bottom and bind nothing.
            default:
            case TYPE_HEADER:
            case TYPE_BOTTOM:
                break;
            case TYPE_LEFT:
            case TYPE_RIGHT:
                setNormalData(holder, position);
                break;
            case TYPE_TITLE:
                setTitleData(holder, position);
                break;
            case TYPE_COURSE_TYPE:
                setCountryData(holder, position);
                break;
            // The more-courses holder sets its fixed text when it is created, so there is nothing
            // to bind.
            case TYPE_MORE_COURSE:

                break;
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView;
        RecyclerView.ViewHolder mHolder;

        switch (viewType) {
            case TYPE_HEADER:
                mHolder = new ViewPagerViewHolder(headerView);
                break;
            case TYPE_BOTTOM:
                itemView = inflater.inflate(R.layout.layout_index_bottom, parent, false);
                // The bottom row reuses ViewPagerViewHolder as a plain holder for its inflated
                // footer layout.
                mHolder = new ViewPagerViewHolder(itemView);
                break;
            case TYPE_RIGHT:
                itemView = inflater.inflate(R.layout.course_type_right_item, parent, false);
                // Left and right rows share one holder class and differ only in their layout.
                mHolder = new NormalViewHolder(itemView, ivHeight);
                break;
            case TYPE_LEFT:
                itemView = inflater.inflate(R.layout.course_type_left_item, parent, false);
                mHolder = new NormalViewHolder(itemView, ivHeight);
                break;
            case TYPE_TITLE:
                itemView = inflater.inflate(R.layout.course_type_title_item, parent, false);
                mHolder = new TitleViewHolder(itemView);
                break;
            case TYPE_COURSE_TYPE:
                itemView = inflater.inflate(R.layout.country_gridview_item, parent, false);
                mHolder = new CountryViewHolder(itemView,itemHeight);

                break;
            case TYPE_MORE_COURSE:
                mHolder = new TextViewHolder(inflater.inflate(R.layout.item_textview_40height_black, parent, false));//更多课程
                break;
            default:
                // getItemViewType only returns the seven types handled above, so this branch is
                // not reached through it.
                mHolder = null;
        }
        return mHolder;
    }




    private static class ViewPagerViewHolder extends RecyclerView.ViewHolder {

        public ViewPagerViewHolder(View view) {
            super(view);

        }
    }


    /**
     * Sets the cover image height to ivHeight once, when the holder is created, instead of on
     * every bind.
     */
    private static class NormalViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivPhoto;
        private final TextView tvPlayCount;
        private final TextView tvOriginalPrice;
        private final TextView tvPrice;

        public NormalViewHolder(View view, int height) {

            super(view);

            ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
            // The layout params come from inflating with the parent, so iv_photo has params to
            // change here.
            ViewGroup.LayoutParams layoutParams = ivPhoto.getLayoutParams();
            layoutParams.height = height;

            ivPhoto.setLayoutParams(layoutParams);

            tvPlayCount = (TextView) view.findViewById(R.id.tv_play_count);
            tvOriginalPrice = (TextView) view.findViewById(R.id.tv_original_price);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);

        }

        /**
         * The static accessors give the adapter the private final views of a holder.
         */
        static ImageView getIvPhoto(NormalViewHolder holder) {
            return holder.ivPhoto;
        }

        static TextView getTvOriginalPrice(NormalViewHolder holder) {
            return holder.tvOriginalPrice;
        }

        static TextView getTvPlayCount(NormalViewHolder holder) {
            return holder.tvPlayCount;
        }

        static TextView getTvPrice(NormalViewHolder holder) {
            return holder.tvPrice;
        }
    }


    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvLanguage;
        private final LinearLayout llMore;

        public TitleViewHolder(View view) {
            super(view);

            tvLanguage = (TextView) view.findViewById(R.id.tv_language);
            llMore = (LinearLayout) view.findViewById(R.id.ll_more);
        }

        static LinearLayout getLlMore(TitleViewHolder holder) {
            return holder.llMore;
        }

        static TextView getTvLanguage(TitleViewHolder holder) {
            return holder.tvLanguage;
        }

    }

    private static class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        /**
         * The text, colors, 15 sp size and 52 dp height are all fixed when the holder is created,
         * so the row has no per-position data.
         */
        public TextViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv);
            tv.setText("更多语种 敬请期待~");
            tv.setTextColor(Color.parseColor("#9294A0"));
            tv.setBackgroundColor(Color.parseColor("#ffffff"));
            tv.setTextSize(15);

            LayoutUtils.setLayoutHeight(tv, DensityUtil.dip2px(view.getContext(), 52));
        }
    }



    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_country;
        public TextView tv_title,tv_english_name;
        public View rootView;

        public CountryViewHolder(View itemView,int height) {
            super(itemView);
            rootView=itemView;
            iv_country=itemView.findViewById(R.id.iv_country);
            tv_title=itemView.findViewById(R.id.tv_title);
            tv_english_name=itemView.findViewById(R.id.tv_english_name);
        }
    }

    /**
     * Builds a language grid cell from a Course. getTag is used as a drawable resource id,
     * getKeywords as the title and getCourseName as the second line. A tap opens
     * CourseListActivity with the language id and title, unless the id is -1.
     */
    private void setCountryData(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CountryViewHolder) {
            CountryViewHolder countryViewHolder = (CountryViewHolder) holder;

            Course course=list.get(position);
            String title=course.getKeywords();
            // title and languageId are locals, so the click listener keeps the values from this
            // bind.
            int languageId=course.getLanguageId();

            countryViewHolder.iv_country.setImageResource(course.getTag());
            countryViewHolder.tv_title.setText(title);
            countryViewHolder.tv_english_name.setText(course.getCourseName());
            countryViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击语言item跳转课程列表
                    if (languageId != -1) {
                        GlobalUtil.passAndJump(context, CourseListActivity.class, "languageId", languageId + "", "title", title);
                    }
                }
            });

        }
    }



    private void setNormalData(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NormalViewHolder) {
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;

            Course course = list.get(position);

            //课程封面
            GlobalUtil.imageLoadWithDisplayer(NormalViewHolder.getIvPhoto(normalViewHolder), "https://media.example/Image/course/middle/" + course.getPicture());
            //课程现价和原价
            NormalViewHolder.getTvPrice(normalViewHolder).setText("¥" + (int) course.getPrice());
            // The casts to int drop the fraction, so a price of 99.9 shows as "¥99".
            NormalViewHolder.getTvOriginalPrice(normalViewHolder).setText("¥" + (int) course.getOriginalPrice());
            NormalViewHolder.getTvOriginalPrice(normalViewHolder).getPaint().setAntiAlias(true);//抗锯齿
            NormalViewHolder.getTvOriginalPrice(normalViewHolder).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );

            int auditionCount = course.getAuditionCount();
            // Counts above 10000 are shown in units of 万 with at most one decimal. 12345 becomes
            // "1.2万" and 20000 becomes "2万", because the ".#" pattern drops a zero fraction, while
            // exactly 10000 shows as "10000".
            if (auditionCount > 10000) {
                DecimalFormat decimalFormat = new DecimalFormat(".#");
                String format = decimalFormat.format(auditionCount / 10000.0);
                NormalViewHolder.getTvPlayCount(normalViewHolder).setText(format + "万");
            } else {
                NormalViewHolder.getTvPlayCount(normalViewHolder).setText(auditionCount + "");
            }

            // A new listener is set on every bind, replacing the one from the holder's earlier
            // course.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(CourseIntroduceActivity.getJumpIntent(context, String.valueOf(course.getCourseId()), false));
                }
            });

        }
    }

    /**
     * Fills a section title row. A language id of -1 hides the more link. Otherwise a tap on the
     * link opens CourseListActivity with that id as a string and the title.
     */
    @SuppressLint("WrongConstant")
    private void setTitleData(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            String title = list.get(position).getCourseName();

            int categoryId = list.get(position).getLanguageId();

            if (categoryId == -1) {
                TitleViewHolder.getLlMore(titleViewHolder).setVisibility(View.GONE);
            } else {
                TitleViewHolder.getLlMore(titleViewHolder).setVisibility(View.VISIBLE);
            }


            TitleViewHolder.getTvLanguage(titleViewHolder).setText(title);
            TitleViewHolder.getLlMore(titleViewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(CourseListActivity.getJumpIntent(context, String.valueOf(categoryId), title));

                }
            });

        }
    }


    /**
     * Must be called before the adapter creates a TYPE_HEADER row, because onCreateViewHolder
     * wraps this view directly.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }


}
