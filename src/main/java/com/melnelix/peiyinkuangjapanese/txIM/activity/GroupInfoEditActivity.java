/*
 * Lets a user edit a chat group's name, description, avatar, category and labels, saves them on
 * the server, and copies the description and avatar to the IM group. onCreate reads the current
 * values from the launching Intent and fills the form. It then requests categories and labels; the
 * reply comes back through the shared handler with what 1, builds both grids, and preselects the
 * old category and labels. Choosing a category asks for that category's labels with what 2, which
 * replaces labelList. Picking an image sets photoFile. Saving checks the form and uploads it with
 * what 7; on success the IM group is updated, a RefreshGroupInfoEvent is posted and the screen
 * closes.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshGroupInfoEvent;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupLabelAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupTypeLabelAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.GroupLabelEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.GroupTypeEntity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.GridViewUtility;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.BottomKeyDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonPath;
import app.store.JsonStore;

/**
 * 编辑群相关信息
 */
public class GroupInfoEditActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private LinearLayout groupHeadLayout;
    private SelectableRoundedImageView groupHeadImage;
    private EditText groupNameEdit, groupDescEdit;
    private RelativeLayout submitLayout;
    private GridView typeGrid, labelGrid;
    private TextView nameErrorText, tagErrorText, labelErrorText;
    /**
     * Both lists stay null until the first label/category reply is parsed, and submitGroupUpdate
     * refuses to send while either is null; each entity's select flag is the only record of what
     * the user picked.
     */
    private List<GroupTypeEntity> typeList;
    private List<GroupLabelEntity> labelList;
    private GroupTypeLabelAdapter typeAdapter;
    private GroupLabelAdapter labelAdapter;
    /**
     * Filled from the Intent by getJumpData; oldGroupType is matched against category names, not
     * ids, when the grid is first built.
     */
    private String oldGroupName, oldGroupHead, oldGroupDesc, oldGroupType, groupId;
    /**
     * Raw list of Map entries, read only by handleLabelTypeResponse to preselect labels by their
     * "labelName" value.
     */
    private List oldLabelList;

    /**
     * Null until an image is picked in onActivityResult; it is then sent as the upload file when
     * saving.
     */
    private File photoFile;

    /**
     * The extra keys used here must match the ones getJumpData reads back; the old values only
     * prefill the form and preselect items.
     */
    public static Intent createIntent(Context context, String groupName, String groupHead, String groupDesc, List labelList, String groupType, String groupId) {
        Intent intent = new Intent(context, GroupInfoEditActivity.class);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupHead", groupHead);
        intent.putExtra("groupDesc", groupDesc);
        intent.putExtra("groupType", groupType);
        intent.putExtra("groupId", groupId);
        // The list must be Serializable at runtime or this cast throws. handleLabelTypeResponse
        // reads each entry as a Map with a "labelName" key, as GroupInfoActivity's labelMap holds it.
        intent.putExtra("oldLabelList", (Serializable) labelList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info_edit);
        getJumpData();
        setView();
        setListener();
        //http请求类别和标签
        requestLabelTypes(null);
    }

    /**
     * A null or empty id asks for the full category and label set and routes the reply to what 1.
     * Any other id adds typeId and routes the reply to what 2, which refreshes labels only. If
     * building the request throws, the exception is printed and no request is sent.
     */
    private void requestLabelTypes(String groupTypeId) {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (groupTypeId != null && !"".equals(groupTypeId)) {
                store.putPojo("typeId", groupTypeId);
            }
            store.putPojo("token", SettingUtil.getUserInfo(this.getApplicationContext()).getUserToken());
            if (groupTypeId == null || "".equals(groupTypeId)) {
                HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/group/groupLabelType", handler, 1, this.getTag());
            } else {
                HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/group/groupLabelType", handler, 2, this.getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: data loaded, category, labels, name, description. The first failed
     * check shows its message and returns before anything is sent, so later errors only appear
     * after earlier ones are fixed.
     */
    @SuppressLint("WrongConstant")
    private void submitGroupUpdate() {
        //检查输入内容
        int typeId = -1;
        try {
            if (typeList == null || labelList == null) {
                ToastUtil.show(this, R.string.data_load_error);
                return;
            }
            // The loop does not break, so if several types were flagged, the last selected one
            // wins; -1 means nothing is selected.
            for (int i = 0; i < typeList.size(); i++) {
                if (typeList.get(i).isSelect()) {
                    typeId = typeList.get(i).getTypeId();
                }
            }
            JsonStore store = new JsonStore();
            if (typeId != -1) {
                store.putPojo("groupTypeId", typeId);
                tagErrorText.setVisibility(View.GONE);
            } else {
                ToastUtil.show(this, "请选择一个类别");
                tagErrorText.setText("请选择一个类别");
                tagErrorText.setVisibility(View.VISIBLE);
                return;
            }
            int labelId;
            List<Integer> groupLabelIds = new ArrayList<>();
            // Ids are collected in grid order; at least one label must be selected.
            for (int i = 0; i < labelList.size(); i++) {
                if (labelList.get(i).isSelect()) {
                    labelId = labelList.get(i).getLabelId();
                    groupLabelIds.add(labelId);
                }
            }
            if (groupLabelIds.size() == 0) {
                labelErrorText.setText("请正确选择标签");
                labelErrorText.setVisibility(View.VISIBLE);
                return;
            } else {
                labelErrorText.setVisibility(View.GONE);
            }

            store.putPojo("groupLabelId", groupLabelIds);

            String groupName = groupNameEdit.getText().toString().trim();
            // Length is counted in UTF-8 bytes, not characters. For example, three Chinese
            // characters take 9 bytes, so 10 Chinese characters or 30 ASCII characters reach the
            // limit, which matches the error text. An empty or whitespace-only name trims to 0
            // bytes.
            int groupNameLength = groupName.getBytes("UTF-8").length;
            if (groupNameLength > 0 && groupNameLength <= 30) {
                store.putPojo("groupName", groupName);
                nameErrorText.setVisibility(View.GONE);
            } else {
                nameErrorText.setVisibility(View.VISIBLE);
                if (groupNameLength == 0) {
                    nameErrorText.setText("群名不能为空！");
                } else {
                    nameErrorText.setText("群名称过长【最多10个汉字或者30个字母、数字】");
                }
                return;
            }

            String groupDesc = groupDescEdit.getText().toString().trim();
            // Same byte rule with a 240-byte cap; an empty description passes and is sent as "".
            int groupDescLength = groupDesc.getBytes("UTF-8").length;
            if (groupDescLength > 240) {
                ToastUtil.showToast("群简介过长【最多80个汉字或者240个字母、数字】");
                return;
            }
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("groupDesc", groupDesc);
            store.putPojo("groupId", groupId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());

            // photoFile is null when no new avatar was picked. The reply comes back on the handler
            // as what 7.
            HttpUtil.sendFileEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/group/updateGroup", photoFile, handler, 7, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the category and label grids from the first reply. A missing groupLabelType,
     * groupLabelList or groupTypeList falls back to an empty container, so the grids get empty
     * data instead of failing on null.
     */
    private void handleLabelTypeResponse(String response) {
        Gson gson = new Gson();
        JsonStore jsonStore = new JsonStore(response);
        String rtCode = jsonStore.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            Map groupLabelType;
            if (jsonStore.getPojoValue("groupLabelType") == null) {
                groupLabelType = new HashMap();
            } else {
                groupLabelType = (Map) jsonStore.getPojoValue("groupLabelType");
            }
            List groupLabelList;
            if (groupLabelType.get("groupLabelList") == null) {
                groupLabelList = new ArrayList();
            } else {
                groupLabelList = (List) groupLabelType.get("groupLabelList");
            }
            //标签集合
            String path = JsonPath.toJson(groupLabelList);
            try {
                labelList = gson.fromJson(path, new TypeToken<List<GroupLabelEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.data_load_error);
                return;
            }
            List groupTypeList;
            if (groupLabelType.get("groupTypeList") == null) {
                groupTypeList = new ArrayList();
            } else {
                groupTypeList = (List) groupLabelType.get("groupTypeList");
            }
            //类别集合
            String typePath = JsonPath.toJson(groupTypeList);
            try {
                typeList = gson.fromJson(typePath, new TypeToken<List<GroupTypeEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.data_load_error);
                return;
            }
            // Preselection compares names with oldGroupType, so a category renamed on the server
            // will not be preselected.
            if (typeList != null) {
                for (GroupTypeEntity typeEntity : typeList) {
                    if (typeEntity.getTypeName().equals(oldGroupType)) {
                        typeEntity.setSelect(true);
                    }
                }
            }
            //类别adapter
            typeAdapter = new GroupTypeLabelAdapter(this, typeList);
            typeGrid.setAdapter(typeAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(typeGrid, 3);

            // A tap marks only the tapped category as selected and requests that category's
            // labels. The reply replaces labelList, so labels chosen before the switch are
            // dropped.
            typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (int k = 0; k < typeList.size(); k++) {
                        if (k == position) {
                            typeList.get(k).setSelect(true);
                            requestLabelTypes(String.valueOf(typeList.get(k).getTypeId()));
                        } else {
                            typeList.get(k).setSelect(false);
                        }
                        typeAdapter.notifyDataSetChanged();
                    }
                }
            });

            //选择已经有的标签
            for (int i = 0; i < oldLabelList.size(); i++) {
                for (GroupLabelEntity labelEntity : labelList) {
                    Map map = (Map) oldLabelList.get(i);
                    String oldLabelName = map.get("labelName") == null ? "" : map.get("labelName").toString();
                    if (labelEntity.getLabelName().equals(oldLabelName)) {
                        labelEntity.setSelect(true);
                    }
                }

            }

            //标签adapter
            labelAdapter = new GroupLabelAdapter(this, labelList);
            labelGrid.setAdapter(labelAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(labelGrid, 3);

            // A tap toggles the label's select flag, so any number of labels can be chosen;
            // submitGroupUpdate reads the flags back.
            labelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupLabelEntity bean = labelList.get(position);
                    bean.setSelect(!bean.isSelect());
                    labelAdapter.notifyDataSetChanged();
                }
            });
        } else {
            ToastUtil.show(this, jsonStore.getRtNote());
        }
    }

    /**
     * Handles the what 2 reply after a category change. It parses labels the same way as the first
     * load but leaves typeList alone, and it does not apply oldLabelList, so old labels are not
     * preselected again.
     */
    private void handleLabelListResponse(String response) {
        Gson gson = new Gson();
        JsonStore jsonStore = new JsonStore(response);
        String rtCode = jsonStore.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            Map groupLabelType;
            if (jsonStore.getPojoValue("groupLabelType") == null) {
                groupLabelType = new HashMap();
            } else {
                groupLabelType = (Map) jsonStore.getPojoValue("groupLabelType");
            }
            List groupLabelList;
            if (groupLabelType.get("groupLabelList") == null) {
                groupLabelList = new ArrayList();
            } else {
                groupLabelList = (List) groupLabelType.get("groupLabelList");
            }

            String path = JsonPath.toJson(groupLabelList);
            try {
                labelList = gson.fromJson(path, new TypeToken<List<GroupLabelEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.data_load_error);
                return;
            }

            // A new adapter and listener are bound because labelList now points to a new list
            // object.
            labelAdapter = new GroupLabelAdapter(this, labelList);
            labelGrid.setAdapter(labelAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(labelGrid, 3);

            labelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupLabelEntity bean = labelList.get(position);
                    bean.setSelect(!bean.isSelect());
                    labelAdapter.notifyDataSetChanged();
                }
            });
        } else {
            ToastUtil.show(this, jsonStore.getRtNote());
        }
    }

    /**
     * After the server accepts the update, the description and, when the server returns a
     * groupPath, the new avatar URL are written to the IM group. An empty groupPath leaves the IM
     * avatar unchanged.
     */
    private void handleUpdateResponse(String response) {
        JsonStore jsonStore = new JsonStore(response);
        String rtCode = jsonStore.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            String imagePath = jsonStore.getPojoTyped("groupPath", "");

            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.setGroupID(groupId);


            //修改群简介
            info.setIntroduction(groupDescEdit.getText().toString().trim());


            //修改群头像
            if (!TextUtils.isEmpty(imagePath)) {
                info.setFaceUrl(imagePath);
            }

            // The IM callbacks are posted to the handler, so the toasts, file deletion and finish
            // run on the handler's thread.
            V2TIMManager.getGroupManager().setGroupInfo(info, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    handler.post(() -> showUpdateSuccess());
                }

                @Override
                public void onError(int code, String desc) {
                    handler.post(() -> showUpdateFailedToast());

                }
            });
        } else {
            ToastUtil.show(this, jsonStore.getRtNote());
        }
    }

    /**
     * Created in a field initializer with no Looper argument, so it uses the thread that builds
     * the activity. The what values match the codes passed to HttpUtil: 0 means a network error, 1
     * the first load, 2 labels for a chosen category, 7 the update. Other values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    handleLabelTypeResponse(msg.obj.toString());
                    break;
                case 2:
                    handleLabelListResponse(msg.obj.toString());
                    break;
                case 7:
                    handleUpdateResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static because it touches no activity state.
     */
    private static void showUpdateFailedToast() {
        ToastUtil.showToast("修改群资料失败，请稍后重试!");
    }

    /**
     * Deletes the picked image file, then posts RefreshGroupInfoEvent(1) before closing so the
     * screen that listens for the event can reload the group data.
     */
    private void showUpdateSuccess() {
        ToastUtil.showToast("修改成功");
        if (photoFile != null) {
            photoFile.delete();
        }
        EventBus.getDefault().post(new RefreshGroupInfoEvent(1));
        finish();
    }

    /**
     * Must run before setView, which fills the form from these fields.
     */
    private void getJumpData() {
        Intent intent = getIntent();
        oldGroupName = intent.getStringExtra("groupName");
        oldGroupHead = intent.getStringExtra("groupHead");
        oldGroupDesc = intent.getStringExtra("groupDesc");
        oldGroupType = intent.getStringExtra("groupType");
        groupId = intent.getStringExtra("groupId");
        // Null if no list was put in the Intent.
        oldLabelList = (List) intent.getSerializableExtra("oldLabelList");
    }

    /**
     * Must run after setView, which assigns the views used here. Typing in the name field hides a
     * stale name error right away.
     */
    private void setListener() {
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        submitLayout.setOnClickListener(this);
        groupHeadLayout.setOnClickListener(this);
    }

    /**
     * Binds all views, then writes the old name and description into the edit fields and loads the
     * current avatar.
     */
    private void setView() {
        nameErrorText = (TextView) findViewById(R.id.tv_name_illegality);
        tagErrorText = (TextView) findViewById(R.id.tv_tag_illegality);
        labelErrorText = (TextView) findViewById(R.id.tv_label_illegality);

        groupNameEdit = (EditText) findViewById(R.id.et_group_name);
        groupHeadLayout = (LinearLayout) findViewById(R.id.ll_group_head);
        groupHeadImage = (SelectableRoundedImageView) findViewById(R.id.iv_group_head);
        groupDescEdit = (EditText) findViewById(R.id.et_group_detail);

        TextView titleTt = (TextView) findViewById(R.id.titleTt);
        typeGrid = (GridView) findViewById(R.id.gv_type);
        labelGrid = (GridView) findViewById(R.id.gv_tag);

        titleTt.setText("修改群资料");

        submitLayout = (RelativeLayout) findViewById(R.id.rl_btn);
        // The save button's label is a TextView built in code and added to the submit layout.
        TextView stext = new TextView(this);
        stext.setTextSize(16);
        stext.setText("保存");
        stext.setTextColor(getResources().getColor(R.color.black_000832));
        submitLayout.addView(stext);

        groupNameEdit.setText(oldGroupName);
        groupDescEdit.setText(oldGroupDesc);
        // Moves the cursor to the end of the prefilled description.
        GeneralUtils.setSelectionToEnd(groupDescEdit);
        // oldGroupHead is treated as a relative path appended to the media host.
        GlobalUtil.imageLoad(groupHeadImage, "https://media.dubbing.example" + oldGroupHead);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group_head:
                //修改群头像
                showChangePhotoDialog();
                break;
            case R.id.rl_btn:
                //请求接口提交保存
                submitGroupUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * 显示选择照片的dialog
     */
    private void showChangePhotoDialog() {
        // Choose uses request code 3 and take photo uses 4; both results arrive in
        // onActivityResult, which accepts only these two codes.
        BottomKeyDialog.Builder builder = new BottomKeyDialog.Builder(this);
        builder.setChooseButtonOnClickListner(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DubRequests.pickAvatarFromActivity(GroupInfoEditActivity.this, 3);
                dialog.dismiss();
            }
        });
        builder.setTakePhotoButtonOnClickListner(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DubRequests.pickAvatarFromActivity(GroupInfoEditActivity.this, 4);
                dialog.dismiss();
            }
        });
        BottomKeyDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results carrying the image picker's result code for request 3 or 4;
        // cancellations and other results are ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && (requestCode == 3 || requestCode == 4)) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images == null || images.isEmpty()) {
                ToastUtil.showToast("图片选择失败!");
                return;
            }

            photoFile = new File(images.get(0).path);
            GlobalUtil.imageLoad(groupHeadImage, "file://" + photoFile.getAbsolutePath(), false, false);
        }
    }
}
