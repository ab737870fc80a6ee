/*
 * Shows a popup for exchanging points for one avatar pendant. It lists the pendant's price options
 * in a two-column grid, fetches the user's points balance, and lets the user either buy the
 * selected option for themselves or give it to a friend. Both network calls post a JSON body
 * through HttpUtil and land in the shared Handler. The Handler hides the loading dialog and routes
 * by message code to the balance handler or the purchase handler. The type field records whether
 * the pending purchase is for self or a gift, so it must be set before sendBuyFaceSurroundRequest.
 * setBuyResultData reads it again to choose the success behavior, and the gift path continues only
 * through givePendant.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyPortraitPendantActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.PortraitPendantShopActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.PendantPriceListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.store.JsonStore;

/**
 * 兑换头像挂件
 */
public class PortraitPendantExchangePopupWind extends BasePopupWind implements View.OnClickListener {

    /**
     * Message codes handed to HttpUtil. They match cases 1 and 2 of the Handler, so changing one
     * requires changing the other.
     */
    private static final int INTEGRAL_INDEX = 1;
    private static final int INTEGRAL_BUY_FACE_SURROUND = 2;

    private List<Map<String, Object>> dataList;
    private String decorateId;//头像坠ID
    private String decoratePropName;//头像坠名称
    private String faceSurround;

    private ViewHolder holder;
    private LoadingMoreDialog2 dialog2;
    private PendantPriceListAdapter adapter;
    /**
     * Set before each buy request and read again when its response arrives. Only 1 adds the gift
     * fields to the request.
     */
    private int type;//0购买挂件 1赠送挂件
    /**
     * Balance from the last successful balance response. It stays 0 if that response has not
     * arrived, and the insufficient-points prompt then reports 0.
     */
    private int integralCount;
    private OnItemClickListener listener;
    /**
     * "0" means the user already owns this pendant, so an exchange first asks to confirm extending
     * its validity. A successful self purchase sets it to "0".
     */
    private String own;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is hidden for every message, success or failure, before the
            // result is handled.
            showLoadingDialog(false, "");
            switch (msg.what) {
                case 0:
                    // Code 0 is neither of this class's request codes; it only shows a generic
                    // network error.
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    setData(msg.obj.toString());
                    break;
                case 2:
                    setBuyResultData(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    public PortraitPendantExchangePopupWind(Context context, List<Map<String, Object>> dataList, String decorateId, String decoratePropName, String faceSurround, String own) {
        super(context);
        // With no pendant ID or no price options, init() is skipped, so no view is bound and no
        // request is sent.
        if (TextUtils.isEmpty(decorateId) || dataList.isEmpty()) {
            ToastUtil.showToast("加载失败!");
            return;
        }
        this.dataList = dataList;
        this.decorateId = decorateId;
        this.decoratePropName = decoratePropName;
        this.faceSurround = faceSurround;
        this.own = own;
        init();
    }

    @Override
    public void initView(View view) {
        holder = new ViewHolder(view);
    }

    @Override
    public void loadData() {
        sendRequest();
        holder.tv_pendant_name.setText("兑换挂件：" + decoratePropName);
        // The adapter and grid are set up only once. A repeated loadData only swaps in the current
        // list, so the item decoration is not added twice.
        if (adapter == null) {
            adapter = new PendantPriceListAdapter(context, dataList);
            // Tapping a price option only updates the required-points label. The option actually
            // bought is whatever adapter.getSelectData() returns when the request is built.
            adapter.setClickListener2((data, pos) -> holder.tv_integral_need.setText(data + "积分"));
            holder.rcv_praise.setHasFixedSize(true);
            holder.rcv_praise.setLayoutManager(new GridLayoutManager(context, 2));
            holder.rcv_praise.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(context, 19)));
            holder.rcv_praise.setAdapter(adapter);
        } else {
            adapter.setmData(dataList);
        }
        if (dataList == null || dataList.isEmpty())
            return;
        // Before any tap, the label shows the first option's price. For example, an integralPrice
        // of 300 gives "300积分", and a missing price gives just "积分".
        Map<String, Object> dataMap = dataList.get(0);
        String integralPrice = dataMap.get("integralPrice") == null ? "" : dataMap.get("integralPrice").toString();
        holder.tv_integral_need.setText(integralPrice + "积分");
    }

    @Override
    @LayoutRes
    public int inflateView() {
        return R.layout.popupwind_exchange_portrait_pendant;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exchange:
                // Both branches send the same self-purchase request; the owned case only adds a
                // confirmation step first.
                if ("0".equals(own)) {//只可续费 不可重复购买
                    GeneralUtils.showToastDialog(context, "", "此挂件已存在，是否继续兑换延长有效期？", "取消", "确定", (dialog, which) -> {
                        dialog.dismiss();
                        type = 0;
                        sendBuyFaceSurroundRequest(null, null);
                    });
                } else {
                    type = 0;
                    sendBuyFaceSurroundRequest(null, null);
                }
                break;
            case R.id.tv_give:
                // context must be an Activity or this cast throws. The host must match request
                // code SELECT_FANS_REQUEST_CODE to get the chosen friend back.
                FansSelectActivity.start((Activity) context, "赠送挂件", PortraitPendantShopActivity.SELECT_FANS_REQUEST_CODE, false);
                break;
        }
    }

    /**
     * Notified with onClick(-1) after each successful self purchase. The gift path does not call
     * it.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setListener() {
        holder.tv_exchange.setOnClickListener(this);
        holder.tv_give.setOnClickListener(this);
        // Closing the popup by any route restores the window dimming and hides any loading dialog
        // still showing for a pending request.
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1);
            showLoadingDialog(false, "");
        });
    }

    private void sendBuyFaceSurroundRequest(String sendUserId, String sendUserWords) {
        showLoadingDialog(true, "");
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("decorateId", decorateId);
            // The priceId comes from the adapter's current selection. If nothing is selected, the
            // exception is caught below and the loading dialog is hidden without sending anything.
            Map<String, Object> oneData = adapter.getSelectData();
            store.putPojo("priceId", oneData.get("priceId") == null ? "" : oneData.get("priceId").toString());//挂件价格表ID(decorateId挂件ID下的价位ID)
            // Gift fields are added only when type is 1; a self purchase sends neither.
            if (type == 1) {
                store.putPojo("giveUserId", sendUserId);//赠送用户
                store.putPojo("giveRemark", sendUserWords);//赠送留言
            }
            HttpUtil.sendPostEncode(store.toJson(), "https://api.example/api/app/v1/prop/decorate/integralBuyFaceSurround", handler, INTEGRAL_BUY_FACE_SURROUND, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * 给好友赠送挂件
     */
    public void givePendant(String sendUserId, String sendUserWords) {
        type = 1;//0购买 1赠送
        sendBuyFaceSurroundRequest(sendUserId, sendUserWords);
    }

    // ****************************************** 逻辑方法 ******************************************//

    /**
     * 加载数据
     */
    private void sendRequest() {
        // Fetches the points balance without showing a loading dialog. The Handler still calls
        // showLoadingDialog(false), which does nothing until the dialog exists.
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.example/api/app/v1/integral/index", handler, INTEGRAL_INDEX, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理数据
     */
    private void setData(String data) {
        JsonStore store = new JsonStore(data);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            // Falls back to 0 when the field is absent.
            integralCount = store.getPojoTyped("integralCount", 0);
            holder.tv_integral_all.setText(String.format(Locale.CHINESE, "%d积分", integralCount));
            // The balance row becomes visible only after a successful response.
            holder.ll_integral_all.setVisibility(View.VISIBLE);
        } else
            ToastUtil.showLongToast(store.getRtNote());
    }

    private void setBuyResultData(String data) {
        JsonStore store = new JsonStore(data);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            // Insufficient points can arrive two ways: a 0000 result carrying an inner code of -1,
            // or an outer result code of -1 below. Both show the same prompt offering to get more
            // points.
            if ("-1".equals(store.getPojoTyped("code", "0000"))) {//积分不足，需提示用户进行获取：
                GeneralUtils.showToastDialog(context, "", "您当前的积分余额：" + integralCount + "，无法购买。如需购买请获取更多积分。", "取消", "积分购买", (dialog1, which1) -> {
                    dialog1.dismiss();
                    MyIntegralActivity.start(context);
                });
            } else {
                // For a self purchase, own becomes "0", so the next exchange in this popup asks to
                // extend validity instead.
                if (type == 0) {
                    own = "0";
                    if (listener != null)
                        listener.onClick(-1);
                    if (adapter != null && adapter.getSelectData() != null) {
                        // Saves the faceSurround passed to the constructor under the userInfo
                        // preferences and posts update event 4, but only when an option is
                        // selected.
                        SPUtils.getInstance("userInfo").put("faceSurround", faceSurround);
                        SettingUtil.postUpdateInfoEvent(4, false);
                    }
                    GeneralUtils.showToastDialog(context, "", "恭喜您，头像挂件兑换成功!", "继续挑选", "去使用挂件", (dialog, which) -> {
                        dialog.dismiss();
                        MyPortraitPendantActivity.start(context);//跳转到我的头像挂件 界面
                    });
                } else {
                    ToastUtil.showToast(TextUtils.isEmpty(store.getRtNote()) ? "头像挂件已成功赠送给好友!" : store.getRtNote());
                }
                // On insufficient points or any error the popup stays open, so the user can retry.
                dismiss();//成功才关闭
            }
        } else if ("-1".equals(store.getRtCode())) {//积分不足，需提示用户进行获取：
            GeneralUtils.showToastDialog(context, "", "您当前的积分余额：" + integralCount + "，无法购买。如需购买请获取更多积分。", "取消", "积分购买", (dialog, which) -> {
                dialog.dismiss();
                MyIntegralActivity.start(context);
            });
        } else {
            ToastUtil.showLongToast(store.getRtNote());
        }
    }

    /**
     * ***************************************** 多功能显示方法 *****************************************
     */

    /**
     * 显示progressDialog
     */
    private void showLoadingDialog(boolean isShow, String msg) {
        // Hiding before the dialog has ever been created is a no-op, so result handling can always
        // call this.
        if (!isShow && dialog2 == null) return;
        if (dialog2 == null) {
            dialog2 = new LoadingMoreDialog2(context, R.style.dialog);//加载显示
            dialog2.setTitle("  处理中~  ");
        }
        if (isShow) {
            // An empty msg keeps the previous title, which starts as the default set when the
            // dialog is created.
            if (!TextUtils.isEmpty(msg))//显示自定义文字
                dialog2.setTitle(msg);
            // Guarded so that repeated requests do not show the dialog twice.
            if (!dialog2.isShowing())
                dialog2.show();
        } else {
            dialog2.dismiss();
        }
    }

    /**
     * Holds the views of the inflated layout, each looked up once by ID in the constructor.
     */
    public static class ViewHolder {
        public RecyclerView rcv_praise;
        public View rootView;
        public TextView tv_pendant_name;
        public TextView tv_integral_need;
        public TextView tv_integral_all;
        public LinearLayout ll_integral_all;
        public TextView tv_exchange;
        public TextView tv_give;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_pendant_name = rootView.findViewById(R.id.tv_pendant_name);
            this.rcv_praise = rootView.findViewById(R.id.rcv_praise);
            this.tv_integral_need = rootView.findViewById(R.id.tv_integral_need);
            this.tv_integral_all = rootView.findViewById(R.id.tv_integral_all);
            this.ll_integral_all = rootView.findViewById(R.id.ll_integral_all);
            this.tv_exchange = rootView.findViewById(R.id.tv_exchange);
            this.tv_give = rootView.findViewById(R.id.tv_give);
        }
    }

}
