/*
 * Shows the competitions the user has joined as a paged list of fifteen rows, and lets the user
 * join a new one by typing its competition number. List loading works through
 * requestJoinedCompetitions, handler what=1 and dispatchJoinedList, with pageNo raised on
 * load-more and rolled back on failure. Tapping tv_join sends the trimmed number through
 * joinCompetitionByNo (what=2). In the reply, an inner "code" of "2" opens a group chooser, and
 * the chosen group is joined through joinCompetition (what=3). Either kind of success reloads page
 * 1. A shared modal loading dialog is shown while join requests run and is hidden when handler
 * gets what 0, 2 or 3.
 */
package com.melnelix.peiyinkuangjapanese.competition.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.competition.adapter.MyJoinCompetitionRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DubExitDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

public class MyJoinsDubCompetitionFragment extends ViewPagerFragment implements View.OnClickListener {


    private EditText inputEditText;
    private TextView joinButton;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private MyJoinCompetitionRcvAdapter adapter;
    private RecyclerView recyclerView;
    private LoadingMoreDialog2 loadingDialog;
    private int pageNo = 1;
    /**
     * Routes results by msg.what: 1 is the joined list, 2 is join-by-number, 3 is join-by-group, 0
     * is a network error and -1 is a general failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (refreshLayout != null) {
                // These two calls run for every message, whatever the outcome.
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    // Closes the join loading dialog in case a join request was the one that
                    // failed.
                    toggleLoadingDialog(false, "");
                    break;
                case 1://请求比赛列表
                    dispatchJoinedList(msg.obj.toString());
                    break;
                case 2://加入比赛结果(通过大赛编号)
                    toggleLoadingDialog(false, "");
                    dispatchJoinByNoResult(msg.obj.toString());
                    break;
                case 3: //加入比赛
                    toggleLoadingDialog(false, "");
                    dispatchJoinSuccess(msg.obj.toString());
                    break;
                case -1:
                    // Rolls back the load-more increment so the same page is asked for again. For
                    // example, a failed request for page 2 leaves pageNo at 1.
                    if (pageNo > 1) pageNo--;
                    //通用的网络请求结果管理类
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
            }
        }
    };


    private void initView(View view) {
        recyclerView =view.findViewById(R.id.rcv);
        inputEditText = view.findViewById(R.id.edt_input);
        joinButton = view.findViewById(R.id.tv_join);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    public static MyJoinsDubCompetitionFragment newInstance() {
        return new MyJoinsDubCompetitionFragment();
    }

    private void joinCompetition(String groupId, String competitionId) {
        // Both ids are required. If either is empty, no dialog opens and nothing is sent.
        // showGroupChooser passes "" for missing values, so a group without ids silently does
        // nothing.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(competitionId)) {
            toggleLoadingDialog(true, "请求中，请稍等...");
            try {
                ApiResponse response = new ApiResponse();
                response.put("token", SettingUtil.getUserToken());
                response.put("currentTime", GlobalUtil.getCurrentTime());
                response.put("groupId", groupId);
                response.put("competitionId", competitionId);
                String jsonStr = response.toJson();
                HttpUtil.sendPostEncode(jsonStr, "https://api.app.example/api/app/v1/dubCompetition/joinCompetition", handler, 3, getCurrTag());
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing will reach handler after an exception, so the dialog must be closed here
                // or it stays up.
                toggleLoadingDialog(false, "");
            }
        }
    }


    /**
     * Same request as the created-list screen except type "join". It reads pageNo at call time, so
     * callers set it first.
     */
    private void requestJoinedCompetitions() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("type", "join");
            response.putInt("pageno", pageNo);
            response.putInt("pagerows", 15);
            String jsonStr = response.toJson();
            HttpUtil.sendPostEncode(jsonStr, "https://api.app.example/api/app/v1/dubCompetition/competitionList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void joinCompetitionByNo(String competitionNo) {
        // The caller has already trimmed competitionNo and rejected empty input.
        toggleLoadingDialog(true, "    请稍等    ");
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("competitionNo", competitionNo);
            String jsonStr = response.toJson();
            HttpUtil.sendPostEncode(jsonStr, "https://api.app.example/api/app/v1/dubCompetition/joinCompetitionByNo", handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the dialog because no reply will arrive.
            toggleLoadingDialog(false, "");
        }
    }

    private void dispatchJoinedList(String jsonStr) {
        // A list reply that arrives after detaching is dropped.
        if (getActivity() == null)return;
        ApiResponse response = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {//成功
            List<Map<String, Object>> dubCompetitionList = (List) response.getData();
            if (dubCompetitionList == null)
                dubCompetitionList = new ArrayList<>();
            // Page 1 replaces the rows or creates the adapter on the first success, and later
            // pages append. An empty first page shows no-content on the overlay if it is still
            // attached.
            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new MyJoinCompetitionRcvAdapter(getContext(), dubCompetitionList);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(dubCompetitionList);
                }
                if (dubCompetitionList.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "");
                    } else {
                        releaseLoadingView();
                    }
                } else {
                    releaseLoadingView();
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(dubCompetitionList);
                }
            }
            if (refreshLayout != null) {
                // With fewer than 15 rows the page counts as last: 15 rows keeps load-more on, and
                // 4 rows turns it off.
                refreshLayout.setEnableLoadmore(dubCompetitionList.size() >= 15);
                refreshLayout.setAutoLoadMore(dubCompetitionList.size() >= 15);
            }
        } else if (ApiResponse.NOT_LOGIN.equals(response.getCode())) {//登录过期
            // A failed or expired-login reply gives back the page that load-more took.
            if (pageNo > 1) pageNo--;
            //显示登录弹窗
            LoginPopupWindow popupWindow = new LoginPopupWindow(getContext());
            popupWindow.show(recyclerView);
        } else {
            if (pageNo > 1) pageNo--;
            //Toast显示错误信息
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void dispatchJoinByNoResult(String jsonStr) {
        // The inner "code" and competitionId are read with get, separately from getCode, after the
        // top-level success check. A non-empty competitionId shows the already-joined toast
        // regardless of code. If code is neither "2" nor "0", nothing else happens.
        ApiResponse response = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            String code = (String) response.get("code", "");
            String competitionId = (String)response.get("competitionId","");
            if(!TextUtils.isEmpty(competitionId)){
                ToastUtil.showToast("您已加入该大赛，不必重复参加!");
            }
            if ("2".equals(code)) {
                // The raw list from getData is passed on as group entries, each expected to hold
                // groupName, groupId and competitionId.
                showGroupChooser((List) response.getData());
            } else if("0".equals(code)){
                inputEditText.setText("");
                // Setting pageNo to 1 makes dispatchJoinedList replace the list instead of
                // appending to it.
                pageNo = 1;
                requestJoinedCompetitions();
                ToastUtil.showToast("参加大赛成功!");
            }
        } else if (ApiResponse.NOT_LOGIN.equals(response.getCode())) {//登录过期
            //显示登录弹窗
            LoginPopupWindow popupWindow = new LoginPopupWindow(getContext());
            popupWindow.show(recyclerView);
        } else {
            //Toast显示错误信息
            ToastUtil.showLongToast(response.getMessage());
        }
    }


    private void dispatchJoinSuccess(String jsonStr) {
        // A successful group join resets to page 1 and reloads so the new competition appears.
        // Failures leave pageNo unchanged.
        ApiResponse response = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            pageNo = 1;
            ToastUtil.showToast("成功参加大赛!");
            requestJoinedCompetitions();
        } else if (ApiResponse.NOT_LOGIN.equals(response.getCode())) {//登录过期
            //显示登录弹窗
            LoginPopupWindow popupWindow = new LoginPopupWindow(getContext());
            popupWindow.show(recyclerView);
        } else {
            //Toast显示错误信息
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void bindListeners() {
        // Only tv_join is routed to onClick. The refresh listener shares pageNo with the handler
        // rollback.
        joinButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                requestJoinedCompetitions();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestJoinedCompetitions();
            }
        });
    }

    private void showGroupChooser(List<Map> data) {
        // Nothing opens when detached or when the list is null or empty. The title shows the group
        // count, for example 3 groups gives a title with "3".
        if (getContext() == null)return;
        if (data != null && !data.isEmpty()) {
            DubExitDialog.Builder mBuilder = new DubExitDialog.Builder(getContext());
            mBuilder.setTitle("大赛分成"+data.size()+"个分组比赛，请选择分组。");
            ArrayList<String> groupNames = new ArrayList<>();
            for (Map item : data) {
                // A missing groupName gets a fixed default label, so every row in the list has
                // text.
                groupNames.add(item.get("groupName") == null ? "默认分组":item.get("groupName").toString());
            }
            mBuilder.setListData(groupNames);
            final DubExitDialog dubExitDialog = mBuilder.create();
            // groupNames was built in data's order, so the tapped index picks the matching map.
            // The chooser is dismissed before joinCompetition opens the loading dialog.
            mBuilder.setListListener((adapterView, view, index, l) -> {
                dubExitDialog.dismiss();
                String groupId = data.get(index).get("groupId") == null?"": data.get(index).get("groupId").toString();
                String competitionId = data.get(index).get("competitionId") == null?"": data.get(index).get("competitionId").toString();
                joinCompetition(groupId, competitionId);
            });
            dubExitDialog.show();
        }
    }

    private void toggleLoadingDialog(boolean show, String msg) {
        // The dialog is created lazily once and reused. When detached, the call does nothing,
        // including a dismiss.
        if (getContext() == null)return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            // An empty msg keeps the previous title. show is skipped if the dialog is already
            // visible.
            if (!TextUtils.isEmpty(msg)) {
                loadingDialog.setTitle(msg);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    @SuppressLint("WrongConstant")
    private void releaseLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parentView = rootView.findViewById(R.id.fl_parent);
            parentView.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_join:
                // Blank or whitespace-only input is ignored without any feedback.
                String competitionNo = inputEditText.getText().toString().trim();
                if(TextUtils.isEmpty(competitionNo))return;
                joinCompetitionByNo(competitionNo);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and the listeners are bound only once per fragment, because
        // rootView is kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_my_join_competition, container, false);
            initView(rootView);
            bindListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay on teardown. This fragment registers no EventBus subscriber.
        releaseLoadingView();
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // The overlay is added only when the view exists, while the first list request is sent
        // either way. The retry button reuses the current pageNo.
        if (getContext() == null)return;
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(() -> requestJoinedCompetitions());
            FrameLayout parentView = rootView.findViewById(R.id.fl_parent);
            parentView.addView(loadingView);
        }
        //加载参加大赛列表
        requestJoinedCompetitions();
    }
}
