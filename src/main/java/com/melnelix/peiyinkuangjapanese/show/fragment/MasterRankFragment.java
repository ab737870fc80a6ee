/*
 * Shows one ranked user list, chosen by showType, as a two-column grid with pull-to-refresh and a
 * per-item follow button. The first time the page becomes visible, loadList requests pageNo. The
 * handler routes a reply (what 1) to parseList and a failure (what 0) to a toast. A follow tap
 * stores its position in followingPosition and sends a request with what 7. A successful reply
 * toggles that item's isFollow value and its on-screen button. Pending handler messages are
 * dropped in onDestroy.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.show.adapter.MasterRankRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.OnDubClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

public class MasterRankFragment extends ViewPagerFragment {
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private TextView noDataView;
    private MasterRankRcvAdapter adapter;

    /**
     * Sent as the request's type. onCreate sets it from the newInstance argument, with 0 as the
     * default.
     */
    private int showType = 0;
    /**
     * 1-based. onRefresh resets it to 1, and onLoadMore increments it before loadList.
     */
    private int pageNo = 1;
    /**
     * Adapter position of the last follow tap. The what-7 reply is applied to whatever position
     * was stored last.
     */
    private int followingPosition;

    /**
     * Defers the first load until onFragmentVisibleChange reports the page as visible.
     */
    private boolean needsLoad = true;

    /**
     * Passes showType through the arguments Bundle, which onCreate reads back.
     */
    public static MasterRankFragment newInstance(int showType) {
        Bundle bundle = new Bundle();
        bundle.putInt("showType", showType);
        MasterRankFragment fragment = new MasterRankFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    parseList(msg.obj.toString());
                    break;
                // Follow reply. isFollow is compared through String.valueOf, so a stored string or
                // number both match. It flips between "0" and "1", and any other value is left
                // unchanged.
                case 7:
                    ApiResponse follow = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(follow.getCode())) {
                        Map<String, Object> item = (Map<String, Object>) adapter.getData().get(followingPosition);
                        String isFollow = String.valueOf(item.get("isFollow"));
                        if ("0".equals(isFollow)) {
                            item.put("isFollow", "1");
                        } else if ("1".equals(isFollow)) {
                            item.put("isFollow", "0");
                        }

                        // isFollow still holds the value from before the flip. A previous "0"
                        // therefore shows the followed label and gray background.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(followingPosition);
                        // A row scrolled off screen has no holder, so only its data map changes.
                        if (viewHolder instanceof MasterRankRcvAdapter.ViewHolder) {
                            MasterRankRcvAdapter.ViewHolder holder = ((MasterRankRcvAdapter.ViewHolder) viewHolder);
                            if ("0".equals(isFollow)) {
                                holder.followView.setText("+关注");
                                holder.followView.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                            } else if ("1".equals(isFollow)) {
                                holder.followView.setText("已关注");
                                holder.followView.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                            }
                        }
                    } else if (ApiResponse.PERMISSION_ERROR_CODE.equals(follow.getCode())) {
                        ToastUtil.show(getActivity(), R.string.user_permission_error);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The token is added only when non-empty, so the list also loads for logged-out users. Each
     * page asks for 24 rows, and the reply arrives as what 1. Exceptions are printed and no
     * message follows.
     */
    private void loadList() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            String userToken = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(userToken)) {
                apiResponse.put("token", userToken);
            }
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("type", showType);
            //当前页码
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 24);
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toParams(), "https://api.app.example/api/app/v1/vshow/superiorList", handler, 1,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseList(String resultStr) {
        // Drops the reply if the fragment was detached before it arrived.
        if (getContext() == null) {
            return;
        }

        ApiResponse apiResponse = new ApiResponse(resultStr);
        if ("0000".equals(apiResponse.getCode())) {
            List list;
            //此处返回list集合
            if (apiResponse.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = apiResponse.getList();
            }

            // The first successful reply builds the adapter, follow listener, grid and spacing
            // only once. Running addItemDecoration again would stack a second spacing.
            if(adapter == null){
                adapter = new MasterRankRcvAdapter(getContext(), list);

                adapter.setFollowListener(new OnDubClickListener() {
                    @Override
                    public void onClick(String targetUserId, final int clickPosition) {
                        String token = SettingUtil.getUserToken();

                        if (!TextUtils.isEmpty(token)) {
                            // Tapping the follow button on one's own entry does nothing.
                            if (targetUserId.equals(SettingUtil.getUserId())) {
                                return;
                            }
                            followingPosition = clickPosition;
                            ActionRequests.followUser(handler, targetUserId, 7);
                        } else {
                            // Logged-out users get the login popup, anchored to the list, instead
                            // of a request.
                            new LoginPopupWindow(getContext()).show(recyclerView);
                        }
                    }
                });

                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                // 19dp spacing, also drawn before the first and after the last row and column.
                recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(),19.0F)).drawFirstColBefore(true).drawLastColAfter(true).drawFirstRowBefore(true).drawLastRowAfter(true));
                recyclerView.setAdapter(adapter);
                // The empty view is shown when the first build has no items.
                if(list.isEmpty()){
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }else{
                // Later replies hand the new list to the adapter, and the empty view and grid swap
                // visibility. For example, an empty refresh brings back the empty view.
                adapter.setmData(list);
                noDataView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            }



        } else {
            ToastUtil.showToast(R.string.data_load_error);
        }

    }

    /**
     * Pull-down resets to page 1, and load-more advances the page; both then call loadList.
     */
    private void setRefreshListener(){
        refreshLayout.setOnRefreshListener(new y0.f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                loadList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                loadList();
            }


        });
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv);

        noDataView = (TextView) view.findViewById(R.id.tv_no_data);
        noDataView.setTextColor(GeneralUtils.getColors(R.color.white));

        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        refreshLayout.setEnableLoadmore(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showType = getArguments().getInt("showType", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited rootView is reused, so the view tree and adapter survive when the pager
        // recreates this view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_net_friend_rcd, container, false);
            bindViews(rootView);
            setRefreshListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes queued replies so none is handled after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    protected void onFragmentVisibleChange(boolean visible) {
        super.onFragmentVisibleChange(visible);
        // Loads only on the first visible change, so off-screen pager pages make no request until
        // shown.
        if (this.needsLoad && visible) {
            this.loadList();
            this.needsLoad = false;
        }
    }
}
