/*
 * Builds a tabbed pager of dub categories the first time the page becomes visible. On that first
 * visibility a loading view is laid over fl_parent and the category list is requested. The handler
 * routes the reply by message code. A successful JSON reply becomes one
 * UserNewDubListChildFragment per category, after a leading entry with an empty typeId. The
 * loading view is removed after any parsed reply and when the fragment is destroyed.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.peiyinkuangjapanese.utils.CacheUtils;
import com.melnelix.peiyinkuangjapanese.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import network.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserNewDubBaseFragment extends ViewPagerFragment {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private PageLoadingView loadingView;

    /**
     * Code 1 carries the JSON text in obj and is parsed, 0 shows a network-error toast, and -1
     * hands the loading view and arg1 to NetRequestFailManager; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:
                    parseDubTypes(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Called from the loading view's reload button; it repeats the same request without resetting
     * any state.
     */
    private void reloadData() {
        requestDubTypes();
    }

    private void requestDubTypes() {
        ActionRequests.getDubTypeList(handler, 1);
    }

    /**
     * Returns without doing anything when the fragment has no context, so a reply that arrives
     * after detaching is dropped. Only code "0000" counts as success. Tabs are built only when the
     * list has at least one entry, so an empty list leaves the pager without an adapter.
     */
    private void parseDubTypes(String json) {
        if (getContext() == null) {
            return;
        }
        ApiResponse response = new ApiResponse(json);
        if ("0000".equals(response.getCode())) {
            List list = response.getList();
            if (list != null && !list.isEmpty()) {
                Map<String, String> superMap = new HashMap<>();
                superMap.put("typeId", "");
                superMap.put("typeName", "全部");
                // The extra entry goes first, so it becomes tab 0. Its empty typeId makes the
                // child fragment send its request without a typeId field. Example: a reply with 3
                // types gives 4 tabs.
                list.add(0, superMap);

                ArrayList<Fragment> fragmentList = new ArrayList<>();
                ArrayList<String> titleList = new ArrayList<>();

                for (Object o : list) {
                    Map<?, ?> map = (Map<?, ?>) o;
                    // A missing key becomes an empty string rather than null, so the fragment and
                    // title lists stay the same length and in the same order.
                    String typeId = map.get("typeId") == null ? "" : map.get("typeId").toString();
                    String typeName = map.get("typeName") == null ? "" : map.get("typeName").toString();
                    fragmentList.add(UserNewDubListChildFragment.newInstance(typeId));
                    titleList.add(typeName);
                }

                ViewPagerFragmentStateAdapter pagerAdapter = new ViewPagerFragmentStateAdapter(getChildFragmentManager(), fragmentList, titleList);
                viewPager.setAdapter(pagerAdapter);
                // Must follow setAdapter so the tabs are built from the adapter's titles.
                tabLayout.setupWithViewPager(viewPager);
                viewPager.setOffscreenPageLimit(0);
            }
            // Cache the type list for one day if nothing is cached yet
            String string = CacheUtils.getInstance().getString(MD5Util.MD5("https://api.app.example/api/app/v1/vshow/selectDubTypeList"));
            if (TextUtils.isEmpty(string)) {
                CacheUtils.getInstance().put(MD5Util.MD5("https://api.app.example/api/app/v1/vshow/selectDubTypeList"), json, 24 * 60 * 60);
            }
        } else {
            ToastUtil.showToast(R.string.data_load_error);
        }
        // Runs after success and failure alike, so the overlay does not outlive a parsed reply.
        removeLoadingView();
    }

    private void bindReloadClick() {
        loadingView.setOnReLoadClickListener(() -> reloadData());
    }

    private void removeLoadingView() {
        // After the first removal loadingView is null, so later calls return here; without a view
        // there is no fl_parent to detach from.
        if (loadingView == null || getView() == null) {
            return;
        }
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        FrameLayout parentLayout = getView().findViewById(R.id.fl_parent);
        parentLayout.removeView(this.loadingView);
        loadingView.stopLoading();
        loadingView = null;
    }


    private void initView(View view) {
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.vp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so inflation and view lookup happen only once and
        // later calls return the same tree with its tabs and pager.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_past_dubhost, container, false);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
    }

    /**
     * Set false after the first visible call, so the category request runs once per fragment
     * instance.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isFirstLoad && isVisible) {
            // The request is sent even without a root view; only the loading overlay depends on
            // it.
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                bindReloadClick();
                FrameLayout parentLayout = rootView.findViewById(R.id.fl_parent);
                parentLayout.addView(loadingView);
            }
            requestDubTypes();
            isFirstLoad = false;
        }
    }
}
