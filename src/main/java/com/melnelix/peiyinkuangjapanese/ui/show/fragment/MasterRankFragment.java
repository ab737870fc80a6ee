/*
 * Shows one ranked list of users in a two-column grid, chosen by the showType argument, and lets
 * the signed-in user follow or unfollow a listed user. The first time the page becomes visible,
 * and on each pull-to-refresh, sendRequest posts a paged query. The reply comes back through
 * handler, and setData either builds the adapter or replaces its data. A follow tap stores the
 * tapped position in index and sends a follow request. That reply, also delivered to handler,
 * flips the row's isFollow value and restyles its button if the row is on screen.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.MasterRankRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class MasterRankFragment extends ViewPagerFragment {

    /**
     * Message code for follow replies. It must differ from GET_DATA and from 0, which handler
     * treats as a failed network call.
     */
    private static final int ADD_ATTENTION = 7;
    /**
     * Argument key under which newInstance stores the list type that onCreate reads back.
     */
    public static final String SHOW_TYPE = "showType";
    private static final int GET_DATA = 1;
    /**
     * Rows asked for per page, sent as pagerows with each request.
     */
    private static final int PAGE_ROWS = 24;

    /**
     * Values for showType. The chosen one is sent unchanged as the request's type field.
     */
    public static final int TYPE_SUPERIOR_LIST = 0;
    public static final int USER_RECOMMEND_SUPEROIR = 1;
    public static final int TYPE_MONTH_ACTIVE_USER = 2;

    private RecyclerView rcv;
    private TextView tv_no_data;
    private TwinklingRefreshLayout refreshLayout;
    private MasterRankRcvAdapter adapter;


    /**
     * Adapter position of the last follow tap. It is set before the follow request is sent and
     * read when that reply reaches handler.
     */
    private int index;

    /**
     * Created with no looper argument, so it is bound to the thread that constructs the fragment.
     * HttpUtil and DubRequests are handed this handler, and their replies are dispatched here by
     * msg.what.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case GET_DATA:
                    // Both the refresh and the load-more spinners are stopped, since the reply may
                    // answer either gesture.
                    if(refreshLayout!=null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setData(msg.obj.toString());
                    break;
                // A what of 0 is handled as a failed call: the spinners stop, a network error
                // toast appears, and the list is left as it was.
                case 0:
                    if(refreshLayout!=null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case ADD_ATTENTION:
                    JsonStore json = new JsonStore(msg.obj.toString());
                    if ("0000".equals(json.getRtCode())) {
                        // Reads the row map at the stored index and flips isFollow between "0" and
                        // "1"; any other value is left alone. The local isFollow keeps the value
                        // read before the flip, and that value picks the label below.
                        Map<String,Object> map  = adapter.getData().get(index);
                        String isFollow = String.valueOf(map.get("isFollow"));
                        if("0".equals(isFollow)){
                            map.put("isFollow","1");
                        }else if("1".equals(isFollow)){
                            map.put("isFollow","0");
                        }

                        // This returns null for a row that is not currently laid out, so only a
                        // visible row is restyled here. The map change above is made either way.
                        RecyclerView.ViewHolder holder = rcv.findViewHolderForAdapterPosition(index);
                        if(holder instanceof MasterRankRcvAdapter.ViewHolder){
                            MasterRankRcvAdapter.ViewHolder viewHolder = ((MasterRankRcvAdapter.ViewHolder) holder);
                            if ("0".equals(isFollow)) {
                                viewHolder.tv_follow.setText("+关注");
                                viewHolder.tv_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                            } else if ("1".equals(isFollow)) {
                                viewHolder.tv_follow.setText("已关注");
                                viewHolder.tv_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                            }
                        }
                    } else if (JsonStore.code0003.equals(json.getRtCode())) {
                        ToastUtil.show(getActivity(), R.string.user_permission_error);

                    }
                    break;
            }
        }
    };

    /**
     * Defaults to TYPE_SUPERIOR_LIST when no argument is given.
     */
    private int showType = TYPE_SUPERIOR_LIST;
    /**
     * Page number sent as pageno, starting at 1. Refresh resets it to 1.
     */
    private int currentPage = 1;

    /**
     * Create instances through this factory so that showType, kept in the fragment's arguments,
     * survives the fragment being recreated.
     */
    public static MasterRankFragment newInstance(int showType){
        Bundle args = new Bundle();
        args.putInt(SHOW_TYPE,showType);
        MasterRankFragment fragment = new MasterRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            showType = getArguments().getInt(SHOW_TYPE,TYPE_SUPERIOR_LIST);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inherited and kept across view destruction. Inflating, finding views and
        // registering listeners therefore happen once, and later calls return the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_net_friend_rcd, container, false);
            setView(rootView);
            setListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null){
            // Removing with a null token drops every queued message, so no pending reply reaches
            // setData after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private boolean isFirst = true;
    @Override
    protected void onFragmentVisibleChange(boolean bIsVisible) {
        super.onFragmentVisibleChange(bIsVisible);
        // Loads lazily: the first request goes out only when the page is first shown, and later
        // visibility changes send nothing.
        if(isFirst && bIsVisible){
            sendRequest();
            isFirst = false;
        }
    }

    /**
     * Builds the JSON body from the token (only when the user is signed in), the current time,
     * showType and the page values. The reply is posted to handler as GET_DATA. Exceptions while
     * building or sending are printed and swallowed.
     */
    private void sendRequest(){
        try {
            JsonStore store = new JsonStore();
            String token = SettingUtil.getUserToken();
            if(!TextUtils.isEmpty(token)){
                store.putPojo("token",token);
            }
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("type",showType);
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(),
                    "https://api.dubbing.example/api/app/v1/vshow/superiorList", handler, GET_DATA,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setData(String json) {
        // Returns early once the fragment has no context, because the adapter and the layout
        // manager both need one.
        if (getContext() == null) return;
        JsonStore store = new JsonStore(json);
        if ("0000".equals(store.getRtCode())) {
            // A missing out list is treated as empty, so the checks below need no null tests.
            List<Map<String,Object>> list = store.getOutList()==null? new ArrayList<Map<String, Object>>():store.getOutList();
            // The first successful reply sets up the grid; later replies only swap the data. The
            // layout manager, decoration and adapter are therefore attached once.
            if (adapter==null){
                adapter = new MasterRankRcvAdapter(getContext(), list);
                adapter.setFollowListener(new OnItemClickListener2() {
                    @Override
                    public void onClick(String type, int pos) {
                        // Signed-out users get the login popup anchored on the list. Here type
                        // carries the tapped user's id, so a tap on the signed-in user's own entry
                        // does nothing.
                        if(TextUtils.isEmpty(SettingUtil.getUserToken())){
                           new LoginPopupWindow(getContext()).show(rcv);
                           return;
                        }else if(type.equals(SettingUtil.getUserId())){
                            return;
                        }
                        index = pos;
                        DubRequests.focusUserSimple(handler,type,ADD_ATTENTION);
                    }
                });
                // Two columns. Span index caching lets the grid skip recomputing span positions
                // for rows it has already placed.
                GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                manager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                rcv.setLayoutManager(manager);
                rcv.setHasFixedSize(true);
                // 19 dp, converted to pixels, is the gap passed to the decoration, with all four
                // of its edge flags switched on.
                int dimen = DensityUtil.dip2px(getContext(),19);
                rcv.addItemDecoration(new GridItemDecoration(dimen).drawFirstColBefore(true).drawLastColAfter(true)
                        .drawFirstRowBefore(true).drawLastRowAfter(true));
                rcv.setAdapter(adapter);
                // The empty-state text is set from the first reply here and from later replies
                // below.
                if(list.isEmpty()){
                    tv_no_data.setVisibility(View.VISIBLE);
                    rcv.setVisibility(View.GONE);
                }
            }else{
                // Replaces rather than appends, so the list shows only the rows of the latest
                // reply.
                adapter.setmData(list);
                tv_no_data.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                rcv.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            }
        } else {
            // Any return code other than "0000" shows a load error and keeps the current rows.
            ToastUtil.showToast(R.string.data_load_error);
        }
    }

    /**
     * Load-more is switched off here, and nothing in this class switches it back on.
     */
    private void setView(View view) {
        rcv = (RecyclerView) view.findViewById(R.id.rcv);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        tv_no_data.setTextColor(GeneralUtils.getColors(R.color.white));
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        refreshLayout.setEnableLoadmore(false);
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advances the page before requesting it. setData then replaces the list with
                // whatever that page returns.
                currentPage+=1;
                sendRequest();
            }


            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Goes back to the first page before the request.
                currentPage = 1;
                sendRequest();
            }

        });
    }
}
