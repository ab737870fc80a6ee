/*
 * Lets the user report a dynamic, a comment or group content. start or startWithContent passes an
 * id, a type and optionally the content, and onCreate reads them before binding views and
 * listeners. Tapping any of five reason rows toggles that row's label in selectedStr, which in
 * turn enables or disables submit. Submitting asks for confirmation, then submitReport posts to
 * the endpoint matching reportType. The reply comes back through handler with what 1 to
 * showReportResult, whose success dialog closes the screen.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;

import network.ApiResponse;

/**
 * 动态举报页面
 */
public class DynamicReportActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used for the toasts.
     */
    private Context context;
    private LoadingMoreDialog2 loadingDialog;
    private String reportId;
    /**
     * Sent only for type 3; it is null unless the screen was opened through startWithContent.
     */
    private String content;

    // what: 0 网络错误，1 举报结果返回
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so every reply, whatever its what value, closes the loading
            // dialog.
            dismissLoading();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(context, R.string.network_error);
                    break;
                case 1:
                    showReportResult(msg.obj.toString());
                    break;
            }
        }
    };

    private void dismissLoading(){
        if(loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * 举报类型：
     * 0 动态
     * 1 配音评论
     * 2 动态评论
     * 3 小组内容
     */
    private int reportType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_report);
        context = this;

        // Extras are read before any request can use them, and initView must run before
        // setListener, which attaches listeners to the fields that initView assigns.
        readIntentExtras();
        initView();
        setListener();
    }

    /**
     * 初始化参数
     */
    private void readIntentExtras() {
        reportId = getIntent().getStringExtra("reportId");
        content = getIntent().getStringExtra("content");
        reportType = getIntent().getIntExtra("type", 0);
    }

    /**
     * 提交举报
     */
    private void submitReport(String warpReason) {
        // The optional description is appended to the reason text. For example, selected labels
        // "AB" with input "  x " become "AB 内容描述:x", while blank input leaves the reason
        // unchanged.
        String textInfo = edtInput.getText().toString().trim();
        if(!TextUtils.isEmpty(textInfo)){
            warpReason = warpReason + " 内容描述:" + textInfo;
        }
        try {
            showLoading();
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());

            // Each type uses its own endpoint and keys: 0 sends dynamicId and informDesc, 1 and 2
            // send commentId and reportCause to different paths, and 3 sends reportUserId, content
            // and reportCause.
            if (reportType == 0) {
                request.put("dynamicId", reportId);
                request.put("informDesc", warpReason);
                HttpUtil.sendPostEncode(request.toEncodedParams(), "https://api.dubbing.example/api/app/v1/dynamic/addDynamicInform", handler, 1, getCurrTag());

            } else if (reportType == 1) {
                request.put("commentId", reportId);
                request.put("reportCause", warpReason);
                HttpUtil.sendPostEncode(request.toEncodedParams(), "https://api.dubbing.example/api/app/v1/vshow/dubCommentReport", handler, 1, getCurrTag());

            } else if (reportType == 2) {
                request.put("commentId", reportId);
                request.put("reportCause", warpReason);
                HttpUtil.sendPostEncode(request.toEncodedParams(), "https://api.dubbing.example/api/app/v1/dynamic/commentReport", handler, 1, getCurrTag());

            } else if (reportType == 3) {
                request.put("reportUserId", reportId);
                request.put("content", content);
                request.put("reportCause", warpReason);
                HttpUtil.sendPostEncode(request.toEncodedParams(), "https://api.dubbing.example/api/app/v1/group/contentReport", handler, 1, getCurrTag());

            } else {
                // An unknown type sends nothing, so the dialog opened above has to be closed here.
                dismissLoading();
            }
        } catch (Exception e) {
            // A failure while building or sending the request closes the non-cancelable dialog,
            // which the user could not otherwise dismiss.
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * 显示举报结果对话框
     */
    private void showReportResult(String result) {
        // On success, a dialog is shown whose only button closes it and finishes the activity. On
        // failure, a toast appears and the screen stays open with the selection intact, so the
        // user can submit again.
        LogUtil.e("setReportResult", result);
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {

            MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
            builder.setMessage("您举报的内容已提交审核，处理结果将通过系统消息的形式通知您，历时请留意，感谢您的贡献。");
            builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setColorId(R.color.mainPink);
            builder.create().show();
        } else {
            ToastUtil.show(context, "举报内容提交失败，请稍候重试~");
        }
    }

    private TextView tvReport1;
    private ImageView ivReport1;
    private LinearLayout llReport1;

    private TextView tvReport2;
    private ImageView ivReport2;
    private LinearLayout llReport2;

    private TextView tvReport3;
    private ImageView ivReport3;
    private LinearLayout llReport3;

    private TextView tvReport4;
    private ImageView ivReport4;
    private LinearLayout llReport4;

    private TextView tvReport5;
    private ImageView ivReport5;
    private LinearLayout llReport5;

    private TextView tvSubmit;

    private EditText edtInput;
    private TextView tvTextLength;

    /**
     * The labels of the selected rows joined with no separator; an empty string means nothing is
     * selected and keeps submit disabled.
     */
    private String selectedStr = "";

    /**
     * Flips the row's selected state, then adds or removes its label. For example, selecting A
     * then B gives "AB", and deselecting A replaces every "A" with nothing, leaving "B".
     */
    private void toggleReason(ImageView imageView, TextView textView) {
        imageView.setSelected(!imageView.isSelected());
        String content = textView.getText().toString();
        if (imageView.isSelected()) {
            selectedStr += content;
            imageView.setImageResource(R.mipmap.icon_select_true);
        } else {
            selectedStr = selectedStr.replace(content, "");
            imageView.setImageResource(R.mipmap.icon_select_false);
        }
        LogUtil.e("setSelected", "" + imageView.isSelected());
        updateSubmitButton();
    }

    /**
     * The empty check on selectedStr drives both the background and the enabled state, so the
     * button looks and acts disabled together.
     */
    private void updateSubmitButton() {
        if (TextUtils.isEmpty(selectedStr)) {
            tvSubmit.setBackgroundResource(R.drawable.bg_radius50_middlepink);
            tvSubmit.setEnabled(false);
        } else {
            tvSubmit.setBackgroundResource(R.drawable.bg_radius50_mainpink);
            tvSubmit.setEnabled(true);
        }
    }

    /**
     * The positive button submits selectedStr as it stands when tapped; the negative button only
     * closes the dialog.
     */
    private void showConfirmDialog(String title, String message, String btn1, String btn2) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitReport(selectedStr);
            }
        });
        builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Created once and reused. It is not cancelable, so it stays up until a reply or an error path
     * calls dismissLoading.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("举报内容提交中...");
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    /**
     * Does not set the content extra, so content stays null; that only matters for type 3, which
     * sends it.
     */
    public static void start(Context context, String id, int type) {
        Intent intent = new Intent(context, DynamicReportActivity.class);
        intent.putExtra("reportId", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Used when the report must carry the reported text, which submitReport sends only for type 3.
     */
    public static void startWithContent(Context context, String id, String content, int type) {
        Intent intent = new Intent(context, DynamicReportActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("reportId", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * The five reason rows each have a label, a check icon and a clickable container; onClick
     * pairs them by number.
     */
    private void initView() {
        tvReport1 = (TextView) findViewById(R.id.tv_report1);
        ivReport1 = (ImageView) findViewById(R.id.iv_report1);
        llReport1 = (LinearLayout) findViewById(R.id.ll_report1);

        tvReport2 = (TextView) findViewById(R.id.tv_report2);
        ivReport2 = (ImageView) findViewById(R.id.iv_report2);
        llReport2 = (LinearLayout) findViewById(R.id.ll_report2);

        tvReport3 = (TextView) findViewById(R.id.tv_report3);
        ivReport3 = (ImageView) findViewById(R.id.iv_report3);
        llReport3 = (LinearLayout) findViewById(R.id.ll_report3);

        tvReport4 = (TextView) findViewById(R.id.tv_report4);
        ivReport4 = (ImageView) findViewById(R.id.iv_report4);
        llReport4 = (LinearLayout) findViewById(R.id.ll_report4);

        tvReport5 = (TextView) findViewById(R.id.tv_report5);
        ivReport5 = (ImageView) findViewById(R.id.iv_report5);
        llReport5 = (LinearLayout) findViewById(R.id.ll_report5);

        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        edtInput = (EditText) findViewById(R.id.edt_input);
        tvTextLength = (TextView) findViewById(R.id.tv_text_length);
        ((TextView) findViewById(R.id.titleTt)).setText("举报");
    }

    private void setListener() {
        llReport1.setOnClickListener(this);
        llReport2.setOnClickListener(this);
        llReport3.setOnClickListener(this);
        llReport4.setOnClickListener(this);
        llReport5.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // Only onTextChanged acts, updating the counter to the current length out of 1000 on every
        // change.
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvTextLength.setText(s.length() + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_report1:
                toggleReason(ivReport1, tvReport1);
                break;
            case R.id.ll_report2:
                toggleReason(ivReport2, tvReport2);
                break;
            case R.id.ll_report3:
                toggleReason(ivReport3, tvReport3);
                break;
            case R.id.ll_report4:
                toggleReason(ivReport4, tvReport4);
                break;
            case R.id.ll_report5:
                toggleReason(ivReport5, tvReport5);
                break;
            case R.id.tv_submit:
                // With nothing selected, a toast is shown instead of the confirmation dialog.
                if (TextUtils.isEmpty(selectedStr)) {
                    ToastUtil.show(context, "请先选择举报内容，可多选~");
                } else {
                    showConfirmDialog("", "确定提交举报内容？", "确定", "取消");
                }
                break;
        }
    }

}
