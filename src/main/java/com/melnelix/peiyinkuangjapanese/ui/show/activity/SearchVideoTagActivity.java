/*
 * Shows a paged, two-column grid of video search results, filtered by a header with three tappable
 * grids: result type, a sex choice used only for the JOIN_IDEN type, and labels used for the other
 * types. onCreate reads the type and an optional label id from the Intent, builds the header and
 * sends page one through setRequeryInfo. Replies come back on the handler, which ends the refresh
 * and dialog state and passes good payloads to showSearchData. The fields special, labelId, sex,
 * isDub and currentPage are read by every request, so each click listener updates them before
 * querying again from page one.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SearchHeadAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SearchHeadConditionAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SearchListRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.LabelEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.SearchConditionEntity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonPath;
import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 搜索视频 根据头部选择的分类搜索
 */
@SuppressLint("WrongConstant")
public class SearchVideoTagActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * VIDEO, SET and JOIN_IDEN are both the Intent type values that getJumpData accepts and the
     * values sent as the request's type field.
     */
    public static final String VIDEO = "video";
    public static final String SET = "set";
    public static final String JOIN_IDEN = "joinIden";
    private static final String TYPE = "type";
    /**
     * The what code HttpUtil is given for replies; the handler also handles 0 and -1.
     */
    private static final int SHOW_SEARCH_DATA = 1;
    public static final String LABEL_ID = "LABEL_ID";
    private GridView gvSpecial; //类型（专辑/单个视频）
    private GridView gvDub; //配音员种类
    private GridView gvLabel; //标签种类
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private SearchListRcvAdapter rcvAdapter;
    private SearchHeadAdapter dubTypeAdapter;
    private SearchHeadAdapter labelAdapter;

    private TextView tvDub, tvLabel;
    private PageLoadingView loadingView;
    private LoadingMoreDialog2 dialog;
    private List<LabelEntity> dubList;
    private List<LabelEntity> labelList;

    /**
     * Holds the labelId of the selected dubList entry (0, 1 or 2) and is sent only while isDub is
     * true.
     */
    private int sex;
    private boolean isDub; // 是否是配音员,配音员显示音色，非配音员显示标签
    private View headView;
    private SearchHeadConditionAdapter specialAdapter;
    private ArrayList<SearchConditionEntity> specialList;
    /**
     * Page size; a reply with fewer than 30 items counts as the last page, so load-more is turned
     * off and the bottom view is shown.
     */
    private static final int PAGE_ROWS = 30;
    private static final int START_PAGE = 1;
    private int currentPage = START_PAGE;

    /**
     * Receives every reply to setRequeryInfo, success or failure, and always ends the refresh
     * animations and the dialog first so none stays stuck.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            cancelLoadingMoreDialog();
            // On any failure the page number is rolled back, so the next load-more asks for the
            // failed page again; for example, page 3 fails, currentPage drops to 2, and the next
            // onLoadMore raises it back to 3. It never drops below START_PAGE.
            if (msg.what != SHOW_SEARCH_DATA && currentPage > START_PAGE) {
                currentPage--;
            }
            switch (msg.what) {
                case 0:
                    ToastUtil.show(SearchVideoTagActivity.this, R.string.network_error);
                    break;
                case -1:
                    // For -1, the error code in arg1 goes to NetRequestFailManager together with
                    // the full-page loading view.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:
                    showSearchData(msg.obj.toString());
                    break;
            }
        }

    };
    private LinearLayout llSearch;


    /**
     * The type should be VIDEO, SET or JOIN_IDEN; any other value leaves special at its SET
     * default. LABEL_ID is added only when non-null, so getJumpData then reads null.
     */
    public static Intent getJumpIntent(Context context, String name, String type, String labelId) {
        Intent intent = new Intent(context, SearchVideoTagActivity.class);
        intent.putExtra(TYPE, type);
        if (labelId != null) {
            intent.putExtra(LABEL_ID, labelId);
        }
        return intent;
    }

    /**
     * Defaults to SET so the header and first request have a type even if the Intent has none.
     */
    private String special = SET; //类型（专辑/单个视频/合配素材）
    private String labelId;

    /**
     * Must run before setHeadTag and the first request, which both read special and labelId.
     */
    private void getJumpData() {
        Intent intent = getIntent();

        String type = intent.getStringExtra(TYPE);
        if (VIDEO.equals(type)) {
            special = VIDEO;
        } else if (SET.equals(type)) {
            special = SET;
        } else if (JOIN_IDEN.equals(type)) { //合配素材（配音员）
            special = JOIN_IDEN;
        }
        labelId = intent.getStringExtra(LABEL_ID);
    }

    /**
     * Builds the three sex entries only once; later calls are skipped because dubList is non-null,
     * so the choice survives switching types back and forth. The first entry, id 0, starts
     * selected, which matches sex's default of 0.
     */
    private void setJoinIdenTag() {
        if (dubList == null) {
            dubList = new ArrayList<>();
            dubList.add(new LabelEntity("合配素材", 2, "不限", 0, true));
            dubList.add(new LabelEntity("合配素材", 2, "男", 1, false));
            dubList.add(new LabelEntity("合配素材", 2, "女", 2, false));

            dubTypeAdapter = new SearchHeadAdapter(this, dubList);
            gvDub.setAdapter(dubTypeAdapter);
            dubTypeAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    dubTypeListener(position);
                }
            });
        }
    }

    /**
     * Swaps the header to the JOIN_IDEN layout: the sex row is shown and the label row is hidden.
     */
    private void initDubTypeList() {
        setJoinIdenTag();
        tvDub.setVisibility(View.VISIBLE);
        gvDub.setVisibility(View.VISIBLE);
        tvLabel.setVisibility(View.GONE);
        gvLabel.setVisibility(View.GONE);

    }

    /**
     * 更多item点击监听
     *
     * @param position
     */
    private void dubTypeListener(int position) {
        // Single-select: tapping the selected entry returns with no request. Since only one entry
        // is ever selected, the entries cleared before that early return were already unselected.
        // Otherwise the tapped entry is selected, its id goes into sex, and page one is fetched
        // with the dialog shown.
        for (int i = 0; i < specialList.size(); i++) {
            if (i == position) {
                LabelEntity labelEntity = dubList.get(i);
                if (labelEntity.isSelect()) {
                    return;
                }
                labelEntity.setSelect(true);
                sex = labelEntity.getLabelId();
                currentPage = START_PAGE;
                showLoadingMoreDialog();
                setRequeryInfo(currentPage, PAGE_ROWS, special, null);
            } else {
                dubList.get(i).setSelect(false);
            }
        }
        if (dubTypeAdapter != null)
            dubTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Same single-select rule as dubTypeListener, for the label grid.
     */
    private void labelListener(int position) {
        for (int i = 0; i < labelList.size(); i++) {
            if (i == position) {
                LabelEntity labelEntity = labelList.get(i);
                if (labelEntity.isSelect()) {
                    return;
                }
                labelEntity.setSelect(true);
                // The "all" entry has id -1 and maps to null, so setRequeryInfo leaves labelId
                // out; an entry with id 12 sets labelId to "12".
                labelId = labelEntity.getLabelId()==-1?null:String.valueOf(labelEntity.getLabelId());
                currentPage = START_PAGE;
                showLoadingMoreDialog();
                setRequeryInfo(currentPage, PAGE_ROWS, special, null);
            } else {
                labelList.get(i).setSelect(false);
            }
        }
        if (labelAdapter != null)
            labelAdapter.notifyDataSetChanged();
    }

    private void setListener() {
        llSearch.setOnClickListener(this);

        // The reload button on the full-page loading view fetches page one again, without the
        // dialog.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                currentPage = START_PAGE;
                setRequeryInfo(currentPage, PAGE_ROWS, special, null);
            }
        });
    }

    /**
     * The dialog is made once and reused; it is shown only if not already visible, so quick
     * repeated taps don't stack dialogs.
     */
    private void showLoadingMoreDialog() {
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            dialog.setTitle("素材搜索中...");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }
    }

    /**
     * Called for every handler message and when building a request fails.
     */
    private void cancelLoadingMoreDialog() {
        if (dialog != null)
            dialog.dismiss();
    }


    /**
     * 请求搜索数据
     *  @param page
     * @param rows
     * @param special
     * @param name
     */
    private void setRequeryInfo(int page, int rows, String special, String name) {
        try {
            // Every request carries the page, page size, type and time; the filter fields depend
            // on the current state. Example: JOIN_IDEN, page 1, sex 2 sends type JOIN_IDEN,
            // queryData 0 and sex 2, with no labelId.
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPageValue("pageno", page);
            jsonStore.putPageValue("pagerows", rows);

            jsonStore.putPojo("type", special);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (name != null && !"".equals(name)) {
                jsonStore.putPojo("name", name);
            }
            // This reads the field currentPage rather than the page parameter; every caller here
            // passes currentPage, so the two agree. Page one sends 0 and later pages send 1.
            if (currentPage == 1) {
                jsonStore.putPojo("queryData", 0);
            } else {
                jsonStore.putPojo("queryData", 1);
            }

            // Only one filter is sent: sex for JOIN_IDEN, otherwise labelId when it is non-empty.
            if (isDub) { //配音员
                jsonStore.putPojo("sex", sex);
            } else {
                if(!TextUtils.isEmpty(labelId)){
                    jsonStore.putPojo("labelId", labelId);
                }
            }
            // The reply reaches the handler with what set to SHOW_SEARCH_DATA.
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.example/api/app/v1/vshow/search", handler, SHOW_SEARCH_DATA, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }

    /**
     * Removes the full-page loading overlay and clears the field, so later calls and the null
     * checks on loadingView do nothing. It runs on the first good reply and in onDestroy.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getJumpData sets special before setHeadTag and setFirstSearchHeaderData
        // use it. setView finds the views before listeners and adapters are attached. isDub is set
        // before the first request so that request sends sex.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video);
        getJumpData();
        setView();
        setListener();
        setHeadTag();
        setFirstSearchHeaderData();
        if (JOIN_IDEN.equals(special)) {
            initDubTypeList();
            isDub = true;
        }
        setRequeryInfo(currentPage, PAGE_ROWS, special, null);

    }

    /**
     * Always three entries in the order SET, VIDEO, JOIN_IDEN, with the one equal to special
     * marked selected; since special is always one of the three, exactly one is selected.
     */
    private void setHeadTag() {
        specialList = new ArrayList<>();

        if (VIDEO.equals(special)) {
            specialList.add(new SearchConditionEntity("专辑", SET, "", "", "", "", false));
            specialList.add(new SearchConditionEntity("单个视频", VIDEO, "", "", "", "", true));
            specialList.add(new SearchConditionEntity("合配素材", JOIN_IDEN, "", "", "", "", false));
        } else if (SET.equals(special)) {
            specialList.add(new SearchConditionEntity("专辑", SET, "", "", "", "", true));
            specialList.add(new SearchConditionEntity("单个视频", VIDEO, "", "", "", "", false));
            specialList.add(new SearchConditionEntity("合配素材", JOIN_IDEN, "", "", "", "", false));
        } else if (JOIN_IDEN.equals(special)) {
            specialList.add(new SearchConditionEntity("专辑", SET, "", "", "", "", false));
            specialList.add(new SearchConditionEntity("单个视频", VIDEO, "", "", "", "", false));
            specialList.add(new SearchConditionEntity("合配素材", JOIN_IDEN, "", "", "", "", true));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPageLoading();
    }

    /**
     * 显示标题栏搜索返回的结果数据，以及非第一次加载全部的数据
     *
     * @param json
     */
    private void showSearchData(String json) {
        // "0000" is the only return code treated as success; any other code goes to the else
        // branch.
        JsonStore store = new JsonStore(json);
        if ("0000".equals(store.getRtCode())) {
            stopPageLoading();

            List list = store.getOutList();
            // An empty page shows a toast but still goes on, so on page one an empty list replaces
            // the grid's old items.
            if (list == null || list.isEmpty()) {
                ToastUtil.show(SearchVideoTagActivity.this, "暂无有关视频");
            }
            if (refreshLayout != null)
                if (list != null) {
                    // Load-more is on only after a full page: 30 items turns it on, 12 turns it
                    // off.
                    refreshLayout.setEnableLoadmore(list.size() >= PAGE_ROWS);
                    refreshLayout.setAutoLoadMore(list.size() >= PAGE_ROWS);
                }
            // Runs on the first good reply only, because the result adapter is created further
            // down in this same call; the first good reply is always page one, since load-more is
            // attached only after the adapter exists. Later replies never rebuild the labels.
            if (rcvAdapter == null) {
                labelList = new ArrayList<>();
                // A made-up "all" entry with id -1 heads the list; it starts selected only when
                // there is no labelId.
                LabelEntity allLabelEntity = new LabelEntity();
                allLabelEntity.setLabelName("全部");
                allLabelEntity.setLabelId(-1);
                allLabelEntity.setSelect(TextUtils.isEmpty(labelId));
                labelList.add(allLabelEntity);
                // The reply's labelList is turned back into JSON and parsed by Gson into
                // LabelEntity objects; a missing list becomes an empty one.
                String labelString = JsonPath.toJson(store.getPojoValue("labelList")==null?new ArrayList<>():(List)store.getPojoValue("labelList"));
                Gson gson = new Gson();
                labelList.addAll(gson.fromJson(labelString,new TypeToken<List<LabelEntity>>(){}.getType()));
                boolean hasSearchId = false;
                // A labelId from the Intent selects the matching label; if none matches, the check
                // below selects entry 0, the "all" entry.
                if(!TextUtils.isEmpty(labelId)){
                    int size = labelList.size();
                    for (int i = 0; i < size; i++) {
                        if(labelList.get(i).getLabelId()==Integer.parseInt(labelId)){
                            hasSearchId = true;
                            labelList.get(i).setSelect(true);
                            break;
                        }
                    }
                }
                if(!hasSearchId){
                    if(labelList.size()>0){
                        labelList.get(0).setSelect(true);
                    }
                }
                // The label row stays hidden while JOIN_IDEN is active, because that type filters
                // by sex.
                gvLabel.setVisibility(isDub ? View.GONE : View.VISIBLE);
                tvLabel.setVisibility(isDub ? View.GONE : View.VISIBLE);
                labelAdapter = new SearchHeadAdapter(this, labelList);
                labelAdapter.setClickListener(position -> labelListener(position));
                gvLabel.setAdapter(labelAdapter);

            }

            // Page one replaces the grid's contents; later pages are appended.
            if (currentPage == START_PAGE) {
                //第一次搜索 或者刷新时
                //列表数据
                if (rcvAdapter == null) {
                    // Made once: headView becomes the adapter header, and the span lookup gives it
                    // both columns of the two-column grid while each result takes one.
                    rcvAdapter = new SearchListRcvAdapter(this, list, special);
                    rcvAdapter.setHeader(headView);
                    rcv.setHasFixedSize(true);

                    GridLayoutManager gridlayoutmanager = new GridLayoutManager(this, 2);
                    gridlayoutmanager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (rcvAdapter.getItemViewType(position) == RcvBaseAdapter.getHeaderType()) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });
                    rcv.setLayoutManager(gridlayoutmanager);

                    //设置item分割
                    rcv.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(this, 19))
                            .drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
                    rcv.setAdapter(rcvAdapter);

                    // The only way past page one: load-more raises currentPage and asks for it; a
                    // failure is rolled back by the handler.
                    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                        @Override
                        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                            super.onLoadMore(refreshLayout);
                            currentPage++;
                            setRequeryInfo(currentPage, PAGE_ROWS, special, null);
                        }
                    });
                } else {
                    // Refreshing or switching type keeps the adapter but tells it the new type
                    // along with the new items.
                    rcvAdapter.setSpecial(special);
                    rcvAdapter.setmData(list);
                }

            } else { //加载更多时
                if (rcvAdapter != null) {
                    rcvAdapter.setSpecial(special);
                    rcvAdapter.addAll(list);
                }
            }
            if (rcvAdapter != null) {
                // The bottom view shows when the page came back short, that is, fewer than
                // PAGE_ROWS items.
                if (list != null)
                    rcvAdapter.showBottomView(list.size() < PAGE_ROWS
                    );
            }

        } else {

            // Rolls back a failed load-more page; the error shows on the loading view only while
            // it still exists, which is before the first good reply.
            if (currentPage > START_PAGE) {
                currentPage--;
            }
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    private void setFirstSearchHeaderData() {
        // specialList must already be built by setHeadTag.
        specialAdapter = new SearchHeadConditionAdapter(this, specialList);
        gvSpecial.setAdapter(specialAdapter);
        specialAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                specialListener(position);
            }
        });
    }

    /**
     * 更多item点击监听
     *
     * @param position
     */
    private void specialListener(int position) {
        // Same single-select rule as the other grids. Choosing a type also sets isDub and swaps
        // the sex and label rows; labelId and sex are kept across switches and sent again when
        // their type is active.
        for (int i = 0; i < specialList.size(); i++) {
            if (i == position) {
                SearchConditionEntity searchConditionBean = specialList.get(i);
                if (searchConditionBean.isSelect()) {
                    return;
                }
                searchConditionBean.setSelect(true);
                special = searchConditionBean.getSpecial();
                currentPage = START_PAGE;
                if (special.equals(JOIN_IDEN)) {
                    initDubTypeList();
                    isDub = true;
                } else {
                    isDub = false;
                    if (tvDub.getVisibility() == View.VISIBLE)
                        tvDub.setVisibility(View.GONE);
                    if (gvDub.getVisibility() == View.VISIBLE) {
                        gvDub.setVisibility(View.GONE);
                    }
                    tvLabel.setVisibility(View.VISIBLE);
                    gvLabel.setVisibility(View.VISIBLE);
                }
                showLoadingMoreDialog();
                setRequeryInfo(currentPage, PAGE_ROWS, special, null);
            } else {
                specialList.get(i).setSelect(false);
            }
        }

        if (specialAdapter != null) {
            // Pushes the changed selection flags back to the type grid.
            specialAdapter.setList(specialList);
        }
    }

    private void setView() {
        // The full-page loading overlay covers fl_parent until stopPageLoading removes it.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);


        TextView title = findViewById(R.id.titleTt);
        title.setText("搜索视频");
        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off; the layout is used only for load-more.
        refreshLayout.setEnableRefresh(false);
        setRefreshLayout(refreshLayout);

        //设置分类筛选条件
        headView = View.inflate(this, R.layout.layout_head_seach_video_item, null);
        gvSpecial = headView.findViewById(R.id.gv_special);
        gvLabel = headView.findViewById(R.id.gv_label);
        gvDub = headView.findViewById(R.id.gv_dub);

        tvDub = headView.findViewById(R.id.tv_dub);
        tvLabel = headView.findViewById(R.id.tv_label);
        llSearch = headView.findViewById(R.id.ll_search);

        // Tapping the title scrolls the results back to the top.
        title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                // The search bar in the header opens SearchVideoActivity for a text search.
                startActivity(SearchVideoActivity.getJumpIntent(this, 0));
                break;
            case R.id.titleTt:
                rcv.scrollToPosition(0);
                break;
        }
    }
}
