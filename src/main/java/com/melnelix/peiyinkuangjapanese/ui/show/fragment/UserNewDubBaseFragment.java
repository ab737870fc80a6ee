/*
 * Builds a tab bar of dubbing types, with each tab a child list fragment filtered by typeId. The
 * first time the fragment becomes visible, it shows a loading overlay and requests the type list.
 * The handler passes the reply to setData, which puts a "全部" tab with an empty typeId first, fills
 * the ViewPager and links the tabs to it. The raw reply is also kept in the disk cache for a day.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

/**
 * 个人主页——新配音基础Fragment
 */
public class UserNewDubBaseFragment extends ViewPagerFragment {

    /**
     * Message code under which the type list reply arrives in the handler.
     */
    private static final int SELECT_DUB_TYPE_LIST = 1;

    private XTabLayout tab;
    private ViewPager vp;

    private PageLoadingView loadingView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 only shows a toast; code -1 lets the failure manager switch the overlay into
            // an error state chosen by arg1.
            switch (msg.what) {
                case SELECT_DUB_TYPE_LIST:
                    setData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Makes the first-visible setup and request run once per instance.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_past_dubhost, container, false);
            initView(rootView);
        }
        return rootView;
    }


    private void initView(View view) {
        tab = (XTabLayout) view.findViewById(R.id.tab);
        vp = (ViewPager) view.findViewById(R.id.vp);
    }


    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // The overlay and its reload listener are added only when the view exists, but the request
        // is sent regardless.
        if (isFirst && isVisible) {
            if (null != rootView) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // setListener needs loadingView to exist, so it must run after the overlay is
                // created.
                setListener();
                ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
            }
            sendRequest();
            isFirst = false;
        }
    }

    private void sendRequest() {
        DubRequests.requestDubTypeList(handler, SELECT_DUB_TYPE_LIST);
    }


    @SuppressWarnings("unchecked")
    private void setData(String obj) {
        // Replies that arrive after detach are ignored, since there is no context to build tabs
        // with.
        if (getContext() == null) return;
        JsonStore jsonStore = new JsonStore(obj);
        if ("0000".equals(jsonStore.getRtCode())) {
            List<Map<String, Object>> dubHostBasicList = jsonStore.getOutList();
            if (null != dubHostBasicList && !dubHostBasicList.isEmpty()) {
                // An empty typeId stands for all types, and index 0 makes it the first tab.
                Map<String, Object> map = new HashMap<>();
                map.put("typeId", "");
                map.put("typeName", "全部");
                dubHostBasicList.add(0, map);

                ArrayList<Fragment> fragmentList = new ArrayList<>();
                ArrayList<String> titles = new ArrayList<>();

                for (Map<String, Object> map2 : dubHostBasicList) {
                    // Missing fields become empty strings, so every type still gets a tab.
                    String typeId = map2.get("typeId") == null ? "" : map2.get("typeId").toString();
                    String typeName = map2.get("typeName") == null ? "" : map2.get("typeName").toString();
                    fragmentList.add(UserNewDubListChildFragment.newInstance(typeId));
                    titles.add(typeName);
                }
                ViewPagerFragmentStateAdapter fragmentStateAdapter = new ViewPagerFragmentStateAdapter(getChildFragmentManager(), fragmentList, titles);
                vp.setAdapter(fragmentStateAdapter);
                tab.setupWithViewPager(vp);
                vp.setOffscreenPageLimit(0);//缓存1页
            }

            //缓存24小时
            if (TextUtils.isEmpty(CacheDiskUtils.getInstance().getString(MD5Util.MD5("https://api.dubapp.example/api/app/v1/vshow/selectDubTypeList")))) {
                CacheDiskUtils.getInstance().put(MD5Util.MD5("https://api.dubapp.example/api/app/v1/vshow/selectDubTypeList"), obj, 24 * 3600);
            }

        } else {
            ToastUtil.showToast(R.string.data_load_error);
        }
        // Runs on both success and error codes, so the overlay goes away either way.
        stopPageLoading();
    }


    private void stopPageLoading() {
        // Uses getView, so nothing happens once the view is gone; setting loadingView to null
        // makes repeated calls harmless.
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) getView().findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
    }


    private void setListener() {
        loadingView.setOnReLoadClickListener(() -> sendRequest());
    }

}
