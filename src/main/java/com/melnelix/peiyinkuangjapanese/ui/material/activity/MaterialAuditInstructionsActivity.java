/*
 * Loads audit rules when created and shows them as text. The handler receives the reply as a map
 * with rule, illegalKey and illegal. The rule text goes into tv_desc, with a clickable span built
 * by TextUtil from illegalKey. Tapping the span opens a full-screen popup with the illegal text.
 * The popup is built on first use and reused; both back press and onDestroy dismiss it.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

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

import app.store.JsonPath;
import app.store.JsonStore;

/**
 * 制作教程 - 审核说明
 */
public class MaterialAuditInstructionsActivity extends BaseWhiteStatusActivity {
    private static final int AUDIT_RULE = 1;
    private TextView tv_desc;
    private PopupWindow mPopupWind;
    /**
     * Text shown in the popup; when empty, tapping the span does nothing.
     */
    private String illegal;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what = 0 is treated as a network failure and shows a toast.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case AUDIT_RULE:
                    setData(msg.obj.toString());
                    break;
            }
        }
    };

    private void initView() {
        tv_desc = findViewById(R.id.tv_desc);
    }

    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // Uses plain sendPost instead of an encoded variant; the reply comes back with what =
            // AUDIT_RULE.
            HttpUtil.sendPost(jsonStore.toJson(),"https://api.dubbing.example/api/app/v1/element/auditRule",handler, AUDIT_RULE,getTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setData(String response) {
        Map map = JsonPath.parseMap(response);
        // A null or empty map shows a long toast and leaves tv_desc as it was.
        if(map==null||map.isEmpty()){
            ToastUtil.showLongToast("加载失败，请稍后重试!");
        }else {
            // A missing key becomes an empty string, never null.
            illegal = map.get("illegal") == null ? "" : map.get("illegal").toString();
            String illegalKey = map.get("illegalKey") == null ? "" : map.get("illegalKey").toString();
            String rule = map.get("rule") == null ? "" : map.get("rule").toString();
            // Without LinkMovementMethod, taps on the span would not reach its onClick.
            tv_desc.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString illegalString = TextUtil.matcherSearchClickTitle(rule, illegalKey, new NoRefCopySpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    showIllegal();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The span takes the link color but has no underline.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            });
            tv_desc.setText(illegalString);
        }
    }

    private void showIllegal() {
        if(TextUtils.isEmpty(illegal))return;
        // Built only once, so the popup text is the illegal value present at the first tap.
        if (mPopupWind == null) {
            View view = View.inflate(this, R.layout.popupwind_material_upload_rule, null);
            mPopupWind = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Clipping is turned off so the window can extend under the status bar; v_state is
            // then sized to the status bar height.
            mPopupWind.setClippingEnabled(false);
            mPopupWind.setAnimationStyle(R.style.popupstyle_bottom);
            View v_state = view.findViewById(R.id.v_state);
            TextView tv_desc = view.findViewById(R.id.tv_desc);
            tv_desc.setText(illegal);
            LayoutUtils.setLayoutHeight(v_state, DensityUtil.getStatusBarHeight(this));
            view.findViewById(R.id.iv_close).setOnClickListener(v -> mPopupWind.dismiss());
        }
        if (!mPopupWind.isShowing()) {
            // tv_desc only supplies the window token; the popup is centred with no offset.
            mPopupWind.showAtLocation(tv_desc, Gravity.CENTER, 0, 0);
        }
    }

    public static void start(Context context) {
        // A null context is ignored rather than throwing.
        if(context == null)return;
        context.startActivity(new Intent(context, MaterialAuditInstructionsActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup; only a second press leaves the activity.
        if (mPopupWind != null && mPopupWind.isShowing()) {
            mPopupWind.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_audit_instructions);
        initView();
        sendRequest();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is destroyed so the popup window is not left attached to a
        // dead window.
        if (mPopupWind != null && mPopupWind.isShowing()) {
            mPopupWind.dismiss();
        }
        super.onDestroy();
    }

}
