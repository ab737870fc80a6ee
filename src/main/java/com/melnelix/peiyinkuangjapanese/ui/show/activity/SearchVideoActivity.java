/*
 * Runs a search screen for videos and users. Each edit of the box sends a quick fuzzy request
 * whose suggestions fill a list. Enter, a history tap or a type change sends a full paged search
 * whose results fill a two-column grid with load-more paging. Each request carries a message code,
 * so the shared handler routes the reply to setFuzzySearchData or setSearchData, and code 0 is
 * treated as failure. The fields page, detail, searchType and searchWord are shared between the
 * senders and the handler, and choiceViewToShow makes most of the panel switches.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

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
import android.view.MotionEvent;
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
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.ui.material.activity.MaterialProductionListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.FuzzySearchAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SearchHistoryAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SearchRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SearchTypeChoiceAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.database.SearchHistoryDao;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

//视频搜索
@SuppressLint("WrongConstant")
public class SearchVideoActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private TextView tv_search_type, tv_cannel, tv_content;
    private TwinklingRefreshLayout refreshLayout;
    private EditText et_search;
    private ImageView iv_gray;
    private LinearLayout ll_search_type, ll_history, ll_do_data;
    private LinearLayout ll_search_user;
    private RecyclerView rcv;
    private ListView lsv_history, lsv_search;
    private TextView tv_upload_video;
    private FrameLayout fl_upload_video;
    private FrameLayout fl_search_type, fl_parent;
    private GridView lv_type;
    private static final int ABSTRACT_SEARCH = 1;//搜索
    private static final int ADD_ATTENTION = 2;//关注
    private static final int FUZZY_SEARCH = 3;//模糊搜索
    private static final int PAGEROWS = 16;
    /**
     * Starts as the launch extra, default 0. The type picker and changeToSearchUser only ever set
     * 1 or 3, and setSearchData treats 0 and 2 as album searches.
     */
    private int searchType = 0;//1--视频搜索，3--用户搜索
    /**
     * One-based page of the full search. Load-more raises it, and the handler lowers it again when
     * a load-more request fails.
     */
    private int page = 1;
    private SearchTypeChoiceAdapter typeChoiceAdapter;
    private ArrayList<String> historyList;
    private View foot;
    private SearchHistoryAdapter searchHistoryAdapter;
    private SearchRcvAdapter adapter;
    private FuzzySearchAdapter fuzzySearchAdapter;
    private LoadingMoreDialog2 dialog;
    /**
     * Holds the mode of the most recent request, so the failure branch of the handler only rolls
     * back page for full searches.
     */
    private int detail;//用于区分模糊搜索和正常搜索，0--正常搜索，1--模糊搜索
    private String searchWord;
    /**
     * Whether the arrow iv_gray is turned to the open position; it keeps showChoiceTypeView from
     * replaying the same rotation.
     */
    private boolean isOpen;
    /**
     * Time of the last accepted full search. searchVideo compares against it to drop repeats that
     * arrive within 200 units.
     */
    private long time = 1;
    /**
     * Created only by showTagView's delayed post, so it stays null unless the first-use hint was
     * shown.
     */
    private CustomTagView customTagView;

    /**
     * Order matters. initView binds the views and inflates the history footer that setListener and
     * setHistoryData use. clickSearchType builds typeChoiceAdapter, which changeToSearchUser reads
     * later, and opens the type picker over the history panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_search_video2);

        searchType = getIntent().getIntExtra("searchType", 0);

        initView();
        setListener();

        setHistoryData();

        clickSearchType();

        showTagView();
    }


    /**
     * Wires the inputs to the two request paths. The text watcher keeps searchWord in step with
     * each edit, and the senders read it from there.
     */
    private void setListener() {

        ll_search_type.setOnClickListener(this);
        ll_search_user.setOnClickListener(this);
        tv_cannel.setOnClickListener(this);
        fl_search_type.setOnClickListener(this);
        tv_upload_video.setOnClickListener(this);

        //键盘回车键监听
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only the ACTION_DOWN of Enter is consumed, so the matching ACTION_UP does not send a
        // second search; other keys pass through to the EditText.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event != null) {
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        LogUtil.i("发送搜索");
                        // Closes the type picker before the full search so it does not cover the
                        // results.
                        choiceViewToShow(6);
                        searchVideo();
                        return true;
                    } else
                        return false;
                } else
                    return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit lands here, including text set from code. An empty box goes back to
                // the history panel. Anything else sends a fuzzy request (detail 1) with page
                // reset to 1.
                searchWord = s.toString();
                if (s.length() == 0) {
                    setHistoryData();
                } else {
                    ll_history.setVisibility(View.GONE);

                    page = 1;
                    sendSearchVideo(1);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only load-more is wired, because initView turns pull-to-refresh off. page is raised
        // before sending and lowered again by the handler if the request fails.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                sendSearchVideo(0);
            }
        });

        // Returning false lets the grid still receive the touch and scroll while the keyboard is
        // hidden.
        rcv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyBorad();
                return false;
            }
        });

        // Any change of scroll state in the suggestion list, including the start of a drag, hides
        // the keyboard.
        lsv_search.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                hideKeyBorad();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Only looks up and configures views; listeners and data are attached in setListener and
     * setHistoryData.
     */
    private void initView() {
        et_search = findViewById(R.id.et_search);
        tv_search_type = findViewById(R.id.tv_search_type);
        iv_gray = findViewById(R.id.iv_gray);
        ll_search_type = findViewById(R.id.ll_search_type);
        ll_search_user = findViewById(R.id.ll_search_user);
        tv_cannel = findViewById(R.id.tv_cannel);
        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is disabled, so the layout serves only as the load-more trigger for the
        // results grid.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);
        setRefreshLayout(refreshLayout);

        lsv_history = findViewById(R.id.lsv_history);
        ll_history = findViewById(R.id.ll_history);
        lsv_search = findViewById(R.id.lsv_search);
        tv_content = findViewById(R.id.tv_content);
        ll_do_data = findViewById(R.id.ll_do_data);
        tv_upload_video = findViewById(R.id.tv_upload_video);
        fl_upload_video = findViewById(R.id.fl_upload_video);
        fl_search_type = findViewById(R.id.fl_search_type);
        lv_type = findViewById(R.id.lv_type);
        fl_parent = findViewById(R.id.fl_parent);

        // This footer is the clear-all control of the history list; its click handler is attached
        // in setHistoryData.
        foot = View.inflate(this, R.layout.item_show_search_history_footer, null);
        lsv_history.addFooterView(foot);

        et_search.requestFocus();

        LayoutUtils.setEditTextEmojiInputSpeChat(et_search);
    }

    /**
     * Builds the launch intent. onCreate reads searchType back and sends it as the request's type.
     * setSearchData uses it to pick the empty notice: 1 for videos, 0 or 2 for albums, anything
     * else for users.
     */
    public static Intent getJumpIntent(Context context, int searchType) {
        Intent intent = new Intent(context, SearchVideoActivity.class);
        intent.putExtra("searchType", searchType);
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_search_type:
                choiceViewToShow(6);
                break;
            case R.id.ll_search_type:
                // While history is showing, an empty box toggles the type picker, and a typed word
                // switches to the results panel instead.
                if (ll_history.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(et_search.getText().toString())) {
                        clickSearchType();
                    } else {
                        choiceViewToShow(2);
                    }
                } else {
                    // Otherwise history is brought back. Case 0 hides the picker, so the check
                    // below then always opens it.
                    choiceViewToShow(0);
                    if (fl_search_type.getVisibility() != View.VISIBLE) {
                        clickSearchType();
                    }
                }
                break;
            case R.id.ll_search_user:
                changeToSearchUser();

                break;
            case R.id.tv_cannel:
                onBackPressed();
                break;
            case R.id.tv_upload_video:
                MaterialProductionListActivity.start(this);
                // Marks the material feature as seen in shared preferences after opening its list.
                SPUtils.getInstance().put("materialMadeIsNew", false);
                break;
        }
    }

    /**
     * Switches to user search by selecting row 1 of the picker, the same row whose click sets
     * searchType 3. It re-runs the full search if a word is present. Relies on typeChoiceAdapter
     * having been built in onCreate.
     */
    private void changeToSearchUser() {
        typeChoiceAdapter.setCurrPosition(1);
        tv_search_type.setText(typeChoiceAdapter.getName(1));
        searchType = 3;
        et_search.setHint("用户名/用户ID");
        if (!TextUtils.isEmpty(searchWord))
            searchVideo();
    }

    /**
     * Hides the soft keyboard through whichever view holds focus. Nothing happens if no view is
     * focused or the input method is not active.
     */
    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) et_search.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the type picker once from the search_type string array. Later calls do nothing, so
     * the click listener is attached a single time.
     */
    private void initTypeWindow() {
        if (typeChoiceAdapter == null) {
            String[] strings = getResources().getStringArray(R.array.search_type);

            typeChoiceAdapter = new SearchTypeChoiceAdapter(this, strings);
            lv_type.setAdapter(typeChoiceAdapter);

            lv_type.setOnItemClickListener((adapterView, view, position, l) -> {

                choiceViewToShow(6);

                typeChoiceAdapter.setCurrPosition(position);
                tv_search_type.setText(typeChoiceAdapter.getName(position));
                // Row 0 is video search (type 1) and row 1 is user search (type 3); any other row
                // keeps the previous searchType.
                if (position == 0) {
                    et_search.setHint("请输入要搜索的视频名称");
                    searchType = 1;
                } else if (position == 1) {
                    et_search.setHint("用户名/用户ID");
                    searchType = 3;
                }

                // Changing the type re-runs the full search for the current word so the results
                // match the new type.
                if (!TextUtils.isEmpty(searchWord))
                    searchVideo();

            });
        }

    }

    /**
     * Toggles the type picker. A visible picker is hidden through choiceViewToShow(6); otherwise
     * it is shown and the arrow turns.
     */
    private void clickSearchType() {
        initTypeWindow();
        if (fl_search_type.getVisibility() == View.VISIBLE) {
            choiceViewToShow(6);
            showChoiceTypeView(false);
        } else {
            fl_search_type.setVisibility(View.VISIBLE);
            showChoiceTypeView(true);
        }

    }

    /**
     * 发送搜索
     */
    private void searchVideo() {
        // Drops a call that comes within 200 of the last accepted one by
        // GlobalUtil.getCurrentTime, e.g. a history tap followed at once by Enter. time starts at
        // 1, so the first call passes.
        if (GlobalUtil.getCurrentTime() - time < 200)
            return;
        time = GlobalUtil.getCurrentTime();

        page = 1;
        // Reads the word from the box directly and saves it to history before sending; searchType
        // 0 is stored as type 1.
        searchWord = et_search.getText().toString();

        SearchHistoryDao.getInstance(getApplicationContext()).insertVideoName(searchWord, searchType == 0 ? 1 : searchType);

        // detail 0 means a full search. page was set to 1 above, so the loading dialog is shown.
        sendSearchVideo(0);
        hideKeyBorad();
    }

    /**
     * Sends one search request. detail 1 is the fuzzy mode with a fixed first page of 20 rows;
     * detail 0 is the full mode using page and 16 rows. The reply arrives in handler as
     * FUZZY_SEARCH or ABSTRACT_SEARCH, and an empty word sends nothing.
     */
    private void sendSearchVideo(int detail) {
        if (TextUtils.isEmpty(searchWord))
            return;
        // The blocking dialog appears only for the first page of a full search. Fuzzy requests and
        // load-more pages show no dialog.
        if (detail == 0)
            if (page == 1)
                showLoadingMoreDialog();
        // Set before sending so a failed load-more page can be rolled back.
        this.detail = detail;
        try {
            JsonStore js = new JsonStore();
            js.putPageValue("pageno", detail == 1 ? 1 : page);
            js.putPageValue("pagerows", detail == 1 ? 20 : PAGEROWS);
            js.putPojo("type", searchType);
            js.putPojo("value", searchWord);
            js.putPojo("detail", detail);
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());

            String token = SettingUtil.getUserInfo(this).getUserToken();
            // The token is added only when it is not empty; otherwise the request is sent without
            // it.
            if (!TextUtils.isEmpty(token))
                js.putPojo("token", token);

            HttpUtil.sendPostEncodeAndResultDecode(js.toJson(), "https://api.dubbing.example/api/app/v1/vshow/abstractSearch", handler, detail == 1 ? FUZZY_SEARCH : ABSTRACT_SEARCH, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending throws, the dialog shown above is dismissed here.
            cannelLoadingMoreDialog();
        }
    }

    /**
     * Receives the replies of the search and follow requests. what 0 is the failure code, and the
     * other codes match those passed when sending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (refreshLayout != null)
                        refreshLayout.finishLoadmore();
                    cannelLoadingMoreDialog();
                    // Rolls back the page raised by onLoadMore. For example, page 3 fails and
                    // becomes 2, so the next load-more asks for 3 again; first pages and fuzzy
                    // requests have nothing to undo.
                    if (detail == 0 && page > 1) page--;
                    if (!isFinishing())
                        ToastUtil.showToast(R.string.network_error);
                    break;

                case ABSTRACT_SEARCH:
                case FUZZY_SEARCH:
                    if (refreshLayout != null)
                        refreshLayout.finishLoadmore();
                    cannelLoadingMoreDialog();
                    if (message.what == ABSTRACT_SEARCH) {
                        setSearchData(message.obj.toString());
                    } else
                        setFuzzySearchData(message.obj.toString());
                    break;
                // arg1 carries the grid position passed to DubRequests.focusUser, so only that
                // item is updated on success.
                case ADD_ATTENTION:
                    JsonStore jsonStore = new JsonStore(message.obj.toString());
                    if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
                        if (adapter != null) adapter.updateItem(message.arg1);
                    } else {
                        ToastUtil.show(SearchVideoActivity.this, "关注失败~");
                    }
                    break;
            }
        }
    };

    private void cannelLoadingMoreDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * 设置UI显示哪个view
     *
     * @param showPosition 0--搜索历史记录，1--模糊搜索，2--搜索数据，3--搜索无数据，显示上传视频按钮，4--搜索无数据（专辑），显示上传视频按钮
     *                     5--搜索无数据，显示没有搜索到相关用户，6--隐藏搜索类型选择
     */
    private void choiceViewToShow(int showPosition) {
        // Any panel change first removes the first-use hint with its animation, so the hint never
        // stays over a new panel.
        if (customTagView != null)
            customTagView.removeViewByAnim(true);
        switch (showPosition) {
            case 0:
                refreshLayout.setVisibility(View.GONE);
                ll_history.setVisibility(View.VISIBLE);
                lsv_search.setVisibility(View.GONE);
                ll_do_data.setVisibility(View.GONE);
                fl_search_type.setVisibility(View.GONE);
                showChoiceTypeView(false);
                showUploadVideoView(false);
                break;
            // Suggestion mode leaves refreshLayout and ll_do_data untouched and only hides history
            // and the picker.
            case 1:
                lsv_search.setVisibility(View.VISIBLE);
                ll_history.setVisibility(View.GONE);
                fl_search_type.setVisibility(View.GONE);
                showChoiceTypeView(false);
                showUploadVideoView(false);
                break;
            case 2:
                refreshLayout.setVisibility(View.VISIBLE);
                ll_history.setVisibility(View.GONE);
                lsv_search.setVisibility(View.GONE);
                ll_do_data.setVisibility(View.GONE);
                fl_search_type.setVisibility(View.GONE);
                showChoiceTypeView(false);
                showUploadVideoView(false);
                break;
            case 3:
                refreshLayout.setVisibility(View.GONE);
                ll_history.setVisibility(View.GONE);
                lsv_search.setVisibility(View.GONE);
                fl_search_type.setVisibility(View.GONE);
                ll_do_data.setVisibility(View.VISIBLE);
                showChoiceTypeView(false);
                showUploadVideoView(true);

                tv_content.setText("未搜索到相关视频");

                break;
            case 4:

                refreshLayout.setVisibility(View.GONE);
                ll_history.setVisibility(View.GONE);
                lsv_search.setVisibility(View.GONE);
                fl_search_type.setVisibility(View.GONE);
                ll_do_data.setVisibility(View.VISIBLE);
                showChoiceTypeView(false);
                showUploadVideoView(true);

                tv_content.setText("未搜索到相关专辑");

                break;
            case 5:
                refreshLayout.setVisibility(View.GONE);
                ll_history.setVisibility(View.GONE);
                lsv_search.setVisibility(View.GONE);
                fl_search_type.setVisibility(View.GONE);
                ll_do_data.setVisibility(View.VISIBLE);
                showChoiceTypeView(false);
                showUploadVideoView(false);

                tv_content.setText("未搜索到相关用户");
                break;
            // Only closes the type picker and leaves every other panel as it is.
            case 6:
                fl_search_type.setVisibility(View.GONE);
                showChoiceTypeView(false);
                break;
        }

    }

    /**
     * Applies a full-search reply. It chooses the panel from the result count and searchType,
     * fills or appends the grid, and enables load-more only after a full page.
     */
    private void setSearchData(String message) {
        LogUtil.e("搜索数据:" + message);
        JsonStore js = new JsonStore(message);
        if (JsonStore.code0000.equals(js.getRtCode())) {

            List list;
            // A missing list is treated as an empty one so the size checks below still work.
            if (js.getOutList() == null)
                list = new ArrayList();
            else
                list = js.getOutList();

            int size = list.size();

            if (size == 0) {
                // An empty later page only ends paging; the grid keeps what it already shows.
                if (page != 1) {
                    refreshLayout.setEnableLoadmore(false);
                    refreshLayout.setAutoLoadMore(false);
                    return;
                }
                // On an empty first page the notice follows searchType: 1 for videos, 0 or 2 for
                // albums, any other value for users. Only the first three show the upload button.
                if (searchType == 1) {//视频搜索
                    choiceViewToShow(3);
                    showUploadVideoView(true);
                } else if (searchType == 0) {
                    choiceViewToShow(4);
                    showUploadVideoView(true);
                } else if (searchType == 2) {
                    choiceViewToShow(4);
                    showUploadVideoView(true);
                } else {//用户搜索
                    choiceViewToShow(5);
                }

                // Offers the switch to user search for searches that are not already for users.
                setToSearchUser(searchType);
            } else {
                choiceViewToShow(2);
            }

            // Page 1 replaces the grid contents. The adapter, its follow callback, layout manager
            // and item decoration are built on the first reply only, since each added decoration
            // would stack its spacing.
            if (page == 1) {
                if (adapter == null) {
                    adapter = new SearchRcvAdapter(this, list);
                    //关注
                    adapter.setFollowListener(new SearchRcvAdapter.OnFollowListener() {
                        @Override
                        public void onFollow(String userId, int position) {
                            sendFanAndFollowRequest(userId, position);
                        }
                    });
                    adapter.setKeyWork(searchWord);
                    rcv.setAdapter(adapter);
                    rcv.setHasFixedSize(true);

                    final GridLayoutManager gridManager = new GridLayoutManager(
                            SearchVideoActivity.this, 2);//创建布局管理
                    // Items of view type 3 and 111 span both columns and every other item takes
                    // one. With 2 columns, a type-3 item returns 2 and a normal item returns 1.
                    gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            //类型3和111占满一行
                            if (adapter.getItemViewType(position) != 3
                                    && adapter.getItemViewType(position) != 111)
                                return 1;
                            return gridManager.getSpanCount();
                        }
                    });
                    // 19 dp spacing, also drawn before the first column, after the last column and
                    // below the last row.
                    rcv.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(SearchVideoActivity.this, 19))
                            .drawFirstColBefore(true)
                            .drawLastColAfter(true)
                            .drawLastRowAfter(true));
                    rcv.setLayoutManager(gridManager);
                } else {
                    adapter.setKeyWork(searchWord);
                    adapter.setmData(list);
                }

                if (adapter != null) {
                    // User searches drop the header row. Other searches get a header offering the
                    // same word as a user search; it is created once and only relabelled
                    // afterwards.
                    if (searchType == 3)
                        adapter.removeHeader();
                    else {
                        View header = adapter.getHeader();
                        if (header == null) {
                            View view = getLayoutInflater().inflate(R.layout.item_search_top, null);
                            ((TextView) view.findViewById(R.id.tv_name))
                                    .setText(TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainPink), "搜索包含“" + searchWord + "”的用户", searchWord));
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    changeToSearchUser();
                                }
                            });
                            adapter.setHeader(view);
                        } else {
                            ((TextView) header.findViewById(R.id.tv_name))
                                    .setText(TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainPink), "搜索包含“" + searchWord + "”的用户", searchWord));
                        }
                    }
                }
            } else {

                // Later pages append to the existing adapter.
                adapter.setKeyWork(searchWord);
                if (adapter != null) {
                    adapter.addAll(list);
                }

            }

            // A page of 16 or more rows means more may follow: 16 results enable load-more and 10
            // disable it. An empty later page is handled above.
            refreshLayout.setEnableLoadmore(size >= PAGEROWS);
            refreshLayout.setAutoLoadMore(size >= PAGEROWS);
        } else
            ToastUtil.show(this, "搜索失败，请重试~");
    }

    /**
     * Shows ll_search_user with the word highlighted, unless the search is already for users. The
     * label is the first view with id tv_name in the activity; if none is found, the row's
     * visibility is left unchanged.
     */
    private void setToSearchUser(int searchType) {
        if (searchType == 3)
            ll_search_user.setVisibility(View.GONE);
        else {
            TextView viewById = findViewById(R.id.tv_name);
            if (viewById != null) {
                viewById.setText(TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainPink), "搜索包含“" + searchWord + "”的用户", searchWord));
                ll_search_user.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows fuzzy suggestions. A reply arriving after the box was emptied is ignored, so it cannot
     * cover the history panel. On a success code the suggestion panel is shown even when the list
     * is null.
     */
    private void setFuzzySearchData(String message) {
        if (TextUtils.isEmpty(searchWord))
            return;
        JsonStore js = new JsonStore(message);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            List list = js.getOutList();
            if (list != null) {
                if (fuzzySearchAdapter == null) {
                    fuzzySearchAdapter = new FuzzySearchAdapter(this, list, searchWord);
                    lsv_search.setAdapter(fuzzySearchAdapter);
                } else
                    fuzzySearchAdapter.setListChange(list, searchWord);
            }

            choiceViewToShow(1);
        }
    }

    /**
     * Shows the history panel and reloads the saved words from SearchHistoryDao. Later reloads
     * refill the same historyList object handed to the adapter and notify it. If nothing is
     * stored, the list is left as it was.
     */
    private void setHistoryData() {
        choiceViewToShow(0);
        ArrayList<String> videoNameData = SearchHistoryDao.getInstance(getApplicationContext()).getVideoNameData();
        if (!videoNameData.isEmpty()) {
            if (searchHistoryAdapter == null) {
                historyList = videoNameData;
                // Clear-all removes every saved word from the database and the list, then hides
                // the history panel.
                foot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchHistoryDao.getInstance(getApplicationContext()).deleteAllVideoName();
                        historyList.clear();
                        searchHistoryAdapter.notifyDataSetChanged();
                        ll_history.setVisibility(View.GONE);
                    }
                });
                searchHistoryAdapter = new SearchHistoryAdapter(this, historyList, true);
                lsv_history.setAdapter(searchHistoryAdapter);
                lsv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Setting the text fires the watcher, which sends a fuzzy request before
                        // searchVideo sends the full search.
                        et_search.setText(historyList.get(position));
                        GeneralUtils.setSelectionToEnd(et_search);
                        searchVideo();
                    }
                });
            } else {
                historyList.clear();
                historyList.addAll(videoNameData);
                searchHistoryAdapter.notifyDataSetChanged();
            }

        }

    }

    private void showUploadVideoView(boolean show) {
        if (show)
            fl_upload_video.setVisibility(View.VISIBLE);
        else
            fl_upload_video.setVisibility(View.GONE);
    }

    /**
     * Turns the arrow from 0 to 180 when opening and from 180 to 360 when closing. 360 looks like
     * 0, so the next opening from 0 has no jump, and isOpen stops a repeated call from replaying
     * the turn.
     */
    private void showChoiceTypeView(boolean show) {
        if (show) {
            if (!isOpen) {
                ObjectAnimator rotation = ObjectAnimator.ofFloat(iv_gray, "rotation", 0f, 180f);
                rotation.setDuration(200);
                rotation.start();
                isOpen = true;
            }
        } else {
            if (isOpen) {
                ObjectAnimator rotation = ObjectAnimator.ofFloat(iv_gray, "rotation", 180f, 360f);
                rotation.setDuration(200);
                rotation.start();
                isOpen = false;
            }
        }
    }

    /**
     * Sends the follow request with the item position, which comes back in handler as arg1 of
     * ADD_ATTENTION.
     */
    private void sendFanAndFollowRequest(String userId, int pos) {
        DubRequests.focusUser(handler, userId, ADD_ATTENTION, pos, getTag());
    }

    /**
     * Creates the dialog once and reuses it. It is cancelable, so the user may close it before the
     * reply arrives.
     */
    private void showLoadingMoreDialog() {
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
            dialog.setTitle("搜索中...");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示搜索用户tip
     */
    private void showTagView() {
        // Shows the user-search hint once: only when newUse is true and newUse_search is still
        // true. The flag is cleared at once, before the delayed post runs.
        if (SPUtils.getInstance().getBoolean("newUse", false) && SPUtils.getInstance().getBoolean("newUse_search", true)) {

            // Built 500 ms later on the handler, anchored to fl_search_type inside fl_parent;
            // choiceViewToShow removes it on the next panel change.
            handler.postDelayed(() -> {
                customTagView = new CustomTagView(this, fl_parent, fl_search_type, "点这里可以搜索用户");
                customTagView.setTagBgColor(R.color.mainPink);
                customTagView.setBgResource(R.drawable.bg_radius3_mainpink);
                customTagView.setMarginRight(160f);
                customTagView.init();
            }, 500);


            SPUtils.getInstance().put("newUse_search", false);
        }
    }

}
