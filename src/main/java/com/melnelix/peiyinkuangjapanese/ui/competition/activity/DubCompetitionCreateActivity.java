/*
 * Collects the settings for a new dubbing competition, uploads its cover and award images, then
 * posts the whole form to the competition submit endpoint. Per-group data lives in the group map
 * keyed by tab position, with key 0 used when grouping is off. Child screens for videos, awards
 * and medals send their results back through EventBus, and each subscriber writes into the group
 * at the selected tab. Videos travel both ways through the static list in TaskSelectVideoUtil.
 * Submitting runs as a fixed chain: validation, a confirm dialog, the image upload, a handler
 * message that swaps local image paths for uploaded URLs, then uploadAllData, whose reply to the
 * handler closes the screen on success.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.androidkun.xtablayout.XTabLayout;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.UniversalImageDisplayer;
import com.melnelix.peiyinkuangjapanese.base.event.AddAwardInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.event.AddCertificateInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionEvent;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.UploadCallback;
import com.telriro.commonlib.base.bean.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.ui.competition.modle.AwardInfo;
import com.melnelix.peiyinkuangjapanese.ui.competition.modle.CompetitionGroupInfo;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.CustomDatePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lzy.imagepicker.ImagePicker;

public class DubCompetitionCreateActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    private AppCompatImageView iv_cover;
    private TextView tv_upload_cover, tv_change_cover, tv_desc_length, tv_rule_length, tv_score_desc,
            tv_set_award, tv_set_medal;
    private RelativeLayout rl_add_cover;
    private EditText edt_competition_name, edt_sponsor, edt_competition_desc, edt_competition_rule;
    private LinearLayout ll_praise_scores, ll_judge_scores, ll_one_works, ll_two_works, ll_select_time_begin_after,
            ll_select_time_begin, ll_select_time_end_after, ll_select_time_end, ll_check_award, ll_layout_parent,
            ll_check_medal;
    private LinearLayout ll_check_video;
    private TextView tv_select_time_begin, tv_time_begin, tv_select_time_end, tv_time_end, tv_video_count, tv_create;
    /**
     * picUrl is the local path picked in the image picker and is also the source of the cover's
     * upload name. webPicUrl stays null until an upload reply carrying that name is applied.
     */
    private String picUrl, webPicUrl;
    private Switch sh_competition_grouping;  //分组
    private View rl_competition_grouping;
    /**
     * Routes every network reply by msg.what. It is created without a Looper argument while the
     * activity is constructed, so it runs on the main thread, the same thread as the EventBus
     * subscribers that also touch the group map and views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply to uploadAllData. The dialog is closed before the code is checked, so it
                // closes on both success and failure; success also broadcasts CompetitionEvent(2)
                // before the screen finishes.
                case COMPETITION_SUBMIT: {                    //创建大赛申请
                    showLoadingDialog(false, "");
                    JsonStore json = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(json.getRtCode())) {
                        ToastUtil.showToast("创建成功!");
                        EventBus.getDefault().post(new CompetitionEvent(2));
                        finish();
                    } else {
                        ToastUtil.showToast("创建失败!");
                    }
                }
                break;
                // Reply to sendImg. Each returned fileName is compared with the names built at
                // upload time, and the matching entry takes the returned filePath. uploadAllData
                // runs only after every entry has been applied, so the submitted JSON holds server
                // paths, not local ones.
                case BATCH_UPLOAD_REPATH: {
                    if (msg.obj != null) {
                        JsonStore json = new JsonStore(msg.obj.toString());
                        if (JsonStore.code0000.equals(json.getRtCode())) {
                            List<Map<String, Object>> list = json.getOutList();
                            for (int i = 0; i < list.size(); i++) {
                                Map<String, Object> map = list.get(i);
                                String fileName = map.get("fileName") == null ? "" : (String) map.get("fileName");
                                String filePath = map.get("filePath") == null ? "" : (String) map.get("filePath");
                                if (fileName.equals(MD5Util.getStringMD5(picUrl))) {
                                    webPicUrl = filePath;
                                } else {
                                    // Award files are named by the MD5 of the award path plus the
                                    // group key. That makes the same image used in two groups give
                                    // two distinct names, so each result maps back to exactly one
                                    // group. Awards in one group with the same image share the
                                    // name, so every one of them takes the path.
                                    for (Map.Entry<Integer, CompetitionGroupInfo> groupEntry : group.entrySet()) {
                                        for (AwardInfo awardInfo : groupEntry.getValue().getAwardList()) {
                                            if (fileName.equals(MD5Util.getStringMD5(awardInfo.getAwardPath() + groupEntry.getKey()))) {
                                                awardInfo.setWebAwardPath(filePath);
                                            }
                                        }
                                    }
                                }
                            }
                            uploadAllData();
                        } else {
                            // Error reply code: the dialog closes and nothing is submitted, so the
                            // user can press create again and the whole upload chain restarts.
                            ToastUtil.showToast("创建失败，请稍候重试~");
                            showLoadingDialog(false, "");
                        }
                    }
                }

                break;

                // Result of sendImgToQCloud. The list carries the uploaded names and access URLs, matched
                // back the same way as BATCH_UPLOAD_REPATH.
                case BATCH_UPLOAD_IMG_PATH: {
                    if (msg.obj instanceof List) {
                        List<UploadFileInfo> reList = (List<UploadFileInfo>) msg.obj;
                        for (UploadFileInfo upInfo : reList) {
                            String fileName = upInfo.getFileName();
                            String webPath = upInfo.getAccessUrl();
                            if (fileName.equals(MD5Util.getStringMD5(picUrl))) {
                                webPicUrl = webPath;
                            } else {
                                for (Map.Entry<Integer, CompetitionGroupInfo> groupEntry : group.entrySet()) {
                                    for (AwardInfo awardInfo : groupEntry.getValue().getAwardList()) {
                                        if (fileName.equals(MD5Util.getStringMD5(awardInfo.getAwardPath() + groupEntry.getKey()))) {
                                            awardInfo.setWebAwardPath(webPath);
                                        }
                                    }
                                }
                            }
                        }
                        uploadAllData();
                    }
                }
                break;
                // A what of 0 is treated as a failed request. It only closes the dialog and asks
                // for a retry, leaving all form state untouched.
                case 0: {
                    showLoadingDialog(false, "");
                    ToastUtil.showToast("请求失败，请重试!");
                }
                break;
            }
        }
    };
    /**
     * Message code for the submit reply; it must differ from BATCH_UPLOAD_REPATH (4) and
     * BATCH_UPLOAD_IMG_PATH (5), and it is not 0, which the handler treats as failure.
     */
    private static final int COMPETITION_SUBMIT = 1;
    /**
     * Millisecond timestamps chosen in the pickers; 0 means not chosen yet, and submit and the end
     * picker both test for that value.
     */
    private long beginTimestamp = 0;
    private long endTimestamp = 0;
    private LoadingMoreDialog2 dialog;
    private XTabLayout tabLayout;
    /**
     * Key equals tab position (0, 1 or 2). Because the tab listener checks positions against
     * group.size(), the keys must stay contiguous from 0; the delete handler shifts entries down
     * to keep that true.
     */
    private Map<Integer, CompetitionGroupInfo> group = new HashMap<>();

    /**
     * Decides whether the subscribers and detail buttons read the selected tab or always use group
     * 0.
     */
    private boolean isOpenGroup;

    /**
     * Request code for the cover picker, checked in onActivityResult together with the picker's
     * own result code.
     */
    private static final int CHOOCE_PHOTO = 7;
    private NestedScrollView scroll;

    /**
     * Switches between one ungrouped set of data (key 0) and a tab bar of two or three named
     * groups. Turning grouping on inflates the group editor into ll_layout_parent; turning it off
     * removes that view and every group but key 0.
     */
    private void addGroupingView(boolean isOpen) {
        isOpenGroup = isOpen;
        if (isOpen) {

            ll_layout_parent.setVisibility(View.VISIBLE);
            //变为分组
            View view = View.inflate(this, R.layout.layout_competition_grouping, ll_layout_parent);

            tabLayout = view.findViewById(R.id.tab);
            TextView tv_add_group = view.findViewById(R.id.tv_add_group);
            EditText edt_input = view.findViewById(R.id.edt_input);
            TextView tv_delete = view.findViewById(R.id.tv_delete);

            tabLayout.addTab(tabLayout.newTab().setText("默认分组1"));
            tabLayout.addTab(tabLayout.newTab().setText("默认分组2"));

            // Only key 1 is added: the data already entered under key 0 becomes the first tab's
            // group instead of being discarded.
            group.put(1,new CompetitionGroupInfo());
            tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(XTabLayout.Tab tab) {
                    int p = tab.getPosition();
                    // A tab whose group entry has not been put yet is skipped, because the group
                    // is looked up by the same position. For example, the third tab exists before
                    // group.put(2, ...) runs.
                    if (p >= group.size()) return;
                    // setText fires the name watcher below, which writes the same name back into
                    // this group, so the round trip leaves the name unchanged.
                    edt_input.setText(group.get(p).getGroupName());
                    GeneralUtils.setSelectionToEnd(edt_input);
                    setGroupData(p);
                }

                @Override
                public void onTabUnselected(XTabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(XTabLayout.Tab tab) {

                }
            });

            // Adds the third and last group. The add button hides and delete becomes enabled, so
            // the tab count only ever toggles between two and three.
            tv_add_group.setOnClickListener(v -> {
                v.setVisibility(View.GONE);
                tabLayout.addTab(tabLayout.newTab().setText("默认分组"));
                group.put(2,new CompetitionGroupInfo());
                // Selecting the new tab runs onTabSelected, which clears the name field and shows
                // the empty counts of the fresh group.
                tabLayout.getTabAt(2).select();
                tv_delete.setEnabled(true);
            });

            edt_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int p = tabLayout.getSelectedTabPosition();
                    // The name is stored even when empty, and an empty name blocks submit in
                    // grouped mode. The tab title is only replaced by non-empty text, so clearing
                    // the field leaves the old label showing.
                    group.get(p).setGroupName(s.toString());
                    if (s.length() == 0) return;
                    tabLayout.getTabAt(p).setText(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Delete is only enabled while three tabs exist, so p is 0, 1 or 2, and the removal
            // always leaves two groups.
            tv_delete.setOnClickListener(v -> {
                int p = tabLayout.getSelectedTabPosition();
                tabLayout.removeTabAt(p);
                group.remove(p);
                if (p == 2) {
                    tabLayout.getTabAt(1).select();
                } else {
                    // Shifts the remaining entries down so keys match tab positions again. For
                    // example, deleting p=0 from keys {0,1,2} leaves {1,2}; old 1 moves to 0 and
                    // old 2 moves to 1, giving {0,1}. Deleting p=2 needs no shift.
                    int max = 2;
                    if (p == 0) {
                        group.put(0, group.get(1));
                        group.remove(1);
                        group.put(1, group.get(max));
                        group.remove(max);
                    } else if (p == 1) {
                        group.put(1, group.get(max));
                        group.remove(max);
                    }
                    tabLayout.getTabAt(p).select();
                }
                // After the tab removal and the key shift, the selected position points at a
                // surviving group, so the editor and the summary labels are reloaded from it.
                edt_input.setText(group.get(tabLayout.getSelectedTabPosition()).getGroupName());
                GeneralUtils.setSelectionToEnd(edt_input);
                setGroupData(tabLayout.getSelectedTabPosition());
                v.setEnabled(false);
                tv_add_group.setVisibility(View.VISIBLE);
            });
            tv_delete.setEnabled(false);

        } else {
            ll_layout_parent.setVisibility(View.GONE);
            // Tab and view removal run before the group trim, and setGroupData(0) refreshes the
            // labels from group 0, which is the only one kept.
            tabLayout.removeAllTabs();
            ll_layout_parent.removeAllViews();
            setGroupData(0);
            Collection<CompetitionGroupInfo> groups = group.values();
            //去掉多余的数据
            if (groups.size()>1){
                // Removes keys from the top down to 1. For example, with keys {0,1,2}, i runs 2
                // then 1, leaving {0}. Group 0 keeps whatever videos, awards, medals and name it
                // had as the first tab.
                for (int i= groups.size()-1 ;i>0;i--){
                    group.remove(i);
                }
            }
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnable(false);
        setContentView(R.layout.activity_dub_competition_create);
        // The shared list is static and can still hold another screen's selection, so it is
        // emptied before anything can read it.
        TaskSelectVideoUtil.videoList.clear();
        initView();
        setListener();
        // Registration comes after initView because the subscribers write straight into views and
        // the group map.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        iv_cover = findViewById(R.id.iv_cover);
        tv_upload_cover = findViewById(R.id.tv_upload_cover);
        rl_add_cover = findViewById(R.id.rl_add_cover);
        tv_change_cover = findViewById(R.id.tv_change_cover);
        edt_competition_name = findViewById(R.id.edt_competition_name);
        edt_sponsor = findViewById(R.id.edt_sponsor);
        edt_competition_desc = findViewById(R.id.edt_competition_desc);
        tv_desc_length = findViewById(R.id.tv_desc_length);
        ll_praise_scores = findViewById(R.id.ll_praise_scores);
        ll_judge_scores = findViewById(R.id.ll_judge_scores);
        tv_score_desc = findViewById(R.id.tv_score_desc);
        edt_competition_rule = findViewById(R.id.edt_competition_rule);
        tv_rule_length = findViewById(R.id.tv_rule_length);
        ll_one_works = findViewById(R.id.ll_one_works);
        ll_two_works = findViewById(R.id.ll_two_works);
        tv_select_time_begin = findViewById(R.id.tv_select_time_begin);
        tv_time_begin = findViewById(R.id.tv_time_begin);
        ll_select_time_begin_after = findViewById(R.id.ll_select_time_begin_after);
        ll_select_time_begin = findViewById(R.id.ll_select_time_begin);
        tv_select_time_end = findViewById(R.id.tv_select_time_end);
        tv_time_end = findViewById(R.id.tv_time_end);
        ll_select_time_end_after = findViewById(R.id.ll_select_time_end_after);
        ll_select_time_end = findViewById(R.id.ll_select_time_end);
        sh_competition_grouping = findViewById(R.id.sh_competition_grouping);  //分组switch按钮
        ll_layout_parent = findViewById(R.id.ll_layout_parent);//分组布局
        tv_video_count = findViewById(R.id.tv_video_count);
        ll_check_video = findViewById(R.id.ll_check_video);
        tv_set_award = findViewById(R.id.tv_set_award);
        ll_check_award = findViewById(R.id.ll_check_award);
        tv_set_medal = findViewById(R.id.tv_set_medal);
        ll_check_medal = findViewById(R.id.ll_check_medal);
        tv_create = findViewById(R.id.tv_create);
        rl_competition_grouping = findViewById(R.id.rl_competition_grouping);
        scroll = findViewById(R.id.scroll);
        View back_btn = findViewById(R.id.backRl);
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("创建大赛");

        // Key 0 is the ungrouped data and must exist before any button or event handler reads
        // group.get(0).
        group.put(0, new CompetitionGroupInfo());
        // The cover frame's height is half the screen width, a 2:1 shape that matches the 1080x540
        // crop set in initImagePicker.
        LayoutUtils.setLayoutHeight(findViewById(R.id.fl_pic), ScreenUtils.getScreenWidth() / 2);
        back_btn.setOnClickListener(this);
    }

    private void setListener() {
        tv_upload_cover.setOnClickListener(this);
        tv_change_cover.setOnClickListener(this);
        ll_praise_scores.setOnClickListener(this);
        ll_judge_scores.setOnClickListener(this);
        ll_one_works.setOnClickListener(this);
        ll_two_works.setOnClickListener(this);
        rl_competition_grouping.setOnClickListener(this);
        ll_select_time_begin.setOnClickListener(this);
        ll_select_time_end.setOnClickListener(this);
        ll_check_video.setOnClickListener(this);
        ll_check_award.setOnClickListener(this);
        tv_create.setOnClickListener(this);
        ll_check_medal.setOnClickListener(this);
        edt_competition_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 1000; the counter does not itself stop longer
                // input.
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

        // Hides the keyboard on any touch in the scroll view. Returning false leaves the touch
        // unconsumed, so scrolling still works.
        scroll.setOnTouchListener((v, event) -> {
            //阻隔点击输入框外部事件,当点击其他区域时隐藏键盘
            hideKeyBorad();
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_cover:
            case R.id.tv_upload_cover:
                //上传大赛封面
                initImagePicker();
                ImagePicker.getInstance().setSelectLimit(1);
                Intent intent = new Intent(this, ImageGridActivity.class);
                // The chosen image comes back to onActivityResult under CHOOCE_PHOTO.
                startActivityForResult(intent, CHOOCE_PHOTO);
                break;
            case R.id.ll_praise_scores:
                //点赞打分
                setViewState(ll_praise_scores, ll_judge_scores);
                // The selected state of the two rows works as a radio choice that submit and
                // uploadAllData read back; tv_score_desc's selected state follows the judge
                // option.
                tv_score_desc.setSelected(false);
                break;
            case R.id.ll_judge_scores:
                //评判打分
                setViewState(ll_judge_scores, ll_praise_scores);
                tv_score_desc.setSelected(true);
                break;
            case R.id.ll_one_works:
                //一首作品
                setViewState(ll_one_works, ll_two_works);
                break;
            case R.id.ll_two_works:
                //两首作品
                setViewState(ll_two_works, ll_one_works);
                break;
            case R.id.rl_competition_grouping: //分组切换
                // The whole row toggles the switch by hand and keeps addGroupingView in step with
                // the switch state.
                if (sh_competition_grouping.isChecked()) {
                    sh_competition_grouping.setChecked(false);
                    addGroupingView(false);
                } else {
                    sh_competition_grouping.setChecked(true);
                    addGroupingView(true);
                }
                break;
            case R.id.ll_select_time_begin: {
                // The earliest offered start is three hours from now, cut down to the whole hour
                // by formatting only up to the hour and parsing back. For example, 10:25 plus
                // three hours is 13:25, which becomes 13:00. If parsing fails, the uncut value is
                // used.
                long time = GlobalUtil.getCurrentTime() + 3 * 3600 * 1000;
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA);
                try {
                    time = dateFormat.parse(dateFormat.format(time)).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // An already chosen begin that is earlier than the new default stays selectable,
                // so reopening the picker does not push it out of range.
                final long min = beginTimestamp == 0 ? time : Math.min(beginTimestamp, time);
                // The picker offers from min to min plus 30 days. The 30-day span is multiplied as
                // a long because 30*24*3600*1000 = 2,592,000,000 overflows an int; one day,
                // 86,400,000, fits.
                CustomDatePicker customDatePicker = new CustomDatePicker(this, timestamp -> {
                    beginTimestamp = timestamp;
                    tv_select_time_begin.setVisibility(View.GONE);
                    ll_select_time_begin_after.setVisibility(View.VISIBLE);
                    tv_time_begin.setText(DateUtil.long2Str(beginTimestamp, "yyyy年MM月dd日HH:mm"));
                    if (endTimestamp != 0) {
                        // An existing end is cleared unless it lies from begin plus one day to
                        // begin plus 30 days. For example, begin on the 1st at 13:00 with end on
                        // the 1st at 20:00 clears the end; only the end's visible choice is reset.
                        if (beginTimestamp > endTimestamp || (beginTimestamp + 24 * 3600 * 1000) > endTimestamp || endTimestamp > (beginTimestamp + 30 * 24 * 3600 * 1000L)) {
                            tv_select_time_end.setVisibility(View.VISIBLE);
                            ll_select_time_end_after.setVisibility(View.GONE);
                            endTimestamp = 0;
                        }
                    }
                }, min, min + 30 * 24 * 3600 * 1000L, false);
                customDatePicker.setScrollLoop(false);
                customDatePicker.show(beginTimestamp == 0 ? time : beginTimestamp, v);
            }
            break;
            case R.id.ll_select_time_end: {
                // The end's range is derived from the begin, so the picker cannot open without it.
                if (beginTimestamp == 0) {
                    ToastUtil.showToast("请先选择开始时间!");
                    return;
                }
                // End must be at least one day after begin. An existing earlier end widens the
                // lower bound so it stays selectable; the upper bound is begin plus 30 days.
                long min = (beginTimestamp + 24 * 3600 * 1000L);
                min = endTimestamp == 0 ? min : Math.min(endTimestamp, min);
                CustomDatePicker customDatePicker = new CustomDatePicker(this, timestamp -> {
                    endTimestamp = timestamp;
                    tv_select_time_end.setVisibility(View.GONE);
                    ll_select_time_end_after.setVisibility(View.VISIBLE);
                    tv_time_end.setText(DateUtil.long2Str(endTimestamp, "yyyy年MM月dd日HH:mm"));
                }, min, (beginTimestamp + 30 * 24 * 3600 * 1000L), false);
                customDatePicker.setScrollLoop(false);
                customDatePicker.show(endTimestamp == 0 ? min : endTimestamp, v);
            }
            break;
            case R.id.ll_check_video: //查看视频
                // Cleared first so the previous group's selection does not leak in. The selection
                // screen then edits this list, and onVideoSelectEvent copies it back into the same
                // group.
                TaskSelectVideoUtil.videoList.clear();
                int p = isOpenGroup ? tabLayout.getSelectedTabPosition() : 0;
                TaskSelectVideoUtil.videoList.addAll(group.get(p).getVideoList());
                CompetitionVideoSelectMainActivity.start(this);
                break;
            case R.id.ll_check_award: //查看奖项
                int pp = isOpenGroup ? tabLayout.getSelectedTabPosition() : 0;
                // The award screen receives the selected group's list and returns its result
                // through AddAwardInfoEvent.
                DubCompetitionAwardActivity.start(this,group.get(pp).getAwardList());
                break;
            case R.id.ll_check_medal: { //查看勋章
                int ppp = isOpenGroup ? tabLayout.getSelectedTabPosition() : 0;
                // The medal count is a String and may be null or empty for a group that has none
                // set.
                DubCompetitionCertificateActivity.start(this,group.get(ppp).getCount());
                break;
            }
            case R.id.tv_create: {//创建
                submit();
                break;
            }
            case R.id.backRl: {
                backEvent();
                break;
            }
        }
    }

    /**
     * Shows a confirm dialog; only the second button's callback finishes the screen, so the first
     * button just closes the dialog and keeps the form.
     */
    private void backEvent() {
        GeneralUtils.showToastDialog(this,"",
                "本次编辑还未完成，是否要放弃编辑?",
                "继续编辑","放弃",(dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
    }

    /**
     * Checks run in screen order, and the first failure shows its message and stops. Nothing is
     * uploaded until all checks pass and the dialog is confirmed.
     */
    private void submit() {
        if (TextUtils.isEmpty(picUrl)) {
            ToastUtil.showToast("请上传大赛封面!");
            scroll.scrollTo(0,0);
            return;
        }
        String competitionName = edt_competition_name.getText().toString().trim();
        // The trimmed name must be 1 to 20 characters; a 21-character name is rejected.
        if (TextUtils.isEmpty(competitionName) || competitionName.length() > 20) {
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
        if (TextUtils.isEmpty(desc)) {
            ToastUtil.showToast("请填写介绍内容");
            edt_competition_desc.requestFocus();
            return;
        }
        String rule = edt_competition_rule.getText().toString().trim();
        if (TextUtils.isEmpty(rule)) {
            ToastUtil.showToast("请填写须知内容");
            edt_competition_rule.requestFocus();
            return;
        }
        // Neither option is selected at start, so the user must pick one scoring mode and one work
        // count explicitly.
        if (!(ll_praise_scores.isSelected() || ll_judge_scores.isSelected())) {
            ToastUtil.showToast("请选择一种打分方式!");
            return;
        }
        if (!(ll_one_works.isSelected() || ll_two_works.isSelected())) {
            ToastUtil.showToast("请选择参赛作品数量!");
            return;
        }
        if (beginTimestamp == 0) {
            ToastUtil.showToast("请选择大赛开始时间!");
            return;
        }
        if (endTimestamp == 0) {
            ToastUtil.showToast("请选择大赛结束时间!");
            return;
        }

        //判断分组
        Collection<CompetitionGroupInfo> values = group.values();

        // Every group needs at least one video; names are only required in grouped mode, where
        // uploadAllData would otherwise send the default name.
        for (CompetitionGroupInfo info : values) {
            if (TextUtils.isEmpty(info.getGroupName()) && isOpenGroup) {
                ToastUtil.showToast("请填写分组的名称!");
                return;
            }
            if (info.getVideoList().size() == 0) {
                ToastUtil.showToast(isOpenGroup ? "请选择分组'" + info.getGroupName() + "'的比赛视频!" : "请选择比赛视频!");
                return;
            }
        }

        //检查判断完毕 开始上传数据
        GeneralUtils.showToastDialog(this,"操作提示",
                "确定提交创建大赛申请?",
                "再编辑一下","确定",(dialog, which) -> {
                    dialog.dismiss();
                    List<UploadFileInfo> list = new ArrayList<>();
                    // The cover comes first, then each group's award images. The names follow the
                    // scheme matched in the upload handlers. Two awards in one group with the same
                    // path get the same name, and both take that file's URL.
                    list.add(new UploadFileInfo(MD5Util.getStringMD5(picUrl), picUrl));
                    for (Map.Entry<Integer, CompetitionGroupInfo> groupEntry : group.entrySet()) {
                        for (AwardInfo awardInfo : groupEntry.getValue().getAwardList()) {
                            list.add(new UploadFileInfo(MD5Util.getStringMD5(awardInfo.getAwardPath() + groupEntry.getKey()), awardInfo.getAwardPath()));
                        }
                    }
                    // Image upload comes first. uploadAllData runs later from the handler, once
                    // the URLs are known.
                    sendImgToQCloud(list);
                });
    }


    /**
     * Builds the request from the form and the group map after the images have uploaded, and reads
     * each award's web path set by the upload handler. Any exception, such as a non-numeric video
     * id, closes the dialog and shows a failure toast.
     */
    private void uploadAllData() {
        showLoadingDialog(true, "正在上传数据...");
        try {
            String competitionName = edt_competition_name.getText().toString().trim();
            String sponsor = edt_sponsor.getText().toString().trim();
            String desc = edt_competition_desc.getText().toString().trim();
            String rule = edt_competition_rule.getText().toString().trim();
            JsonStore json = new JsonStore();

            json.putPojo("token", SettingUtil.getUserToken());
            json.putPojo("currentTime", System.currentTimeMillis());
            json.putPojo("competitionName", competitionName);
            json.putPojo("posterPath", webPicUrl);
            json.putPojo("sponsor", sponsor);
            json.putPojo("beginTime", beginTimestamp);
            json.putPojo("endTime", endTimestamp);
            json.putPojo("competitionDesc", desc);
            json.putPojo("competitionRule", rule);
            // judgeRule is 1 for judge scoring and 0 for likes; dubCountLimit is 2 or 1 works per
            // entrant, following the selected rows.
            json.putPojo("judgeRule", ll_judge_scores.isSelected() ? 1 : 0);
            json.putPojo("dubCountLimit", ll_two_works.isSelected() ? 2 : 1);
            List<Map<String, Object>> inList = new ArrayList<>();
            for (Map.Entry<Integer, CompetitionGroupInfo> groupEntry : group.entrySet()) {
                List<Map<String, Object>> awardList = new ArrayList<>();
                for (int i = 0; i < groupEntry.getValue().getAwardList().size(); i++) {
                    AwardInfo awardInfo = groupEntry.getValue().getAwardList().get(i);
                    Map<String, Object> awardMap = new HashMap<>();
                    awardMap.put("awardName", awardInfo.getAwardName());
                    awardMap.put("awardDesc", awardInfo.getAwardDesc());
                    awardMap.put("awardCount", awardInfo.getAwardCount());
                    // An award's level is its 1-based place in the group's list, so the first
                    // award is level 1.
                    awardMap.put("awardLevel", i + 1);
                    awardMap.put("awardPath", awardInfo.getWebAwardPath());
                    awardList.add(awardMap);
                }
                int[] videoIds = new int[groupEntry.getValue().getVideoList().size()];
                for (int i = 0; i < groupEntry.getValue().getVideoList().size(); i++) {
                    // Video ids are held as strings; each must parse as an int, or the outer catch
                    // ends the submit.
                    videoIds[i] = Integer.parseInt(groupEntry.getValue().getVideoList().get(i).getVideoId());
                }

                Map<String, Object> map = new HashMap<>();
                // Ungrouped mode has no name, so the single group is sent under a fixed default
                // name.
                map.put("groupName", TextUtils.isEmpty(groupEntry.getValue().getGroupName()) ? "默认分组" : groupEntry.getValue().getGroupName());
                // An unset medal count is sent as 0.
                map.put("medalCount", TextUtils.isEmpty(groupEntry.getValue().getCount()) ? 0 : Integer.parseInt(groupEntry.getValue().getCount()));
                map.put("videoIds", videoIds);
                // Groups with no awards send no awards key at all rather than an empty list.
                if (!awardList.isEmpty())
                    map.put("awards", awardList);
                inList.add(map);
            }
            json.putList(inList);
            HttpUtil.sendPostEncode(json.toJson(),
                    "https://api.dubapp.example/api/app/v1/dubCompetition/competitionSubmit",
                    handler,
                    COMPETITION_SUBMIT,
                    getTag());

        } catch (Exception e) {
            // Also closes the dialog opened at the top, so a failure does not leave it on screen.
            e.printStackTrace();
            LogUtil.e("上传数据:" + e.toString());
            showLoadingDialog(false, "");
            ToastUtil.show(this, "创建失败，请重试!");
        }
    }

    /**
     * Selects v1 and clears v2. It returns early when v1 is already selected, so a repeated tap
     * changes nothing.
     */
    private void setViewState(View v1, View v2) {
        if (v1.isSelected()) return;
        v1.setSelected(true);
        v2.setSelected(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //图片选择器返回选中的封面
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // The picker's result code is checked first; a different request code or missing data
            // is ignored.
            if (data != null && requestCode == CHOOCE_PHOTO) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    // Only the first item is used, since the picker is limited to one image.
                    picUrl = images.get(0).path;
                    GlobalUtil.displayFromSDCard(iv_cover, picUrl);
                    rl_add_cover.setVisibility(View.GONE);
                    tv_change_cover.setVisibility(View.VISIBLE);
                    scroll.scrollTo(0,0);
                }
            }
        }
    }

    private void initImagePicker() {
        //配置封面图片选择器
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UniversalImageDisplayer());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        // The crop frame and output are both 1080x540, a 2:1 ratio that matches the cover frame
        // set in initView.
        imagePicker.setFocusWidth(1080);
        imagePicker.setFocusHeight(540);
        imagePicker.setOutPutX(1080);
        imagePicker.setOutPutY(540);
    }

    /**
     * Refreshes the three summary labels from group p; used when switching tabs, deleting a tab or
     * turning grouping off. Each label's selected state marks whether a value is set.
     */
    private void setGroupData(int p) {
        int videoCount = group.get(p).getVideoList().size();
        if (videoCount == 0) {
            tv_video_count.setSelected(false);
            tv_video_count.setText("未设置");
        } else {
            tv_video_count.setSelected(true);
            tv_video_count.setText(videoCount + "/50");
        }
        int awardCount = group.get(p).getAwardList().size();
        if (awardCount == 0) {
            tv_set_award.setSelected(false);
            tv_set_award.setText("非必填");
        } else {
            tv_set_award.setSelected(true);
            tv_set_award.setText("已设置(" + awardCount + "项)");
        }

        String medalCount = group.get(p).getCount();
        // An empty or "0" medal count both show as not set.
        if (TextUtils.isEmpty(medalCount) || "0".equals(medalCount)) {
            tv_set_medal.setSelected(false);
            tv_set_medal.setText("非必填");
        } else {
            tv_set_medal.setSelected(true);
            tv_set_medal.setText("已设置(" + medalCount + "张)");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps later events from reaching a destroyed screen, and the shared
        // video list is emptied for the next screen that uses it.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        TaskSelectVideoUtil.videoList.clear();
        try {
            // Both image caches are cleared on exit; any exception from the loader is only
            // printed.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of the award screen for the selected group. Null data clears that group's awards;
     * otherwise the list is replaced, not appended to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAwardInfoEvent(AddAwardInfoEvent event) {
        int p = isOpenGroup ? tabLayout.getSelectedTabPosition() : 0;
        if (event.getData() == null) {
            group.get(p).getAwardList().clear();
            tv_set_award.setSelected(false);
            tv_set_award.setText("非必填");
        } else {
            group.get(p).getAwardList().clear();
            group.get(p).getAwardList().addAll(event.getData());
            tv_set_award.setSelected(true);
            tv_set_award.setText("已设置(" + group.get(p).getAwardList().size() + "项)");
        }
    }

    /**
     * Stores the returned count string on the selected group. Only "0" resets the label, so an
     * empty string would show as set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddCertificateInfoEvent(AddCertificateInfoEvent event) {
        int p = isOpenGroup ? tabLayout.getSelectedTabPosition() : 0;
        group.get(p).setCount(event.getCount());
        if ("0".equals(event.getCount())) {
            tv_set_medal.setSelected(false);
            tv_set_medal.setText("非必填");
        } else {
            tv_set_medal.setSelected(true);
            tv_set_medal.setText("已设置(" + group.get(p).getCount() + "张)");
        }
    }

    /**
     * Reads the shared list filled by the selection screen and replaces the selected group's
     * videos with it. The label shows the count against 50.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        int videoCount = TaskSelectVideoUtil.videoList.size();
        int p = isOpenGroup ? tabLayout.getSelectedTabPosition() : 0;
        group.get(p).getVideoList().clear();
        group.get(p).getVideoList().addAll(TaskSelectVideoUtil.videoList);
        if (videoCount == 0) {
            tv_video_count.setSelected(false);
            tv_video_count.setText("未设置");
        } else {
            tv_video_count.setSelected(true);
            tv_video_count.setText(videoCount + "/50");
        }
    }

    private static final int BATCH_UPLOAD_REPATH = 4;

    private static final int BATCH_UPLOAD_IMG_PATH = 5;

    /**
     * Sends the files with a JSON list giving each file's name. The reply arrives as
     * BATCH_UPLOAD_REPATH and is matched by those names.
     */
    private void sendImg(List<UploadFileInfo> files) {
        showLoadingDialog(true, "正在处理...");
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            jsonStore.putPojo("currentTime", System.currentTimeMillis());

            List<Map<String, String>> inList = new ArrayList<>();

            for (UploadFileInfo file : files) {
                Map<String, String> map = new HashMap<>();
                // Every entry carries the same fixed fileUrl value; only fileName differs, and
                // that name is what the reply is matched on.
                map.put("fileUrl", "image.url.dub.competition");
                map.put("fileName", file.getFileName());
                inList.add(map);
            }
            jsonStore.putList(inList);
            HttpUtil.sendFileEncodeByMore(jsonStore.toJson(),
                    "https://api.dubapp.example/api/app/apiFileUpload/batchUploadRePath",
                    files,
                    handler,
                    BATCH_UPLOAD_REPATH,
                    getTag());

        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
            ToastUtil.show(this, "处理失败~");
        }
    }

    /**
     * Uploads the files through HttpUtil's cloud upload. Only the whole-list success callback
     * moves the flow on; progress and single-file callbacks are ignored.
     */
    private void sendImgToQCloud(List<UploadFileInfo> files) {
        showLoadingDialog(true, "正在处理...");
        HttpUtil.sendFileByMoreToQCloud(files, new UploadCallback() {
            @Override
            public void onProgress(int fileIndex, long progress, long total) {

            }

            @Override
            public void onSuccess(String fileName, String url) {

            }

            @Override
            public void onSuccess(List<UploadFileInfo> urlList) {
                // The URL list goes through the handler so that matching and uploadAllData run on
                // the handler's thread, where the group map is otherwise changed.
                handler.sendMessage(handler.obtainMessage(BATCH_UPLOAD_IMG_PATH, urlList));
            }

            @Override
            public void onFail() {
                // Failure closes the dialog and leaves every local path in place, so a later
                // create uploads everything again.
                ToastUtil.showToast("创建失败，请稍候重试~");
                showLoadingDialog(false, "");
            }
        });
    }

    /**
     * Creates the dialog lazily and reuses it. It does nothing once the activity is finishing, an
     * empty message keeps the previous title, and show is skipped when the dialog is already
     * visible.
     */
    private void showLoadingDialog(boolean isShow, String msg) {
        if (isFinishing()) return;
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
            dialog.setTitle("  处理中~  ");
        }
        if (isShow) {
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

    private void hideKeyBorad() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The keyboard is only hidden when a view has focus, because its window token is
            // needed for the call.
            if (inputMethodManager.isActive() && getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Back goes through the same discard prompt as the title bar button instead of closing at
     * once.
     */
    @Override
    public void onBackPressed() {
        backEvent();
    }


    /**
     * A null context is ignored rather than starting the activity.
     */
    public static void start(Context mContext) {
        if (mContext == null) return;
        mContext.startActivity(new Intent(mContext, DubCompetitionCreateActivity.class));
    }
}
