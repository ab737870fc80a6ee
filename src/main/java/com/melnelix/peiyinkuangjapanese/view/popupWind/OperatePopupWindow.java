/*
 * Shows a full-width bottom popup with two horizontal icon rows: a share row and an operation row,
 * plus a cancel button and a title. operateType picks the preset that init builds once. 0 fills
 * only the share row with entries 1 and 2. 1 adds an operation row with report (11). 2 fills the
 * share row with entries 3–6. 3 fills it with 3, 4 and 13. -1 fills nothing and leaves it to the
 * caller. Every adapter dismisses the popup first and then forwards the tapped OperateItem to
 * operateListener. show() dims the background to 0.7, and the dismiss listener restores it to 1.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 动态列表的操作弹窗
 */
public class OperatePopupWindow extends PopupWindow {

    /**
     * This is the single outer listener that every row's adapter forwards to. It is read at tap
     * time, so it can be set after construction.
     */
    private OperateRcvAdapter.OnOperateListener operateListener;

    private View contentView;

    private TextView tv_cancel, tv_title;

    private RecyclerView rcv_share, rcv_operate;

    private Context mContext;

    /**
     * -1 means no preset, and init then fills neither row. Values 0–3 choose a preset in setData.
     * Any other value also leaves both rows empty.
     */
    private int operateType = -1;

    public OperatePopupWindow(Context context) {
        this(context, -1);
    }

    public OperatePopupWindow(Context context, int operateType) {
        super(context);
        this.mContext = context;
        this.operateType = operateType;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popwind_dynamic_operate, null);
        initView(contentView);

        tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_title = contentView.findViewById(R.id.tv_title);
        // Cancel only dismisses the popup. The background alpha is restored by the dismiss
        // listener set below.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);

        // 设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可获取焦点
        setFocusable(true);

        // 设置弹出窗体的动画效果
        setAnimationStyle(R.style.popupstyle_bottom);
        // 设置PopupWindow以外部分可触摸，既可以取消
        setFocusable(true);
        // 需要设置此项
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // This undoes the dimming from show(). It is the dismiss listener, so it runs for cancel
        // taps, item taps and any other dismissal alike.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // PopupWindow消失的时候设置背景恢复正常
                PopUpWindowUtil.setBackgroundAlpha(mContext, 1f);
            }
        });
        // The preset rows are built only here, once, from the type given to the constructor.
        if (operateType != -1) {
            setData();
        }
    }

    private void initView(View contentView) {
        tv_title = contentView.findViewById(R.id.tv_title);
        rcv_share = contentView.findViewById(R.id.rcv_share);
        rcv_operate = contentView.findViewById(R.id.rcv_operate);
    }

    private void setData() {
        // 0 is the list preset and 1 the detail preset without delete. 2 is the recommend list and
        // 3 is showForTimbre. Other values fall through and leave both rows unfilled.
        switch (operateType) {
            case 0:
                showForDynamicListData();
                break;
            case 1:
                showForDynamicDetailData(false, false);
                break;
            case 2:
                showForRecommendListData();
                break;
            case 3:
                showForTimbre();
                break;
            default:
        }
    }

    /**
     * 动态列表展示的数据
     */
    private void showForDynamicListData() {
        //更改下选项的数据
        int screenWidth = DensityUtil.getDisplayWidth(mContext);
        // The row height is a quarter of the display width. For example, a 1080 px display gives a
        // 270 px share row.
        ViewGroup.LayoutParams layoutParams = rcv_share.getLayoutParams();
        layoutParams.height = screenWidth / 4;
        rcv_share.setLayoutParams(layoutParams);
        List<OperateItem> dataList = new ArrayList<>();
        // The tapped OperateItem itself goes to the listener. The numbers 1 and 2 are the only
        // ones this preset uses.
        dataList.add(new OperateItem("私信", R.drawable.icon_share_private, 1));
        dataList.add(new OperateItem("群组", R.drawable.icon_share_group, 2));
        rcv_share.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        OperateRcvAdapter adapter = new OperateRcvAdapter(mContext, dataList);
        adapter.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
            @Override
            public void onOperate(OperateItem item) {
                OperatePopupWindow.this.dismiss();
                if (operateListener != null) {
                    operateListener.onOperate(item);
                }
            }
        });
        rcv_share.setAdapter(adapter);
        // The operation row is hidden only when operateType is 0. Reached from
        // showForDynamicDetailData with type 1 or -1, the row stays visible for the report and
        // delete entries.
        if (operateType == 0) {
            rcv_operate.setVisibility(View.GONE);
        }
    }

    /**
     * 推荐列表
     */
    private void showForRecommendListData() {
        //更改下选项的数据
        int screenWidth = DensityUtil.getDisplayWidth(mContext);
        ViewGroup.LayoutParams layoutParams = rcv_share.getLayoutParams();
        layoutParams.height = screenWidth / 4;
        rcv_share.setLayoutParams(layoutParams);
        List<OperateItem> dataList = new ArrayList<>();
        // Numbers 3–6 belong to these four entries. 3 and 4 come back with the same labels in
        // showForTimbre.
        dataList.add(new OperateItem("微信好友", R.drawable.ssdk_oks_classic_wechat, 3));
        dataList.add(new OperateItem("朋友圈", R.drawable.ssdk_oks_classic_wechatmoments, 4));
        dataList.add(new OperateItem("QQ好友", R.drawable.ssdk_oks_classic_qq, 5));
        dataList.add(new OperateItem("复制链接", R.mipmap.icon_copy_url, 6));
        rcv_share.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        OperateRcvAdapter adapter = new OperateRcvAdapter(mContext, dataList);
        adapter.setOperateListener((OperateItem item) -> {
            OperatePopupWindow.this.dismiss();
            if (operateListener != null) {
                operateListener.onOperate(item);
            }
        });
        rcv_share.setAdapter(adapter);
        // This preset never uses the operation row, so it is always hidden here.
        rcv_operate.setVisibility(View.GONE);
    }

    /**
     * 展示音色相关
     */
    private void showForTimbre() {
        //更改下选项的数据
        int screenWidth = DensityUtil.getDisplayWidth(mContext);
        ViewGroup.LayoutParams layoutParams = rcv_share.getLayoutParams();
        layoutParams.height = screenWidth / 4;
        rcv_share.setLayoutParams(layoutParams);
        List<OperateItem> dataList = new ArrayList<>();
        dataList.add(new OperateItem("微信好友", R.drawable.ssdk_oks_classic_wechat, 3));
        dataList.add(new OperateItem("朋友圈", R.drawable.ssdk_oks_classic_wechatmoments, 4));
        // 13 is the only entry unique to this preset. The first two match entries 3 and 4 of the
        // recommend list.
        dataList.add(new OperateItem("我的动态", R.mipmap.icon_share_to_dynamic, 13));
        rcv_share.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        OperateRcvAdapter adapter = new OperateRcvAdapter(mContext, dataList);
        adapter.setOperateListener((OperateItem item) -> {
            OperatePopupWindow.this.dismiss();
            if (operateListener != null) {
                operateListener.onOperate(item);
            }
        });
        rcv_share.setAdapter(adapter);
        rcv_operate.setVisibility(View.GONE);
    }

    public void setOperateListener(OperateRcvAdapter.OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * This only stores the value. The rows were already built in init, so changing the type
     * afterwards does not rebuild them.
     */
    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    /**
     * This writes directly to the title view, which exists only if init managed to inflate the
     * layout.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void show(View view) {
        // The background is dimmed first. The popup is then placed flush with the bottom of the
        // anchor's window at full width.
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 动态详情展示的数据
     *
     * @param showShare  是否显示分享（未使用）
     * @param showDelete 是否显示删除（只有自己的才需要显示）
     */
    public void showForDynamicDetailData(boolean showShare, boolean showDelete) {
        // Calling this after construction rebuilds both rows with fresh adapters. With operateType
        // 0, the call inside showForDynamicListData hides rcv_operate, and nothing here makes it
        // visible again.
        showForDynamicListData();
        ViewGroup.LayoutParams layoutParams = rcv_operate.getLayoutParams();
        layoutParams.height = DensityUtil.getDisplayWidth(mContext) / 4;
        rcv_operate.setLayoutParams(layoutParams);
        List<OperateItem> operateItems = new ArrayList<>();
        // Report (11) is always added, and delete (12) only when showDelete is true. So showDelete
        // = false leaves a one-item operation row.
        operateItems.add(new OperateItem("举报", R.mipmap.icon_report, 11));
        if (showDelete) {
            operateItems.add(new OperateItem("删除", R.mipmap.icon_dynamic_delete, 12));
        }
        // This row gets its own adapter with the same pattern as the share row: dismiss first,
        // then forward to operateListener.
        OperateRcvAdapter adapter = new OperateRcvAdapter(mContext, operateItems);
        adapter.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
            @Override
            public void onOperate(OperateItem item) {
                OperatePopupWindow.this.dismiss();
                if (operateListener != null) {
                    operateListener.onOperate(item);
                }
            }
        });
        rcv_operate.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        rcv_operate.setAdapter(adapter);
    }
}
