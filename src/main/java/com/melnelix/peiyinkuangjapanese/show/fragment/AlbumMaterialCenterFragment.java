/*
 * A fragment that lists searchable video material in a two-column grid and lets the user filter it
 * by label, either from a label grid shown as the list header or from a drop-down popup. Each
 * request posts the current page number and label to the search endpoint, and the reply comes back
 * through messageHandler into handleResponse. The first successful reply builds the label list and
 * the adapter; later replies replace or append rows depending on pageNo. The fields pageNo,
 * labelId and labelList are shared by the refresh callbacks, the label selection path and the
 * response handler.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.BaseVideoSearchActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.SearchListRcvAdapter2;
import com.melnelix.peiyinkuangjapanese.show.model.LabelNewEntity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.GridViewUtility;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.List;

import adapters.LabelFilterAdapter;
import adapters.LabelGridAdapter;

import network.ApiResponse;
import network.JsonUtil;

import listeners.RefreshListenerAdapter;

public class AlbumMaterialCenterFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private SearchListRcvAdapter2 adapter;
    private TwinklingRefreshLayout refreshLayout;
    private LoadingMoreDialog2 loadingDialog;
    /**
     * Current 1-based page; reset to 1 on refresh or label change, incremented on load-more and
     * stepped back when that page fails.
     */
    private int pageNo = 1;
    /**
     * Sent as the request's type and handed to the adapter as its list type.
     */
    private String searchType = "set";
    private View headView;
    private TextView labelTextView;
    private GridView labelGridView;
    private LabelGridAdapter labelAdapter;
    private List<LabelNewEntity> labelList;
    private GridLayoutManager layoutManager;
    private LinearLayout tagLayout;//分类布局
    private FrameLayout dubTypeLayout;
    private FrameLayout dubLabelLayout;
    private TextView dubTypeText;
    private TextView dubLabelText;
    private PopupWindow filterPopup;
    private LabelFilterAdapter filterAdapter;
    private String typeName = "专辑", labelName = "全部";
    /**
     * Null or empty means no label filter, so requestVideos omits the labelId parameter.
     */
    private String labelId;
    /**
     * Set through setTagVisible; showTagLayout only reveals the tag bar while this is true.
     */
    private boolean tagVisible;

    /**
     * Receives network results; the loading indicators are cleared first so they stop on success
     * and failure alike.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            dismissLoadingDialog();
            switch (msg.what) {
                case -1:
                case 0:
                    // A failed load-more rolls the page back, so a page that went from 2 to 3 and
                    // failed returns to 2 and the next load-more asks for page 3 again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    handleResponse(msg.obj.toString(), 1);
                    break;
                case 2:
                    handleResponse(msg.obj.toString(), 2);
                    break;
            }
        }
    };

    /**
     * Fades the tag bar out over 400 ms; visibility is set right after the animation starts, so
     * the bar stops taking space at once.
     */
    private void hideTagLayout() {
        if (tagLayout.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0.0f);
            animation.setDuration(400);
            tagLayout.startAnimation(animation);
            tagLayout.setVisibility(View.GONE);
        }
    }

    private void showTagLayout() {
        if (tagVisible) {
            if (tagLayout.getVisibility() == View.GONE) {
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1f);
                animation.setDuration(400);
                tagLayout.startAnimation(animation);
                tagLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        tagLayout = rootView.findViewById(R.id.ll_tag);
        dubTypeLayout = rootView.findViewById(R.id.fl_dub_type);
        dubLabelLayout = rootView.findViewById(R.id.fl_dub_label);
        dubTypeText = rootView.findViewById(R.id.tv_dub_type);
        dubLabelText = rootView.findViewById(R.id.tv_dub_label);
        // The header view holds the label grid and becomes adapter position 0 once the adapter is
        // created.
        headView = View.inflate(getContext(), R.layout.layout_head_seach_material_item, null);
        labelGridView = headView.findViewById(R.id.gv_label);
        labelTextView = headView.findViewById(R.id.tv_label);

        // Hands the refresh layout to the host activity only when it is a BaseVideoSearchActivity.
        if (getActivity() instanceof BaseVideoSearchActivity) {
            ((BaseVideoSearchActivity) getActivity()).setRefreshLayout(1, refreshLayout);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            labelId = arguments.getString("labelId");
        }
    }

    /**
     * Does nothing until a successful reply has filled labelList, so filterPopup stays null and
     * the next click tries again.
     */
    private void showLabelFilter() {
        if (labelList == null) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dubbing_preview_filter, null);
        ListView listView = view.findViewById(R.id.lv_item_list);
        filterAdapter = new LabelFilterAdapter(getContext(), labelList);
        listView.setAdapter(filterAdapter);
        // Width is half the screen; the initial height of 200 is replaced in onClick before each
        // showing.
        filterPopup = new PopupWindow(view, DensityUtil.getDisplayWidth(getContext()) / 2,
                200, true);
        filterPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //获取焦点
        filterPopup.setFocusable(true);
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener((parent, item, position, id) -> onFilterItemClick(parent, item, position, id));
    }

    /**
     * Marks the clicked label as selected, clears every other entry and reloads page 1; clicking
     * the label that is already selected returns at once with no request.
     */
    private void selectLabel(int position) {
        for (int i = 0; i < labelList.size(); i++) {
            if (i == position) {
                LabelNewEntity labelNewEntity = labelList.get(i);
                if (labelNewEntity.isSelect()) {
                    return;
                }
                labelNewEntity.setSelect(true);
                labelName = labelNewEntity.getLabelName();
                // The synthetic entry with id -1 maps to a null labelId, which removes the label
                // filter from the request.
                labelId = (labelNewEntity.getLabelId() == -1) ? null :
                        String.valueOf(labelNewEntity.getLabelId());
                pageNo = 1;
                showLoadingDialog();
                requestVideos();
                refreshLabelTexts();
            } else {
                labelList.get(i).setSelect(false);
            }
        }
        if (labelAdapter != null) {
            labelAdapter.notifyDataSetChanged();
        }
    }

    private void onFilterItemClick(AdapterView parent, View item, int position, long id) {
        filterPopup.dismiss();
        selectLabel(position);
    }

    public static AlbumMaterialCenterFragment newInstance(String param1, String param2) {
        AlbumMaterialCenterFragment fragment = new AlbumMaterialCenterFragment();
        Bundle args = new Bundle();
        args.putString("typeId", param1);
        args.putString("labelId", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts a synthetic entry first with id -1, which stands for no filter, followed by the server
     * labels converted into LabelNewEntity objects. The entry matching labelId is then marked as
     * selected.
     */
    private void buildLabelList(List labels) {
        labelList = new ArrayList<>();
        LabelNewEntity labelNewEntity = new LabelNewEntity();
        labelNewEntity.setLabelName("全部");
        labelNewEntity.setLabelId(-1);
        // The synthetic entry starts selected only when no labelId came in through the arguments.
        labelNewEntity.setSelect(TextUtils.isEmpty(labelId));
        labelList.add(labelNewEntity);
        if (labels != null && labels.size() != 0) {
            // The raw list is written back to JSON and parsed with Gson, so each element becomes a
            // typed LabelNewEntity.
            String json = JsonUtil.toJson(labels);
            Gson gson = new Gson();
            labelList.addAll(gson.fromJson(json, new TypeToken<List<LabelNewEntity>>() {
            }.getType()));

            boolean labelSelected = false;
            if (!TextUtils.isEmpty(labelId)) {
                for (int i = 0, size = labelList.size(); i < size; i++) {
                    // labelId must be numeric here, because Integer.parseInt throws on any other
                    // text.
                    if (labelList.get(i).getLabelId() == Integer.parseInt(labelId)) {
                        labelSelected = true;
                        labelList.get(i).setSelect(true);
                        break;
                    }
                }
            }
            // When labelId matches no entry, selection falls back to the synthetic first entry.
            if (!labelSelected && labelList.size() > 0) {
                labelList.get(0).setSelect(true);
            }
            // The header label grid is shown only when the server sent at least one label;
            // otherwise only the type and label texts are refreshed.
            labelGridView.setVisibility(View.VISIBLE);
            labelTextView.setVisibility(View.VISIBLE);
            labelAdapter = new LabelGridAdapter(getContext(), labelList);
            labelAdapter.setOnLabelClickListener(position -> selectLabel(position));
            labelGridView.setAdapter(labelAdapter);
            // Sizes the grid to the height of its children, so the whole grid fits inside the
            // header row.
            GridViewUtility.setGridViewHeightBasedOnChildren(labelGridView, 3);
        }
        refreshLabelTexts();
    }

    private void bindListeners() {
        dubTypeLayout.setOnClickListener(this);
        dubLabelLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                requestVideos();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestVideos();
            }
        });

        // While the header, which holds the label grid, is the first visible item the tag bar is
        // hidden; once it scrolls away the bar is shown again if tagVisible allows it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    if (position == 0) {
                        hideTagLayout();
                    } else {
                        showTagLayout();
                    }
                }
            }
        });
    }

    private void requestVideos() {
        // Any exception while building or sending the request only dismisses the loading dialog;
        // pageNo is not rolled back on this path.
        try {
            ApiResponse response = new ApiResponse();
            response.addParam("pageno", pageNo);
            response.addParam("pagerows", 30);
            response.put("type", searchType);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            // queryData is 0 for the first page and 1 for every later page.
            if (pageNo == 1) {
                response.put("queryData", 0);
            } else {
                response.put("queryData", 1);
            }
            if (!TextUtils.isEmpty(labelId)) {
                response.put("labelId", labelId);
            }
            // The handler and the code 1 are passed so the reply reaches case 1 of handleMessage,
            // which routes it to handleResponse.
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.dubbing.example/api/app/v3/vshow/search", messageHandler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    private void refreshLabelTexts() {
        dubTypeText.setText(typeName);
        dubLabelText.setText(labelName);
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused; it is shown only if it is not already visible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(getContext(), R.style.loadDialog);
            loadingDialog.setTitle("素材搜索中...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * A code of "0000" counts as success; any other code is handled like a network failure,
     * including the page rollback.
     */
    private void handleResponse(String result, int type) {
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List videos = (List) response.getList();
            List labels = (List) response.get("labelList");
            if (videos == null || videos.isEmpty()) {
                ToastUtil.showToast("暂无有关视频");
            }

            if (refreshLayout != null && videos != null) {
                // Load-more stays enabled only when a full page of 30 rows came back. For example,
                // 30 rows leave it on, while 12 rows turn it off and showBottomView(true) marks
                // the end of the list.
                refreshLayout.setEnableLoadmore(videos.size() >= 30);
                refreshLayout.setAutoLoadMore(videos.size() >= 30);
            }
            // Labels are built only from the first successful reply, before the adapter exists, so
            // later pages do not rebuild the label grid.
            if (adapter == null) {
                buildLabelList(labels);
            }
            if (pageNo == 1) {
                // On page 1 the adapter and grid are set up only once; later page-1 replies, from
                // a refresh or a label change, replace the rows instead.
                if (adapter == null) {
                    adapter = new SearchListRcvAdapter2(getContext(), videos, searchType);
                    adapter.setHeader(headView);
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new GridLayoutManager(getContext(), 2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            // The header and the view types 111, 222 and 333 span both columns;
                            // every other row takes one of the two columns.
                            if (adapter.getItemViewType(i) == RcvBaseAdapter.getHeaderType()
                                    || adapter.getItemViewType(i) == 111
                                    || adapter.getItemViewType(i) == 222
                                    || adapter.getItemViewType(i) == 333) {
                                return 2;
                            }
                            return 1;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);
                    // The spacing decoration is added only here, when the adapter is first
                    // created, so it is never stacked.
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 19)).drawAll(true));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setListType(searchType);
                    adapter.setmData(videos);
                }
            } else {
                // Later pages are appended only once the adapter exists.
                if (adapter != null) {
                    adapter.setListType(searchType);
                    adapter.addAll(videos);
                }
            }
            if (adapter != null && videos != null) {
                adapter.showBottomView(videos.size() < 30);
            }
        } else {
            if (pageNo > 1) {
                pageNo--;
            }
            ToastUtil.showToast(R.string.network_error);
        }
    }

    /**
     * Hiding takes effect at once, but enabling does not show the bar until the next scroll event
     * calls showTagLayout.
     */
    public void setTagVisible(boolean tagVisible) {
        this.tagVisible = tagVisible;
        if (!tagVisible) {
            hideTagLayout();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_dub_label:
                // The popup is created the first time it is needed, and its adapter is given the
                // current labelList on every click.
                if (filterPopup == null) {
                    showLabelFilter();
                }
                if (filterAdapter != null) {
                    filterAdapter.setData(labelList);
                }
                if (filterPopup != null && filterAdapter != null) {
                    int count = filterAdapter.getCount();
                    int height;
                    // More than 11 labels fill the screen height minus the status bar and 94 dp.
                    // Otherwise each row gets 44 dp, with at least one row, so 5 labels make the
                    // popup 220 dp tall.
                    if (count > 11) {
                        height = DensityUtil.getDisplayHeight(getContext())
                                - DensityUtil.getStatusBarHeight(getContext())
                                - DensityUtil.dip2px(getContext(), 94);
                    } else {
                        height = (count == 0 ? 1 : count) * DensityUtil.dip2px(getContext(), 44);
                    }
                    filterPopup.setHeight(height);
                    filterPopup.showAsDropDown(v, 0, 0);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            readArguments();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so setup and the first request run
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_album_material_center, container, false);
            initView();
            bindListeners();
            requestVideos();
        }
        return rootView;
    }

    /**
     * Jumps straight to the first row with no offset; this does nothing until the first successful
     * reply has created the layout manager.
     */
    public void scrollToTop() {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }
}
