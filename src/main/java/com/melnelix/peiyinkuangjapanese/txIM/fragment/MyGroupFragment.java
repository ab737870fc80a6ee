/*
 * Shows the signed-in user's groups from the myGroups endpoint in a single, unpaged list with
 * pull-to-refresh. With no saved user token, firstLoadPager only reveals the no-login layout,
 * whose click opens a login popup. With a token, it puts a PageLoadingView over the list and calls
 * loadGroups. Every reply goes through the handler, which stops the refresh spinner and passes
 * success text to setData. Event-bus subscribers reload the list after a LoginEvent of type 0, and
 * after a CreateGroupEvent once the page has loaded.
 */
package com.melnelix.peiyinkuangjapanese.txIM.fragment;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.CreateGroupEvent;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.MyGroupRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

@BindEventBus
public class MyGroupFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    private RecyclerView recyclerView;
    private MyGroupRcvAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    /**
     * container is the fl_parent that hosts the overlay. Inside onCreateView, the parameter of the
     * same name hides this field.
     */
    private FrameLayout container, noLoginLayout;
    private Context context;

    public static MyGroupFragment newInstance() {
        return new MyGroupFragment();
    }

    @Override
    protected boolean firstLoadPager() {
        if (TextUtils.isEmpty(SettingUtil.getUserToken())){
            updateLoginState();
        } else {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            container.addView(loadingView);
            // The overlay's retry reloads the whole list, since there is no paging.
            loadingView.setOnReLoadClickListener(() -> {
                loadGroups();
            });
            loadGroups();
        }
        return true;
    }

    private void loadGroups(){
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The reply is delivered to the handler as message 1.
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.app.example/api/app/v1/group/myGroups", handler,1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, success or failure, ends a pull-to-refresh before it is dispatched.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
            switch (msg.what) {
                case 1:
                    setData(msg.obj.toString());
                    break;

                case -1:
                    // The failure code in arg1 goes to NetRequestFailManager with the overlay,
                    // which is null after the first successful load.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };

    /**
     * Only toggles the no-login layout; a list already shown is left as it is.
     */
    private void updateLoginState() {
        if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
            noLoginLayout.setVisibility(View.VISIBLE);
        }else {
            noLoginLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(LoginEvent event) {
        updateLoginState();
        // updateLoginState runs for every login event, but only type 0 triggers a reload.
        if (event.getType() == 0) {
            loadGroups();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(CreateGroupEvent event) {
        // Skips the reload until isLoad() reports that the page has had its first load.
        if (isLoad()) {
            loadGroups();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once and reused when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_group, container, false);
            initView();
        }
        return rootView;
    }

    private void initView() {
        container = rootView.findViewById(R.id.fl_parent);
        noLoginLayout = rootView.findViewById(R.id.fl_no_login);
        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOverScrollTopShow(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setFloatRefresh(true);
        // All groups come in one response, so load-more stays off and only refresh is enabled.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout t) {
                super.onRefresh(t);
                loadGroups();
            }
        });
        noLoginLayout.setOnClickListener(this);
    }

    private void setData(String json) {
        JsonStore store = new JsonStore(json);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List outList = store.getOutList();
            // Once the overlay is gone, an empty result clears the previous list.
            if (outList == null || outList.size() == 0) {
                // While the overlay is still up, an empty result shows this message on it, and the
                // overlay stays in place.
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "暂未创建或加入群组!");
                }
                if (adapter != null) {
                    adapter.setmData(new ArrayList<>());
                }
            } else {
                if (adapter == null) {
                    adapter = new MyGroupRcvAdapter(context, outList);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(outList);
                }
                // The overlay is removed only once real rows are shown.
                stopPageLoading();
            }
        } else {
            ToastUtil.show(context, R.string.data_load_error);
            // A non-success code also removes the overlay, so the list area is shown instead of
            // the spinner.
            stopPageLoading();
        }
    }

    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            // Nulling the field after removal makes later calls do nothing and marks the overlay
            // as gone for setData.
            container.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void toLogin() {
        // The popup needs a host activity, so nothing happens while the fragment is detached.
        if (getActivity() == null){
            return;
        }
        // The popup is anchored on the no-login layout that was clicked.
        new LoginPopupWindow(getActivity()).show(noLoginLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_no_login:
                toLogin();
                break;
        }
    }
}
