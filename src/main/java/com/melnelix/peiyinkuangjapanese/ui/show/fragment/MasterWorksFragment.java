/*
 * Shows a paged vertical list of dubbing works with a follow button on each row, and loads the
 * first page only when the page is first shown. sendRequest posts the current page, and handler
 * stops the spinners for every message and routes list replies to setData. setData builds the
 * adapter on page 1, replaces the data on refresh, or appends on later pages. A PageLoadingView
 * covers the list until the first page settles; it is then removed and nulled, so the null checks
 * below skip it once it is gone. Follow taps share the index field with handler.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.MasterDubRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class MasterWorksFragment extends ViewPagerFragment {

    /**
     * Rows per page. A reply with fewer rows switches load-more off.
     */
    private static final int pagerows = 14;
    /**
     * Message code for list replies. The codes 0 and -1 are the failure cases handled in handler.
     */
    private static final int SELECT_HOT_DUB_LIST = 1;
    private static final int ADD_ATTENTION = 7;


    private PageLoadingView loadingView;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rcv;

    private MasterDubRcvAdapter adapter;
    /**
     * Position of the last follow tap. It is stored before the follow request is sent and read
     * when that reply arrives.
     */
    private int index;
    /**
     * Page sent as pageno. Load-more advances it, refresh and reload reset it to 1, and it steps
     * back when a later page fails.
     */
    private int currentPage = 1;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The spinners are stopped before dispatch, so every reply, follow replies included,
            // ends a pending refresh or load-more.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what){
                case SELECT_HOT_DUB_LIST:
                    if (msg.obj != null) {
                        setData(msg.obj.toString());
                    } else {
                        // A null body undoes the load-more increment. For example, a failed page 3
                        // sets currentPage back to 2, so the next load-more asks for page 3 again.
                        // Page 1 is never lowered.
                        if (currentPage > 1) currentPage--;
                        ToastUtil.showToast(R.string.data_load_error);
                    }
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case ADD_ATTENTION:
                    JsonStore json = new JsonStore(msg.obj.toString());
                    if ("0000".equals(json.getRtCode())) {
                        // Flips the tapped row's isFollow between "0" and "1". The label below is
                        // chosen from the value read before the flip.
                        Map<String,Object> map  = adapter.getData().get(index);
                        String isFollow = String.valueOf(map.get("isFollow"));
                        if("0".equals(isFollow)){
                            map.put("isFollow","1");
                        }else if("1".equals(isFollow)){
                            map.put("isFollow","0");
                        }

                         // Only a row that is laid out on screen has a holder here. Other rows get
                         // only the map change.
                         RecyclerView.ViewHolder holder = rcv.findViewHolderForAdapterPosition(index);
                         if(holder instanceof MasterDubRcvAdapter.ViewHolder){
                             MasterDubRcvAdapter.ViewHolder viewHolder = ((MasterDubRcvAdapter.ViewHolder) holder);
                             if ("0".equals(isFollow)) {
                                 viewHolder.tv_follow.setText("+关注");
                                 viewHolder.tv_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                             } else if ("1".equals(isFollow)) {
                                 viewHolder.tv_follow.setText("已关注");
                                 viewHolder.tv_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                             }
                         }
                    } else if (JsonStore.code0003.equals(json.getRtCode())) {
                        ToastUtil.show(getActivity(), R.string.user_permission_error);

                    }
                    break;
                // This failure also rolls back the page, then passes loadingView and msg.arg1 to
                // NetRequestFailManager. loadingView is already null here once the first page has
                // loaded.
                case -1:
                    if (currentPage > 1) currentPage--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    private boolean isFirst = true;

    @Override
    protected void onFragmentVisibleChange(boolean bIsVisible) {
        super.onFragmentVisibleChange(bIsVisible);
        // Loads lazily: only the first time the page becomes visible triggers a request.
        if(isFirst && bIsVisible){
            sendRequest();
            isFirst = false;
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inherited and reused, so the views and listeners are set up once and later
        // calls return the same tree.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_master_works,container,false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    private void initView(View rootView) {
        // The loading view is added to fl_parent and starts animating at once. It must exist
        // before setListener runs, because setListener registers its reload callback.
        loadingView = new PageLoadingView(getContext());
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);

        rcv = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
    }

    /**
     * The body carries the page values, the token only when signed in, and the current time. The
     * reply goes to handler as SELECT_HOT_DUB_LIST, and exceptions are printed and swallowed.
     */
    private void sendRequest() {
        try {
            JsonStore store = new JsonStore();
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", pagerows);
            final String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                store.putPojo("token", token);
            }
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(),
                    "https://api.dubbing.example/api/app/v1/vshow/selectHotDubList", handler, SELECT_HOT_DUB_LIST, true,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setData(String json) {
        // Returns early once the fragment has no context, because the adapter and layout manager
        // need one.
        if (getContext() == null) return;
        JsonStore jsonStore  = new JsonStore(json);
        if ("0000".equals(jsonStore.getRtCode())) {
            List<Map<String, Object>> list = jsonStore.getOutList()==null? new ArrayList<Map<String, Object>>():jsonStore.getOutList();
            // Page 1 covers both the first load and a refresh. Later pages are appended.
            if (currentPage == 1) {
                if (adapter == null) {
                    adapter = new MasterDubRcvAdapter(getContext(), list);
                    adapter.setFollowListener(new OnItemClickListener2() {
                        @Override
                        public void onClick(String type, int pos) {
                            if(TextUtils.isEmpty(SettingUtil.getUserToken())){
                                new LoginPopupWindow(getContext()).show(rcv);
                               return;
                            }else if(type.equals(SettingUtil.getUserId())){
                               return;
                            }
                            index = pos;
                            DubRequests.focusUserSimple(handler,type,ADD_ATTENTION);
                        }
                    });
                    // The list is set up once, with the first adapter. The 14 dp spacing
                    // decoration is only added on API 21 and above.
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(getContext()));
                    if (Build.VERSION.SDK_INT >= 21){
                        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 14), false, true));
                    }
                    rcv.setAdapter(adapter);
                    // An empty first page turns the loading view into a no-content message instead
                    // of removing it.
                    if(list.isEmpty()){
                        if(loadingView!=null){
                            loadingView.showNoContentView(true,-1,"暂无作品");
                        }else{
                            stopPageLoading();
                        }
                    }else{
                        stopPageLoading();
                    }
                } else {
                    // A refresh replaces all rows and clears any loading view left over.
                    adapter.setmData(list);
                    stopPageLoading();
                }
            } else {
                // Later pages are appended to the rows already shown.
                adapter.addAll(list);
                stopPageLoading();
            }
            // Load-more, and its automatic trigger at the list end, stay on only while replies
            // come back full. A reply of 14 rows keeps them on; 9 rows turns them off until a
            // later full page turns them back on.
            if(refreshLayout!=null){
                refreshLayout.setEnableLoadmore(list.size() >= pagerows);
                refreshLayout.setAutoLoadMore(list.size() >= pagerows);
            }
        } else {
            // A return code other than "0000" rolls back a load-more page and shows the retry
            // state on the loading view if it is still present.
            if (currentPage > 1) currentPage--;
            if(loadingView!=null){
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * The body runs once: it detaches the loading view from fl_parent and nulls the field, so
     * later calls do nothing. It needs the fragment's view to exist, since it looks up fl_parent
     * through getView().
     */
    private void stopPageLoading() {
        if(loadingView!=null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) getView().findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The next page is requested after the increment. A failure undoes the increment
                // in handler or setData.
                currentPage+=1;
                sendRequest();
            }


            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendRequest();
            }

        });

        // Reloading from the error or empty state starts again at page 1.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                currentPage=1;
                sendRequest();
            }
        });
    }
}
