/*
 * Shows one competition's dubbed works as a two-column grid, paged from the groupDubList endpoint
 * 16 rows at a time. Arguments from newInstance are read in onCreate. Four events set currentPage
 * and call sendRequest: the first onResume, a pull-to-refresh, a load-more, and a sortData call
 * with a new sort value. The reply reaches handler, which clears the loading dialog and refresh
 * animations before setData builds or fills the adapter. These paths share currentPage, sort and
 * isRefresh, and a failed page is rolled back so the next load-more asks for it again.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.fragment;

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
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionUserSearchActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionDubWorkRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class CompetitionGroupWorkFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private FrameLayout fl_parent;
    private RecyclerView rcv;
    private CompetitionDubWorkRcvAdapter adapter;
    private TwinklingRefreshLayout refresh;
    private LoadingMoreDialog2 dialog2;
    private LinearLayout ll_to_search;

    private String competitionId;
    private String groupId;
    private String judgeRule;
    private String status;
    /**
     * True only while a pull-to-refresh request is in flight; it keeps the blocking dialog hidden
     * because the refresh header already shows progress, and handler or a send failure clears it.
     */
    private boolean isRefresh;

    /**
     * Page size sent as pagerows; a reply with fewer rows than this is taken as the last page.
     */
    private static final int PAGE_ROWS = 16;
    /**
     * Message what value that handler matches to a groupDubList reply.
     */
    private static final int GROUP_DUB_LIST = 1;

    /**
     * One-based page number; load-more raises it before sending and failures lower it back, never
     * below 1.
     */
    private int currentPage = 1;
    /**
     * Empty means no sort key is sent; sortData replaces it.
     */
    private String sort = "";



    private void initView() {
        fl_parent = rootView.findViewById(R.id.fl_parent);
        rcv = rootView.findViewById(R.id.rcv);
        refresh = rootView.findViewById(R.id.refresh);
        ll_to_search = rootView.findViewById(R.id.ll_to_search);
    }

    /**
     * Stores the four values under the same keys that onCreate reads back from the arguments
     * Bundle.
     */
    public static CompetitionGroupWorkFragment newInstance( String competitionId,String groupId,
                                                            String judgeRule, String status) {
        CompetitionGroupWorkFragment fragment = new CompetitionGroupWorkFragment();
        Bundle args = new Bundle();
        args.putString("competitionId", competitionId);
        args.putString("status", status);
        args.putString("groupId", groupId);
        args.putString("judgeRule", judgeRule);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the groupDubList request from the token, current time, competition and paging values,
     * adding groupId and sort only when they are non-empty; the reply is delivered to handler as
     * GROUP_DUB_LIST.
     */
    private void sendRequest() {
        // The dialog appears only for a first-page load that is not a pull-to-refresh, e.g. the
        // first onResume or a sort change; load-more pages rely on the footer instead.
        if (currentPage == 1) {
            if (!isRefresh) {
                showLoadingDialog(true, "加载中，请稍等...");
            }
        }
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (!TextUtils.isEmpty(groupId)){
                store.putPojo("groupId",groupId);
            }
            if (!TextUtils.isEmpty(sort)) {
                store.putPojo("sort", sort);
            }
            store.putPojo("competitionId",competitionId);
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/groupDubList", handler, GROUP_DUB_LIST, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
            isRefresh = false;
        }
    }

    /**
     * Every message first ends all progress UI so nothing keeps spinning, and only then dispatches
     * on what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            showLoadingDialog(false, "");
            if (refresh != null) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            isRefresh = false;
            switch (msg.what) {
                case GROUP_DUB_LIST:
                    setData(msg.obj.toString());
                    break;
                // Value 0 shows the network error toast and undoes a load-more increment so the
                // same page is asked again; e.g. page 3 failing leaves currentPage at 2.
                case 0:
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };

    /**
     * On success, page 1 builds or replaces the list and later pages append; on any other code the
     * page number is rolled back. Returns early if the fragment no longer has a context.
     */
    private void setData(String result) {
        if (getContext() == null) {
            return;
        }
        JsonStore js = new JsonStore(result);
        String rtCode = js.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            List datas = js.getOutList();
            if (currentPage == 1) {
                // The adapter, layout manager and spacing decoration are set up only once; adding
                // the decoration again on every refresh would stack the spacing.
                if (adapter == null) {
                    adapter = new CompetitionDubWorkRcvAdapter(getContext(), datas);
                    adapter.setEmptyView(datas == null || datas.isEmpty());
                    adapter.setCompetitionId(competitionId);
                    adapter.setStatus(status);
                    rcv.setHasFixedSize(true);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Empty, load-more and no-more-content rows fill the whole width
                            if (adapter.getItemViewType(position) == 111 || adapter.getItemViewType(position) == 222 || adapter.getItemViewType(position) == 333) {
                                return 2;
                            }
                            return 1;
                        }
                    });
                    rcv.setLayoutManager(gridLayoutManager);
                    // A gap of 14 dp, converted to pixels, for the two columns.
                    rcv.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(getContext(), 14.0F), true));
                    rcv.setAdapter(adapter);
                } else {
                    // On a refresh or new sort, the same adapter receives the new first page and
                    // the empty flag.
                    adapter.setEmptyView(datas == null || datas.isEmpty());
                    adapter.setmData(datas);
                }
            } else {
                if (adapter != null && datas != null) {
                    adapter.addAll(datas);
                }
            }
            // Load-more stays on only when a full page arrived: 16 rows enables it, while 10 rows
            // means the end was reached and turns it off.
            int pageRows = (datas == null ? 0 : datas.size());
            refresh.setEnableLoadmore(pageRows>=PAGE_ROWS);
            refresh.setAutoLoadMore(pageRows>=PAGE_ROWS);
        } else if (JsonStore.code0003.equals(rtCode)) {
            if (currentPage > 1) currentPage--;
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            if (currentPage > 1) currentPage--;
            String rtNote = js.getRtNote();
            ToastUtil.showLongToast(rtNote);
        }
    }

    private void setListener() {
        ll_to_search.setOnClickListener(this);
        // Both callbacks share currentPage with handler and setData, which undo the increment if
        // the page fails.
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                // Marks the request as a pull-to-refresh so sendRequest skips the dialog.
                isRefresh = true;
                sendRequest();
            }
        });

    }

    /**
     * Shows or hides the shared dialog, creating it lazily on first use, and does nothing once the
     * fragment is detached. An empty msg keeps the current title.
     */
    private void showLoadingDialog(boolean isShow, String msg) {
        if (isDetached()) {
            return;
        }
        if (dialog2 == null) {
            dialog2 = new LoadingMoreDialog2(getContext(), R.style.dialog);
            dialog2.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(msg)) {
                dialog2.setTitle(msg);
            }
            // Prevents a second show call when first-page requests overlap.
            if (!dialog2.isShowing()) {
                dialog2.show();
            }
        } else {
            dialog2.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null){
            competitionId = arguments.getString("competitionId");
            status =  arguments.getString("status");
            groupId = arguments.getString("groupId");
            judgeRule = arguments.getString("judgeRule");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired once, and the same rootView is returned on later calls,
        // so listeners are not registered twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_competition_group_work, container);
            initView();
            setListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running refresh or load-more animation when the fragment is destroyed.
        if (refresh != null){
            refresh.finishRefreshing();
            refresh.finishLoadmore();
        }
    }

    /**
     * Lets only the first onResume load data; later resumes keep the current list.
     */
    private boolean isFirst = true;
    @Override
    public void onResume() {
        super.onResume();
        if (isFirst){
            isFirst = false;
            sendRequest();
        }
    }

    /**
     * Reloads from page 1 only when sort differs from the stored value; an equal value sends
     * nothing. sort must not be null because equals is called on it. Either sortType branch takes
     * the same steps.
     */
    public void sortData(int sortType, String sort) {
        if (sortType == 1) {
            if (!sort.equals(this.sort)) {
                this.sort = sort;
                currentPage = 1;
                sendRequest();
            }
        }else{
            if (!sort.equals(this.sort)) {
                this.sort = sort;
                currentPage = 1;
                sendRequest();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_to_search:
                CompetitionUserSearchActivity.start(getContext(),competitionId,status);
                break;
        }
    }
}
