/*
 * Adapter for the dubbing show home page, a RecyclerView of mixed rows each backed by a Map in
 * mData, with an optional header at position 0. getItemViewType reads each map's "itemType" to
 * choose a view type, and onCreateBaseViewHolder turns that type into a holder class.
 * onBindBaseViewHolder then dispatches on the holder class. Content rows nest a two-column grid
 * driven by DubIndexItemRcvAdapter that shares one RecycledViewPool, and their "search" field
 * decides both styling and which screen "more" opens. The host must call setPool before content
 * rows are first bound; setMasterView enables a dedicated master row and setClickListener receives
 * taps on the works button.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.BaseVideoSearchActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubRankActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.MasterShowTimeActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubListActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("WrongConstant")
public class ShowIndexAdapter extends RcvBaseAdapter {

    /**
     * 标题+更多
     */
    public static final int TYPE_TITLE = 1;

    /**
     * 标题+更多+列表
     */
    public static final int TYPE_CONTENT = 2;

    /**
     * 配音大师风采
     */
    public static final int TYPE_MASTER = 3;

    /**
     * Footer row, inflated from layout_index_bottom and never bound with data.
     */
    public static final int TYPE_BOTTOM = 4;


    public static final int TYPE_DUB_LIKE = 8;

    /**
     * View supplied by the host for the master row. While it is null, master items fall through to
     * a NormalItemHolder and are bound like content rows.
     */
    private View masterView;

    /**
     * Only used in showHeaderView, where its animation is resumed.
     */
    private LottieAnimationView animation_view;
    /**
     * Pool shared by every nested grid. It is dereferenced when a content holder is bound for the
     * first time, so setPool must come before that.
     */
    private RecyclerView.RecycledViewPool pool;

    /**
     * Returned only for position 0 while a header is set; the number is kept apart from the item
     * types 1 to 5.
     */
    public static final int TYPE_HEADER = 111;



    /**
     * Receives "" when the works button is tapped while the work is liked or the button is
     * selected.
     */
    private OnBtnClickListener clickListener;


    public ShowIndexAdapter(Context context) {

        super(context);
    }


    public ShowIndexAdapter(Context context, List mData) {
        super(context, mData);
    }

    @SuppressLint("WrongConstant")
    private void setNormalData(NormalItemHolder holder, int position) {


        Map<String, Object> map = (Map<String, Object>) mData.get(position);
        String typeId = map.get("id") == null ? "" : map.get("id").toString();
        String labelId = map.get("labelId") == null ? "" : map.get("labelId").toString();
        String search = map.get("search") == null ? "" : map.get("search").toString();
        String name = map.get("name") == null ? "" : map.get("name").toString();
        // A missing "value" becomes an empty list, so the nested grid still gets a non-null data
        // set.
        List recordsBeans = map.get("value") == null ? new ArrayList<>() : (List) map.get("value");
        holder.tv_title_name.setText(name);

        boolean dubLiked = false;
        // Resets the title bar to its plain "more" look for every search value except the two that
        // style it themselves. This keeps a recycled holder from keeping a works or joinIden look.
        if (!"joinIden".equals(search) && !"works".equals(search)) { //合配和作品的标题栏单独设置
            holder.fl_title.setVisibility(View.VISIBLE);
            holder.tv_more_content.setVisibility(View.GONE);
            holder.tv_more.setText("更多");
            holder.tv_more.setTextColor(getContext().getResources().getColor(R.color.black_818597));
            GeneralUtils.drawableRight(holder.tv_more, R.mipmap.icon_to_more_gray);
        }
        switch (search) {
            case "video":
                holder.ll_parent.setBackgroundColor(GeneralUtils.getColors(R.color.f4_bg_gary));
                break;
            case "works":
                holder.fl_title.setVisibility(View.GONE);
                holder.tv_more_content.setText(name);
                holder.tv_more_content.setTextColor(getContext().getResources().getColor(R.color.mainPink));
                holder.tv_more_content.setBackgroundResource(R.drawable.bg_radius50_mainpink_line);
                holder.tv_more_content.setVisibility(View.VISIBLE);
                holder.ll_parent.setBackgroundColor(GeneralUtils.getColors(R.color.white));
                // A work counts as liked only when "isDubLike" is present and true; its value must
                // be a Boolean for this cast to succeed.
                if (map.get("isDubLike") != null && (boolean) map.get("isDubLike")) {
                    dubLiked = true;
                }
                // Copied to an effectively final local so the lambda below can capture it.
                boolean finalDubLiked = dubLiked;
                holder.tv_more_content.setOnClickListener(view -> {
                    // A liked work, or a button already marked selected, hands the tap to
                    // clickListener. Otherwise the tap opens the user dub list with argument 0.
                    if (finalDubLiked || view.isSelected()) {
                        if (null != clickListener) {
                            clickListener.onClick("");

                        }
                    } else {
                        getContext().startActivity(UserDubListActivity.getJumpIntent(getContext(), 0));
                    }

                });
                break;
            case "joinIden":
                holder.fl_title.setVisibility(View.VISIBLE);
                holder.tv_more_content.setText("寻找合配伙伴");
                holder.tv_more_content.setTextColor(getContext().getResources().getColor(R.color.mainPink));
                holder.tv_more_content.setBackgroundResource(R.drawable.bg_radius50_mainpink_line);
                holder.tv_more_content.setVisibility(View.VISIBLE);
                holder.tv_more.setText("更多");
                holder.tv_more.setTextColor(getContext().getResources().getColor(R.color.black_818597));
                GeneralUtils.drawableRight(holder.tv_more, R.mipmap.icon_to_more_gray);
                holder.tv_more_content.setOnClickListener(view -> {
                    getContext().startActivity(UserDubListActivity.getJumpIntent(getContext(), 2));
                });
                holder.ll_parent.setBackgroundColor(GeneralUtils.getColors(R.color.white));
                break;
            default:
                holder.ll_parent.setBackgroundColor(GeneralUtils.getColors(R.color.white));
                break;
        }
        // A recycled holder already has its grid adapter, so only the item type and data are
        // swapped. A new holder gets the full grid setup in the else branch.
        RecyclerView.Adapter adapter = holder.rcv_content.getAdapter();
        if (null != adapter) {
            // Picks the grid item type: id "-1" gives 5, otherwise search "video" gives 7, and
            // anything else gives 6. For example, id "3" with search "set" gives 6.
            if (adapter instanceof DubIndexItemRcvAdapter) {
                ((DubIndexItemRcvAdapter) adapter).setType("-1".equals(typeId) ? 5 : "video".equals(search) ? 7 : 6);
                ((DubIndexItemRcvAdapter) adapter).setmData(recordsBeans);
            }
        } else {
            // Lets the shared pool keep up to 30 spare views of item type 6 for all grids to
            // reuse.
            pool.setMaxRecycledViews(6, 30);
            // Uses the same type choice as the reuse branch, written with the video test inverted.
            DubIndexItemRcvAdapter dubIndexItemRcvAdapter = new DubIndexItemRcvAdapter(getContext(), recordsBeans,
                    "-1".equals(typeId) ? 5
                            : (!"video".equals(search) ? 6 : 7));

            // Auto-measure makes the grid measure its full content height inside the outer list.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            };
            layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
            // Returns the grid's children to the shared pool when the grid is detached, so other
            // grids can reuse them.
            layoutManager.setRecycleChildrenOnDetach(true);
            holder.rcv_content.setRecycledViewPool(pool);
            holder.rcv_content.setHasFixedSize(true);
            holder.rcv_content.setLayoutManager(layoutManager);
            // Adds 19dp spacing between cells and also outside the first column, the last column
            // and the last row.
            holder.rcv_content.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 19))
                    .drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
            holder.rcv_content.setAdapter(dubIndexItemRcvAdapter);
        }

        // Set on every bind so the listener captures this row's search, typeId and labelId. Search
        // values not listed here do nothing on tap.
        holder.tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (search) {
                    case "video":
                        BaseVideoSearchActivity.start(getContext(), "video", typeId, null);
                        break;
                    case "set":
                        BaseVideoSearchActivity.start(getContext(), "set", typeId, labelId);
                        break;
                    case "works":
                        MasterShowTimeActivity.start(getContext(), 0);
                        break;
                    case "joinIden":
                        BaseVideoSearchActivity.start(getContext(), "joinIden", typeId,null);
                        break;
                }
            }
        });

    }

    /**
     * Binds a title row, using the raw "search" string as the "more" text. id "-2" gets pink text
     * with a pink arrow on a grey bar; every other id gets grey text and a grey arrow on a
     * transparent bar. Tapping the row opens the rank screen for "-2" or the master screen for
     * "-4"; other ids do nothing.
     */
    private void setTitleData(TitleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) mData.get(position);
        String search = map.get("search") == null ? "" : map.get("search").toString();
        String value = map.get("name") == null ? "" : map.get("name").toString(); //标题名字
        String typeId = map.get("id") == null ? "" : map.get("id").toString();  //标题类型Id，如排行榜、大师风采
        holder.tv_title_name.setText(value);
        holder.tv_more.setText(search);
        if ("-2".equals(typeId)) {
            holder.tv_more.setTextColor(getContext().getResources().getColor(R.color.mainPink));
            Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_go_to_pink_right);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its minimum size first, or it would be drawn with zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_more.setCompoundDrawables(null, null, drawable, null);
            TitleHolder.getFlTitle(holder).setBackgroundColor(GeneralUtils.getColors(R.color.f4_bg_gary));
        } else {
            holder.tv_more.setTextColor(getContext().getResources().getColor(R.color.black_818597));
            Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_to_more_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_more.setCompoundDrawables(null, null, drawable, null);
            TitleHolder.getFlTitle(holder).setBackgroundColor(GeneralUtils.getColors(R.color.transparent));
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("-2".equals(typeId)) {
                    DubRankActivity.start(getContext(), 2);
                } else if ("-4".equals(typeId)) {
                    MasterShowTimeActivity.start(getContext(), 1);
                }
            }
        });
    }

    /**
     * A works row binds from the whole map through the holder's own setData.
     */
    private void setWorksData(DubIndexItemRcvAdapter.WorksViewHolder holder, int position) {
        holder.setData((Map<String, Object>) mData.get(position));
    }

    @Override
    public int getItemViewType(int position) {

        //有头部时第一项为头部，其余位置减一
        if (getHeader() != null && position == 0) {
            return TYPE_HEADER;
        }

        if (getHeader() != null) position--;

        Map<String, Object> map = (Map<String, Object>) mData.get(position);
        String type = map.get("itemType") == null ? "" : map.get("itemType").toString();
        if (TextUtils.equals(type, "content")) {
            return TYPE_CONTENT;
        } else if (TextUtils.equals(type, "title")) {
            return TYPE_TITLE;
        } else if (TextUtils.equals(type, "master")) {
            return TYPE_MASTER;
        } else if (TextUtils.equals(type, "bottom")) {
            return TYPE_BOTTOM;
        } else {
            return 5;
        }

    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ViewPagerViewHolder) {

        } else if (holder instanceof TitleHolder) {
            setTitleData((TitleHolder) holder, position);
        } else if (holder instanceof NormalItemHolder) {
            setNormalData((NormalItemHolder) holder, position);
        } else if (holder instanceof DubIndexItemRcvAdapter.WorksViewHolder) {
            setWorksData((DubIndexItemRcvAdapter.WorksViewHolder) holder, position);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(parent, R.layout.item_dub_title);
        } else if (null != masterView && viewType == TYPE_MASTER) {
            return new ViewPagerViewHolder(masterView);
        } else if (viewType == TYPE_BOTTOM) {
            // Inflated against the parent without attaching, so the parent's layout params apply
            // while the RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_index_bottom, parent, false);
            return new ViewPagerViewHolder(view);
        } else if (viewType == TYPE_CONTENT) {
            return new NormalItemHolder(parent, R.layout.item_dub_list);
        } else if (viewType == 5) {
            return new DubIndexItemRcvAdapter.WorksViewHolder(parent, R.layout.item_dub_index_works);
        }
        // Fallback for any type not matched above, including master without a masterView.
        return new NormalItemHolder(parent, R.layout.item_dub_list);
    }

    public void setAnimation_view(LottieAnimationView animation_view) {
        this.animation_view = animation_view;
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMasterView(View masterView) {
        this.masterView = masterView;
    }

    public void setPool(RecyclerView.RecycledViewPool pool) {
        this.pool = pool;
    }

    @Override
    public void showHeaderView(int flag, boolean add) {
        super.showHeaderView(flag, add);
        if (flag == 0 && add) {
            if (null != animation_view) {
                animation_view.resumeAnimation();
            }
        }
    }

    /**
     * Wraps a view that is already built, so there are no children to look up.
     */
    private static class ViewPagerViewHolder extends BaseViewHolder {
        public ViewPagerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitializeView(View itemView) {

        }
    }

    public static class NormalItemHolder extends BaseViewHolder {

        public View rootView, ll_parent;
        public TextView tv_more, tv_title_name, tv_more_content;
        public FrameLayout fl_title;
        public RecyclerView rcv_content;

        public NormalItemHolder(ViewGroup view, int layout) {
            super(view, layout);
        }


        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            ll_parent = rootView.findViewById(R.id.ll_parent);
            tv_title_name = rootView.findViewById(R.id.tv_title_name);
            tv_more = rootView.findViewById(R.id.tv_more);
            rcv_content = rootView.findViewById(R.id.rcv_content);
            tv_more_content = rootView.findViewById(R.id.tv_more_content);
            fl_title = rootView.findViewById(R.id.fl_title);
            // Nested scrolling is off so the inner grid leaves scroll gestures to the outer list.
            // Touch focus is also off for the inner grid.
            rcv_content.setNestedScrollingEnabled(false);
            rcv_content.setHasFixedSize(true);
            rcv_content.setFocusableInTouchMode(false);
            rcv_content.requestFocus();
        }
    }


    /**
     * Holder for title rows. fl_title is private and read from the outer class through getFlTitle.
     */
    private static class TitleHolder extends BaseViewHolder {
        public TextView tv_more, tv_title_name;
        private FrameLayout fl_title;
        public View rootView;

        public TitleHolder(ViewGroup view, int layout) {
            super(view, layout);
        }


        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            tv_title_name = itemView.findViewById(R.id.tv_title_name);
            tv_more = itemView.findViewById(R.id.tv_more);
            fl_title = itemView.findViewById(R.id.fl_title);
        }

        static FrameLayout getFlTitle(TitleHolder holder) {
            return holder.fl_title;
        }
    }
}
