/*
 * Edits an existing dubbing competition. It loads the competition's details by id, fills the form,
 * lets the user pick a new cover, validates the fields and, after a confirmation dialog, posts the
 * update. Every network result comes back to one Handler, keyed by message what: 2 holds the
 * loaded details, 1 the update result, 4 and 5 the cover-upload results, and 0 an error. Two
 * fields share the cover state. localCoverPath is the picked file on the device. posterPath is the
 * server-side cover path, and it is cleared whenever a new image is picked. An empty posterPath at
 * submit time means the cover must be uploaded first, and the update is sent only after the upload
 * result sets posterPath.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import c1.d_2;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.model.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.base.PickerImageLoader;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.UploadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

//配音大赛修改页面
public class DubCompetitionModifyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private TextView uploadCoverText;
    private RelativeLayout addCoverLayout;
    private TextView changeCoverText;
    private EditText competitionNameEdit;
    private EditText sponsorEdit;
    private EditText descEdit;
    private TextView descLengthText;
    private EditText ruleEdit;
    private TextView ruleLengthText;
    private AppCompatImageView coverImage;
    private LinearLayout oneWorksLayout;
    private LinearLayout twoWorksLayout;
    private TextView createButton;
    private NestedScrollView scrollView;

    /**
     * Read from the "competitionId" extra. It is sent with both the detail request and the update
     * request.
     */
    private String competitionId;

    /**
     * Device path of the image chosen in the picker. Its MD5 is used as the upload file name and
     * to find the cover in the upload results.
     */
    private String localCoverPath;
    /**
     * Server path of the cover. It is filled from the detail response or from an upload result,
     * and reset to "" when a new image is picked, which forces an upload on submit.
     */
    private String posterPath;

    /**
     * Leaves competitionId null when the activity has no intent.
     */
    private void readCompetitionId() {
        if (getIntent() == null) return;
        competitionId = getIntent().getStringExtra("competitionId");
    }


    /**
     * The window token comes from the focused view, so the method does nothing when no view has
     * focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            if (getCurrentFocus() == null) {
                return;
            }
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //配置封面图片选择器
    private void configureImagePicker() {
        // The image-picker settings are set again on every cover tap, just before
        // ImageGridActivity is started.
        d_2 imagePicker = d_2.l();
        imagePicker.H(new PickerImageLoader());
        imagePicker.I(false);
        imagePicker.O(false);
        imagePicker.C(true);
        imagePicker.L(true);
        imagePicker.M(1);
        imagePicker.P(CropImageView.d_2.RECTANGLE);
        imagePicker.F(1080);
        imagePicker.E(540);
        imagePicker.J(1080);
        imagePicker.K(540);
    }

    /**
     * Returns false so the touch is not consumed and the NestedScrollView still scrolls; the
     * keyboard is hidden on any touch.
     */
    private boolean onScrollTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    private void initView() {
        uploadCoverText = findViewById(R.id.tv_upload_cover);
        addCoverLayout = findViewById(R.id.rl_add_cover);
        changeCoverText = findViewById(R.id.tv_change_cover);

        competitionNameEdit = findViewById(R.id.edt_competition_name);
        sponsorEdit = findViewById(R.id.edt_sponsor);

        descEdit = findViewById(R.id.edt_competition_desc);
        descLengthText = findViewById(R.id.tv_desc_length);

        ruleEdit = findViewById(R.id.edt_competition_rule);
        ruleLengthText = findViewById(R.id.tv_rule_length);

        coverImage = findViewById(R.id.iv_cover);
        oneWorksLayout = findViewById(R.id.ll_one_works);
        twoWorksLayout = findViewById(R.id.ll_two_works);

        createButton = findViewById(R.id.tv_create);
        scrollView = findViewById(R.id.scroll);

        TextView textView = findViewById(R.id.titleTt);
        // The title text is set here in code rather than taken from the layout.
        textView.setText("创建大赛");
    }

    private void setListener() {
        uploadCoverText.setOnClickListener(this);
        changeCoverText.setOnClickListener(this);
        oneWorksLayout.setOnClickListener(this);
        twoWorksLayout.setOnClickListener(this);
        createButton.setOnClickListener(this);
        // Only updates the counter; for example, typing 25 characters shows "25/1000". This
        // watcher does not cap the length.
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                descLengthText.setText(s.length() + "/1000");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ruleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ruleLengthText.setText(s.length() + "/1000");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Hides the soft keyboard whenever the user touches the form's scroll area.
        scrollView.setOnTouchListener(this::onScrollTouch);
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  // 错误
                    // Closes any loading dialog left open by the request that failed.
                    showLoading(false, "");
                    ToastUtil.showToast("请求失败，请重试!");
                    break;
                // Result of submitUpdate: a SUCCESS code closes the screen, and any other code
                // keeps the form open so the user can retry.
                case 1:  //提交修改
                    showLoading(false, "");
                    String result_create = msg.obj.toString();

                    ApiResponse responseC = new ApiResponse(result_create);
                    if (ApiResponse.SUCCESS.equals(responseC.getCode())) {
                        ToastUtil.showToast("修改成功!");
                        finish();
                    } else {
                        ToastUtil.showToast("修改失败!");
                    }
                    break;
                case 2:   //请求服务器获取详情
                    showLoading(false, "");
                    String resultAudit = msg.obj.toString();
                    // Dispatched through the static bridge so the response is handled by this
                    // activity instance.
                    dispatchDetailResponse(DubCompetitionModifyActivity.this, resultAudit);
                    break;
                // Each entry's fileName is compared with the MD5 of localCoverPath, the name it
                // was uploaded under, and the matching filePath becomes posterPath. submitUpdate
                // runs even when no entry matches. In that case posterPath stays empty. The
                // loading dialog is not closed here because submitUpdate shows it again with a new
                // title.
                case 4:   //上传封面结果
                    if (msg.obj != null) {
                        ApiResponse response = new ApiResponse(String.valueOf(msg.obj));
                        if (ApiResponse.SUCCESS.equals(response.getCode())) {
                            List<Map<String, Object>> dataList = response.getList();
                            for (int i = 0; i < dataList.size(); i++) {
                                Map<String, Object> map = dataList.get(i);
                                String fileName = (String) map.get("fileName");
                                String filePath = (String) map.get("filePath");
                                if (fileName.equals(MD5Util.getStringMD5(localCoverPath))) {
                                    posterPath = filePath;
                                    break;
                                }
                            }
                            submitUpdate();
                        } else {
                            ToastUtil.showToast("创建失败，请稍候重试~");
                            showLoading(false, "");
                        }
                    }
                    break;
                // Same matching as case 4, but over the UploadFileInfo list posted by
                // uploadCoverFiles. The accessUrl of the matching entry becomes posterPath, and
                // then the update is sent.
                case 5:  //上传到 QCloud 的结果
                    if (msg.obj instanceof List) {
                        List<UploadFileInfo> readList = (List<UploadFileInfo>) msg.obj;
                        for (UploadFileInfo fileInfo : readList) {
                            String fileName = fileInfo.getFileName();
                            String url = fileInfo.getAccessUrl();
                            if (fileName.equals(MD5Util.getStringMD5(localCoverPath))) {
                                posterPath = url;
                                break;
                            }
                        }
                        submitUpdate();
                    }
                    break;
            }
        }
    };

    /**
     * Created lazily on first use and reused for every later show and dismiss.
     */
    private LoadingMoreDialog2 loadingDialog;

    /**
     * Does nothing once the activity is finishing. When showing, an empty msg keeps the previous
     * title, so showLoading(true, "") reuses the last text. An already visible dialog is not shown
     * twice.
     */
    private void showLoading(boolean showOrClose, String msg) {
        if (isFinishing()) return;
        if (null == loadingDialog) {
            loadingDialog = new LoadingMoreDialog2(DubCompetitionModifyActivity.this, R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (showOrClose) {
            if (!TextUtils.isEmpty(msg)) loadingDialog.setTitle(msg);
            if (!loadingDialog.isShowing()) loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * The id passed here is what readCompetitionId picks up in onCreate.
     */
    public static void start(Context context, String competitionId) {
        if (context == null) return;
        Intent intent = new Intent(context, DubCompetitionModifyActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }


    /**
     * The first branch runs when a new image was picked, because picking one clears posterPath.
     * The second branch runs when the cover loaded from the server is still in place, so the
     * update goes out with the existing posterPath and no upload.
     */
    private void onConfirmSubmit(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (TextUtils.isEmpty(posterPath)) { //没有上传过，需要上传
            List<UploadFileInfo> fileInfoList = new ArrayList<>();
            fileInfoList.add(new UploadFileInfo(MD5Util.getStringMD5(localCoverPath), localCoverPath));
            uploadCoverFiles(fileInfoList);
        } else { //没换新封面
            submitUpdate();
        }
    }

    /**
     * Checks the fields in form order and stops at the first failure, showing a toast and focusing
     * or scrolling to that field. A cover is accepted if it is either a newly picked file or an
     * existing server path. Lengths are measured after trim(), so "  abc  " counts as 3
     * characters. The name must be 1–20 characters, the description and the rules at least 20, the
     * sponsor non-empty, and one of the two work-count options must be selected. Only then is the
     * confirmation dialog shown.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(localCoverPath) && TextUtils.isEmpty(posterPath)) {
            ToastUtil.showToast("请上传大赛封面!");
            scrollView.scrollTo(0, 0);
            return;
        }
        String competitionName = competitionNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(competitionName) || competitionName.length() > 20) {
            ToastUtil.showToast("请填写大赛名称，20字以内");
            competitionNameEdit.requestFocus();
            return;
        }

        String sponsor = sponsorEdit.getText().toString().trim();
        if (TextUtils.isEmpty(sponsor)) {
            ToastUtil.showToast("请填写组织或单位名称");
            sponsorEdit.requestFocus();
            return;
        }

        String competitionDesc = descEdit.getText().toString().trim();
        if (TextUtils.isEmpty(competitionDesc) || competitionDesc.length() < 20) {
            ToastUtil.showToast("请填写介绍内容，至少20字");
            descEdit.requestFocus();
            return;
        }

        String competitionRule = ruleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(competitionRule) || competitionRule.length() < 20) {
            ToastUtil.showToast("请填写须知内容，至少20字");
            ruleEdit.requestFocus();
            return;
        }

        if (!oneWorksLayout.isSelected() && !twoWorksLayout.isSelected()) {
            ToastUtil.showToast("请选择参赛作品数量!");
            return;
        }
        GeneralUtils.showToastDialog(DubCompetitionModifyActivity.this, "操作提示", "确定提交修改?",
                "再编辑一下", "确定", this::onConfirmSubmit);
    }

    /**
     * Uploads only the cover. On success, the list is posted to the handler as what 5, so matching
     * the list and calling submitUpdate run on the handler's thread. The single-file callback and
     * the progress callback are left empty.
     */
    private void uploadCoverFiles(List<UploadFileInfo> sendList) {
        showLoading(true, "正在处理...");
        //只上传封面
        HttpUtil.sendFileByMoreToQCloud(sendList, new UploadCallback() {
            //多文件回调
            @Override
            public void onSuccess(List<UploadFileInfo> readList) {
                handler.sendMessage(handler.obtainMessage(5, readList));
            }

            @Override
            public void onSuccess(String accessUrl, String fileName) {

            }

            @Override
            public void onFail() {
                //处理错误
                ToastUtil.showToast("创建失败，请稍候重试~");
                showLoading(false, "");
            }

            @Override
            public void onProgress(int progress, long id, long current) {

            }
        });
    }

    /**
     * The reply is sent to the handler as what 2. If building or sending the request throws, the
     * loading dialog is closed at once, because no reply will arrive to close it.
     */
    private void loadCompetitionDetail() {
        showLoading(true, "加载中，请稍等!");
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.put("token", SettingUtil.getUserToken());
            apiRequest.put("currentTime", GlobalUtil.getCurrentTime());
            apiRequest.put("competitionId", competitionId);
            HttpUtil.sendPostEncodeAndResultDecode(apiRequest.getParams(),
                    "https://api.dubbing.example/api/app/v1/dubCompetition/selectCompetitionById", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    /**
     * On SUCCESS, fills the form. posterPath keeps the server cover so that an unchanged cover is
     * reused at submit. dubCountLimit defaults to 1. Values 1 and 2 select the matching option,
     * and any other value leaves both unselected, so validation will ask the user to choose. The
     * cover preview is loaded only when a poster path exists, and then the add-cover area is
     * swapped for the change-cover link.
     */
    private void handleDetailResponse(String rawBody) {
        ApiResponse response = new ApiResponse(rawBody);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            int dubLimit = (int) response.getValue("dubCountLimit", 1);
            String competitionName = (String) response.getValue("competitionName", "");
            posterPath = (String) response.getValue("posterPath", "");
            String sponsor = (String) response.getValue("sponsor", "");
            String competitionDesc = (String) response.getValue("competitionDesc", "");
            String competitionRule = (String) response.getValue("competitionRule", "");

            if (dubLimit == 1) selectWorksCount(oneWorksLayout, twoWorksLayout);
            else if (dubLimit == 2) selectWorksCount(twoWorksLayout, oneWorksLayout);

            competitionNameEdit.setText(competitionName);
            sponsorEdit.setText(sponsor);
            descEdit.setText(competitionDesc);
            ruleEdit.setText(competitionRule);

            if (!TextUtils.isEmpty(posterPath)) {
                // posterPath holds a relative server path, so the media host is prefixed before
                // the image is loaded.
                GlobalUtil.imageLoad(coverImage, "https://media.dubbing.example" + posterPath);
                addCoverLayout.setVisibility(View.GONE);
                changeCoverText.setVisibility(View.VISIBLE);
            }
        } else if (ApiResponse.NEED_LOGIN.equals(response.getCode())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(scrollView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }


    /**
     * Reads the trimmed fields again at send time, so the values sent are the ones on screen, not
     * copies taken during validation. The reply goes to the handler as what 1. On an exception,
     * the dialog is closed and a retry toast is shown.
     */
    private void submitUpdate() {
        showLoading(true, "正在上传数据...");
        try {
            String competitionName = competitionNameEdit.getText().toString().trim();
            String sponsor = sponsorEdit.getText().toString().trim();
            String desc = descEdit.getText().toString().trim();
            String rule = ruleEdit.getText().toString().trim();

            ApiResponse apiRequest = new ApiResponse();

            apiRequest.put("token", SettingUtil.getUserToken());
            apiRequest.put("currentTime", System.currentTimeMillis());
            apiRequest.put("competitionId", competitionId);
            apiRequest.put("competitionName", competitionName);
            apiRequest.put("posterPath", posterPath);
            apiRequest.put("sponsor", sponsor);
            apiRequest.put("competitionDesc", desc);
            apiRequest.put("competitionRule", rule);
            // Validation guarantees that one option is selected, so anything other than the
            // two-works option is sent as 1.
            apiRequest.put("dubCountLimit", twoWorksLayout.isSelected() ? 2 : 1);

            HttpUtil.sendPostEncode(apiRequest.getParams(), "https://api.dubbing.example/api/app/v1/dubCompetition/updateCompetition", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("上传数据:" + e.toString());
            showLoading(false, "");
            ToastUtil.show(DubCompetitionModifyActivity.this, "请求失败，请重试!");
        }
    }

    /**
     * Makes the two layouts behave like a radio pair. Tapping the option that is already selected
     * changes nothing, and otherwise the tapped option is selected and the other is cleared.
     */
    private void selectWorksCount(View selectView, View unSelectView) {
        if (selectView.isSelected()) return;
        selectView.setSelected(true);
        unSelectView.setSelected(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 7 matches the startActivityForResult call in onClick. A result is used only
        // when resultCode is 1004 and data is not null.
        if (resultCode == 1004 && data != null) {
            if (requestCode == 7) {
                ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>)
                        data.getSerializableExtra("extra_result_items");
                if (imageItems != null && !imageItems.isEmpty()) {
                    // Only the first picked item is used. Clearing posterPath makes
                    // onConfirmSubmit upload this file instead of reusing the old cover.
                    localCoverPath = imageItems.get(0).path;
                    posterPath = "";
                    GlobalUtil.displayFromSDCard(coverImage, localCoverPath);
                    addCoverLayout.setVisibility(View.GONE);
                    changeCoverText.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(0, 0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the first-upload link and the change-cover link open the same picker.
            case R.id.tv_upload_cover:
            case R.id.tv_change_cover:
                configureImagePicker();
                d_2 imagePicker = d_2.l();
                imagePicker.M(1);
                Intent cover = new Intent(this, ImageGridActivity.class);
                startActivityForResult(cover, 7);
                break;
            case R.id.ll_one_works:
                selectWorksCount(oneWorksLayout, twoWorksLayout);
                break;
            case R.id.ll_two_works:
                selectWorksCount(twoWorksLayout, oneWorksLayout);
                break;
            case R.id.tv_create:   //提交
                validateAndSubmit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_modify);
        // The shared static videoList is cleared when this screen opens and again when it is
        // destroyed, so the screen starts and ends with an empty list.
        TaskSelectVideoUtil.videoList.clear();
        // Must run before loadCompetitionDetail, which sends competitionId. setListener must
        // follow initView, because it uses the views that initView looks up.
        readCompetitionId();
        initView();
        setListener();
        loadCompetitionDetail();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskSelectVideoUtil.videoList.clear();
        // Any exception from these calls is only printed, so closing the screen continues.
        try {
            p1.d_2.l().c();
            p1.d_2.l().b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridge the anonymous Handler uses to reach handleDetailResponse on the owning
     * activity.
     */
    static void dispatchDetailResponse(DubCompetitionModifyActivity activity, String rawBody) {
        activity.handleDetailResponse(rawBody);
    }
}
