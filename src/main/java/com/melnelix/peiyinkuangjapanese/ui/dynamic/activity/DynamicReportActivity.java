/*
 * Lets a user file a report against a target ID by ticking one or more of five preset reasons,
 * optionally adding a description, and confirming before the report is posted. onCreate reads the
 * target ID, optional content and type from the launching Intent. Each reason click toggles its
 * row, rebuilds the select string and refreshes the submit button. On confirmation,
 * sendReportContent builds a JSON body and posts it to one of four endpoints chosen by type. The
 * reply comes back through the handler, which closes the loading dialog and shows either a
 * network-error toast or the parsed result.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.activity;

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

import app.store.JsonStore;

/*
 * @Describe 动态举报界面
 * */
public class DynamicReportActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Message code handed to HttpUtil so the handler routes a reply to setReportResult, while code
     * 0 is handled as a network error.
     */
    private static final int ADD_DYNAMIC_INFORM = 1;//举报内容

    private Context context;

    private TextView tv_report1, tv_report2, tv_report3, tv_report4, tv_report5, tv_submit;
    private ImageView iv_report1, iv_report2, iv_report3, iv_report4, iv_report5;
    private LinearLayout ll_report1, ll_report2, ll_report3, ll_report4, ll_report5;
    private EditText edt_input;
    private TextView tv_text_length;

    /**
     * Picks the endpoint and field names in sendReportContent: 0 sends dynamicId, 1 and 2 send
     * commentId to two different endpoints, and 3 sends reportUserId plus content. It defaults to
     * 0 when the Intent carries no type extra.
     */
    private int type = 0;
    private String reportId;//举报ID（动态ID、评论ID或用户ID）

    /**
     * Only the four-argument start sets this, and only type 3 sends it; sendReportContent reads it
     * as this.content because a local variable there has the same name.
     */
    private String content;//举报内容

    /**
     * Holds the texts of the ticked rows, joined in tick order with no separator, and is empty
     * when nothing is ticked. For example, ticking rows reading A then B gives "AB", and unticking
     * A removes that text through replace, leaving "B".
     */
    private String select = "";

    // 加载中...对话框
    private LoadingMoreDialog2 dialog;

    /**
     * The null check is needed because the dialog is only created on the first submission.
     */
    private void cancelLoadingMoreDialog() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Created during construction on the main thread, so replies are handled there. Every message
     * first dismisses the loading dialog, whatever the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancelLoadingMoreDialog();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(context, R.string.network_error);
                    break;
                case ADD_DYNAMIC_INFORM://举报举报内容接口回调处理
                    // Expects msg.obj to hold the response body, which is converted to a string
                    // for parsing.
                    setReportResult(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_report);
        context = this;
        getJumpData();
        initView();
        // Must run after initView, because it attaches listeners to the views found there.
        setListener();
    }

    //获取上个界面传过来的数据
    private void getJumpData() {
        reportId = getIntent().getStringExtra("reportId");
        content = getIntent().getStringExtra("content");
        type = getIntent().getIntExtra("type", 0);
    }

    private void initView() {
        //举报
        tv_report1 = (TextView) findViewById(R.id.tv_report1);
        iv_report1 = (ImageView) findViewById(R.id.iv_report1);
        ll_report1 = (LinearLayout) findViewById(R.id.ll_report1);

        tv_report2 = (TextView) findViewById(R.id.tv_report2);
        iv_report2 = (ImageView) findViewById(R.id.iv_report2);
        ll_report2 = (LinearLayout) findViewById(R.id.ll_report2);

        tv_report3 = (TextView) findViewById(R.id.tv_report3);
        iv_report3 = (ImageView) findViewById(R.id.iv_report3);
        ll_report3 = (LinearLayout) findViewById(R.id.ll_report3);

        tv_report4 = (TextView) findViewById(R.id.tv_report4);
        iv_report4 = (ImageView) findViewById(R.id.iv_report4);
        ll_report4 = (LinearLayout) findViewById(R.id.ll_report4);

        tv_report5 = (TextView) findViewById(R.id.tv_report5);
        iv_report5 = (ImageView) findViewById(R.id.iv_report5);
        ll_report5 = (LinearLayout) findViewById(R.id.ll_report5);

        //提交
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        //输入框
        edt_input = (EditText) findViewById(R.id.edt_input);
        tv_text_length = (TextView) findViewById(R.id.tv_text_length);

        //标题
        TextView tvTitle = (TextView) findViewById(R.id.titleTt);
        tvTitle.setText("举报");
    }

    private void setListener() {
        ll_report1.setOnClickListener(this);
        ll_report2.setOnClickListener(this);
        ll_report3.setOnClickListener(this);
        ll_report4.setOnClickListener(this);
        ll_report5.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        //添加输入框的文字变化监听事件
        edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over a fixed 1000, so 12 typed characters display as
                // "12/1000".
                tv_text_length.setText(s.length() + "/" + "1000");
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
                setSelectedState(iv_report1, tv_report1);
                break;
            case R.id.ll_report2:
                setSelectedState(iv_report2, tv_report2);
                break;
            case R.id.ll_report3:
                setSelectedState(iv_report3, tv_report3);
                break;
            case R.id.ll_report4:
                setSelectedState(iv_report4, tv_report4);
                break;
            case R.id.ll_report5:
                setSelectedState(iv_report5, tv_report5);
                break;
            case R.id.tv_submit:    //提交举报按钮
                // This check covers a tap made before any row has been toggled, since the button's
                // enabled state is only set by setSubmitViewState after a toggle.
                if (TextUtils.isEmpty(select)) {
                    ToastUtil.show(context, "请先选择举报内容，可多选~");
                } else {
                    // An empty title is passed, so the dialog shows only the question and the two
                    // buttons.
                    showCustomDialog("", "确定提交举报内容？", "确定", "取消");
                }
                break;
        }
    }

    /**
     * 显示自定义Dialog
     */
    private void showCustomDialog(String title, String message, String commitInfo, String cancelInfo) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(commitInfo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reads select when the button is pressed, so it sends the selection current at
                // that moment.
                sendReportContent(select);
            }
        });
        builder.setNegativeButton(cancelInfo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //发送举报内容
    private void sendReportContent(String selectReport) {
        // The trimmed description is appended after a label, so whitespace-only input adds nothing
        // to the reason text.
        String content = edt_input.getText().toString().trim();
        //发送参数请求
        if (!TextUtils.isEmpty(content)) {
            selectReport = selectReport + " 内容描述:" + content;
        }
        try {
            // The loading dialog appears before the request is built. It is dismissed by the
            // handler once a reply arrives, or here on an unknown type or an exception.
            showLoadingMoreDialog();
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (type == 0) {
                jsonStore.putPojo("dynamicId", reportId);
                jsonStore.putPojo("informDesc", selectReport);//举报原因包括内容描述
                HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/dynamic/addDynamicInform", handler, ADD_DYNAMIC_INFORM, getTag());
            } else if (type == 1) {
                jsonStore.putPojo("commentId", reportId);
                jsonStore.putPojo("reportCause", selectReport);//举报原因包含内容描述
                HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/vshow/dubCommentReport", handler, ADD_DYNAMIC_INFORM, getTag());
            } else if (type == 2) {
                jsonStore.putPojo("commentId", reportId);
                jsonStore.putPojo("reportCause", selectReport);//举报原因包含内容描述
                HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/dynamic/commentReport", handler, ADD_DYNAMIC_INFORM, getTag());
            } else if (type == 3) {
                jsonStore.putPojo("reportUserId", reportId);
                jsonStore.putPojo("content", this.content);
                jsonStore.putPojo("reportCause", selectReport);//举报原因包含内容描述
                HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/group/contentReport", handler, ADD_DYNAMIC_INFORM, getTag());
            } else {
                // A type outside 0 to 3 sends no request, so the dialog has to be closed here.
                cancelLoadingMoreDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }

    private void setSelectedState(ImageView ivSelected, TextView tvSelectContent) {
        // The image view's selected flag serves as the on/off state of each reason row.
        boolean flag = ivSelected.isSelected();
        ivSelected.setSelected(!flag);
        String content = tvSelectContent.getText().toString();
        if (ivSelected.isSelected()) {
            select = select + content;
            ivSelected.setImageResource(R.mipmap.icon_select_true);
        } else {
            select = select.replace(content, "");
            ivSelected.setImageResource(R.mipmap.icon_select_false);
        }

        LogUtil.e("setSelected", "" + ivSelected.isSelected());

        // Refreshes the submit button after every toggle, so unticking all rows disables it again.
        setSubmitViewState();
    }

    private void setSubmitViewState() {
        if (TextUtils.isEmpty(select)) {
            tv_submit.setBackgroundResource(R.drawable.bg_radius50_middlepink);
            tv_submit.setEnabled(false);
        } else {
            tv_submit.setBackgroundResource(R.drawable.bg_radius50_mainpink);
            tv_submit.setEnabled(true);
        }
    }

    private void showLoadingMoreDialog() {
        // The dialog is created once and reused. It is not cancelable, so it stays up until the
        // handler or an error path dismisses it.
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
            dialog.setTitle("举报内容提交中...");
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    //处理举报提交结果
    private void setReportResult(String jsonString) {
        LogUtil.e("setReportResult", jsonString);
        JsonStore store = new JsonStore(jsonString);
        // Success only when the return code equals JsonStore.code0000. The confirmation dialog's
        // button then closes this screen, while any other code shows a toast and keeps the screen
        // open for a retry.
        if (JsonStore.code0000.equals(store.getRtCode())) {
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

    //跳转调用方法
    public static void start(Context context, String dynamicId, int type) {
        Intent intent = new Intent(context, DynamicReportActivity.class);
        intent.putExtra("reportId", dynamicId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void start(Context context, String dynamicId, String content, int type) {
        Intent intent = new Intent(context, DynamicReportActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("reportId", dynamicId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
