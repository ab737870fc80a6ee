/*
 * Lists the material items of the user named by the "userId" argument in a two-column grid, 16 per
 * page, loading more when the list is scrolled to its end. onFragmentInit lays a loading overlay
 * over fl_parent and requests page 1. The reply comes back as handler code 2, and
 * handleListResponse fills or extends the adapter, shows the empty layout, or reports the total
 * count to OtherPeopleHomePageActivity. The loading and hasMore flags are set by responses and
 * failures and read by the scroll listener. Together they prevent a second scroll-triggered
 * request while one is pending and stop paging after a short page.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.material.adapter.UserMaterialRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

public class UserMaterialTutorialFragment extends ViewPagerFragment{
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyClickView, emptyContentView;
    private RecyclerView.OnScrollListener scrollListener;
    private UserMaterialRcvAdapter adapter;
    /**
     * Stored in onAttach and used for the adapter, the layout manager and the dp conversion.
     */
    private Context context;
    private PageLoadingView loadingView;
    private int pageNo = 1;
    private String userId = "";
    /**
     * loading is true from a scroll-triggered request until its response or failure arrives.
     * hasMore stays false until a full page loads, so no scroll paging happens before that.
     */
    private boolean loading ,hasMore;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    handleListResponse(msg.obj.toString());
                    break;
                case 0:
                    // Code 0 undoes the page advance and sets hasMore so that the next scroll to
                    // the end retries. Code -1 also undoes the advance but leaves hasMore
                    // unchanged.
                    ToastUtil.show("分页加载失败，请重试~");
                    // For example, a failed request for page 3 sets pageNo back to 2, so the next
                    // scroll asks for page 3 again. Page 1 is never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    loading = false;
                    hasMore = true;
                    break;
                case -1:
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    loading = false;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        userId = getArguments().getString("userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With an empty userId no view is returned, rootView stays null, and onFragmentInit adds
        // no overlay.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_other_user_dub_list, container, false);
            initView(rootView);
            addScrollListener();
        }
        return rootView;
    }


    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rcv);
        emptyLayout = view.findViewById(R.id.ll_do_data);
        emptyClickView = view.findViewById(R.id.tv_no_data_click);
        emptyContentView = view.findViewById(R.id.tv_content);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.f4_bg_gary));
        // 4dp is converted to pixels for the screen density and used as left and right padding
        // around the grid.
        int padding = DensityUtil.dip2px(context, 4.0F);
        recyclerView.setPadding(padding, 0, padding, 0);
    }

    private void requestList() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("userId", userId);
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            // The page size of 16 matches the hasMore threshold in handleListResponse. The reply
            // is delivered to the handler as code 2.
            apiResponse.putInt("pagerows", 16);
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toParams(), "https://api.dubbing.example/api/app/v1/element/userElements", handler, 2, true,getCurrTag());
        } catch (Exception e) {
            // Clearing loading lets a later scroll try again when building the request throws.
            loading = false;
            e.printStackTrace();
        }
    }

    private void setupRecyclerView(){
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, which is why the scroll listener's cast
        // to LinearLayoutManager holds.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
    }

    @SuppressLint("WrongConstant")
    private void handleListResponse(String response) {
        // Cleared first so that every outcome, including an error code, re-enables scroll paging.
        loading = false;
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List<Map<String, Object>> list;
            if (apiResponse.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = apiResponse.getList();
            }
            // Any successful reply removes the overlay, even an empty one, because the empty
            // layout takes over in that case.
            dismissLoading();
            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new UserMaterialRcvAdapter(context, list);
                    setupRecyclerView();
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
                if (list.isEmpty()) {
                    emptyClickView.setVisibility(View.GONE);
                    emptyContentView.setText("暂无素材记录~");
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    // For a non-empty first page, fl_parent, the container that held the overlay,
                    // is hidden.
                    rootView.findViewById(R.id.fl_parent).setVisibility(View.GONE);
                    // rowsall carries the total count. When it is non-zero and the host is
                    // OtherPeopleHomePageActivity, the material tab's count is updated.
                    int rowAll = (int) (apiResponse.get("rowsall") == null ? 0 : apiResponse.get("rowsall"));
                    if (rowAll != 0 && getActivity() instanceof OtherPeopleHomePageActivity) {
                        ((OtherPeopleHomePageActivity) getActivity()).updateMaterialTabCount(rowAll);
                    }

                }
            } else {
                if (adapter != null) {
                    adapter.addAll(list);
                }

            }
            // For example, 16 rows keep hasMore true, while 9 rows end paging.
            hasMore = list.size() >= 16;
        } else if (ApiResponse.NO_PERMISSION_CODE.equals(apiResponse.getCode())) {
            ToastUtil.show(context, R.string.user_permission_error);
            new LoginPopupWindow(getActivity()).show(recyclerView);
            dismissLoading();
        } else {
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
            // For pages after the first, the advance is undone and the paging-failure toast is
            // shown. A failed first page only switches the overlay to its error state.
            if (pageNo > 1) {
                pageNo--;
                ToastUtil.show("分页加载失败，请重试~");
            }
        }
    }

    private void addScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked on every scroll state change. A request starts when the last adapter
                // item is visible, for example item 31 of 32 loaded, which moves pageNo from 2 to
                // 3.
                if (hasMore && !loading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int visibleItemCount = recyclerView.getChildCount();
                    if (lastVisibleItem == itemCount - 1 && visibleItemCount > 0) {
                        loading = true;
                        pageNo++;
                        requestList();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Removing the listener and pending handler messages stops scroll paging and queued
        // responses from reaching this fragment after destroy.
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressLint("WrongConstant")
    private void dismissLoading() {
        if (loadingView != null) {
            // loadingView is nulled at the end, so repeated calls do nothing.
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = rootView.findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }


    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();

        if (getContext() == null) {
            return;
        }
        // The overlay is added only when the view exists, but page 1 is requested either way.
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(() -> requestList());
            FrameLayout fl_parent = rootView.findViewById(R.id.fl_parent);
            fl_parent.addView(loadingView);
        }
        requestList();
    }
}
