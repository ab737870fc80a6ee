/*
 * Shows the members of one group, fetched from the server, as a letter-sectioned list with search,
 * side-bar jumping and member removal. A second mode lets the user tap a member to open the mute
 * duration screen. onCreate reads the intent, binds views and posts the list request. The reply
 * reaches messageHandler and is parsed on a pool thread by buildMemberList; message 3 then returns
 * control to the handler, which builds the adapter in setupRecyclerView. The full sorted list
 * lives in members, and search, removals and the side bar all work on it through the adapter.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshGroupInfoEvent;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupMemberSortAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.model.GroupMemberModel;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PinyinComparator;
import com.melnelix.peiyinkuangjapanese.utils.PinyinUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SideBar;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 * The intent's "type" picks one of two modes. The normal mode shows the member list with an invite
 * header and a more menu. In bannedMode, owners and admins are left out and each row opens
 * ChoiceBannedTimeActivity.
 */
@SuppressLint("WrongConstant")
public class GroupMemberListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    private RecyclerView recyclerView;
    private EditText searchInput;
    private ImageView searchIcon;
    private ImageView clearTextIcon;
    private SideBar sideBar;

    /**
     * popupWindow operate
     */
    private PopupWindow operatePopup;
    private TextView cancelView;
    private ImageView moreIcon;
    private TextView titleView;

    /**
     * Full list built by buildMemberList: regular members sorted by pinyinComparator, with the
     * owner and admins prepended outside bannedMode. filterMembers reads it as the source for
     * every search, and handleRemoveResponse removes entries from it by user id.
     */
    private List<GroupMemberModel> members;

    /**
     * message handler
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The codes match the what values passed with each request: 1 for the list from
            // sendRequest, and 2 for a removal from removeMemberRequest, with the adapter position
            // read from arg1. Code 3 is sent by buildMemberList. The no-argument Handler binds to
            // the looper of the thread that creates the activity, so these cases run on the main
            // thread.
            switch (msg.what) {

                //网络异常
                case 0:
                    ToastUtil.show(GroupMemberListActivity.this, R.string.network_error);
                    // The loading dialog must be closed here, since no response parser runs to
                    // close it.
                    cannelLoadingMoreDialog();
                    break;

                case 1:
                    // The loading dialog stays up through parsing; setupRecyclerView or the
                    // failure branch of parseMemberListResponse closes it.
                    parseMemberListResponse(msg.obj.toString());
                    break;

                case 2:
                    cannelLoadingMoreDialog();
                    handleRemoveResponse(msg.obj.toString(), msg.arg1);
                    break;

                case 3:
                    setupRecyclerView();
                    break;
            }
        }

    };

    /**
     * Building models and converting names to pinyin run off the main thread, so buildMemberList
     * must not touch views and signals completion with message 3.
     */
    private void parseMemberListAsync(List members) {

        ThreadManager.normalPool.execute(() -> buildMemberList(members));

    }

    private GroupMemberSortAdapter memberAdapter;
    private String groupId;
    private PinyinComparator pinyinComparator;
    private LoadingMoreDialog2 loadingDialog;
    /**
     * Server time from the list response, falling back to the local clock; setupRecyclerView hands
     * it to the adapter.
     */
    private long currentTime;

    /**
     * An empty filter hands the adapter the members list itself, already ordered with owners
     * first. Otherwise a member matches if its name contains the filter, or if its first-letter
     * spelling from PinyinUtils starts with the filter as is, lowercased or uppercased. For a
     * spelling "ZS", both "zs" and "Z" match. Matches are re-sorted with pinyinComparator.
     */
    private void filterMembers(String filter) {
        List<GroupMemberModel> memberFiltered = new ArrayList<>();

        if (TextUtils.isEmpty(filter)) {// 如果搜索框内容为空，就恢复原始data
            memberFiltered = members;

        } else {// 搜索过滤功能
            memberFiltered.clear();

            for (GroupMemberModel model : members) {
                String name = model.getName();

                if (name.contains(filter) || PinyinUtils.getFirstSpell(name).startsWith(filter) ||
                        PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filter) ||
                        PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filter)) {
                    memberFiltered.add(model);
                }

            }

            Collections.sort(memberFiltered, pinyinComparator);
        }

        memberAdapter.setmData(memberFiltered);
    }

    /**
     * Builds the popup only on first use; later calls dismiss the existing one. Either way
     * operatePopup is non-null afterwards, which onClick relies on when it calls showAtLocation
     * right after.
     */
    private void togglePopupWindow() {
        if (operatePopup == null) {
            createPopupWindow();
        } else {
            operatePopup.dismiss();
        }
    }

    /**
     * Runs on a pool thread. Each raw map becomes a GroupMemberModel; missing fields default to an
     * empty string, state "1", sex "0" or login time 0. If the entry is the current user with
     * state "2", isAdmin is set before the adapter is created, so the adapter sees it.
     */
    private void buildMemberList(List members) {
        this.members = new ArrayList<>();
        List<GroupMemberModel> owner = new ArrayList<>();

        int size = members.size();

        Map item;
        String name;
        String userId;
        String state;
        String headpic;
        String sex;
        long loginTime;

        String pingYin;
        String firstLetter;

        GroupMemberModel memberModel;

        for (int i = 0; i < size; i++) {
            item = (Map) members.get(i);

            name = item.get("groupUserName") == null ? "" : item.get("groupUserName").toString();
            userId = item.get("userId") == null ? "" : item.get("userId").toString();
            state = item.get("groupUserState") == null ? "1" : item.get("groupUserState").toString();
            headpic = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
            sex = item.get("sex") == null ? "0" : item.get("sex").toString();
            loginTime = item.get("loginTime") == null ? 0 : (long) item.get("loginTime");

            memberModel = new GroupMemberModel();
            memberModel.setName(name);
            memberModel.setHeadPicture(headpic);
            memberModel.setUserId(userId);
            memberModel.setState(state);
            memberModel.setSex(sex);
            memberModel.setLoginTime(loginTime);

            if (userId.equals(SettingUtil.getUserId())) {
                memberModel.setMe(true);

                if (state.equals("2")) {
                    isAdmin = true;
                }

            }

            pingYin = PinyinUtils.getPingYin(name);

            //这里对非法名字做拦截，归类为#
            if (TextUtils.isEmpty(pingYin)) {
                // A name with no pinyin goes to the regular list under "#" whatever its state. An
                // owner or admin with such a name is therefore not placed among the owners.
                memberModel.setOnwer(false);
                memberModel.setLetters("#");
                this.members.add(memberModel);

            } else {
                firstLetter = pingYin.substring(0, 1).toUpperCase();

                // State "0" marks the owner and "2" an admin; both go to the owner list under one
                // section label. The owner is inserted at index 0, and an admin at index 1 when
                // the list is non-empty. For arrivals admin A, owner O, admin B, the list grows
                // [A], [O, A], [O, B, A].
                if (state.equals("0")) {
                    memberModel.setOnwer(true);
                    memberModel.setLetters("群主、管理员");
                    owner.add(0, memberModel);

                } else if (state.equals("2")) {
                    memberModel.setOnwer(true);
                    memberModel.setLetters("群主、管理员");

                    if (owner.size() > 0) {
                        owner.add(1, memberModel);
                    } else {
                        owner.add(0, memberModel);
                    }

                } else {
                    memberModel.setOnwer(false);

                    // A first letter outside A to Z, such as a digit, falls into the "#" section.
                    if (firstLetter.matches("[A-Z]")) {// 判断此字母是否为英文字母里的26个字母中的一个
                        memberModel.setLetters(firstLetter.toUpperCase());
                    } else {
                        memberModel.setLetters("#");
                    }

                    this.members.add(memberModel);
                }

            }

        }

        // Only regular members are sorted. The owner list keeps its insertion order and is
        // prepended afterwards; in bannedMode it is dropped, so the owner and admins do not appear
        // at all.
        Collections.sort(this.members, pinyinComparator);

        if (!bannedMode) {
            this.members.addAll(0, owner);
        }

        // setupRecyclerView creates the adapter and touches views, so it is handed to the handler
        // instead of running on this pool thread.
        messageHandler.sendEmptyMessage(3);

    }

    /**
     * Returning false leaves the touch unconsumed, so the list still scrolls while the keyboard
     * hides.
     */
    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager.isActive()) {
            searchInput.clearFocus();
            inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }


        return false;
    }

    private void openBannedTimeActivity(String userId) {
        ChoiceBannedTimeActivity.start(GroupMemberListActivity.this, groupId, userId);
    }

    private void openInviteMember(View view) {
        startActivity(GroupInviteMemberListActivity.getJumpIntent(GroupMemberListActivity.this, groupId));
    }

    /**
     * Only the first character of the touched letter is used. getPositionForSection returns -1
     * when no member has that section, and then the list stays put; offset 0 puts the section's
     * first row at the top.
     */
    private void scrollToSection(String letters) {
        int position = memberAdapter.getPositionForSection(letters.charAt(0));

        if (position != -1) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }

    }

    /**
     * Only the owner or an admin gets past the check. It flips the adapter's delete flag and puts
     * the title bar into delete mode, showing the cancel text in place of the more icon.
     */
    private void onDeleteMemberClick(View v) {
        operatePopup.dismiss();

        if (isOwner || isAdmin) {

            if (memberAdapter != null) {
                memberAdapter.setCanDelete(!memberAdapter.isCanDelete());
                setDeleteMode(true);
            }

        } else {
            ToastUtil.show(this, "群主才有权限删除群员!");
        }

    }

    private void cannelLoadingMoreDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Undoes the 0.7 dimming applied in onClick whenever the popup closes, by any route.
     */
    private void restoreWindowAlpha() {
        PopUpWindowUtil.setBackgroundAlpha(this, 1.0f);
    }

    private void onCancelPopupClick(View v) {
        operatePopup.dismiss();
    }

    private void onInviteClick(View v) {
        operatePopup.dismiss();
        startActivity(GroupInviteMemberListActivity.getJumpIntent(GroupMemberListActivity.this,
                groupId));
    }

    /**
     * Static so it can be passed directly as the negative-button listener.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private boolean isOwner;

    private boolean isAdmin;

    private LinearLayoutManager layoutManager;

    private boolean bannedMode;

    /**
     * Must run before setView, which reads bannedMode to build the title bar. Any type other than
     * "1", including none, gives the normal list.
     */
    private void getJumpData() {
        Intent jumpIntent = getIntent();

        //获取group id
        groupId = jumpIntent.getStringExtra("groupId");

        String type = jumpIntent.getStringExtra("type");

        if ("1".equals(type)) {
            bannedMode = true;
        }

    }

    /**
     * Passing type "1" opens the screen in bannedMode.
     */
    public static Intent getJumpIntent(Context context, String groupId, String type) {
        Intent jumpIntent = new Intent(context, GroupMemberListActivity.class);
        jumpIntent.putExtra("groupId", groupId);
        jumpIntent.putExtra("type", type);

        return jumpIntent;
    }

    /**
     * @param memberId 要删除的成员id
     * @param position 要删除的成员的adapter坐标
     */
    private void removeMemberRequest(String memberId, int position, DialogInterface dialog, int which) {
        // The confirm dialog closes before the loading dialog shows. removingMemberId is kept in a
        // field because case 2 identifies the row only by position; handleRemoveResponse uses the
        // id to drop the entry from members. If building the request throws, the loading dialog
        // closes and nothing is sent.
        dialog.dismiss();
        removingMemberId = memberId;
        showLoadingMoreDialog();
        loadingDialog.setTitle("请求处理中...");

        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            jsonStore.putPojo("groupId", groupId);
            jsonStore.putPojo("removeUserId", memberId);

            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/group/removeGroupUser", messageHandler, 2, position, getTag());

        } catch (Exception e) {
            e.printStackTrace();
            cannelLoadingMoreDialog();
        }

    }

    /**
     * Runs once the list is built and wraps members in a new adapter. In bannedMode each row gets
     * the mute listener; otherwise an invite view becomes the adapter header. The search watcher
     * and remove listener are attached only here, so typing before the list arrives filters
     * nothing.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        memberAdapter = new GroupMemberSortAdapter(this, members, bannedMode, isAdmin);
        memberAdapter.setCurrentTime(currentTime);

        if (bannedMode) {
            memberAdapter.setOnBannedListener(this::openBannedTimeActivity);

        } else {
            View footrview = View.inflate(this, R.layout.item_group_add_member_bottom, null);
            footrview.setOnClickListener(this::openInviteMember);

            memberAdapter.setHeader(footrview);
        }

        this.recyclerView.setAdapter(this.memberAdapter);

        // On success, the loading dialog from sendRequest is closed here.
        cannelLoadingMoreDialog();

        sideBar.setOnTouchingLetterChangedListener(this::scrollToSection);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tempName = s.toString();

                filterMembers(tempName);

                // Empty text shows the search icon and hides the clear button; any text does the
                // reverse.
                if (s.length() == 0) {
                    searchIcon.setVisibility(View.VISIBLE);
                    clearTextIcon.setVisibility(View.GONE);

                } else {
                    if (searchIcon.getVisibility() == View.VISIBLE) {
                        searchIcon.setVisibility(View.GONE);
                    }

                    clearTextIcon.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        memberAdapter.setOnItemClickListener(new GroupMemberSortAdapter.OnMemberRemoveListener() {
            @Override
            public void onRemoveClick(GroupMemberModel member, int adapterPosition) {
                showRemoveConfirmDialog(member.getUserId(), adapterPosition);
            }
        });

    }

    /**
     * Must follow setView, since it uses recyclerView. The comparator must exist before
     * buildMemberList sorts.
     */
    private void initData() {
        pinyinComparator = new PinyinComparator();

        recyclerView.setOnTouchListener(this::hideKeyboardOnTouch);

    }

    /**
     * @param state 是否设置为删除成员的状态
     */
    private void setDeleteMode(boolean state) {

        // cancelView and moreIcon exist only outside bannedMode. That is also the only mode where
        // rl_btn, the way into delete mode, has a click listener.
        if (state) {
            titleView.setText("删除群主成员");
            cancelView.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);

        } else {
            titleView.setText("群组成员");
            cancelView.setVisibility(View.GONE);
            moreIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * On success, isOwner is set by comparing groupOwnerId with the logged-in user's id; a missing
     * owner id leaves it false. The member list is then parsed asynchronously. On failure, an
     * error toast shows and the loading dialog closes.
     */
    private void parseMemberListResponse(String result) {
        JsonStore jsonStore = new JsonStore(result);

        if (JsonStore.SUCCESS_CODE.equals(jsonStore.getRtCode())) {
            String ownerId = jsonStore.getPojoValue("groupOwnerId") == null ? "" : jsonStore.getPojoValue("groupOwnerId").toString();

            currentTime = (long) jsonStore.getPojoConverted("currentTime",GlobalUtil.getCurrentTime());
            LogUtil.i("groupOwnerId:" + ownerId);

            if (ownerId.equals(SettingUtil.getUserInfo(this).getUserId())) {
                LogUtil.e("是管理员");
                isOwner = true;
            } else {
                isOwner = false;
            }

            parseMemberListAsync(jsonStore.getOutList());

        } else {
            ToastUtil.show(this, R.string.data_load_error);
            cannelLoadingMoreDialog();
        }

    }

    private boolean membersChanged;

    private String removingMemberId;

    private void handleRemoveResponse(String response, int position) {
        JsonStore jsonStore = new JsonStore(response);

        // The loading dialog is already closed in case 2. The row is removed from the adapter by
        // position, then the first entry in members with the stored id is removed. Both steps
        // share one try block, so an exception in the adapter step skips the members update and is
        // only logged. membersChanged is set on any server success, even if local removal fails.
        if (JsonStore.SUCCESS_CODE.equals(jsonStore.getRtCode())) {
            membersChanged = true;
            //移除时可能抛出异常，这里捕获并记录
            try {
                memberAdapter.removeData(position);

                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getUserId().equals(removingMemberId)) {
                        members.remove(i);
                        break;
                    }
                }

            } catch (Exception e) {
                LogUtil.e(e.toString());
            }

        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }

    }

    /**
     * The delete button's visibility is decided once, when the popup is first built and cached. If
     * the menu opens before the list response sets isOwner or isAdmin, the button stays hidden.
     */
    private void createPopupWindow() {
        View popupView = View.inflate(this, R.layout.popwind_group_member_operate, null);

        TextView btnInviteMember = popupView.findViewById(R.id.btn_invite);
        TextView btnDelete = popupView.findViewById(R.id.btn_delete);
        TextView btnCannel = popupView.findViewById(R.id.btn_cannel);

        //如果当前用户既不是群主也不是管理员，就不显示删除群员按钮
        if (!isOwner && !isAdmin) {
            btnDelete.setVisibility(View.GONE);
        }

        operatePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        operatePopup.setAnimationStyle(R.style.popupstyle_bottom);
        operatePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        operatePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        operatePopup.setFocusable(true);
        operatePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        operatePopup.setOnDismissListener(this::restoreWindowAlpha);

        btnCannel.setOnClickListener(this::onCancelPopupClick);
        btnInviteMember.setOnClickListener(this::onInviteClick);
        btnDelete.setOnClickListener(this::onDeleteMemberClick);
    }

    /**
     * 显示是否需要踢出成员的dialog
     *
     * @param memberId 要删除的成员id
     * @param position 要删除的成员在adapter的index
     */
    private void showRemoveConfirmDialog(String memberId, int position) {
        // Only the positive button sends the removal, using the member id and position captured
        // when the row was tapped.
        new DoubleChoiceDialog.Builder(this).setMessage("是否把该用户移出该群？")
                .setTitle("提示")
                .setNegativeButton("取消", GroupMemberListActivity::dismissDialog)
                .setPositiveButton("是", (dialog, which) ->
                        removeMemberRequest(memberId, position, dialog, which)
                ).create().show();
    }

    /**
     * Sends the list request with code 1, so the reply reaches parseMemberListResponse. Its only
     * caller is onCreate.
     */
    private void sendRequest() {
        showLoadingMoreDialog();
        loadingDialog.setTitle("群员数据载入中...");

        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("groupId", groupId);
            jsonStore.putPojo("token", SettingUtil.getUserToken());

            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.app.example/api/app/v1/group/groupUserList", messageHandler, 1, getTag());

        } catch (Exception e) {
            e.printStackTrace();
            cannelLoadingMoreDialog();
        }

    }

    /**
     * In bannedMode, no cancel text, more icon or rl_btn click listener is created. Otherwise both
     * views go into rl_btn with the cancel text hidden, so a tap on rl_btn either opens the menu
     * or leaves delete mode.
     */
    private void setView() {
        TextView tv = (TextView) findViewById(R.id.titleTt);
        titleView = tv;

        if (bannedMode) {
           tv.setText("禁言");

        } else {
            tv.setText("群组成员");
            RelativeLayout rl_btn = (RelativeLayout) findViewById(R.id.rl_btn);

            cancelView = new TextView(this);
            cancelView.setText("取消");
            cancelView.setTextColor(getResources().getColor(R.color.gray_686868));
            cancelView.setTextSize(15);
            cancelView.setVisibility(View.GONE);
            rl_btn.addView(cancelView);

            moreIcon = new ImageView(this);
            moreIcon.setImageResource(R.mipmap.icon_more_black);
            rl_btn.addView(moreIcon);
            rl_btn.setOnClickListener(this);

        }

        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        searchInput = (EditText) findViewById(R.id.edt_search_input);
        searchIcon = (ImageView) findViewById(R.id.iv_icon_search);
        clearTextIcon = (ImageView) findViewById(R.id.iv_clear_text);
        sideBar = (SideBar) findViewById(R.id.sideBar);

        TextView dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        clearTextIcon.setOnClickListener(this);
    }

    private void showLoadingMoreDialog() {

        // The dialog is built once, reused, and cannot be cancelled by the user; callers set their
        // own title after calling this.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("请求处理中...");
            loadingDialog.setCancelable(false);

        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    @Override
    public void onBackPressed() {

        // In delete mode, back first leaves that mode; only the next press closes the screen.
        if (memberAdapter != null && memberAdapter.isCanDelete()) {
            memberAdapter.setCanDelete(false);
            setDeleteMode(false);

        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_btn:

                // The cancel text is visible only in delete mode, so one button either exits it or
                // opens the menu. Opening dims the window to 0.7 until the popup's dismiss
                // listener restores it.
                if (cancelView.getVisibility() == View.VISIBLE) {

                    if (memberAdapter != null && memberAdapter.isCanDelete()) {
                        memberAdapter.setCanDelete(false);
                        setDeleteMode(false);
                    }

                } else {
                    togglePopupWindow();
                    PopUpWindowUtil.setBackgroundAlpha(GroupMemberListActivity.this, 0.7f);
                    operatePopup.showAtLocation(recyclerView,
                            Gravity.BOTTOM, 0, 0);

                }

                break;

            case R.id.iv_clear_text:
                // Clearing the text fires the watcher, which restores the full list and swaps the
                // icons back.
                searchInput.setText("");

                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_member_list);

        // Order matters: getJumpData sets groupId and bannedMode, setView binds views by mode, and
        // initData needs recyclerView. sendRequest then shows the loading dialog and starts the
        // fetch.
        getJumpData();
        setView();
        initData();
        sendRequest();

    }

    @Override
    protected void onDestroy() {

        // Posted only after at least one successful removal, so subscribers learn that the group's
        // members changed.
        if (membersChanged) {
            EventBus.getDefault().post(new RefreshGroupInfoEvent(2));
        }

        super.onDestroy();
    }

}
