/*
 * Lists the competitions the user has joined (type "join"), with pull-to-refresh and load-more,
 * and lets the user join a competition by typing its number. The join button posts that number to
 * joinCompetitionByNo. If the reply asks for a group, showGroupSelectDialog lets the user pick
 * one, and sendJoinRequest posts the group and competition ids. Every reply comes back to one
 * handler, keyed by the request's `what` constant. A successful join resets the list to page 1 and
 * reloads it. One LoadingMoreDialog2, created lazily, is shown by each join or search request and
 * hidden when its reply or error arrives.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.MyJoinCompetitionRcvAdapter;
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

import app.store.JsonStore;

/**
 * 用户所有参与配音赛事界面
 */
public class MyJoinsDubCompetitionFragment extends ViewPagerFragment implements View.OnClickListener {
    /**
     * Page size sent as "pagerows", and also the threshold below which load-more is turned off.
     */
    private static final int PAGE_ROWS = 15;
    /**
     * `what` values given to HttpUtil. The handler switches on them to route each reply to its
     * parser.
     */
    private static final int COMPETITION_LIST = 1;
    private static final int JOIN_COMPETITION_BY_NO = 2;
    public static final int JOIN_COMPETITION = 3;
    private RecyclerView rcv;
    private PageLoadingView loadingView;
    private EditText edt_input;
    private TextView tv_join;
    private MyJoinCompetitionRcvAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    private int currentPage = 1;

    /**
     * Created on first use by showLoadingDialog and reused for every later search and join
     * request.
     */
    private LoadingMoreDialog2 dialog;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Finished for every message, including join replies, so no refresh spinner is left
            // running.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case -1:
                    // Rolls back a load-more step that failed, so the same page is asked for again
                    // next time.
                    if (currentPage > 1) currentPage--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    // Hides any search or join progress dialog when HttpUtil reports a network
                    // error.
                    showLoadingDialog(false, "");
                    break;
                case COMPETITION_LIST:
                    setData(msg.obj.toString());
                    break;
                case JOIN_COMPETITION_BY_NO:
                    // The dialog is hidden before the reply is parsed, so a group dialog or toast
                    // opened by the parser is not covered by it.
                    showLoadingDialog(false, "");
                    setJoinResult(msg.obj.toString());
                    break;
                case JOIN_COMPETITION:
                    showLoadingDialog(false, "");
                    setJoinResultData(msg.obj.toString());
                    break;
            }
        }
    };

    private void initView(View rootView) {
        rcv = rootView.findViewById(R.id.rcv);
        edt_input = rootView.findViewById(R.id.edt_input);
        tv_join = rootView.findViewById(R.id.tv_join);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    public static MyJoinsDubCompetitionFragment newInstance() {
        return new MyJoinsDubCompetitionFragment();
    }


    /**
     * 有分组发起请求
     */
    private void sendJoinRequest(String groupId, String competitionId) {
        // An empty group id or competition id sends nothing and shows no dialog. This happens when
        // the chosen group entry lacks one of them.
        if (TextUtils.isEmpty(groupId)) return;
        if (TextUtils.isEmpty(competitionId)) return;
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            final JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("groupId", groupId);
            jsonStore.putPojo("competitionId", competitionId);
            String toJson = jsonStore.toJson();
            // Unlike the list request, this one passes no extra boolean flag to HttpUtil.
            HttpUtil.sendPostEncode(toJson, "https://api.dubbing.example/api/app/v1/dubCompetition/joinCompetition", handler, JOIN_COMPETITION, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building the request fails, the dialog is hidden here, because no reply will come
            // to hide it.
            showLoadingDialog(false, "");
        }
    }

    private void sendRequest() {
        try {
            final JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // Same endpoint as the list of created competitions, told apart only by this type
            // value.
            jsonStore.putPojo("type", "join");
            jsonStore.putPageValue("pageno", currentPage);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            String toJson = jsonStore.toJson();
            HttpUtil.sendPostEncode(toJson, "https://api.dubbing.example/api/app/v1/dubCompetition/competitionList", handler, COMPETITION_LIST, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSearchRequest(String input) {
        showLoadingDialog(true, "    请稍等    ");
        try {
            final JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The trimmed text from edt_input is sent as the competition number.
            jsonStore.putPojo("competitionNo", input);
            String toJson = jsonStore.toJson();
            HttpUtil.sendPostEncode(toJson, "https://api.dubbing.example/api/app/v1/dubCompetition/joinCompetitionByNo", handler, JOIN_COMPETITION_BY_NO, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    private void setData(String result) {
        // Replies that arrive after the fragment is detached are ignored.
        if (getActivity() == null) return;
        JsonStore result_jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(result_jsonStore.getRtCode())) {
            List<Map<String, Object>> list;
            if (null == result_jsonStore.getOutList()) {
                list = new ArrayList<>();
            } else {
                list = result_jsonStore.getOutList();
            }
            // Page 1 replaces the adapter data, or creates and attaches the adapter the first
            // time. Later pages append to it.
            if (currentPage == 1) {
                if (adapter == null) {
                    adapter = new MyJoinCompetitionRcvAdapter(getContext(), list);
                    rcv.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    rcv.setLayoutManager(layoutManager);
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
                // An empty first page turns the overlay into its no-content view. If the overlay
                // has already been removed, nothing changes.
                if (list.size() == 0) {
                    if (null != loadingView) {
                        loadingView.showNoContentView(true, -1, "");
                    } else {
                        stopPageLoading();
                    }
                } else {
                    stopPageLoading();
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }
            if (refreshLayout != null) {
                // A short page, for example 9 rows out of 15, disables load-more until a refresh.
                refreshLayout.setEnableLoadmore(!(list.size() < PAGE_ROWS));
                refreshLayout.setAutoLoadMore(!(list.size() < PAGE_ROWS));
            }
        } else if (JsonStore.code0003.equals(result_jsonStore.getRtCode())) {
            // On JsonStore.code0003 or any other failure code, the page step is undone before the
            // login popup or the error toast.
            if (currentPage > 1) currentPage--;
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            if (currentPage > 1) currentPage--;
            ToastUtil.showLongToast(result_jsonStore.getRtNote());
        }
    }

    /**
     * 设置加入大赛的结果集
     */
    private void setJoinResult(String result) {
        JsonStore result_jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(result_jsonStore.getRtCode())) {
            // Missing fields default to "", so both casts give empty strings rather than null.
            String code = (String) result_jsonStore.getPojoConverted("code", "");
            String competitionId = (String) result_jsonStore.getPojoConverted("competitionId", "");
            // A non-empty competitionId only adds this toast. The code checks below still run.
            if (!TextUtils.isEmpty(competitionId)) {
                ToastUtil.showToast("您已加入该大赛，不必重复参加!");
            }
            if ("2".equals(code)) {  //选择分组
                List<Map> list = result_jsonStore.getOutList();
                // The out-list holds the group entries, which supply the groupName, groupId and
                // competitionId that the dialog reads.
                showGroupSelectDialog(list);
            } else if ("0".equals(code)) {  //参加成功
                //加入参加成功后刷新列表
                edt_input.setText("");
                // The typed number is cleared, and the joined list is reloaded from page 1 so the
                // new competition shows up.
                currentPage = 1;
                sendRequest();
                ToastUtil.showToast("参加大赛成功!");
            }
        } else if (JsonStore.code0003.equals(result_jsonStore.getRtCode())) {
            // The page counter is not touched here, because this reply does not come from a list
            // request.
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            ToastUtil.showLongToast(result_jsonStore.getRtNote());
        }
    }

    /**
     * 加入大赛成功后的结果
     */
    private void setJoinResultData(String result) {
        JsonStore result_jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(result_jsonStore.getRtCode())) {
            // Paging is reset before the reload, so the list starts again from its first page.
            currentPage = 1;
            ToastUtil.showToast("成功参加大赛!");
            sendRequest();
        } else if (JsonStore.code0003.equals(result_jsonStore.getRtCode())) {
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            ToastUtil.showLongToast(result_jsonStore.getRtNote());
        }
    }


    private void setListener() {
        tv_join.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advances to the next page before asking for it. A failed reply steps the counter
                // back.
                currentPage++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendRequest();
            }
        });
    }

    /**
     * 分组选择的dialog
     */
    private void showGroupSelectDialog(List<Map> groupList) {
        // No context, or a null or empty group list, shows nothing.
        if (getContext() == null) return;
        if (null == groupList) return;
        if (groupList.isEmpty()) return;
        DubExitDialog.Builder builder2 = new DubExitDialog.Builder(getContext());
        // The title includes the group count; with 3 groups it reports 3.
        builder2.setTitle("大赛分成" + groupList.size() + "个分组比赛，请选择分组。");

        ArrayList<String> data = new ArrayList<>();
        // Labels are added in the same order as groupList, so the clicked position indexes
        // straight back into groupList.
        for (Map map : groupList) {
            // A group without a name is labelled "默认分组".
            data.add(null == map.get("groupName") ? "默认分组" : map.get("groupName").toString());
        }
        builder2.setListData(data);
        DubExitDialog dubExitDialog = builder2.create();
        builder2.setListListener((AdapterView<?> parent, View view, int position, long id) -> {
            dubExitDialog.dismiss();
            // A missing groupId or competitionId becomes "", and sendJoinRequest then returns
            // without a request.
            String groupId = groupList.get(position).get("groupId") == null ? "" : groupList.get(position).get("groupId").toString();
            String competitionId = groupList.get(position).get("competitionId") != null ? groupList.get(position).get("competitionId").toString() : "";
            sendJoinRequest(groupId, competitionId);
        });
        dubExitDialog.show();

    }

    private void showLoadingDialog(boolean isShow, String title) {
        if (getContext() == null) return;
        // The default title is set only when the dialog is created. After that, it keeps the last
        // non-empty title it was given.
        if (null == dialog) {
            dialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
            dialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            // An empty title keeps the current text, and show is skipped if the dialog is already
            // visible.
            if (!TextUtils.isEmpty(title)) dialog.setTitle(title);
            if (!dialog.isShowing()) dialog.show();
        } else {
            // Hiding calls dismiss whether or not the dialog is showing.
            dialog.dismiss();
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // After the overlay is removed and nulled, later calls do nothing.
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_join) {
            String s = edt_input.getText().toString().trim();
            // Blank or whitespace-only input sends no search.
            if (TextUtils.isEmpty(s)) return;
            sendSearchRequest(s);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused, so inflation, view lookup and listener setup happen only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_my_join_competition, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay if it is still present.
        stopPageLoading();
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        if (getContext() == null) return;
        // The overlay is added only when the layout exists, but the list request goes out either
        // way.
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            // The overlay's reload action repeats the list request for the current page.
            loadingView.setOnReLoadClickListener(() -> sendRequest());
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.addView(loadingView);
        }
        sendRequest();
    }
}
