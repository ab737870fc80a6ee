/*
 * Shows a paged two-column grid of search results, filtered by content type (album "set", single
 * "video" or joint dubbing "joinIden") plus either a label or a sex choice. onCreate reads the
 * intent, builds the views and the type grid, then sends the first request. Each POST reply
 * reaches the handler, which closes the dialog and passes a successful body to handleResponse. The
 * first successful reply also builds the label grid and the list adapter; after that, page 1
 * replaces the data and later pages append. The selection methods set pageNo, searchType, labelId,
 * sexId and useSexFilter before each loadVideos call, which reads them.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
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
import com.melnelix.peiyinkuangjapanese.show.adapter.SearchListRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.LabelEntity;
import com.melnelix.peiyinkuangjapanese.show.model.SearchConditionEntity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import callback.CollectChangeListener;

import java.util.ArrayList;
import java.util.List;

import adapter.ConditionGridAdapter;
import adapter.LabelGridAdapter;

import network.ApiResponse;
import network.JsonUtil;

import refresh.RefreshListenerAdapter;

/**
 * 搜索页
 */
@SuppressLint("WrongConstant")
public class SearchVideoTagActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private SearchListRcvAdapter listAdapter;
    private LinearLayout searchLayout;
    private PageLoadingView loadingView;
    private LoadingMoreDialog2 loadingDialog;
    /**
     * Stays "set" unless the intent carries one of the three known type strings.
     */
    private String searchType = "set";
    /**
     * Null or empty means no label filter; the "全部" entry (id -1) maps back to null in
     * selectLabel.
     */
    private String labelId;
    private View headView;
    private GridView specialGrid;
    private ArrayList<SearchConditionEntity> conditions;
    private GridView labelGrid;
    private List<LabelEntity> labelTags;
    private LabelGridAdapter labelAdapter;
    private GridView dubGrid;
    private LabelGridAdapter sexAdapter;
    private List<LabelEntity> sexLabels;
    private TextView dubTitle;
    private TextView labelTitle;
    private ConditionGridAdapter specialAdapter;
    /**
     * True only while the type is joinIden; loadVideos then sends sex and never labelId.
     */
    private boolean useSexFilter;
    private int sexId;//性别id
    /**
     * Created on the main thread in the activity, so replies are handled there: what 0 shows a
     * network-error toast, 1 hands the body in obj to handleResponse, and -1 passes arg1 to
     * NetRequestFailManager with the page loading view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            dismissDialog();
            switch (msg.what) {
                case 0://失败
                    ToastUtil.show(SearchVideoTagActivity.this, R.string.network_error);
                    break;
                case 1://成功
                    handleResponse(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    /**
     * 页数
     */
    private int pageNo = 1;

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Works like a radio group: tapping the selected entry returns at once, with no request and no
     * redraw; otherwise it marks the tapped entry, clears the rest and reloads from page 1.
     */
    private void selectSex(int pos) {
        for (int i = 0; i < conditions.size(); i++) {
            if (i == pos) {
                LabelEntity entity = sexLabels.get(i);
                if (entity.isSelect()) {//如果已选中状态，不进行操作
                    return;
                }
                entity.setSelect(true);
                // The ids are 0, 1 and 2 for unrestricted, male and female, so tapping "男" sends
                // sex=1.
                sexId = entity.getLabelId();
                pageNo = 1;
                showLoadingDialog();
                loadVideos(pageNo, 30, searchType, null);
            } else {
                sexLabels.get(i).setSelect(false);
            }
        }

        if (sexAdapter != null) {
            sexAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A missing or unknown type keeps the default, and LABEL_ID may be absent, which leaves
     * labelId null.
     */
    private void readIntent() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        if (type != null) {
            if ("video".equals(type)) {
                searchType = "video";
            } else if ("set".equals(type)) {
                searchType = "set";
            } else if ("joinIden".equals(type)) {
                searchType = "joinIden";
            }
        }
        labelId = intent.getStringExtra("LABEL_ID");
    }

    /**
     * Shows the sex grid in place of the label grid; initSexGrid builds its entries only on the
     * first call.
     */
    private void showJoinIdenViews() {
        initSexGrid();
        dubTitle.setVisibility(View.VISIBLE);
        dubGrid.setVisibility(View.VISIBLE);
        labelTitle.setVisibility(View.GONE);
        labelGrid.setVisibility(View.GONE);
    }

    /**
     * Follows the same radio pattern as selectSex, then reloads from page 1 under the new label.
     */
    private void selectLabel(int pos) {
        for (int i = 0; i < labelTags.size(); i++) {

            if (i == pos) {
                LabelEntity entity = labelTags.get(i);
                if (entity.isSelect()) {//如果已选中状态，不进行操作
                    return;
                }
                entity.setSelect(true);

                // For example, tapping an entry with id 12 sets labelId to "12", and tapping "全部"
                // (id -1) clears it so no labelId is sent.
                labelId = entity.getLabelId() == -1 ? null : String.valueOf(entity.getLabelId());
                pageNo = 1;

                showLoadingDialog();
                loadVideos(pageNo, 30, searchType, null);
            } else {
                labelTags.get(i).setSelect(false);
            }
        }

        if (labelAdapter != null) {
            labelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs conditions to be built first, which is why onCreate calls initConditions before this.
     */
    private void setupSpecialAdapter() {
        specialAdapter = new ConditionGridAdapter(this, conditions);
        specialGrid.setAdapter(specialAdapter);
        specialAdapter.setOnItemClickListener(new CollectChangeListener() {
            @Override
            public void onClick(int position) {
                selectSpecial(position);
            }
        });
    }

    /**
     * Always adds the same three entries in the same order and marks the one that matches
     * searchType, so the grid positions line up with the indexes selectSpecial uses.
     */
    private void initConditions() {
        conditions = new ArrayList<>();
        if ("video".equals(searchType)) {
            conditions.add(new SearchConditionEntity("专辑", "set", "", "", "", "", false));
            conditions.add(new SearchConditionEntity("单个视频", "video", "", "", "", "", true));
            conditions.add(new SearchConditionEntity("合配素材", "joinIden", "", "", "", "", false));
        } else if ("set".equals(searchType)) {
            conditions.add(new SearchConditionEntity("专辑", "set", "", "", "", "", true));
            conditions.add(new SearchConditionEntity("单个视频", "video", "", "", "", "", false));
            conditions.add(new SearchConditionEntity("合配素材", "joinIden", "", "", "", "", false));
        } else if ("joinIden".equals(searchType)) {
            conditions.add(new SearchConditionEntity("专辑", "set", "", "", "", "", false));
            conditions.add(new SearchConditionEntity("单个视频", "video", "", "", "", "", false));
            conditions.add(new SearchConditionEntity("合配素材", "joinIden", "", "", "", "", true));
        }

    }

    /**
     * A second call returns early, so switching back to joinIden keeps the earlier sex choice and
     * adapter.
     */
    private void initSexGrid() {
        if (sexLabels == null) {
            sexLabels = new ArrayList<>();
        } else {
            return;
        }
        // The "不限" entry has id 0 and starts selected, which matches the default sexId of 0.
        sexLabels.add(new LabelEntity("合配素材", 2, "不限", 0, true));
        sexLabels.add(new LabelEntity("合配素材", 2, "男", 1, false));
        sexLabels.add(new LabelEntity("合配素材", 2, "女", 2, false));
        sexAdapter = new LabelGridAdapter(this, sexLabels);
        dubGrid.setAdapter(sexAdapter);
        sexAdapter.setOnItemClickListener(new CollectChangeListener() {
            @Override
            public void onClick(int position) {
                selectSex(position);
            }
        });
    }

    /**
     * 根据条件查询搜索的视频
     *
     * @param pageNo
     * @param pageRows
     * @param search   类型(set = 专辑,video = 单个视频,joinIden = 合配素材)
     * @param keyWord  搜索关键词
     */
    private void loadVideos(int pageNo, int pageRows, String search, String keyWord) {
        // Builds the form parameters for one page; the reply arrives later through the handler,
        // not as a return value.
        try {
            ApiResponse params = new ApiResponse();
            params.putInt("pageno", pageNo);
            params.putInt("pagerows", pageRows);
            params.put("type", search);
            params.put("currentTime", GlobalUtil.getCurrentTime());
            // Every call in this class passes null, so the name parameter is never sent from here.
            if (keyWord != null && !"".equals(keyWord)) {
                params.put("name", keyWord);
            }
            // Reads the field, not the argument; all callers pass the field, so both hold the same
            // value, e.g. page 1 sends queryData 0 and page 2 sends 1.
            if (this.pageNo == 1) {
                params.put("queryData", 0);
            } else {
                params.put("queryData", 1);
            }
            // The sex and label filters are exclusive: only one of them goes into a request.
            if (useSexFilter) {
                params.put("sex", sexId);
            } else {
                if (!TextUtils.isEmpty(labelId)) {
                    params.put("labelId", labelId);
                }
            }
            HttpUtil.sendPostEncode(params.getParams(), "https://api.dubbing.example/api/app/v1/vshow/search", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            // A failure while building the request only closes the dialog, and no message reaches
            // the handler.
            e.printStackTrace();
            dismissDialog();
        }
    }

    private void initViews() {
        // Covers the whole page until the first successful reply, when hideLoadingView removes it.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout flParent = (FrameLayout) findViewById(R.id.fl_parent);
        flParent.addView(loadingView);

        TextView tvTtile = (TextView) findViewById(R.id.titleTt);
        tvTtile.setText("搜索视频");
        recyclerView = (RecyclerView) findViewById(R.id.rcv);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        // Only pull-up load-more is used; the refresh listener set in handleResponse handles
        // onLoadMore alone.
        refreshLayout.setEnableRefresh(false);
        initRefreshLayout(refreshLayout);

        // Inflated on its own here and attached as the list header only when the adapter is
        // created in handleResponse.
        headView = View.inflate(this, R.layout.layout_head_seach_video_item, null);
        specialGrid = (GridView) headView.findViewById(R.id.gv_special);
        labelGrid = (GridView) headView.findViewById(R.id.gv_label);
        dubGrid = (GridView) headView.findViewById(R.id.gv_dub);
        dubTitle = (TextView) headView.findViewById(R.id.tv_dub);
        labelTitle = (TextView) headView.findViewById(R.id.tv_label);
        searchLayout = (LinearLayout) headView.findViewById(R.id.ll_search);
        // Tapping the title scrolls the list back to the top (see onClick).
        tvTtile.setOnClickListener(this);
    }

    /**
     * 显示加载框
     */
    private void showLoadingDialog() {
        // The dialog is created once and reused; the isShowing check keeps quick repeated taps
        // from showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            loadingDialog.setTitle("素材搜索中...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * A reply counts as success only when its code is "0000"; on any other code the error state
     * shows only while the loading view still exists, which after the first success it does not.
     */
    private void handleResponse(String responseStr) {

        ApiResponse response = new ApiResponse(responseStr);
        if ("0000".equals(response.getCode())) {
            //根据解析的数据显示界面
            hideLoadingView();

            List assignList = response.getList();
            // The method goes on after the toast, so an empty first page still clears the list.
            if (assignList == null || assignList.isEmpty()) {
                ToastUtil.show(this, "暂无有关视频");
            }
            if (refreshLayout != null && assignList != null) {
                // 30 equals the pageRows sent: a full page of 30 keeps load-more on, while 29
                // turns it off and shows the bottom view below.
                refreshLayout.setEnableLoadmore(assignList.size() >= 30);
                refreshLayout.setAutoLoadMore(assignList.size() >= 30);
            }
            // The label grid is built only once, from the first successful reply's labelList;
            // later labelLists are ignored.
            if (listAdapter == null) {
                List<LabelEntity> types = (List<LabelEntity>) response.get("labelList");
                if (types == null) {
                    types = new ArrayList<>();
                }
                // The labels are converted to JSON and back through Gson so that whatever objects
                // the reply holds become LabelEntity instances.
                String labels = JsonUtil.toJson(types);
                labelTags = new ArrayList<>();
                LabelEntity entity = new LabelEntity();
                entity.setLabelName("全部");
                entity.setLabelId(-1);
                entity.setSelect(TextUtils.isEmpty(labelId));
                labelTags.add(entity);


                Gson gson = new Gson();
                List<LabelEntity> list = gson.fromJson(labels, new TypeToken<List<LabelEntity>>() {
                }.getType());
                labelTags.addAll(list);

                //根据labelId，选择当前选项
                boolean hasSelected = false;
                // Matches the intent's label id against the loaded ids; if nothing matches, "全部"
                // is selected but labelId keeps its value.
                if (!TextUtils.isEmpty(labelId)) {
                    int size = labelTags.size();
                    for (int i = 0; i < size; i++) {
                        if (labelTags.get(i).getLabelId() == Integer.parseInt(labelId)) {
                            labelTags.get(i).setSelect(true);
                            hasSelected = true;
                            break;
                        }
                    }
                }

                //默认选择全部
                if (!hasSelected) {
                    if (labelTags.size() > 0) {
                        labelTags.get(0).setSelect(true);
                    }
                }

                // Hidden while the sex filter is active, so a joinIden start shows only the sex
                // grid.
                labelGrid.setVisibility(useSexFilter ? View.GONE : View.VISIBLE);
                labelTitle.setVisibility(useSexFilter ? View.GONE : View.VISIBLE);
                labelAdapter = new LabelGridAdapter(this, labelTags);
                labelAdapter.setOnItemClickListener(position -> selectLabel(position));
                labelGrid.setAdapter(labelAdapter);

            }

            // Page 1 either creates the adapter or replaces its data, and later pages append, so a
            // new filter starts from a fresh list.
            if (pageNo == 1) {
                if (listAdapter == null) {
                    listAdapter = new SearchListRcvAdapter(this, assignList, searchType);
                    listAdapter.setHeader(headView);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                    // The header row spans both columns; every result item takes one.
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        //根据条目的类型来决定他占用几列
                        @Override
                        public int getSpanSize(int position) {
                            int viewType = listAdapter.getItemViewType(position);
                            if (viewType == RcvBaseAdapter.getHeaderType()) {
                                return 2;
                            }
                            return 1;
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(this, 19f)).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
                    recyclerView.setAdapter(listAdapter);

                    //设置加载更多
                    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                        @Override
                        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                            super.onLoadMore(refreshLayout);
                            pageNo++;
                            loadVideos(pageNo, 30, searchType, null);
                        }
                    });
                } else {
                    // The type is passed again because a change of condition alters the kind of
                    // item being shown.
                    listAdapter.setSearchType(searchType);
                    listAdapter.setmData(assignList);
                }
            } else {
                if (listAdapter != null) {
                    listAdapter.setSearchType(searchType);
                    listAdapter.addAll(assignList);
                }
            }

            if (listAdapter != null && assignList != null) {
                // A short page (fewer than 30 items) is taken as the last one.
                listAdapter.showBottomView(assignList.size() < 30);
            }
        } else {
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * Switches the content type in the same radio style; labelId and sexId are kept across
     * switches.
     */
    private void selectSpecial(int pos) {

        for (int i = 0; i < conditions.size(); i++) {
            if (i == pos) {
                SearchConditionEntity entity = conditions.get(i);
                if (entity.isSelect()) {//如果已选中状态，不进行操作
                    return;
                }
                entity.setSelect(true);
                searchType = entity.getSpecial();
                pageNo = 1;
                // useSexFilter is set in both branches before loadVideos runs, so the request
                // picks the right filter.
                if (searchType.equals("joinIden")) {
                    showJoinIdenViews();
                    useSexFilter = true;
                } else {
                    useSexFilter = false;
                    if (dubTitle.getVisibility() == View.VISIBLE) {
                        dubTitle.setVisibility(View.GONE);
                    }
                    if (dubGrid.getVisibility() == View.VISIBLE) {
                        dubGrid.setVisibility(View.GONE);
                    }
                    labelTitle.setVisibility(View.VISIBLE);
                    labelGrid.setVisibility(View.VISIBLE);
                }
                showLoadingDialog();
                loadVideos(pageNo, 30, searchType, null);
            } else {
                conditions.get(i).setSelect(false);
            }
        }

        if (specialAdapter != null) {
            // The whole list is handed back to the adapter so the changed selection is redrawn.
            specialAdapter.setData(conditions);
        }
    }

    /**
     * Sets the field to null, so this runs only once, whether from the first success or from
     * onDestroy.
     */
    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flParent = (FrameLayout) findViewById(R.id.fl_parent);
            flParent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Must run after initViews, which creates searchLayout and loadingView; a reload restarts at
     * page 1.
     */
    private void setListener() {
        searchLayout.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                pageNo = 1;
                loadVideos(pageNo, 30, searchType, null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                // Opens the keyword search screen; this screen itself never sends a keyword.
                startActivity(SearchVideoActivity.createIntent(SearchVideoTagActivity.this, 0));
                break;
            case R.id.titleTt:
                recyclerView.scrollToPosition(0);
                break;
        }
    }

    /**
     * readIntent runs before initConditions so the type grid marks the requested type; a joinIden
     * start sets the sex filter before the first request, which then sends sex=0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video);
        readIntent();
        initViews();
        setListener();
        initConditions();
        setupSpecialAdapter();
        if ("joinIden".equals(searchType)) {
            showJoinIdenViews();
            useSexFilter = true;
        }
        loadVideos(pageNo, 30, searchType, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the loading view if no successful reply has done so yet.
        hideLoadingView();
    }
}
