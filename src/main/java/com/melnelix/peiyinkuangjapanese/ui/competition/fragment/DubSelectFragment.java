/*
 * Lets the user browse videos and albums in a two-column grid, filter them by type and label, page
 * through them, preview a single video or open an album, and move to the next step once the shared
 * selection list is non-empty. Every server query goes through setRequeryInfo, which posts a JSON
 * search tagged with a response code. The Handler dispatches each reply by that code to
 * setFirstData, setNextPage or the filter handlers, after closing the loading dialog and both
 * refresh animations. The fields currentPage, isLoading, dropNextPage, special and labelId carry
 * paging and filter state between the click listeners and these reply handlers, while selection
 * changes arrive through EventBus.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.fragment;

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
import com.melnelix.peiyinkuangjapanese.txIM.adapter.SearchTypeAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.VideoSelectComfirmActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.DubVideoSelectRcvAdapter;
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

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

import app.store.JsonStore;

public class DubSelectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and cached, so when the view is created again the list is kept and the first
     * query is not repeated.
     */
    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    private ImageView iv_return;
    private TextView tv_todo;
    private RecyclerView rv_select_video_all;
    private DubVideoSelectRcvAdapter rvAdapter;
    private LinearLayout ll_tosearch_video;
    private RelativeLayout rl_layout_head;

	/**
	 * Header row holding the type and label grids; it is inflated in initView but only attached to
	 * the adapter once the first reply has been handled.
	 */
	private View headView;
    private NotScrollGridView gvSpecial, gvLabel;

    //标签及其adapter
    private List<Map<String, Object>> labelList;
    private SearchTypeAdapter labelAdapter;

    //顶部全部：作品集、单个作品adapter
    private List<Map<String, Object>> specialList;
    private SearchTypeAdapter typeLAdapter;
    private TextView tvLabel;

    /**
     * Stays null until the first reply, and setFirstData uses that null as its once-only guard.
     */
    private List<Map<String, Object>> mList;
    private LoadingMoreDialog2 dialog;

    /**
     * Response codes passed to setRequeryInfo and matched on msg.what in the handler, where 0 is
     * the error case.
     */
    private static final int SHOW_FIRST_SEARCH = 5;
    private static final int NEXT_PAGE = 4;
    private static final int SHOW_OTHER_SEARCH = 3;
    private static final int SHOW_CHANGE_TYPE_SEARCH = 6;

    private static final int START_PAGE = 1;
    /**
     * Page last requested; load-more raises it before sending, and error paths step it back.
     */
    private int currentPage = START_PAGE;
    private static final String ORDER_DEFAULT = "";//默认排序
    private static final String LEVEL_ALL = "";//默认全部权限
    /**
     * Type filter sent as "type"; it starts at SET so the first query and the preselected first
     * type entry both mean albums.
     */
    private String special = SET;

    /**
     * Label filter sent as "labelId"; setFirstData resets it to empty, so load-more filters by
     * label only after the user picks one.
     */
    private String labelId = "1";
    /**
     * True while a load-more request is outstanding, which blocks further load-more calls.
     */
    private boolean isLoading = false;
    /**
     * Set when a filter change starts while a load-more is outstanding, so that page's late reply
     * is thrown away instead of being appended to the new list.
     */
    private boolean dropNextPage = false;
    /**
     * Page size; a reply with fewer rows than this is treated as the last page and turns load-more
     * off.
     */
    private static final int PAGE_ROWS = 18;

    /**
     * 默认定位到作品集
     */
    public static final String SET = "set";

    /**
     * Every reply, whatever its code, first closes the dialog and ends any refresh or load-more
     * animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancelLoadingMoreDialog();
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.data_load_error);
                    // Rolls back a failed load-more so the next attempt asks for the same page
                    // again: after currentPage went from 2 to 3 and that request failed, it
                    // returns to 2. A dropped page was already superseded by a filter reset to
                    // page 1, so the counter is left alone.
                    if (isLoading && !dropNextPage) {
                        currentPage--;
                    }
                    dropNextPage = false;
                    isLoading = false;
                    break;
                case NEXT_PAGE:
                    setNextPage(msg.obj.toString());
                    break;
                case SHOW_OTHER_SEARCH://其他搜索
                    showOtherSearch(msg.obj.toString());
                    break;
                case SHOW_FIRST_SEARCH:
                    setFirstData(msg.obj.toString());
                    break;
                case SHOW_CHANGE_TYPE_SEARCH:
                    showChangeTypeSearch(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 关闭正在玩命加载中
     */
    private void cancelLoadingMoreDialog() {
        if (dialog != null)
            dialog.dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered for the fragment's lifetime rather than the view's, so selection events keep
        // arriving until the matching unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("onCreateView");
        // Only the first creation builds the views and sends the initial query: page 1, the
        // current type, no label, queryData 0, with the dialog shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_select, container, false);
            initView(rootView);
            setListener();
            setRequeryInfo(currentPage, PAGE_ROWS, special, null, null, null, null, true, SHOW_FIRST_SEARCH, true);
        }
        return rootView;

    }

    private void initView(View v) {
        Context context = getContext();
        // Without a context nothing is bound and the view fields stay null.
        if (context == null)
            return;
        rl_layout_head = v.findViewById(R.id.rl_layout_head);
        iv_return = v.findViewById(R.id.iv_return);
        TextView t1 = v.findViewById(R.id.tv_title);
        tv_todo = v.findViewById(R.id.tv_todo);
        ll_tosearch_video = v.findViewById(R.id.ll_tosearch_video);
        rv_select_video_all = v.findViewById(R.id.rv_select_video_all);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);

        headView = View.inflate(context, R.layout.item_head_task_more_video, null);
		gvSpecial = headView.findViewById(R.id.gv_special);
        gvLabel = headView.findViewById(R.id.gv_label);
        tvLabel = headView.findViewById(R.id.tv_label);

        t1.setText("设置比赛视频");
        tv_todo.setText("下一步");
        // The next-step text is dark only when the shared selection list already holds videos,
        // grey otherwise.
        if (TaskSelectVideoUtil.videoList.size() > 0) {
            tv_todo.setTextColor(getResources().getColor(R.color.black_000832));
        } else {
            tv_todo.setTextColor(getResources().getColor(R.color.gray_cf));
        }
        ((SimpleItemAnimator)rv_select_video_all.getItemAnimator()).setSupportsChangeAnimations(false);
    }



    public static DubSelectFragment newInstance() {

        return new DubSelectFragment();
    }

    /**
     * Builds the grid once, over mList from the first reply. Load-more is enabled only when that
     * first page came back full: 18 rows enables it, 17 disables it.
     */
    private void setAdapter() {
        if (mList.size() >= PAGE_ROWS) {
            refreshLayout.setEnableLoadmore(true);
            refreshLayout.setAutoLoadMore(true);
        } else {
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setAutoLoadMore(false);
        }
        rvAdapter = new DubVideoSelectRcvAdapter(getContext(), mList, 1);
        rv_select_video_all.setHasFixedSize(true);
        final GridLayoutManager gridManager = new GridLayoutManager(getContext(), 2);
        // The header view type 111 spans both columns; every video or album cell takes one column.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
				// 头部占满整行
				if (rvAdapter.getItemViewType(position) == 111) {
					return gridManager.getSpanCount();
				} else {
					return 1;
				}
			}
		});
        rvAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Works out what was tapped from whichever keys the row carries. The type comes
                // from "type" if present, else "video" when videoId is set, else SET when setId is
                // set, else empty; the id comes from "id", else "setId". A row holding only setId
                // 7 yields type SET and id "7" and opens that album.
                List<Map<String, Object>> data = rvAdapter.getData();
                String videoUrl = "", id = "", type = "";
                videoUrl = data.get(position).containsKey("videoPath") ? data.get(position).get("videoPath").toString() : "";

                type = data.get(position).get("type") == null ?
                        (data.get(position).get("videoId") == null ?
                                (data.get(position).get("setId") == null ? "" : SET) : "video") :
                        data.get(position).get("type").toString();
                id = data.get(position).get("id") == null ?
                        (data.get(position).get("setId") == null ? "" : data.get(position).get("setId").toString()) :
                        data.get(position).get("id").toString();

                dealVideo(type, videoUrl, id);
            }
        });
        rv_select_video_all.setLayoutManager(gridManager);
        rv_select_video_all.setAdapter(rvAdapter);
    }

    private void setListener() {
        rl_layout_head.setOnClickListener(this);
        iv_return.setOnClickListener(this);
        tv_todo.setOnClickListener(this);
        ll_tosearch_video.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Only one load-more request may be in flight. The flag is cleared by setNextPage
                // or by an error reply.
                if (!isLoading) {
                    // currentPage is raised before sending so the error branch in the handler can
                    // step it back; the request keeps the current type and label filters and shows
                    // no dialog.
                    isLoading = true;
                    currentPage++;
                    setRequeryInfo(currentPage, PAGE_ROWS, special, labelId, null,
                            null, null, true, NEXT_PAGE, false);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);


            }
        });
    }

    /**
     * Acts only on the first reply; later SHOW_FIRST_SEARCH replies are ignored because mList is
     * then non-null. It shows the first page, then builds the label grid with a leading "全部" entry
     * whose empty labelId setRequeryInfo leaves out of the request, and a type grid with two
     * entries mapped to SET and "video".
     */
    private synchronized void setFirstData(String str) {
        Context context = getContext();
        if (context == null)
            return;
        JsonStore js = new JsonStore(str);
        if (mList == null) {
            // A missing outList becomes an empty list so that setAdapter can size-check it.
            mList = js.getOutList() == null ? new ArrayList<Map<String, Object>>() : js.getOutList();
            setAdapter();
            List<Map<String, Object>> labelMaps = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            map.put("labelName", "全部");
            map.put("labelId", "");
            labelList = labelMaps;
            labelList.add(map);
            List<Map<String, Object>> list = (List<Map<String, Object>>) (js.getPojoValue("labelList") == null ? new ArrayList<Map<String, Object>>() : js.getPojoValue("labelList"));
            labelList.addAll(list);
            gvLabel.setVisibility(View.VISIBLE);
            tvLabel.setVisibility(View.VISIBLE);
            labelAdapter = new SearchTypeAdapter(context, labelList, "label");
			gvLabel.setAdapter(labelAdapter);
            specialList = new ArrayList<>();
            if(specialList.size() == 0) {
                for(int i = 0; i < 2; i ++){
                    Map<String, Object> map2 = new HashMap<>();
                    if(i == 0){
                        map2.put("typeName", "专辑");
                        map2.put("typeId", SET);
                    }else{
                        map2.put("typeName", "单个视频");
                        map2.put("typeId", "video");
                    }
                    specialList.add(map2);
                }
            }
            typeLAdapter = new SearchTypeAdapter(context, specialList, "type");
            gvSpecial.setAdapter(typeLAdapter);
            // Preselects the album entry to match the initial value of special.
            typeLAdapter.setSelectedPosition(0);
            typeLAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    typeLAdapter.setSelectedPosition(position);
                    typeLAdapter.notifyDataSetChanged();
                    if (specialList == null)
                        return;
                    Map<String, Object> stringObjectMap = specialList.get(position);
                    // A missing typeId gives an empty type, which setRequeryInfo still sends.
                    special = stringObjectMap.containsKey("typeId") ? stringObjectMap.get("typeId").toString() : "";
                    currentPage = 1;
                    // Picking a type restarts at page 1 with queryData 1; if a load-more is
                    // outstanding, its reply is marked to be dropped, and isLoading stays true
                    // until that reply arrives.
                    dropNextPage = isLoading;
                    setRequeryInfo(currentPage, PAGE_ROWS,
                            special, labelId, "", "", null, false, SHOW_OTHER_SEARCH, true);
                }
            });
            labelAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    labelAdapter.setSelectedPosition(position);
                    labelAdapter.notifyDataSetChanged();
                    Map<String, Object> stringObjectMap = labelList.get(position);
                    // Choosing "全部" yields an empty labelId, so the next request carries no label
                    // filter.
                    labelId = stringObjectMap.containsKey("labelId") ? stringObjectMap.get("labelId").toString() : "";
                    currentPage = 1;
                    dropNextPage = isLoading;
                    setRequeryInfo(currentPage, PAGE_ROWS,
                            special, labelId, "", "", null, false, SHOW_OTHER_SEARCH, true);
                }
            });
            // The header is attached only now, after both grids have their adapters.
            rvAdapter.setHeader(headView);
            // Clears the initial label value so load-more requests from the first list carry no
            // label filter.
            labelId = "";
        }
    }

    /**
     * Appends one load-more page, or discards it if a filter change superseded it; every path
     * clears isLoading so that load-more can fire again.
     */
    private void setNextPage(String str) {
        if (dropNextPage) {
            dropNextPage = false;
            isLoading = false;
            return;
        }
        JsonStore js = new JsonStore(str);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            List<Map<String, Object>> list = js.getOutList() == null ? new ArrayList<Map<String, Object>>() : js.getOutList();
            if (list.size() > 0) {
                if (rvAdapter != null) {
                    rvAdapter.addAll(list);
                }
            } else {
                ToastUtil.showToast("没有更多数据了~");
            }
            // Load-more stays on only after a full page; a short page such as 5 rows is taken as
            // the end.
            if (list.size() >= PAGE_ROWS) {
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }
        } else {
            ToastUtil.showToast("分页加载失败~");
            // A failed page steps the counter back, never below the first page.
            if (currentPage > 1) currentPage--;
        }
        isLoading = false;
    }

    /**
     * @param currentPage 当前页
     * @param pagerows    每页获取数据多少
     * @param type        类型
     * @param labelId     标签id
     * @param level       等级
     * @param order       排序
     * @param keywords    名称
     * @param isFree      true时queryData为0，否则为1
     */
    private void setRequeryInfo(int currentPage, int pagerows, String type, String labelId, String level,
                         String order, String keywords, boolean isFree, int responseCode, boolean showDialog) {
        // Load-more passes false and shows no dialog; the first load and filter changes pass true.
        if (showDialog)
            showLoadingMoreDialog();
        try {
            // Paging values go in through putPageValue and filters through putPojo; a null or
            // empty label, level, order or keywords is left out entirely, so an empty labelId
            // means no label filter.
            JsonStore js = new JsonStore();
            js.putPageValue("pageno", currentPage);
            js.putPageValue("pagerows", pagerows);
            js.putPojo("type", type);
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (isFree) {
                js.putPojo("queryData", 0);
            } else {
                js.putPojo("queryData", 1);
            }
            if (!(labelId == null || "".equals(labelId)))
                js.putPojo("labelId", labelId);
            if (!(level == null || "".equals(level)))
                js.putPojo("level", level);
            if (!(order == null || "".equals(order)))
                js.putPojo("order", order);
            if (!(keywords == null || "".equals(keywords)))
                js.putPojo("name", keywords);
            // The reply is matched in handleMessage by responseCode, and the fragment tag from
            // getCurrTag goes along with the request.
            HttpUtil.sendPostEncode(js.toJson(), "https://api.dubbing.example/api/app/v1/vshow/search", handler, responseCode, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One dialog is created lazily and reused; show is skipped while it is already visible, so
     * repeated queries do not stack it.
     */
    private void showLoadingMoreDialog() {
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
            dialog.setTitle("正在玩命加载中...");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Replaces the grid with the reply's rows and rebuilds the label grid from the reply's
     * labelList. An empty result keeps the old rows and labels and only shows a toast. Labels are
     * cleared and refilled in the existing labelList field, "全部" first, and selection returns to
     * that entry, so labelAdapter is notified rather than rebuilt.
     */
    private void showChangeTypeSearch(String msg) {
        JsonStore js = new JsonStore(msg);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            List<Map<String, Object>> list = js.getOutList() == null ? new ArrayList<Map<String, Object>>() : js.getOutList();
            if (list.size() >= PAGE_ROWS) {
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }
            if (list.size() == 0) {
                ToastUtil.showToast("该分类没有视频数据，试试别的分类吧~");
                return;
            } else {
                if (rvAdapter != null) {
                    rvAdapter.setmData(list);
                }
            }

            List<Map<String, Object>> labelList = (List<Map<String, Object>>) (js.getPojoValue("labelList") == null ? new ArrayList<Map<String, Object>>() : js.getPojoValue("labelList"));
            // Hides the label grid and its title when the reply carries no labels.
            if (labelList == null || labelList.size() == 0) {
                gvLabel.setVisibility(View.GONE);
                tvLabel.setVisibility(View.GONE);
            } else {
                gvLabel.setVisibility(View.VISIBLE);
                tvLabel.setVisibility(View.VISIBLE);
                this.labelList.clear();
                LogUtil.e("列表标签", labelList.toString());
                Map<String, Object> map = new HashMap<>();
                map.put("labelName", "全部");
                map.put("labelId", "");
                this.labelList.add(map);
                this.labelList.addAll(labelList);

                labelAdapter.setSelectedPosition(0);
                labelAdapter.notifyDataSetChanged();
            }

        } else {
            ToastUtil.showToast("很遗憾，搜索出错了~");
        }
    }

    /**
     * Handles the reply to a type or label change: a non-empty page replaces the grid's rows,
     * while an empty one leaves the previous rows showing and only shows a toast. Load-more is
     * enabled only when the page is full.
     */
    private void showOtherSearch(String msg) {
        JsonStore js = new JsonStore(msg);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            List<Map<String, Object>> list = js.getOutList() == null ? new ArrayList<Map<String, Object>>() : js.getOutList();
            if (list.size() >= PAGE_ROWS) {
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }
            if (list.size() == 0) {
                ToastUtil.showToast("该类别没有视频数据，试试别的标签吧~");
            } else {
                if (rvAdapter != null) {
                    rvAdapter.setmData(list);
                }
            }
        } else {
            ToastUtil.showToast("很遗憾，搜索出错了~");
        }
    }

    @Override
    public void onClick(View v) {
        // The search button assumes the host is CompetitionVideoSelectMainActivity; the return
        // button closes the host.
        if (getActivity() == null)
            return;
        switch (v.getId()) {
            case R.id.iv_return:
                getActivity().finish();
                break;
            case R.id.ll_tosearch_video:
                ((CompetitionVideoSelectMainActivity) getActivity()).addSearchFragment();
                break;
            case R.id.tv_todo://下一步
                //如果videoList 为空 则提示
                if (TaskSelectVideoUtil.videoList.size() == 0) {
                    ToastUtil.showToast("还没选择有视频，请先选择~");
                } else {
                    VideoSelectComfirmActivity.start(getContext());
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//反注册EventBus
    }

    /**
     * Any action other than 1 redraws the grid so the check marks follow the shared selection, and
     * action 4 first calls clearIsChecked. The next-step colour is recomputed for every action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent obj) {
        if (obj.getAction() != 1
                && rvAdapter != null) {
            if(obj.getAction() == 4){
                rvAdapter.clearIsChecked();
            }
            rvAdapter.notifyDataSetChanged();
        }
        if (TaskSelectVideoUtil.videoList.size() > 0) {
            tv_todo.setTextColor(getResources().getColor(R.color.black_000832));
        } else {
            tv_todo.setTextColor(getResources().getColor(R.color.gray_cf));
        }
    }

    /**
     * Single videos, and rows whose type could not be derived, open a network preview after
     * "/Video" is removed from the path; an empty path only shows a toast. Albums open the host's
     * album fragment with the set id and 1, and any other type does nothing.
     */
    private void dealVideo(String type, String videoUrl, String id) {
        if(getActivity() == null)
            return;
        switch (type) {
            case "video":
            case "":
                LogUtil.e("videoUrl", videoUrl);
                if (!TextUtils.isEmpty(videoUrl)) {
                    videoUrl = videoUrl.replace("/Video", "");
                    startActivity(MediaPlayerActivity.createIntent(getContext(), videoUrl, "NETWORK_VIDEO",-1));
                } else {
                    ToastUtil.showToast("预览视频失败~");
                }
                break;

            case SET:
                ((CompetitionVideoSelectMainActivity) getActivity()).addSpecialFragment(id, 1);
                break;
        }

    }


}
