/*
 * Shows a full-width bottom popup that lists plain string choices, with an optional title and a
 * cancel button. All constructors route to the List constructor, with string arrays wrapped by
 * Arrays.asList. init then inflates the layout, sets up the title and cancel views, attaches the
 * adapter and configures the window. A row tap dismisses the popup and then passes the name and
 * position to the listener set through setClickListener. show() displays the popup, then dims the
 * background to 0.7, and the dismiss listener sets it back to 1.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperationSelectRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;

import java.util.Arrays;
import java.util.List;

public class OperationSelectPopup extends PopupWindow {

    private View contentView;
    private RecyclerView rcv;
    private TextView tv_cancel;
    private TextView tv_title;
    private List<String> dataList;
    private Context context;
    private OperationSelectRcvAdapter adapter;
    private OnItemClickListener2 clickListener;
    /**
     * The title view is only ever made VISIBLE and given text. An empty or null title leaves the
     * view as the layout defines it.
     */
    private String title;

    public OperationSelectPopup(Context context, String[] dataArray) {
        // An empty title means initView leaves the title view untouched.
        this(context, "", Arrays.asList(dataArray));
    }

    public OperationSelectPopup(Context context, String title, String[] dataArray) {
        // Arrays.asList gives a fixed-size list that is backed by dataArray, and the adapter
        // receives that list.
        this(context, title, Arrays.asList(dataArray));
    }


    public OperationSelectPopup(Context context, String title, List<String> list) {
        super(context);
        this.context = context;
        this.dataList = list;
        this.title = title;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popupwind_item_select, null);
        initView();
        setAdapter();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1f));
    }

    private void initView() {
        rcv = contentView.findViewById(R.id.rcv);
        tv_title = contentView.findViewById(R.id.tv_title);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);

        // At this point title holds only the value passed to the constructor, because init runs
        // inside the constructor.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }

        // Cancel only dismisses the popup. The background alpha is restored by the dismiss
        // listener set in init.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setAdapter() {

        adapter = new OperationSelectRcvAdapter(context, dataList);
        // The popup is dismissed before the listener is notified. clickListener is read at tap
        // time, so it can be set after construction.
        adapter.setClickListener((name, position) -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(name, position);
            }
        });
        rcv.setHasFixedSize(true);
        // This anonymous layout manager reports auto-measure as enabled. That lets the
        // RecyclerView measure its rows to size itself inside the popup's WRAP_CONTENT height.
        rcv.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        });

        rcv.setAdapter(adapter);
    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The new title is stored and, when the view exists, shown. An empty title changes nothing on
     * screen: after setTitle("A") then setTitle(""), "A" is still displayed.
     */
    public void setTitle(String title) {
        this.title = title;
        if (tv_title == null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    public void show(View view) {
        // Unlike the other popups, this one is shown first and dimmed afterwards. The dismiss
        // listener restores the alpha to 1.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }
}
