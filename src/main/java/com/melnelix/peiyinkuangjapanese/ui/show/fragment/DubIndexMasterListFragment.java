/*
 * Shows a horizontal list of recommended users ("masters") on the home screen, each with a follow
 * button. The first request runs 600 ms after the view is created. Later requests come from the
 * "change more" button or from refreshData, which does nothing until the first load has finished.
 * Responses pass through the handler. GET_DATA builds or refills the adapter, and on the first
 * load it also asks a parent DubFragment to refresh. ADD_ATTENTION flips the follow flag of the
 * row whose position was saved in `index` when the follow button was tapped.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.ui.fragment.DubFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubMasterWorksRVAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

/**
 * 首页高手界面List
 */
public class DubIndexMasterListFragment extends BaseFragment {
    /**
     * Message `what` codes for the list response and the follow response. Code 0 is the
     * network-error case.
     */
    private static final int GET_DATA = 1;
    private static final int ADD_ATTENTION = 7;

    private View rootView;
    private RecyclerView rv_master_works;
    private TextView tv_change_more;
    private DubMasterWorksRVAdapter adapter;
    // 记录点击条目的位置
    private int index;
    /**
     * Stays true until the first response has been handled (or a network error reported). It gates
     * refreshData and the one-time parent refresh.
     */
    private boolean isFirst = true;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    // A network error also ends the first load, so refreshData can retry
                    // afterwards.
                    isFirst = false;
                    break;
                case GET_DATA:
                    setData(msg.obj.toString());
                    break;
                case ADD_ATTENTION:
                    JsonStore jsonIn = new JsonStore(msg.obj.toString());
                    if ("0000".equals(jsonIn.getRtCode())) {
                        // On success the row's "follow" value flips "0"→"1" or "1"→"0", and any
                        // other value is left alone. The visible button's text and background are
                        // chosen from the value read before the flip.
                        Map<String, Object> map = adapter.getData().get(index);
                        String follow = String.valueOf(map.get("follow"));
                        if ("0".equals(follow)) {
                            map.put("follow", "1");
                        } else if ("1".equals(follow)) {
                            map.put("follow", "0");
                        }
                        // The holder is null when the row is not laid out, and then only the data
                        // map changes.
                        RecyclerView.ViewHolder holder = rv_master_works.findViewHolderForAdapterPosition(index);
                        if (holder != null && holder instanceof DubMasterWorksRVAdapter.ViewHolder) {
                            DubMasterWorksRVAdapter.ViewHolder viewHolder = (DubMasterWorksRVAdapter.ViewHolder) holder;
                            if ("0".equals(follow)) {
                                viewHolder.tv_user_work.setText("+关注");
                                viewHolder.tv_user_work.setBackgroundResource(R.drawable.bg_radius50_blue_006fff);
                            } else if ("1".equals(follow)) {
                                viewHolder.tv_user_work.setText("已关注");
                                viewHolder.tv_user_work.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                            }
                        }
                    } else if (JsonStore.code0003.equals(jsonIn.getRtCode())) {
                        ToastUtil.show(getActivity(), R.string.user_permission_error);
                    }
                    break;
            }
        }
    };

    /**
     * 发送请求，获得数据
     */
    private void sendRequest() {
        try {
            JsonStore jsonIn = new JsonStore();
            String userToken = SettingUtil.getUserToken();
            // The token is added only when one is stored, so the list is still requested for users
            // who are not logged in.
            if (!TextUtils.isEmpty(userToken)) {
                jsonIn.putPojo("token", userToken);
            }
            jsonIn.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(jsonIn.toJson(), "https://api.app.example/api/app/v1/vshow/superiors", handler, GET_DATA, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DubIndexMasterListFragment newInstance() {
        Bundle args = new Bundle();
        DubIndexMasterListFragment fragment = new DubIndexMasterListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns without touching isFirst when the fragment has no context.
     */
    private synchronized void setData(String data) {
        if (getContext() == null) {
            return;
        }
        JsonStore jsonOut = new JsonStore(data);
        if ("0000".equals(jsonOut.getRtCode())) {
            List<Map<String, Object>> masterList;
            // A missing list becomes an empty one, so the adapter always receives a non-null list.
            if (jsonOut.getOutList() == null) {
                masterList = new ArrayList<>();
            } else {
                masterList = jsonOut.getOutList();
            }
            if (adapter == null) {
                adapter = new DubMasterWorksRVAdapter(getContext(), masterList);
                // Logged-in users tapping another user's follow button have the row position saved
                // in the field and a follow request sent, and taps on their own entry are ignored.
                // A missing userId counts as "". Users who are not logged in get the login window.
                adapter.setClickListener(index -> {
                    //关注
                    String userIdW = SettingUtil.getUserId();
                    if (!TextUtils.isEmpty(userIdW)) {
                        Map<String, Object> map = adapter.getData().get(index);
                        String userId;
                        if (map.get("userId") == null) {
                            userId = "";
                        } else {
                            userId = map.get("userId").toString();
                        }
                        if (!userIdW.equals(userId)) {
                            this.index = index;
                            DubRequests.focusUserSimple(handler, userId, ADD_ATTENTION);
                        }
                    } else {
                        new LoginPopupWindow(getContext()).show(rv_master_works);
                    }
                });
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                rv_master_works.setHasFixedSize(true);
                rv_master_works.setLayoutManager(linearLayoutManager);
                // The adapter, layout manager and spacing decoration are set up only on the first
                // successful load. Later loads only replace the data.
                rv_master_works.addItemDecoration(new LinearItemDecoration(0, DensityUtil.dip2px(getContext(), 14)).drawFirstColBefore(true).drawLastColAfter(true));
                rv_master_works.setAdapter(adapter);
            } else {
                adapter.setmData(masterList);
            }
            // Only the first handled response asks the parent to refresh, and only when the parent
            // is a DubFragment.
            if (isFirst) {
                Fragment fragment = getParentFragment();
                if (fragment instanceof DubFragment) {
                    DubFragment dubFragment = (DubFragment) fragment;
                    dubFragment.refreshRcv();
                }
            }
        } else if (JsonStore.code0003.equals(jsonOut.getRtCode())) {
            new LoginPopupWindow(getContext(), true).show(rv_master_works);
        } else {
            ToastUtil.showToast("高手推荐数据加载失败，请稍后重试!");
        }
        // Set after every outcome, including login and server errors, so the next refreshData call
        // sends a request.
        isFirst = false;
    }

    private void setListener() {
        tv_change_more.setOnClickListener(v -> sendRequest());
    }

    private void setView(View view) {
        rv_master_works = view.findViewById(R.id.rv_master_works);
        tv_change_more = view.findViewById(R.id.tv_change_more);
        // The list height is 42% of the screen width, but at least 158dp. For example, on a 1080
        // px wide screen, 1080 × 0.42 = 453.6, cast to 453. If dip2px(158) returns 474, the height
        // becomes 474.
        int heightScreen = (int) (ScreenUtils.getScreenWidth() * 0.42F);
        int heightResult = Math.max(heightScreen, DensityUtil.dip2px(getContext(), 158.0F));
        LayoutUtils.setLayoutHeight(rv_master_works, heightResult);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the first request scheduled only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_index_master_list, container, false);
            setView(rootView);
            setListener();
            // Posted through the same handler, so the removal in onDestroy also cancels it if it
            // has not run yet.
            handler.postDelayed(this::sendRequest, 600);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clears the pending first request and any queued responses, so no result arrives
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Ignored while the first load is still pending, so refreshData cannot send a second request
     * before the first response has been handled.
     */
    public void refreshData() {
        if (!isFirst) {
            sendRequest();
        }
    }
}
