/*
 * Lets the user withdraw reward balance to a payout account. On create it fetches the saved
 * account and balance, then fills ll_parent with either an entry form or a summary of the account.
 * Each request shows the loading dialog and posts its reply to handler under a what code: 1 for
 * account, 2 for save, 3 for withdraw, 0 for network error. The handler closes the dialog before
 * dispatching to the matching parse method. The amount field is re-checked on each edit to enable
 * submit, and submitting asks for confirmation before posting the amount.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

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

import org.greenrobot.eventbus.EventBus;

import v3.ApiResponse;

/**
 * 悬赏玩法提现申请
 */
public class BountyDrawApplyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    private LinearLayout ll_parent;
    private EditText edt_draw_money;
    private TextView tv_draw;
    private TextView tv_money;
    private TextView tv_submit;

    private LoadingMoreDialog2 loadingDialog;
    /**
     * Stays 0 until parseAccountResult reads rewardBalance from the account reply.
     */
    private double balance = 0;  //余额
    /**
     * Confirmed account holder name and account, set from the server or after a successful save.
     * If either is empty, submit stays disabled and confirmWithdraw stops early.
     */
    private String accountName, cashAccount;
    /**
     * Hold form values while the save request is pending. They replace accountName and cashAccount
     * only when the save succeeds, so a failed save keeps the previous account.
     */
    private String tempAccountName, tempCashAccount; //临时账号信息

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Created with the activity on the main thread, so the parse methods run there and can touch
     * views; msg.obj carries the response text for codes 1 to 3.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    parseAccountResult(msg.obj.toString());
                    break;
                case 2:
                    parseSaveResult(msg.obj.toString());
                    break;
                case 3:
                    parseWithdrawResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Enables submit only when an account is present and the amount parses to a value from 10 up
     * to balance. An amount above balance is replaced by the balance, and that setText fires the
     * watcher again. With balance 25.5, typing 30 becomes 25.5 and re-checks as valid. After
     * clamping, submit stays enabled only if the balance itself is at least 10.
     */
    private void checkAmount(String money) {
        if (money.length() == 0 || TextUtils.isEmpty(cashAccount)) {
            tv_submit.setEnabled(false);
            return;
        }
        double d;
        try {
            // Text such as "." fails to parse, and this disables submit instead of throwing.
            d = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            tv_submit.setEnabled(false);
            return;
        }
        if (d > balance) {
            edt_draw_money.setText(String.valueOf(balance));
            GeneralUtils.setSelectionToEnd(edt_draw_money);
            tv_submit.setEnabled(balance >= 10.0D);
        } else if (d < 10.0D) {
            tv_submit.setEnabled(false);
        } else {
            tv_submit.setEnabled(true);
        }
    }

    /**
     * 拉取用户提现账号信息
     */
    private void loadCashAccount() {
        showLoading();
        try {
            ApiResponse req = new ApiResponse();
            req.put("token", SettingUtil.getUserToken());
            req.put("currentTime", GlobalUtil.getCurrentTime());
            req.put("rewardBalance", 0);
            // The reply comes back to handler as what 1 and goes to parseAccountResult; the real
            // balance arrives in that reply.
            HttpUtil.sendPostEncode(req.build(), "https://api.dubapp.example/api/app/account/selectCashAccount", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog is closed here because the handler, which normally closes it, may never
            // get a message for this request.
            dismissLoading();
        }
    }

    /**
     * 请求提现
     */
    private void requestWithdraw() {
        showLoading();
        try {
            ApiResponse req = new ApiResponse();
            req.put("token", SettingUtil.getUserToken());
            req.put("currentTime", GlobalUtil.getCurrentTime());
            // Sends the field text as it stands when the confirm button is pressed, including any
            // clamp applied by confirmWithdraw.
            req.put("amount", edt_draw_money.getText().toString().trim());
            HttpUtil.sendPostEncode(req.build(), "https://api.dubapp.example/api/app/account/rewardToCash", handler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * 请求保存用户提现账号信息
     */
    private void requestSaveAccount(String tempAccountName, String tempCashAccount) {
        showLoading();
        try {
            ApiResponse req = new ApiResponse();
            req.put("token", SettingUtil.getUserToken());
            req.put("currentTime", GlobalUtil.getCurrentTime());
            req.put("name", tempAccountName);
            req.put("account", tempCashAccount);
            HttpUtil.sendPostEncode(req.build(), "https://api.dubapp.example/api/app/account/saveCashAccountInfo", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * 解析保存账号信息返回
     *
     * @param result
     */
    private void parseSaveResult(String result) {
        ApiResponse resp = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(resp.getCode())) {//成功
            // Temp values are committed only on success, so the summary shows exactly what the
            // server accepted.
            this.accountName = tempAccountName;
            this.cashAccount = tempCashAccount;
            showAccountInfo();
            ToastUtil.showToast("保存成功!");
        } else if (ApiResponse.NEED_LOGIN.equals(resp.getCode())) {//需要登录
            // The login prompt is anchored to tv_draw.
            new LoginPopupWindow(this).show(tv_draw);
        } else {
            ToastUtil.showLongToast(resp.getMessage());
        }
    }

    /**
     * 解析获取用户提现账号返回
     *
     * @param result
     */
    private void parseAccountResult(String result) {
        ApiResponse resp = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(resp.getCode())) {//成功
            accountName = (String) resp.get("accountName", "");
            cashAccount = (String) resp.get("cashAccount", "");
            balance = (Double) resp.get("rewardBalance", 0.0D);
            // If either field is empty the user is sent to the form, which pre-fills whichever one
            // is present.
            if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(cashAccount)) {
                showAccountForm();
            } else {
                showAccountInfo();
            }
            // Concatenating a double prints values such as 25.5 or 100.0, not a fixed two-decimal
            // amount.
            tv_money.setText("可提现金额：¥" + balance);
        } else if (ApiResponse.NEED_LOGIN.equals(resp.getCode())) {//需要登录
            new LoginPopupWindow(this).show(tv_draw);
        } else {
            ToastUtil.showLongToast(resp.getMessage());
        }
    }

    /**
     * 解析提现结果返回
     *
     * @param result
     */
    private void parseWithdrawResult(String result) {
        ApiResponse resp = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(resp.getCode())) {//成功
            // Posted as soon as the reply succeeds, before the user acknowledges the dialog.
            EventBus.getDefault().post(new RefreshRewardEvent());
            GeneralUtils.showSingleDialog(this, resp.getMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only the dialog button closes the screen after a successful withdrawal.
                    finish();
                }
            });
        } else if (ApiResponse.NEED_LOGIN.equals(resp.getCode())) {//需要登录
            new LoginPopupWindow(this).show(tv_draw);
        } else {
            ToastUtil.showLongToast(resp.getMessage());
        }
    }

    /**
     * Replaces whatever ll_parent holds with the editable form, pre-filled from the confirmed
     * values so that modifying keeps existing data.
     */
    private void showAccountForm() {
        ll_parent.removeAllViews();
        View infoView = getLayoutInflater().inflate(R.layout.layout_ali_info_show, null);
        EditText edt_ali_number = infoView.findViewById(R.id.edt_ali_number);
        EditText edt_number_name = infoView.findViewById(R.id.edt_number_name);
        TextView tv_ok = infoView.findViewById(R.id.tv_ok);
        if (!TextUtils.isEmpty(this.accountName)) {
            edt_number_name.setText(this.accountName);
            GeneralUtils.setSelectionToEnd(edt_number_name);
        }
        if (!TextUtils.isEmpty(this.cashAccount)) {
            edt_ali_number.setText(this.cashAccount);
            GeneralUtils.setSelectionToEnd(edt_ali_number);
        }
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is checked before the name, so with both empty only the account
                // prompt shows and focus moves to that field.
                String aliNumberStr = edt_ali_number.getText().toString();
                if (TextUtils.isEmpty(aliNumberStr)) {
                    ToastUtil.showToast("请填入支付宝账号!");
                    edt_ali_number.requestFocus();
                    return;
                }
                String aliNumberNameStr = edt_number_name.getText().toString();
                if (TextUtils.isEmpty(aliNumberNameStr)) {
                    ToastUtil.showToast("请填入真实姓名!");
                    edt_number_name.requestFocus();
                    return;
                }
                // Stored in fields because parseSaveResult reads them when the reply arrives
                // later.
                tempAccountName = aliNumberNameStr;
                tempCashAccount = aliNumberStr;
                requestSaveAccount(tempAccountName, tempCashAccount);
            }
        });
        ll_parent.addView(infoView);
    }

    /**
     * Shows the confirmed account as account（name）, with a modify link that swaps back to the
     * form.
     */
    private void showAccountInfo() {
        ll_parent.removeAllViews();
        View infoView = getLayoutInflater().inflate(R.layout.layout_ali_info_input, null);
        TextView tv_info = infoView.findViewById(R.id.tv_info);
        TextView tv_modify = infoView.findViewById(R.id.tv_modify);
        tv_info.setText(cashAccount + "（" + accountName + "）");
        tv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountForm();
            }
        });
        ll_parent.addView(infoView);
    }

    /**
     * The dialog is created once and reused; being cancelable, the user can dismiss it while a
     * request is still pending.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            loadingDialog.setTitle("加载数据...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BountyDrawApplyActivity.class);
        context.startActivity(intent);
    }

    /**
     * 校验输入并确认提现
     */
    private void confirmWithdraw() {
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(cashAccount)) {
            ToastUtil.showToastCenter("提现支付宝信息没有填写!");
            return;
        }
        String amount = edt_draw_money.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            ToastUtil.showToastCenter("提现金额没有填写!");
            return;
        }
        // Parsed as float, while checkAmount uses double; both compare against a minimum of 10.
        float drawMoney = Float.parseFloat(amount);
        if (drawMoney < 10f) {
            ToastUtil.showToastCenter("提现金额不能小于10元!");
            return;
        }
        // An amount over balance is clamped in the field, but the confirmation still opens, and
        // requestWithdraw later reads the clamped text.
        if (drawMoney > balance) {
            edt_draw_money.setText(String.valueOf(balance));
            GeneralUtils.setSelectionToEnd(edt_draw_money);
        }
        GeneralUtils.showToastDialog(this, "操作提示", "确认提交提现申请？", "取消", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestWithdraw();
            }
        });
    }

    private void initView() {
        ll_parent = findViewById(R.id.ll_parent);
        edt_draw_money = findViewById(R.id.edt_draw_money);
        tv_draw = findViewById(R.id.tv_draw);
        tv_money = findViewById(R.id.tv_money);
        tv_submit = findViewById(R.id.tv_submit);
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("我要提现");
    }

    private void setListener() {
        tv_submit.setOnClickListener(this);
        tv_draw.setOnClickListener(this);
        // Starts disabled; only checkAmount turns it back on.
        tv_submit.setEnabled(false);
        edt_draw_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including programmatic setText from clamping and from the
                // withdraw-all button.
                checkAmount(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_draw://全部提取
                // Fills in the full balance; the watcher then enables submit if the balance is at
                // least 10 and an account exists.
                edt_draw_money.setText(String.valueOf(balance));
                GeneralUtils.setSelectionToEnd(edt_draw_money);

                break;
            case R.id.tv_submit://提交
                confirmWithdraw();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bounty_draw_apply);
        initView();
        setListener();
        // Views and listeners are set up first because the reply handler writes into them.
        loadCashAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog so it does not outlive the activity.
        dismissLoading();
    }


}
