/*
 * Shows a paged two-column grid of dubbing works for one competition, optionally narrowed by group
 * and ordered by a sort key, with 16 rows per page. loadData posts the request, and the reply
 * comes back through handler. The handler hides the loading UI and clears isLoading, then either
 * parses the body or rolls pageNo back and shows an error toast. parseResponse creates the adapter
 * and grid on the first successful page 1, replaces the data on later page-1 loads, and appends
 * for higher pages. pageNo is shared by pull-to-refresh, load-more and changeSort, and every
 * failure path undoes a load-more increment so the same page is asked for again.
 */
package com.melnelix.peiyinkuangjapanese.competition.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.competition.activity.CompetitionUserSearchActivity;
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionDubWorkRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

/**
 * 比赛分组作品
 */
public class CompetitionGroupWorkFragment extends BaseFragment implements View.OnClickListener {

    /**视图*/
    private View contentView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private LinearLayout searchLayout;


    /**参数*/
    private String competitionId, status, groupId;

    /**
     * Set to true only by pull-to-refresh so that loadData skips the blocking dialog while the
     * refresh header is already showing. It is cleared when a reply arrives or sending throws.
     */
    private boolean isLoading;
    /**
     * Makes the first fetch wait for the first onResume; later resumes don't reload.
     */
    private boolean firstLoad = true;

    private LoadingMoreDialog2 loadingDialog;

    /**作品列表*/
    private CompetitionDubWorkRcvAdapter workAdapter;
    /**
     * One-based page index. Load-more increments it before sending. If the load of page 3 fails,
     * it drops back to 2, so the next load-more asks for page 3 again.
     */
    private int pageNo = 1;
    /**
     * An empty key means no "sort" parameter is sent.
     */
    private String sortKey = "";

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoadingDialog(false, "");
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            isLoading = false;
            switch (msg.what) {
                case 1:
                    parseResponse(msg.obj.toString());
                    break;
                // Network failure: the guard keeps pageNo at 1 or above.
                case 0:
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };


    /**
     * @param competitionId 比赛id
     * @return 本fragment
     */
    public static CompetitionGroupWorkFragment newInstance(String competitionId, String groupId, String judgeRule, String status) {
        // Arguments travel in the Bundle so that onCreate can read them back; the key strings must
        // match in both places.
        CompetitionGroupWorkFragment fragment = new CompetitionGroupWorkFragment();
        Bundle args = new Bundle();
        args.putString("competitionId", competitionId);
        args.putString("status", status);
        args.putString("groupId", groupId);
        args.putString("judgeRule", judgeRule);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            competitionId = bundle.getString("competitionId");
            status = bundle.getString("status");
            groupId = bundle.getString("groupId");
            String judgeRule = bundle.getString("judgeRule");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the fragment's view is recreated, so
        // views are looked up and listeners attached only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_competition_group_work, container, false);
            initView();
            initListeners();
        }
        return contentView;
    }

    private void initView() {
        FrameLayout frameLayout = contentView.findViewById(R.id.fl_parent);
        recyclerView = contentView.findViewById(R.id.rcv);
        refreshLayout = contentView.findViewById(R.id.refresh);
        searchLayout = contentView.findViewById(R.id.ll_to_search);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            firstLoad = false;
            loadData();
        }
    }

    private void loadData() {
        // The dialog appears only for a first-page load that is not a pull-to-refresh. Load-more
        // pages rely on the refresh layout's footer instead.
        if (pageNo == 1 && !isLoading) {
            showLoadingDialog(true, "加载中，请稍等...");
        }
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            // groupId and sort are optional and are sent only when non-empty. competitionId and
            // paging are always sent.
            if (!TextUtils.isEmpty(groupId)) {
                response.put("groupId", groupId);
            }
            if (!TextUtils.isEmpty(sortKey)) {
                response.put("sort", sortKey);
            }
            response.put("competitionId", competitionId);
            response.putInt("pageno", pageNo);
            response.putInt("pagerows", 16);
            // Tag 1 is the message code that handler routes to parseResponse.
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.example/api/app/v1/dubCompetition/groupDubList",
                    handler, 1, getCurrTag());
        } catch (Exception e) {
            // The send failed before any reply, so the loading state is undone here because the
            // handler will never run for this call.
            e.printStackTrace();
            showLoadingDialog(false, "");
            isLoading = false;
        }
    }

    private void parseResponse(String result) {
        // A reply that arrives after the fragment has lost its context is dropped.
        if (getContext() == null) {
            return;
        }
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            List list = response.getList();
            // The grid, spacing decoration and adapter are set up only when the adapter is first
            // created, so repeated page-1 loads don't stack decorations.
            if (pageNo == 1) {
                if (workAdapter == null) {
                    workAdapter = new CompetitionDubWorkRcvAdapter(getContext(), list);
                    workAdapter.setEmptyView(list == null || list.isEmpty());
                    workAdapter.setCompetitionId(competitionId);
                    workAdapter.setStatus(status);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // 111、222、333 类型的条目占满一行
                            if (workAdapter.getItemViewType(position) == 111
                            || workAdapter.getItemViewType(position) == 222
                            || workAdapter.getItemViewType(position) == 333) {
                                // Every other view type takes one of the two columns.
                                return 2;
                            }
                            return 1;
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(getContext(), 14), true));
                    recyclerView.setAdapter(workAdapter);
                } else {
                    workAdapter.setEmptyView(list == null || list.isEmpty());
                    workAdapter.setmData(list);
                }
            } else if (workAdapter != null) {
                workAdapter.addAll(list);
            }
            // Load-more stays enabled only while a page comes back full. A page of 16 rows implies
            // there may be more, while 15 rows or a null list ends paging.
            refreshLayout.setEnableLoadmore(list != null && list.size() >= 16);
            refreshLayout.setAutoLoadMore(list != null && list.size() >= 16);
        } else if (ApiResponse.NEED_LOGIN.equals(response.getCode())) {
            // A login-required reply also undoes the load-more increment before the login popup
            // opens, anchored on the grid.
            if (pageNo > 1) pageNo--;
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(recyclerView);
        } else {
            if (pageNo > 1) pageNo--;
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void initListeners() {
        searchLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                loadData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                isLoading = true;
                loadData();
            }
        });
    }

    private void showLoadingDialog(boolean isShow, String hint) {
        // A detached fragment may have no context for building the dialog, so nothing is done.
        if (isDetached()) {
            return;
        }
        // The dialog is created lazily with a default title. A non-empty hint replaces that title,
        // and show is skipped when the dialog is already visible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(hint))
                loadingDialog.setTitle(hint);
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * @param sortType 排序分类
     * @param key 排序类型
     */
    public void changeSort(int sortType, String key) {
        // A reload from page 1 starts only when the key changes, so picking the current sort again
        // sends no request. Both sortType paths do the same thing.
        if (sortType == 1) {
            if (!key.equals(sortKey)) {
                sortKey = key;
                pageNo = 1;
                loadData();
            }
        } else {
            if (!key.equals(sortKey)) {
                sortKey = key;
                pageNo = 1;
                loadData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search row is handled; it opens the user search for this competition and
        // status.
        switch (v.getId()) {
            case R.id.ll_to_search:
                //跳转至搜索
                CompetitionUserSearchActivity.start(getContext(), competitionId, status);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These are the same two calls the handler makes after each reply, here made when the
        // fragment is destroyed.
        if (refreshLayout != null) {
            refreshLayout.s();
            refreshLayout.r();
        }
    }
}
