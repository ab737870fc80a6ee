/*
 * Shows a horizontal list of recommended master works loaded from the superiors endpoint, first
 * 600 ms after the view is created and again on each tap of the change-more text. Replies arrive
 * through the handler: what 1 fills or refreshes the adapter, and on the first load it asks a
 * parent DubFragment to refresh its adapter. Follow taps from the adapter go through followMaster,
 * which remembers the row in selectedPosition and sends a follow request whose what 7 reply flips
 * that row's "follow" value. firstLoad stays true until the first list reply or network error has
 * been handled.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.fragment.DubFragment;
import com.melnelix.peiyinkuangjapanese.show.adapter.DubMasterWorksRVAdapter;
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

import v3.ApiResponse;

public class DubIndexMasterListFragment extends BaseFragment {

    private View rootView;
    private RecyclerView masterWorksList;
    private TextView changeMoreText;
    private DubMasterWorksRVAdapter masterWorksAdapter;

    /**
     * what 0 is a network failure (it also ends the first load), what 1 the master list reply, and
     * what 7 the follow reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    firstLoad = false;
                    break;
                case 1:// 大神作品展示
                    handleMasterList(msg.obj.toString());
                    break;
                case 7:
                    ApiResponse jsonObject = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(jsonObject.getCode())) {
                        // Uses the row saved by the latest followMaster call, so with two quick
                        // follow taps both replies act on the second row.
                        Map<String,Object> map = (Map<String, Object>) masterWorksAdapter.getData().get(selectedPosition);
                        String status = String.valueOf(map.get("follow"));
                        // Flips "0" and "1"; any other value is left unchanged.
                        if("0".equals(status)) {
                            map.put("follow", "1");
                        } else if("1".equals(status)) {
                            map.put("follow", "0");
                        }
                        // Only a row that currently has a bound view holder is restyled here; the
                        // label is picked from the status read before the flip.
                        RecyclerView.ViewHolder viewHolder = masterWorksList.findViewHolderForAdapterPosition(selectedPosition);
                        if(viewHolder != null && viewHolder instanceof DubMasterWorksRVAdapter.ViewHolder) {
                            DubMasterWorksRVAdapter.ViewHolder viewHolder1 = (DubMasterWorksRVAdapter.ViewHolder)viewHolder;
                            if("0".equals(status)) {
                                viewHolder1.workView.setText("+关注");
                                viewHolder1.workView.setBackgroundResource(R.drawable.bg_radius50_blue_006fff);
                            } else if("1".equals(status)) {
                                viewHolder1.workView.setText("已关注");
                                viewHolder1.workView.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                            }
                        }
                    } else if (ApiResponse.LOGIN_INVALID_CODE.equals(jsonObject.getCode())) {
                        ToastUtil.show(getActivity(),R.string.user_permission_error);
                    }
                    break;
            }
        }
    };

    /**
     * Row of the latest follow request, read when the what 7 reply arrives.
     */
    private int selectedPosition;
    /**
     * True until the first list reply or network error; reloadIfNotLoaded does nothing while it is
     * true.
     */
    private boolean firstLoad = true;

    public static DubIndexMasterListFragment newInstance() {

        Bundle args = new Bundle();

        DubIndexMasterListFragment fragment = new DubIndexMasterListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView(View view) {
        masterWorksList = view.findViewById(R.id.rv_master_works);
        changeMoreText =view.findViewById(R.id.tv_change_more);
        // Height is 42% of the screen width but at least 158dp; a 1080 px screen gives 453, and if
        // 158dp is 474 px the height becomes 474.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.42f);
        int height = Math.max(width, DensityUtil.dip2px(getContext(), 158.0F));
        LayoutUtils.setLayoutHeight(masterWorksList, height);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_dub_index_master_list, container, false);
            initView(rootView);
            bindListeners();
            // Posted on the same handler, so the removeCallbacksAndMessages call in onDestroy also
            // cancels a load that has not yet run.
            handler.postDelayed(() -> loadMasterListDelayed(), 600);
        }
        return rootView;
    }

    private void bindListeners() {
        changeMoreText.setOnClickListener(v -> onChangeMoreClick(v));
    }

    private void onChangeMoreClick(View v) {
       requestMasterList();
    }

    private void loadMasterListDelayed() {
       requestMasterList();
    }


    /**
     * The token is added only when present, so the list can load without a signed-in user; the
     * reply comes back with what 1.
     */
    private void requestMasterList() {
        try {
            ApiResponse jsonObject = new ApiResponse();
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                jsonObject.put("token", token);
            }
            jsonObject.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(jsonObject.toJsonString(), "https://api.app.example/api/app/v1/vshow/superiors", handler, 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when the fragment is detached, which leaves firstLoad unchanged.
     */
    private synchronized void handleMasterList(String msgObj) {
        if(getContext() == null) {
            return;
        }
        ApiResponse jsonObject = new ApiResponse(msgObj);
        if ("0000".equals(jsonObject.getCode())) {
            List dataList;
            // A missing list becomes an empty list, so the adapter always gets a non-null list.
            if (jsonObject.getList() == null) {
                dataList = new ArrayList<>();
            } else {
                dataList = jsonObject.getList();
            }
            // The first successful reply sets up the adapter, layout manager and 14dp spacing;
            // later replies only replace the data.
            if(masterWorksAdapter == null) {
                masterWorksAdapter = new DubMasterWorksRVAdapter(getContext(), dataList);
                masterWorksAdapter.setOnFollowClickListener(this::followMaster);
                LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                masterWorksList.setHasFixedSize(true);
                masterWorksList.setLayoutManager(manager);
                masterWorksList.addItemDecoration(new LinearItemDecoration(0, (int) DensityUtil.dip2px(getContext(), 14.0F)).drawFirstColBefore(true).drawLastColAfter(true));
                masterWorksList.setAdapter(masterWorksAdapter);
            } else {
                masterWorksAdapter.setmData(dataList);
            }

            // The parent is refreshed only after the first reply, not after change-more reloads.
            if (firstLoad) {
                Fragment fragment = getParentFragment();
                if (fragment instanceof DubFragment) {
                    ((DubFragment) fragment).refreshAdapter();
                }
            }
        } else if (ApiResponse.LOGIN_INVALID_CODE.equals(jsonObject.getCode())) {
            new LoginPopupWindow(getContext(), true).show(masterWorksList);
        } else {
            ToastUtil.showToast("高手推荐数据加载失败，请稍后重试!");
        }

        // Cleared after any reply that reaches here, success or not.
        firstLoad = false;
    }

    /**
     * A user who is not signed in gets the login popup; tapping follow on the user's own work does
     * nothing; otherwise the follow request is sent with what 7.
     */
    private void followMaster(int position) {
        String userId = SettingUtil.getUserId();
        if (TextUtils.isEmpty(userId)) {
            new LoginPopupWindow(getContext()).show(masterWorksList);
        } else {
            Map<String,Object> detailMap = (Map<String, Object>) masterWorksAdapter.getData().get(position);
            String fid = detailMap.get("userId") == null ? "" :
                    detailMap.get("userId").toString();
            if(userId.equals(fid)) {
                return;
            }
            selectedPosition = position;
            ActionRequests.followUser(handler, fid, 7);
        }
    }

    /**
     * Requests the list again only after the first reply or network error has been handled, so it
     * does not run while the initial load is still pending.
     */
    public void reloadIfNotLoaded() {
        if(!firstLoad) {
            requestMasterList();
        }
    }

    @Override
    public void onDestroy() {
        // Dropping pending messages and callbacks keeps late replies and the delayed load from
        // touching the views of a destroyed fragment.
        super.onDestroy();
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
