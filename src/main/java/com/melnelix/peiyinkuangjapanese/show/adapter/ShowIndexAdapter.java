/*
 * Renders the home feed list from maps in mData, choosing a row layout from each map's itemType:
 * titles, grouped dub rows that each hold their own two-column grid, a bottom footer, a works
 * card, or a supplied header view. getItemViewType maps the itemType string to a type code,
 * onCreateBaseViewHolder builds the matching holder, and onBindBaseViewHolder hands each holder to
 * a bind method chosen by its class. Grouped rows build a DubIndexItemRcvAdapter once per holder
 * and later only swap its type and data, and all of them share one RecycledViewPool. Taps either
 * open other screens or, in one case, go to the listener set with setClickListener.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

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
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.BaseVideoSearchActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.DubRankActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.MasterShowTimeActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubListActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;

import callback.OnSubItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description: 首页通用的列表Adapter
 */
@SuppressLint("WrongConstant")
public class ShowIndexAdapter extends RcvBaseAdapter {

    /**
     * Type codes returned by getItemViewType; WORKS_TYPE and DEFAULT_TYPE share the value 5, so a
     * row with an unrecognized itemType is built and bound as a works card.
     */
    private static final int TITLE_TYPE = 1;
    private static final int DUB_TYPE = 2;
    private static final int MASTER_SHOW_TYPE = 3;
    private static final int BOTTOM_TYPE = 4;
    private static final int WORKS_TYPE = 5;
    private static final int DEFAULT_TYPE = 5;
    /**
     * Returned for position 0 when the base class reports a header.
     */
    private static final int HEAD_VIEW_TYPE = 111;

    // header
    private View headerView;
    private LottieAnimationView animationView;
    /**
     * Shared pool given to every nested grid; it must be set before any grouped row is bound,
     * because bindNormalItem calls it without a null check.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    // 点击回调
    private OnSubItemClickListener clickListener;

    public ShowIndexAdapter(Context context) {
        super(context);
    }

    public void setClickListener(OnSubItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * When set, rows of MASTER_SHOW_TYPE use this view as their holder instead of inflating a
     * layout.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }


    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        this.recycledViewPool = recycledViewPool;
    }

    /**
     * Reads the map's itemType string after shifting the position past any header: "content" gives
     * DUB_TYPE, "title" gives TITLE_TYPE, "master" gives MASTER_SHOW_TYPE and "bottom" gives
     * BOTTOM_TYPE. A missing key becomes "", which like any other value yields DEFAULT_TYPE. With
     * a header, position 3 reads mData.get(2).
     */
    @Override
    public int getItemViewType(int position) {
        // 满足条件的情况，就显示headView
        if (getHeader() != null && position == 0) {
            return HEAD_VIEW_TYPE;
        }
        // 判断 有没有 headView,需要重新计算position
        int itemPosition = getHeader() != null ? position - 1 : position;

        Map<String, Object> tempMap = mData.get(itemPosition);
        String itemType = tempMap.get("itemType") == null ? "" : tempMap.get("itemType").toString();
        if (TextUtils.equals(itemType, "content")) {
            return DUB_TYPE;
        }
        if (TextUtils.equals(itemType, "title")) {
            return TITLE_TYPE;
        }
        if (TextUtils.equals(itemType, "master")) {
            return MASTER_SHOW_TYPE;
        }
        if (TextUtils.equals(itemType, "bottom")) {
            return BOTTOM_TYPE;
        }
        return DEFAULT_TYPE;
    }

    /**
     * Chooses the bind step by holder class rather than by view type; BottomViewHolder serves both
     * the footer and the supplied header view, and neither takes any data.
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof BottomViewHolder) {
            // 无需处理
        } else if (holder instanceof TitleViewHolder) {
            bindTitleItem((TitleViewHolder) holder, position);
        } else if (holder instanceof NormalItemHolder) {
            bindNormalItem((NormalItemHolder) holder, position);
        } else if (holder instanceof DubIndexItemRcvAdapter.WorksViewHolder) {
            bindWorksItem((DubIndexItemRcvAdapter.WorksViewHolder) holder, position);
        } else {
            super.onBindViewHolder(holder, position);
        }

    }

    /**
     * MASTER_SHOW_TYPE wraps headerView only when one is set; without it, that type falls through
     * to the final NormalItemHolder, as does any other code no branch matches.
     */
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TITLE_TYPE) {
            return new TitleViewHolder(parent, R.layout.item_dub_title);
        }
        else if (headerView != null && viewType == MASTER_SHOW_TYPE) {
            return new BottomViewHolder(headerView);
        } else if (viewType == BOTTOM_TYPE) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_index_bottom, parent, false);
            return new BottomViewHolder(inflate);
        } else if (viewType == DUB_TYPE) {
            return new NormalItemHolder(parent, R.layout.item_dub_list);
        } else if (viewType == WORKS_TYPE) {
            return new DubIndexItemRcvAdapter.WorksViewHolder(parent, R.layout.item_dub_index_works);
        }
        return new NormalItemHolder(parent, R.layout.item_dub_list);
    }

    /**
     * Binds a grouped row. It reads id, labelId, search, name and the list under value, styles the
     * row according to search, fills the nested grid and wires the more link. The value of search
     * picks the layout: "joinIden" shows the title bar and a partner button, "works" hides the
     * title bar and shows the name as a button, and any other value shows only the title bar with
     * a more link.
     */
    private void bindNormalItem(NormalItemHolder holder, int positon) {
        Map<String, Object> tempMap = mData.get(positon);
        String id = tempMap.get("id") == null ? "" : tempMap.get("id").toString();
        String labelId = tempMap.get("labelId") == null ? "" : tempMap.get("labelId").toString();
        String search = tempMap.get("search") == null ? "" : tempMap.get("search").toString();
        String name = tempMap.get("name") == null ? "" : tempMap.get("name").toString();
        // An absent value entry becomes an empty list, so the nested grid shows no cells.
        List<Map<String, Object>> typeWorks = tempMap.get("value") == null ? new ArrayList<>() : (List<Map<String, Object>>) tempMap.get("value");

        holder.titleText.setText(name);
        if ("joinIden".equals(search)) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.moreContentText.setText("寻找合配伙伴");
            holder.moreContentText.setTextColor(getContext().getResources().getColor(R.color.mainPink));
            holder.moreContentText.setBackgroundResource(R.drawable.bg_radius50_mainpink_line);
            holder.moreContentText.setVisibility(View.VISIBLE);
            holder.moreText.setText("更多");
            holder.moreText.setTextColor(getContext().getResources().getColor(R.color.black_818597));
            GeneralUtils.drawableRight(holder.moreText, R.mipmap.icon_to_more_gray);
            // The partner button opens the user dub list with argument 2.
            holder.moreContentText.setOnClickListener(v -> {
                getContext().startActivity(UserDubListActivity.getStartIntent(getContext(), 2));
            });
            holder.parentLayout.setBackgroundColor(GeneralUtils.getColors(R.color.white));
        } else if ("works".equals(search)) {
            holder.titleLayout.setVisibility(View.GONE);
            holder.moreContentText.setText(name);
            holder.moreContentText.setTextColor(getContext().getResources().getColor(R.color.mainPink));
            holder.moreContentText.setBackgroundResource(R.drawable.bg_radius50_mainpink_line);
            holder.moreContentText.setVisibility(View.VISIBLE);
            // A missing isDubLike counts as false; when present, the stored value must be a
            // Boolean for the cast.
            boolean dubLikw = tempMap.get("isDubLike") != null && (boolean) tempMap.get("isDubLike");
            holder.moreContentText.setOnClickListener((v) -> onDubItemClick(dubLikw, v));
            holder.parentLayout.setBackgroundColor(GeneralUtils.getColors(R.color.white));

        } else {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.moreContentText.setVisibility(View.GONE);
            holder.moreText.setText("更多");
            holder.moreText.setTextColor(getContext().getResources().getColor(R.color.black_818597));
            GeneralUtils.drawableRight(holder.moreText, R.mipmap.icon_to_more_gray);
            // Only video rows get the grey background; every other search value in this branch
            // uses white.
            if ("video".equals(search)) {
                holder.parentLayout.setBackgroundColor(GeneralUtils.getColors(R.color.f4_bg_gary));
            } else {
                holder.parentLayout.setBackgroundColor(GeneralUtils.getColors(R.color.white));
            }

        }
        // The nested adapter is created once per holder. Later binds of a recycled holder only
        // swap its type and data, so the layout manager and the item decoration are never added a
        // second time.
        RecyclerView.Adapter adapter = holder.contentRecycler.getAdapter();
        if (adapter == null) {
            // Lets the shared pool keep up to 30 nested views of type 6, the cell type used for
            // rows that are neither id "-1" nor video.
            recycledViewPool.setMaxRecycledViews(6, 30);
            // Nested cell type: id "-1" gives 5, otherwise search "video" gives 7, otherwise 6.
            // For example, id "3" with search "set" gives 6.
            int type = "-1".equals(id) ? 5 : ("video".equals(search) ? 7 : 6);
            DubIndexItemRcvAdapter dubIndexItemRcvAdapter = new DubIndexItemRcvAdapter(getContext(), typeWorks, type);
            // Auto-measure lets the grid size itself to its content inside the outer list.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            };
            layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
            // Detached children go back to the shared pool, so other grouped rows can reuse them.
            layoutManager.setRecycleChildrenOnDetach(true);
            holder.contentRecycler.setRecycledViewPool(recycledViewPool);
            holder.contentRecycler.setHasFixedSize(true);
            holder.contentRecycler.setLayoutManager(layoutManager);
            // Uses 19 dp spacing between cells, plus spacing before the first column, after the
            // last column and after the last row.
            holder.contentRecycler.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 19)).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
            holder.contentRecycler.setAdapter(dubIndexItemRcvAdapter);
        } else {
            // An adapter of any other class is left as it is.
            if (adapter instanceof DubIndexItemRcvAdapter) {
                DubIndexItemRcvAdapter dubIndexItemRcvAdapter = (DubIndexItemRcvAdapter) adapter;
                int type = "-1".equals(id) ? 5 : ("video".equals(search) ? 7 : 6);
                dubIndexItemRcvAdapter.setViewType(type);
                dubIndexItemRcvAdapter.setmData(typeWorks);
            }
        }
        // A new listener is set on every bind so that it captures this row's search, id and
        // labelId; search values outside the four cases do nothing.
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (search) {
                    case "video":
                        BaseVideoSearchActivity.start(getContext(), "video", id, null);
                        break;
                    case "set":
                        // Only set rows pass labelId on to the search screen.
                        BaseVideoSearchActivity.start(getContext(), "set", id, labelId);
                        break;
                    case "joinIden":
                        BaseVideoSearchActivity.start(getContext(), "joinIden", id, null);
                        break;
                    case "works":
                        MasterShowTimeActivity.launch(getContext(), 0);
                        break;
                }
            }
        });
    }

    /**
     * If the row is marked isDubLike or the button is in the selected state, the tap goes to
     * clickListener, and nothing happens when no listener is set. Otherwise it opens the user dub
     * list with argument 0.
     */
    private void onDubItemClick(boolean dubLikw, View v) {
        if (dubLikw || v.isSelected()) {
            if (clickListener != null) {
                clickListener.onClick("");
            }
        } else {
            getContext().startActivity(UserDubListActivity.getStartIntent(getContext(), 0));
        }
    }


    /**
     * Binds a title row. moreText shows the search value itself. Id "-2" gets pink text with a
     * grey bar, and every other id gets grey text on a transparent bar.
     */
    private void bindTitleItem(TitleViewHolder holder, int positon) {
        Map<String, Object> tempMap = mData.get(positon);
        String search = tempMap.get("search") == null ? "" : tempMap.get("search").toString();
        String name = tempMap.get("name") == null ? "" : tempMap.get("name").toString();
        String id = tempMap.get("id") == null ? "" : tempMap.get("id").toString();
        holder.titleText.setText(name);
        holder.moreText.setText(search);
        if ("-2".equals(id)) {
            holder.moreText.setTextColor(getContext().getResources().getColor(R.color.mainPink));
            Drawable drawable = MyApplication.getInstance().getResources().getDrawable(R.mipmap.icon_go_to_pink_right);
            // setCompoundDrawables draws nothing until bounds are set, so the drawable is first
            // sized to its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.moreText.setCompoundDrawables(null, null, drawable, null);
            TitleViewHolder.getTitleLayout(holder).setBackgroundColor(GeneralUtils.getColors(R.color.f4_bg_gary));
        } else {
            holder.moreText.setTextColor(getContext().getResources().getColor(R.color.black_818597));
            Drawable drawable = MyApplication.getInstance().getResources().getDrawable(R.mipmap.icon_to_more_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.moreText.setCompoundDrawables(null, null, drawable, null);
            TitleViewHolder.getTitleLayout(holder).setBackgroundColor(GeneralUtils.getColors(R.color.transparent));
        }
        // Only ids "-2" and "-4" open another screen; taps on other title rows are ignored.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("-2".equals(id)) {
                    DubRankActivity.launchWithShowType(getContext(), 2);
                } else if ("-4".equals(id)) {
                    MasterShowTimeActivity.launch(getContext(), 1);
                }
            }
        });
    }

    /**
     * A works card fills itself from the whole row map.
     */
    private void bindWorksItem(DubIndexItemRcvAdapter.WorksViewHolder holder, int positon) {
        Map<String, Object> tempMap = mData.get(positon);
        holder.bindData(tempMap);
    }


    /**
     * Holder for title rows; the bind code reaches titleLayout through getTitleLayout.
     */
    private static class TitleViewHolder extends BaseViewHolder {
        public TextView titleText;
        public TextView moreText;

        protected View rootView;
        private FrameLayout titleLayout;

        public TitleViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }


        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            titleText = itemView.findViewById(R.id.tv_title_name);
            moreText = itemView.findViewById(R.id.tv_more);
            titleLayout = itemView.findViewById(R.id.fl_title);
        }

        private static FrameLayout getTitleLayout(TitleViewHolder holder) {
            return holder.titleLayout;
        }
    }

    /**
     * Holder for grouped rows: a title bar, a more link, an optional pill button and a nested
     * RecyclerView grid.
     */
    public static class NormalItemHolder extends BaseViewHolder {
        public TextView titleText;
        public TextView moreText;
        public RecyclerView contentRecycler;

        public TextView moreContentText;

        public View rootView;
        public View parentLayout;
        private FrameLayout titleLayout;


        public NormalItemHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            parentLayout = view.findViewById(R.id.ll_parent);
            titleText = view.findViewById(R.id.tv_title_name);
            moreText = view.findViewById(R.id.tv_more);
            contentRecycler = view.findViewById(R.id.rcv_content);
            moreContentText = view.findViewById(R.id.tv_more_content);
            titleLayout = view.findViewById(R.id.fl_title);
            // Nested scrolling is off, so the inner grid does not scroll on its own and the outer
            // list handles the gestures.
            contentRecycler.setNestedScrollingEnabled(false);
            contentRecycler.setHasFixedSize(true);
            contentRecycler.setFocusableInTouchMode(false);
            contentRecycler.requestFocus();
        }
    }

    /**
     * Holder with nothing to bind, used for the footer and for the supplied header view.
     */
    private static class BottomViewHolder extends BaseViewHolder {

        public BottomViewHolder(View view) {
            super(view);
        }

        @Override
        public void onInitializeView(View view) {

        }
    }


    @Override
    public void showHeaderView(int index, boolean isShow) {
        super.showHeaderView(index, isShow);
        if (index == 0 && animationView != null && isShow) {
            animationView.m();
        }
    }
}
