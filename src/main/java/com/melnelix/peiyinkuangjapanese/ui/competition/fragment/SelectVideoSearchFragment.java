/*
 * Searches videos by name inside CompetitionVideoSelectMainActivity. Each edit of the input box
 * sends a fuzzy request whose reply fills a suggestion list, and picking a suggestion or pressing
 * Enter runs a paged search whose reply fills a two-column grid. All network replies come back
 * through the shared Handler, which dismisses the loading dialog and routes each one by message
 * code: a first page replaces the grid, and a next page is appended and advances s_currentPage.
 * Scrolling down to the last grid item asks for the following page, with isSearchLoading blocking
 * repeats until a reply clears it. The fragment registers with EventBus and calls
 * setBackEnable(false) on the host in onCreate, and reverses both in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectEvent;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.FuzzySearchAdapter2;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.DubVideoSelectRcvAdapter;
import com.blankj.utilcode.util.FragmentUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

/**
 *  选择界面视频搜索界面
 * */
public class SelectVideoSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These codes are passed to HttpUtil as the Handler's message code; what arrives back as 0 is
     * handled as a load error, and the other three select how the reply is applied.
     */
    private static final int SEARCH_BY_NAME = 7;
    private static final int SEARCH_NEXT_PAGE = 8;
    private static final int FUZZY_SEARCH = 9;
    private EditText edt_search_input;
    private TextView tv_cancel_search;
    private RecyclerView rcv_search_video;
    private LoadingMoreDialog2 dialog;
    private ListView lv_search_tag;
    private String searchWord;
    private String keyWord;
    private DubVideoSelectRcvAdapter s_rvAdapter;
    private List<Map<String, Object>> sList;
    private List<Map<String, Object>> fList;
    private LinearLayout ll_search_tags;
    private FuzzySearchAdapter2 fuzzySearchAdapter;

    /**
     * Every message dismisses the loading dialog first, even fuzzy replies, which never showed it.
     * The two search codes differ only in the isLoadMore flag passed to showSearchData.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            cannelLoadingMoreDialog();
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.data_load_error);
                    isSearchLoading= false;
                    break;
                case SEARCH_BY_NAME:
                    String s_data = msg.obj.toString();
                    showSearchData(s_data,false);
                    break;
                case SEARCH_NEXT_PAGE:
                    String n_s_data = msg.obj.toString();
                    showSearchData(n_s_data,true);
                    break;
                case FUZZY_SEARCH:
                    setFuzzySearchData(msg.obj.toString());
                    break;
            }
        }
    };

    public static SelectVideoSearchFragment newInstance() {
        return new SelectVideoSearchFragment();
    }

    /**
     * Page number of the last page shown in the grid. searchVideo resets it to 1, and it goes up
     * only when a next page with data arrives.
     */
    private int s_currentPage=1;
    /**
     * Set to true only by the load-more trigger. It is cleared by an error message or by any
     * search reply in showSearchData, so the scroll listener cannot request another page while one
     * is pending.
     */
    private boolean isSearchLoading=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity, neither the EventBus registration nor the host call happens;
        // onDestroy makes the same activity check before it undoes them.
        if (getActivity()==null)return;
        EventBus.getDefault().register(this);
        ((CompetitionVideoSelectMainActivity)getActivity()).setBackEnable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_video_search2, container, false);
        initView(view);
        setSearchListener();
        return view;
    }

    private void initView(View view) {
        edt_search_input = view.findViewById(R.id.edt_search_input);
        tv_cancel_search = view.findViewById(R.id.tv_cancel_search);
        rcv_search_video = view.findViewById(R.id.rcv_search_video);
        lv_search_tag = view.findViewById(R.id.lv_search_tag);
        ll_search_tags = view.findViewById(R.id.ll_search_tags);
        // The position indexes fList, the list most recently handed to the suggestion adapter. An
        // entry without "name" gives an empty searchWord, which sendSearchWord turns away with a
        // toast.
        lv_search_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ll_search_tags.setVisibility(View.GONE);
                hideKeyBorad();
                Map<String,Object> itemMap=fList.get(position);
                searchWord=itemMap.containsKey("name")?itemMap.get("name").toString():"";
                searchVideo();
            }
        });
        // Opens the soft keyboard and focuses the input as soon as the view is built, so the user
        // can type at once.
        InputMethodManager inputMethodManager=(InputMethodManager)getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
        edt_search_input.requestFocus();
    }

    private void setSearchListener() {
        edt_search_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edt_search_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the up event of an Enter press runs the search. Returning false lets the
                // EditText handle the key as well.
                if(keyCode== KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_UP){
                    hideKeyBorad();
                    ll_search_tags.setVisibility(View.GONE);
                    searchWord=edt_search_input.getText().toString();
                    searchVideo();
                }
                return false;
            }
        });
        //监听搜索按钮
        edt_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for a send action or an Enter key. It does not run the search
                // itself; the key listener above does that on ACTION_UP.
                if ((actionId == EditorInfo.IME_ACTION_SEND)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    return true;
                }
                return false;
            }
        });

        edt_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text hides the result grid, shows the suggestion panel and sends a
                // fuzzy request, so each keystroke makes a request. Clearing the text hides the
                // suggestions but does not bring the grid back.
                if (charSequence.length() == 0) {
                    ll_search_tags.setVisibility(View.GONE);
                } else {
                    ll_search_tags.setVisibility(View.VISIBLE);
                    rcv_search_video.setVisibility(View.GONE);
                    keyWord = charSequence.toString();
                    sendFuzzySearchRequest(keyWord);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tv_cancel_search.setOnClickListener(this);

        // Hides the keyboard on any touch of the grid. Returning false leaves the event to the
        // RecyclerView, so scrolling and clicks still work.
        rcv_search_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBorad();
                return false;
            }
        });

        // Hides the keyboard on every change of scroll state. Paging is done by the separate
        // listener that loadSearchPage adds.
        rcv_search_video.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyBorad();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // 视频搜索结果加载更多
        loadSearchPage();
    }

    /**
     * Only a reply with the success code and a non-null list replaces fList. The adapter is
     * created once and afterwards updated with the new list and the current keyWord.
     */
    private void setFuzzySearchData(String s_data) {
        JsonStore store = new JsonStore(s_data);
        String retCode = store.getRtCode();
        if (JsonStore.code0000.equals(retCode)){
            List<Map<String, Object>> outList = store.getOutList();
            if (outList!=null){
                fList = outList;
                if (fuzzySearchAdapter==null){
                    fuzzySearchAdapter = new FuzzySearchAdapter2(getContext(),fList,keyWord);
                    lv_search_tag.setAdapter(fuzzySearchAdapter);
                }else {
                    fuzzySearchAdapter.update(fList,keyWord);
                }
            }
        }
    }

    /**
     * Asks for the first 20 name matches. Exceptions are printed and dropped; no dialog was shown,
     * so there is nothing to dismiss.
     */
    private void sendFuzzySearchRequest(String keyWord) {
        JsonStore jsonStore = new JsonStore();
        try {
            jsonStore.putPojo("name",keyWord);
            jsonStore.putPageValue("pageno",1);
            jsonStore.putPageValue("pagerows",20);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(),"https://api.app.example/api/app/v1/vshow/searchByName",handler,FUZZY_SEARCH,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 加载更多搜索结果
    private void loadSearchPage() {
        // A second scroll listener on the same view, and both run. A next page is requested only
        // when scrolling has stopped, the grid has children, the last visible position equals
        // itemCount-1, the latest scroll moved down and no load is pending. Example: 14 items sit
        // at positions 0 to 13, and with position 13 visible after a downward scroll it requests
        // page s_currentPage+1, which is 2.
        rcv_search_video.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The manager is null until showSearchData sets the grid layout. It is read only
                // when the grid has children, which needs that layout to be set.
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (newState==RecyclerView.SCROLL_STATE_IDLE){
                    if (rcv_search_video.getChildCount()>0){
                        int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                        int itemCount = manager.getItemCount();
                        LogUtil.e("TAG","总数："+ itemCount);
                        if (lastVisibleItemPosition==itemCount-1 && isSlidingToLast && !isSearchLoading){
                            // 向上滑动且滑到尽头
                            isSearchLoading=true;
                            // The request asks for the following page; the page number goes up
                            // only when that page arrives.
                            sendSearchWord(s_currentPage+1);
                        }
                    }
                }
            }

            // Remembers the direction of the latest onScrolled call: a positive dy, toward the end
            // of the list, sets it, and zero or negative clears it.
            boolean isSlidingToLast = false;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy>0) { //向上滑动
                    isSlidingToLast = true;
                }else if (dy<=0){
                    isSlidingToLast = false;
                }
            }
        });
    }

    /**
     * The loading flag is cleared before parsing, so a failed or empty page still lets the user
     * scroll to retry. Example: after page 2 has been appended, s_currentPage is 2; an empty page
     * 3 only shows a toast, so the next scroll to the end asks for page 3 again.
     */
    private void showSearchData(String s_data,boolean isLoadMore) {
        isSearchLoading=false;
        JsonStore store = new JsonStore(s_data);
        String retCode = store.getRtCode();
        if (JsonStore.code0000.equals(retCode)){
            // A null list becomes an empty one, so datas is never null here and only the size test
            // decides between showing results and the no-data toast.
            List<Map<String,Object>> datas = store.getOutList() == null ? new ArrayList<>() : store.getOutList();
            if (datas != null && datas.size()!=0){
                rcv_search_video.setVisibility(View.VISIBLE);
                if (isLoadMore){
                        //获取下一页数据
                        if (sList != null && s_rvAdapter != null) {
                            s_rvAdapter.addAll(datas);
                        }
                        // The page advances after the append, so the next load-more asks for the
                        // page after the one just shown.
                        s_currentPage=s_currentPage+1;

                }else {
                    // The grid is set up only once: two columns, fixed size, default animator,
                    // with the adapter built from this first page. Later new searches swap the
                    // data through setmData.
                    if (s_rvAdapter==null) {
                        sList = datas;
                        s_rvAdapter = new DubVideoSelectRcvAdapter(getContext(), sList, 3);
                        s_rvAdapter.setItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Reads from the adapter's own data, so the position still matches
                                // after pages have been appended.
                                List<Map<String, Object>> maps = s_rvAdapter.getData();
                                String videoUrl = maps.get(position).containsKey("videoPath") ? maps.get(position).get("videoPath").toString() : "";
                                // Uses "type" when present; otherwise "set" when setId is present,
                                // "video" when videoId is present, and "" when neither is.
                                // Example: an item holding only setId 12 gives type "set".
                                String type = maps.get(position).get("type") == null ? (maps.get(position).get("setId")==null?(maps.get(position).get("videoId")==null?"":"video"):"set")
                                        : maps.get(position).get("type").toString();
                                // Uses "id" when present, else setId, else "". For the item above,
                                // the id is "12".
                                String id = maps.get(position).get("id") == null ? (maps.get(position).get("setId") == null ? "" : maps.get(position).get("setId").toString())
                                        : maps.get(position).get("id").toString();
                                dealVideo(type, videoUrl, id);
                            }
                        });
                        rcv_search_video.setHasFixedSize(true);
                        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                        rcv_search_video.setLayoutManager(manager);
                        rcv_search_video.setItemAnimator(new DefaultItemAnimator());
                        rcv_search_video.setAdapter(s_rvAdapter);
                    }else {
                        s_rvAdapter.setmData(datas);
                    }
                }
            }else {
                    ToastUtil.showToast(R.string.no_data);
            }
        }else {
            ToastUtil.showToast(R.string.data_load_error);
        }
    }

    /**
     * A "video" or empty type plays the URL in MediaPlayerActivity, and an empty URL shows a
     * toast. A "set" type asks the host to open its special fragment with the id. Any other type
     * is ignored.
     */
    private void dealVideo(String type,String videoUrl, String id) {
        if (getActivity()==null)return;
        if ("video".equals(type)||"".equals(type)) {
            LogUtil.e("videoUrl", videoUrl);
            if (!TextUtils.isEmpty(videoUrl)) {
                // Removes every occurrence of "/Video" from the URL: for example "a/Video/b.mp4"
                // becomes "a/b.mp4".
                videoUrl = videoUrl.replace("/Video", "");
                startActivity(MediaPlayerActivity.createIntent(getContext(), videoUrl, "NETWORK_VIDEO", -1));
            } else {
                ToastUtil.showToast("预览视频失败~");
            }
        } else if ("set".equals(type)) {
            ((CompetitionVideoSelectMainActivity) getActivity()).addSpecialFragment(id, 2);
        }
    }

    /**
     * Hides the keyboard only when the input method is active and a view has focus, using that
     * view's window token. It returns quietly when there is no activity or no input method
     * manager.
     */
    private void hideKeyBorad() {
        if (getActivity()==null)return;
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (imm.isActive()) {
            View view = getActivity().getCurrentFocus();
            if (null != view) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The fragment is removed before the host is told to go back with returnLast(1). If there
        // is no activity, the removal still happens.
        if (v.getId() == R.id.tv_cancel_search) {
            FragmentUtils.remove(this);
            if (getActivity()==null)return;
            ((CompetitionVideoSelectMainActivity)getActivity()).returnLast(1);
        }
    }

    /**
     * Runs on the main thread. Any action other than 3 redraws the grid, and action 4 also clears
     * the adapter's checked marks before the redraw. Nothing happens before the grid adapter
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        if (event.getAction() != 3) {
            if (s_rvAdapter != null) {
                if (event.getAction() == 4) {
                    s_rvAdapter.clearIsChecked();
                }
                s_rvAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts a new search from page 1. Unlike load-more, it does not set isSearchLoading.
     */
    private void searchVideo() {
            s_currentPage = 1;
            sendSearchWord(1);
        hideKeyBorad();
        ll_search_tags.setVisibility(View.GONE);
    }

    /**
     * An empty searchWord shows a toast and returns before any dialog or request. Pages below 2
     * are sent with the replace code and later pages with the append code; both ask the same
     * endpoint for 14 rows.
     */
    private void sendSearchWord(int page) {
        if (searchWord.length() <= 0) {
            ToastUtil.showToast("不能为空~");
            return;
        }
        showLoadingMoreDialog();
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("name",searchWord);
            jsonStore.putPageValue("pageno",page);
            jsonStore.putPageValue("pagerows",14);
            jsonStore.putPojo("info","0");
            jsonStore.putPojo("currentTime",GlobalUtil.getCurrentTime());
            if (page<2){
                HttpUtil.sendPostEncode(jsonStore.toJson(),"https://api.app.example/api/app/v1/vshow/searchByName",handler,SEARCH_BY_NAME,getCurrTag());
            }else {
                HttpUtil.sendPostEncode(jsonStore.toJson(),"https://api.app.example/api/app/v1/vshow/searchByName",handler,SEARCH_NEXT_PAGE,getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The reply that would dismiss the dialog will never come, so the dialog is closed
            // here.
            cannelLoadingMoreDialog();
        }
    }

    /**
     * Builds the non-cancelable dialog once and reuses it, and shows it only if it is not already
     * on screen, so back-to-back requests do not stack dialogs.
     */
    private void showLoadingMoreDialog(){
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
            dialog.setTitle("正在玩命加载中...");
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void cannelLoadingMoreDialog(){
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before super.onDestroy. The host's back handling is restored and
        // EventBus is unregistered only when an activity is still attached.
        hideKeyBorad();
        super.onDestroy();
        if (getActivity()==null)return;
        ((CompetitionVideoSelectMainActivity)getActivity()).setBackEnable(true);
        EventBus.getDefault().unregister(this);
    }
}
