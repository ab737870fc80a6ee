/*
 * Lets the user withdraw a reward balance to a saved payment account. On create it queries the
 * account and the balance. The reply decides whether the account area shows a read-only summary or
 * an edit form, and saving the form commits the pending name and account only when the server
 * reports success. The amount box is checked on every change against the balance and a minimum of
 * 10, and submit asks for confirmation before sending the withdrawal. All three requests share one
 * handler, which routes replies by request code, and one lazily created loading dialog.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshRewardEvent;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

public class BountyDrawApplyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Request codes passed to HttpUtil and returned as msg.what. The handler below routes each
     * response by them, and uses 0 for a network error.
     */
    private static final int SELECT_CASH_ACCOUNT = 1;
    private static final int SAVE_CASH_ACCOUNT_INFO = 2;
    private static final int REWARD_TO_CASH = 3;
    private LinearLayout ll_parent;
    private EditText edt_draw_money;
    private TextView tv_draw;
    private TextView tv_money;
    private TextView tv_submit;
    /**
     * cashAccount and accountName hold the saved withdrawal account. tempAccount and tempName hold
     * values from the edit form until the server confirms the save.
     */
    private String cashAccount;
    private String tempAccount;
    private String tempName;
    private String accountName;
    /**
     * Runs each response on the main thread. The loading dialog is dismissed first for every
     * message, whatever its code, so even an unhandled code does not leave the dialog on screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancelLoadingDialog();
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SELECT_CASH_ACCOUNT:
                    handleAccountData(msg.obj.toString());
                    break;
                case SAVE_CASH_ACCOUNT_INFO:
                    handleAccountResult(msg.obj.toString());
                    break;
                case REWARD_TO_CASH:
                    handleRewardResult(msg.obj.toString());
                    break;
            }
        }
    };
    private LoadingMoreDialog2 dialog;


    private void cancelLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bounty_draw_apply);
        initView();
        setListener();
        sendRequest();
    }

    private void initView() {
        ll_parent = findViewById(R.id.ll_parent);
        edt_draw_money = findViewById(R.id.edt_draw_money);
        tv_draw = findViewById(R.id.tv_draw);
        tv_money = findViewById(R.id.tv_money);
        tv_submit = findViewById(R.id.tv_submit);

        ((TextView) findViewById(R.id.titleTt)).setText("我要提现");
    }

    /**
     * Called on every keystroke in the amount box. It enables submit only when an account exists
     * and the amount parses to at least 10. Example with rewardBalance 25.5: typing 30 rewrites
     * the text to 25.5, which fires this method again with 25.5; that call takes the last branch,
     * so submit ends up enabled. Typing 5 disables it.
     */
    private void isCanCash(String value) {
        if (value.length() == 0 || TextUtils.isEmpty(cashAccount)) {
            tv_submit.setEnabled(false);
            return;
        }
        double val;
        try {
            val = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // Incomplete input such as "." is not a valid amount yet
            tv_submit.setEnabled(false);
            return;
        }
        if (val > rewardBalance) {
            edt_draw_money.setText(String.valueOf(rewardBalance));
            GeneralUtils.setSelectionToEnd(edt_draw_money);
            tv_submit.setEnabled(rewardBalance >= 10);
        } else if (val < 10) {
            tv_submit.setEnabled(false);
        } else {
            tv_submit.setEnabled(true);
        }
    }

    /**
     * Withdrawable balance, filled from the account query and 0 until then. Both the amount check
     * and the withdraw-all button read it.
     */
    private double rewardBalance = 0;

    /**
     * Loads the saved account and the balance, and the reply reaches handleAccountData. If
     * building or sending throws, the dialog is dismissed here so it does not stay open after a
     * failed send.
     */
    private void sendRequest() {
        showLoadingMoreDialog();
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            js.putPojo("rewardBalance", 0);

            HttpUtil.sendPostEncode(js.toJson(), "https://api.app.example/api/app/account/selectCashAccount", handler,
                    SELECT_CASH_ACCOUNT, getTag());

        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingDialog();
        }
    }

    /**
     * Sends the amount as the trimmed text, not as a parsed number. Because the box is read at
     * confirm time, this is the value after submit may have clamped it to the balance.
     */
    private void confirmDraw() {
        showLoadingMoreDialog();
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            //提现金额
            js.putPojo("amount", edt_draw_money.getText().toString().trim());

            HttpUtil.sendPostEncode(js.toJson(), "https://api.app.example/api/app/account/rewardToCash", handler,
                    REWARD_TO_CASH, getTag());

        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingDialog();
        }
    }



    /**
     * Saves the form's account details. accountName and cashAccount are replaced only in
     * handleAccountResult, after a success code.
     */
    private void saveAccountInfo(String name, String account) {
        showLoadingMoreDialog();
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            js.putPojo("name", name);
            js.putPojo("account", account);

            HttpUtil.sendPostEncode(js.toJson(), "https://api.app.example/api/app/account/saveCashAccountInfo", handler,
                    SAVE_CASH_ACCOUNT_INFO, getTag());

        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingDialog();
        }
    }

    /**
     * On success, commits the pending tempName and tempAccount and switches to the read-only view;
     * on any other code the previous account stays in place. code0003 opens the login popup
     * anchored on tv_draw, as in the other handlers.
     */
    private void handleAccountResult(String str) {
        JsonStore jsonStore = new JsonStore(str);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            accountName = tempName;
            cashAccount = tempAccount;
            showAccountInfoView();
            ToastUtil.showToast("保存成功!");
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(BountyDrawApplyActivity.this);
            popupWindow.show(tv_draw);

        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * The read-only summary needs both account fields to be non-empty. Otherwise the edit form
     * opens, prefilled with whichever field is present. The balance label is set on success in
     * either case.
     */
    private void handleAccountData(String data) {
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            accountName = (String) jsonStore.getPojoConverted("accountName", "");
            cashAccount = (String) jsonStore.getPojoConverted("cashAccount", "");
            // The cast assumes the converter yields a Double, and the default 0d keeps a missing
            // balance at zero.
            rewardBalance = (Double) jsonStore.getPojoConverted("rewardBalance", 0d);
            if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(cashAccount)) {
                showAccountInfoView();
            } else {
                openAccountEditView();
            }

            tv_money.setText("可提现金额：¥" + rewardBalance);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(BountyDrawApplyActivity.this);
            popupWindow.show(tv_draw);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void setListener() {
        tv_submit.setOnClickListener(this);
        tv_draw.setOnClickListener(this);

        // Submit starts disabled, and isCanCash re-evaluates it on each text change.
        tv_submit.setEnabled(false);
        edt_draw_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isCanCash(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A successful withdrawal posts RefreshRewardEvent so that subscribers can reload the balance.
     * It then shows the server's note and closes this screen when the dialog button is pressed.
     */
    private void handleRewardResult(String str) {
        JsonStore jsonStore = new JsonStore(str);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            EventBus.getDefault().post(new RefreshRewardEvent());

            GeneralUtils.showSingleDialog(this, jsonStore.getRtNote(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(BountyDrawApplyActivity.this);
            popupWindow.show(tv_draw);

        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }


    /**
     * Replaces the account area with the edit form. Both fields are required, and the save request
     * goes out only after both pass. The values wait in tempAccount and tempName until the reply
     * arrives.
     */
    private void openAccountEditView() {
        ll_parent.removeAllViews();
        View childView = getLayoutInflater().inflate(R.layout.layout_ali_info_show, null);
        EditText edt_ali_number = childView.findViewById(R.id.edt_ali_number);
        EditText edt_number_name = childView.findViewById(R.id.edt_number_name);
        TextView tv_ok = childView.findViewById(R.id.tv_ok);

        if (!TextUtils.isEmpty(accountName)) {
            edt_number_name.setText(accountName);
            GeneralUtils.setSelectionToEnd(edt_number_name);
        }
        if (!TextUtils.isEmpty(cashAccount)) {
            edt_ali_number.setText(cashAccount);
            GeneralUtils.setSelectionToEnd(edt_ali_number);
        }


        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = edt_ali_number.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showToast("请填入支付宝账号!");
                    edt_ali_number.requestFocus();
                    return;
                }

                String name = edt_number_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast("请填入真实姓名!");
                    edt_number_name.requestFocus();
                    return;
                }

                tempAccount = account;
                tempName = name;
                saveAccountInfo(tempName, tempAccount);
            }
        });

        ll_parent.addView(childView);
    }

    /**
     * Replaces the account area with a summary showing the account followed by the name in
     * full-width parentheses, plus a link back to the edit form.
     */
    private void showAccountInfoView() {
        ll_parent.removeAllViews();
        View childView = getLayoutInflater().inflate(R.layout.layout_ali_info_input, null);
        TextView tv_info = childView.findViewById(R.id.tv_info);
        TextView tv_modify = childView.findViewById(R.id.tv_modify);

        tv_info.setText(cashAccount + "（" + accountName + "）");

        tv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountEditView();
            }
        });

        ll_parent.addView(childView);
    }

    /**
     * 正在载入更多...
     */
    private void showLoadingMoreDialog() {
        // The dialog is created once and reused. If a request starts while it is showing, it is
        // not shown again, so the first reply to arrive dismisses it for every pending request.
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            dialog.setTitle("加载数据...");
            dialog.setCancelable(true);
        }

        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity window.
        cancelLoadingDialog();
    }

    /**
     * A null context is ignored rather than throwing.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BountyDrawApplyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit://提交
                submit();
                break;
            case R.id.tv_draw://全部提现
                // Fills the box with the full balance, and the text watcher then runs isCanCash on
                // it.
                edt_draw_money.setText(String.valueOf(rewardBalance));
                GeneralUtils.setSelectionToEnd(edt_draw_money);
                break;
        }
    }

    /**
     * Repeats the checks from isCanCash but reports each failure as a message. An amount above the
     * balance is clamped in the box and the flow still goes on to the confirm dialog, so
     * confirmDraw sends the clamped value.
     */
    private void submit() {
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(cashAccount)) {
            ToastUtil.showToastCenter("提现支付宝信息没有填写!");
            return;
        }

        String money = edt_draw_money.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            ToastUtil.showToastCenter("提现金额没有填写!");
            return;
        }

        float f = Float.parseFloat(money);
        if (f < 10) {
            ToastUtil.showToastCenter("提现金额不能小于10元!");
            return;
        }

        if (f > rewardBalance) {
            edt_draw_money.setText(String.valueOf(rewardBalance));
            GeneralUtils.setSelectionToEnd(edt_draw_money);
        }

        GeneralUtils.showToastDialog(BountyDrawApplyActivity.this, "操作提示", "确认提交提现申请？",
                "取消", "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        confirmDraw();
                    }
                });
    }
}
