/*
 * Screen for choosing videos and albums for a new group task: it loads a paged two-column grid
 * from the vshow search endpoint, filtered by type and label chips in a header row, and a
 * full-screen popup searches by name with live suggestions. Every network reply arrives in
 * messageHandler, whose what code picks the parser that fills, replaces or appends to an adapter.
 * pageNo and isLoadingMore drive paging of the main grid, while loadMorePage and isScrollLoading
 * drive paging of the search results. The chosen items live in the shared static
 * TaskSelectVideoUtil.videoList, and adapterList and countViews gather every adapter and count
 * label that must be redrawn when it changes, including those added once the popup is built.
 * onCreate reads extras before building views, the first reply (what 5) builds the grid and chips
 * once, and a finish broadcast closes the screen.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.FuzzySearchAdapter2;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupNewTaskRVAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupNewTaskSelectedVideoAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.SearchTypeAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.NotScrollGridView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.AdapterListeners.CheckChangeListener;

/**
 * The activity is its own click listener for the header, back icon, next button, search entry,
 * selected strips and cancel-search button, all dispatched by view id in onClick.
 */
@SuppressLint("WrongConstant")
public class GroupNewTaskActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    //区分视频类型
    private String contentType = "set";
    //区别搜索类型
    private String searchMode = "1";
    /**
     * Label filter sent as labelId. onFirstPageLoaded sets it to empty and requestVideoPage skips
     * empty values, so no label filter is sent until a label chip other than '全部' is picked.
     */
    private String labelId = "1";

    /**
     * Rows of the first main-grid page. Its staying null until the first what-5 reply is what lets
     * onFirstPageLoaded build the grid and chips exactly once.
     */
    private List<Map<String, Object>> videoData;
    /**
     * First page list of the name search, set only when searchVideoAdapter is created;
     * onVideoListResult checks it before appending later pages.
     */
    private List<Map<String, Object>> cachedVideoList;

    private String groupId;
    private String groupName;
    /**
     * True while a next main-grid page (what 4) is in flight, so onLoadMore does not advance
     * pageNo twice; cleared by onLoadMoreResult, by case 0 and by chip clicks.
     */
    private boolean isLoadingMore = false;
    /**
     * The same guard for search-result paging started from addLoadMoreListener; onVideoListResult
     * and case 0 clear it.
     */
    private boolean isScrollLoading = false;

    //控件
    private RecyclerView selectedRecycler;
    private RecyclerView selectAllRecycler;
    private RelativeLayout headLayout;

    private TextView groupNameView;
    private TextView titleView;
    private TextView todoView;
    private LinearLayout searchEntry;
    private ImageView returnIcon;

    private LinearLayout bottomSelectedLayout;
    private TextView selectCountView;

    private NotScrollGridView specialGrid;
    private NotScrollGridView labelGrid;
    private TextView labelTitleView;
    //标签
    private List<Map<String, Object>> labelList;
    private SearchTypeAdapter typeAdapter;
    private SearchTypeAdapter labelAdapter;
    private List<Map<String, Object>> typeList;
    private GroupNewTaskRVAdapter videoAdapter;
    private GroupNewTaskSelectedVideoAdapter selectedAdapter;
    private TwinklingRefreshLayout refreshLayout;

    private View headView;

    private PopupWindow searchPopup;
    private List<Map<String, Object>> fuzzyResults;
    private String searchText;
    private FuzzySearchAdapter2 searchTagAdapter;
    private LinearLayout tagsLayout;
    private RecyclerView searchRecycler;
    private EditText searchEdit;
    private TextView cancelSearchView;
    private ListView tagListView;
    private String searchKeyword;
    private RecyclerView popupSelectedRecycler;
    private TextView popupSelectCount;
    private GroupNewTaskSelectedVideoAdapter popupSelectedAdapter;
    private GroupNewTaskRVAdapter searchVideoAdapter;
    /**
     * Every TextView showing the '(n/6)' count: the bottom bar's, plus the popup's once
     * showSearchPopup runs. Each is rewritten from the size of TaskSelectVideoUtil.videoList.
     */
    private List<TextView> countViews;

    /**
     * Adapters to notify when the selection changes: the main grid and bottom strip from
     * setAdapter, then the popup strip and search grid. It is null until the first page arrives,
     * and additions made before that are skipped.
     */
    private List<RecyclerView.Adapter> adapterList;

    private BroadcastReceiver finishReceiver;

    /**
     * Receives every HTTP reply: msg.what is the code passed with the request and selects the
     * parser, and msg.obj is read as the response JSON text.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, success or failure, closes the loading dialog and stops both the
            // refresh and load-more animations before dispatch.
            cannelLoadingMoreDialog();
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                // Failed request: rolls back whichever page counter was advanced. For example, a
                // failed main-grid load of page 3 puts pageNo back to 2, so the next pull asks for
                // page 3 again. Both paging guards are then cleared.
                case 0:
                    ToastUtil.show(GroupNewTaskActivity.this, R.string.data_load_error);
                    if (isLoadingMore && pageNo > 1) pageNo--;
                    if (isScrollLoading && loadMorePage > 1) loadMorePage--;
                    isLoadingMore = false;
                    isScrollLoading = false;
                    break;

                // Later name-search pages are appended to the search grid; what 8 comes from
                // requestNamePage for page 2 and above.
                case 2:
                case 8:
                    onVideoListResult(msg.obj.toString(), true);
                    break;

                // Reply to a type or label chip click, which replaces the main grid's rows.
                case 3:
                    onLabelVideosResult(msg.obj.toString());
                    break;

                // Next page of the main grid, requested from onLoadMore.
                case 4:
                    onLoadMoreResult(msg.obj.toString());
                    break;

                // Reply to the first request sent from onCreate.
                case 5:
                    onFirstPageLoaded(msg.obj.toString());
                    break;

                case 6:
                    onSearchLabelsResult(msg.obj.toString());
                    break;

                // First name-search page, which creates the search grid or replaces its contents.
                case 7: {
                    String json = msg.obj.toString();
                    onVideoListResult(json, false);
                    break;
                }
                // Suggestion list from sendFuzzySearchRequest.
                case 9:
                    setFuzzySearchData(msg.obj.toString());
                    break;

                // Posted by FinishReceiver when the finish broadcast arrives.
                case 10:
                    GroupNewTaskActivity.this.finish();
                    break;
            }
        }
    };
    /**
     * A tap on any thumbnail in a selected-videos strip opens the selected-video popup whatever
     * the position. It is used for both the bottom strip and the popup strip.
     */
    private void setSelectedItemClick(GroupNewTaskSelectedVideoAdapter selectedAdapter) {
        selectedAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int posiiton) {
                //打开已选视频弹窗
                toSelectedVideo();
            }
        });
    }

    /**
     * Page of the main grid, 18 rows each; reset to 1 on chip clicks and advanced by onLoadMore.
     */
    private int pageNo = 1;
    /**
     * Page of the name search, 14 rows each; reset to 1 by resetSearchState.
     */
    private int loadMorePage = 1;
    /**
     * Created lazily by showLoadingMoreDialog and reused after that.
     */
    private LoadingMoreDialog2 loadingMoreDialog;

    /**
     * Parses the first page and, only while videoData is still null, builds the grid, the label
     * chips led by '全部' with an empty labelId, and two type chips whose typeId becomes
     * contentType. Both chip listeners reset pageNo, clear isLoadingMore and reload page 1 with
     * what 3, keeping the other filter's value. Later what-5 replies are ignored.
     */
    private synchronized void onFirstPageLoaded(String json) {
        JsonStore jsonStore = new JsonStore(json);
        if (videoData == null) {
            // A reply with no outList still gives an empty grid rather than a null list.
            videoData = jsonStore.getOutList() == null ? new ArrayList<Map<String, Object>>() : jsonStore.getOutList();
            // setAdapter has to run first because it creates videoAdapter, and the chip header is
            // attached to videoAdapter further down.
            setAdapter();
            //标签
            labelList = new ArrayList<>();
            Map<String, Object> all = new HashMap<>();
            all.put("labelName", "全部");
            all.put("labelId", "");
            labelList.add(all);
            // When the server sends no labelList, the grid shows only the '全部' chip.
            List<Map<String, Object>> labels = jsonStore.getPojoValue("labelList") == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) jsonStore.getPojoValue("labelList");
            labelList.addAll(labels);
            labelGrid.setVisibility(View.VISIBLE);
            labelTitleView.setVisibility(View.VISIBLE);
            labelAdapter = new SearchTypeAdapter(this, labelList, "label");
            labelGrid.setAdapter(labelAdapter);


            // The list is new here, so the fill below always runs and gives [专辑 → set, 单个视频 →
            // video]. Position 0 matches contentType's starting value 'set'.
            typeList = new ArrayList<>();

            if (typeList.size() == 0) {

                for (int i = 0; i < 2; i++) {
                    Map<String, Object> typeMap = new HashMap<>();
                    if (i == 0) {
                        typeMap.put("typeName", "专辑");
                        typeMap.put("typeId", "set");
                    } else {
                        typeMap.put("typeName", "单个视频");
                        typeMap.put("typeId", "video");
                    }
                    typeList.add(typeMap);
                }

            }


            typeAdapter = new SearchTypeAdapter(this, typeList, "type");
            specialGrid.setAdapter(typeAdapter);

            //区分类型
            typeAdapter.setSelectedPosition(0);
            typeAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int posiiton) {
                    typeAdapter.setSelectedPosition(posiiton);
                    typeAdapter.notifyDataSetChanged();
                    if (typeList != null) {
                        Map<String, Object> selectData = typeList.get(posiiton);
                        // A type entry with no typeId sends an empty type.
                        contentType = selectData.containsKey("typeId") ? selectData.get("typeId").toString() : "";
                        pageNo = 1;
                        isLoadingMore = false;
                        // Sent with is_info false, so queryData is 1, while the first load and
                        // load-more requests send 0.
                        requestVideoPage(pageNo, 18, contentType, labelId, "", "", null, false, 3, true);
                    }
                }
            });

            //区分标签
            labelAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int posiiton) {
                    labelAdapter.setSelectedPosition(posiiton);
                    labelAdapter.notifyDataSetChanged();
                    Map<String, Object> selectData = labelList.get(posiiton);
                    // Picking '全部' gives an empty labelId, which requestVideoPage leaves out of
                    // the request.
                    labelId = selectData.containsKey("labelId") ? selectData.get("labelId").toString() : "";
                    pageNo = 1;
                    isLoadingMore = false;
                    requestVideoPage(pageNo, 18, contentType, labelId, "", "", null, false, 3, true);
                }
            });
            // The header holding both chip grids becomes the grid's first row; the span lookup in
            // setAdapter makes it full width.
            videoAdapter.setHeader(headView);

            // Replaces the starting value '1' so later load-more requests carry no label until a
            // label chip is chosen.
            labelId = "";
        }
    }

    /**
     * Appends the next main-grid page. A page of 18 or more rows keeps load-more on, while 7 rows,
     * for example, turns it off because that page is taken as the last. A non-success code rolls
     * pageNo back so the next pull asks for the same page again.
     */
    private void onLoadMoreResult(String json) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {  // 成功
            List<Map<String, Object>> data = jsonStore.getOutList() == null ? new ArrayList<Map<String, Object>>() : jsonStore.getOutList();
            if (data.size() > 0) {
                if (videoAdapter != null) {
                    videoAdapter.addAll(data);
                }
            } else {
                ToastUtil.show(this, "没有更多数据了~");

            }
            refreshLayout.setEnableLoadmore(data.size() >= 18);
            refreshLayout.setAutoLoadMore(data.size() >= 18);
        } else {
            ToastUtil.show(this, "分页加载失败~");
            pageNo--;
        }
        // Cleared on both outcomes so the next pull can start.
        isLoadingMore = false;
    }


    /**
     * 获取视频数据
     *
     * @param pageNo
     */
    private void requestVideoPage(int pageNo, int pagerows, String type, String labelId, String contractId, String customerId, String name, boolean is_info, int what, boolean showLoadingMoreDialog) {
        // Builds the request body from paging values, type and the current time, with queryData 0
        // when is_info is true and 1 otherwise. labelId, level (from contractId), order (from
        // customerId) and name are added only when non-null and non-empty. The reply comes back
        // through messageHandler under the given what code.
        if (showLoadingMoreDialog) {
            showLoadingMoreDialog();
        }
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPageValue("pageno", pageNo);
            jsonStore.putPageValue("pagerows", pagerows);
            jsonStore.putPojo("type", type);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (is_info) {
                jsonStore.putPojo("queryData", 0);
            } else {
                jsonStore.putPojo("queryData", 1);
            }
            if (labelId != null && !"".equals(labelId)) jsonStore.putPojo("labelId", labelId);
            if (contractId != null && !"".equals(contractId))
                jsonStore.putPojo("level", contractId);
            if (customerId != null && !"".equals(customerId))
                jsonStore.putPojo("order", customerId);
            if (name != null && !"".equals(name)) {
                jsonStore.putPojo("name", name);//名字
            }
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/vshow/search", messageHandler, what, getTag());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 设置搜索输入框与搜索结果列表的监听
     */
    private void setupSearchListeners() {
        // Must run after showSearchPopup has looked up the popup's views, since every listener
        // here targets them. The keyboard's action key is shown as search.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter on key-down counts, so one press starts one search. The keyword is
                // read from the box and page 1 of the name search is requested.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {//修改回车键功能
                    //隐藏软键盘
                    hideKeyBorad();
                    LogUtil.e("TAG", "次数");
                    tagsLayout.setVisibility(View.GONE);
                    //搜索

                    searchKeyword = searchEdit.getText().toString();
                    resetSearchState();
                }
                // Returning false lets the edit text still handle the key.
                return false;
            }

        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Consumes send actions and Enter key events; the search itself is started by the
                // key listener above.
                return actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 监听前的文本
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //监听中的文本
                if (s.length() == 0) {
                    // Empty text hides the suggestion list. Clearing the box from the cancel
                    // button also passes through here.
                    tagsLayout.setVisibility(View.GONE);
                } else {
                    // Each non-empty change shows the suggestions over the results and sends one
                    // suggestion request (what 9) for the full current text.
                    tagsLayout.setVisibility(View.VISIBLE);
                    searchRecycler.setVisibility(View.GONE);

                    searchText = s.toString();
                    sendFuzzySearchRequest(searchText);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //监听后的文本

            }
        });
        cancelSearchView.setOnClickListener(this);
        // Touching the results hides the keyboard. Returning false keeps the touch for scrolling
        // and item clicks.
        searchRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏软键盘

                hideKeyBorad();
                return false;
            }
        });
        //加入滑动监听
        searchRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Any change of scroll state hides the keyboard.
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
    }

    /**
     * Replaces the main grid with a category result. Label chips are rebuilt from labelList only
     * when searchMode is '9'; in any other mode labelTemp is empty and the label grid and title
     * are hidden. Load-more follows the page size before the empty check, so an empty result turns
     * paging off but keeps the old rows.
     */
    private void onSearchLabelsResult(String json) {

        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {  // 成功
            List<Map<String, Object>> dataList = jsonStore.getOutList() == null ? new ArrayList<Map<String, Object>>() : jsonStore.getOutList();
            refreshLayout.setEnableLoadmore(dataList.size() >= 18);
            refreshLayout.setAutoLoadMore(dataList.size() >= 18);
            //加载视频列表数据

            if (dataList.size() == 0) {
                ToastUtil.show(this, "该分类没有视频数据，试试别的分类吧~");
                return;
            }
            if (videoAdapter != null) {
                videoAdapter.setmData(dataList);
            }

            //标签
            List<Map<String, Object>> labelTemp = jsonStore.getPojoValue("labelList") == null ? new ArrayList<Map<String, Object>>() : "9".equals(searchMode) ? (List<Map<String, Object>>) jsonStore.getPojoValue("labelList") : new ArrayList<Map<String, Object>>();
            if (labelTemp == null || labelTemp.size() == 0) {
                labelGrid.setVisibility(View.GONE);
                labelTitleView.setVisibility(View.GONE);
            } else {
                labelGrid.setVisibility(View.VISIBLE);
                labelTitleView.setVisibility(View.VISIBLE);

                // The list is refilled in place with '全部' first, and the selection returns to
                // position 0.
                labelList.clear();
                LogUtil.e("列表标签", labelTemp.toString());
                Map<String, Object> all = new HashMap<>();
                all.put("labelName", "全部");
                all.put("labelId", "");
                labelList.add(all);
                labelList.addAll(labelTemp);

                labelAdapter.setSelectedPosition(0);
                labelAdapter.notifyDataSetChanged();
            }

        } else {
            ToastUtil.show(this, "很遗憾，搜索出错了~");
        }

    }

    /**
     * Replaces the main grid after a chip click. Load-more follows the page size, so 18 rows turns
     * it on. An empty page shows a toast and keeps the previous rows, and the adapter is left
     * alone on a non-success code.
     */
    private void onLabelVideosResult(String json) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {  // 成功
            //加载视频列表数据
            List<Map<String, Object>> dataList = jsonStore.getOutList() == null ? new ArrayList<Map<String, Object>>() : jsonStore.getOutList();
            refreshLayout.setEnableLoadmore(dataList.size() >= 18);
            refreshLayout.setAutoLoadMore(dataList.size() >= 18);
            if (dataList.size() == 0) {
                ToastUtil.show(this, "该类别没有视频数据，试试别的标签吧~");
                return;
            }

            if (videoAdapter != null) {
                videoAdapter.setmData(dataList);
            }

        } else {
            ToastUtil.show(this, "很遗憾，搜索出错了~");
        }
    }

    /**
     * Handles name-search pages. isLoadMore true (what 2 and 8) appends. False replaces the rows
     * or, the first time, creates searchVideoAdapter with its grid, listeners and scroll paging.
     * isScrollLoading is cleared first so that empty or failed pages also release the scroll
     * guard.
     */
    private void onVideoListResult(String json, boolean isLoadMore) {
        isScrollLoading = false;
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {  // 成功
            List<Map<String, Object>> dataList = jsonStore.getOutList() == null ? new ArrayList<Map<String, Object>>() : jsonStore.getOutList();
            //加载视频列表数据
            if (dataList == null || dataList.size() == 0) {
                ToastUtil.show(this, R.string.no_data);
                return;
            }

            // Shown here because typing hides the results while suggestions are up.
            searchRecycler.setVisibility(View.VISIBLE);
            if (isLoadMore) {
                // Appends only after a first page has created the adapter.
                if (cachedVideoList != null && searchVideoAdapter != null) {
                    searchVideoAdapter.addAll(dataList);
                }
            } else {
                if (searchVideoAdapter == null) {
                    cachedVideoList = dataList;

                    searchVideoAdapter = new GroupNewTaskRVAdapter(this, dataList);
                    // A check change in the search grid redraws the popup strip, the other strips
                    // through refreshAllAdapters, and the popup count.
                    searchVideoAdapter.setOnItemSelectedListener(new CheckChangeListener() {
                        @Override
                        public void onCheckChanged(int position, boolean isChecked) {
                            popupSelectedAdapter.notifyDataSetChanged();
                            refreshAllAdapters();
                            popupSelectCount.setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
                        }
                    });
                    searchVideoAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onClick(int posiiton) {

                            List<Map<String, Object>> dataList = searchVideoAdapter.getData();
                            String videoUrl = dataList.get(posiiton).containsKey("videoPath") ? dataList.get(posiiton).get("videoPath").toString() : "";

                            // Type resolution: 'type' when present, else 'set' when setId exists,
                            // else 'video' when videoId exists, else ''. A row with both setId and
                            // videoId and no type opens as an album here, while the main grid's
                            // listener checks videoId first and plays it.
                            String resourceCode = dataList.get(posiiton).get("type") == null ? dataList.get(posiiton).get("setId") == null ? dataList.get(posiiton).get("videoId") == null ? "" : "video" : "set" : dataList.get(posiiton).get("type").toString();
                            // The id is 'id' when present, else setId, else empty.
                            String resourceId = dataList.get(posiiton).get("id") == null ? dataList.get(posiiton).get("setId") == null ? "" : dataList.get(posiiton).get("setId").toString() : dataList.get(posiiton).get("id").toString();

                            openVideoOrSet(resourceCode, videoUrl, resourceId);
                        }
                    });
                    searchRecycler.setHasFixedSize(true);

                    // Two columns like the main grid, but with no header row.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                    searchRecycler.setLayoutManager(gridLayoutManager);
                    searchRecycler.setItemAnimator(new DefaultItemAnimator());
                    searchRecycler.setAdapter(searchVideoAdapter);
                    // Registered so refreshSelectionState in onResume also clears and redraws the
                    // search grid.
                    if (adapterList != null)
                        adapterList.add(searchVideoAdapter);
                    //添加滑动监听
                    addLoadMoreListener(searchRecycler);

                } else {
                    searchVideoAdapter.setmData(dataList);
                }

            }

        } else {
            // On failure only a load-more rolls back its page; for example, a failed page 3
            // returns loadMorePage to 2.
            ToastUtil.show(this, R.string.data_load_error);
            if (isLoadMore && loadMorePage > 1) loadMorePage--;
        }
    }



    /**
     * 刷新搜索数据
     */
    private void resetSearchState() {
        // Starts a new name search at page 1 (what 7), so the reply replaces the search grid
        // instead of appending.
        loadMorePage = 1;
        requestNamePage(loadMorePage);
        hideKeyBorad();
        tagsLayout.setVisibility(View.GONE);
    }

    /**
     * 刷新选中状态
     */
    private void refreshSelectionState() {
        // Runs from onResume. It clears the check state inside each GroupNewTaskRVAdapter,
        // notifies every registered adapter, then rewrites each count label from the size of
        // TaskSelectVideoUtil.videoList.
        if (adapterList != null) {
            for (int i = 0; i < adapterList.size(); i++) {
                if (adapterList.get(i) instanceof GroupNewTaskRVAdapter) {
                    ((GroupNewTaskRVAdapter) adapterList.get(i)).clearIsChecked();
                }
                adapterList.get(i).notifyDataSetChanged();
            }
        }
        if (countViews != null) {
            for (int i = 0; i < countViews.size(); i++) {
                countViews.get(i).setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
            }
        }
    }

    /**
     *刷新选中状态下的UI
     */
    private void updateSelectedCountUi() {
        // Writes '(n/6)' to every count label, so two chosen items give '(2/6)'. The next button
        // turns black when at least one item is chosen and gray when none is.
        if (countViews != null) {
            for (int i = 0; i < countViews.size(); i++) {
                countViews.get(i).setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
            }
        }
        if (TaskSelectVideoUtil.videoList.size() > 0) {
            todoView.setTextColor(getResources().getColor(R.color.black_000832));
        } else {
            todoView.setTextColor(getResources().getColor(R.color.gray_cf));
        }
    }

    /**
     * 取消加载数据
     */
    private void cannelLoadingMoreDialog() {
        // Does nothing if the dialog has never been created.
        if (loadingMoreDialog != null){
            loadingMoreDialog.dismiss();
        }
    }

    /**
     * Restores full window brightness whenever the search popup closes.
     */
    private class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            PopUpWindowUtil.setBackgroundAlpha(GroupNewTaskActivity.this, 1.0f);
        }
    }

    //关闭页面的广播接收器
    class FinishReceiver extends BroadcastReceiver {

        /**
         * Reacts only to the app's finish action and passes it to messageHandler as what 10.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.melnelix.peiyinkuangjapanese.finish".equals(intent.getAction())) {
                messageHandler.obtainMessage(10).sendToTarget();
            }
        }
    }

    private void getJumpData() {
        // Missing extras become empty strings, so groupName can be set as text and groupId passed
        // on without null checks.
        groupId = getIntent().getStringExtra("groupId") == null ? "" : getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName") == null ? "" : getIntent().getStringExtra("groupName");
    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideKeyBorad() {

        // Hides the keyboard only when the input method is active and some view has focus, using
        // that view's window token.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive() && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    private void initView() {
        // Looks up the screen's views and inflates the grid header holding the type and label chip
        // grids that onFirstPageLoaded fills. Must run after getJumpData because it shows
        // groupName.
        headLayout = findViewById(R.id.rl_layout_head);
        returnIcon = findViewById(R.id.iv_return);
        groupNameView = findViewById(R.id.tv_group_name);
        titleView = findViewById(R.id.tv_title);
        todoView = findViewById(R.id.tv_todo);
        searchEntry = findViewById(R.id.ll_tosearch_video);
        bottomSelectedLayout = findViewById(R.id.ll_bottom_selected);
        selectAllRecycler = findViewById(R.id.rv_select_video_all);
        selectCountView = findViewById(R.id.tv_video_select_count);
        selectedRecycler = findViewById(R.id.rv_select_video);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Floating refresh header with no overscroll shown at the top.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        headView = View.inflate(GroupNewTaskActivity.this, R.layout.item_head_task_more_video, null);
        specialGrid = headView.findViewById(R.id.gv_special);
        labelGrid = headView.findViewById(R.id.gv_label);
        labelTitleView = headView.findViewById(R.id.tv_label);

        // The bottom bar's count label is the first entry; showSearchPopup adds the popup's later.
        countViews = new ArrayList<>();
        countViews.add(selectCountView);

        groupNameView.setText(groupName);
        titleView.setText("发布新任务");
        todoView.setText("下一步");
        todoView.setTextColor(getResources().getColor(R.color.gray_cf));
        selectCountView.setText("(0/6)");
        // With change animations off, grid items do not cross-fade on every notify after a check.
        SimpleItemAnimator animator = (SimpleItemAnimator) selectAllRecycler.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
    }

    private void registerCoast() {
        // Registers FinishReceiver for the finish action; onDestroy unregisters it.
        finishReceiver = new FinishReceiver();
        IntentFilter finish = new IntentFilter("com.melnelix.peiyinkuangjapanese.finish");
        registerReceiver(finishReceiver, finish);


    }

    /**
     * 模糊搜索
     *
     * @param searchText
     */
    private void sendFuzzySearchRequest(String searchText) {

        // Suggestion query for the first 20 names matching the text, answered with what 9.
        JsonStore jsonStore = new JsonStore();
        try {
            jsonStore.putPojo("name", searchText);
            jsonStore.putPageValue("pageno", 1);
            jsonStore.putPageValue("pagerows", 20);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/vshow/searchByName", messageHandler, 9, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setAdapter() {

        // Creates the main two-column grid over videoData and the horizontal selected strip, and
        // starts adapterList with both. Load-more starts on only when the first page has 18 or
        // more rows.
        refreshLayout.setEnableLoadmore(videoData.size() >= 18);
        refreshLayout.setAutoLoadMore(videoData.size() >= 18);

        adapterList = new ArrayList<>();

        videoAdapter = new GroupNewTaskRVAdapter(this, videoData);
        adapterList.add(videoAdapter);
        selectAllRecycler.setHasFixedSize(true);
        GridLayoutManager gridManager = new GridLayoutManager(this, 2);

        // Items of view type 111 (the header) span every column, and each video takes one.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 头部占满整行
                if (videoAdapter.getItemViewType(position) == 111) {
                    return gridManager.getSpanCount();
                }
                return 1;
            }
        });

        // Checking or unchecking a video redraws the strips, the counts and the next button's
        // color.
        videoAdapter.setOnItemSelectedListener(new CheckChangeListener() {
            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                refreshAllAdapters();
            }
        });
        videoAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int posiiton) {

                List<Map<String, Object>> dataList = videoAdapter.getData();
                String videoUrl = dataList.get(posiiton).containsKey("videoPath") ? dataList.get(posiiton).get("videoPath").toString() : "";

                // Type resolution: 'type' when present, else 'video' when videoId exists, else
                // 'set' when setId exists, else ''. For example, {setId: 5} with no type and no
                // 'id' key opens album 5.
                String resourceCode = dataList.get(posiiton).get("type") == null ? dataList.get(posiiton).get("videoId") == null ? dataList.get(posiiton).get("setId") == null ? "" : "set" : "video" : dataList.get(posiiton).get("type").toString();

                String resourceId = dataList.get(posiiton).get("id") == null ? dataList.get(posiiton).get("setId") == null ? "" : dataList.get(posiiton).get("setId").toString() : dataList.get(posiiton).get("id").toString();

                openVideoOrSet(resourceCode, videoUrl, resourceId);
            }
        });
        selectAllRecycler.setLayoutManager(gridManager);
        selectAllRecycler.setAdapter(videoAdapter);

        // Horizontal strip of chosen videos; tapping it opens the selected-video popup.
        selectedAdapter = new GroupNewTaskSelectedVideoAdapter(this);
        LinearLayoutManager selectedManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(selectedManager);
        selectedRecycler.setAdapter(selectedAdapter);
        adapterList.add(selectedAdapter);
        setSelectedItemClick(selectedAdapter);
    }

    /**
     * 填充模糊搜索数据
     *
     * @param json
     */
    private void setFuzzySearchData(String json) {
        LogUtil.e("提示结果:", json);

        // Suggestions update only on a success code with a non-null list; otherwise the previous
        // list stays. fuzzyResults is kept so a tapped row can be read back by position. The
        // adapter is built once and afterwards gets the new list with the text current when the
        // reply arrived.
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List<Map<String, Object>> results = jsonStore.getOutList();
            if (results != null) {
                fuzzyResults = results;
                if (searchTagAdapter == null) {
                    searchTagAdapter = new FuzzySearchAdapter2(this, fuzzyResults, searchText);
                    tagListView.setAdapter(searchTagAdapter);
                } else {
                    searchTagAdapter.update(fuzzyResults, searchText);

                }
            }
        }
    }

    private void setListener() {
        // Wires the screen's clickable views to onClick and sets up paging for the main grid;
        // pull-to-refresh only calls the base handler.
        headLayout.setOnClickListener(this);
        returnIcon.setOnClickListener(this);
        todoView.setOnClickListener(this);
        searchEntry.setOnClickListener(this);
        bottomSelectedLayout.setOnClickListener(this);
        selectedRecycler.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Ignores pulls while a page is in flight. Otherwise it advances pageNo and
                // requests that page with what 4, no blocking dialog, and is_info true (queryData
                // 0); after the first page, pageNo becomes 2.
                if (!isLoadingMore) {
                    isLoadingMore = true;
                    pageNo++;
                    requestVideoPage(pageNo, 18, contentType, labelId, null, null, null, true, 4, false);
                }

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }
        });
    }

    private void showLoadingMoreDialog() {
        // Builds the non-cancelable dialog once and shows it only when hidden, so overlapping
        // requests share one dialog; the first reply of any kind closes it.
        if (loadingMoreDialog == null) {
            loadingMoreDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingMoreDialog.setTitle("正在玩命加载中...");
            loadingMoreDialog.setCancelable(false);
        }
        if (!loadingMoreDialog.isShowing()) {
            loadingMoreDialog.show();
        }
    }

    /**
     * 打开视频或专辑
     *
     * @param resourceCode
     * @param videoUrl
     * @param resourceId
     */
    private void openVideoOrSet(String resourceCode, String videoUrl, String resourceId) {
        // Both 'video' and '' play videoUrl in MediaPlayerActivity after every '/Video' is
        // removed, so 'a/Video/b.mp4' becomes 'a/b.mp4'; an empty url shows a toast instead. 'set'
        // opens the album screen with the group, and any other code does nothing.
        if ("video".equals(resourceCode) || "".equals(resourceCode)) {
            LogUtil.e("videoUrl", videoUrl);

            if (!TextUtils.isEmpty(videoUrl)) {//网络视频

                startActivity(MediaPlayerActivity.createIntent(this, videoUrl.replace("/Video", ""), "NETWORK_VIDEO", -1));
            } else {
                ToastUtil.show(this, "预览视频失败~");
            }
        } else if ("set".equals(resourceCode)) {  // 进入专辑
            startActivity(GroupTaskSearchShowSetActivity.getJumpIntent(this, resourceId, groupId, groupName));
        }
    }

    private void toSelectedVideo() {
        if (TaskSelectVideoUtil.videoList.size() == 0) {
            ToastUtil.show(this, "您还没选择有视频呢~");
            return;
        }
        PopUpWindowUtil.setBackgroundAlpha(GroupNewTaskActivity.this, 0.5f);
        PopUpWindowUtil.showSelectedVideoPopup(searchEntry, GroupNewTaskActivity.this, groupId, groupName, adapterList, countViews, todoView);
    }

    /**
     * 关闭已有的搜索弹窗，没有时创建
     */
    private void toggleSearchPopup() {
        // The popup is built once; after that it is only dismissed, and onClick shows the same
        // instance again right away, so its text, results and listeners carry over between
        // openings.
        if (searchPopup != null) {
            searchPopup.dismiss();
        } else {
            showSearchPopup();
        }
    }

    /**
     * 创建搜索弹窗
     */
    private void showSearchPopup() {

        // Binds the popup's views into the shared fields, so setupSearchListeners must come after
        // these lookups. The popup's count label and selected strip join countViews and
        // adapterList only once, because the popup is built once.
        View view = LayoutInflater.from(this).inflate(R.layout.popuwind_search_video_task, null);

        searchEdit = view.findViewById(R.id.edt_search_input);
        cancelSearchView = view.findViewById(R.id.tv_cancel_search);
        searchRecycler = view.findViewById(R.id.rcv_search_video);
        tagListView = view.findViewById(R.id.lv_search_tag);
        tagsLayout = view.findViewById(R.id.ll_search_tags);
        // A bottom bar local to the popup; its click reaches onClick under the ll_bottom_selected
        // id and opens the selected-video popup.
        LinearLayout bottomSelectedLayout = view.findViewById(R.id.ll_bottom_selected);
        popupSelectCount = view.findViewById(R.id.tv_video_select_count);
        popupSelectedRecycler = view.findViewById(R.id.rv_select_video);

        setupSearchListeners();
        popupSelectCount.setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
        bottomSelectedLayout.setOnClickListener(this);
        if (countViews != null) {
            countViews.add(popupSelectCount);
        }
        popupSelectedAdapter = new GroupNewTaskSelectedVideoAdapter(this);
        if (adapterList != null) {
            adapterList.add(popupSelectedAdapter);
        }
        LinearLayoutManager selectedManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        popupSelectedRecycler.setLayoutManager(selectedManager);
        popupSelectedRecycler.setAdapter(popupSelectedAdapter);
        setSelectedItemClick(popupSelectedAdapter);
        // Tapping a suggestion hides the list and keyboard and searches for that row's name from
        // page 1.
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tagsLayout.setVisibility(View.GONE);
                hideKeyBorad();
                Map<String, Object> data = fuzzyResults.get(position);
                searchKeyword = data.containsKey("name") ? data.get("name").toString() : "";
                resetSearchState();
            }
        });
        // Full-screen and focusable so the edit text gets input; the window resizes for the
        // keyboard.
        searchPopup = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        //设置可以获取焦点
        searchPopup.setFocusable(true);
        searchPopup.setAnimationStyle(R.style.dialog);
        searchPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        searchPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        searchPopup.setFocusable(true);
        searchPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        searchPopup.setOnDismissListener(new PopupDismissListener());

        searchEdit.setFocusable(true);
    }

    public static Intent createIntent(Context content, String groupId, String groupName) {
        // Builds an intent for the confirm screen GroupNewTaskComfirmActivity, not this activity,
        // carrying groupId and groupName; the next button uses it.
        Intent intent = new Intent(content, GroupNewTaskComfirmActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        return intent;
    }

    /**
     * 添加滑动监听
     */
    private void addLoadMoreListener(RecyclerView recyclerView) {
        // Requests the next name-search page when scrolling stops with the last item visible after
        // a downward scroll. For example, with 14 items, settling with position 13 visible moves
        // loadMorePage from 1 to 2 and sends what 8; isScrollLoading blocks repeats until the
        // reply.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0) {
                    // 获取最后一个可见的ItemPosition
                    int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    LogUtil.e("TAG", "总数：" + totalItemCount);
                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        if (!isScrollLoading) {
                            isScrollLoading = true;
                            loadMorePage++;
                            requestNamePage(loadMorePage);
                        }

                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 marks a downward scroll and dy == 0 clears the mark; an upward scroll
                // leaves it as it was.
                if (dy > 0) {
                    //大于0表示，正在向下滚动
                    isSlidingToLast = true;
                } else if (dy >= 0) {
                    //等于0 表示停止滚动
                    isSlidingToLast = false;
                }
            }
        });
    }

    /**
     * Redraws both selected strips and then the counts and next-button color after any check
     * change.
     */
    private void refreshAllAdapters() {
        // selectedAdapter exists only after the first page has built the grids. Check listeners
        // in the search popup can fire before that point.
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
        if (popupSelectedAdapter != null) {
            popupSelectedAdapter.notifyDataSetChanged();
        }
        updateSelectedCountUi();
    }

    /**
     * 根据名字查询
     */
    private void requestNamePage(int loadMorePage) {
        // An empty keyword only shows a toast. Page 1 goes out with what 7 so it replaces the
        // results, and later pages with what 8 so they append, 14 rows each with info '0'.
        if (searchKeyword.length() <= 0) {
            ToastUtil.show(this, "不能为空~");
            return;
        }
        showLoadingMoreDialog();
        try {
            JsonStore params = new JsonStore();
            params.putPojo("name", searchKeyword);
            params.putPageValue("pageno", loadMorePage);
            params.putPageValue("pagerows", 14);
            params.putPojo("info", "0");
            params.putPojo("currentTime", GlobalUtil.getCurrentTime());

            if (loadMorePage < 2) {
                HttpUtil.sendPostEncode(params.toJson(), "https://api.service.example/api/app/v1/vshow/searchByName", messageHandler, 7, getTag());
            } else {
                HttpUtil.sendPostEncode(params.toJson(), "https://api.service.example/api/app/v1/vshow/searchByName", messageHandler, 8, getTag());

            }

        } catch (Exception e) {
            e.printStackTrace();
            // The dialog is closed here because no reply will come to close it.
            cannelLoadingMoreDialog();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_layout_head:
                if (selectAllRecycler != null) {
                    // Jumps to row 1 first so the smooth scroll to the top covers one row instead
                    // of the whole list.
                    selectAllRecycler.scrollToPosition(1);
                    selectAllRecycler.smoothScrollToPosition(0);
                }
                break;

            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_todo:
                // The next step needs at least one chosen video.
                if (TaskSelectVideoUtil.videoList.size() > 0) {
                    startActivity(createIntent(this, groupId, groupName));
                } else {
                    ToastUtil.show(this, "请先选择视频~");
                }
                break;
            case R.id.ll_tosearch_video:
                // toggleSearchPopup creates the popup or dismisses the existing one, and the line
                // below then shows it full-screen in either case.
                toggleSearchPopup();
                searchPopup.showAtLocation(todoView, Gravity.NO_GRAVITY, 0, 0);
                InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                // Forces the keyboard up for the search box.
                inputMethodManager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);

                break;
            case R.id.ll_bottom_selected:
            case R.id.rv_select_video:
                toSelectedVideo();
                break;
            case R.id.tv_cancel_search:
                // Closes the popup and clears the text, which hides the suggestions, then empties
                // the search results so the next opening starts blank.
                if (searchPopup != null) {
                    searchPopup.dismiss();
                    searchEdit.setText("");
                    if (searchVideoAdapter != null) {
                        searchVideoAdapter.clear();
                    }
                }
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_newtask_video);
        // Extras are read before initView shows groupName.
        getJumpData();
        initView();
        setListener();


        // The first page is requested with what 5 and a blocking dialog; its reply builds the grid
        // and chips. No labelId is sent here.
        requestVideoPage(pageNo, 18, contentType, null, null, null, null, true, 5, true);
        registerCoast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskSelectVideoUtil.removeList();
        if (finishReceiver != null) {
            // The null check covers a destroy that happens before onCreate reached registerCoast.
            unregisterReceiver(finishReceiver);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, checks are cleared and every adapter and count label is
        // redrawn.
        refreshSelectionState();
    }
}
