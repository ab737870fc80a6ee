/*
 * Shows the material audit rules, with one key phrase that can be tapped for more detail. onCreate
 * posts a rule request, and the reply reaches handler, which passes the body to showRuleText. That
 * method parses the JSON into the rule text, the key phrase and the detail text, then makes the
 * matching phrase clickable. A tap opens a full-screen popup holding the detail text. Back press
 * and onDestroy both close that popup.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NoRefCopySpan;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.Map;

import v3.ApiResponse;
import v3.JsonUtil;

/**
 * Description: 素材审核说明
 */
public class MaterialAuditInstructionsActivity extends BaseWhiteStatusActivity {
    private TextView descView;
    private PopupWindow rulePopup;
    private String illegalText;

    /**
     * Does nothing when context is null.
     */
    public static void start(Context context){
        if (context == null){
            return;
        }
        context.startActivity(new Intent(context,MaterialAuditInstructionsActivity.class));
    }

    private void initView(){
        descView = findViewById(R.id.tv_desc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_audit_instructions);
        initView();
        // The rule text is requested once, when the activity is created.
        requestAuditRule();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open rule popup and stays on the page; a second back press leaves.
        if (rulePopup != null && rulePopup.isShowing()){
            rulePopup.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before destruction so its window does not outlive the activity.
        if (rulePopup != null && rulePopup.isShowing()){
            rulePopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 请求获取素材审核规则
     */
    private void requestAuditRule() {
        // Errors while building the parameters are printed, and the page keeps its empty text.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // The 1 passed here matches the handler's case 1, which treats msg.obj as the reply
            // body.
            HttpUtil.sendPost(apiResponse.buildParams(), "https://api.service.example/api/app/v1/element/auditRule", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    // The reply body is read as text from msg.obj.
                    String result = msg.obj.toString();
                    showRuleText(result);
                    break;
            }
        }
    };

    /**
     * 展示素材审核规则文本
     */
    private void showRuleText(String result) {
        Map<String, Object> resultMap = JsonUtil.toMap(result);
        // A body that parses to null or to an empty map shows a long retry toast and leaves the
        // description unset.
        if (null == resultMap || resultMap.isEmpty()) {
            ToastUtil.showLongToast("加载失败，请稍后重试!");
            return;
        }
        // Missing fields fall back to empty strings. illegalText is kept in a field for
        // showRulePopup to read later.
        illegalText = resultMap.get("illegal") == null ? "" : resultMap.get("illegal").toString();
        String illegalKey = resultMap.get("illegalKey") == null ? "" : resultMap.get("illegalKey").toString();
        String ruleText = resultMap.get("rule") == null ? "" : resultMap.get("rule").toString();
        // This movement method is needed so the clickable span inside the text receives taps.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        // The part of ruleText that matches illegalKey becomes a span whose tap opens the rule
        // popup.
        SpannableString ss = TextUtil.matcherSearchClickTitle(ruleText, illegalKey, new NoRefCopySpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showRulePopup();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The span is drawn in the link color with no underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        });
        descView.setText(ss);
    }

    /**
     * 展示违规说明弹窗
     */
    private void showRulePopup() {
        // When there is no detail text, the tap does nothing.
        if (TextUtils.isEmpty(illegalText)){
            return;
        }
        // The popup is built once and reused, so its description keeps the illegalText present at
        // the first tap.
        if (rulePopup == null){
            View popupView = View.inflate(this, R.layout.popupwind_material_upload_rule, null);
            rulePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Turning clipping off lets the full-screen window reach under the status bar, which
            // is why the spacer is given the status bar height.
            rulePopup.setClippingEnabled(false);
            rulePopup.setAnimationStyle(R.style.popupstyle_bottom);
            View vState = popupView.findViewById(R.id.v_state);
            TextView tvDesc = popupView.findViewById(R.id.tv_desc);
            tvDesc.setText(illegalText);
            LayoutUtils.setLayoutHeight(vState, DensityUtil.getStatusBarHeight(this));
            popupView.findViewById(R.id.iv_close).setOnClickListener(v -> rulePopup.dismiss());
        }
        // Stops an open popup from being shown a second time.
        if (rulePopup.isShowing()){
            return;
        }
        rulePopup.showAtLocation(descView, Gravity.CENTER, 0, 0);
    }
}
