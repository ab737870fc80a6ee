/*
 * Full-screen popup for choosing up to six material labels. It holds a flow list of the chosen
 * labels, a flow list of hot labels from the server, and a dialog for typing a new label. The
 * hot-label request is sent while the popup is being built, and its reply comes back through the
 * Handler, which fills or refreshes the hot list. Tapping a hot label or confirming the dialog
 * both go through addNewLabel, which enforces the cap and rejects duplicate names. The ok button
 * dismisses the popup and passes dataList to the OnSelectListener.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.MaterialHotLabelListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.MaterialLabelListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialLabelInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FlowLayoutItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.FlowLayoutManager;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentShowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

/**
 * 素材标签选择弹窗
 */

public class MaterialLabelSelectPopupWind extends PopupWindow implements View.OnClickListener {

    private static final int SEARCH_LABEL_BY_NAME = 1;
    private Context context;
    private View contentView;
    private TextView tv_title;
    private String title;
    private NestedScrollView scroll;
    private TextView tv_ok;
    private TextView tv_select_count;
    private RecyclerView rcv_selected_ready;
    private FlowLayoutManager layoutManager;
    private MaterialLabelListAdapter labelListAdapter;
    private List<MaterialLabelInfo> dataList;
    private OnSelectListener listener;
    private RecyclerView rcv_hot_label;
    private MaterialHotLabelListAdapter adapter;
    private TextView tv_create;
    /**
     * The Handler is bound to the constructing thread. Message what SEARCH_LABEL_BY_NAME carries
     * the reply text in msg.obj, which must be non-null, and what 0 shows the network error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_LABEL_BY_NAME:
                    setHotLabelData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };

    public MaterialLabelSelectPopupWind(Context context) {
        super(context);
        this.context = context;
        this.dataList = new ArrayList<>();
        init();
    }

    /**
     * A null list is replaced with an empty one, so later code can call dataList.size() without a
     * check. A non-null list is kept as passed.
     */
    public MaterialLabelSelectPopupWind(Context context, String title, List<MaterialLabelInfo> dataList) {
        super(context);
        this.context = context;
        this.title = title;
        this.dataList = dataList;
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        init();
    }

    /**
     * 添加新的标签
     */
    private void addNewLabel(String labelId, String labelName) {
        // The cap of six is checked on dataList first: with six entries, any new label is refused
        // before the duplicate check.
        if (dataList.size() >= 6) {
            ToastUtil.showToast("标签已达上限!");
            return;
        }
        //是否重复
        for (MaterialLabelInfo data : labelListAdapter.getData()) {
            if (labelName.equals(data.getLabelName())) {
                ToastUtil.showToast("该标签已选择!");
                return;
            }
        }
        // After adding, the count text and layout are refreshed the same way as after a click in
        // the selected list.
        labelListAdapter.add(new MaterialLabelInfo(labelId, labelName));
        tv_select_count.setText("已选择标签（" + dataList.size() + "）");
        setRcvHeight();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        // initView must run first because it finds the views that setData and setListener use.
        contentView = inflater.inflate(R.layout.popupwind_material_label_selected, null);
        initView();
        setData();
        setListener();
        //设置弹窗的View
        this.setContentView(contentView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Full screen with clipping disabled, over an opaque black background set below.
        this.setClippingEnabled(false);
        //设置动画
        this.setAnimationStyle(R.style.popupstyle_bottom);
        //实例化一个ColorDrawable颜色为黑色
        ColorDrawable dw = new ColorDrawable(0xFF000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Pending responses are dropped so none reaches the views after dismissal. The handler
        // stays, so the popup can be shown again.
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        });
        // The request is sent once, during construction, not on each show. If the popup is
        // dismissed before the reply arrives, the dismiss listener drops the message, and the hot
        // list stays empty even if the popup is shown again.
        sendHotLabelRequest();
    }

    private void initView() {
        View iv_return = (View) contentView.findViewById(R.id.iv_return);
        View v_state = (View) contentView.findViewById(R.id.v_state);
        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
        tv_create = (TextView) contentView.findViewById(R.id.tv_create);
        rcv_selected_ready = (RecyclerView) contentView.findViewById(R.id.rcv_selected_ready);
        rcv_hot_label = (RecyclerView) contentView.findViewById(R.id.rcv_hot_label);
        scroll = (NestedScrollView) contentView.findViewById(R.id.scroll);
        tv_select_count = (TextView) contentView.findViewById(R.id.tv_select_count);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        LayoutUtils.setLayoutHeight(v_state, DensityUtil.getStatusBarHeight(context));
        iv_return.setOnClickListener(v -> dismiss());
    }

    /**
     * 请求热门标签
     */
    private void sendHotLabelRequest() {
        // Any exception while building or sending the request is printed and swallowed, leaving
        // the hot list empty.
        try {
            JsonStore jsonStore = new JsonStore();
            // The only request field is the current time. The reply is delivered to handler with
            // what SEARCH_LABEL_BY_NAME.
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/vshow/searchLabelByName", handler,
                    SEARCH_LABEL_BY_NAME, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        labelListAdapter = new MaterialLabelListAdapter(context, dataList);
        // Whenever the selected-label adapter reports a click through clickListener2, the count
        // text is rebuilt from dataList and the layout refreshed.
        labelListAdapter.setClickListener2(position -> {
            tv_select_count.setText("已选择标签（" + dataList.size() + "）");
            setRcvHeight();
        });
        rcv_selected_ready.setHasFixedSize(true);
        // layoutManager is kept in a field so setRcvHeight can ask it to lay out again. It is
        // assigned here, before the first setRcvHeight call at the end of this method.
        rcv_selected_ready.setLayoutManager(layoutManager = new FlowLayoutManager());
        rcv_selected_ready.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(context, 14)));
        rcv_selected_ready.setAdapter(labelListAdapter);
        tv_select_count.setText("已选择标签（" + dataList.size() + "）");
        setRcvHeight();
    }

    private void setHotLabelData(String data) {
        JsonStore jsonStore = new JsonStore(data);
        // Only a code0000 reply fills the list; any other code shows the server's note as a long
        // toast. The first successful reply builds the adapter and decoration, and later ones only
        // replace the data.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List outList = jsonStore.getOutList();
            if (adapter == null) {
                adapter = new MaterialHotLabelListAdapter(context, outList);
                adapter.setClickListener(position -> {
                    // Each hot item is a map. A missing labelId or labelName becomes an empty
                    // string, so a map with only labelName "A" gives id "" and name "A".
                    Map<?, ?> value = (Map<?, ?>) adapter.getDataForPosition(position);
                    String labelId = value.get("labelId") == null ? "" : value.get("labelId").toString();
                    String labelName = value.get("labelName") == null ? "" : value.get("labelName").toString();
                    addNewLabel(labelId, labelName);
                });
                rcv_hot_label.setHasFixedSize(true);
                rcv_hot_label.setLayoutManager(new FlowLayoutManager());
                rcv_hot_label.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(context, 14)));
                rcv_hot_label.setAdapter(adapter);
            } else {
                adapter.setmData(outList);
            }
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void setRcvHeight() {
        // Requests a new layout so the flow rows are recomputed after a change, then scrolls the
        // container back to the top. It does nothing before setData has created the layout
        // manager.
        if (layoutManager != null) {
            layoutManager.requestLayout();
            scroll.scrollTo(0, 0);
        }
    }

    /**
     * 显示元件命名修改弹窗
     */
    private void showElementNameEdtDialog(String elementName) {
        final CommentShowDialog.Builder builder = new CommentShowDialog.Builder(context);
        builder.setCanEmpty(true);
        builder.setBtnText("确定");
        builder.setReplay("填写", "素材标签");
        builder.setReplyHintText("请输入标签名");
        // A typed label is added with a null id, unlike hot labels, which carry their server id.
        // It goes through the same cap and duplicate checks.
        builder.setOnClickListener((popupWind, content) -> {
            popupWind.dismiss();
            addNewLabel(null, content);
        });
        Dialog dialog = builder.Create();
        builder.setFilters(8);
        builder.setText(elementName);
        // Without a window the dialog is not shown and the keyboard post is skipped. Otherwise the
        // keyboard opens 200 ms after show through handler. Dismissing the popup within that time
        // cancels it, because the dismiss listener clears every pending post.
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.show();
        //第一次打开时弹出键盘
        handler.postDelayed(builder::openInputMethod, 200);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // The popup is dismissed before the listener runs, and the listener receives dataList
            // itself, not a copy made here.
            dismiss();
            if (listener != null) {
                listener.onSelect(dataList);
            }
        } else if (v.getId() == R.id.tv_create) {
            // No existing name is passed, because this button creates a new label.
            showElementNameEdtDialog(null);
        }
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the title for initView and updates the visible title at once when the views exist. A
     * null title leaves the shown text unchanged, and initView also skips an empty one.
     */
    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null && title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * The host is dimmed after the popup is shown centred over rootView's window; the dismiss
     * listener resets the alpha to 1.
     */
    public void show(View rootView) {
        showAtLocation(rootView, Gravity.CENTER, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    private void setListener() {
        tv_ok.setOnClickListener(this);
        tv_create.setOnClickListener(this);
    }

    /**
     * Receives the chosen labels when the ok button is pressed.
     */
    public interface OnSelectListener {
        void onSelect(List<MaterialLabelInfo> list);
    }
}
