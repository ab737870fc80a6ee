/*
 * Lets the user fill in a group's name, description, avatar, one category and at least one label,
 * then sends the group to the server for creation. On start it asks for the category and label
 * lists. Every server reply comes back through the shared handler, keyed by message code: 1 fills
 * both grids, 2 replaces only the label grid after a category is picked, 7 handles the create
 * result and 0 reports a network error. Submitting first validates the form, then uploads the
 * chosen avatar if there is one, and only after that posts the group with the uploaded URL as
 * iconPath. On success it opens the success screen with the returned group id and name and closes
 * itself.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.listener.UploadCallback;
import com.telriro.commonlib.base.bean.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupLabelAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupTypeLabelAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.GroupLabelEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.GroupTypeEntity;
import com.melnelix.peiyinkuangjapanese.utils.ChoocePhoto;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.GridViewUtility;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TakePhoto;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;
import com.melnelix.peiyinkuangjapanese.view.dialog.BottomKeyDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

/**
 * Acts as its own click listener, so onClick dispatches by view id for the avatar row and the
 * create button.
 */
public class GroupCreateActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private EditText groupNameInput, groupDescInput;
    private LinearLayout groupHeadLayout;
    private SelectableRoundedImageView groupHeadImage;
    private GridView typeGrid, labelGrid;
    private TextView agreedText, nameErrorText, labelErrorText, tagErrorText;
    private SubmitButton submitButton;
    /**
     * Both lists stay null until handleInitData parses the first response. The select flag on each
     * entity is the only record of what the user picked.
     */
    private List<GroupTypeEntity> typeList;
    /**
     * Replaced as a whole each time a category is chosen, so labels picked before that are lost.
     */
    private List<GroupLabelEntity> labelList;
    private GroupTypeLabelAdapter typeAdapter;
    private GroupLabelAdapter labelAdapter;
    private LoadingMoreDialog2 loadingDialog;
    /**
     * Set from the image picker result. It stays null when no avatar was chosen, and the group is
     * then created with an empty iconPath.
     */
    private File headFile;
    private ClickableSpan clickableSpan;
    /**
     * No extras are needed, because the screen loads its category and label data itself.
     */
    public static Intent getJumpIntent(Context context) {
        Intent intent = new Intent(context, GroupCreateActivity.class);

        return intent;
    }

    private void setListener() {
        submitButton.setOnClickListener(this);
        groupHeadLayout.setOnClickListener(this);
        groupNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any edit to the name hides the name error set by submitCreateGroup, so that error
            // shows only until the user starts correcting it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Must run after setContentView, because every lookup targets the inflated layout.
     * tagErrorText shows the category error and labelErrorText shows the label error.
     */
    private void setView() {
        ((TextView) findViewById(R.id.titleTt)).setText("创建群组");
        groupNameInput = (EditText) findViewById(R.id.et_group_name);
        groupHeadLayout = (LinearLayout) findViewById(R.id.ll_group_head);
        groupHeadImage = (SelectableRoundedImageView) findViewById(R.id.iv_group_head);
        groupDescInput = (EditText) findViewById(R.id.et_group_detail);
        typeGrid = (GridView) findViewById(R.id.gv_type);
        labelGrid = (GridView) findViewById(R.id.gv_tag);
        submitButton = (SubmitButton) findViewById(R.id.tv_create);
        agreedText = (TextView) findViewById(R.id.tv_agreed);
        nameErrorText = (TextView) findViewById(R.id.tv_name_illegality);
        tagErrorText = (TextView) findViewById(R.id.tv_tag_illegality);
        labelErrorText = (TextView) findViewById(R.id.tv_label_illegality);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        // Views are bound before the request is sent, since the handler's response path writes
        // into the grids. A null typeId makes the reply arrive as code 1, which fills both lists.
        setView();
        requestLabelTypes(null);
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the create dialog if it is still up, so it does not outlive the finishing
        // activity.
        showLoading(false);

        agreedText.setText("");
        if (clickableSpan != null) {
            clickableSpan = null;
        }

        // Clears images cached by the photo helper classes once the screen goes away.
        ChoocePhoto.deleteCacheImg();
        TakePhoto.deleteCacheImg();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group_head:
                showChangePhotoDialog();
                break;
            case R.id.tv_create:
                submitCreateGroup();
                break;
        }
    }

    /**
     * Created with the activity, so its messages are handled on the main thread and can touch
     * views. Each case reads the response text from msg.obj and matches the code passed to
     * HttpUtil in this class.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Dismisses any loading dialog and reports a network failure.
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(GroupCreateActivity.this, R.string.network_error);
                    break;
                case 1:
                    handleInitData(msg.obj.toString());
                    break;
                case 2:
                    handleLabelResponse(msg.obj.toString());
                    break;
                // Code 7 is the one used by both create posts in submitCreateGroup.
                case 7:
                    handleCreateResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Checks the name, then the category, then the labels, and stops at the first failure with
     * that field's error shown. Nothing is uploaded or posted until all three pass.
     */
    private void submitCreateGroup() {
        try {
            final JsonStore json = new JsonStore();
            int typeId = -1;
            // Keeps the last selected type. The type grid's click handler leaves only one
            // selected, so this is the chosen category, or -1 when none is picked.
            for (int i = 0; i < typeList.size(); i++) {
                if (typeList.get(i).isSelect()) {
                    typeId = typeList.get(i).getTypeId();
                }
            }
            String name = groupNameInput.getText().toString().trim();
            // The name is trimmed first, so "  ab  " counts as 2 characters. An empty name is
            // rejected, and so is one over 16 characters: a 17-character name shows the error and
            // returns.
            if (name.length() <= 0 || name.length() > 16) {
                nameErrorText.setText("请正确填写群名字,最多16个字");
                nameErrorText.setVisibility(View.VISIBLE);
                return;
            }
            json.putPojo("groupName", name);
            nameErrorText.setVisibility(View.GONE);

            if (typeId == -1) {
                ToastUtil.show(GroupCreateActivity.this, "请选择一个类别");
                tagErrorText.setText("请选择一个类别");
                tagErrorText.setVisibility(View.VISIBLE);
                return;
            }
            json.putPojo("groupTypeId", typeId);
            tagErrorText.setVisibility(View.GONE);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("token", SettingUtil.getUserToken());

            // The description is sent as typed, untrimmed, and may be empty.
            json.putPojo("groupDesc", groupDescInput.getText().toString());
            // Collects the id of every selected label. The form needs at least one.
            List<Integer> temArray = new ArrayList();
            for (int i = 0; i < labelList.size(); i++) {
                if (labelList.get(i).isSelect()) {
                    temArray.add(labelList.get(i).getLabelId());
                }
            }
            if (temArray.size() == 0) {
                labelErrorText.setText("请正确选择标签");
                labelErrorText.setVisibility(View.VISIBLE);
                return;
            }
            labelErrorText.setVisibility(View.GONE);
            json.putPojo("groupLabelId", temArray);
            // With an avatar, the create post waits for the upload and uses backUrl as iconPath.
            // json is final so the callback can add that field after this method has returned.
            if (headFile != null && headFile.exists()) {
                HttpUtil.sendFileByOneToQCloud(headFile, new UploadCallback() {
                    @Override
                    public void onProgress(int number, long progress, long max) {
                    }

                    @Override
                    public void onFail() {
                        // An upload failure only hides the dialog. No group is posted, and the
                        // user can press create again.
                        showLoading(false);
                    }

                    @Override
                    public void onSuccess(List<UploadFileInfo> successList) {
                    }

                    @Override
                    public void onSuccess(String frontUrl, String backUrl) {
                        try {
                            json.putPojo("iconPath", backUrl);
                            // Posted only after a successful upload. The reply comes back as code
                            // 7 to handleCreateResponse.
                            HttpUtil.sendPostEncodeAndResultDecode(json.toJson(),
                                    "https://api.groupapp.example/api/app/v1/group/insertGroup", handler, 7, getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                json.putPojo("iconPath", "");
                HttpUtil.sendPostEncodeAndResultDecode(json.toJson(), "https://api.groupapp.example/api/app/v1/group/insertGroup", handler, 7, getTag());
            }

            // Both branches reach this line right after the work is started. The dialog is hidden
            // again by handleCreateResponse, the upload onFail path or handler case 0.
            showLoading(true);

        } catch (Exception e) {
            // Any exception in building the request is only logged, so the user gets no error
            // message.
            e.printStackTrace();
        }
    }

    /**
     * 请求标签数据
     */
    private void requestLabelTypes(String typeId) {
        try {
            JsonStore json = new JsonStore();
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // A null or empty typeId asks for both lists and replies with code 1. A category id
            // asks for that category's labels and replies with code 2; for example, picking type 5
            // sends typeId "5".
            if (typeId != null && !"".equals(typeId)) {
                json.putPojo("typeId", typeId);
            }
            json.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            if (typeId != null && !"".equals(typeId)) {
                HttpUtil.sendPostEncode(json.toJson(), "https://api.groupapp.example/api/app/v1/group/groupLabelType", handler, 2, getTag());
            } else {
                HttpUtil.sendPostEncode(json.toJson(), "https://api.groupapp.example/api/app/v1/group/groupLabelType", handler, 1, getTag());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles code 1: fills labelList and typeList, then builds both grids and their click
     * handlers. A missing list in the response becomes an empty list, so its grid shows no items.
     */
    private void handleInitData(String jsonString) {
        Gson gson = new Gson();
        JsonStore jsonStore = new JsonStore(jsonString);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List temData;
            if (jsonStore.getPojoValue("groupLabelList") == null) {
                temData = new ArrayList();
            } else {
                temData = (List) jsonStore.getPojoValue("groupLabelList");
            }
            try {
                // getPojoValue gives back untyped data. It is turned back into JSON and parsed
                // with a TypeToken to get typed GroupLabelEntity objects.
                labelList = gson.fromJson(gson.toJson(temData),
                        new TypeToken<List<GroupLabelEntity>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(GroupCreateActivity.this, R.string.data_load_error);
                // A parse failure stops here, before any adapter is set, so neither grid is
                // filled.
                return;
            }

            if (jsonStore.getPojoValue("groupTypeList") == null) {
                temData = new ArrayList();
            } else {
                temData = (List) jsonStore.getPojoValue("groupTypeList");
            }

            try {
                typeList = gson.fromJson(gson.toJson(temData),
                        new TypeToken<List<GroupTypeEntity>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(GroupCreateActivity.this, R.string.data_load_error);
                return;
            }


            typeAdapter = new GroupTypeLabelAdapter(GroupCreateActivity.this, typeList);
            typeGrid.setAdapter(typeAdapter);
            // Computes the grid's height from its items, so it has to follow setAdapter.
            GridViewUtility.setGridViewHeightBasedOnChildren(typeGrid, 3);
            // Single choice: marks only the tapped type as selected, clears the others, and
            // requests that type's labels. The labels then replace labelList through handler case
            // 2.
            typeGrid.setOnItemClickListener((parent, view, position, id) -> {
                for (int i = 0; i < typeList.size(); i++) {
                    if (i == position) {
                        GroupTypeEntity entity = typeList.get(i);
                        entity.setSelect(true);
                        requestLabelTypes(String.valueOf(entity.getTypeId()));
                    } else {
                        typeList.get(i).setSelect(false);
                    }
                    typeAdapter.notifyDataSetChanged();
                }
            });
            labelAdapter = new GroupLabelAdapter(GroupCreateActivity.this, labelList);
            labelGrid.setAdapter(labelAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(labelGrid, 3);
            // Labels work as multi-select: each tap toggles the flag that submitCreateGroup reads.
            labelGrid.setOnItemClickListener((parent, view, position, id) -> {
                GroupLabelEntity entity = labelList.get(position);
                entity.setSelect(!entity.isSelect());
                labelAdapter.notifyDataSetChanged();
            });
        } else {
            // Any other response code shows the server's note, and the grids stay empty.
            ToastUtil.show(GroupCreateActivity.this, jsonStore.getRtNote());
        }
    }

    /**
     * Hides the dialog first, whatever the result.
     */
    private void handleCreateResponse(String jsonString) {
        showLoading(false);
        JsonStore jsonStore = new JsonStore(jsonString);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            // Group id and name are read as strings and default to "" if the response lacks them.
            startActivity(GroupCreateSuccessActivity.getJumpIntent(GroupCreateActivity.this, jsonStore.getPojoTyped("groupId", ""),
                    jsonStore.getPojoTyped("groupName", "")));
            // Finishing means Back from the success screen does not return to the filled form.
            finish();
        } else {
            ToastUtil.show(GroupCreateActivity.this, jsonStore.getRtNote());
        }
    }

    /**
     * Handles code 2. It uses the same label parsing as handleInitData but leaves typeList and the
     * category grid as they are. The new adapter drops any earlier label picks.
     */
    private void handleLabelResponse(String jsonString) {
        Gson gson = new Gson();
        JsonStore jsonStore = new JsonStore(jsonString);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List temData;
            if (jsonStore.getPojoValue("groupLabelList") == null) {
                temData = new ArrayList();
            } else {
                temData = (List) jsonStore.getPojoValue("groupLabelList");
            }
            try {
                labelList = gson.fromJson(gson.toJson(temData),
                        new TypeToken<List<GroupLabelEntity>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(GroupCreateActivity.this, R.string.data_load_error);
                return;
            }
            labelAdapter = new GroupLabelAdapter(GroupCreateActivity.this, labelList);
            labelGrid.setAdapter(labelAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(labelGrid, 3);
            labelGrid.setOnItemClickListener((parent, view, position, id) -> {
                GroupLabelEntity entity = labelList.get(position);
                entity.setSelect(!entity.isSelect());
                labelAdapter.notifyDataSetChanged();
            });
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(GroupCreateActivity.this, R.string.user_permission_error);
            new LoginPopupWindow(GroupCreateActivity.this, true).show(submitButton);
        } else {
            ToastUtil.show(GroupCreateActivity.this, jsonStore.getRtNote());
        }
    }

    /**
     * Creates the dialog once and reuses it. Showing it while it is already visible does nothing,
     * and hiding it before it exists does nothing.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingMoreDialog2(GroupCreateActivity.this, R.style.dialog);
                loadingDialog.setTitle("正在创建，请稍等...");
            }
            if (loadingDialog.isShowing()) {
                return;
            }
            loadingDialog.show();
        } else {
            if (loadingDialog == null) {
                return;
            }
            loadingDialog.dismiss();
        }
    }


    /**
     * 显示修改头像的对话框
     */
    private void showChangePhotoDialog() {

        // Bottom sheet with two choices, pick from the gallery or take a photo. Each choice starts
        // the image picker and closes the sheet.
        BottomKeyDialog.Builder builder = new BottomKeyDialog.Builder(this);
        builder.setChooseButtonOnClickListner((dialog1, which) -> onChooseLocalPhoto(dialog1, which));
        builder.setTakePhotoButtonOnClickListner((dialog1, which) -> onTakePhoto(dialog1, which));
        Dialog dialog = builder.create();
        // Stretches the dialog window to the full screen width before it is shown.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void onChooseLocalPhoto(DialogInterface dialog, int which) {
        // Request code 3 is the local pick and 4 is the camera. onActivityResult treats both the
        // same way.
        DubRequests.pickAvatarFromActivity(this, 3);
        dialog.dismiss();
    }

    private void onTakePhoto(DialogInterface dialog, int which) {
        DubRequests.pickAvatarFromActivity(this, 4);
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's item result with data is handled. A cancelled pick leaves headFile and
        // the preview unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            switch (requestCode) {
                //选择头像
                case 3:
                case 4:
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images == null || images.isEmpty()) {
                        ToastUtil.showToast("图片选择失败!");
                    } else {
                        String path = images.get(0).path;
                        headFile = new File(path);
                        GlobalUtil.imageLoad(groupHeadImage, "file://" + headFile.getAbsolutePath(), false, false);
                    }

                    break;

            }
        }
    }
}
