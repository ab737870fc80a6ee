/*
 * Shows a list in a RecyclerView, filled from a POST request. onFragmentInit first builds the
 * adapter and then sends the request. The response comes back to the handler as a message, and
 * setData parses it into the adapter. The isShow flag records a successful fill, so refreshData
 * only asks again while no load has succeeded. onCreateView inflates the layout once and hands
 * back the same inherited rootView on later calls.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.model.ChannelNo;
import com.melnelix.peiyinkuangjapanese.ui.speak.adapter.SceneTypeAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

/**
 * 口语
 */
public class SpeakFragment extends ViewPagerFragment {
    /**
     * Both message codes are handled the same way: the message text is passed to setData.
     */
    private static final int SPEAK_INDEX = 1;
    private static final int LOCAL_SHOW_CONTENT = 2;
    private RecyclerView rcv_speak;
    private SceneTypeAdapter adapter;
    /**
     * Set only after a "0000" response has reached an existing adapter; refreshData checks it to
     * avoid reloading.
     */
    private boolean isShow;
    /**
     * The no-argument Handler binds to the Looper of the creating thread, here the main thread, so
     * setData touches views on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SPEAK_INDEX:
                    String data = msg.obj.toString();
                    setData(data);
                    break;
                case LOCAL_SHOW_CONTENT:
                    setData(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 获取服务器数据
     */
    private void getData() {
        try {
            JsonStore jsonStore = new JsonStore();
            // The request body holds the current time and the Android channel number; the reply is
            // posted to handler with what = SPEAK_INDEX and tagged with getCurrTag().
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("channelNo", ChannelNo.getAndroid());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/speak", handler, SPEAK_INDEX, getCurrTag());
        } catch (Exception e) {
            // A failure while building the request is only logged; isShow stays false, so a later
            // refreshData call sends it again.
            e.printStackTrace();
        }
    }

    /**
     * 设置adapter
     */
    private void setAdapter() {
        rcv_speak.setHasFixedSize(true);
        rcv_speak.setLayoutManager(new LinearLayoutManager(getContext()));
        // The spacing is 19dp, converted to pixels for the current screen density.
        rcv_speak.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 19), true, true));
        adapter = new SceneTypeAdapter(getActivity());
        rcv_speak.setAdapter(adapter);
    }

    /**
     * Any return code other than code0000 leaves the list unchanged. A null outList becomes an
     * empty list, so the adapter gets an empty list instead of null. If the adapter does not exist
     * yet, the data is dropped and isShow stays false.
     */
    private synchronized void setData(String data) {
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List list;
            if (jsonStore.getOutList() == null) {
                list = new ArrayList<>();
            } else {
                list = jsonStore.getOutList();
            }
            if (adapter != null) {
                adapter.setmData(list);
                isShow = true;
            }
        }
    }

    /**
     * 视图初始化
     *
     * @param rootView
     */
    @SuppressLint("WrongConstant")
    private void setView(View rootView) {
        rcv_speak = rootView.findViewById(R.id.rcv);
        // For example, a 72px status bar plus 44dp that converts to 132px gives the header view a
        // height of 204px.
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
            View v_state = rootView.findViewById(R.id.v_state);
            ViewGroup.LayoutParams layoutParams = v_state.getLayoutParams();
            layoutParams.height = statusBarHeight + DensityUtil.dip2px(getActivity(), 44);
            v_state.setLayoutParams(layoutParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing rootView means setView, and its findViewById lookups, run only on the first
        // call.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragemt_speak_layout, null);
            setView(rootView);
        }
        return rootView;
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // The adapter has to exist before the reply arrives, otherwise setData drops the data.
        setAdapter();
        getData();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Once a load has succeeded, later calls do nothing.
        if (!isShow) {
            getData();
        }
    }
}
