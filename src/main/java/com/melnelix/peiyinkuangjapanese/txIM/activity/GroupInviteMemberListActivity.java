/*
 * Lists the members returned by the group's request-list call, lets the user filter them by name,
 * and sends group invitations either one at a time or in a batch. onCreate reads the group id,
 * binds views and listeners, then posts the list request. Replies come back through one Handler
 * keyed by request id: 1 for the list, 2 for a single invite and 3 for a batch. inviteMemberList
 * is the shared full list. Filtering only changes what the adapter shows, while select and invite
 * flags live on the entities themselves. Batch mode is switched on and off through showView.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupInviteMemberListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.InviteMemberEntity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonPath;
import app.store.JsonStore;

/**
 * 群聊邀请-通讯录好友邀请
 *
 */

public class GroupInviteMemberListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private String groupId;
    /**
     * Full, unfiltered member list parsed from the list reply, and null until handleRequestList
     * succeeds. Selection flags, invite flags and the index held in position all refer to this
     * list, not to the filtered rows.
     */
    private List<InviteMemberEntity> inviteMemberList;
    /**
     * Created only after a successful list reply, so callers that can run earlier check it for
     * null.
     */
    private GroupInviteMemberListAdapter adapter;
    private RelativeLayout batchLayout;
    private TextView selectAllView, inviteView, batchInviteView;
    private LinearLayout bottomButtonLayout;
    /**
     * Index in inviteMemberList of the member whose single invite is in flight. It is set in the
     * adapter's click callback and read when the request-id 2 reply arrives.
     */
    private int position;
    private LoadingMoreDialog2 loadingDialog;
    private EditText searchInput;
    private ImageView searchIcon, clearTextView;

    /**
     * Rebuilds the visible rows from the full list on every text change. Empty text restores the
     * whole list. Otherwise it keeps members whose creator name contains the text as a
     * case-sensitive substring, and skips null names. For example, with names Dan, ANNA and Ann,
     * the text an keeps only Dan. Does nothing until both the list and the adapter exist.
     */
    private void filterList(String text) {
        if (adapter != null && inviteMemberList != null) {
            List<InviteMemberEntity> filterList = new ArrayList<>();
            // An empty query passes the full list object itself rather than a new list.
            if (TextUtils.isEmpty(text)) filterList = inviteMemberList;
            else {
                filterList.clear();
                for (InviteMemberEntity inviteMemberEntity : inviteMemberList) {
                    String name = inviteMemberEntity.getCreateUserName();
                    if (name != null && name.contains(text)) filterList.add(inviteMemberEntity);
                }
            }
            adapter.setmData(filterList);
        }
    }

    // --------------------------------------------------------------------------------- NetWork
    private void batchInvite(List<String> inviteArray, int requestId) {
        showLoadingMoreDialog();
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("groupId", groupId);
            jsonStore.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            // The invitee ids go in as the request's list part, alongside the named fields.
            jsonStore.putList(inviteArray);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/group/batchInviteUser", handler, requestId, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cannelLoadingMoreDialog();
        }
    }

    /**
     * Fetches the members for groupId under request id 1. Unlike an invite, it shows no dialog,
     * and a failure while building the request is only logged.
     */
    private void loadRequestList() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("groupId", groupId);
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.app.example/api/app/v1/group/userRequestList", handler, 1, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created without a Looper argument, so it handles replies on the thread that built the
     * activity. It routes each reply by msg.what, and -1 is deliberately ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    //网络连接失败
                    break;
                case 0:
                    ToastUtil.show(GroupInviteMemberListActivity.this, R.string.network_error);
                    cannelLoadingMoreDialog();
                    break;
                case 1:
                    handleRequestList(msg.obj.toString());
                    break;
                case 2:
                    cannelLoadingMoreDialog();
                    handleInviteResult(msg.obj.toString(), false);
                    break;
                case 3:
                    cannelLoadingMoreDialog();
                    handleInviteResult(msg.obj.toString(), true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A success code marks members as invited in the full list. In batch mode, each entity in the
     * adapter's selected set is looked up by equality in inviteMemberList and flagged, then
     * showView(false) leaves batch mode. A single invite flags only the entry at position and
     * refreshes the rows. Any other code just shows the failure toast and changes no flags.
     */
    private void handleInviteResult(String result, boolean isBatch) {
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.show(GroupInviteMemberListActivity.this, "群组邀请发送成功");
            if (isBatch) {
                for (InviteMemberEntity entity : adapter.getPositionSet()) {
                    int index = inviteMemberList.indexOf(entity);
                    inviteMemberList.get(index).setInvite(true);
                }
                showView(false); //显示非批量模式
            }else {
                inviteMemberList.get(position).setInvite(true);
                adapter.notifyDataSetChanged();
            }
        }else {
            ToastUtil.show(GroupInviteMemberListActivity.this, "群组邀请发送失败");
        }
    }

    /**
     * Round-trips the reply's out list through JSON so Gson can turn it into entities, then builds
     * a new adapter and attaches it with a vertical layout. A parse error or a non-success code
     * shows a load error and attaches no adapter.
     */
    private void handleRequestList(String result) {
        Gson g = new Gson();
        JsonStore mJsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(mJsonStore.getRtCode())) {
            String memberJsonStr = JsonPath.toJson(mJsonStore.getOutList());
            try {
                inviteMemberList = g.fromJson(memberJsonStr, new TypeToken<List<InviteMemberEntity>>() {
                }.getType());
                adapter = new GroupInviteMemberListAdapter(this, inviteMemberList);
                // The adapter reports selection count changes, which keep the invite and
                // select-all buttons in step, and it also reports taps on a single invite.
                adapter.setOnInviteClickListener(new GroupInviteMemberListAdapter.OnInviteClickListener() {
                    @Override
                    public void onSelectionCountChanged(int count) {
                        setDeleteBtnState(count);
                    }

                    @Override
                    public void onClick(int pos, String createId) {
                        // pos is the row in whatever list the adapter shows, which differs from
                        // the full list while a filter is active. The loop maps it back by
                        // matching createId against each member's id as a string, and pos is kept
                        // only if no id matches.
                        position = pos;
                        for (int i = 0; i < inviteMemberList.size(); i++) {
                            if (String.valueOf(inviteMemberList.get(i).getCreateId()).equals(createId)) {
                                position = i;
                                break;
                            }
                        }
                        List<String> inviteList = new ArrayList<>();
                        inviteList.add(createId);
                        batchInvite(inviteList, 2);
                    }
                });
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
            } catch (Exception e) {
                ToastUtil.showToast(R.string.data_load_error);
                e.printStackTrace();
            }
        }else {
            ToastUtil.show(GroupInviteMemberListActivity.this, R.string.data_load_error);
        }
    }

    // --------------------------------------------------------------------------------- NetWork

    private void cannelLoadingMoreDialog() {
        // Does nothing when no dialog has been created yet, for example on a network error during
        // the list request.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    private void getJumpData() {
        Intent i = getIntent();
        groupId = i.getStringExtra("groupId");
    }

    /**
     * The groupId extra set here is the one getJumpData reads back in onCreate.
     */
    public static Intent getJumpIntent(Context ctx, String groupId) {
        Intent i = new Intent(ctx, GroupInviteMemberListActivity.class);
        i.putExtra("groupId", groupId);
        return i;
    }

    private void setListener() {
        clearTextView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        // Toggles batch mode, and is ignored until the list has loaded.
        batchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) showView(!adapter.isBatch());
            }
        });
        /**
         * 监听输入框中的数据变化
         */
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //s:输入框中变化后的字符串
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, before the icons are updated.
                filterList(s.toString());
                //如果输入框中的内容为空则清除按钮隐藏，否则显示
                if (s.length() == 0) {
                    searchIcon.setVisibility(View.VISIBLE);
                    clearTextView.setVisibility(View.GONE);
                } else {
                    if (searchIcon.getVisibility() == View.VISIBLE) searchIcon.setVisibility(View.GONE);
                    clearTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning false lets the RecyclerView still scroll and handle taps after the keyboard is
        // hidden.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /*
                * 隐藏软键盘
                * */
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    searchInput.clearFocus();
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); //强制隐藏键盘
                }
                return false;
            }
        });
    }

    private void setView() {
        ((TextView) findViewById(R.id.titleTt)).setText("关注我的人");
        recyclerView = findViewById(R.id.rcv);
        batchLayout = findViewById(R.id.rl_btn);
        // The batch-mode label is created in code and added to the rl_btn container. showView
        // switches its text between the two modes.
        batchInviteView = new TextView(this);
        batchInviteView.setText("批量邀请");
        batchInviteView.setTextSize(16);
        batchInviteView.setTextColor(getResources().getColor(R.color.black_000832));
        batchLayout.addView(batchInviteView);
        selectAllView = findViewById(R.id.tv_all);
        inviteView = findViewById(R.id.tv_invite);
        bottomButtonLayout = findViewById(R.id.ll_bottom_button);
        searchInput = findViewById(R.id.edt_search_input);
        searchIcon = findViewById(R.id.iv_icon_search);
        clearTextView = findViewById(R.id.iv_clear_text);
        // 设置不刷新动画
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Creates the dialog once and reuses it. It cannot be cancelled, so it stays up until a reply
     * or error dismisses it. show is skipped when the dialog is already visible.
     */
    private void showLoadingMoreDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("请求处理中...");
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    /**
     * Switches batch mode on or off. Turning it off hides the bottom bar with the exit animation,
     * restores the label, and resets the invite and select-all buttons through
     * setDeleteBtnState(0). The adapter's batch flag is set in both cases, so the adapter must
     * exist before this is called.
     */
    private void showView(boolean show) {
        if (show) {
            bottomButtonLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_enter));
            bottomButtonLayout.setVisibility(View.VISIBLE);
            batchInviteView.setText("取消");
        } else {
            bottomButtonLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_exit));
            bottomButtonLayout.setVisibility(View.GONE);
            batchInviteView.setText("批量邀请");
            setDeleteBtnState(0);
        }
        adapter.setBatch(show);
    }

    /**
     * Back first leaves batch mode, and closes the screen only when batch mode is already off.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.isBatch()) showView(false); //显示非批量模式
        else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_text:
                searchInput.setText("");
                break;
            // Select all works on the full list, not the filtered rows. If the selected set
            // already holds as many entries as the full list, everything is deselected. Otherwise
            // each missing member is added and flagged. For example, with 5 members and 3
            // selected, one tap selects all 5 and a second tap clears them.
            case R.id.tv_all:
                //选择全部好友
                if (adapter.getPositionSet().size() == inviteMemberList.size()) {
                    adapter.getPositionSet().clear();
                    for (int i = 0; i < inviteMemberList.size(); i++) {
                        if (inviteMemberList.get(i).isSelect()) inviteMemberList.get(i).setSelect(false);
                    }
                } else {
                    for (int i = 0; i < inviteMemberList.size(); i++) {
                        if (!adapter.getPositionSet().contains(inviteMemberList.get(i)))
                            adapter.getPositionSet().add(inviteMemberList.get(i));
                        if (!inviteMemberList.get(i).isSelect()) inviteMemberList.get(i).setSelect(true);
                    }
                }
                adapter.notifyDataSetChanged();
                setDeleteBtnState(adapter.getPositionSet().size());
                break;
            // Builds the ids from the entities' own select flags and skips anyone already invited,
            // so earlier invitees are not sent again. An empty result shows a hint instead of
            // sending a request.
            case R.id.tv_invite:
                List<String> inviteArray = new ArrayList<>();
                for (InviteMemberEntity inviteMemberEntity : inviteMemberList) {
                    if (!inviteMemberEntity.isInvite() && inviteMemberEntity.isSelect())
                        inviteArray.add(String.valueOf(inviteMemberEntity.getCreateId()));
                }
                if (inviteArray.size() != 0) batchInvite(inviteArray, 3);
                else ToastUtil.show(this, "您还没选择有好友或所有好友已经邀请过了!");
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: views must be bound before listeners are attached to them, and groupId must
     * be read before the list request uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite_member_list);
        getJumpData();
        setView();
        setListener();
        loadRequestList();
    }

    /**
     * Called from the adapter's count callback, from select all and from showView(false). A
     * positive count enables the invite button in opaque blue, and zero disables it in the same
     * blue at lower alpha. The select-all label switches to its cancel text only when the count is
     * non-zero and equals the full list size.
     */
    public void setDeleteBtnState(int count) {
        LogUtil.e("count", count + "");
        if (count > 0) {
            inviteView.setTextColor(Color.parseColor("#ff0984f8"));
            inviteView.setEnabled(true);
        } else {
            inviteView.setTextColor(Color.parseColor("#8f0984f8"));
            inviteView.setEnabled(false);
        }
        // 如果选中数为0，不显示 取消全选
        if (count == 0 || inviteMemberList.size() != count) selectAllView.setText("全选");
        else selectAllView.setText("取消全选");
    }

}
