/*
 * Shows a searchable, paged list of users from a remote endpoint (fans or followed users, chosen
 * by an argument) and hands a tapped user's id and row JSON to the host activity. Requests go out
 * through HttpUtil with this fragment's Handler, and replies come back as messages that
 * setFansListData parses: a first page replaces the list, and later pages are appended. In share
 * mode the IM conversation list is read when the view is created and kept in localList. On first
 * pages with no search, those rows are put ahead of the server rows. currentPage is shared by
 * load-more, search, clear and failure handling. A loading overlay is added when the fragment
 * initialises and removed once data arrives.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserFansSelectListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import im.ConversationListCallback;

public class UserFansOrFollowFragment extends ViewPagerFragment implements View.OnClickListener {
    /**
     * Page size sent to the server, and also the end-of-list test: a page with fewer rows than
     * this turns load-more off.
     */
    private static final int PAGE_ROWS = 20;
    private static final String IS_SHARE = "isShare";
    private static final String IS_FANS = "isFans";
    /**
     * Message codes for the Handler: server replies for the user list arrive as
     * INVITE_ATTENTION_LIST, and conversation results arrive as GET_DATA, which is passed to
     * ConversationListCallback.
     */
    private static final int INVITE_ATTENTION_LIST = 1;
    public static final int GET_DATA = 2;
    /**
     * 是否为邀请用户
     */
    private boolean isShare;
    private boolean isFans;
    private EditText edt_search_input;
    private ImageView iv_clear;
    private RecyclerView rcv;
    /**
     * dataList backs the adapter and includes any prepended local rows, so adapter positions index
     * into it; localList holds rows built from IM conversations.
     */
    private List<Map<String, Object>> dataList, localList;
    private UserFansSelectListAdapter adapter;
    private OnFragmentInteractionListener mListener;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * One-based page number; search, clear and retry reset it to 1, and load-more increments it
     * before sending.
     */
    private int currentPage = 1;
    private String searchName;
    private FrameLayout fl_parent;
    private PageLoadingView loadingView;
    private  ConversationListCallback privateCallback;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment, and replies are handled on that thread.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed request passes its failure value in arg1 to the page's failure
                // handling; a failed load-more ends and steps its page back.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    // Undoes the increment made by load-more so the same page is requested again;
                    // for example, a failed request for page 3 leaves currentPage at 2. The guard
                    // keeps the page from dropping below 1.
                    if (currentPage > 1) {
                        currentPage -= 1;
                    }
                    break;
                case INVITE_ATTENTION_LIST:
                    setFansListData(msg.obj.toString());
                    break;
                case GET_DATA:
                    setListData((List<V2TIMConversation>) msg.obj);
                    break;
                // Shows a toast only when the message carries an object, and ends the load-more
                // spinner without changing currentPage.
                case 0:
                    if (msg.obj != null){
                        ToastUtil.showToast(R.string.network_error);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    break;
            }
        }
    };

    public UserFansOrFollowFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that stores both flags in the arguments Bundle; onCreate reads them back, and each
     * defaults to false if missing.
     */
    public static UserFansOrFollowFragment newInstance(boolean isShare, boolean isFans) {
        UserFansOrFollowFragment fragment = new UserFansOrFollowFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_SHARE, isShare);
        args.putBoolean(IS_FANS, isFans);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isShare = getArguments().getBoolean(IS_SHARE, false);
            isFans = getArguments().getBoolean(IS_FANS, false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view on later calls, so views and listeners are wired only once
        // while the fragment instance lives.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_fans_or_follow, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    private void initView(View view) {
        edt_search_input = view.findViewById(R.id.edt_search_input);
        iv_clear = view.findViewById(R.id.iv_clear);
        rcv = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        fl_parent = view.findViewById(R.id.fl_parent);
        refreshLayout.setFloatRefresh(true);
        // Pull-down refresh is turned off, so the list grows only through load-more, search, clear
        // and retry.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more is ignored until a first page has produced dataList.
                if (dataList != null) {
                    currentPage += 1;
                    sendSearchFansList();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendSearchFansList();
            }
        });
        // In share mode, requests up to 500 conversations starting at index 0; the callback posts
        // the result as a GET_DATA message. Local rows appear only if that message is handled
        // before the first-page reply.
        if (isShare){
            privateCallback = new ConversationListCallback(handler, 1, GET_DATA);
            V2TIMManager.getConversationManager().getConversationList(0, 500,privateCallback);
        }
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        if (getContext() == null) {
            return;
        }

        // Overlays a loading view on fl_parent; its retry button re-sends using the current page
        // and search text.
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(this::sendSearchFansList);
            FrameLayout fl_parent = rootView.findViewById(R.id.fl_parent);
            fl_parent.addView(loadingView);
            sendSearchFansList();
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement the listener, otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void setListener() {
        iv_clear.setOnClickListener(this);
        edt_search_input.setSingleLine();
        edt_search_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // On the keyboard search action, hides the keyboard, takes the trimmed text and reloads
        // from page 1. Empty text sends no name filter.
        edt_search_input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyBorad();
                searchName = edt_search_input.getText().toString().trim();
                currentPage = 1;
                sendSearchFansList();
                return true;
            }
            return false;
        });
        edt_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("WrongConstant")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    iv_clear.setVisibility(View.GONE);
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void hideKeyBorad() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Re-queries only if a search was active. The field is cleared in every case, and
                // the text watcher then hides the clear button.
                if (!TextUtils.isEmpty(searchName)) {
                    searchName = "";
                    currentPage = 1;
                    sendSearchFansList();
                }
                edt_search_input.setText("");
                break;
        }
    }

    private void sendSearchFansList() {
        // Without a user token no request is sent, so any loading overlay stays on screen.
        String token = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            JsonStore reqInfo = new JsonStore();
            reqInfo.putPojo("token", token); // 用户token
            reqInfo.putPojo("currentTime", GlobalUtil.getCurrentTime()); // 时间戳参数
            if (!TextUtils.isEmpty(searchName)) {
                reqInfo.putPojo("name", searchName); // 用户名称
            }
            // Sends type 1 for fans and 0 otherwise, with the page number and page size as paging
            // values.
            reqInfo.putPojo("type", isFans ? 1 : 0); // 查询类型
            reqInfo.putPageValue("pageno", currentPage); // 查询页
            reqInfo.putPageValue("pagerows", PAGE_ROWS); // 每页查询条数
            HttpUtil.sendPostEncodeAndResultDecode(reqInfo.toJson(), "https://api.dubbing.example/api/app/v1/vshowJoin/inviteAttentionList", handler, INVITE_ATTENTION_LIST, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析粉丝列表
     *
     * @param json 解析json
     */
    private void setFansListData(String json) {
        if (getContext() == null) {
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.finishLoadmore();
        }
        JsonStore retInfo = new JsonStore(json);
        // The success code; a missing out-list is treated as an empty page, so later size checks
        // never see null.
        if (JsonStore.code0000.equals(retInfo.getRtCode())) {
            List<Map<String, Object>> resultList;
            if (retInfo.getOutList() == null){
                resultList = new ArrayList<>();
            }else{
                resultList = retInfo.getOutList();
            }
            // A first page replaces dataList rather than appending to it.
            if (currentPage == 1) {
                dataList = resultList;
                // Prepends local rows only in share mode with no search. For example, 3
                // conversations plus 20 server rows give 23 rows, and the adapter is told that 3
                // are local.
                if (isShare && localList != null && TextUtils.isEmpty(searchName)){ // 加入顶部本地数据
                    dataList.addAll(0,localList);
                }
                // The adapter and RecyclerView are set up only once; later first pages just swap
                // the adapter's data. Change animations are disabled before the adapter is
                // attached.
                if (adapter == null) {
                    ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
                    adapter = new UserFansSelectListAdapter(getContext(), dataList);
                    if (isShare && localList != null && TextUtils.isEmpty(searchName)){
                        adapter.setLocalData(localList.size());
                    }
                    adapter.setClickListener(position -> {
                        returnSelectUserData(position);
                    });
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(getContext()));
                    rcv.setAdapter(adapter);
                } else {
                    if (isShare && TextUtils.isEmpty(searchName)){
                        adapter.setHasLocal(true);
                    }
                    adapter.setmData(dataList);
                }
                // A non-empty list removes the loading overlay; an empty one turns the overlay
                // into a no-content view.
                if (dataList.size() > 0) {
                    stopPageLoading();
                } else {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true,-1,"暂无数据");
                    }
                }
            } else {
                // Pages after the first are appended through the adapter.
                adapter.addAll(resultList);
            }
            // For example, a page of 20 rows keeps load-more and auto load-more on, while a page
            // of 12 rows turns both off as the last page.
            refreshLayout.setEnableLoadmore(resultList.size() >= PAGE_ROWS);
            refreshLayout.setAutoLoadMore(resultList.size() >= PAGE_ROWS);
        } else if (JsonStore.code0003.equals(retInfo.getRtCode())) {
            ToastUtil.showToast(R.string.user_permission_error);
            // 显示登录弹窗
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(rcv);
            stopPageLoading();
        } else {
            // Any other result code switches the overlay to its network error state, if the
            // overlay is still present.
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * position indexes dataList, so taps on prepended local rows return conversation data. A
     * missing userId is sent as an empty string, and the whole row is serialised to JSON with
     * Gson.
     */
    private void returnSelectUserData(int position) {
        Map<String, Object> map = dataList.get(position);
        if (map == null) {
            return;
        }
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        Gson gson = new Gson();
        String json = gson.toJson(map);
        if (mListener != null) {
            mListener.onFragmentInteraction(userId, json);
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
    }

    /**
     * The host receives the selected user's id and the row serialised as JSON.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String userId, String userJson);
    }

    /**
     * 获取聊天列表
     */
    private void setListData(List<V2TIMConversation> list) {
        // Turns each conversation into a row with userName, userId, headPicture and isLocal=true.
        // The media host prefix is removed from the face URL. Calls append to any existing
        // localList, and an exception while building discards the whole local list.
        if (list == null) {
            return;
        }
        try {
            if (!list.isEmpty()) {
                if (localList == null){
                    localList = new ArrayList<>();
                }
                for (V2TIMConversation item:list){
                    Map<String, Object> map = new HashMap<>();
                    map.put("userName",item.getShowName());
                    map.put("userId",item.getUserID());
                    map.put("headPicture",item.getFaceUrl().toString().replace("https://media.dubbing.example",""));
                    map.put("isLocal",true);
                    localList.add(map);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            localList = null;
        }

    }
}
