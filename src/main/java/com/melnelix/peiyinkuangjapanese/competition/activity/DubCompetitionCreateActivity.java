/*
 * Collects the settings for a new dubbing competition, uploads its cover and award images, and
 * then submits the whole form as one JSON request. Per-group data lives in groupMap, keyed by tab
 * position: key 0 alone in single-group mode, keys 0 to 2 when grouping is on. The award,
 * certificate and video screens report back through EventBus handlers, which write into the group
 * of the selected tab. Video picks pass through the static TaskSelectVideoUtil.videoList.
 * Submitting runs createCompetition's checks and a confirmation dialog, then uploadFiles, whose
 * result reaches messageHandler as message 5; that stores the returned URLs and calls
 * postCompetition. Uploaded files are matched back to their source only by an MD5 name, so the
 * names built before upload must be rebuilt identically afterwards.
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import c1.d_2;

import com.androidkun.xtablayout.XTabLayout;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.PickerImageLoader;
import com.melnelix.peiyinkuangjapanese.base.event.AddAwardInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.event.AddCertificateInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionEvent;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.competition.modle.AwardInfo;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.CustomDatePicker;

import callback.UploadCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.GroupData;

import network.ApiResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DubCompetitionCreateActivity extends BaseWhiteStatusActivity implements
        View.OnClickListener {

    private AppCompatImageView ivCover;

    private TextView tvUploadCover;

    private RelativeLayout rlAddCover;

    private TextView tvChangeCover;

    private EditText edtCompetitionName;

    private EditText edtSponsor;

    private EditText edtCompetitionDesc;

    private TextView tvDescLength;

    private LinearLayout llPraiseScores;

    private LinearLayout llJudgeScores;

    private TextView tvScoreDesc;

    private EditText edtCompetitionRule;

    private TextView tvRuleLength;

    private LinearLayout llOneWorks;

    private LinearLayout llTwoWorks;

    private TextView tvSelectTimeBegin;

    private TextView tvTimeBegin;

    private LinearLayout llSelectTimeBeginAfter;

    private LinearLayout llSelectTimeBegin;

    private TextView tvSelectTimeEnd;

    private TextView tvTimeEnd;

    private LinearLayout llSelectTimeEndAfter;

    private LinearLayout llSelectTimeEnd;

    private Switch shCompetitionGrouping;

    private LinearLayout llLayoutParent;

    private XTabLayout tabLayout;

    private TextView tvVideoCount;

    private LinearLayout llCheckVideo;

    private TextView tvSetAward;

    private LinearLayout llCheckAward;

    private TextView tvSetMedal;

    private LinearLayout llCheckMedal;

    private TextView tvCreate;

    /**
     * Row around the grouping switch; onClick flips the switch from here and builds or tears down
     * the group tabs.
     */
    private View rlCompetitionGrouping;

    private NestedScrollView scrollView;
    /**
     * Created with no looper argument while the activity is constructed on the main thread, so
     * messages posted here from upload callbacks are handled on the main thread. Codes: 1 carries
     * the submit response text, 0 ends a failed request, 5 carries the uploaded file list from
     * uploadFiles, and 4 carries a JSON upload result with fileName and filePath entries.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Loading is hidden before parsing, so it closes on both success and failure.
                    showLoading(false, "");
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
                        ToastUtil.showToast("创建成功!");
                        // CompetitionEvent(2) is posted before finish(), so other subscribers can
                        // react to the new competition. On failure the screen stays open with all
                        // input kept for another try.
                        EventBus.c().l(new CompetitionEvent(2));
                        finish();
                    } else {
                        ToastUtil.showToast("创建失败!");
                    }
                    break;
                }
                case 0:
                    // Ends the attempt with a retry toast; the form and groupMap are left
                    // untouched.
                    showLoading(false, "");
                    ToastUtil.showToast("请求失败，请重试!");
                    break;
                case 5:
                    // msg.obj is typed Object, so only a List is processed here; anything else is
                    // ignored.
                    if (msg.obj instanceof List<?>) {
                        List<UploadFileInfo> list = (List<UploadFileInfo>) msg.obj;
                        for (UploadFileInfo uploadFileInfo : list) {
                            // Each entry carries the name it was uploaded under, built in
                            // createCompetition as MD5(coverPath) for the cover or MD5(imageUrl +
                            // groupKey) for an award image. That name is the only link back to its
                            // source.
                            String fileName = uploadFileInfo.getFileName();
                            String filePath = uploadFileInfo.getAccessUrl();
                            //比赛封面
                            if (fileName.equals(MD5Util.getStringMD5(coverPath))) {
                                // The cover's remote URL is sent later as posterPath.
                                coverUrl = filePath;
                            } else {
                                //奖项图片
                                for (Map.Entry<Integer, GroupData> entry : groupMap.entrySet()) {
                                    for (AwardInfo eventData : entry.getValue().getAwardList()) {
                                        if (fileName.equals(MD5Util.getStringMD5(eventData.getImageUrl() + entry.getKey()))) {
                                            // The uploaded URL is kept in the award's date field.
                                            // postCompetition reads it back as awardPath. Every
                                            // award of this group with the same image takes it.
                                            // The same file in another group has a different name
                                            // and cannot match here.
                                            eventData.setDate(filePath);
                                        }
                                    }
                                }
                            }
                        }
                        // postCompetition runs once, after every returned entry has been matched,
                        // so all URLs are in place when the request body is built.
                        postCompetition();
                    }
                    break;
                case 4:
                    //文件上传结果
                    if (msg.obj != null) {
                        // Same matching as code 5, but the list comes from a JSON response. A null
                        // obj does nothing, and a non-success code hides loading with a failure
                        // toast.
                        ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
                            List<Map<String, Object>> list = apiResponse.getList();
                            for (int i = 0; i < list.size(); i++) {
                                Map<String, Object> map = list.get(i);
                                // A missing fileName or filePath falls back to an empty string
                                // instead of null, so the equals checks below can't throw.
                                String fileName = map.get("fileName") == null ? "" : (String) map.get("fileName");
                                String filePath = map.get("filePath") == null ? "" : (String) map.get("filePath");
                                //比赛封面
                                if (fileName.equals(MD5Util.getStringMD5(coverPath))) {
                                    coverUrl = filePath;
                                } else {
                                    //奖项图片
                                    for (Map.Entry<Integer, GroupData> entry : groupMap.entrySet()) {
                                        for (AwardInfo eventData : entry.getValue().getAwardList()) {
                                            if (fileName.equals(MD5Util.getStringMD5(eventData.getImageUrl() + entry.getKey()))) {
                                                eventData.setDate(filePath);
                                            }
                                        }
                                    }
                                }
                            }

                            // Called only on a success code, after all entries have been applied.
                            postCompetition();
                        } else {
                            //发送失败
                            ToastUtil.showToast("创建失败，请稍候重试~");
                            showLoading(false, "");

                        }
                    }
                    break;
            }
        }
    };

    /**
     * Created lazily by showLoading and reused for both the upload and the submit phases.
     */
    private LoadingMoreDialog2 dialog;

    /**
     * Local path of the chosen cover. Submission is blocked while it is empty, and its MD5 both
     * names the cover upload and identifies the returned entry.
     */
    private String coverPath;

    //用户最终提交的分组信息
    private Map<Integer, GroupData> groupMap = new HashMap<>();

    //比赛开始时间
    private long beginTime = 0;

    //比赛结束时间
    private long endTime = 0;

    //封面地址
    private String coverUrl;

    /**
     * True while grouping is on. Award, medal and video updates then go to the group at the
     * selected tab position instead of key 0.
     */
    private boolean isCheck = false;

    /**
     * A null context is ignored and no screen opens.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DubCompetitionCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(false);
        setContentView(R.layout.activity_dub_competition_create);
        // The static video list is cleared on open and again on destroy, so selections left from
        // earlier use don't carry into this form.
        TaskSelectVideoUtil.videoList.clear();

        initView();

        setListener();

        // Registration comes after initView, because every subscriber method writes to views bound
        // there.
        EventBus.c().q(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops award, medal and video events from reaching a destroyed screen.
        EventBus.c().u(this);
        TaskSelectVideoUtil.videoList.clear();
        try {
            p1.d_2.l().c();
            p1.d_2.l().b();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every click is routed to onClick, which dispatches on the view id.
     */
    private void setListener() {
        tvUploadCover.setOnClickListener(this);
        tvChangeCover.setOnClickListener(this);
        llPraiseScores.setOnClickListener(this);
        llJudgeScores.setOnClickListener(this);
        llOneWorks.setOnClickListener(this);
        llTwoWorks.setOnClickListener(this);
        rlCompetitionGrouping.setOnClickListener(this);
        llCheckVideo.setOnClickListener(this);
        llCheckAward.setOnClickListener(this);
        llCheckMedal.setOnClickListener(this);

        llSelectTimeBegin.setOnClickListener(this);
        llSelectTimeEnd.setOnClickListener(this);
        tvCreate.setOnClickListener(this);

        edtCompetitionDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refreshes the counter on every edit, for example "57/1000" after 57 characters.
                tvDescLength.setText(s.length() + "/" + 1000);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtCompetitionRule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvRuleLength.setText(s.length() + "/" + 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the scroll area hides the keyboard.
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so scrolling still works.
                return false;
            }
        });
    }


    /**
     * 赛制变为单组模式
     */
    private void disableGroup() {
        //关闭分组
        isCheck = false;
        llLayoutParent.setVisibility(View.GONE);
        // The tabs are cleared before the grouping layout is removed, so a later enableGroup
        // starts with a fresh layout and tabs.
        tabLayout.Y();
        llLayoutParent.removeAllViews();
        // The labels now show group 0's values, the only group kept.
        refreshGroupStats(0);
        //map集合清除，只保留第一个分组
        Collection<GroupData> c = groupMap.values();
        if (c.size() > 1) {
            // The bound is read once from the live values view. With keys 0 to 2 this removes 2
            // and then 1, keeping group 0 with its name, videos, awards and medal count.
            for (int i = c.size() - 1; i > 0; i--) {
                groupMap.remove(i);
            }
        }
    }

    /**
     * 赛制变为分组模式
     */
    private void enableGroup() {
        //开启分组
        isCheck = true;
        llLayoutParent.setVisibility(View.VISIBLE);
        // Passing llLayoutParent as root attaches the inflated layout to it, and the returned view
        // is that parent; the new children are then looked up inside it.
        View layout = View.inflate(this, R.layout.layout_competition_grouping, llLayoutParent);
        tabLayout = layout.findViewById(R.id.tab);
        TextView tvAddGroup = layout.findViewById(R.id.tv_add_group);
        EditText edtInput = layout.findViewById(R.id.edt_input);
        TextView tvDelete = layout.findViewById(R.id.tv_delete);

        tabLayout.F(tabLayout.W().t("默认分组1"));
        tabLayout.F(tabLayout.W().t("默认分组2"));
        // Key 0 already exists from initView and may still hold data from single mode, so only key
        // 1 is created for the second tab.
        groupMap.put(1, new GroupData());

        tabLayout.setOnTabSelectedListener(new XTabLayout.d_2() {
            @Override
            public void c(XTabLayout.g_2 tab) {

            }

            @Override
            public void b(XTabLayout.g_2 tab) {

            }

            @Override
            public void a(XTabLayout.g_2 tab) {
                int position = tab.j();
                // Skips tab positions that have no group entry yet.
                if (position >= groupMap.size()) {
                    return;
                }
                // Setting the text fires the input's watcher, which writes the same name back into
                // the selected group.
                edtInput.setText(groupMap.get(position).getGroupName());
                GeneralUtils.setSelectionToEnd(edtInput);
                refreshGroupStats(position);
            }
        });

        // A third group can be added only once. The add button stays hidden until a delete, so at
        // most keys 0 to 2 exist, and the new tab is selected.
        tvAddGroup.setOnClickListener(v -> {
            tvAddGroup.setVisibility(View.GONE);
            tabLayout.F(tabLayout.W().t("默认分组"));
            groupMap.put(2, new GroupData());
            tabLayout.V(2).o();
            tvDelete.setEnabled(true);
        });

        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int current = tabLayout.getSelectedTabPosition();
                // Every edit, including clearing to empty, is stored in the selected group. The
                // tab title changes only for non-empty text, so a cleared input leaves the old
                // title on the tab while the name is empty, which createCompetition rejects.
                groupMap.get(current).setGroupName(s.toString());
                if (s.length() == 0) {
                    return;
                }
                tabLayout.V(current).t(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Delete is enabled only after a third group is added, so it always starts from keys 0 to
        // 2 and leaves two groups.
        tvDelete.setOnClickListener(v -> {
            int current = tabLayout.getSelectedTabPosition();
            tabLayout.Z(current);
            groupMap.remove(current);
            // Keys are shifted down so they stay equal to tab positions. Deleting position 0 moves
            // old 1 to 0 and old 2 to 1, deleting 1 moves old 2 to 1, and deleting 2 needs no
            // shift and selects tab 1.
            if (current == 2) {
                tabLayout.V(1).o();
            } else {
                //后面的分组前移
                if (current == 0) {
                    groupMap.put(0, groupMap.get(1));
                    groupMap.remove(1);
                    groupMap.put(1, groupMap.get(2));
                    groupMap.remove(2);
                } else if (current == 1) {
                    groupMap.put(1, groupMap.get(2));
                    groupMap.remove(2);
                }
                tabLayout.V(current).o();
            }

            // Reloads the input and labels from whichever group is now selected.
            edtInput.setText(groupMap.get(tabLayout.getSelectedTabPosition()).getGroupName());
            GeneralUtils.setSelectionToEnd(edtInput);
            refreshGroupStats(tabLayout.getSelectedTabPosition());
            // With two groups left, delete is disabled and add becomes available again.
            tvDelete.setEnabled(false);
            tvAddGroup.setVisibility(View.VISIBLE);
        });
        // Disabled until a third group exists.
        tvDelete.setEnabled(false);

    }

    /**
     * 刷新分组的视频、奖项和奖牌显示
     */
    private void refreshGroupStats(int key) {
        // Reads the group at key, which must exist in groupMap. For example, 3 videos show "3/50"
        // and 2 awards show "已设置(2项)".
        int videoCount = groupMap.get(key).getVideoList().size();
        if (videoCount == 0) {
            tvVideoCount.setSelected(false);
            tvVideoCount.setText("未设置");
        } else {
            tvVideoCount.setSelected(true);
            tvVideoCount.setText(videoCount + "/50");
        }
        int awardCount = groupMap.get(key).getAwardList().size();
        if (awardCount == 0) {
            tvSetAward.setSelected(false);
            tvSetAward.setText("非必填");
        } else {
            tvSetAward.setSelected(true);
            tvSetAward.setText("已设置(" + awardCount + "项)");
        }
        String medalCount = groupMap.get(key).getMedalCount();
        // A medal count that is null, empty or "0" all show as unset.
        if (!TextUtils.isEmpty(medalCount) && !"0".equals(medalCount)) {
            tvSetMedal.setSelected(true);
            tvSetMedal.setText("已设置(" + medalCount + "张)");
        } else {
            tvSetMedal.setSelected(false);
            tvSetMedal.setText("非必填");
        }
    }

    /**
     * 创建比赛
     */
    private void createCompetition() {
        //封面有没有
        if (TextUtils.isEmpty(coverPath)) {
            // Checks run in form order and stop at the first gap, with a toast and, where a field
            // exists, focus or a scroll to it.
            ToastUtil.showToast("请上传大赛封面!");
            scrollView.scrollTo(0, 0);
            return;
        }

        //比赛名称
        String name = edtCompetitionName.getText().toString().trim();
        // The name is trimmed before the 1 to 20 character check, so surrounding spaces don't
        // count.
        if (TextUtils.isEmpty(name) || name.length() > 20) {
            ToastUtil.showToast("请填写大赛名称，20字以内");
            edtCompetitionName.requestFocus();
            return;
        }
        //主办方
        String sponsor = edtSponsor.getText().toString().trim();
        if (TextUtils.isEmpty(sponsor)) {
            ToastUtil.showToast("请填写组织或单位名称");
            edtSponsor.requestFocus();
            return;
        }

        //介绍内容
        String content = edtCompetitionDesc.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请填写介绍内容");
            edtCompetitionDesc.requestFocus();
            return;
        }

        //注意事项
        String issue = edtCompetitionRule.getText().toString().trim();
        if (TextUtils.isEmpty(issue)) {
            ToastUtil.showToast("请填写须知内容");
            edtCompetitionRule.requestFocus();
            return;
        }

        //选择打分方式
        if (!llPraiseScores.isSelected() && !llJudgeScores.isSelected()) {
            // selectExclusive lets neither pair be cleared once chosen, so these checks only fail
            // before a first choice.
            ToastUtil.showToast("请选择一种打分方式!");
            return;
        }

        // 选择数量
        if (!llOneWorks.isSelected() && !llTwoWorks.isSelected()) {
            ToastUtil.showToast("请选择参赛作品数量!");
            return;
        }

        //开始时间
        if (beginTime == 0) {
            // 0 means not picked. onBeginTimePicked can reset endTime to 0 when a new start makes
            // the old end invalid.
            ToastUtil.showToast("请选择大赛开始时间!");
            return;
        }

        //结束时间
        if (endTime == 0) {
            ToastUtil.showToast("请选择大赛结束时间!");
            return;
        }

        //校验每个分组的正确性
        for (GroupData userChoice : groupMap.values()) {
            // Group names are required only in grouping mode; in single mode postCompetition
            // substitutes a default name. Every group needs at least one video, while awards and
            // medals stay optional.
            if (TextUtils.isEmpty(userChoice.getGroupName()) && isCheck) {
                ToastUtil.showToast("请填写分组的名称!");
                return;
            } else if (userChoice.getVideoList().size() == 0) {
                ToastUtil.showToast(isCheck ? ("请选择分组'" + userChoice.getGroupName() + "'的比赛视频!") : "请选择比赛视频!");
                return;
            }
        }

        // Uploads start only after confirmation; choosing to keep editing leaves everything
        // unchanged.
        GeneralUtils.showToastDialog(this, "操作提示", "确定提交创建大赛申请?", "再编辑一下", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //将所有的图片路径集合起来
                List<UploadFileInfo> fileInfoList = new ArrayList<>();
                //添加封面图路径
                fileInfoList.add(new UploadFileInfo(MD5Util.getStringMD5(coverPath), coverPath));
                //添加获奖照片
                for (Map.Entry<Integer, GroupData> entry : groupMap.entrySet()) {
                    List<AwardInfo> awardList = entry.getValue().getAwardList();
                    for (AwardInfo eventData : awardList) {
                        String imageUrl = eventData.getImageUrl();
                        // The group key suffix gives the same image used in two groups two
                        // different names, so each group's awards get their own URL back.
                        UploadFileInfo fileInfo = new UploadFileInfo(MD5Util.getStringMD5(imageUrl + entry.getKey()), imageUrl);
                        fileInfoList.add(fileInfo);
                    }
                }
                // The cover is always first in the list, followed by award images group by group.
                uploadFiles(fileInfoList);
            }
        });

    }

    /**
     * 上传所有的照片
     */
    private void uploadFiles(List<UploadFileInfo> fileInfoList) {
        // Loading stays visible through both the upload and the submit; only the failure paths or
        // the submit response hide it.
        showLoading(true, "正在处理...");
        HttpUtil.sendFileByMoreToQCloud(fileInfoList, new UploadCallback() {
            @Override
            public void onFail() {
                // Nothing is stored on failure, so the user can confirm again and the full list is
                // rebuilt and uploaded.
                ToastUtil.showToast("创建失败，请稍候重试~");
                showLoading(false, "");
            }

            // Per-file results are ignored; processing continues only from the list callback
            // below.
            @Override
            public void onSuccess(String fileName, String filePath) {

            }

            @Override
            public void onProgress(int pro, long complete, long target) {
            }

            @Override
            public void onSuccess(List<UploadFileInfo> fileInfoList) {
                // Posting to messageHandler moves the URL matching and the submit onto the main
                // thread.
                messageHandler.sendMessage(messageHandler.obtainMessage(5, fileInfoList));
            }


        });

    }

    /**
     * 上传比赛数据
     */
    private void postCompetition() {
        // Rereads the text fields instead of reusing the values checked in createCompetition,
        // trimming them the same way.
        showLoading(true, "正在上传数据...");
        try {
            //比赛名称
            String name = edtCompetitionName.getText().toString().trim();
            //主办方
            String sponsor = edtSponsor.getText().toString().trim();
            //介绍内容
            String content = edtCompetitionDesc.getText().toString().trim();
            //注意事项
            String issue = edtCompetitionRule.getText().toString().trim();

            ApiResponse post = new ApiResponse();
            // token
            post.put("token", SettingUtil.getUserToken());
            // The selected layouts map directly to flags below: judgeRule is 1 for judge scoring,
            // otherwise 0, and dubCountLimit is 2 for two works, otherwise 1.
            post.put("currentTime", System.currentTimeMillis());
            //比赛名
            post.put("competitionName", name);
            //封面地址
            post.put("posterPath", coverUrl);
            //主办方
            post.put("sponsor", sponsor);
            //开始时间
            post.put("beginTime", beginTime);
            //结束时间
            post.put("endTime", endTime);
            //介绍内容
            post.put("competitionDesc", content);
            //注意事项
            post.put("competitionRule", issue);
            //打分机制
            post.put("judgeRule", llJudgeScores.isSelected() ? 1 : 0);
            //数量要求
            post.put("dubCountLimit", llTwoWorks.isSelected() ? 2 : 1);

            List<Map<String, Object>> groupList = new ArrayList<>();

            for (GroupData choice : groupMap.values()) {
                List<Map<String, Object>> list = new ArrayList<>();
                // The award level follows list order: the first award is level 1, the second level
                // 2, and so on.
                for (int i = 0; i < choice.getAwardList().size(); i++) {
                    AwardInfo awardInfo = choice.getAwardList().get(i);
                    Map<String, Object> data = new HashMap<>();
                    //奖项名称
                    data.put("awardName", awardInfo.getTitle());
                    //奖项介绍
                    data.put("awardDesc", awardInfo.getName());
                    //奖励个数
                    data.put("awardCount", awardInfo.getRank());
                    //奖励等级，从1开始
                    data.put("awardLevel", i + 1);
                    //上传后返回的Url
                    data.put("awardPath", awardInfo.getDate());
                    list.add(data);
                }
                // Video ids are parsed from strings to int. A non-numeric id, or a non-numeric
                // medal count below, throws, and the catch at the end turns that into a failure
                // toast with loading hidden.
                int[] integer = new int[choice.getVideoList().size()];
                for (int i = 0; i < choice.getVideoList().size(); i++) {
                    SelectedVideo video = choice.getVideoList().get(i);
                    integer[i] = Integer.parseInt(video.getVideoId());
                }

                Map<String, Object> groupData = new HashMap<>();
                //分组名称
                groupData.put("groupName", TextUtils.isEmpty(choice.getGroupName()) ? "默认分组" : choice.getGroupName());
                //分组奖牌个数
                groupData.put("medalCount", TextUtils.isEmpty(choice.getMedalCount()) ? 0 : Integer.parseInt(choice.getMedalCount()));
                //比赛视频ID
                groupData.put("videoIds", integer);
                // The awards key is left out of a group that has no awards.
                if (!list.isEmpty()) {
                    groupData.put("awards", list);
                }

                groupList.add(groupData);
            }

            // One entry per group, with videoIds as an int array and optional awards.
            post.setList(groupList);

            // messageHandler receives the response under code 1, and the request carries
            // getRequestTag().
            HttpUtil.sendPostEncode(post.toJsonString(), "https://api.dubbing-app.example/api/app/v1/dubCompetition/competitionSubmit", messageHandler, 1, getRequestTag());

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("上传数据:" + e.toString());
            //发送失败
            showLoading(false, "");

            ToastUtil.show(this, "创建失败，请重试!");
        }
    }

    private void initView() {
        ivCover = (AppCompatImageView) findViewById(R.id.iv_cover);
        tvUploadCover = (TextView) findViewById(R.id.tv_upload_cover);
        rlAddCover = (RelativeLayout) findViewById(R.id.rl_add_cover);
        tvChangeCover = (TextView) findViewById(R.id.tv_change_cover);
        edtCompetitionName = (EditText) findViewById(R.id.edt_competition_name);
        edtSponsor = (EditText) findViewById(R.id.edt_sponsor);
        edtCompetitionDesc = (EditText) findViewById(R.id.edt_competition_desc);
        tvDescLength = (TextView) findViewById(R.id.tv_desc_length);
        llPraiseScores = (LinearLayout) findViewById(R.id.ll_praise_scores);
        llJudgeScores = (LinearLayout) findViewById(R.id.ll_judge_scores);
        tvScoreDesc = (TextView) findViewById(R.id.tv_score_desc);
        edtCompetitionRule = (EditText) findViewById(R.id.edt_competition_rule);
        tvRuleLength = (TextView) findViewById(R.id.tv_rule_length);
        llOneWorks = (LinearLayout) findViewById(R.id.ll_one_works);
        llTwoWorks = (LinearLayout) findViewById(R.id.ll_two_works);
        tvSelectTimeBegin = (TextView) findViewById(R.id.tv_select_time_begin);
        tvTimeBegin = (TextView) findViewById(R.id.tv_time_begin);
        llSelectTimeBeginAfter = (LinearLayout) findViewById(R.id.ll_select_time_begin_after);
        llSelectTimeBegin = (LinearLayout) findViewById(R.id.ll_select_time_begin);
        tvSelectTimeEnd = (TextView) findViewById(R.id.tv_select_time_end);
        tvTimeEnd = (TextView) findViewById(R.id.tv_time_end);
        llSelectTimeEndAfter = (LinearLayout) findViewById(R.id.ll_select_time_end_after);
        llSelectTimeEnd = (LinearLayout) findViewById(R.id.ll_select_time_end);
        shCompetitionGrouping = (Switch) findViewById(R.id.sh_competition_grouping);
        llLayoutParent = (LinearLayout) findViewById(R.id.ll_layout_parent);
        tvVideoCount = (TextView) findViewById(R.id.tv_video_count);
        llCheckVideo = (LinearLayout) findViewById(R.id.ll_check_video);
        tvSetAward = (TextView) findViewById(R.id.tv_set_award);
        llCheckAward = (LinearLayout) findViewById(R.id.ll_check_award);
        tvSetMedal = (TextView) findViewById(R.id.tv_set_medal);
        llCheckMedal = (LinearLayout) findViewById(R.id.ll_check_medal);
        tvCreate = (TextView) findViewById(R.id.tv_create);
        rlCompetitionGrouping = findViewById(R.id.rl_competition_grouping);
        scrollView = (NestedScrollView) findViewById(R.id.scroll);
        View backRl = findViewById(R.id.backRl);
        TextView titleTt = findViewById(R.id.titleTt);

        titleTt.setText("创建大赛");
        // Key 0 always exists. Single-group mode uses only this key, and enableGroup adds the
        // others.
        groupMap.put(0, new GroupData());

        //这里设置图片宽高比为 2:1
        LayoutUtils.setLayoutHeight(findViewById(R.id.fl_pic), ScreenUtils.getScreenWidth() / 2);

        backRl.setOnClickListener(this);
    }

    /**
     * Only result code 1004 for request 7, the cover picker started in onClick, is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //封面图片选择返回
        switch (resultCode) {
            case 1004:

                if (data != null && requestCode == 7) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null && !images.isEmpty()) {
                        // The first returned image becomes the cover. The change button replaces
                        // the add area, so later picks go through the same path.
                        coverPath = images.get(0).path;
                        //封面图片
                        GlobalUtil.displayFromSDCard(ivCover, coverPath);
                        rlAddCover.setVisibility(View.GONE);
                        tvChangeCover.setVisibility(View.VISIBLE);
                        scrollView.scrollTo(0, 0);
                    }

                }
                break;
        }


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAwardInfoEvent(AddAwardInfoEvent event) {
        // Like the other event handlers, this targets the selected tab's group when grouping is
        // on, otherwise group 0.
        int key = 0;
        if (isCheck) {
            key = tabLayout.getSelectedTabPosition();
        }
        // Null data means every award was removed; otherwise the group's list is replaced, not
        // appended to.
        if (event.getData() == null) {
            groupMap.get(key).getAwardList().clear();
            tvSetAward.setSelected(false);
            tvSetAward.setText("非必填");
        } else {
            groupMap.get(key).getAwardList().clear();
            groupMap.get(key).getAwardList().addAll(event.getData());
            tvSetAward.setSelected(true);
            tvSetAward.setText("已设置(" + groupMap.get(key).getAwardList().size() + "项)");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddCertificateInfoEvent(AddCertificateInfoEvent event) {
        int key = 0;
        if (isCheck) {
            key = tabLayout.getSelectedTabPosition();
        }

        // The count is stored as given. Here only "0" shows the unset label, while
        // refreshGroupStats also treats empty as unset.
        groupMap.get(key).setMedalCount(event.getCount());
        if ("0".equals(event.getCount())) {
            tvSetMedal.setSelected(false);
            tvSetMedal.setText("非必填");
        } else {
            tvSetMedal.setSelected(true);
            tvSetMedal.setText("已设置(" + groupMap.get(key).getMedalCount() + "张)");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        // The size is read from the shared list that the selection screen left behind; for
        // example, 12 picks show "12/50".
        int size = TaskSelectVideoUtil.videoList.size();
        int key = 0;
        if (isCheck) {
            key = tabLayout.getSelectedTabPosition();
        }
        // The group's previous videos are replaced entirely by the shared list's contents.
        groupMap.get(key).getVideoList().clear();
        groupMap.get(key).getVideoList().addAll(TaskSelectVideoUtil.videoList);
        if (size == 0) {
            tvVideoCount.setSelected(false);
            tvVideoCount.setText("未设置");
        } else {
            tvVideoCount.setSelected(true);
            tvVideoCount.setText(size + "/" + 50);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_upload_cover || id == R.id.tv_change_cover) {
            configureImagePicker();
            d_2.l().M(1);
            Intent intent = new Intent(this, ImageGridActivity.class);
            // Request code 7 is the one onActivityResult checks for the cover.
            startActivityForResult(intent, 7);

        } else if (id == R.id.ll_praise_scores) {
            selectExclusive(llPraiseScores, llJudgeScores);
            // tvScoreDesc's selected state follows judge scoring: selected for judges, cleared for
            // praise.
            tvScoreDesc.setSelected(false);
        } else if (id == R.id.ll_judge_scores) {
            selectExclusive(llJudgeScores, llPraiseScores);
            tvScoreDesc.setSelected(true);
        } else if (id == R.id.ll_one_works) {
            selectExclusive(llOneWorks, llTwoWorks);
        } else if (id == R.id.ll_two_works) {
            selectExclusive(llTwoWorks, llOneWorks);
        } else if (id == R.id.rl_competition_grouping) {
            // The row flips the switch itself. Switching on builds two tabs and group 1, and
            // switching off drops every group but 0.
            if (shCompetitionGrouping.isChecked()) {
                shCompetitionGrouping.setChecked(false);
                //隐藏掉分组
                disableGroup();

            } else {
                shCompetitionGrouping.setChecked(true);
                //显示分组
                enableGroup();
            }

        } else if (id == R.id.ll_select_time_begin) {
            //选择开始时间
            long currentTime = GlobalUtil.getCurrentTime();
            //默认为三小时后的整点
            currentTime += 3 * 60 * 60 * 1000;
            // Formatting to the hour and parsing back floors the time. For example, 14:25 plus 3
            // hours gives 17:25, which becomes 17:00.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA);
            try {
                currentTime = format.parse(format.format(currentTime)).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Using the earlier of an existing begin time and the default keeps a previous pick
            // inside the range even after the clock has moved past it.
            long startTime = beginTime == 0 ? currentTime : Math.min(beginTime, currentTime);
            // 30 days is 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the L suffix
            // keeps this product in long.
            CustomDatePicker picker = new CustomDatePicker(this, this::onBeginTimePicked, startTime, startTime + 30 * 24 * 60 * 60 * 1000L, false);
            picker.setScrollLoop(false);
            picker.show(beginTime == 0 ? currentTime : beginTime, v);

        } else if (id == R.id.ll_select_time_end) {
            // The end range depends on the start, so the end picker can't open first.
            if (beginTime == 0) {
                ToastUtil.showToast("请先选择开始时间!");
                return;
            }
            //选择结束时间
            long startTime = beginTime + 24 * 60 * 60 * 1000;
            // The earliest end is one day after the start; 24*60*60*1000 is 86,400,000 and fits in
            // int. With a start on day 1 at 17:00, ends run from day 2 at 17:00 to day 31 at
            // 17:00.
            long dv = endTime == 0 ? startTime : Math.min(endTime, startTime);
            CustomDatePicker picker = new CustomDatePicker(this, this::onEndTimePicked, dv, beginTime + 30 * 24 * 60 * 60 * 1000L, false);
            picker.setScrollLoop(false);
            picker.show(endTime == 0 ? startTime : endTime, v);
        } else if (id == R.id.ll_check_award) {
            // The award, medal and video screens all open for the group at the selected tab, or
            // group 0 when grouping is off.
            int i = 0;
            if (isCheck) {
                i = tabLayout.getSelectedTabPosition();
            }
            //设置奖项
            DubCompetitionAwardActivity.start(this, groupMap.get(i).getAwardList());
        } else if (id == R.id.ll_check_medal) {
            //设置奖牌证书
            int i = 0;
            if (isCheck) {
                i = tabLayout.getSelectedTabPosition();
            }
            DubCompetitionCertificateActivity.start(this, groupMap.get(i).getMedalCount());
        } else if (id == R.id.tv_create) {
            createCompetition();

        } else if (id == R.id.ll_check_video) {
            // The shared static list is seeded with the current group's videos, so the selection
            // screen starts from them; the result returns through onVideoSelectEvent.
            TaskSelectVideoUtil.videoList.clear();
            int i = 0;
            if (isCheck) {
                i = tabLayout.getSelectedTabPosition();
            }
            TaskSelectVideoUtil.videoList.addAll(groupMap.get(i).getVideoList());
            CompetitionVideoSelectMainActivity.launch(this);
        } else if (id == R.id.backRl) {
            confirmDiscard();
        }
    }

    /**
     * 选择变为互斥事件
     */
    private void selectExclusive(View varyView, View statuesView) {
        // Clicking an already selected option does nothing, so one option of each pair always
        // stays selected once chosen.
        if (varyView.isSelected()) {
            return;
        }
        varyView.setSelected(true);
        statuesView.setSelected(false);
    }

    /**
     * Both the title bar back row and the system back key lead here; only the discard button
     * finishes the screen.
     */
    private void confirmDiscard() {
        GeneralUtils.showToastDialog(this, "", "本次编辑还未完成，是否要放弃编辑?",
                "继续编辑", "放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * 返回时确认是否放弃编辑
     */
    @Override
    public void onBackPressed() {
        confirmDiscard();
    }


    /**
     * 配置封面图片选择器
     */
    private void configureImagePicker() {
        // Configures the shared picker instance returned by d_2.l() each time a cover pick starts,
        // using PickerImageLoader and the fixed values below.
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
     * 选择开始时间
     */
    private void onBeginTimePicked(long select) {
        beginTime = select;
        tvSelectTimeBegin.setVisibility(View.GONE);
        llSelectTimeBeginAfter.setVisibility(View.VISIBLE);
        tvTimeBegin.setText(DateUtil.long2Str(beginTime, "yyyy年MM月dd日HH:mm"));
        //判断结束的时候是否合规
        if (endTime != 0) {
            // The old end is kept only if it lies from one day to thirty days after the new start,
            // inclusive, the same range the end picker offers.
            if (beginTime <= endTime && (beginTime + 24 * 60 * 60 * 1000L) <= endTime
                    && endTime <= (beginTime + 30 * 24 * 60 * 60 * 1000L)) {
                // 1.开始时间小于结束时间
                // 2.时间过短不允许，最小1天

            } else {
                // For example, moving the start to day 10 with the end still on day 5 fails the
                // first test, so the end display resets and endTime returns to 0.
                tvSelectTimeEnd.setVisibility(View.VISIBLE);
                llSelectTimeEndAfter.setVisibility(View.GONE);
                endTime = 0;
            }
        }
    }

    /**
     * 选择结束时间
     */
    private void onEndTimePicked(long select) {
        // No range check is needed here, because the picker only offers ends from one to thirty
        // days after beginTime.
        endTime = select;
        tvSelectTimeEnd.setVisibility(View.GONE);
        llSelectTimeEndAfter.setVisibility(View.VISIBLE);
        tvTimeEnd.setText(DateUtil.long2Str(endTime, "yyyy年MM月dd日HH:mm"));
    }

    private void hideKeyboard() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (imm.isActive()) {
            // With no focused view there is no window token to pass, so nothing is hidden.
            if (getCurrentFocus() == null) {
                return;
            }
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void showLoading(boolean isShow, String title) {
        // Returns while finishing, so no dialog is shown or dismissed on a closing screen.
        if (isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
            dialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            // An empty title keeps whichever title was set last, starting with the default set at
            // creation.
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dialog.dismiss();
        }
    }

}
