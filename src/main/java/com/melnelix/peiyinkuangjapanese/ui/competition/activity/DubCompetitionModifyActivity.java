/*
 * Loads an existing dub competition by its id, fills an edit form with it, lets the user swap the
 * cover image, then validates and posts the changes. onCreate reads the id, wires the views and
 * sends a detail request. Its reply comes back through the handler to setData. The cover is
 * tracked in two fields: picUrl holds a locally picked path and webPicUrl holds the server path.
 * When webPicUrl is empty, submit uploads picUrl first, and the upload reply sets webPicUrl before
 * uploadAllData posts the update, so the network steps always run in that order. One lazily
 * created loading dialog is shown and dismissed across all of these asynchronous steps.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.listener.UploadCallback;
import com.telriro.commonlib.base.bean.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.base.UniversalImageDisplayer;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lzy.imagepicker.ImagePicker;

/**
 * Edit screen for a competition. It handles its own clicks, and its network replies come back
 * through the handler field below.
 */
public class DubCompetitionModifyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    private AppCompatImageView iv_cover;
    private TextView tv_upload_cover;
    private RelativeLayout rl_add_cover;
    private TextView tv_change_cover;
    private EditText edt_competition_name;
    private EditText edt_sponsor;
    private EditText edt_competition_desc;
    private TextView tv_desc_length;
    private EditText edt_competition_rule;
    private TextView tv_rule_length;
    private LinearLayout ll_one_works;
    private LinearLayout ll_two_works;
    private TextView tv_create;
    private NestedScrollView scroll;

    /*请求码*/
    private static final int UPDATE_COMPETITION = 1; //修改大赛
    /**
     * Handler message codes share one switch with code 0, which means failure. None of these
     * constants is 0, so a failure never collides with a result code.
     */
    private static final int SELECT_COMPETITION_BY_ID = 2; //根据id查询大赛详情
    /**
     * Request code for startActivityForResult, checked in onActivityResult. It is not a handler
     * message code.
     */
    private static final int CHOOCE_PHOTO = 7; //选择图片
    private static final int BATCH_UPLOAD_REPATH = 4; //批量上传图片
    private static final int BATCH_UPLOAD_IMG_PATH = 5; //批量上传图片路径

    /**
     * Id from the launching intent, sent with both the detail request and the update. It stays
     * null if the extra was missing.
     */
    private String competitionId;
    /**
     * Server-side cover path. It is set by setData or by an upload reply, and cleared to "" when a
     * new local image is picked, which makes submit upload before updating.
     */
    private String webPicUrl;
    /**
     * Local file path of the picked cover. Its MD5 is the file name sent with the upload and the
     * key used to find the cover in the reply.
     */
    private String picUrl;
    /**
     * Created on the first showLoadingDialog call and reused afterwards.
     */
    private LoadingMoreDialog2 dialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * reply below runs on the UI thread and can touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //请求失败
                    showLoadingDialog(false, "");
                    ToastUtil.showToast("请求失败，请重试!");
                    break;
                case UPDATE_COMPETITION:
                    showLoadingDialog(false, "");
                    // The reply arrives as JSON text in msg.obj. Only code0000 counts as success,
                    // and success closes the screen.
                    JsonStore store = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(store.getRtCode())) {
                        ToastUtil.showToast("修改成功!");
                        finish();
                    } else {
                        ToastUtil.showToast("修改失败!");
                    }
                    break;
                case SELECT_COMPETITION_BY_ID://查询大赛详情
                    showLoadingDialog(false, "");
                    String json = msg.obj.toString();
                    // setData fills the form and also handles the login-required and error return
                    // codes.
                    setData(json);
                    break;
                // Reply to a batch upload sent by sendImg. Each returned entry pairs a fileName
                // with a server filePath.
                case BATCH_UPLOAD_REPATH: //批量本地图上传
                    Object obj3 = msg.obj;
                    if (obj3 != null) {
                        JsonStore store3 = new JsonStore(obj3.toString());
                        if (JsonStore.code0000.equals(store3.getRtCode())) {
                            List<Map<String, Object>> list3 = store3.getOutList();
                            int size3 = list3.size();
                            for (int i = 0; i < size3; i++) {
                                Map<String, Object> map = list3.get(i);
                                String fileName = (String) map.get("fileName");
                                String filePath = (String) map.get("filePath");
                                // The cover is found by name because it was uploaded under the MD5
                                // of picUrl. For example, if the second of two entries matches,
                                // its filePath becomes webPicUrl and the loop stops.
                                if (fileName.equals(MD5Util.getStringMD5(picUrl))) {
                                    webPicUrl = filePath;
                                    break;
                                }
                            }
                            // The update runs after the list scan, whether or not an entry
                            // matched, and it reuses the dialog that is still showing.
                            uploadAllData();
                        } else {
                            ToastUtil.showToast("创建失败，请稍候重试~");
                            showLoadingDialog(false, "");
                        }
                    }

                    break;
                // Posted by the upload callback in sendImgToQCloud with the list of uploaded
                // files.
                case BATCH_UPLOAD_IMG_PATH://批量本地图路径上传
                    Object object = msg.obj;
                    // The instanceof check guards the unchecked cast, because Message.obj is
                    // untyped.
                    if (object instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<UploadFileInfo> list5 = (List<UploadFileInfo>) object;
                        for (UploadFileInfo bean : list5) {
                            String fileName = bean.getFileName();
                            String accessUrl = bean.getAccessUrl();
                            // Same MD5 matching as the other upload reply, but here the file's
                            // accessUrl becomes the new webPicUrl.
                            if (fileName.equals(MD5Util.getStringMD5(picUrl))) {
                                webPicUrl = accessUrl;
                                break;
                            }
                        }
                        uploadAllData();
                    }
                    break;
            }
        }
    };


    /**
     * 创建此类跳转
     *
     * @param context
     * @param competitionId
     */
    public static void start(Context context, String competitionId) {
        // A null context returns quietly and nothing is launched.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DubCompetitionModifyActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    /**
     * 获得跳转的数据
     */
    private void getJumpData() {
        if (getIntent() == null) {
            return;
        }
        // Must run before sendRequest, which sends competitionId.
        competitionId = getIntent().getStringExtra("competitionId");
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) DubCompetitionModifyActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and a view has focus,
        // because hideSoftInputFromWindow needs that view's window token.
        if (imm != null && imm.isActive()) {
            View view = getCurrentFocus();
            if (view == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * ImagePicker is a shared singleton, so single-pick, no-camera, crop settings are applied
     * again before each pick. The crop box and the saved output are both 1080x540 pixels, a 2:1
     * rectangle.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UniversalImageDisplayer());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);  //不显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(1080);                      //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(540);                     //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1080);                        //保存文件的宽度。单位像素
        imagePicker.setOutPutY(540);                         //保存文件的高度。单位像素
    }

    private void initView() {
        iv_cover = (AppCompatImageView) findViewById(R.id.iv_cover);
        tv_upload_cover = (TextView) findViewById(R.id.tv_upload_cover);
        rl_add_cover = (RelativeLayout) findViewById(R.id.rl_add_cover);
        tv_change_cover = (TextView) findViewById(R.id.tv_change_cover);
        edt_competition_name = (EditText) findViewById(R.id.edt_competition_name);
        edt_sponsor = (EditText) findViewById(R.id.edt_sponsor);
        edt_competition_desc = (EditText) findViewById(R.id.edt_competition_desc);
        tv_desc_length = (TextView) findViewById(R.id.tv_desc_length);
        edt_competition_rule = (EditText) findViewById(R.id.edt_competition_rule);
        tv_rule_length = (TextView) findViewById(R.id.tv_rule_length);
        ll_one_works = (LinearLayout) findViewById(R.id.ll_one_works);
        ll_two_works = (LinearLayout) findViewById(R.id.ll_two_works);
        tv_create = (TextView) findViewById(R.id.tv_create);
        scroll = (NestedScrollView) findViewById(R.id.scroll);

        ((TextView) findViewById(R.id.titleTt)).setText("创建大赛");
    }

    private void setListener() {
        tv_upload_cover.setOnClickListener(this);
        tv_change_cover.setOnClickListener(this);
        ll_one_works.setOnClickListener(this);
        ll_two_works.setOnClickListener(this);
        tv_create.setOnClickListener(this);
        // Updates the counter on every edit from the raw, untrimmed length. For example, 35 typed
        // characters show "35/1000", while submit checks the trimmed length.
        edt_competition_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_desc_length.setText(s.length() + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt_competition_rule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_rule_length.setText(s.length() + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returning false lets the scroll view still handle the touch, so dragging the form both
        // scrolls it and closes the keyboard.
        scroll.setOnTouchListener((v, event) -> {
            hideKeyBorad();
            return false;
        });
    }


    /**
     * 设置按钮选中状态
     *
     * @param iv_click
     * @param iv_no_click
     */
    private void setViewState(View iv_click, View iv_no_click) {
        // The two work-count rows act as a radio pair. Tapping the selected row changes nothing,
        // and tapping the other row moves the selection. Until setData or a tap picks one, both
        // rows are unselected.
        if (iv_click.isSelected()) {
            return;
        }
        iv_click.setSelected(true);
        iv_no_click.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upload_cover:
            case R.id.tv_change_cover: // 上传封面
                initImagePicker();
                // Limits the picker to one image so that onActivityResult can take item 0 as the
                // cover.
                ImagePicker.getInstance().setSelectLimit(1); //可选择的图片数量
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, CHOOCE_PHOTO);
                break;
            case R.id.ll_one_works: //一次提交参赛一条作品
                setViewState(ll_one_works, ll_two_works);
                break;
            case R.id.ll_two_works: //一次提交参赛2条作品
                setViewState(ll_two_works, ll_one_works);
                break;
            case R.id.tv_create:  //提交
                submit();
                break;
        }
    }

    private void submit() {
        // A cover exists if either a local pick or a server path is present. Any path that gets
        // past this check therefore has picUrl non-empty whenever webPicUrl is empty.
        if (TextUtils.isEmpty(picUrl) && TextUtils.isEmpty(webPicUrl)) {
            ToastUtil.showToast("请上传大赛封面!");
            scroll.scrollTo(0, 0);
            return;
        }
        String name = edt_competition_name.getText().toString().trim();
        // The name must be 1 to 20 characters after trimming. For example, "  abc  " becomes "abc"
        // and passes, while a 21-character name fails.
        if (TextUtils.isEmpty(name) || name.length() > 20) {
            ToastUtil.showToast("请填写大赛名称，20字以内");
            edt_competition_name.requestFocus();
            return;
        }
        String sponsor = edt_sponsor.getText().toString().trim();
        if (TextUtils.isEmpty(sponsor)) {
            ToastUtil.showToast("请填写组织或单位名称");
            edt_sponsor.requestFocus();
            return;
        }
        String desc = edt_competition_desc.getText().toString().trim();
        // Description and rule both need at least 20 characters after trimming. Spaces around the
        // text do not count toward the minimum.
        if (TextUtils.isEmpty(desc) || desc.length() < 20) {
            ToastUtil.showToast("请填写介绍内容，至少20字");
            edt_competition_desc.requestFocus();
            return;
        }
        String rule = edt_competition_rule.getText().toString().trim();
        if (TextUtils.isEmpty(rule) || rule.length() < 20) {
            ToastUtil.showToast("请填写须知内容，至少20字");
            edt_competition_rule.requestFocus();
            return;
        }
        // Submission needs one of the two work-count rows to be selected. A value other than 1 or
        // 2 from the server leaves both rows unselected.
        if (!ll_one_works.isSelected() && !ll_two_works.isSelected()) {
            ToastUtil.showToast("请选择参赛作品数量!");
            return;
        }

        GeneralUtils.showToastDialog(this, "操作提示", "确定提交修改?", "再编辑一下", "确定",
                (dialog, which) -> {
                    dialog.dismiss();
                    // An empty webPicUrl means a new local image was picked, so it is uploaded
                    // under the MD5 of its path, and the reply chain then calls uploadAllData.
                    // Otherwise the existing server path is reused and the update is sent at once.
                    if (TextUtils.isEmpty(webPicUrl)) { //没有上传过图片
                        List<UploadFileInfo> list = new ArrayList<>();
                        list.add(new UploadFileInfo(MD5Util.getStringMD5(picUrl), picUrl));
                        sendImgToQCloud(list);
                    } else {  //以前已经上传过的网络图片的网络路径
                        uploadAllData();
                    }
                });

    }

    /**
     * 上传所有数据
     */
    private void uploadAllData() {
        // Fields are read again at send time, so edits made while the confirm dialog was open are
        // included.
        showLoadingDialog(true, "正在上传数据...");
        try {
            String name = edt_competition_name.getText().toString().trim();
            String sponsor = edt_sponsor.getText().toString().trim();
            String desc = edt_competition_desc.getText().toString().trim();
            String rule = edt_competition_rule.getText().toString().trim();

            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", System.currentTimeMillis());
            store.putPojo("competitionId", competitionId);
            store.putPojo("competitionName", name);
            store.putPojo("posterPath", webPicUrl);
            store.putPojo("sponsor", sponsor);
            store.putPojo("competitionDesc", desc);
            store.putPojo("competitionRule", rule);
            // The server receives 2 when the two-works row is selected, and 1 in every other case.
            store.putPojo("dubCountLimit", ll_two_works.isSelected() ? 2 : 1);

            // The reply goes to the handler as UPDATE_COMPETITION, which dismisses the dialog and
            // finishes on success.
            HttpUtil.sendPostEncode(store.toJson(),
                    "https://api.dubservice.example/api/app/v1/dubCompetition/updateCompetition",
                    handler, UPDATE_COMPETITION, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("上传数据:" + e.toString());
            showLoadingDialog(false, "");
            ToastUtil.show(this, "请求失败，请重试!");
        }
    }

    /**
     * 批量本地图片上传
     *
     * @param list
     */
    private void sendImg(List<UploadFileInfo> list) {
        showLoadingDialog(true, "正在处理...");
        try {
            JsonStore store = new JsonStore();
            // The token here comes from the stored user info object, not from
            // SettingUtil.getUserToken as in the other requests.
            store.putPojo("token", SettingUtil.getUserInfo(DubCompetitionModifyActivity.this).getUserToken());
            store.putPojo("currentTime", System.currentTimeMillis());
            List<Map<String, Object>> list0 = new ArrayList<>();
            for (UploadFileInfo bean : list) {
                Map<String, Object> map = new HashMap<>();
                // Every file entry carries the same fileUrl value and its own fileName. The reply
                // is matched on that fileName.
                map.put("fileUrl", "image.url.dub.competition");
                map.put("fileName", bean.getFileName());
                list0.add(map);
            }
            store.putList(list0);
            // The reply is handled as BATCH_UPLOAD_REPATH, which picks out the cover's filePath
            // and then sends the update.
            HttpUtil.sendFileEncodeByMore(store.toJson(),
                    "https://api.dubservice.example/api/app/apiFileUpload/batchUploadRePath",
                    list, handler, BATCH_UPLOAD_REPATH, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
            ToastUtil.show(DubCompetitionModifyActivity.this, "处理失败~");
        }
    }

    /**
     * 上传图片到云存储
     *
     * @param list
     */
    private void sendImgToQCloud(List<UploadFileInfo> list) {
        showLoadingDialog(true, "正在处理...");
        // Only the list form of onSuccess and onFail do anything. The list is passed to the
        // handler, which does the matching and calls uploadAllData under BATCH_UPLOAD_IMG_PATH.
        HttpUtil.sendFileByMoreToQCloud(list, new UploadCallback() {
            @Override
            public void onSuccess(String url, String path) {

            }

            @Override
            public void onProgress(int taskId, long currentSize, long totalSize) {

            }

            @Override
            public void onSuccess(List<UploadFileInfo> list) {
                handler.sendMessage(handler.obtainMessage(BATCH_UPLOAD_IMG_PATH, list));
            }

            @Override
            public void onFail() {
                ToastUtil.showToast("创建失败，请稍候重试~");
                showLoadingDialog(false, "");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the picker's item result code and the CHOOCE_PHOTO request are
        // handled. A cancelled or empty pick leaves the current cover unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) { //代表是封面
            if (data != null && requestCode == CHOOCE_PHOTO) {
                ArrayList<ImageItem>	images = (ArrayList<ImageItem>) data.getSerializableExtra
                        ("extra_result_items");
                if (images==null || images.isEmpty()) return;
                picUrl = images.get(0).path;
                // Clearing the server path marks the newly picked image as needing an upload on
                // submit.
                webPicUrl = "";
                GlobalUtil.displayFromSDCard(iv_cover,picUrl);
                // Hides the add-cover placeholder and shows the change button now that a cover is
                // displayed.
                rl_add_cover.setVisibility(View.GONE);
                tv_change_cover.setVisibility(View.VISIBLE);
                scroll.scrollTo(0, 0);
            }
        }
    }

    private void setData(String json) {
        JsonStore store = new JsonStore(json);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            // Missing keys fall back to these defaults, so an absent work limit counts as 1 and
            // absent text leaves the fields blank.
            int dubCountLimit = (int) store.getPojoConverted("dubCountLimit", 1);
            String competitionName = (String) store.getPojoConverted("competitionName", "");
            webPicUrl = (String) store.getPojoConverted("posterPath", "");
            String sponsor = (String) store.getPojoConverted("sponsor", "");
            String competitionDesc = (String) store.getPojoConverted("competitionDesc", "");
            String competitionRule = (String) store.getPojoConverted("competitionRule", "");

            // Only 1 or 2 preselects a row. Any other value leaves the choice to the user, and
            // submit enforces it.
            if (dubCountLimit == 1) {
                setViewState(ll_one_works, ll_two_works);
            } else if (dubCountLimit == 2) {
                setViewState(ll_two_works, ll_one_works);
            }
            edt_competition_name.setText(competitionName);
            edt_sponsor.setText(sponsor);
            // setText fires the text watchers, so the character counters update to match the
            // loaded text.
            edt_competition_desc.setText(competitionDesc);
            edt_competition_rule.setText(competitionRule);

            // posterPath is stored relative and is prefixed with the media host only for display.
            // The relative path is what gets sent back on update.
            if (!TextUtils.isEmpty(webPicUrl)) {
                GlobalUtil.imageLoad(iv_cover, "https://media.dubservice.example"+webPicUrl);
                rl_add_cover.setVisibility(View.GONE);
                tv_change_cover.setVisibility(View.VISIBLE);
            }
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(scroll);
        } else {
            ToastUtil.showLongToast(store.getRtNote());
        }
    }


    /**
     * 查询大赛详情
     */
    private void sendRequest() {
        showLoadingDialog(true, "加载中，请稍等!");
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("competitionId", competitionId);
            // This request decodes the reply before posting it, and setData parses it as JSON
            // text.
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubservice.example/api/app/v1/dubCompetition/selectCompetitionById",
                    handler, SELECT_COMPETITION_BY_ID, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_modify);

        // Clears the shared static video list when the screen opens, and onDestroy clears it
        // again.
        TaskSelectVideoUtil.videoList.clear();

        // Order matters here. The id must be read before sendRequest, and the views must be found
        // before listeners are attached or data is loaded.
        getJumpData();
        initView();
        setListener();
        sendRequest();
    }

    private void showLoadingDialog(boolean show, String msg) {
        // Does nothing once the activity is finishing, because a dialog cannot be shown or
        // dismissed safely on a closing window.
        if (isFinishing()) return;
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
            dialog.setTitle("  处理中~  ");
        }

        if (show) {
            // An empty message keeps the last title. show is skipped if the dialog is already
            // visible, so repeated calls within one flow just retitle it.
            if (!TextUtils.isEmpty(msg)) {
                dialog.setTitle(msg);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskSelectVideoUtil.videoList.clear(); //清除任务选择视频列表
        try {
            // Both the memory and disk caches of the image loader are cleared when the screen goes
            // away. Any exception from this is printed and ignored so that teardown can finish.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
