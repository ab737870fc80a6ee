/*
 * Shows and manages the member list of one dubbing competition: judges and contestants, paged and
 * searchable by user name. Actions from the settings menu and the list rows send POST requests
 * through HttpUtil, each tagged with its own message code. All results come back to the single
 * Handler, which sends each code to a matching handle*Result method, then hides the loading
 * dialog. Paging state (pageNo, loadingMore) is shared between the refresh layout's load-more
 * callback, the search action and the result handlers, which roll pageNo back when a page fails.
 * The status and judgeRule values read from the Intent decide which menu items and row actions are
 * offered.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionCloseEvent;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionEvent;
import com.melnelix.peiyinkuangjapanese.base.event.DubCompetitionEvent;
import com.melnelix.peiyinkuangjapanese.base.model.MenuItemInfo;
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionNumberSortAdapter;
import com.melnelix.peiyinkuangjapanese.competition.modle.CompetitionGroupEntry;
import com.melnelix.peiyinkuangjapanese.utils.CacheUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomTagView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DubExitDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.dialog.WarningDoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.CompetitionExtendTimeSelectPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.MenuItemOperationPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import v3.ApiResponse;

import y0.RefreshListenerAdapter;

/**
 * The status field drives most choices here: -1 means no settings button is added, and it also
 * leaves the settings menu empty. The handler sets it to -1 once judge scoring has been closed.
 */
public class DubCompetitionNumberManagerActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private String competitionId;
    private String competitionType;
    private String judgeRule;
    /**
     * Parcelable group list from the Intent; null when the extra is missing, which makes video
     * setup start without a group.
     */
    private ArrayList<CompetitionGroupEntry> groups;
    /**
     * Stays 0 when the status extra is missing or does not parse as an integer, so such a screen
     * acts as status 0.
     */
    private int status;
    private EditText searchInput;
    private ImageView searchIcon;
    private ImageView clearButton;
    private RecyclerView recyclerView;
    private LoadingMoreDialog2 loadingDialog;
    /**
     * 1-based page index sent as pageno; it moves up on load-more and is reset to 1 by a search.
     */
    private int pageNo = 1;
    /**
     * True only while a load-more request is pending, so a failure message knows to undo the page
     * step.
     */
    private boolean loadingMore;
    private TwinklingRefreshLayout refreshLayout;
    private CompetitionNumberSortAdapter memberAdapter;
    /**
     * Every request posts its result here with a what code: 1 list, 2 delete, 3 extend time, 4 and
     * 6 member removal, 5 notify judge, 7 close scoring. The codes for 4, 5 and 6 also carry the
     * row position in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.r();
            }
            switch (msg.what) {
                case 0:
                    // A what of 0 is treated as a network failure; if it hit a load-more, pageNo
                    // goes back so the same page is asked for again next time (e.g. 3 back to 2).
                    if (loadingMore) {
                        loadingMore = false;
                        if (pageNo > 1) pageNo--;
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    loadingMore = false;
                    handleUserListResult(msg.obj.toString());
                    break;
                case 2:
                    handleDeleteResult(msg.obj.toString());
                    break;
                case 3:
                    handleExtendResult(msg.obj.toString());
                    break;
                case 4:
                    handleRemoveUserResult(msg.obj.toString(), msg.arg1);
                    break;
                case 5:
                    handleInformResult(msg.obj.toString(), msg.arg1);
                    break;
                case 6:
                    handleRemoveGroupUserResult(msg.obj.toString(), msg.arg1);
                    break;
                case 7:
                    handleCloseJuryResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
            // Runs after every code, including failures and unknown ones, so each request's
            // loading dialog is closed by its reply.
            showLoading(false, "");
        }
    };

    /**
     * The status is passed as a String and parsed in readIntentExtras; a null context makes this a
     * no-op.
     */
    public static void start(Context context, String id, String type, String status, String judgeRule, ArrayList<CompetitionGroupEntry> list) {
        if (context == null) return;
        Intent intent = new Intent(context, DubCompetitionNumberManagerActivity.class);
        intent.putExtra("competitionId", id);
        intent.putExtra("type", type);
        intent.putExtra("status", status);
        intent.putExtra("judgeRule", judgeRule);
        intent.putParcelableArrayListExtra("list", list);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_number_manager);
        // Extras must be read before initView, because initView checks status to decide whether to
        // add the settings button; the listeners need the views initView finds.
        readIntentExtras();
        initView();
        setListener();
        initData();
        loadCompetitionUsers();
        showManageTipIfNeeded();
    }

    private void initData() {
        // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
        // still get clicks.
        recyclerView.setOnTouchListener((v, event) -> {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hide the soft keyboard when the list is touched.
            if (inputManager.isActive()) {
                searchInput.clearFocus();
                inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
            return false;
        });
    }

    private void initView() {
        searchIcon = findViewById(R.id.iv_icon_search);
        searchInput = findViewById(R.id.edt_search_input);
        clearButton = findViewById(R.id.iv_clear_text);
        recyclerView = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setTargetView(recyclerView);

        // The settings icon is built in code and placed in rl_btn, and the click listener sits on
        // rl_btn, which is the id onClick checks. With status -1 neither the icon nor the listener
        // is set up.
        if (status != -1) {
            ImageView addBtn = new ImageView(this);
            int size = DensityUtil.dip2px(this, 32.0F);
            RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(size, size);
            addBtn.setLayoutParams(imageLp);
            addBtn.setImageResource(R.mipmap.icon_competition_setting);
            addBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addBtn.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
            RelativeLayout btnLayout = findViewById(R.id.rl_btn);
            btnLayout.setPadding(0, 0, 0, 0);
            btnLayout.addView(addBtn);
            btnLayout.setOnClickListener(this);
        }
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("赛事管理");

        GeneralUtils.setRcvDefaultAnim(recyclerView, false);
    }

    private void readIntentExtras() {
        competitionId = getIntent().getStringExtra("competitionId");
        competitionType = getIntent().getStringExtra("type");
        judgeRule = getIntent().getStringExtra("judgeRule");
        groups = getIntent().getParcelableArrayListExtra("list");
        String statusString = getIntent().getStringExtra("status");
        // An empty or non-numeric status leaves the field at its default of 0; the parse error is
        // only printed.
        if (!TextUtils.isEmpty(statusString)) {
            try {
                status = Integer.parseInt(statusString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Defaults to "0", so the invite-judges and close-scoring menu items appear only when the
        // Intent sends "1".
        if (TextUtils.isEmpty(judgeRule)) {
            judgeRule = "0";
        }
    }

    private void setListener() {
        clearButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Moves to the next page and marks the request as a load-more, so the handler
                // appends the rows instead of replacing the list.
                pageNo++;
                loadingMore = true;
                loadCompetitionUsers();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Swaps the search icon for the clear button while there is text; typing alone
                // never reloads the list.
                if (s.length() == 0) {
                    searchIcon.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (searchIcon.getVisibility() == View.VISIBLE) {
                        searchIcon.setVisibility(View.GONE);
                    }
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only the keyboard search action runs a query; it restarts at page 1 so the handler
        // replaces the list rather than appending to it.
        searchInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyboard();
                pageNo = 1;
                loadCompetitionUsers();
                return true;
            }
            return false;
        });
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            final boolean active = imm.isActive();
            // getCurrentFocus can be null when no view has focus, and then there is no window
            // token to pass.
            if (active && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clear_text) {
            // Emptying the field triggers the text watcher, which brings back the search icon, but
            // the list is not reloaded until the next search.
            searchInput.setText("");
        } else if (id == R.id.rl_btn) {
            //设置
            List<MenuItemInfo> infoList = new ArrayList<>();
            // For example, status 0 gives items 1, 2 and 4; status 3 with judgeRule "1" gives 1, 3
            // and 4; status -2 with judgeRule "1" gives 4 and 5. Status -1 gives an empty menu.
            if (status != -1) {
                if (status > -1) {
                    infoList.add(new MenuItemInfo("1", R.mipmap.icon_competition_video_setting, "参赛视频设置"));
                }
                if (status == 0) {
                    infoList.add(new MenuItemInfo("2", R.mipmap.icon_competition_time_setting, "延长比赛时间"));
                }
                if (status == 3 && "1".equals(judgeRule)) {
                    infoList.add(new MenuItemInfo("3", R.mipmap.icon_competition_invisit_jury, "邀请评委"));
                }
                // Delete is offered for every status except -1.
                infoList.add(new MenuItemInfo("4", R.mipmap.icon_competition_del, "删除大赛", "#FF4954"));
                if (status == -2 && "1".equals(judgeRule)) {
                    infoList.add(new MenuItemInfo("5", R.mipmap.icon_competition_finish, "关闭评委打分", "#FF4954"));
                }
            }
            MenuItemOperationPopup popup = new MenuItemOperationPopup(this, infoList);
            popup.setClickListener(this::onMenuItemSelected);
            popup.show(v);
        }
    }

    private void onMenuItemSelected(String id, int pos) {
        switch (id) {
            case "1":
                //参赛设置
                if (groups == null || groups.isEmpty()) {
                    VideoSelectComfirmActivity.startForGroup(this, competitionId, null);
                } else {
                    showGroupPickDialog();
                }
                break;
            case "2":
                //延长时间
                CompetitionExtendTimeSelectPopupWind popupWind = new CompetitionExtendTimeSelectPopupWind(this, "延长比赛时间（最多15天）");
                popupWind.setClickListener(this::showExtendConfirm);
                popupWind.show(recyclerView);
                break;
            case "3":
                //邀请评委
                CompetitionJudgesSearchActivity.start(this, competitionId);
                break;
            case "4":
                WarningDoubleChoiceDialog confirmDeleteDialog = new WarningDoubleChoiceDialog(this, R.style.Dialog_Fullscreen2);
                confirmDeleteDialog.setMessage("大赛删除后将无法恢复，确定要删除大赛吗？");
                confirmDeleteDialog.setPositiveButton("确定删除", this::onDeleteConfirmed);
                confirmDeleteDialog.setNegativeButton("取消", DubCompetitionNumberManagerActivity::onCancelDelete);
                confirmDeleteDialog.init();
                confirmDeleteDialog.show();
                break;
            case "5":
                WarningDoubleChoiceDialog confirmCloseDialog = new WarningDoubleChoiceDialog(this, R.style.Dialog_Fullscreen2);
                confirmCloseDialog.setMessage(GeneralUtils.getString(R.string.competition_stop_jury_score));
                confirmCloseDialog.setPositiveButton(" 确认关闭", this::onCloseJuryConfirmed);
                confirmCloseDialog.setNegativeButton(" 我再想想", DubCompetitionNumberManagerActivity::onCancelClose);
                confirmCloseDialog.init();
                confirmCloseDialog.show();
                break;
            default:
                break;
        }
    }

    private void showGroupPickDialog() {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        DubExitDialog.Builder builder = new DubExitDialog.Builder(this);
        builder.setTitle("请选择要设置参赛视频的分组");
        ArrayList<String> strings = new ArrayList<>();
        for (CompetitionGroupEntry item : groups) {
            strings.add(item.getGroupId());
        }
        builder.setListData(strings);
        DubExitDialog dialog = builder.create();
        // The dialog is created first so that the list callback can capture it and dismiss it when
        // a row is chosen.
        builder.setListListener((parent, view, p, id) -> onGroupChosen(dialog, parent, view, p, id));
        dialog.show();
    }

    private void onGroupChosen(DubExitDialog dialog, AdapterView<?> parent, View view, int p, long id) {
        dialog.dismiss();
        // The picker lists group ids, and the chosen position is mapped back to the group at the
        // same index, whose name is passed on; positions outside the list are ignored after
        // dismissing.
        if (p < groups.size() && p >= 0) {
            String groupName = groups.get(p).getGroupName();
            VideoSelectComfirmActivity.startForGroup(this, competitionId, groupName);
        }
    }

    private static void onCancelDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteCompetition();
    }

    private static void onCancelClose(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onCloseJuryConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        closeCompetition();
    }

    private void showExtendConfirm(String days) {
        // days is the value picked in the extend-time popup; the request is sent only after this
        // second confirmation.
        GeneralUtils.showToastDialog(this, "", "确定延长" + days + "天(只能延迟一次)", "取消", "确定", (dialog, which) -> onExtendConfirmed(days, dialog, which));
    }

    private void onExtendConfirmed(String days, DialogInterface dialog, int which) {
        dialog.dismiss();
        extendCompetitionTime(days);
    }

    private void loadCompetitionUsers() {
        // The blocking dialog is shown only for the first page; load-more requests rely on the
        // refresh layout instead.
        if (pageNo == 1) {
            showLoading(true, "请求中，请稍等...");
        }
        try {
            String key = searchInput.getText().toString();
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("competitionId", competitionId);
            // A non-empty search box filters by userName; with an empty box the request sends
            // juryData "0" in its place.
            if (!TextUtils.isEmpty(key)) {
                params.put("userName", key);
            } else {
                params.put("juryData", "0");
            }
            // The page size of 20 must match the size check in handleUserListResult, which decides
            // whether another page may exist.
            params.putInt("pageno", pageNo);
            params.putInt("pagerows", 20);
            HttpUtil.sendPostEncodeAndResultDecode(params.build(), "https://api.dubbing.example/api/app/v1/dubCompetition/selectCompetitionUser", handler, 1, getPage());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    private void deleteCompetition() {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("competitionId", competitionId);
            // Code 2 routes the reply to handleDeleteResult.
            HttpUtil.sendPostEncode(params.build(), "https://api.dubbing.example/api/app/v1/dubCompetition/delCompetition", handler, 2, getPage());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    private void extendCompetitionTime(String days) {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("competitionId", competitionId);
            params.put("days", days);
            HttpUtil.sendPostEncode(params.build(), "https://api.dubbing.example/api/app/v1/dubCompetition/extensionExpireTime", handler, 3, getPage());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    private void closeCompetition() {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("competitionId", competitionId);
            HttpUtil.sendPostEncode(params.build(), "https://api.dubbing.example/api/app/v1/dubCompetition/closeCompetition", handler, 7, getPage());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    private void informJury(String juryId, int sub) {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("juryId", juryId);
            // sub is the row position, which handleInformResult reads from arg1 to update that
            // row.
            HttpUtil.sendPostEncode(params.build(), "https://api.dubbing.example/api/app/v1/dubCompetition/informJury", handler, 5, sub, getPage());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    private void removeGroupUser(String userId, String groupId, int pos) {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("competitionId", competitionId);
            params.put("userId", userId);
            params.put("groupId", groupId);
            // Code 4 with pos routes the reply to handleRemoveUserResult, which removes the row at
            // that position.
            HttpUtil.sendPostEncode(params.build(), "https://api.dubbing.example/api/app/v1/dubCompetition/removeGroupUser", handler, 4, pos, getPage());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    private void removeJury(String juryId, int pos) {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("juryId", juryId);
            // Code 6 routes the reply to handleRemoveGroupUserResult with the row position.
            HttpUtil.sendPostEncode(params.build(), "https://api.dubbing.example/api/app/v1/dubCompetition/removeJury", handler, 6, pos, getPage());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    private void handleUserListResult(String body) {
        ApiResponse response = new ApiResponse(body);
        // A failed load-more undoes the page increment so the next scroll asks for the same page
        // again.
        if (!ApiResponse.SUCCESS_CODE.equals(response.getCode()) && pageNo > 1) {
            pageNo--;
        }
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map> list = response.getList();
            // rowsall is the contestant total shown in the contestants header; a missing value
            // shows as 0.
            int rows = response.getValue("rowsall") == null ? 0 : (Integer) response.getValue("rowsall");
            // Page 1 (first load or a new search) builds the adapter once and later replaces its
            // data; later pages are appended.
            if (pageNo == 1) {
                if (memberAdapter == null) {
                    memberAdapter = new CompetitionNumberSortAdapter(this, (List) markRoleLetters(list, rows), competitionId);
                    memberAdapter.setEmptyView(list == null || list.isEmpty());
                    memberAdapter.setSourceId(String.valueOf(status));
                    memberAdapter.setLongClickListener(this::onMemberRemoveRequested);
                    memberAdapter.setClickListener(this::informJury);
                    // The invite-judges footer is added only for competition type "0", and only
                    // when the adapter is first built.
                    if ("0".equals(competitionType)) {
                        View foot = View.inflate(this, R.layout.item_group_add_member_bottom, null);
                        TextView text = foot.findViewById(R.id.tv_text);
                        text.setText("邀请评委");
                        foot.setOnClickListener(this::openJudgeSearch);
                        memberAdapter.setFoot(foot);
                    }
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setAdapter(memberAdapter);
                } else {
                    memberAdapter.setEmptyView(list == null || list.isEmpty());
                    memberAdapter.setmData((List<Map<String, Object>>) (List) markRoleLetters(list, rows));
                }
            } else {
                if (memberAdapter != null) {
                    memberAdapter.addAll((List) list);
                }
            }
            // Exactly 20 rows count as a full page, so load-more stays on; with 19 or fewer rows,
            // or no list, it is turned off.
            refreshLayout.setEnableLoadmore(list != null && list.size() >= 20);
            refreshLayout.setAutoLoadMore(list != null && list.size() >= 20);
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 给评委分组和参赛者分组的第一条数据标记分组标题
     * @param list  成员列表
     * @param rows  参赛者人数
     * @return 标记后的列表
     */
    private List<Map> markRoleLetters(@Nullable List<Map> list, int rows) {
        if (list == null) {
            return null;
        }
        int index;
        boolean judgeStart = false;
        // Trace with identify [1, 1, 0, 0] and rows 5: row 0 gets the judges header and sets
        // judgeStart, row 1 passes by, row 2 gets the contestants header with 5 and the loop
        // stops.
        for (index = 0; index < list.size(); index++) {
            Map item = list.get(index);
            // Rows without an identify value count as contestants.
            String identify = item.get("identify") == null ? "0" : item.get("identify").toString();
            // A list that opens with a contestant gets only the contestants header on row 0 and
            // stops at once, so no judges header is set.
            if (index == 0 && "0".equals(identify)) {
                item.put("letters", "参赛者（" + rows + "人）");
                break;
            }
            if ("1".equals(identify) && !judgeStart) {
                judgeStart = true;
                item.put("letters", "评委");
                continue;
            }
            if (judgeStart && "0".equals(identify)) {
                item.put("letters", "参赛者（" + rows + "人）");
                break;
            }
        }
        return list;
    }

    private void showManageTipIfNeeded() {
        if (status == -1) {
            return;
        }
        FrameLayout parent = findViewById(R.id.fl_parent);
        RelativeLayout anchor = findViewById(R.id.rl_btn);
        // The flag defaults to true and is cleared right away, so the tip shows only the first
        // time this screen opens with a status other than -1.
        boolean shouldTip = (boolean) SPUtils.getInstance().getBoolean("competitionManager", true);
        if (shouldTip) {
            // Posted through the handler 800 ms later, so onDestroy's removeCallbacksAndMessages
            // drops it if the screen closes first.
            handler.postDelayed(() -> showManageTip(parent, anchor), 800);
            SPUtils.getInstance().put("competitionManager", false);
        }
    }

    private void showManageTip(FrameLayout parent, RelativeLayout anchor) {
        CustomTagView view = new CustomTagView(this, parent, anchor, "更多赛事管理在这儿~");
        view.setColors(R.drawable.bg_radius5_black_3c4054, R.color.black_3c4054);
        view.setMarginRight(8.0F);
        view.init();
    }

    private void openJudgeSearch(View v) {
        CompetitionJudgesSearchActivity.start(this, competitionId);
    }

    private void onMemberRemoveRequested(String userId, String identity, int pos) {
        // Only identity "1.11" takes the judge path, and judges can be removed only at status 1 or
        // 3; at any other status a long press does nothing.
        if ("1.11".equals(identity)) {
            //评委
            if (status == 1 || status == 3) {
                GeneralUtils.showToastDialog(this, "", "确定要将此评委移出大赛吗？", "取消", "确定", (dialog, which) -> onRemoveJuryConfirmed(userId, pos, dialog, which));
            }
        } else {
            //参赛者
            if (status == 1) {
                return;
            }
            // The identity value from the adapter is passed on as the groupId of the removal
            // request.
            GeneralUtils.showToastDialog(this, "", "确定要将此人移出大赛吗？", "取消", "确定", (dialog, which) -> onRemoveGroupUserConfirmed(userId, identity, pos, dialog, which));
        }
    }

    private void onRemoveGroupUserConfirmed(String userId, String identity, int pos, DialogInterface dialog, int which) {
        dialog.dismiss();
        removeGroupUser(userId, identity, pos);
    }

    private void onRemoveJuryConfirmed(String juryId, int pos, DialogInterface dialog, int which) {
        dialog.dismiss();
        removeJury(juryId, pos);
    }

    private void handleRemoveUserResult(String body, int sub) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showToast("移除参赛者成功!");
            if (memberAdapter == null) return;
            //若remove的条目有字母，需要贴到下一条数据
            Map map1 = (Map) memberAdapter.getDataForPosition(sub);
            String roleName = map1.get("letters") == null ? "" : map1.get("letters").toString();
            if (!TextUtils.isEmpty(roleName)) {
                // The removed row's header moves to the following row even if that row already has
                // a header of its own; a null next row, as after the last row, is skipped.
                Map map2 = (Map) memberAdapter.getDataForPosition(sub + 1);
                if (map2 != null) {
                    map2.put("letters", roleName);
                }
            }
            memberAdapter.remove(sub);
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void handleRemoveGroupUserResult(String body, int sub) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showToast("移除评委成功!");
            if (memberAdapter == null) return;

            //若remove的条目有字母，需要贴到下一条数据
            Map map11 = (Map) memberAdapter.getDataForPosition(sub);
            String roleName = map11.get("letters") == null ? "" : map11.get("letters").toString();
            if (!TextUtils.isEmpty(roleName)) {
                Map map2 = (Map) memberAdapter.getDataForPosition(sub + 1);
                if (map2 != null) {
                    // Unlike handleRemoveUserResult, a header already on the next row is kept. For
                    // example, removing the only judge does not overwrite the contestants header
                    // below it.
                    String letters = map2.get("letters") == null ? "" : map2.get("letters").toString();
                    if (TextUtils.isEmpty(letters)) {
                        map2.put("letters", roleName);
                    }
                }
            }

            memberAdapter.remove(sub);
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void handleDeleteResult(String body) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showToast("已成功删除大赛!");
            // Both events go out before finish, so other screens listening on the default EventBus
            // can refresh their competition lists.
            EventBus.getDefault().post(new DubCompetitionEvent(1));
            EventBus.getDefault().post(new CompetitionEvent(2));
            finish();
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void handleExtendResult(String body) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showToast("已成功延长大赛时间!");
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void handleInformResult(String body, int pos) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showLongToast("重发通知成功!10分钟后可以再次重发通知!");
            if (memberAdapter != null) {
                Map map = (Map) memberAdapter.getDataForPosition(pos);
                String juryId = map.get("juryId") == null ? "" : map.get("juryId").toString();
                // Marking the row map directly and calling notifyItemChanged redraws just that row
                // without reloading the list.
                map.put("isVisit", true);
                // The key is per competition and jury. The save time is in seconds: 600 is the 10
                // minutes named in the toast.
                CacheUtils.getInstance().put(competitionId + "_" + juryId, "isVisit", 600);
                memberAdapter.notifyItemChanged(pos);
            }
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void handleCloseJuryResult(String body) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showLongToast("已成功关闭评委打分!");
            // Setting status to -1 makes the settings menu open empty from now on, though the
            // button added in initView stays visible.
            status = -1;
            EventBus.getDefault().post(new CompetitionCloseEvent(0));
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void showLoading(boolean show, String text) {
        // Avoids showing the dialog while the activity is finishing.
        if (show && isFinishing()) return;
        // Built on first use and reused for every request, so one dialog serves all requests.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            // An empty text keeps whatever title was set before, which starts as the default set
            // just above.
            if (!TextUtils.isEmpty(text)) {
                loadingDialog.setTitle(text);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if a request was still pending when the screen closed.
        showLoading(false, "");
        if (handler != null) {
            // Drops pending messages and the delayed tip post; with the handler set to null, any
            // later result has no handler to reach.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
