/*
 * Lets the user choose up to three group administrators from the member list and save the choice.
 * onCreate reads the group id, binds the views and posts the member-list request. messageHandler
 * receives the reply, parses it on a pool thread into memberList (administrators first, then the
 * rest sorted by initial letter) and returns to the main thread to build the list, side letter
 * bar, search filter and row toggling. The selection lives in each model's owner flag and in the
 * adapter. The save button asks for confirmation, posts the adapter's selected data, and on
 * success broadcasts a group-info refresh and closes the page.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshGroupInfoEvent;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupSetAdministerSortAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.model.GroupMemberModel;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PinyinComparator;
import com.melnelix.peiyinkuangjapanese.utils.PinyinUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SideBar;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 * 群管理员设置页
 */
public class GroupSetAdministerActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Full parsed member list. parseMembers replaces it on a pool thread, and the main thread
     * reads it only after message 3. Filtering never modifies it.
     */
    private List<GroupMemberModel> memberList;
    private TextView letterDialog;
    private SideBar sideBar;
    private GroupSetAdministerSortAdapter memberAdapter;
    private RecyclerView recyclerView;

    private PinyinComparator<GroupMemberModel> pinyinComparator;
    private EditText searchInput;

    private ImageView searchIcon, clearButton;
    private LoadingMoreDialog2 loadingDialog;
    /**
     * Created in setupRecyclerView; the side-bar listener scrolls through it.
     */
    LinearLayoutManager layoutManager;
    private String groupId;

    /**
     * All network replies and the parse-finished signal arrive here on the main thread. What 0 is
     * treated as a network failure, 1 carries the member-list response, 2 the save response, and 3
     * means memberList is ready.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    ToastUtil.show(GroupSetAdministerActivity.this, R.string.network_error);
                    dismissLoadingDialog();
                    break;
                case 1:
                    // On success the loading dialog stays up; setupRecyclerView dismisses it once
                    // parsing is done.
                    handleMemberResponse(message.obj.toString());
                    break;
                case 2:
                    dismissLoadingDialog();
                    String response = message.obj.toString();
                    JsonStore jsonStore = new JsonStore(response);
                    if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
                        ToastUtil.showCenter(GroupSetAdministerActivity.this, "☺ 保存成功~");
                        RefreshGroupInfoEvent refreshEvent = new RefreshGroupInfoEvent(1);
                        // On success a RefreshGroupInfoEvent(1) is posted to the EventBus before the
                        // page closes.
                        EventBus.getDefault().post(refreshEvent);
                        finish();
                    } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
                        ToastUtil.show(GroupSetAdministerActivity.this, R.string.user_permission_error);
                        LoginPopupWindow phoneBindingWindow = new LoginPopupWindow(GroupSetAdministerActivity.this);
                        phoneBindingWindow.show(recyclerView);
                    } else {
                        ToastUtil.show(GroupSetAdministerActivity.this, "设置管理员失败，请稍候重试~");
                    }
                    break;
                case 3:
                    setupRecyclerView();
                    break;
            }
        }
    };

    private void handleMemberResponse(String response) {
        JsonStore jsonStore = new JsonStore(response);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List<Map<String, Object>> outList = jsonStore.getOutList();
            parseMembers(outList);
        } else {
            ToastUtil.show(this, R.string.data_load_error);
            dismissLoadingDialog();
        }
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the models on ThreadManager.normalPool, keeping pinyin conversion off the main
     * thread. When done it sends message 3, so the adapter is created back on the main thread.
     */
    private void parseMembers(List<Map<String, Object>> members) {
        ThreadManager.normalPool.execute(new Runnable() {
            @Override
            public void run() {
                memberList = new ArrayList<>();
                List<GroupMemberModel> managerList = new ArrayList<>();
                for (int i = 0; i < members.size(); i++) {
                    Map<String, Object> map = members.get(i);
                    // Missing fields become empty strings. A missing groupUserState defaults to
                    // "1", which falls into the ordinary-member branch.
                    String name = map.get("groupUserName") == null ? "" : map.get("groupUserName").toString();
                    String userId = map.get("userId") == null ? "" : map.get("userId").toString();
                    String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
                    String state = map.get("groupUserState") == null ? "1" : map.get("groupUserState").toString();
                    GroupMemberModel member = new GroupMemberModel();
                    member.setName(name);
                    member.setHeadPicture(headPicture);
                    member.setUserId(userId);
                    member.setState(state);
                    String pingYin = PinyinUtils.getPingYin(name);
                    // A name whose pinyin comes out empty cannot supply a letter, so ordinary
                    // members here are grouped under "#". The state handling otherwise matches the
                    // branch below.
                    if (TextUtils.isEmpty(pingYin)) {
                        switch (state) {
                            // State "0" is only logged and never added to either list, so that
                            // member cannot be chosen.
                            case "0":
                                LogUtil.e("这是群主：" + userId);
                                break;
                            case "2":
                                // Existing administrators start selected and are grouped under the
                                // "管理员" header.
                                member.setOnwer(true);
                                member.setLetters("管理员");
                                // After the first administrator, each new one is inserted at index
                                // 1. The first stays on top and the rest appear in reverse:
                                // arrivals A, B, C give [A], then [A, B], then [A, C, B].
                                if (managerList.size() > 0) {
                                    managerList.add(1, member);
                                } else {
                                    managerList.add(0, member);
                                }
                                break;
                            default:
                                member.setOnwer(false);
                                member.setLetters("#");
                                memberList.add(member);
                                break;
                        }
                    } else {
                        // The first pinyin letter, uppercased, picks the section; pinyin "zhang"
                        // gives "Z".
                        String sortString = pingYin.substring(0, 1).toUpperCase();
                        switch (state) {
                            case "0":
                                LogUtil.e("这是群主：" + userId);
                                break;
                            case "2":
                                member.setOnwer(true);
                                member.setLetters("管理员");
                                if (managerList.size() > 0) {
                                    managerList.add(1, member);
                                } else {
                                    managerList.add(0, member);
                                }
                                break;
                            default:
                                member.setOnwer(false);
                                //正则表达式，判断首字母是否是英文字母
                                if (sortString.matches("[A-Z]")) {
                                    member.setLetters(sortString.toUpperCase());
                                } else {
                                    // Any initial other than A–Z, such as a digit, is grouped
                                    // under "#".
                                    member.setLetters("#");
                                }
                                memberList.add(member);
                                break;
                        }
                    }
                }
                // Only ordinary members are sorted. The administrators are then put in front, so
                // they keep their own order at the top.
                Collections.sort(memberList, pinyinComparator);
                memberList.addAll(0, managerList);
                messageHandler.sendEmptyMessage(3);
            }
        });
    }

    private void getJumpData() {
        groupId = getIntent().getStringExtra("groupId");
    }

    /**
     * The "groupId" extra key must match the one read in getJumpData.
     */
    public static Intent getJumpIntent(Context context, String groupId) {
        Intent intent = new Intent(context, GroupSetAdministerActivity.class);
        intent.putExtra("groupId", groupId);
        return intent;
    }


    /**
     * Called after memberList is complete. It creates the adapter first and only then attaches the
     * side bar, search and click listeners, all of which use memberAdapter.
     */
    private void setupRecyclerView() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        //用于RecyclerView展示数据类型（横向、竖向、分割线、瀑布流等）
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        memberAdapter = new GroupSetAdministerSortAdapter(this, memberList);
        recyclerView.setAdapter(memberAdapter);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = memberAdapter.getPositionForSection(s.charAt(0));
                // A result of -1 means no member sits under that letter, so the list is left where
                // it is.
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        // Every text change refilters from the full memberList rather than from the previous
        // result.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterMembers(charSequence.toString());
                // The search icon and the clear button swap places: empty text shows the icon, any
                // text shows the clear button.
                if (charSequence.length() == 0) {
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
            public void afterTextChanged(Editable editable) {
            }
        });
        memberAdapter.setOnItemClickListener(new GroupSetAdministerSortAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(GroupMemberModel model, int position) {
                // The clicked model is looked up in the full memberList because position belongs
                // to the list the adapter currently shows, which may be a filtered subset.
                int itemPosition = memberList.indexOf(model);
                GroupMemberModel member = memberList.get(itemPosition);
                if (member.isOnwer()) {
                    member.setOnwer(false);
                } else {
                    // At most three may be selected. With three already chosen, an unselected
                    // member is left unchanged and a toast is shown; deselecting always works.
                    if (memberAdapter.getSelectDataSize() == 3) {
                        ToastUtil.showCenter(GroupSetAdministerActivity.this, "😢 管理员人数已达上限~");
                    } else {
                        member.setOnwer(true);
                    }
                }
                memberList.set(itemPosition, member);
                // The visible position, not itemPosition, goes to the adapter, since the adapter
                // works on the list it currently shows.
                memberAdapter.setSelectState(position);
            }
        });
    }


    /**
     * An empty keyword restores memberList as is, with administrators first. Otherwise a member
     * matches if its name contains the keyword, or if getFirstSpell(name) starts with it in its
     * original, lower or upper case. The matches are then re-sorted with pinyinComparator. If
     * getFirstSpell returned "ZS", the keywords "z", "Z" and "zs" would all match.
     */
    private void filterMembers(String keyword) {
        List<GroupMemberModel> list = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {//如果为空都显示所有的群成员
            list = memberList;
        } else {
            list.clear();
            for (GroupMemberModel model : memberList) {
                String name = model.getName();
                if (name.contains(keyword) || PinyinUtils.getFirstSpell(name).startsWith(keyword)//首字母
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(keyword)
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(keyword)) {
                    list.add(model);
                }
            }
            Collections.sort(list, pinyinComparator);
        }
        memberAdapter.updateList(list);
    }

    /**
     * The positive button dismisses the dialog and then calls submitData; the negative one only
     * dismisses.
     */
    private void showCustomDialog(String title, String content, String positiveText, String negativeText) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        //设置确定按钮
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitData();
                    }
                });
        //设置取消按钮
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The dialog is created once and reused afterwards. It cannot be cancelled by the user, so
     * only code closes it.
     */
    private void showLoadingMoreDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("请求处理中...");
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Posts the group id with the current time; the reply comes back to messageHandler as what 1.
     * If building or sending throws, the dialog is closed so the page is not left behind it.
     */
    private void sendRequest() {
        showLoadingMoreDialog();
        loadingDialog.setTitle("群员数据载入中...");
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("groupId", groupId);
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/group/groupUserList", messageHandler, 1, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    /**
     * The save button is a TextView added to rl_btn in code, and rl_btn rather than the text
     * receives the click.
     */
    private void setView() {
        TextView titleTt = (TextView) findViewById(R.id.titleTt);
        titleTt.setText("设置管理员");
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        // 设置输入框
        searchInput = (EditText) findViewById(R.id.edt_search_input);
        // 设置搜索图标
        searchIcon = (ImageView) findViewById(R.id.iv_icon_search);
        // 设置清除按钮
        clearButton = (ImageView) findViewById(R.id.iv_clear_text);
        RelativeLayout rl_btn = (RelativeLayout) findViewById(R.id.rl_btn);
        TextView textView = new TextView(this);
        textView.setText("保存");
        textView.setTextColor(getResources().getColor(R.color.black_000832));
        textView.setTextSize(16.0F);
        rl_btn.addView(textView);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        letterDialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(letterDialog);
        /*绑定事件*/
        rl_btn.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        /*去除刷新动画*/
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * pinyinComparator must exist before parseMembers sorts with it; it is created here during
     * onCreate, ahead of the request.
     */
    private void initData() {
        // 实例化汉字转拼音类
        pinyinComparator = new PinyinComparator<>();
        //触摸列表可以隐藏键盘
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (manager.isActive()) {
                    searchInput.clearFocus();
                    manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                // Returning false lets the RecyclerView still handle the touch for scrolling.
                return false;
            }
        });
    }


    // 设置操作
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_text://清空
                // Clearing the text fires the watcher, which restores the full list and shows the
                // search icon again.
                searchInput.setText("");
                break;
            case R.id.rl_btn:
                // Before the member list has loaded there is no adapter, and the button does
                // nothing.
                if (memberAdapter == null) {
                    break;
                }
                List<String> selectData = memberAdapter.getSelectData();
                // Saving with nothing selected is refused; otherwise the user confirms first.
                if (selectData.size() == 0) {
                    ToastUtil.show(this, "请选择要设置为管理员的群成员");
                } else {
                    LogUtil.e("selectData:" + selectData.toString());
                    showCustomDialog("", "确认更新群管理员？", "保存", "取消");
                }
                break;
            default:
                break;
        }
    }

    /**
     * loadingDialog already exists here because sendRequest created it during onCreate. The
     * payload carries the current time, the group id, the user's token and the adapter's selected
     * data as a list; the reply comes back as what 2.
     */
    private void submitData() {
        loadingDialog.setTitle("请求处理中...");
        showLoadingMoreDialog();
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("groupId", groupId);
            jsonStore.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            jsonStore.putList(memberAdapter.getSelectData());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/group/managerSetting", messageHandler, 2, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: groupId must be read before sendRequest posts it, and setView binds
        // recyclerView and searchInput before initData attaches its touch listener.
        setContentView(R.layout.activity_group_member_list);
        getJumpData();
        setView();
        initData();
        sendRequest();
    }
}
