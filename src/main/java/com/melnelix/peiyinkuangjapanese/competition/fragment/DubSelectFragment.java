/*
 * Shows a two-column grid of albums or single videos for picking competition videos, with a header
 * holding a type filter and a label filter. onCreateView builds the views and sends the first
 * search request; every reply comes back through the Handler, which routes it by the flag given to
 * requestVideos. Flag 5 builds the adapters and header once, flag 3 replaces the list after a
 * filter click, and flag 4 appends the next page on scroll. The fields pageNo, typeId, labelId,
 * isLoadingMore and dropNextPage carry paging and filter state between requests and replies.
 * TaskSelectVideoUtil.videoList holds the chosen videos and controls the Next button's colour and
 * whether it works.
 */
package com.melnelix.peiyinkuangjapanese.competition.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectEvent;
import com.melnelix.peiyinkuangjapanese.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.peiyinkuangjapanese.competition.activity.VideoSelectComfirmActivity;
import com.melnelix.peiyinkuangjapanese.competition.adapter.DubVideoSelectRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.NotScrollGridView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import v3.ApiResponse;

import w4.SelectTagAdapter;

import y0.f_2;

import y4.OnItemClickListener;

public class DubSelectFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private RelativeLayout headLayout;
    private ImageView returnButton;
    private TextView todoButton;
    private LinearLayout searchLayout;
    private RecyclerView recyclerView;
    private DubVideoSelectRcvAdapter videoAdapter;
    private TwinklingRefreshLayout refreshLayout;
    private NotScrollGridView labelGrid;
    private NotScrollGridView specialGrid;
    private SelectTagAdapter typeAdapter;
    private SelectTagAdapter labelAdapter;
    private List<Map<String, Object>> labelList;
    private TextView labelTitle;
    private List<Map<String, Object>> dataList;
    private View headView;
    private List<Map<String, Object>> typeList;
    private LoadingMoreDialog2 loadingDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * every reply is handled there. Each message first hides the loading dialog and resets the
     * refresh layout, whatever its code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (msg.what) {
                // Failure path. A failed load-more rolls pageNo back so the next scroll asks for
                // the same page again. For example, page 2 fails, pageNo goes back to 1, and the
                // next scroll requests 2 again. This is skipped when a filter click already reset
                // pageNo to 1, because decrementing would leave 0.
                case 0:
                    ToastUtil.showToast(R.string.data_load_error);
                    if (isLoadingMore && !dropNextPage) {
                        pageNo--;
                    }
                    dropNextPage = false;
                    isLoadingMore = false;
                    break;
                // Codes 3, 4 and 5 match the resultFlag values passed to requestVideos by the
                // filter clicks, load-more and the first load.
                case 3:
                    handleSetResult(msg.obj.toString());
                    break;
                case 4:
                    handleLoadMoreResult(msg.obj.toString());
                    break;
                case 5:
                    handleInitData(msg.obj.toString());
                    break;
                case 6:
                    handleSearchResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * One-based page index of the last page requested. Filter changes reset it to 1, and load-more
     * increments it.
     */
    private int pageNo = 1;
    /**
     * Starts as "set" to match the type entry at position 0, which handleInitData preselects.
     */
    private String typeId = "set";
    /**
     * After the first result, handleInitData sets this to "". requestVideos then omits labelId, so
     * no label filter is applied.
     */
    private String labelId = "1";
    /**
     * True while a load-more request is in flight, so a second scroll cannot request another page
     * before the first returns.
     */
    private boolean isLoadingMore = false;
    /**
     * Set by a filter click while a load-more is in flight. The stale page that then arrives
     * belongs to the old filter and is thrown away instead of appended.
     */
    private boolean dropNextPage = false;

    private void setListeners() {
        headLayout.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        todoButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        // Only load-more is handled here; pull-to-refresh does nothing beyond the base call.
        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (!isLoadingMore) {
                    isLoadingMore = true;
                    pageNo++;
                    // Asks for 18 rows with the current filters and flag 4, with no dialog, so the
                    // reply is appended by handleLoadMoreResult.
                    requestVideos(pageNo, 18, typeId, labelId, null, null, null, true, 4, false);
                }

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

            }
        });
    }

    /**
     * Appends one page of results. A reply marked by dropNextPage is discarded without touching
     * pageNo, because the filter click already reset it. On a server error, pageNo is decremented
     * so the same page is retried.
     */
    private void handleLoadMoreResult(String result) {
        if (dropNextPage) {
            dropNextPage = false;
            isLoadingMore = false;
            return;
        }
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> mData;
            if (response.getList() == null) {
                mData = new ArrayList<>();
            } else {
                mData = response.getList();
            }
            if (mData.size() > 0) {
                if (videoAdapter != null) {
                    videoAdapter.addAll(mData);
                }
            } else {
                ToastUtil.showToast("没有更多数据了~");
            }
            // A full page of 18 suggests more may follow. A short page, such as 7 rows, turns
            // load-more off until a filter change re-enables it.
            refreshLayout.setEnableLoadmore(mData.size() >= 18);
            refreshLayout.setAutoLoadMore(mData.size() >= 18);
        } else {
            ToastUtil.showToast("分页加载失败~");
            pageNo--;
        }
        // Cleared on every path so the next scroll can request again.
        isLoadingMore = false;
    }


    /**
     * 网络请求
     *
     * @param pageNo     当前页
     * @param pageRows   每页多少行
     * @param type       种类Id
     * @param labelId    标签Id
     * @param level      筛选难度级别
     * @param order      筛选排序
     * @param name       关键词
     * @param queryFlag  为true时queryData传0，否则传1
     * @param resultFlag 结果类型
     * @param isLoading  是否显示加载框
     */
    private void requestVideos(int pageNo, int pageRows, String type, String labelId, String level, String order,
                               String name, boolean queryFlag, int resultFlag, boolean isLoading) {
        // Builds the search body from the arguments and posts it with resultFlag and the handler.
        // Blank optional values are left out of the body entirely. Exceptions while building or
        // sending are only printed.
        if (isLoading) {
            showLoadingDialog();
        }
        try {
            final ApiResponse request = new ApiResponse();
            request.putInt("pageno", pageNo);
            request.putInt("pagerows", pageRows);
            request.put("type", type);
            request.put("currentTime", GlobalUtil.getCurrentTime());
            // The first load and load-more pass true and send queryData 0; filter clicks pass
            // false and send 1.
            if (queryFlag) {
                request.put("queryData", 0);
            } else {
                request.put("queryData", 1);
            }
            if (labelId != null && !"".equals(labelId)) {
                request.put("labelId", labelId);
            }
            if (level != null && !"".equals(level)) {
                request.put("level", level);
            }
            if (order != null && !"".equals(order)) {
                request.put("order", order);
            }
            if (name != null && !"".equals(name)) {
                request.put("name", name);
            }
            HttpUtil.sendPostEncode(request.buildRequest(), "https://api.app.example/api/app/v1/vshow/search", handler,
                    resultFlag, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like handleSetResult, but it also rebuilds the label grid from the reply's labelList. An
     * empty result returns before the grid is touched.
     */
    private void handleSearchResult(String result) {

        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> data;
            if (response.getList() == null) {
                data = new ArrayList<>();
            } else {
                data = response.getList();
            }
            refreshLayout.setEnableLoadmore(data.size() >= 18);
            refreshLayout.setAutoLoadMore(data.size() >= 18);
            if (data.size() == 0) {
                ToastUtil.showToast("该分类没有视频数据，试试别的分类吧~");
                return;
            }
            if (videoAdapter != null) {
                videoAdapter.setmData(data);
            }
            List<Map<String, Object>> labelList;
            if (response.get("labelList") == null) {
                labelList = new ArrayList<>();
            } else {
                labelList = (List) response.get("labelList");
            }
            if (labelList != null) {
                if (labelList.size() != 0) {
                    labelGrid.setVisibility(View.VISIBLE);
                    labelTitle.setVisibility(View.VISIBLE);
                    // The field is cleared and refilled in place rather than replaced, because the
                    // label click listener reads positions from this.labelList. An "all" entry
                    // with an empty labelId is put first, then the selection moves back to it.
                    this.labelList.clear();

                    LogUtil.e("列表标签", labelList.toString());
                    Map<String, Object> map = new HashMap<>();
                    map.put("labelName", "全部");
                    map.put("labelId", "");
                    this.labelList.add(map);
                    this.labelList.addAll(labelList);
                    labelAdapter.setSelectedPosition(0);
                    labelAdapter.notifyDataSetChanged();
                } else {
                    // Hides the label section when the reply carries no labels.
                    labelGrid.setVisibility(View.GONE);
                    labelTitle.setVisibility(View.GONE);
                }
            } else {
                labelGrid.setVisibility(View.GONE);
                labelTitle.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.showToast("很遗憾，搜索出错了~");
        }
    }

    /**
     * The dialog is created once and reused. It is cancelable, so the user can close it before a
     * reply arrives, and it is shown only when not already showing.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
            loadingDialog.setTitle("正在玩命加载中...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    /**
     * Handles flag 3, the first page after a type or label click, by replacing the adapter's data.
     * An empty result shows a toast and keeps the previous list on screen, but load-more is
     * already switched off.
     */
    private void handleSetResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> data;
            if (response.getList() == null) {
                data = new ArrayList<>();
            } else {
                data = response.getList();
            }
            refreshLayout.setEnableLoadmore(data.size() >= 18);
            refreshLayout.setAutoLoadMore(data.size() >= 18);
            if (data.size() == 0) {
                ToastUtil.showToast("该类别没有视频数据，试试别的标签吧~");
                return;
            }
            if (videoAdapter != null) {
                videoAdapter.setmData(data);
            }
        } else {
            ToastUtil.showToast("很遗憾，搜索出错了~");
        }

    }


    /**
     * Finds the views and applies fixed settings. It returns early when the fragment is not
     * attached to a context, which leaves every view field null.
     */
    private void initView(View rootView) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        headLayout = rootView.findViewById(R.id.rl_layout_head);
        returnButton = rootView.findViewById(R.id.iv_return);
        TextView title = rootView.findViewById(R.id.tv_title);
        todoButton = rootView.findViewById(R.id.tv_todo);
        searchLayout = rootView.findViewById(R.id.ll_tosearch_video);
        recyclerView = rootView.findViewById(R.id.rv_select_video_all);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        // The header is inflated on its own and is added to the adapter only in handleInitData, so
        // the filter grids scroll with the list.
        headView = View.inflate(context, R.layout.item_head_task_more_video, null);
        specialGrid = headView.findViewById(R.id.gv_special);
        labelGrid = headView.findViewById(R.id.gv_label);
        labelTitle = headView.findViewById(R.id.tv_label);

        title.setText("设置比赛视频");
        todoButton.setText("下一步");
        // Dark text means at least one video is already chosen; grey means the Next step will
        // refuse.
        if (TaskSelectVideoUtil.videoList.size() > 0) {
            todoButton.setTextColor(getResources().getColor(R.color.black_000832));
        } else {
            todoButton.setTextColor(getResources().getColor(R.color.gray_cf));
        }
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turns off the cross-fade when an item changes, so redrawing checked states after
        // selection events does not animate each card.
        animator.setSupportsChangeAnimations(false);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Video items, and items with an empty type, open the preview player with "/Video" removed
     * from the URL. Album items ask the host activity to show the album's contents. The cast
     * requires the host to be CompetitionVideoSelectMainActivity.
     */
    private void onItemSelected(String type, String videoUrl, String typeId) {
        if (getActivity() == null) {
            return;
        }
        if ("video".equals(type) || "".equals(type)) {
            LogUtil.e("videoUrl", videoUrl);
            if (!TextUtils.isEmpty(videoUrl)) {
                videoUrl = videoUrl.replace("/Video", "");
                startActivity(MediaPlayerActivity.createIntent(getContext(), videoUrl, "NETWORK_VIDEO", -1));
            } else {
                ToastUtil.showToast("预览视频失败~");
            }
        } else if ("set".equals(type)) {
            ((CompetitionVideoSelectMainActivity) getActivity()).showSpecialFragment(typeId, 1);
        }
    }

    public static DubSelectFragment newInstance() {
        DubSelectFragment fragment = new DubSelectFragment();
        return fragment;
    }

    /**
     * Needs dataList to be set already, since handleInitData calls this right after filling it.
     */
    private void initRecyclerView() {
        refreshLayout.setEnableLoadmore(dataList.size() >= 18);
        refreshLayout.setAutoLoadMore(dataList.size() >= 18);
        videoAdapter = new DubVideoSelectRcvAdapter(getContext(), dataList, 1);

        recyclerView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // The header, view type 111, spans both columns; every other item takes one column, giving
        // two cards per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount;
                int viewType = videoAdapter.getItemViewType(position);
                // 类型为111的条目占满整行
                if (viewType == 111) {
                    spanCount = layoutManager.getSpanCount();
                } else {
                    spanCount = 1;
                }
                return spanCount;
            }
        });
        // Works out type and id from each item's keys. An explicit "type" wins; otherwise videoId
        // means "video" and setId means "set". For example, {setId: 7} with no type gives type
        // "set" and id "7".
        videoAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                List<Map<String, Object>> list = videoAdapter.getData();
                String videoUrl = "";
                if (list.get(position).containsKey("videoPath")) {
                    videoUrl = list.get(position).get("videoPath").toString();
                }
                String type = "";
                if (list.get(position).get("type") != null) {
                    type = list.get(position).get("type").toString();
                } else if (list.get(position).get("videoId") != null) {
                    type = "video";
                } else if (list.get(position).get("setId") != null) {
                    type = "set";
                }
                String id = "";
                if (list.get(position).get("id") != null) {
                    id = list.get(position).get("id").toString();
                } else if (list.get(position).get("setId") != null) {
                    id = list.get(position).get("setId").toString();
                }
                onItemSelected(type, videoUrl, id);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
    }

    /**
     * Handles flag 5. It acts only while dataList is null, so only the first reply builds the
     * adapters, label list, type list and header; later replies are ignored. It returns early when
     * detached.
     */
    private synchronized void handleInitData(String result) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ApiResponse response = new ApiResponse(result);
        if (dataList == null) {
            if (response.getList() == null) {
                dataList = new ArrayList<>();
            } else {
                dataList = response.getList();
            }
            initRecyclerView();
            labelList = new ArrayList<>();
            List<Map<String, Object>> labels;
            // The "all" entry at position 0 carries an empty labelId, so choosing it removes the
            // label filter from later requests.
            Map<String, Object> map = new HashMap<>();
            map.put("labelName", "全部");
            map.put("labelId", "");
            labelList.add(map);
            if (response.get("labelList") == null) {
                labels = new ArrayList<>();
            } else {
                labels = (List) response.get("labelList");
            }
            labelList.addAll(labels);
            labelGrid.setVisibility(View.VISIBLE);
            labelTitle.setVisibility(View.VISIBLE);
            labelAdapter = new SelectTagAdapter(context, labelList, "label");
            labelGrid.setAdapter(labelAdapter);
            // The type list is fixed and built locally with two entries: albums ("set") and single
            // videos ("video").
            typeList = new ArrayList<>();
            if (typeList.size() == 0) {
                for (int i = 0; i < 2; i++) {
                    Map<String, Object> type = new HashMap<>();
                    if (i == 0) {
                        type.put("typeName", "专辑");
                        type.put("typeId", "set");
                    } else {
                        type.put("typeName", "单个视频");
                        type.put("typeId", "video");
                    }
                    typeList.add(type);
                }
            }
            typeAdapter = new SelectTagAdapter(context, typeList, "type");
            specialGrid.setAdapter(typeAdapter);
            typeAdapter.setSelectedPosition(0);
            // Changing the type restarts paging at page 1 and marks any in-flight load-more for
            // dropping. The reply is routed to handleSetResult with the dialog shown. The current
            // labelId is kept.
            typeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    typeAdapter.setSelectedPosition(position);
                    typeAdapter.notifyDataSetChanged();
                    if (typeList != null) {
                        Map<String, Object> map = typeList.get(position);
                        typeId = map.containsKey("typeId") ? map.get("typeId").toString() : "";
                        pageNo = 1;
                        dropNextPage = isLoadingMore;
                        requestVideos(pageNo, 18, typeId, labelId, "", "", null, false, 3, true);
                    }
                }
            });
            // Same restart as a type click, but it keeps typeId and changes labelId to the clicked
            // entry's value.
            labelAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    labelAdapter.setSelectedPosition(position);
                    labelAdapter.notifyDataSetChanged();

                    Map<String, Object> map = DubSelectFragment.this.labelList.get(position);
                    labelId = map.containsKey("labelId") ? map.get("labelId").toString() : "";
                    pageNo = 1;
                    dropNextPage = isLoadingMore;
                    requestVideos(pageNo, 18, typeId, labelId, "", "", null, false, 3, true);
                }
            });
            videoAdapter.setHeader(headView);
            // Cleared to match the preselected "all" label, so load-more pages requested from here
            // on carry no labelId.
            labelId = "";
        }

    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_return:
                getActivity().finish();
                break;
            case R.id.ll_tosearch_video:
                ((CompetitionVideoSelectMainActivity) getActivity()).showSearchFragment();
                break;
            case R.id.tv_todo:
                if (TaskSelectVideoUtil.videoList.size() == 0) {
                    ToastUtil.showToast("还没选择有视频，请先选择~");
                } else {
                    VideoSelectComfirmActivity.start(getContext());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.c().q(this);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("onCreateView");
        // The root view is built once and returned again on later calls, so the views are not
        // re-inflated and the first request is not sent a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_select, container, false);
            initView(rootView);
            setListeners();
            // First load: 18 rows of the default type with no label, shown with the dialog and
            // routed to handleInitData by flag 5.
            requestVideos(pageNo, 18, typeId, null, null, null, null, true, 5, true);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.c().u(this);
    }

    /**
     * Runs on the main thread because of the annotation. Action 1 only updates the Next button,
     * action 4 clears every check mark before redrawing, and any other action just redraws the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        if (event.getAction() != 1) {
            if (videoAdapter != null) {
                if (event.getAction() == 4) {
                    videoAdapter.clearChecked();
                }
                videoAdapter.notifyDataSetChanged();
            }
        }
        // Recomputed on every event, since the event may have added or removed the last chosen
        // video.
        if (TaskSelectVideoUtil.videoList.size() > 0) {
            todoButton.setTextColor(getResources().getColor(R.color.black_000832));
        } else {
            todoButton.setTextColor(getResources().getColor(R.color.gray_cf));
        }
    }
}
