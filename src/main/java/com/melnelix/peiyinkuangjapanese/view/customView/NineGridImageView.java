/*
 * Displays a post's images. A single image goes in one ImageView scaled to at most half the
 * screen, and two or more go in a grid RecyclerView. itemType records the current mode: -1 means
 * nothing has been shown yet, 0 means single image and 1 means grid. The first non-empty data goes
 * through setDataOrAdapter, which builds the chosen mode. Later data goes through
 * notifyDataSetChange, which toggles visibility between the two views and refreshes them.
 * mDataList holds the current items for the adapter and the preview popup, and is refilled in
 * place on each update.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.NineGridRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.view.popupWind.ImagePreviewPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NineGridImageView extends RelativeLayout {
    private SelectableRoundedImageView img_photo;
    private RecyclerView rcv_photo;
    /**
     * Both widths are in pixels: a third and a half of the display width, computed once in init.
     */
    private int smallWidth;
    private int halfWidth;
    private ArrayList<ImageItem> mDataList;

    //用于判断是复用rcv里，还是使用单张图片
    private int itemType = -1;
    /**
     * Read only when the grid's layout manager is first built, so it must be set before the first
     * multi-image data arrives.
     */
    private int spanCount = 2;

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    private NineGridRcvAdapter adapter;

    public NineGridImageView(Context context) {
        this(context, null);
    }


    public NineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_grid_image_view, this);
        img_photo = findViewById(R.id.img_photo);
        rcv_photo = findViewById(R.id.rcv_photo);
        //设置rcv宽度
        halfWidth = DensityUtil.getDisplayWidth(getContext()) / 2;
        smallWidth = DensityUtil.getDisplayWidth(getContext()) / 3;
        // Two small columns plus the 8dp gap. For example, a 1080px display gives 360 * 2 = 720px
        // plus 8dp in pixels.
        LayoutUtils.setLayoutWidth(rcv_photo, (smallWidth * 2) + DensityUtil.dip2px(getContext(), 8));

        rcv_photo.setNestedScrollingEnabled(false);
        rcv_photo.setFocusableInTouchMode(false);
        rcv_photo.requestFocus();

        // Clicking the single image opens the preview at index 0 of the current items.
        img_photo.setOnClickListener(v -> {
            if (mDataList != null) {
                ImagePreviewPopupWindow imagePreviewPopupWindow = new ImagePreviewPopupWindow(getContext(),
                        mDataList, 0, true);
                imagePreviewPopupWindow.show(v);
            }
        });
    }

    public void notifyDataForImageItem(ArrayList<ImageItem> dataList, RecyclerView.RecycledViewPool recycledViewPool) {
        // Null or empty input leaves whatever is already shown unchanged.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        if (itemType == -1) {
            setDataOrAdapter(dataList, recycledViewPool);
        } else {
            notifyDataSetChange(dataList, recycledViewPool);
        }
    }

    /**
     * Each map needs Double values under "height" and "width". A missing or non-Double value
     * throws inside the try, so the whole list is dropped and the view keeps its old content. A
     * missing URL becomes an empty path appended to the host prefix.
     */
    public void notifyDataForMap(List<? extends Map<?, ?>> dataList, RecyclerView.RecycledViewPool recycledViewPool) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        try {
            ArrayList<ImageItem> mList = new ArrayList<>();
            String smallurl, bigurl;
            for (Map maps : dataList) {
                smallurl = maps.get("smallUrl") == null ? "" : maps.get("smallUrl").toString();
                bigurl = maps.get("bigUrl") == null ? "" : maps.get("bigUrl").toString();
                double height = (Double) maps.get("height");
                double width = (Double) maps.get("width");
                ImageItem item = new ImageItem();
                // path gets the small URL, used for display, and bigUrl gets the large one.
                item.path = "https://media.app.example" + smallurl;
                item.bigUrl = "https://media.app.example" + bigurl;
                // The casts drop any fraction, so 720.9 becomes 720.
                item.height = (int) height;
                item.width = (int) width;
                mList.add(item);
            }
            notifyDataForImageItem(mList, recycledViewPool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyDataSetChange(ArrayList<ImageItem> imageItems, RecyclerView.RecycledViewPool recycledViewPool) {
        boolean singleItem = imageItems.size() == 1;
        if (singleItem) {
            if (itemType != 0) {
                itemType = 0;
                img_photo.setVisibility(VISIBLE);
                rcv_photo.setVisibility(GONE);
                if (adapter != null)
                    adapter.clear();
            }
            // Refilled in place, so the list object created on the first update remains the one in
            // use.
            if (mDataList == null) {
                mDataList = new ArrayList<>();
                mDataList.addAll(imageItems);
            } else {
                mDataList.clear();
                mDataList.addAll(imageItems);
            }

            ImageItem item = imageItems.get(0);
            String imagePath = item.path;
            if (imagePath == null) {
                imagePath = "";
            }
            GlobalUtil.imageLoad(img_photo, imagePath);
            //设置图片宽高
            setImageViewSize(item.width, item.height);
        } else {
            if (mDataList == null) {
                mDataList = new ArrayList<>();
                mDataList.addAll(imageItems);
            } else {
                mDataList.clear();
                mDataList.addAll(imageItems);
            }

            // Data was single until now, so the grid has never been built; setDataOrAdapter builds
            // it once.
            if (mDataList != null && adapter == null) {
                setDataOrAdapter(imageItems, recycledViewPool);
                return;
            }


            if (adapter != null) {
                // Both branches refresh the grid after mDataList was refilled above; the first
                // branch also marks grid mode.
                if (itemType != 1) {
                    itemType = 1;
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
                img_photo.setVisibility(GONE);
                rcv_photo.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * First-time setup. Later updates never reach the grid branch again because adapter is then
     * non-null, so the layout manager and spacing decoration are added at most once per view.
     */
    private void setDataOrAdapter(ArrayList<ImageItem> imageItems, RecyclerView.RecycledViewPool recycledViewPool) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            mDataList.addAll(imageItems);
        } else {
            mDataList.clear();
            mDataList.addAll(imageItems);
        }

        boolean singleItem = imageItems.size() == 1;
        if (singleItem) {
            itemType = 0;
            ImageItem item = mDataList.get(0);
            String imagePath = item.path;
            if (imagePath == null) {
                imagePath = "";
            }
            setImageViewSize(item.width, item.height);
            GlobalUtil.imageLoad(img_photo, imagePath);
            rcv_photo.setVisibility(GONE);
            img_photo.setVisibility(VISIBLE);
        } else {
            itemType = 1;
            // A pool passed in lets several of these views share recycled grid cells.
            if (recycledViewPool != null) {
                rcv_photo.setRecycledViewPool(recycledViewPool);
            }
            adapter = new NineGridRcvAdapter(getContext(), mDataList);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            // Detaching returns the grid's cells to the pool for reuse by other instances.
            gridLayoutManager.setRecycleChildrenOnDetach(true);
            gridLayoutManager.setAutoMeasureEnabled(true);
            gridLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
            rcv_photo.setLayoutManager(gridLayoutManager);

            rcv_photo.addItemDecoration(new GridSpacingItemDecoration(spanCount, DensityUtil.dip2px(getContext(), 8), false));
            rcv_photo.setAdapter(adapter);
            img_photo.setVisibility(GONE);
            rcv_photo.setVisibility(VISIBLE);
        }
    }

    /**
     * 根据照片宽高，设置自定义IMG，控制宽高
     */
    private void setImageViewSize(int width, int height) {
        // Scales the longer side down to halfWidth and keeps the aspect ratio; smaller images keep
        // their own size. With halfWidth 540, a 1080x720 image gives f1 0.5, so the view is
        // 540x360. A 600x1200 image gives f1 0.45, so it is 270x540. A square 800x800 image
        // becomes 540x540.
        if (width > height) {
            if (width > halfWidth) {
                float f1 = halfWidth * 1f / width;//宽度比例
                int h = (int) (height * f1);
                LayoutUtils.setLayoutParams(img_photo, halfWidth, h);
            } else {
                LayoutUtils.setLayoutParams(img_photo, width, height);
            }
        } else if (width < height) {
            if (height > halfWidth) {
                float f1 = halfWidth * 1f / height;//高度比例
                int w = (int) (width * f1);
                LayoutUtils.setLayoutParams(img_photo, w, halfWidth);
            } else {
                LayoutUtils.setLayoutParams(img_photo, width, height);
            }
        } else {
            if (width > halfWidth) {
                LayoutUtils.setLayoutParams(img_photo, halfWidth, halfWidth);
            } else {
                LayoutUtils.setLayoutParams(img_photo, width, height);
            }
        }
    }
}
