/*
 * Shows a paged list of the user's published music for one audit status, fetched eight rows at a
 * time, and lets the user delete or recommend entries. Each request goes out through HttpUtil with
 * a result code (1 first page, 2 next page, 3 recommend, 4 delete), and the shared Handler routes
 * each reply by that code to the code that updates dataList, the adapter, the refresh layout and
 * the loading view. onCreateView must call initViews before requestFirstPage, because the request
 * and its reply use the views that initViews looks up. The total row count is pushed to the host
 * MyMusicActivity as a tab count after every load and delete.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseMediaPlayRcvAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyMusicActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.MyMusicPubListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.MRefreshView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

public class MyMusicPubListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and checked with instanceof before each cast to MyMusicActivity, so the
     * fragment also works under another host.
     */
    private Context hostContext;

    private View rootView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    /**
     * Replaced as a whole by each first-page reply; later pages are added through the adapter
     * instead.
     */
    private List<Map<String, Object>> dataList;
    private MyMusicPubListAdapter adapter;
    /**
     * pageNo is the last page that loaded successfully; auditStatus comes from the "type" argument
     * and picks both the server filter and the adapter's view type.
     */
    private int pageNo, auditStatus;
    private String userId;
    private EditText descInput;//推荐理由
    private PopupWindow recommendPopup;
    private String pendingMusicId;

    /**
     * 推荐
     */
    private void requestRecommend(String musicId) {
        // The toast appears before the request is built, so it shows even if building the request
        // throws.
        ToastUtil.showToast("推荐请求正在后台执行...");
        try {
            ApiResponse response = new ApiResponse();
            String token = SettingUtil.getUserInfo(getActivity()).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                response.put("token", token);
            } else {
                // When there is no token, the login popup is anchored to the list and the request
                // is still built without a token.
                new LoginPopupWindow(getActivity()).show(recyclerView);
            }
            response.put("musicId", musicId);

            // The reason is optional; an empty input leaves recommendDesc out of the request.
            String recommendReason = descInput.getText().toString();
            if (!TextUtils.isEmpty(recommendReason)) {
                response.put("recommendDesc", recommendReason);
            }

            HttpUtil.sendPostEncode(response.buildParams(),
                    "https://api.example/api/app/music/recommendMusic",
                    handler, 3, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    private void requestDelete(String musicId, int position) {
        try {
            ApiResponse response = new ApiResponse();
            String token = SettingUtil.getUserInfo(getActivity()).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                response.put("token", token);
            } else {
                new LoginPopupWindow(getActivity()).show(recyclerView);
            }
            response.put("musicId", musicId);

            // Unlike the other requests, the list position is passed along too; case 4 of the
            // handler reads it back from msg.arg1 to know which row to remove.
            HttpUtil.sendPostEncode(response.buildParams(),
                    "https://api.example/api/app/music/delMusic",
                    handler, 4, position, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestLoadMore() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("auditStatus", auditStatus);
            response.put("userId", userId);
            response.put("token", SettingUtil.getUserInfo(getActivity()).getUserToken());
            // Sends the next page; pageNo moves onto it only once that page loads, so each scroll
            // moves one page forward. requestFirstPage resets it to 1.
            response.putInt("pageno", pageNo + 1);
            // 8 is the page size, and the reply handlers compare against the same number to detect
            // the last page.
            response.putInt("pagerows", 8);
            HttpUtil.sendPostEncode(response.buildParams(),
                    "https://api.example/api/app/music/selectpageMusicList",
                    handler, 2, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestFirstPage() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("auditStatus", auditStatus);
            response.put("userId", userId);
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserToken()))
                response.put("token", SettingUtil.getUserInfo(getActivity()).getUserToken());
            // Resetting here, not in the reply, means a refresh that fails still leaves the next
            // load-more asking for page 2.
            pageNo = 1;
            response.putInt("pageno", 1);
            response.putInt("pagerows", 8);
            HttpUtil.sendPostEncode(response.buildParams(),
                    "https://api.example/api/app/music/selectpageMusicList",
                    handler, 1, true, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleDeleteResult(String jsonData, int position) {
        // A reply that arrives after the fragment has lost its context is dropped, so no view or
        // resource is touched.
        if (getContext() == null) return;
        ApiResponse response = new ApiResponse(jsonData);
        LogUtil.e(jsonData);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            // Playback stops before the rows shift, so no player stays tied to a position that now
            // holds another item.
            adapter.stopPlay();
            dataList.remove(position);
            recyclerView.getAdapter().notifyItemRemoved(position);
            // Rebinding every row from the removed position onward updates the positions the later
            // rows hold. For example, deleting row 2 of 5 renumbers the old rows 3 and 4 as 2 and
            // 3.
            adapter.notifyItemRangeChanged(position, adapter.getItemCount());
            ToastUtil.show(getActivity(), "已删除");
            // The tab count is kept in step locally instead of refetching the list.
            totalRows--;
            notifyCountChanged();
            // When the last row goes, the no-content view is shown in place of the empty list.
            if (adapter.getItemCount() < 1) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showNoContentView(true, -1, "暂无内容");
                ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
            }
        } else if (ApiResponse.NO_PERMISSION_CODE.equals(response.getCode())) {
            ToastUtil.show(getActivity(), R.string.user_permission_error);
            new LoginPopupWindow(hostContext).show(recyclerView);
        } else
            ToastUtil.show(getActivity(), "删除失败了~");
    }

    private void setData() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        pageNo = 1;
        // A new adapter is built on each successful first page, so listeners and view type are set
        // again every time.
        adapter = new MyMusicPubListAdapter(getActivity(), dataList);
        adapter.setViewType(auditStatus);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.setOnDeleteListener(new MyMusicPubListAdapter.DeleteListener() {
            @Override
            public void onDelete(int position, String musicId) {
                // The labels are passed in this order so that "删除" lands on the button that sends
                // the delete.
                showConfirmDialog("提示", "确认删除吗？", "删除", "取消", musicId, position);
            }
        });

        adapter.setOnPlayListener(new MyMusicPubListAdapter.PlayListener() {
            @Override
            public void onPlay() {
                // isAdded guards against a play event arriving after the fragment has been removed
                // from its activity.
                if (isAdded() && hostContext instanceof MyMusicActivity)
                    ((MyMusicActivity) hostContext).refreshOtherFragments(auditStatus);
            }
        });
        adapter.setOnItemActionListener(new MyMusicPubListAdapter.ItemActionListener() {

        });
    }

    private void handleLoadMoreResult(String jsonData) {
        if (getContext() == null) return;
        ApiResponse response = new ApiResponse(jsonData);
        if ("0000".equals(response.getCode())) {
            // pageNo moves forward only on success, so a failed load-more retries the same page.
            pageNo++;
            List<Map<String, Object>> data = response.getList();

            // rowsall is the server's total for this status; it is cast straight to Integer and
            // forwarded as the tab count.
            totalRows = (Integer) response.getValue("rowsall");
            notifyCountChanged();

            if (data == null || data.size() == 0) {
                refreshLayout.setEnableLoadmore(false);
            } else {
                adapter.addAll(data);
                // A short page means the last page. With 19 rows, the pages hold 8, 8 and 3, and
                // the third page turns load-more off.
                if (data.size() < 8) {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        } else {
            ToastUtil.show(getActivity(), R.string.data_load_error);
        }
    }

    private void notifyCountChanged() {
        if (getContext() == null) return;

        // Before the first successful load, dataList is null and no count is sent.
        if (dataList != null) {
            try {
                if (hostContext instanceof MyMusicActivity) {
                    ((MyMusicActivity) hostContext).setTabCount(auditStatus, totalRows);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int totalRows = 0;

    private void handleFirstPageResult(String jsonData) {
        if (getContext() == null) return;
        ApiResponse response = new ApiResponse(jsonData);
        if ("0000".equals(response.getCode())) {
            // The new list replaces the old one, which is how a pull-to-refresh drops rows loaded
            // by earlier pages.
            dataList = response.getList();

            totalRows = (Integer) response.getValue("rowsall");
            notifyCountChanged();

            if (dataList == null || dataList.size() == 0) {
                // With no rows, the old adapter is detached and released after stopping playback,
                // so no stale rows or audio remain.
                if (adapter != null) {
                    adapter.stopPlay();
                    recyclerView.setAdapter(null);
                    adapter = null;
                }
                refreshLayout.setEnableLoadmore(false);
                if (null != loadingView) {
                    // The view is added only if it has no parent, because Android refuses to add a
                    // view that already has one.
                    if (loadingView.getParent() == null) {
                        loadingView.setVisibility(View.VISIBLE);
                        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
                    }
                    loadingView.showNoContentView(true, R.mipmap.icon_no_data_black, "暂无内容");
                    loadingView.setContentTextColor(getResources().getColor(R.color.gray_686868));
                    loadingView.setNoContentViewBackground(getResources().getColor(R.color.black));
                }
            } else {
                hideLoading();
                setData();
                // A full first page of 8 turns load-more back on, since a previous empty or short
                // result may have turned it off.
                if (dataList.size() < 8) {
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    refreshLayout.setEnableLoadmore(true);
                }
            }
        } else {
            // Any non-success code on the first page shows the network error state, whose reload
            // button calls requestFirstPage again.
            if (null != loadingView)
                loadingView.setNetLoadError();
        }
    }

    /**
     * Runs on the thread whose looper it was created on; every reply from HttpUtil comes through
     * here, keyed by the code given with its request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // arg1 is handed on with the loading view so NetRequestFailManager can choose
                    // the error state to show.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                case 0:
                    // The network error toast appears only when the message carries an object; the
                    // refresh layout is reset either way.
                    if (msg.obj != null) {
                        ToastUtil.show(getActivity(), R.string.network_error);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;

                case 1:
                    if (refreshLayout != null) {
                        // The refresh layout is reset before the reply is parsed, so it is reset
                        // even when the reply reports an error.
                        refreshLayout.s();
                    }
                    handleFirstPageResult(msg.obj.toString());
                    break;

                case 2:
                    if (refreshLayout != null) {
                        refreshLayout.r();
                    }
                    handleLoadMoreResult(msg.obj.toString());
                    break;

                case 3:// 推荐
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    LogUtil.e(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        ToastUtil.showToast("小编已收到您的推荐~");
                    } else if (ApiResponse.NO_PERMISSION_CODE.equals(response.getCode())) {
                        ToastUtil.showLong(getActivity(), R.string.user_permission_error);
                        new LoginPopupWindow(getActivity()).show(recyclerView);
                    } else {
                        ToastUtil.showToast("推荐失败了~");
                    }
                    break;

                case 4:// 删除
                    handleDeleteResult(msg.obj.toString(), msg.arg1);
                    break;

            }
        }
    };

    private void initViews() {
        // The loading view is created in code and added over the list, so it covers the page until
        // the first reply arrives.
        loadingView = new PageLoadingView(getActivity());
        loadingView.setContentBackground(getResources().getColor(R.color.black));
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        // The pull-to-refresh header uses white text so it stands out on the black page
        // background.
        MRefreshView headerView = new MRefreshView(hostContext);
        headerView.setTextColor(getResources().getColor(R.color.white));

        refreshLayout.setHeaderView(headerView);

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestFirstPage();
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                requestLoadMore();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                requestFirstPage();

                // A refresh rebuilds or clears the adapter, so any current playback is stopped at
                // once.
                if (adapter != null) {
                    adapter.stopPlay();
                }
            }
        });

        // Read once here, so requests keep using this user id for the life of the view.
        userId = SettingUtil.getUserInfo(getActivity()).getUserId();
    }

    private void showConfirmDialog(String title, String message, String negative, String positive, String musicId, int position) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // The text given as negative is placed on the positive button, which sends the delete. The
        // text given as positive only closes the dialog.
        builder.setPositiveButton(negative,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestDelete(musicId, position);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The view is stopped, hidden and removed from its parent, so a later empty result can add it
     * back through the parent check.
     */
    private void hideLoading() {
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
        }
    }

    /**
     * A public way to refetch page one; requestFirstPage resets pageNo as well.
     */
    public void reload() {
        pageNo = 1;
        requestFirstPage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public void onClick(View v) {
        // Sends the stored music id together with the text in descInput, then closes the recommend
        // popup.
        if (v.getId() == R.id.tv_command) {
            requestRecommend(pendingMusicId);
            recommendPopup.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_my_music_pub, null);
        Bundle arguments = getArguments();
        // Reads the arguments without a null check, so the fragment must be created with
        // arguments; a missing "type" key gives status 0.
        auditStatus = arguments.getInt("type", 0);
        initViews();
        requestFirstPage();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.stopPlay();
        hideLoading();
        // Removing all queued messages stops late replies from reaching a destroyed fragment.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing instead of stopping leaves the playback state in the adapter.
        if (adapter != null)
            adapter.pausePlay();
    }

    /**
     * A public hook that fully stops playback, unlike the pause in onPause.
     */
    public void stopMedia() {
        if (adapter != null)
            adapter.stopPlay();
    }
}
