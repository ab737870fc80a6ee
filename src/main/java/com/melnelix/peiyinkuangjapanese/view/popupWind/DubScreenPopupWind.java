/*
 * Bottom sheet with two three-column grids: one of dub types and one of sort orders, each built
 * from a string array. Picking an item in either grid dismisses the sheet and posts a
 * DubSelectEvent on the default EventBus carrying userId, the item, its position and a mode flag.
 * The flag is 0 for the type grid and 2 for the order grid. Subscribers to that event, not a
 * direct callback, receive the choice.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.DubSelectEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubSelectRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DubScreenPopupWind extends PopupWindow {

    private Context context;
    private View contentView;
    /**
     * Passed unchanged into every posted DubSelectEvent.
     */
    private String userId;


    public DubScreenPopupWind(Context context,String userId) {
        super(context);
        this.context = context;
        this.userId=userId;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popupwind_dub_select, null);
        initView();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.popupstyle_bottom);
        setBackgroundDrawable(new ColorDrawable(0x0000));
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1f));
    }

    private void initView() {
        RecyclerView rcv_tag = contentView.findViewById(R.id.rcv_tag);
        RecyclerView rcv_order = contentView.findViewById(R.id.rcv_order);
        // Three columns with auto-measure enabled, so the RecyclerView can size itself to its rows
        // inside a WRAP_CONTENT popup.
        GridLayoutManager manager = new GridLayoutManager(context, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        manager.setRecycleChildrenOnDetach(true);
        // Caches span indexes. This is safe here because every item takes one span and the lists
        // never change after setup.
        manager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        GridLayoutManager manager1 = new GridLayoutManager(context, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        manager1.setRecycleChildrenOnDetach(true);
        manager1.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        GridLayoutManager manager2 = new GridLayoutManager(context, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        manager2.setRecycleChildrenOnDetach(true);
        manager2.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        // Both grids get the same 19dp spacing decoration for three columns.
        rcv_tag.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(context, 19), true,false));
        rcv_order.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(context, 19), true,false));
        rcv_tag.setLayoutManager(manager);
        rcv_order.setLayoutManager(manager2);
        // Each entry becomes a map with the label and its index as a string typeId.
        String[] dub_type = context.getResources().getStringArray(R.array.dub_type2);
        List<Map<String, Object>> maps = new ArrayList<>();
        for (int i = 0; i < dub_type.length; i++) {
            Map<String, Object> sMap = new HashMap<>();
            sMap.put("typeName", dub_type[i]);
            sMap.put("typeId", String.valueOf(i));
            // Icons are set only for indexes 1 to 3; index 0 and any later entries have no "icon"
            // key.
            if (i == 1) {
                sMap.put("icon", R.mipmap.icon_dub_hot_arange);
            } else if (i == 2) {
                sMap.put("icon", R.mipmap.icon_dub_combine_small);
            }else if (i == 3) {
                sMap.put("icon", R.mipmap.icon_dub_top_blue);
            }
            maps.add(sMap);
        }
        DubSelectRcvAdapter adapter = new DubSelectRcvAdapter(context, maps);
        adapter.setClickListener((item, position)->{
            // Dismisses first, then posts with mode 0 to mark a type choice.
            dismiss();
            EventBus.getDefault().post(new DubSelectEvent(userId,item, position,0));
        });
        String[] dub_order = context.getResources().getStringArray(R.array.dub_order);
        List<Map<String, Object>> orderS = new ArrayList<>();
        for (int i = 0; i < dub_order.length; i++) {
            Map<String, Object> sMap = new HashMap<>();
            sMap.put("typeName", dub_order[i]);
            sMap.put("typeId", String.valueOf(i));
            orderS.add(sMap);
        }
        DubSelectRcvAdapter adapter2 = new DubSelectRcvAdapter(context, orderS);
        adapter2.setClickListener(new OnItemClickListener2() {
            @Override
            public void onClick(String item, int position) {
                dismiss();
                // Mode 2 marks a sort-order choice.
                EventBus.getDefault().post(new DubSelectEvent(userId,item, position,2));
            }
        });
        rcv_tag.setAdapter(adapter);
        rcv_order.setAdapter(adapter2);
        // Cancel only closes the sheet; no event is posted.
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });
    }


    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Dims after showing; the dismiss listener set in init resets the alpha to 1.
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }
}
