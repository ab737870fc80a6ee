/*
 * Lets the user search for videos to pick: typing in the input requests matching names that fill a
 * suggestion list, and choosing a suggestion or pressing Enter runs a paged video search shown in
 * a two-column grid. Network replies reach the handler as messages whose what code picks the path:
 * 9 feeds the suggestion list, 7 replaces the grid contents, 8 appends a further page, and 0 shows
 * an error. pageNo, keyword and the loading flag are shared between the scroll listener that asks
 * for more pages and the reply handlers that clear the flag or roll the page back. While created,
 * the fragment is registered with EventBus and hides the host's header, and it undoes both in
 * onDestroy; the host is cast to CompetitionVideoSelectMainActivity throughout, so it must be that
 * class.
 */
package com.melnelix.peiyinkuangjapanese.competition.fragment;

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
import com.melnelix.peiyinkuangjapanese.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.peiyinkuangjapanese.competition.adapter.DubVideoSelectRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.FragmentUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import adapter.SearchTagAdapter;

import listener.OnItemClickListener;

/**
 * 选择视频搜索Fragment
 */
public class SelectVideoSearchFragment extends BaseFragment implements View.OnClickListener {
    private EditText searchInput;//搜索输入框
    private TextView cancelButton;//取消按钮
    private ListView tagListView;//搜索关键词listView
    private RecyclerView videoRecyclerView;//搜索视频列表
    private LinearLayout tagsLayout;//关键词LinearLayout

    private SearchTagAdapter tagAdapter;//关键词适配器
    private DubVideoSelectRcvAdapter videoAdapter;//视频适配器

    /**
     * Latest suggestion list; suggestion clicks index into it by position, so it must be the same
     * list the tag adapter shows.
     */
    private List<Map<String , Object>> tags;
    /**
     * Assigned only when the first successful reset builds the adapter; later resets and pages go
     * through the adapter, and load-more appends only when both this list and the adapter exist.
     */
    private List<Map<String , Object>> videos;

    private LoadingMoreDialog2 loadingDialog; //加载进度框

    /**
     * Number of the last requested video page, starting at 1; load-more raises it before sending,
     * and a failed request lowers it again.
     */
    private int pageNo = 1; //页码

    /**
     * Last non-empty text typed, handed to the tag adapter together with each suggestion result.
     */
    private String inputText; //用户输入文字缓存
    /**
     * Term for the video search, set either from the typed text on Enter or from a tapped
     * suggestion's "name" (empty if that key is absent).
     */
    private String keyword;//关键字

    /**
     * True only while a load-more request is outstanding, so the scroll listener cannot fire a
     * second page request; any video reply or error message clears it.
     */
    private boolean loading = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog first, including suggestion replies, which
            // never open it.
            dismissLoadingDialog();
            switch (msg.what) {
                case 9:
                    onTagsResponse(msg.obj.toString());
                    break;
                case 7: //重置
                    //成功
                    String responseJson = msg.obj.toString();

                    onVideosResponse(responseJson, false);

                    break;
                case 8: //加载更多
                    String responseJson2 = msg.obj.toString();

                    onVideosResponse(responseJson2, true);

                    break;
                case 0:
                    ToastUtil.showToast(R.string.data_load_error);
                    // A page counted up by load-more is taken back, so the next scroll to the end
                    // asks for the same page again; e.g. pageNo 3 failing returns to 2, and the
                    // next attempt requests 3.
                    if (loading && pageNo > 1) {
                        pageNo--;
                    }
                    loading = false;
                    break;
            }
        }
    };

    public static SelectVideoSearchFragment newInstance(){
        return new SelectVideoSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a host activity the method returns before registering with EventBus or hiding
        // the header.
        if(getActivity() == null){
            return;
        }
        EventBus.getDefault().register(this);
        ((CompetitionVideoSelectMainActivity)getActivity()).setHeaderVisible(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_video_search2, container, false);
        initView(view);
        setListeners();
        return view;
    }

    private void initView(View view) {
        searchInput = (EditText) view.findViewById(R.id.edt_search_input);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel_search);
        videoRecyclerView = (RecyclerView) view.findViewById(R.id.rcv_search_video);
        tagListView = (ListView) view.findViewById(R.id.lv_search_tag);
        tagsLayout = (LinearLayout) view.findViewById(R.id.ll_search_tags);
        // Tapping a suggestion hides the suggestion panel and keyboard, takes the suggestion's
        // name as keyword and starts a fresh search from page 1.
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tagsLayout.setVisibility(View.GONE);
                hideKeyboard();
                Map<String, Object> secondTag = tags.get(position);
                keyword = secondTag.containsKey("name") ? secondTag.get("name").toString() : "";
                resetSearch();
            }
        });
        // Toggles the soft keyboard through the application context's input service and focuses
        // the search box as soon as the view is built.
        InputMethodManager service = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        service.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
        searchInput.requestFocus();
    }

    /**
     * 添加事件
     */
    private void setListeners() {
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        //edittext中按下回车键触发
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the up event of an Enter press runs the search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    hideKeyboard();
                    tagsLayout.setVisibility(View.GONE);
                    keyword = searchInput.getText().toString();
                    resetSearch();
                }
                return false;
            }
        });

        // Consumes send actions and Enter key events by returning true, but starts no search
        // itself; the search runs from the key listener above.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });

        //edittext监听
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text only hides suggestions and leaves the grid as it was; any
                // non-empty text shows suggestions, hides the grid and requests new suggestions on
                // every change, so typing three characters sends three requests.
                if(s.length() == 0){
                    tagsLayout.setVisibility(View.GONE);
                }else {
                    tagsLayout.setVisibility(View.VISIBLE);
                    videoRecyclerView.setVisibility(View.GONE);
                    inputText = s.toString();
                    searchVideos(inputText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelButton.setOnClickListener(this);
        // Returning false lets the RecyclerView still handle the touch for scrolling and item
        // clicks after the keyboard is hidden.
        videoRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // A second scroll listener is added by setupLoadMore below; both receive every callback.
        videoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboard(); //滚动的时候隐藏键盘
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        setupLoadMore();

    }

    /**
     * 重置页面
     */
    private void resetSearch() {
        // Page 1 makes loadSearchPage reply with what 7, so the result replaces the grid instead
        // of appending to it.
        pageNo = 1;

        loadSearchPage(pageNo);

        hideKeyboard();
        tagsLayout.setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        // Hides the keyboard, then restores the host header and unregisters from EventBus only
        // when a host activity is still attached.
        hideKeyboard();
        super.onDestroy();
        if(getActivity() == null){
            return;
        }
        ((CompetitionVideoSelectMainActivity)getActivity()).setHeaderVisible(true);
        EventBus.getDefault().unregister(this);
    }

    private void setupLoadMore(){
        videoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Remembers the direction of the latest onScrolled callback, so load-more only
            // triggers when the user was moving downward as the scroll settled.
            boolean scrolledDown = false; //判断是否下拉
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward delta sets the flag; an upward or zero delta clears it.
                if(dy > 0){ //下滑
                    scrolledDown = true;
                }else if(dy <= 0 ){ //未滑动
                    scrolledDown = false;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) { //newState 0 1 2

                // The cast relies on the GridLayoutManager that onVideosResponse installs when it
                // first creates the adapter.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && videoRecyclerView.getChildCount() > 0) {

                    int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    LogUtil.e("TAG", "总数：" + itemCount);

                    // Example: with 14 items loaded and the last visible position 13 (14 - 1), a
                    // downward scroll with nothing loading sets the flag, raises pageNo from 1 to
                    // 2 and sends a request answered with what 8; reaching the end by scrolling up
                    // does nothing.
                    if (lastVisibleItemPos == itemCount - 1 && scrolledDown && !loading) {
                        loading = true;
                        pageNo++;
                        loadSearchPage(pageNo);
                    }
                }
            }
        });
    }

    /**
     * 关闭 ProgressDialog
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is built once and reused; being non-cancelable, it stays until a handler message
     * or a request-building failure dismisses it, and the isShowing check keeps it from being
     * shown twice.
     */
    private void showLoadingDialog(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
            loadingDialog.setTitle("正在玩命加载中...");
            loadingDialog.setCancelable(false);
        }

        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel_search:
                cancel();
                break;
        }
    }

    /**
     * 取消搜索
     */
    private void cancel() {
        // Removes this fragment and then asks the host to restore its fragment 1; with no host
        // attached the restore step is skipped.
        FragmentUtils.remove(this);
        if(getActivity() == null){
            return;
        }
        ((CompetitionVideoSelectMainActivity)getActivity()).restoreFragment(1);
    }

    /**
     * 按输入文字搜索关键词
     * @param name
     */
    private void searchVideos(String name) {
        // Sends the typed text for page 1 with 20 rows; the reply arrives as message 9 and fills
        // the suggestion list, not the grid. Exceptions while building the request are printed and
        // dropped.
        ApiResponse request = new ApiResponse();
        try {
            request.putString("name" , name);
            request.putInt("pageno", 1);
            request.putInt("pagerows", 20);
            request.putString("currentTime", GlobalUtil.getCurrentTime()); //增加参数**************

            HttpUtil.sendPostEncode(request.toEncodedString(), "https://api.videoapp.example/api/app/v1/vshow/searchByName", handler, 9, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载/重置页面,都可以用这个方法
     * @param pageNo
     */
    private void loadSearchPage(int pageNo) {
        // An empty keyword shows a toast and sends nothing, without opening the dialog.
        if (keyword.length() <= 0) {
            ToastUtil.showToast("不能为空~");
            return;
        }
        showLoadingDialog();

        try {
            ApiResponse request = new ApiResponse();
            request.putString("name", keyword);
            request.putInt("pageno", pageNo);
            // Video pages hold 14 rows, while suggestion requests ask for 20.
            request.putInt("pagerows", 14);
            request.putString("info", "0");

            request.putString("currentTime", GlobalUtil.getCurrentTime()); //增加参数**************

            // Page 1 is answered with what 7 (replace) and later pages with what 8 (append); the
            // endpoint and parameters are otherwise the same.
            if(pageNo < 2){ //重置
                HttpUtil.sendPostEncode(request.toEncodedString(), "https://api.videoapp.example/api/app/v1/vshow/searchByName", handler, 7, getCurrTag());
            }else { //加载更多
                HttpUtil.sendPostEncode(request.toEncodedString(), "https://api.videoapp.example/api/app/v1/vshow/searchByName", handler, 8, getCurrTag());
            }


        } catch (Exception e) {
            e.printStackTrace();
            // No reply will come to close the dialog when building the request fails, so it is
            // closed here.
            dismissLoadingDialog();
        }
    }

    /**
     * 处理视频搜索结果
     * @param responseJson
     * @param isLoadmore 是否加载更多
     */
    private void onVideosResponse(String responseJson , boolean isLoadmore) {
        // Cleared before the response is checked, so any reply, successful or not, re-enables
        // load-more.
        loading = false;
        ApiResponse resp = new ApiResponse(responseJson);
        if (ApiResponse.SUCCESS_CODE.equals(resp.getCode())) {

            List<Map<String, Object>> newVideos = resp.getList();
            // A null list is treated as empty.
            if(newVideos == null){
                newVideos = new ArrayList<>();
            }
            if(newVideos != null){
                // An empty result shows a no-data toast and leaves the grid and pageNo as they
                // are.
                if (newVideos.size() == 0) { //请求结果为0
                    ToastUtil.showToast(R.string.no_data);
                    return;
                }
                videoRecyclerView.setVisibility(View.VISIBLE);

                if(isLoadmore){
                    if(videos != null && videoAdapter != null){
                        videoAdapter.addAll(newVideos);
                    }
                }else {
                    // The first successful reset builds the adapter, its item click handler and a
                    // two-column grid; later resets swap the data in through setmData.
                    if (videoAdapter == null) { //没有设置过adapter
                        videos = newVideos;
                        videoAdapter = new DubVideoSelectRcvAdapter(getContext(), videos, 3);
                        videoAdapter.setClickListener(new OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                List<Map<String, Object>> data = videoAdapter.getData();
                                String videoUrl = data.get(position).containsKey("videoPath") ? data.get(position).get("videoPath").toString() : "";
                                // Uses "type" when present; otherwise "set" when setId is present,
                                // else "video" when videoId is present, else an empty string; e.g.
                                // an item with only setId 12 yields type "set".
                                String type = data.get(position).get("type") == null ? (data.get(position).get("setId") == null ? (data.get(position).get("videoId") == null ? "" : "video") : "set") : data.get(position).get("type").toString();
                                // Takes "id" when present, falling back to "setId", else an empty
                                // string; with only setId 12 the id is "12".
                                String id = data.get(position).get("id") == null ? (data.get(position).get("setId") == null ? "" : data.get(position).get("setId").toString()) : data.get(position).get("id").toString();

                                handleItemClick(type,videoUrl,id);
                            }
                        });
                        videoRecyclerView.setHasFixedSize(true);
                        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2); //管理器
                        videoRecyclerView.setLayoutManager(layoutManager); //设置管理器
                        videoRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        videoRecyclerView.setAdapter(videoAdapter);
                    } else {
                        videoAdapter.setmData(newVideos);  //重置
                    }

                }

            }


        } else {
            // A failed page is rolled back here in the same way as in the handler's error case.
            if (isLoadmore && pageNo > 1) {
                pageNo--;
            }
            ToastUtil.showToast(R.string.data_load_error);
        }
    }

    /**
     * A successful reply with a list replaces the suggestions, creating the adapter once and later
     * updating it with the new list and input text; a failure or null list leaves the old
     * suggestions shown.
     */
    private void onTagsResponse(String responseJson) {
        ApiResponse resp = new ApiResponse(responseJson);
        if (ApiResponse.SUCCESS_CODE.equals(resp.getCode())) {
            List<Map<String, Object>> newTags = resp.getList();
            if(newTags != null){
                tags = newTags;
                if (tagAdapter == null) {
                    tagAdapter = new SearchTagAdapter(getContext() , tags , inputText);
                    tagListView.setAdapter(tagAdapter);
                } else {
                    tagAdapter.updateData(newTags , inputText);
                }
            }

        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(){
        if(getActivity() == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null){
            return;
        }
        // Hides only when the input method is active and some view has focus, since the window
        // token comes from the focused view.
        if(imm.isActive() && getActivity().getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 列表点击,跳转到选中路径
     * @param type
     * @param videoUrl
     * @param id
     */
    private void handleItemClick(String type,String videoUrl,String id){
        if(getActivity() == null){
            return;
        }
        // An empty type is treated as a video: the URL has "/Video" removed (e.g. "a/Video/b.mp4"
        // becomes "a/b.mp4") and plays in MediaPlayerActivity, an empty URL shows a toast, and
        // type "set" instead asks the host to show its special fragment for the id with 2.
        if("video".equals(type) || "".equals(type)){ //没有type或者type == "video"

            LogUtil.e("videoUrl",videoUrl);

            if(!TextUtils.isEmpty(videoUrl)){
                videoUrl = videoUrl.replace("/Video" , ""); //去掉url中的/Video
                startActivity(MediaPlayerActivity.newIntent(getContext(),videoUrl,"NETWORK_VIDEO",-1));
            }else {
                ToastUtil.showToast("预览视频失败~");
            }


                } else if("set".equals(type)){ //type = "set"
                    ((CompetitionVideoSelectMainActivity)getActivity()).showSpecialFragment(id, 2);
                }
    }

    /**
     * EventBus
     * @param event
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onVideoSelectEvent(VideoSelectEvent event){
        // Action 3 is ignored; action 4 clears the adapter's checked items before refreshing, and
        // any other action only refreshes the grid. Nothing happens before the first successful
        // search creates the adapter.
        if(event.getAction() == 3){
            return;
        }
        if(videoAdapter == null){
            return;
        }
        if(event.getAction() == 4){
            videoAdapter.clearChecked();
        }

        videoAdapter.notifyDataSetChanged();
    }
}
