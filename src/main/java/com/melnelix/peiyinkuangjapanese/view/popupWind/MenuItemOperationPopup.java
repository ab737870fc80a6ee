/*
 * Shows a dropdown menu of MenuItemInfo rows below an anchor view and dims the window behind it
 * while open. The constructor does all setup once: it inflates the layout, wires a vertical
 * RecyclerView to the adapter, and sizes the window to half the screen width. show(View) dims the
 * background to 0.7 and anchors the popup, and the dismiss listener sets it back to 1. A row tap
 * dismisses the popup, then passes the name and position to the listener set through
 * setClickListener. The Context lives in a WeakReference, and init, setAdapter and show return
 * early once it has been cleared.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.MenuOperationSelectRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.base.model.MenuItemInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MenuItemOperationPopup extends PopupWindow {
    /**
     * Each method that needs the context reads it again from here and stops when it is gone. When
     * it is gone during init, no content view is ever set.
     */
    private WeakReference<Context> reference;
    private View contentView;
    private RecyclerView rcv;
    private List<MenuItemInfo> dataList;
    private MenuOperationSelectRcvAdapter adapter;
    private OnItemClickListener2 clickListener;

    public MenuItemOperationPopup(Context context, List<MenuItemInfo> dataList) {
        super(context);
        this.reference = new WeakReference<>(context);
        this.dataList = dataList;
        init();
    }

    private void init() {
        if (this.reference == null || this.reference.get() == null) {
            return;
        }
        Context context = this.reference.get();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        // The layout is inflated with a null parent, so its root layout params are not applied.
        // Width and height are set on the window below instead.
        contentView = inflater.inflate(R.layout.popupwind_menu_item_select, null);
        // initView has to run before setAdapter, because setAdapter uses rcv.
        initView();
        setAdapter();
        setContentView(contentView);
        // 设置宽度
        setWidth(ScreenUtils.getScreenWidth() / 2);
        // 设置高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可获取焦点
        setFocusable(true);
        // 需要设置此项
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // This undoes the 0.7 dimming applied in show(). It is the dismiss listener, so it also
        // runs when a row tap dismisses the popup.
        setOnDismissListener(() -> {
            // PopupWindow消失的时候设置背景恢复正常
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
        });
    }

    private void initView() {
        rcv = contentView.findViewById(R.id.rcv);
    }

    private void setAdapter() {
        if (this.reference == null || this.reference.get() == null) {
            return;
        }
        Context context = this.reference.get();

        adapter = new MenuOperationSelectRcvAdapter(context, dataList);
        // The popup is dismissed before the listener is notified. clickListener is read at tap
        // time, so a listener set after construction still receives the tap.
        adapter.setClickListener((name, position) -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(name, position);
            }
        });
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(context));
        rcv.setAdapter(adapter);
    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }

    public void show(View view) {
        if (this.reference == null || this.reference.get() == null) {
            return;
        }
        if (view == null) {
            return;
        }
        Context context = this.reference.get();
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        // showAsDropDown adds xoff to the anchor's left edge. For example, a 1080 px screen gives
        // a 540 px popup; with a 100 px anchor and 14dp = 42 px, x = -540 + 100 - 42 = -482. The
        // popup's right edge then sits 42 px left of the anchor's right edge.
        showAsDropDown(view, -getWidth() + view.getWidth() - DensityUtil.dip2px(context, 14), 0);
    }
}
