/*
 * Lets the user pick one member of an IM group, then returns that member's name and user ID as the
 * activity result. onCreate reads the group ID and starts paging through the members from sequence
 * 0. Each page, minus the logged-in user, is turned into GroupMemberModel entries on one
 * background thread and appended to the shared memberList. Only after the last page is built is
 * the list sorted by pinyin, and the handler then creates the adapter, side bar and search
 * listeners on the main thread. Search text is filtered on a pool thread, and the result is posted
 * back to the main thread.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupMemberListAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.model.GroupMemberModel;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PinyinComparator;
import com.melnelix.peiyinkuangjapanese.utils.PinyinUtils;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupMemberSelectActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    private ImageView searchIcon;
    private EditText searchInput;
    private ImageView clearTextButton;
    private RecyclerView recyclerView;
    private SideBar sideBar;
    private LinearLayoutManager layoutManager;
    private GroupMemberListAdapter memberAdapter;
    /**
     * Shared by every built page and later by search. It is created in prepareMembersAsync,
     * appended to on the build thread, and handed to the adapter as is when setup runs.
     */
    private List<GroupMemberModel> memberList;
    private String groupId;
    private PinyinComparator pinyinComparator;
    // Pages are built one at a time, in the order they arrive.
    private static final ExecutorService MEMBER_BUILD_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * 异步处理完成后的消息处理
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // What 0 comes from a failed member request, and 3 comes from the build thread once
            // the last page is sorted. Both touch views, which is why they run here on the main
            // thread.
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 3://初始化 recycler view 和点击事件
                    setupRecyclerAndListeners();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs before the page's models are built, so memberList exists by the time the background
     * task appends to it.
     */
    private void prepareMembersAsync(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfo,boolean lastPage) {
        if (memberList == null) {
            memberList = new ArrayList<>();
        }
        MEMBER_BUILD_EXECUTOR.execute(()-> buildMemberModels(v2TIMGroupMemberFullInfo,lastPage));
    }

    private void filterMembersAsync(String content) {
        ThreadManager.normalPool.execute(()-> filterMembers(content));
    }

    /**
     * Returns whether the page just received is the last. A non-zero nextSeq means more members
     * remain, so the next request starts at once and false is returned. For example, nextSeq 0 on
     * the first response gives true and no further request.
     */
    private boolean loadNextPageIfNeeded(long nextSeq) {
        if (nextSeq != 0) {
            loadGroupMembers(nextSeq);
            return false;
        }
        return true;
    }

    /**
     * Runs on the build thread. A member's display name is the nickname, or the name card when the
     * nickname is empty. Its section letter comes from the first pinyin letter, and every model is
     * marked as not owner.
     */
    private void buildMemberModels(List<V2TIMGroupMemberFullInfo>list,boolean lastPage) {
        for (int i = 0; i < list.size(); i++) {
            V2TIMGroupMemberFullInfo memberFullInfo = list.get(i);
            String name;
            if (TextUtils.isEmpty(memberFullInfo.getNickName())) {
                name = memberFullInfo.getNameCard();
            } else {
                name = memberFullInfo.getNickName();
            }
            String userId = memberFullInfo.getUserID();
            String headPicture = memberFullInfo.getFaceUrl();
            GroupMemberModel memberModel = new GroupMemberModel();
            memberModel.setName(name);
            memberModel.setHeadPicture(headPicture);
            memberModel.setUserId(userId);

            String pinyin = PinyinUtils.getPingYin(name);
            if (TextUtils.isEmpty(pinyin)) {
                memberModel.setOnwer(false);
                memberModel.setLetters("#");
                memberList.add(memberModel);
            } else {
                // Example: pinyin "zhangsan" gives "Z". A first character outside A–Z files the
                // member under "#", the same as an empty pinyin.
                String firstLetter = pinyin.substring(0, 1).toUpperCase();
                memberModel.setOnwer(false);

                if (firstLetter.matches("[A-Z]")) {
                    memberModel.setLetters(firstLetter.toUpperCase());
                } else {
                    memberModel.setLetters("#");
                }
                memberList.add(memberModel);
            }
        }
        // Sorting and setup wait for the last page, so the adapter is built once over the complete
        // list.
        if (lastPage) {
            Collections.sort(memberList, pinyinComparator);
            handler.sendEmptyMessage(3);
        }
    }

    private void updateAdapterData(List<GroupMemberModel> finalSearchResultList) {
        memberAdapter.setmData((finalSearchResultList));
    }

    /**
     * Runs on a pool thread. An empty query shows memberList itself, which was already sorted.
     * Otherwise a member matches when its name contains the query, or when its getFirstSpell
     * initials start with the query as given, lowercased or uppercased. For example, query "zs"
     * matches initials "ZS" through the lowercase check.
     */
    private void filterMembers(String content) {
        List<GroupMemberModel> searchResultList = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            searchResultList = memberList;
        } else {
            searchResultList.clear();
            for (GroupMemberModel memberModel : memberList) {
                String memberName = memberModel.getName();
                if (memberName.contains(content) ||
                        PinyinUtils.getFirstSpell(memberName).startsWith(content) ||
                        PinyinUtils.getFirstSpell(memberName).toLowerCase().startsWith(content) ||
                        PinyinUtils.getFirstSpell(memberName).toUpperCase().startsWith(content)
                ) {
                    searchResultList.add(memberModel);
                }
            }
            Collections.sort(searchResultList, pinyinComparator);
        }
        List<GroupMemberModel> finalSearchResultList = searchResultList;

        OkHttpUtils.getInstance().getPostMainThread().post(()-> {
            // Results for a query that no longer matches the search box are dropped.
            if (content.equals(searchInput.getText().toString())) {
                updateAdapterData(finalSearchResultList);
            }
        });

    }

    /**
     * Always returns false, so the touch is not consumed and the list still scrolls. Focus and the
     * keyboard are dropped only when the input method is active.
     */
    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (inputMethodManager.isActive()) {
                searchInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        } else {
            return false;
        }
        return false;
    }

    private void scrollToSection(String letter) {
        int position = memberAdapter.getPositionForSection(letter.charAt(0));//获取指定字符串首次出现的位置，这里就是选中的字母在首次出现的位置
        // A result of -1 means no member has that letter, and the list stays where it is.
        if (position != -1) {
            layoutManager.scrollToPositionWithOffset(position, 0);//跳转到指定首次出现字符串的位置
        }
    }

    private void loadGroupMembers(long nextSeq) {
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, 0, nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {

            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                List<V2TIMGroupMemberFullInfo> list_people;
                list_people = new ArrayList<>();
                for (int i = 0; i < v2TIMGroupMemberInfoResult.getMemberInfoList().size(); i++) {
                    // The logged-in user is left out of every page, so they never appear in the
                    // list.
                    if (!v2TIMGroupMemberInfoResult.getMemberInfoList().get(i).getUserID().equals(V2TIMManager.getInstance().getLoginUser()))
                        list_people.add(v2TIMGroupMemberInfoResult.getMemberInfoList().get(i));
                }
                // loadNextPageIfNeeded is evaluated first, so the next page is already requested
                // before this page is queued for building.
                prepareMembersAsync(list_people,loadNextPageIfNeeded(v2TIMGroupMemberInfoResult.getNextSeq()));
            }

            @Override
            public void onError(int code, String desc) {
                // On failure the error is logged and a network error is shown. Since the last page
                // never arrives, the list and search box are never set up.
                LogUtil.e("loadGroupMembers failed, code: " + code + "|desc: " + desc);
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Called from the handler after the full list is sorted. The side-bar and search listeners are
     * attached only here, so neither works before the last page has been built.
     */
    private void setupRecyclerAndListeners() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);//设置 recyclerview 样式
        memberAdapter = new GroupMemberListAdapter(this, memberList);
        memberAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                GroupMemberModel data = memberAdapter.getDataForPosition(position);
                Intent i = new Intent();
                // A trailing space is appended to both the name and the ID. The result goes back
                // with code 3, and the activity closes.
                i.putExtra("user_namecard_select", data.getName()+" ");
                i.putExtra("user_id_select", data.getUserId()+" ");
                setResult(3, i);
                finish();
            }
        });
        recyclerView.setAdapter(memberAdapter);

        sideBar.setOnTouchingLetterChangedListener(s -> scrollToSection(s));

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change starts a new filter; results for a stale query are dropped in
                // filterMembers.
                filterMembersAsync(s.toString());
                //根据输入的内容变化回调，这个方法里面做过滤选择
                if (s.length() == 0) {
                    searchIcon.setVisibility(View.VISIBLE);
                    clearTextButton.setVisibility(View.GONE);
                } else {
                    if (searchIcon.getVisibility() == View.VISIBLE) {
                        searchIcon.setVisibility(View.GONE);
                    }
                    clearTextButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    private void getJumpData() {
        groupId = getIntent().getStringExtra("groupId");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initData() {
        pinyinComparator = new PinyinComparator<GroupMemberModel>();
        // Tapping or scrolling the list hides the keyboard opened by the search box.
        recyclerView.setOnTouchListener((v, event)-> hideKeyboardOnTouch(v, event));
    }

    private void initView() {
        searchIcon = (ImageView) findViewById(R.id.iv_icon_search);
        searchInput = (EditText) findViewById(R.id.edt_search_input);
        clearTextButton = (ImageView) findViewById(R.id.iv_clear_text);
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        TextView dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        clearTextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_clear_text) {
            searchInput.setText("");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_select);
        getJumpData();
        initView();
        initData();
        // Sequence 0 requests the first page; later pages follow from loadNextPageIfNeeded.
        loadGroupMembers(0L);
    }

}
