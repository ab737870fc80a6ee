/*
 * Runs a search screen where typing sends suggestion requests, and pressing Enter, choosing a
 * history item or changing the search type runs a full search through doSearch and requestSearch.
 * Replies come back to the shared handler by message code and go to showSuggestions or
 * showResults. showPanel decides which of the history list, suggestion list, result grid, empty
 * view and type panel are visible. The fields keyword, searchType, pageNo and loadMode carry one
 * request's parameters through to the handling of its reply. pageNo resets to 1 on each new
 * search, goes up on load-more and goes back down when a load-more page fails.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.material.activity.MaterialProductionListActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.SearchRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomTagView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.List;

import r4.SearchHistoryAdapter;
import r4.SearchTypeAdapter;
import r4.SearchSuggestAdapter;

import s4.SearchHistoryHelper;

import v3.ApiResponse;

import y0.RefreshListenerAdapter;

/**
 * 输入搜索页。
 * 支持选择搜索类型、历史记录（清空按钮在 ListView 脚部）与联想列表，
 * 搜索结果以两列网格展示，可在结果中关注作者。
 */
@SuppressLint("WrongConstant")
public class SearchVideoActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private EditText searchInput;
    private TextView cancelText;
    private TextView typeText;
    private ImageView arrowIcon;
    private LinearLayout typeLayout;
    private LinearLayout userLayout;

    private FrameLayout parentLayout;
    private FrameLayout typeFrame;
    private GridView typeGrid;

    private RecyclerView resultRecycler;
    private TwinklingRefreshLayout refreshLayout;
    private ListView historyList;
    private LinearLayout historyLayout;
    private ListView suggestList;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    private TextView uploadText;
    private FrameLayout uploadLayout;

    private LoadingMoreDialog2 loadingDialog;

    /** 当前请求模式：0 = 完整结果，1 = 联想结果 */
    private int loadMode;
    /** 当前关键字（请求 api 的 value 字段） */
    private String keyword;
    /** 当前搜索类型：与 api 的 type 字段对应，1 = 视频，0/2 = 专辑，3 = 用户 */
    private int searchType = 0;
    /** 当前页码 */
    private int pageNo = 1;
    /** 上次有效搜索时间戳，限制高频 */
    private long lastSearchTime = 1;
    /** 类型箭头是否已旋转 */
    private boolean arrowRotated;

    private SearchRcvAdapter resultAdapter;
    private SearchSuggestAdapter suggestAdapter;
    private SearchHistoryAdapter historyAdapter;
    private SearchTypeAdapter typeAdapter;

    /**
     * The list object passed to historyAdapter; later loads clear and refill this same object and
     * then notify the adapter, rather than assigning a new list.
     */
    private ArrayList<String> historyData;

    /** 历史 ListView 脚部布局，点击清空历史 */
    private View historyFooter;

    /**
     * Set only by showTagTip; every showPanel call removes it with an animation, so any panel
     * change hides the tip bubble.
     */
    private CustomTagView tagView;

    /**
     * Takes replies by what code: 0 is a network failure, 1 is a full result page, 3 is a
     * suggestion reply and 2 is a follow reply. showGuideTip also uses it to post the delayed tip.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (refreshLayout != null) refreshLayout.r();
                    dismissLoadingDialog();
                    // Undoes the load-more increment so the failed page is asked for again. For
                    // example, a failed request for page 3 sets pageNo back to 2, and the next
                    // load-more asks for 3 again. First-page and suggestion failures leave pageNo
                    // as it is.
                    if (loadMode == 0 && pageNo > 1) pageNo--;
                    // The network error toast is skipped once the activity is finishing.
                    if (!isFinishing()) {
                        ToastUtil.show(R.string.network_error);
                    }
                    break;
                case 1:
                case 3:
                    if (refreshLayout != null) refreshLayout.r();
                    dismissLoadingDialog();
                    // Full results reply with message 1 and suggestions with message 3, so each
                    // reply is routed by the request that produced it.
                    if (msg.what == 1) {
                        showResults(msg.obj.toString());
                    } else {
                        showSuggestions(msg.obj.toString());
                    }
                    break;
                case 2:
                    // A follow reply carries the adapter position in arg1; only a success code
                    // flips that item's follow state.
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.successCode.equals(apiResponse.getCode())) {
                        if (resultAdapter != null) {
                            resultAdapter.toggleFollow(msg.arg1);
                        }
                    } else {
                        ToastUtil.show(SearchVideoActivity.this, "关注失败~");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 创建 Intent
     */
    public static Intent createIntent(Context context, int type) {
        // onCreate reads the type back from the "searchType" extra and falls back to 0 when it is
        // absent.
        Intent intent = new Intent(context, SearchVideoActivity.class);
        intent.putExtra("searchType", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_search_video2);
        searchType = getIntent().getIntExtra("searchType", 0);
        initView();
        setListener();
        // Order matters here. loadHistory calls showPanel(0), which hides typeFrame, so
        // toggleTypeMenu then takes its open branch: the type panel starts visible with the arrow
        // rotated. toggleTypeMenu also creates typeAdapter, which resetToUserSearch and
        // onTypeSelected later use without a null check.
        loadHistory();
        toggleTypeMenu();
        showGuideTip();
    }

    /** 初始化视图 */
    private void initView() {
        searchInput = findViewById(R.id.et_search);
        typeText = findViewById(R.id.tv_search_type);
        arrowIcon = findViewById(R.id.iv_gray);
        typeLayout = findViewById(R.id.ll_search_type);
        userLayout = findViewById(R.id.ll_search_user);
        cancelText = findViewById(R.id.tv_cannel);
        resultRecycler = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off; the layout is used only for load-more paging, handled by
        // the listener in setListener.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);
        initRefreshLayout(refreshLayout);
        historyList = findViewById(R.id.lsv_history);
        historyLayout = findViewById(R.id.ll_history);
        suggestList = findViewById(R.id.lsv_search);
        emptyText = findViewById(R.id.tv_content);
        emptyLayout = findViewById(R.id.ll_do_data);
        uploadText = findViewById(R.id.tv_upload_video);
        uploadLayout = findViewById(R.id.fl_upload_video);
        typeFrame = findViewById(R.id.fl_search_type);
        typeGrid = findViewById(R.id.lv_type);
        parentLayout = findViewById(R.id.fl_parent);
        // The footer is added before loadHistory gives the list an adapter; its click listener for
        // clearing history is attached only on the first non-empty history load.
        historyFooter = View.inflate(this, R.layout.item_show_search_history_footer, null);
        historyList.addFooterView(historyFooter);
        searchInput.requestFocus();
        LayoutUtils.setEditTextEmojiInputSpeChat(searchInput);
    }

    /** 注册各控件监听 */
    private void setListener() {
        typeLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // A tap on the type panel's frame outside the grid closes the panel through showPanel(6).
        typeFrame.setOnClickListener(this);
        uploadText.setOnClickListener(this);
        // 输入控制：键盘搜索键点击后立即搜索
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            // Only the ACTION_DOWN of Enter starts a search, so a single key press does not search
            // twice on down and up. Returning true consumes that event.
            if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            LogUtil.i("发送搜索");
            showPanel(6);
            doSearch();
            return true;
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keyword follows every edit. Clearing the input brings the history back; any
                // other text hides the history, resets paging and sends a suggestion request.
                // setText in onHistoryItemSelected also passes through here, so a suggestion
                // request goes out just before that full search.
                keyword = s.toString();
                if (s.length() == 0) {
                    loadHistory();
                } else {
                    historyLayout.setVisibility(View.GONE);
                    pageNo = 1;
                    requestSearch(1); // 输入时实时请求联想
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 翻页加载
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request; the handler's failure branch winds it
                // back if the request fails.
                pageNo++;
                requestSearch(0);
            }
        });
        // 列表滑动时收起键盘
        resultRecycler.setOnTouchListener((v, event) -> {
            // Returns false so the touch still reaches the list and scrolls it after the keyboard
            // is hidden.
            hideKeyboard();
            return false;
        });
        suggestList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_type:
                // With history showing, an empty input toggles the type panel and a non-empty
                // input switches to the result panel. Otherwise showPanel(0) shows history and
                // hides typeFrame, so the visibility check that follows is then true and the panel
                // opens.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(searchInput.getText().toString())) {
                        toggleTypeMenu();
                    } else {
                        showPanel(2);
                    }
                } else {
                    showPanel(0);
                    if (typeFrame.getVisibility() != View.VISIBLE) {
                        toggleTypeMenu();
                    }
                }
                break;
            case R.id.ll_search_user:
                resetToUserSearch();
                break;
            case R.id.tv_upload_video:
                MaterialProductionListActivity.start(this);
                // The "materialMadeIsNew" preference is set to false each time the upload entry is
                // used.
                SPUtils.getInstance().put("materialMadeIsNew", false);
                break;
            case R.id.fl_search_type:
                showPanel(6);
                break;
            case R.id.tv_cannel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /** 切换为用户搜索，有关键字时立即重搜 */
    private void resetToUserSearch() {
        // Grid position 1 is the user item, matching the position-1 branch of onTypeSelected.
        // Unlike a grid click, this does not close the type panel.
        typeAdapter.select(1);
        typeText.setText(typeAdapter.getTypeName(1));
        searchType = 3;
        searchInput.setHint("用户名/用户ID");
        if (!TextUtils.isEmpty(keyword)) {
            doSearch();
        }
    }

    /** 设置结果/无数据区域的显隐互斥与文案 */
    private void showPanel(int mode) {
        // Modes 1 and 6 change only some views: mode 1 leaves the result grid and empty view as
        // they were, and mode 6 only closes the type panel. Of the empty-result modes, 3 and 4
        // show the upload entry and 5 hides it.
        if (tagView != null) {
            tagView.removeViewByAnim(true);
        }
        switch (mode) {
            case 0: // 历史记录
                refreshLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                suggestList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                typeFrame.setVisibility(View.GONE);
                rotateArrow(false);
                setUploadVisible(false);
                break;
            case 1: // 联想列表
                suggestList.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                typeFrame.setVisibility(View.GONE);
                rotateArrow(false);
                setUploadVisible(false);
                break;
            case 2: // 搜索结果
                refreshLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                suggestList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                typeFrame.setVisibility(View.GONE);
                rotateArrow(false);
                setUploadVisible(false);
                break;
            case 3: // 视频搜索无数据
                refreshLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                suggestList.setVisibility(View.GONE);
                typeFrame.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                rotateArrow(false);
                setUploadVisible(true);
                emptyText.setText("未搜索到相关视频");
                break;
            case 4: // 专辑搜索无数据
                refreshLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                suggestList.setVisibility(View.GONE);
                typeFrame.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                rotateArrow(false);
                setUploadVisible(true);
                emptyText.setText("未搜索到相关专辑");
                break;
            case 5: // 用户搜索无数据
                refreshLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                suggestList.setVisibility(View.GONE);
                typeFrame.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                rotateArrow(false);
                setUploadVisible(false);
                emptyText.setText("未搜索到相关用户");
                break;
            case 6: // 类型面板收起
                typeFrame.setVisibility(View.GONE);
                rotateArrow(false);
                break;
            default:
                break;
        }
    }

    /** 切换类型面板显隐 */
    private void toggleTypeMenu() {
        initTypeMenu();
        // initTypeMenu runs first so the grid has its adapter before the panel is shown.
        if (typeFrame.getVisibility() == View.VISIBLE) {
            showPanel(6);
            rotateArrow(false);
        } else {
            typeFrame.setVisibility(View.VISIBLE);
            rotateArrow(true);
        }
    }

    /** 首次使用时创建类型面板的 Adapter 与点击监听 */
    private void initTypeMenu() {
        // The adapter and click listener are built only once; later calls do nothing.
        if (typeAdapter == null) {
            String[] types = getResources().getStringArray(R.array.search_type);
            typeAdapter = new SearchTypeAdapter(this, types);
            typeGrid.setAdapter(typeAdapter);
            typeGrid.setOnItemClickListener((parent, view, position, id) -> onTypeSelected(parent, view, position, id));
        }
    }

    /** 类型面板点击处理 */
    private void onTypeSelected(AdapterView<?> parent, View view, int position, long id) {
        showPanel(6);
        typeAdapter.select(position);
        typeText.setText(typeAdapter.getTypeName(position));
        // Position 0 gives searchType 1 and position 1 gives searchType 3. Any other position
        // still updates the selection and label but keeps the previous searchType and hint.
        if (position == 0) {
            searchType = 1;
            searchInput.setHint("请输入要搜索的视频名称");
        } else if (position == 1) {
            searchType = 3;
            searchInput.setHint("用户名/用户ID");
        }
        // A type change searches again only when there is already a keyword; otherwise the new
        // type applies to the next search.
        if (!TextUtils.isEmpty(keyword)) {
            doSearch();
        }
    }

    /** 清空搜索历史按钮 */
    private void onClearHistory(View v) {
        // Clears the stored history first, then the list shown on screen, then hides the history
        // panel even though the input may still be empty.
        SearchHistoryHelper.getInstance(getApplicationContext()).clear();
        historyData.clear();
        historyAdapter.notifyDataSetChanged();
        historyLayout.setVisibility(View.GONE);
    }

    /** 历史记录 item 点击：填回输入并发起搜索 */
    private void onHistoryItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Writing the text updates keyword through the TextWatcher; doSearch then reads the input
        // again, so both hold the chosen entry.
        searchInput.setText(historyData.get(position));
        GeneralUtils.setSelectionToEnd(searchInput);
        doSearch();
    }

    /** 显示首次使用的提示气泡 */
    private void showTagTip() {
        tagView = new CustomTagView(this, parentLayout, typeFrame, "点这里可以搜索用户");
        tagView.setTagBgColor(R.color.mainPink);
        tagView.setBgResource(R.drawable.bg_radius3_mainpink);
        tagView.setMarginRight(160f);
        tagView.init();
    }

    /** 发起搜索：写历史 → 走请求 → 收键盘 */
    private void doSearch() {
        // Calls that come too soon after the last search are dropped. If the last search stamped
        // 1000 and this call reads 1150, the gap of 150 is under 200 and nothing happens; a call
        // reading 1200 goes ahead. The initial value of 1 lets the first search through.
        if (GlobalUtil.getCurrentTime() - lastSearchTime < 200) {
            return;
        }
        lastSearchTime = GlobalUtil.getCurrentTime();
        pageNo = 1;
        keyword = searchInput.getText().toString();
        // A searchType of 0 is saved to history as 1; any other type is saved as it is.
        int saveType = searchType != 0 ? searchType : 1;
        SearchHistoryHelper.getInstance(getApplicationContext()).saveKeyword(keyword, saveType);
        // With pageNo reset to 1, requestSearch(0) shows the loading dialog. The keyboard is
        // hidden after the request is sent.
        requestSearch(0);
        hideKeyboard();
    }

    /** 关注某作者 */
    private void followUser(String authorId, int position) {
        // The reply goes to this activity's handler; its case 2 treats arg1 as this position when
        // it toggles the follow state.
        ActionRequests.sendFollowRequest(handler, authorId, 2, position, getRequestTag());
    }

    /** 收起键盘 */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            // Without a focused view there is no window token to pass, so the keyboard is left as
            // it is.
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示加载对话框
     */
    private void showLoadingDialog() {
        // The dialog is created once and reused. It is cancelable, so the user can dismiss it
        // before the reply arrives.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("搜索中...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载对话框
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 请求搜索接口
     * @param model 0 = 完整结果，1 = 联想结果
     */
    private void requestSearch(int model) {
        // An empty keyword sends nothing and shows no dialog; this covers the case where the input
        // is cleared right after a change.
        if (TextUtils.isEmpty(keyword)) return;
        // The blocking dialog appears only for the first page of full results; load-more pages and
        // suggestions run without it.
        if (model == 0 && pageNo == 1) {
            showLoadingDialog();
        }
        // Set before sending so a failed load-more page can be rolled back.
        loadMode = model;
        try {
            ApiResponse request = new ApiResponse();
            // Suggestions always ask for page 1 with 20 rows; full results ask for pageNo with 16
            // rows. The 16 matches the size >= 16 check in showResults that decides whether more
            // pages may exist.
            request.putPageParam("pageno", model == 1 ? 1 : pageNo);
            request.putPageParam("pagerows", model == 1 ? 20 : 16);
            request.put("type", searchType);
            request.put("value", keyword);
            request.put("detail", model);
            request.put("currentTime", GlobalUtil.getCurrentTime());
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) request.put("token", token);
            // 加密发送请求并解密返回结果
            HttpUtil.sendPostEncodeAndResultDecode(request.build(), "https://api.dubbing.example/api/app/v1/vshow/abstractSearch", handler, model == 1 ? 3 : 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            // When building or sending fails, the dialog is closed so it does not stay on screen.
            dismissLoadingDialog();
        }
    }

    /** 联想结果回填到 ListView */
    private void showSuggestions(String json) {
        // Drops suggestions that arrive after the input was cleared, so they do not cover the
        // history panel.
        if (TextUtils.isEmpty(keyword)) return;
        ApiResponse response = new ApiResponse(json);
        // A non-success reply is ignored without a message. On success the suggestion panel is
        // shown even when the list is null.
        if (ApiResponse.successCode.equals(response.getCode())) {
            // The first reply builds the suggestion adapter; later replies pass the new list and
            // keyword to the same adapter.
            List list;
            list = response.getList();
            if (list != null) {
                if (suggestAdapter == null) {
                    suggestAdapter = new SearchSuggestAdapter(this, list, keyword);
                    suggestList.setAdapter(suggestAdapter);
                } else {
                    suggestAdapter.updateData(list, keyword);
                }
            }
            showPanel(1);
        }
    }

    /** 加载历史记录 */
    private void loadHistory() {
        // The history panel is shown before the stored list is read, so it appears even when the
        // list is empty. An empty stored list leaves the adapter and historyData unchanged.
        showPanel(0);
        ArrayList<String> keywords = SearchHistoryHelper.getInstance(getApplicationContext()).getHistory();
        if (!keywords.isEmpty()) {
            if (historyAdapter == null) {
                // The first non-empty load attaches the adapter, the footer's clear action and
                // item clicks; later loads only refill historyData.
                historyData = keywords;
                // 历史清空按钮
                historyFooter.setOnClickListener(v -> onClearHistory(v));
                historyAdapter = new SearchHistoryAdapter(this, historyData, true);
                historyList.setAdapter(historyAdapter);
                historyList.setOnItemClickListener((parent, view, position, id) -> onHistoryItemSelected(parent, view, position, id));
            } else {
                historyData.clear();
                historyData.addAll(keywords);
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /** 渲染搜索结果：分页追加、头部「搜索用户」入口 */
    private void showResults(String json) {
        // The raw reply is logged before parsing.
        LogUtil.e("搜索数据:" + json);
        ApiResponse response = new ApiResponse(json);
        if (ApiResponse.successCode.equals(response.getCode())) {
            List list;
            // A success reply with no list counts as an empty page.
            if (response.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = response.getList();
            }
            // size decides both the panel shown and the paging state. 0 on a later page only stops
            // load-more; 0 on page 1 shows an empty view; 16 or more enables load-more.
            int size = list.size();
            // On an empty first page the panel depends on the type: type 1 shows mode 3, types 0
            // and 2 show mode 4, and any other type, such as 3, shows mode 5. Processing then
            // continues, so the adapter is still reset to the empty list below.
            if (size == 0) {
                // An empty later page means the end has been reached. It returns before touching
                // the adapter, so the rows already loaded stay on screen.
                if (pageNo != 1) {
                    // 翻页到尾，关闭加载
                    refreshLayout.setEnableLoadmore(false);
                    refreshLayout.setAutoLoadMore(false);
                    return;
                }
                // 第一页就是空
                if (searchType == 1) {
                    showPanel(3);
                    setUploadVisible(true);
                } else if (searchType == 0) {
                    showPanel(4);
                    setUploadVisible(true);
                } else if (searchType == 2) {
                    showPanel(4);
                    setUploadVisible(true);
                } else {
                    showPanel(5);
                }
                // Updates or hides the layout's own user-search entry, which sits outside the
                // result grid.
                updateUserHeader(searchType);
            } else {
                showPanel(2);
            }
            // 构造结果 Adapter
            if (pageNo == 1) {
                // The first result page builds the adapter, layout manager and item decoration
                // once; later first pages only pass in the new keyword and list.
                if (resultAdapter == null) {
                    resultAdapter = new SearchRcvAdapter(this, list);
                    resultAdapter.setOnFollowListener(this::followUser);
                    resultAdapter.setKeyword(keyword);
                    resultRecycler.setAdapter(resultAdapter);
                    resultRecycler.setHasFixedSize(true);
                    // The grid has two columns.
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Items of view type 3 or 111 take the full width of both columns;
                            // every other item takes one column.
                            if (resultAdapter.getItemViewType(position) == 3
                                    || resultAdapter.getItemViewType(position) == 111) {
                                return layoutManager.getSpanCount();
                            }
                            return 1;
                        }
                    });
                    // Item spacing is 19dp converted to pixels, with space drawn before the first
                    // column, after the last column and after the last row.
                    resultRecycler.addItemDecoration(
                            new GridItemDecoration(DensityUtil.dip2px(this, 19))
                                    .drawFirstColBefore(true)
                                    .drawLastColAfter(true)
                                    .drawLastRowAfter(true)
                    );
                    resultRecycler.setLayoutManager(layoutManager);
                } else {
                    resultAdapter.setKeyword(keyword);
                    resultAdapter.setmData(list);
                }
                // 头部「搜索用户」入口
                if (searchType == 3) {
                    // User searches show no header. Other types get a header that switches to user
                    // search, with the keyword highlighted in the header text, and that text is
                    // rewritten for each new keyword.
                    resultAdapter.removeHeader();
                } else {
                    View top = resultAdapter.getHeader();
                    if (top == null) {
                        top = getLayoutInflater().inflate(R.layout.item_search_top, null);
                        TextView headerText = top.findViewById(R.id.tv_name);
                        headerText.setText(TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainPink), "搜索包含“" + keyword + "”的用户", keyword));
                        top.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetToUserSearch();
                            }
                        });
                        resultAdapter.setHeader(top);
                    } else {
                        TextView headerText = top.findViewById(R.id.tv_name);
                        headerText.setText(TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainPink), "搜索包含“" + keyword + "”的用户", keyword));
                    }
                }
            } else {
                // Later pages are appended to the rows already shown instead of replacing them.
                resultAdapter.setKeyword(keyword);
                if (resultAdapter != null) resultAdapter.addAll(list);
            }
            // Only a full page of 16 keeps load-more on. For example, 16 rows enable it and 9 rows
            // turn it off, so no further page is requested.
            refreshLayout.setEnableLoadmore(size >= 16);
            refreshLayout.setAutoLoadMore(size >= 16);
        } else {
            // A failed full search shows a toast only; the panel shown before stays on screen.
            ToastUtil.show(this, "搜索失败，请重试~");
        }
    }

    /** 无结果时「搜索用户」入口文案更新 */
    private void updateUserHeader(int type) {
        // For user searches the user-search entry is hidden. For other types, the text is set and
        // the entry shown only when the activity layout has a tv_name view.
        if (type == 3) {
            userLayout.setVisibility(View.GONE);
        } else {
            TextView headerText = findViewById(R.id.tv_name);
            if (headerText != null) {
                headerText.setText(TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainPink), "搜索包含“" + keyword + "”的用户", keyword));
                userLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 旋转类型 arrow */
    private void rotateArrow(boolean rotate) {
        if (rotate) {
            // arrowRotated blocks repeated animations. Opening turns the arrow from 0 to 180
            // degrees, and closing turns it from 180 to 360, which looks the same as 0, so the
            // next opening starts from 0 again.
            if (!arrowRotated) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0f, 180f);
                animator.setDuration(200);
                animator.start();
                arrowRotated = true;
            }
        } else {
            if (arrowRotated) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(arrowIcon, "rotation", 180f, 360f);
                animator.setDuration(200);
                animator.start();
                arrowRotated = false;
            }
        }
    }

    /** 新用户首次进入时延迟显示提示气泡 */
    private void showGuideTip() {
        // The tip appears only when "newUse" is true and "newUse_search" still has its default of
        // true. The flag is cleared right away, before the 500 ms delay ends, so the tip is
        // scheduled at most once.
        boolean firstInput = SPUtils.getInstance().getBoolean("newUse", false);
        boolean first = SPUtils.getInstance().getBoolean("newUse_search", true);
        if (firstInput && first) {
            handler.postDelayed(this::showTagTip, 500);
            SPUtils.getInstance().put("newUse_search", false);
        }
    }

    /** 上传作品入口按钮显隐 */
    private void setUploadVisible(boolean show) {
        // The upload entry is the only extra view that showPanel toggles through this helper.
        if (show) {
            uploadLayout.setVisibility(View.VISIBLE);
        } else {
            uploadLayout.setVisibility(View.GONE);
        }
    }
}
