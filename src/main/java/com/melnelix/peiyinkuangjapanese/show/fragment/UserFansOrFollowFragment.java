/*
 * Lists people related to the signed-in user, page by page, so that one can be picked and passed
 * to the hosting context through OnUserSelectListener. The two flags from newInstance control two
 * things: the list type sent to the server, and whether local IM conversations are fetched and
 * placed ahead of the server rows. Network and IM results come back as Handler messages. Code 1
 * carries a list response, which handleListResponse turns into adapter data, and code 2 carries
 * conversations, which cacheConversations stores. Loading starts in onFragmentInit once
 * onCreateView has built rootView; search, clear, refresh and load-more then reset or advance
 * pageNo before calling requestList again.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.show.adapter.UserFansSelectListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.CollectChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

/**
 * The hosting context must implement OnUserSelectListener, because onAttach throws a
 * RuntimeException for any other context.
 */
public class UserFansOrFollowFragment extends ViewPagerFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "isShare";
    private static final String ARG_PARAM2 = "isFans";

    /**
     * Both flags are read once from the arguments in onCreate and stay false when no arguments
     * were set. isFans sends type 1 instead of 0, and isShare turns on the conversation fetch and
     * merge.
     */
    private boolean isShare ,isFans;
    private OnUserSelectListener listener;
    private im.ConversationCallback conversationListener;
    private EditText searchInput;
    private ImageView clearButton;
    private PageLoadingView loadingView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private FrameLayout parentLayout;

    private UserFansSelectListAdapter adapter;
    /**
     * One-based page index sent as pageno. Refresh, search and clear set it to 1, and each
     * load-more raises it by one.
     */
    private int pageNo = 1 ;
    /**
     * Null or empty means no name filter. When set, it is sent as name and also keeps cached
     * conversations out of page 1.
     */
    private String searchKeyword;
    /**
     * Holds the rows shown for the current first page, with any conversations first. It stays null
     * until a page-1 response is handled, which load-more relies on.
     */
    private List<Map<String,Object>> dataList;
    /**
     * Null until at least one conversation has been cached, and set back to null if building the
     * maps throws. It is only read when a page-1 response is handled, so conversations that arrive
     * after that response appear on the next page-1 load.
     */
    private List<Map<String,Object>> conversationList;
    /**
     * Code 1 hands the response text to handleListResponse, and code 2 casts obj to a conversation
     * list. Code 0 shows the network-error toast only when obj is non-null and calls r() on the
     * refresh layout. Code -1 passes arg1 and the current loadingView to NetRequestFailManager.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleListResponse(msg.obj.toString());
                    break;
                case 2:
                    cacheConversations((List<V2TIMConversation>) msg.obj);
                    break;
                case 0:
                    if (msg.obj != null) {
                        ToastUtil.showToast(R.string.network_error);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.r();
                    }
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }

        }
    };

    public UserFansOrFollowFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param isShare Parameter 1.
     * @param isFans Parameter 2.
     * @return A new instance of fragment UserFansOrFollowFragment.
     */
    public static UserFansOrFollowFragment newInstance(boolean isShare, boolean isFans) {
        UserFansOrFollowFragment fragment = new UserFansOrFollowFragment();
        // The flags go into the arguments Bundle rather than fields so that they survive the
        // system recreating the fragment and can be read back in onCreate.
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isShare);
        args.putBoolean(ARG_PARAM2, isFans);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isShare = getArguments().getBoolean(ARG_PARAM1,false);
            isFans = getArguments().getBoolean(ARG_PARAM2,false);
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null){
            // rootView is inflated only once. Later calls reuse it, so initView and setupListeners
            // run once per instance and no listener is added twice.
            rootView = inflater.inflate(R.layout.fragment_user_fans_or_follow, container, false);
            initView(rootView);
            setupListeners();
        }
        return rootView;
    }

    private void initView(View view) {
        searchInput = view.findViewById(R.id.edt_search_input);
        clearButton = view.findViewById(R.id.iv_clear);
        recyclerView = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        parentLayout = view.findViewById(R.id.fl_parent);

        // Pull-down refresh starts disabled. Load-more is switched on or off after each successful
        // response, based on the size of the returned page.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // dataList is null until page 1 has been handled, so load-more cannot ask for page
                // 2 before a first page exists.
                if (dataList != null) {
                    pageNo++;
                    requestList();
                }

            }
        });
        // In share mode the first 500 local conversations, starting from sequence 0, are requested
        // as soon as the view is built. The callback receives the handler and the codes 1 and 2.
        if (isShare){
            //获取本地会话列表
            conversationListener = new im.ConversationCallback(handler,1,2);
            V2TIMManager.getConversationManager().getConversationList(0,500,conversationListener);
        }
    }



    private void setupListeners(){
        clearButton.setOnClickListener(this);
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only the IME search action triggers a request. The trimmed text becomes searchKeyword
        // and the list restarts at page 1. Returning true consumes that action, and other actions
        // are left to the default handling.
        searchInput.setOnEditorActionListener((v,actionId,event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                searchKeyword = searchInput.getText().toString().trim();
                pageNo = 1;
                requestList();
                return true;
            }
            return false;
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @SuppressLint("WrongConstant")
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                // This only toggles the clear button; typing by itself never sends a request.
                if (TextUtils.isEmpty(p1)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {

            }

            @Override
            public void afterTextChanged(Editable p1) {

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // A reload happens only when a keyword had been applied. Clearing text that was
                // never submitted just empties the field.
                if (!TextUtils.isEmpty(searchKeyword)){
                    searchKeyword = "";
                    pageNo = 1;
                    requestList();
                }
                searchInput.setText("");
                break;
        }
    }
    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The window token comes from the focused view, so nothing is hidden when no view holds
        // focus.
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUserSelectListener) {
            listener = (OnUserSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that notifyListener skips the callback afterwards.
        listener = null;
    }
    public interface OnUserSelectListener {
        void onUserSelected(String userId,String userInfo);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();

        if (getContext()==null){
            return;
        }
        // Nothing loads without a context or a built view. Otherwise a loading overlay is laid
        // over fl_parent and page 1 is requested, and its reload action repeats requestList with
        // the current pageNo and keyword.
        if(rootView!=null){
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(() -> requestList());
            FrameLayout fl_parent = rootView.findViewById(R.id.fl_parent);
            fl_parent.addView(loadingView);
            requestList();
        }

    }

    private void notifyListener(int adapterPosition){
        // The position indexes dataList, where conversation rows come before server rows. The
        // whole row is serialized with Gson as userInfo, and a row without userId yields an empty
        // id.
        Map<String,Object> user = dataList.get(adapterPosition);
        if (user == null){
            return;
        }
        String userId = (user.get("userId")==null?"":user.get("userId").toString());
        Gson gson = new Gson();
        String userInfo = gson.toJson(user);
        if (listener!=null){
            listener.onUserSelected(userId,userInfo);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the overlay if it is still attached.
        dismissLoading();
    }
    @SuppressLint("WrongConstant")
    private void dismissLoading() {
        // loadingView is nulled at the end, so repeated calls do nothing and later null checks see
        // the overlay as gone.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            parentLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void requestList(){
        String token = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        // Without a stored user token no request is sent, and the overlay keeps whatever state it
        // has.
        if (TextUtils.isEmpty(token)){
            return;
        }
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token",token);
            apiResponse.put("currentTime",GlobalUtil.getCurrentTime());
            if(!TextUtils.isEmpty(searchKeyword)){
                apiResponse.put("name",searchKeyword);
            }
            // Pages hold up to 20 rows, matching the threshold used later to enable load-more. The
            // decoded reply is delivered to the handler as code 1.
            apiResponse.put("type",isFans ? 1 : 0);
            apiResponse.putInt("pageno",pageNo);
            apiResponse.putInt("pagerows",20);
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toParams(), "https://api.dubbing.example/api/app/v1/vshowJoin/inviteAttentionList",handler, 1,true,getCurrTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleListResponse(String response){
        // Responses that arrive after the fragment has lost its context are dropped.
        if (getContext()==null){
            return;
        }
        if(refreshLayout != null ){
            refreshLayout.r();
        }
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List<Map<String, Object>> list ;
            if(apiResponse.getList()==null){
                list = new ArrayList<>();
            }else {
                list = apiResponse.getList();
            }
            // Page 1 replaces the data, and later pages are appended to the existing adapter.
            if (pageNo==1){
                dataList = list;
                // Conversations go ahead of the server rows only on an unfiltered first page. For
                // example, 3 cached conversations and 20 rows give 23 rows, with the conversations
                // at positions 0 to 2.
                if (isShare && conversationList != null && TextUtils.isEmpty(searchKeyword)){
                    dataList.addAll(0,conversationList);
                }
                // The adapter is built on the first page-1 response, and setFriendIndex receives
                // the conversation count (3 in the example). The cast requires the RecyclerView's
                // animator to be a SimpleItemAnimator.
                if(adapter==null) {
                    RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                    adapter = new UserFansSelectListAdapter(getContext(), dataList);
                    if (isShare && conversationList != null && TextUtils.isEmpty(searchKeyword)) {
                        adapter.setFriendIndex(conversationList.size());
                    }
                    adapter.setClickListener(new CollectChangeListener() {
                        @Override
                        public void onClick(int position) {
                            notifyListener(position);
                        }
                    });
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                }else {
                    // On later page-1 loads the header flag is set for unfiltered share mode, and
                    // the new dataList replaces the adapter data.
                    if (isShare && TextUtils.isEmpty(searchKeyword)){
                        adapter.setShowHeader(true);
                    }
                    adapter.setmData(dataList);
                }
                // An empty first page leaves the overlay up in its no-content state. Any rows
                // remove the overlay.
                if (dataList.size()>0){
                    dismissLoading();
                }else {
                    if (loadingView!=null){
                        loadingView.showNoContentView(true,-1,"暂无数据");
                    }
                }
            }else {
                // This relies on the adapter existing: load-more only requests later pages once
                // dataList, and with it the adapter, has been set by a page-1 response.
                adapter.addAll(list);
            }
            // A full page of 20 keeps both load-more and auto load-more on. A page of 12 rows, for
            // example, turns both off and marks the end of the list.
            refreshLayout.setEnableLoadmore(list.size()>= 20);
            refreshLayout.setAutoLoadMore(list.size()>= 20);
        } else if (ApiResponse.NO_PERMISSION_CODE.equals(apiResponse.getCode())) {
            ToastUtil.showToast(R.string.user_permission_error);
            new LoginPopupWindow(getContext()).show(recyclerView);
            dismissLoading();
        } else {
            if (loadingView!=null){
                loadingView.setNetLoadError();
            }
        }
    }
    private void cacheConversations(List<V2TIMConversation> conversations){
        try {
            if (conversations==null){
                return;
            }
            if (!conversations.isEmpty()){
                // Entries are appended, so a second non-empty batch adds to the cache instead of
                // replacing it. An empty or null batch leaves the cache untouched.
                if (conversationList == null){
                    conversationList = new ArrayList<>();
                }
                for (V2TIMConversation conversation : conversations) {
                    Map<String,Object> user = new HashMap<>();
                    user.put("userName",conversation.getShowName());
                    user.put("userId",conversation.getUserID());
                    // Rows use the same keys as server rows, plus isLocal=true. The media host
                    // prefix is removed from the face URL, and a null URL throws here, which
                    // discards the whole cache in the catch.
                    user.put("headPicture",conversation.getFaceUrl().toString().replace("https://media.dubbing.example",""));
                    user.put("isLocal",true);
                    conversationList.add(user);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            conversationList = null;
        }
    }
}
