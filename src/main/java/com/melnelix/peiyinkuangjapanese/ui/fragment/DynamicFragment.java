/*
 * Shows a paged feed of posts in a RecyclerView, fetched from the server 15 rows at a time, with
 * pull-to-refresh and load-more. The "itemType" argument picks the feed: 0 is the general feed,
 * whose page one is cached per user; 1 sends friend "0"; 2 sends the current user's id as
 * createId, and types 1 and 2 show a login prompt instead of loading when there is no token. Every
 * server reply comes back through one Handler, keyed by msg.what, which updates mapList and
 * patches visible rows in place. EventBus events from other screens and from login changes feed
 * back into the same list. Index fields such as praisePosition, mPosition and noLookPosition are
 * written when a request starts and read when its reply arrives, so only one request of each kind
 * is tracked at a time.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.DynamicEvent;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicReportActivity;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter.DynamicRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnFollowClickListener;
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

/**
 * Use the {@link DynamicFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@SuppressLint("WrongConstant")
public class DynamicFragment extends BaseFragment implements View.OnClickListener {

    //接口标识--->动态列表
    private static final int DYNAMIC_LIST = 1;
    //接口标识--->点赞操作
    private static final int PRAISE_ADD_AND_CANCEL = 2;
    //接口标识--->收藏操作
    private static final int SAVE_DYNAMIC_COLLECT = 3;
    //接口标识--->删除图文动态
    private static final int DELETE_DYNAMIC = 6;
    //接口标识--->关注
    private static final int ADD_ATTENTION = 7;
    //接口标识--->不看该用户动态
    private static final int ADD_BLACK_LIST = 8;
    //刷新指定动态的事件标识
    public static final String DYNAMIC_DETAIL_CODE = "dynamic.refresh";
    //删除图文动态的事件标识
    public static final String DYNAMIC_DEL_CODE = "dynamic.del";
    //发表动态成功标识
    public static final String PUBLIC_REQUEST_CODE = "dynamic.public";

    /**
     * The list view whose adapter, decoration and scroll listener are attached in setAdapter and
     * setListener.
     */
    private RecyclerView mRcvDynamic;
    private DynamicRcvAdapter mAdapter;
    /**
     * Holds the PageLoadingView while the first page loads; it is emptied and hidden once the
     * first reply, good or bad, is handled.
     */
    private FrameLayout ll_loading;
    /**
     * Empty-state panel whose text and image are set per feed type in setNoDataState.
     */
    private LinearLayout ll_do_data;
    /**
     * Login prompt shown by showViewState when there is no token; clicking it opens the login
     * popup.
     */
    private View fl_no_login;
    private PageLoadingView loadingView;
    private TextView tv_content;
    private ImageView iv_no_data;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Row data last passed to the adapter's setmData. It stays null until the first successful
     * list reply, and setDynamicList uses that null to tell the first load from a refresh. Every
     * stored row index (praisePosition, mPosition, detailPosition and the others) indexes into
     * this list.
     */
    private List<Map<String, Object>> mapList;
    private ImageView iv_goto_top;
    private Context context;
    /**
     * Created lazily by showLoadingDialog(boolean, String) and reused after that.
     */
    private LoadingMoreDialog2 dialog2;
    /**
     * Index of the row opened in the detail screen, so a later DynamicEvent can update or remove
     * that same row.
     */
    private int detailPosition;

    /**
     * One-based page number sent as "pageno". Load-more raises it before the request is sent,
     * undoLoadMorePage lowers it again if that request fails, and refresh sets it back to 1.
     */
    private int currPage = 1;
    //加载更多请求是否未返回
    private boolean loadMorePending = false;
    /**
     * True until the first onResume has set up the adapter and started loading. While it is true,
     * pull-to-refresh and login-change messages do not fetch, and page one is not written to the
     * cache.
     */
    private boolean isFirst = true;
    /**
     * Time of the last memory-cache clear; onPause compares it with the current time to decide
     * when to clear again.
     */
    private long currTime;
    /**
     * Author filter sent only for type 2, where it is the current user's id.
     */
    private String createId;
    /**
     * Sent as "friend" whenever it is non-empty; only type 1 sets it, to "0".
     */
    private String friend;
    /**
     * Feed type read from the "itemType" argument: 0 general, 1 friend, 2 own posts. Any other
     * value leaves createId and friend unset.
     */
    private int type = 0;

    /**
     * Scroll flags: isShowView records which direction was last acted on, and isCan allows one
     * such toggle per touch gesture until ACTION_UP sets it again.
     */
    private boolean isShowView = true;
    private boolean isCan = true;
    /**
     * Running sum of vertical scroll deltas since the last scroll to top; 250 is the threshold for
     * the go-to-top button.
     */
    private int mDy = 0;
    /**
     * Cleared when the go-to-top button is shown and inverted when it is hidden; the scroll
     * listener checks it before showing or hiding the button.
     */
    private boolean isCanShow = true;

    //adapter回条目操作pop的布局位置
    private int operatePosition;
    //点赞条目下标
    private int praisePosition;
    //不看该用户动态的条目下标
    private int noLookPosition;
    //关注用户的下标
    private int mPosition;

    public int getType() {
        return type;
    }

    /**
     * Kept so the layout is inflated only once; later onCreateView calls return the same view with
     * its listeners already in place.
     */
    private View rootView;

    /**
     * Storing the type in the arguments Bundle lets it survive fragment recreation; onCreate reads
     * it back, defaulting to 0.
     */
    public static DynamicFragment newInstance(int itemType) {
        Bundle bundle = new Bundle();
        bundle.putInt("itemType", itemType);
        DynamicFragment dynamicFrag = new DynamicFragment();
        dynamicFrag.setArguments(bundle);
        return dynamicFrag;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for toasts, the adapter, popups and activity starts made later from callbacks.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 (general feed). Registering on EventBus here and
        // unregistering in onDestroy keeps the fragment subscribed for its whole life, even while
        // its view is torn down.
        if (getArguments() != null) {
            type = getArguments().getInt("itemType", 0);
        }
        //注册广播
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before setListener, because setListener attaches listeners to views
        // that initView finds. currTime is set so the first cache-clear check in onPause measures
        // from view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
            initView(rootView);
            setListener();
            currTime = GlobalUtil.getCurrentTime();
        }
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the first-load setup once. setAdapter always comes before any fetch or
        // setDynamicList call, because the first-load branch of setDynamicList uses mAdapter
        // without a null check.
        if (isFirst) {
            if (type == 0) {
                Context applicationContext = MyApplication.getAppContext();
                // The cached response is keyed by the logged-in user id, so a different account
                // does not see another user's cached feed.
                String dynamicResponseData = SettingUtil.getDynamicResponse(SettingUtil.getUserInfo(applicationContext).getUserId(), applicationContext);
                // With no cache, a loading view is shown and page one is requested; its reload
                // button repeats the same request.
                if (TextUtils.isEmpty(dynamicResponseData)) {
                    loadingView = new PageLoadingView(context);
                    loadingView.startLoading();
                    ll_loading.addView(loadingView);
                    loadingView.setOnReLoadClickListener(() -> getDynamicList());
                    setAdapter();//设置rv的适配器
                    getDynamicList();
                } else {
                    setAdapter();//设置rv的适配器
                    // The cached page is drawn at once. startRefresh then shows the refresh
                    // header, but its onRefresh listener fetches only when isFirst is false, and
                    // isFirst is cleared at the end of this block.
                    setDynamicList(dynamicResponseData);
                    refreshLayout.startRefresh();
                }
            } else {
                setAdapter();//设置rv的适配器
                if (type == 1) {
                    friend = "0";
                } else if (type == 2) {
                    createId = SettingUtil.getUserId();
                }
                // showViewState returns true when there is no token. In that case the login prompt
                // is shown and nothing is fetched; message 100 retries after login.
                if (!showViewState()) {
                    loadingView = new PageLoadingView(context);
                    loadingView.startLoading();
                    ll_loading.addView(loadingView);
                    loadingView.setOnReLoadClickListener(() -> getDynamicList());
                    getDynamicList();
                }

            }
            isFirst = false;
        }
    }

    @Override
    public void onPause() {
        // resetAndRelease is called on the adapter before the fragment leaves the screen, and the
        // scroll flags are reset so the next gesture starts from the "shown" state.
        super.onPause();
        if (mAdapter != null) {
            mAdapter.resetAndRelease();
        }
        showBottomView(true);
        resetView();

        //时间间隔2分钟或页数2页以上再清除内存缓存
        if (new Date().getTime() - currTime > 2 * 60 * 1000 || currPage > 2) {
            // Reached when more than 2*60*1000 ms have passed since currTime, or when currPage is
            // 3 or higher. Resetting currTime here makes the next clear wait for a new interval.
            ImageLoader.getInstance().clearMemoryCache();//内存清理
            System.gc();
            currTime = GlobalUtil.getCurrentTime();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View rootView) {
        // Only finds views and sets static properties. Data-dependent setup is left to setAdapter,
        // which waits for onResume.
        mRcvDynamic = (RecyclerView) rootView.findViewById(R.id.rcv);
        mRcvDynamic.setLayoutManager(new LinearLayoutManager(context));

        ll_loading = (FrameLayout) rootView.findViewById(R.id.ll_loading);
        iv_goto_top = (ImageView) rootView.findViewById(R.id.iv_goto_top);

        ll_do_data = (LinearLayout) rootView.findViewById(R.id.ll_do_data);
        fl_no_login = rootView.findViewById(R.id.fl_no_login);
        tv_content = (TextView) rootView.findViewById(R.id.tv_content);

        iv_no_data = (ImageView) rootView.findViewById(R.id.iv_no_data);

        // On API 19 and above, v_state is sized to the status bar height plus 44dp. For example, a
        // 72px status bar at density 3 gives 72 + 132 = 204px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DensityUtil.getStatusBarHeight(getContext());
            View v_state = rootView.findViewById(R.id.v_state);
            LayoutUtils.setLayoutHeight(v_state, statusBarHeight + DensityUtil.dip2px(getActivity(), 44));
        }
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Refresh-layout options from the TwinklingRefreshLayout library; load-more is switched on
        // or off later from each reply's row count.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        iv_goto_top.setOnClickListener(this);
    }

    /**
     * 设置rv的适配器
     */
    private void setAdapter() {
        // The null check means the decoration and all row listeners are attached only once, even
        // though each first-load branch of onResume calls this method.
        if (mAdapter == null) {
            //解决刷新导致的item闪烁问题
            ((SimpleItemAnimator) mRcvDynamic.getItemAnimator()).setSupportsChangeAnimations(false);

            mAdapter = new DynamicRcvAdapter(context);
            // The adapter is given the RecyclerView's recycled-view pool.
            mAdapter.setPool(mRcvDynamic.getRecycledViewPool());

            mRcvDynamic.setHasFixedSize(true);//提高绘制效率
            // Keeps up to 15 recycled holders of view type 1, the same count as one page.
            mRcvDynamic.getRecycledViewPool().setMaxRecycledViews(1, 15);

            int space = DensityUtil.dip2px(getContext(), 6);
            // Adds 6dp spacing between rows, with spacing after the last row as well.
            mRcvDynamic.addItemDecoration(new LinearItemDecoration(space).drawLastRowAfter(true));

            mRcvDynamic.setAdapter(mAdapter);

            mAdapter.setFocusClickListener(new OnFollowClickListener() {
                @Override
                public void click(int position) {
                    // Following requires a logged-in user id; without one, the login popup opens
                    // instead of sending a request.
                    String userId = SettingUtil.getUserId();
                    if (TextUtils.isEmpty(userId)) {
                        toLogin();
                        return;
                    }
                    // The row's author id must exist; a missing "createId" makes toString throw
                    // here.
                    String createId = mapList.get(position).get("createId").toString();

                    if (userId.equals(createId)) {
                        ToastUtil.show(context, "不必关注自己~");//不能关注自己
                        return;
                    }
                    // Saved so the ADD_ATTENTION reply knows which row's "follow" value to flip.
                    mPosition = position;
                    sendFollowRequest(createId);
                }
            });

            mAdapter.setPraiseClickListener(new DynamicRcvAdapter.OnPraiseClickListener() {
                @Override
                public void click(int position, String praiseIden) {
                    // Praising requires login. The row index is saved for the
                    // PRAISE_ADD_AND_CANCEL reply, which flips the row's state locally.
                    String userId = SettingUtil.getUserId();
                    if (TextUtils.isEmpty(userId)) {
                        toLogin();
                        return;
                    }
                    Map<String, Object> data = mapList.get(position);
                    praisePosition = position;
                    String dynamicId = data.get("dynamicId").toString();
                    sendPraiseRequest(dynamicId, praiseIden);
                }
            });
            mAdapter.setOperateListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // Saved so shareDynamic, which runs later from the popup, can read the same
                    // row from mapList.
                    operatePosition = position;
                    OperatePopupWindow opPop = new OperatePopupWindow(getContext(), 0);
                    opPop.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
                        @Override
                        public void onOperate(OperateItem item) {
                            // The id of the chosen operate item decides the action in shareDynamic
                            // (1 and 2 share, 10 collect, 11 report).
                            shareDynamic(item.getId());
                        }
                    });
                    opPop.show(mRcvDynamic);
                }
            });
            mAdapter.setToDetailListener(new DynamicRcvAdapter.OnPraiseClickListener() {
                @Override
                public void click(int position, String dataPosition) {
                    // dataPosition must be a decimal integer string, or parseInt throws
                    // NumberFormatException. detailPosition is saved so a DynamicEvent sent back
                    // from the detail screen updates this row.
                    detailPosition = position;
                    context.startActivity(DynamicDetailActivity.getJumpIntent(context, Integer.parseInt(dataPosition), ""));
                }
            });
            mAdapter.setDelListener((position, createId, view) -> {
                // Opens the "don't show this user" popup next to the clicked view, carrying the
                // row index and author id.
                showNotLookOperationPopupWind(view, createId, position);
            });
        }
    }

    private void getDynamicList() {
        // The request carries the token (if any), createId only for type 2, friend when set, the
        // current time, the page number and a page size of 15. The reply reaches handler as
        // DYNAMIC_LIST. If building the request throws, the exception is printed and nothing is
        // sent.
        try {
            JsonStore jsonStore = new JsonStore();
            String userToken = SettingUtil.getUserInfo(context).getUserToken();
            if (!TextUtils.isEmpty(userToken)) {
                jsonStore.putPojo("token", userToken);
            }
            if (type == 2 && !TextUtils.isEmpty(createId)) {
                jsonStore.putPojo("createId", createId);
            }
            if (!TextUtils.isEmpty(friend)) {
                jsonStore.putPojo("friend", friend);
            }
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPageValue("pageno", currPage);
            jsonStore.putPageValue("pagerows", 15);

            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.app.example/api/app/v1/dynamic/dynamicList", handler, DYNAMIC_LIST, true,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 数据处理
    private synchronized void setDynamicList(String response) {

        // Takes one of three paths: the first successful load (mapList null) replaces the loading
        // view; a page-one reply later replaces the rows; any other page appends. Any non-success
        // code goes to the error path.
        JsonStore jsonStore = new JsonStore(response);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List<Map<String, Object>> jsonList;
            // A missing out-list is treated as an empty page, so the size checks below still work
            // and the empty state shows.
            if (jsonStore.getOutList() == null) {
                jsonList = new ArrayList<>();
            } else {
                jsonList = jsonStore.getOutList();
            }
            if (mapList == null) {
                ll_loading.removeAllViews();
                ll_loading.setVisibility(View.GONE);
                if (loadingView != null) {
                    loadingView.stopLoading();
                    loadingView = null;
                }

                // mapList and the adapter are given the same list object.
                mapList = jsonList;
                mAdapter.setmData(jsonList);

                if (jsonList.size() == 0) {
                    setNoDataState(true);
                } else {
                    setNoDataState(false);
                }
            } else if (currPage == 1) {
                mapList = jsonList;
                if (mAdapter != null) {
                    mAdapter.setmData(jsonList);
                }
                if (jsonList.size() == 0) {
                    setNoDataState(true);
                } else {
                    setNoDataState(false);
                }
            } else {
                // Appends a later page. An empty page only shows a "no more data" toast and leaves
                // the rows as they are.
                mAdapter.addAll(jsonList);
                if (jsonList.size() == 0) {
                    ToastUtil.show(context, "没有更多数据了~");
                }
            }

            // A full page means more may exist. With 15 rows, load-more and auto-load stay on and
            // the bottom view is hidden; with 14 or fewer, load-more is switched off and the
            // bottom view is shown.
            boolean hadMore = jsonList.size() >= 15;
            refreshLayout.setEnableLoadmore(hadMore);
            refreshLayout.setAutoLoadMore(hadMore);
            if (mAdapter != null) {
                mAdapter.showBottomView(jsonList.size() < 15);
            }

            // Only page one of the general feed is cached, and only after the first load. The
            // cached copy replayed in onResume while isFirst is true is not written back.
            if (!isFirst && currPage == 1 && type == 0) {
                Context applicationContext = MyApplication.getAppContext();
                SettingUtil.setDynamicResponse(SettingUtil.getUserInfo(applicationContext).getUserId(), applicationContext, response);
            }
        } else {
            // On failure, the page counter is rolled back if a load-more was pending, the server's
            // note is shown, and any loading view is removed so it does not spin forever.
            undoLoadMorePage();
            ToastUtil.show(context, jsonStore.getRtNote());
            ll_loading.removeAllViews();
            ll_loading.setVisibility(View.GONE);
            if (loadingView != null) {
                loadingView.stopLoading();
                loadingView = null;
            }
        }
    }

    private void undoLoadMorePage() {
        // Only a pending load-more past page 1 is undone. For example, a failed request for page 3
        // sets currPage back to 2, so the next load-more asks for page 3 again.
        if (loadMorePending && currPage > 1) currPage -= 1;
        loadMorePending = false;
    }

    private void setNoDataState(boolean isEmpty) {
        // The empty state hides the refresh layout. Types 0, 1 and 2 also show the panel, with
        // type 1 using its own text. Any other type only hides the list.
        if (isEmpty) {
            if (type == 0) {
                tv_content.setText("暂无内容");
                iv_no_data.setImageResource(R.mipmap.icon_no_content);
                ll_do_data.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                tv_content.setText("你关注的人，没留下只言片语");
                iv_no_data.setImageResource(R.mipmap.icon_no_content);
                ll_do_data.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                tv_content.setText("暂无内容");
                iv_no_data.setImageResource(R.mipmap.icon_no_content);
                ll_do_data.setVisibility(View.VISIBLE);
            }

            refreshLayout.setVisibility(View.GONE);
        } else {
            ll_do_data.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        //recyclverView滑动动画
        mRcvDynamic.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when the content scrolls toward later items. The sum is reset
                // only by rcvScrollToTop.
                mDy += dy;
                // Moves of 10px or less in either direction are ignored, so small jitters do not
                // toggle anything.
                if (dy > 10) {//上滑
                    // Clearing isCan allows only one hide per gesture; the touch listener sets it
                    // again on ACTION_UP.
                    if (isShowView && isCan) {
                        isShowView = false;
                        isCan = false;
                        showBottomView(false);
                        if (mDy > 250 && !isCanShow)
                            showGoToTopView(false);
                    }

                } else if (dy < -10) {
                    // The reverse of the case above: upward scrolling shows the bottom view, and
                    // may show the go-to-top button once mDy has passed 250.
                    if (!isShowView && isCan) {
                        isShowView = true;
                        isCan = false;
                        showBottomView(true);
                        if (mDy > 250 && isCanShow)
                            showGoToTopView(true);
                    }
                }
                // Once the sum drops below 250 while isCanShow is false, the go-to-top button is
                // hidden, whatever the direction.
                if (mDy < 250 && !isCanShow) {
                    showGoToTopView(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mRcvDynamic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // normally.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isCan = true;
                }
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh always asks for page 1. During the first-load setup it does nothing,
                // because onResume is already loading.
                if (!isFirst) {
                    currPage = 1;
                    getDynamicList();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised and marked pending before the request is sent, so a failure
                // can undo exactly this step.
                currPage += 1;
                loadMorePending = true;
                getDynamicList();
            }
        });

        ll_do_data.setOnClickListener(this);
        fl_no_login.setOnClickListener(this);
    }

    //显示或隐藏返回顶部按钮
    private void showGoToTopView(boolean isShow) {
        // Acts only on a real visibility change, so repeated calls do not restart the enter or
        // exit animation.
        if (isShow) {
            if (iv_goto_top.getVisibility() == View.GONE) {
                iv_goto_top.setVisibility(View.VISIBLE);
                iv_goto_top.clearAnimation();
                iv_goto_top.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_enter));
                isCanShow = false;
            }
        } else {
            if (iv_goto_top.getVisibility() == View.VISIBLE) {
                iv_goto_top.setVisibility(View.GONE);
                iv_goto_top.clearAnimation();
                iv_goto_top.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_exit));
                isCanShow = !isCanShow;
            }
        }
    }


    public void showBottomView(boolean isShow) {

    }

    public void resetView() {
        // Restores the flags to "bottom view shown, toggle allowed", matching the
        // showBottomView(true) call made alongside it in onPause.
        isShowView = true;
        isCan = true;
    }

    // 显示或隐藏loading弹窗
    private void showLoadingDialog(boolean show, String msg) {
        // Parsed as isDetached() || (!show && dialog2 == null): it returns when the fragment is
        // detached, or when asked to hide a dialog that was never created.
        if (isDetached() || !show && dialog2 == null) {
            return;
        }
        if (dialog2 == null) {
            dialog2 = new LoadingMoreDialog2(getContext(), R.style.dialog);
            dialog2.setDarkTheme(true);
            dialog2.setTitle("  处理中~  ");
        }
        if (show) {
            // An empty msg keeps the previous title, which is "  处理中~  " when the dialog is first
            // created.
            if (!TextUtils.isEmpty(msg)) dialog2.setTitle(msg);
            if (!dialog2.isShowing()) dialog2.show();
        } else {
            dialog2.dismiss();
        }
    }

    private void showLoadingDialog() {
        // Posting to handler defers the call until the current main-thread work is done.
        // startRefresh then triggers onRefresh, which loads page 1 once isFirst is false.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) refreshLayout.startRefresh();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = "";
            // Codes -1 and 0 come from the HTTP helpers. Both end the refresh and load-more
            // indicators; -1 also rolls back a pending load-more page and hands the failure code
            // in arg1 to NetRequestFailManager with the current loading view.
            switch (msg.what) {
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    undoLoadMorePage();
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(context, R.string.network_error);
                    break;
                case DYNAMIC_LIST:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // loadMorePending is cleared only after setDynamicList, so a failure code
                    // inside the reply can still roll the page back first.
                    response = msg.obj.toString();
                    setDynamicList(response);
                    loadMorePending = false;
                    break;
                case PRAISE_ADD_AND_CANCEL:
                    response = msg.obj.toString();
                    JsonStore praiseStore = new JsonStore(response);
                    // On success the row is flipped locally instead of being re-fetched. A missing
                    // praiseIden counts as "1" and a missing count as 0. For example, "1" with
                    // count 4 becomes "0" with count 5, and "0" with count 5 becomes "1" with
                    // count 4.
                    if ("0000".equals(praiseStore.getRtCode())) {
                        Map<String, Object> data = mapList.get(praisePosition);

                        int praiseCount = 0;
                        if (data.get("praiseCount") != null) {
                            praiseCount = (int) data.get("praiseCount");
                        }

                        String praiseIden = "1";
                        if (data.get("praiseIden") != null) {
                            praiseIden = data.get("praiseIden").toString();
                        }

                        if ("1".equals(praiseIden)) {
                            setPraiseState("praiseIden", "0", "praiseCount", praiseCount + 1);
                        } else {
                            setPraiseState("praiseIden", "1", "praiseCount", praiseCount - 1);
                        }

                    } else {
                        // code0003 shows a permission error and logs the user out; any other
                        // failure shows the server's note.
                        if (JsonStore.code0003.equals(praiseStore.getRtCode())) {
                            ToastUtil.show(getActivity(), R.string.user_permission_error);
                            LoginUtil.out();
                        } else {
                            ToastUtil.showToast(praiseStore.getRtNote());
                        }
                    }
                    break;
                case 100://登录状态变化后刷新列表
                    // The return leaves handleMessage while the first load is still pending.
                    // Otherwise, page 1 is reloaded for the new login state, and type 2 picks up
                    // the new user's id as createId.
                    if (isFirst) return;
                    currPage = 1;
                    if (mAdapter != null) mAdapter.setUserId();
                    if (type == 2) createId = SettingUtil.getUserId();
                    if (type == 0) {
                        getDynamicList();
                    } else {//关注界面和自己动态界面
                        // Feeds 1 and 2 reload only when a token exists; otherwise showViewState
                        // shows the login prompt.
                        if (!showViewState()) getDynamicList();
                    }
                    break;
                case SAVE_DYNAMIC_COLLECT:
                    response = msg.obj.toString();
                    LogUtil.e("收录结果", response);
                    JsonStore saveStore = new JsonStore(response);
                    // Collect results give a success toast, the shared code0003 logout, or a
                    // generic failure toast.
                    if (JsonStore.code0000.equals(saveStore.getRtCode()))
                        ToastUtil.show(context, "收录成功~");
                    else if (JsonStore.code0003.equals(saveStore.getRtCode())) {
                        ToastUtil.show(getActivity(), R.string.user_permission_error);
                        LoginUtil.out();
                    } else {
                        ToastUtil.show(context, "很遗憾，收录失败，请稍候重试~");
                    }
                    break;
                case DELETE_DYNAMIC://删除图文动态
                    response = msg.obj.toString();
                    LogUtil.e("删除动态:" + response);
                    JsonStore store = new JsonStore(response);
                    if (JsonStore.code0000.equals(store.getRtCode())) {
                        // The row index travels with the request as arg1, so the right row is
                        // removed even if other taps happened meanwhile.
                        int position = msg.arg1;
                        ToastUtil.show(context, "图文动态删除成功!");
                        mAdapter.removeData(position);
                    } else if (JsonStore.code0003.equals(store.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        LoginUtil.out();
                    } else {
                        ToastUtil.show(context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;
                case ADD_ATTENTION:
                    response = msg.obj.toString();
                    JsonStore store1 = new JsonStore(response);
                    if ("0000".equals(store1.getRtCode())) {
                        // String.valueOf turns a missing value into "null", which matches neither
                        // branch, so the row stays as it is.
                        String follow = String.valueOf((mapList.get(mPosition)).get("follow"));
                        if ("0".equals(follow)) {
                            mapList.get(mPosition).put("follow", "1");
                        } else if ("1".equals(follow)) {
                            mapList.get(mPosition).put("follow", "0");
                        }

                        // Only a row that is currently bound has a holder. For rows off screen,
                        // only the map entry changes.
                        RecyclerView.ViewHolder holder = mRcvDynamic.findViewHolderForAdapterPosition(mPosition);
                        if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
                            DynamicRcvAdapter.ContentViewHolder contentViewHolder = (DynamicRcvAdapter.ContentViewHolder) holder;
                            if ("0".equals(follow)) {
                                contentViewHolder.mTvFollow.setText("+关注");
                                contentViewHolder.mTvFollow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                            } else if ("1".equals(follow)) {
                                contentViewHolder.mTvFollow.setText("已关注");
                                contentViewHolder.mTvFollow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                            }
                        }

                    } else if (JsonStore.code0003.equals(store1.getRtCode())) {
                        ToastUtil.show(getActivity(), R.string.user_permission_error);
                        LoginUtil.out();
                    }
                    break;
                case ADD_BLACK_LIST://屏蔽用户动态的返回结果
                    // The processing dialog opened by sendNoLookRequest is closed before the
                    // result is handled.
                    showLoadingDialog(false, "");
                    setNoLookResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * 申请删除动态
     * */
    private void requestDeleteDynamic(int position) {
        // Sends the row's dynamicId, with the row index passed along so the DELETE_DYNAMIC reply
        // can remove that row.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(context).getUserToken());
            jsonStore.putPojo("dynamicId", mapList.get(position).get("dynamicId").toString());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/dynamic/deleteDynamic", handler, DELETE_DYNAMIC, position, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 关注
     * */
    private void sendFollowRequest(String userId) {
        // The reply arrives as ADD_ATTENTION and is applied to the row at mPosition.
        DubRequests.focusUserSimple(handler, userId, ADD_ATTENTION);
    }

    /**
     * 点赞
     */
    private void sendPraiseRequest(String dynamicId, final String praiseIden) {
        // Only the post id is sent. The reply is applied to the row at praisePosition.
        DubRequests.praiseDynamic(handler, dynamicId, PRAISE_ADD_AND_CANCEL);
    }

    /**
     * 发送保存的请求
     */
    private void sendSaveRequest(String dynamicId) {
        try {
            // Collect request for one post; the reply arrives as SAVE_DYNAMIC_COLLECT.
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(context).getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("dynamicId", dynamicId);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/dynamic/saveDynamicCollect", handler, SAVE_DYNAMIC_COLLECT, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置点赞
     */
    private void setPraiseState(String key, String state, String key2, int value) {

        // The row map is updated first, so a later rebind uses the new values. The visible holder
        // is then patched directly: state "0" draws the pink praised style, anything else the gray
        // one.
        mapList.get(praisePosition).put(key, state);
        mapList.get(praisePosition).put(key2, value);

        RecyclerView.ViewHolder holder = mRcvDynamic.findViewHolderForAdapterPosition(praisePosition);
        if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
            DynamicRcvAdapter.ContentViewHolder contentViewHolder = (DynamicRcvAdapter.ContentViewHolder) holder;
            if ("0".equals(state)) {//为赞
                contentViewHolder.tv_praiseCount.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.mainPink));
                GeneralUtils.drawableLeft(contentViewHolder.tv_praiseCount, R.mipmap.icon_dynamic_praise_count_yes);
            } else {
                contentViewHolder.tv_praiseCount.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.gray_9294A0));
                GeneralUtils.drawableLeft(contentViewHolder.tv_praiseCount, R.mipmap.icon_dynamic_praise_count_normal);
            }
            contentViewHolder.tv_praiseCount.setText(String.valueOf(value));

        }
    }

    //动态消息处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        // Three actions are handled. A new post scrolls to the top and refreshes page 1; a detail
        // update copies follow and praise values into detailPosition; a delete removes that row.
        // Any other action is ignored.
        String action = event.getAction();
        if (PUBLIC_REQUEST_CODE.equals(action)) {
            currPage = 1;
            if (mRcvDynamic != null) mRcvDynamic.scrollToPosition(0);

            showLoadingDialog();

        } else if (DYNAMIC_DETAIL_CODE.equals(action)) {

            //刷新指定动态
            if (mapList!=null) {
                String follow = event.getFollow();
                String praiseIden = event.getPraiseIden();
                int praiseCount = event.getPraiseCount();
                // Missing values fall back to "1", 0 and "". The row is rewritten and redrawn only
                // when at least one of the three differs, which avoids needless notifyItemChanged
                // calls.
                Map<String, Object> oldMap = mapList.get(detailPosition);
                String oldPraiseIden = "1";
                if (oldMap.get("praiseIden") != null){
                    oldPraiseIden = oldMap.get("praiseIden").toString();
                }
                int oldPraiseCount = 0;
                if (oldMap.get("praiseCount") != null){
                    oldPraiseCount = (int) oldMap.get("praiseCount");
                }
                String oldFollow = "";
                if (oldMap.get("follow") != null){
                    oldFollow = oldMap.get("follow").toString();
                }
                if (!oldPraiseIden.equals(praiseIden) || oldPraiseCount != praiseCount || !oldFollow.equals(follow)) {
                    mapList.get(detailPosition).put("follow", follow);
                    mapList.get(detailPosition).put("praiseIden", praiseIden);
                    mapList.get(detailPosition).put("praiseCount", praiseCount);
                    try {
                        mAdapter.notifyItemChanged(detailPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(e.toString());
                    }
                }
            }
        } else if (DYNAMIC_DEL_CODE.equals(action)) {
            if (mapList!=null) {
                // After the removal, if mapList is empty the empty-state panel is shown.
                mAdapter.removeData(detailPosition);
                if (mapList.size() == 0) setNoDataState(true);
            }
        }

    }

    //登录广播
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Routed through handler as code 100, so the reload goes through the same queue as the
        // network replies and is skipped until the first load is done.
        handler.sendEmptyMessage(100);
    }

    /**
     * 设置不查看该用户相关动态的返回结果
     *
     * @param response
     */

    private void setNoLookResult(String response) {
        JsonStore jsonStore = new JsonStore(response);
        // On success, the row saved in noLookPosition is removed. code0003 opens the login popup
        // instead of logging out; other failures show the server's note as a long toast.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("操作成功!");
            if (mAdapter != null) mAdapter.removeData(noLookPosition);

        } else {
            if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
                LoginPopupWindow window = new LoginPopupWindow(getContext());
                window.show(mRcvDynamic);
            } else {
                ToastUtil.showLongToast(jsonStore.getRtNote());
            }
        }

    }

    /**
     * 弹出不看该用户动态的操作pop
     */
    private void showNotLookOperationPopupWind(View view, String createId, int position) {

        View contentView = View.inflate(getContext(), R.layout.popupwind_dynamic_black_list_operation, null);

        // The popup is half the screen width, focusable, and has a transparent background. The
        // window behind it is dimmed to 0.7 while it shows and set back to 1 on dismiss.
        int pWidth = ScreenUtils.getScreenWidth() / 2;
        PopupWindow popupWindow = new PopupWindow(contentView, pWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        popupWindow.setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(getContext(), 1f));


        LinearLayout ll_no_look = contentView.findViewById(R.id.ll_no_look);
        ll_no_look.setOnClickListener(v -> {
            popupWindow.dismiss();
            GeneralUtils.showToastDialog(getContext(), "", "确定不看该用户动态？", "取消", "确定", (dialog, which) -> {
                // The row index is recorded only after the user confirms, so cancelling leaves any
                // earlier value in place.
                this.noLookPosition = position;
                dialog.dismiss();
                sendNoLookRequest(createId);
            });
        });
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.7f);
        // Offsetting x by -pWidth + 25dp places the popup mostly to the left of the anchor. For
        // example, on a 1080px screen at density 3 it is 540px wide and shifted -540 + 75 =
        // -465px, and 8dp (24px) lower.
        popupWindow.showAsDropDown(view, 0 - pWidth + DensityUtil.dip2px(getContext(), 25), DensityUtil.dip2px(getContext(), 8));
    }

    /**
     * 屏蔽用户动态
     */
    private void sendNoLookRequest(String creatId) {
        // The processing dialog stays up until the ADD_BLACK_LIST reply closes it.
        showLoadingDialog(true, "");
        DubRequests.addDynamicBlacklist(creatId, handler, ADD_BLACK_LIST, getCurrTag());
    }


    /**
     * 未登录时显示登录提示页面
     */
    private boolean showViewState() {
        // The result tells callers whether the login prompt took over: true means no token, so no
        // feed request should be made.
        if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
            fl_no_login.setVisibility(View.VISIBLE);
            return true;
        } else {
            fl_no_login.setVisibility(View.GONE);
            return false;
        }
    }

    private void toLogin() {
        // Returns without action when the fragment has no activity; the popup is anchored to the
        // list.
        if (getActivity() == null) return;
        LoginPopupWindow window = new LoginPopupWindow(getActivity());
        window.show(mRcvDynamic);
    }

    /**
     * 分享动态相关
     */
    private void shareDynamic(int shareType) {
        // Ids 1 and 2 build the same share message from the row's id, content, author name, avatar
        // and the first image's smallUrl. They differ only in the screen opened to pick
        // recipients.
        if (shareType == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                // Gson returns null for an empty string, so a post with no images falls through
                // and nothing is shared.
                String imagesString = mapList.get(operatePosition).get("images") == null ? "" : mapList.get(operatePosition).get("images").toString();
                List<Map<String, Object>> maps = new Gson().fromJson(imagesString, List.class);
                if (maps != null && !maps.isEmpty()) {
                    Map<String, Object> map = maps.get(0);
                    String url = "";
                    if (map.get("smallUrl") != null) {
                        url = map.get("smallUrl").toString();
                    }
                    String timSendMessage = TIMSendMessageUtils.getShareDynamicMessage(mapList.get(operatePosition).get("dynamicId").toString(),
                            mapList.get(operatePosition).get("content").toString(),
                            mapList.get(operatePosition).get("userName").toString(),
                            mapList.get(operatePosition).get("headPicture").toString(),
                            url);
                    FansSelectActivity.start(context, "选择分享", true, timSendMessage, false, "");
                }

            } else {
                toLogin();

            }
        } else if (shareType == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                String imagesString = mapList.get(operatePosition).get("images") == null ? "" : mapList.get(operatePosition).get("images").toString();
                List<Map<String, Object>> maps = new Gson().fromJson(imagesString, List.class);
                if (maps != null && !maps.isEmpty()) {
                    Map<String, Object> map = maps.get(0);
                    String url = "";
                    if (map.get("smallUrl") != null) {
                        url = map.get("smallUrl").toString();
                    }
                    String timSendMessage = TIMSendMessageUtils.getShareDynamicMessage(mapList.get(operatePosition).get("dynamicId").toString(),
                            mapList.get(operatePosition).get("content").toString(),
                            mapList.get(operatePosition).get("userName").toString(),
                            mapList.get(operatePosition).get("headPicture").toString(),
                            url);
                    startActivity(ShareChooseListActivity.createShareIntent(context, true, timSendMessage));
                }

            } else {
                toLogin();
            }

        } else if (shareType == 10) {//收录
            // Collect (10) and report (11) check the token instead of the user id; without one,
            // the login popup opens.
            if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                sendSaveRequest(mapList.get(operatePosition).get("dynamicId").toString());
            } else {
                toLogin();
            }

        } else if (shareType == 11) {//动态举报
            if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                DynamicReportActivity.start(context, mapList.get(operatePosition).get("dynamicId").toString(), 0);
            } else {
                toLogin();
            }

        } else if (shareType == 12) {//删除操作
            LogUtil.e("删除操作");

        }
    }

    public void rcvScrollToTop() {
        if (mRcvDynamic != null) {
            RecyclerView.LayoutManager manager = mRcvDynamic.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                // The last visible index is used. Past 7, it first jumps to index 3, so the smooth
                // scroll to 0 covers only a few rows.
                int firstVisitPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                if (firstVisitPosition > 7) {
                    mRcvDynamic.scrollToPosition(3);
                    mRcvDynamic.smoothScrollToPosition(0);
                } else
                    mRcvDynamic.smoothScrollToPosition(0);
            }
            // Resetting the scroll sum and isCanShow matches the list being back at the top, so
            // the go-to-top button waits for another 250px of scrolling.
            mDy = 0;
            isCanShow = true;
            if (iv_goto_top.getVisibility() == View.VISIBLE)
                iv_goto_top.setVisibility(View.GONE);

            showBottomView(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the go-to-top button, the login prompt and fl_yujian, which opens
        // the music screen.
        switch (v.getId()) {
            case R.id.iv_goto_top:
                rcvScrollToTop();
                break;

            case R.id.fl_no_login://去登录
                toLogin();
                break;

            case R.id.fl_yujian://去预见
                startActivity(MusicMainActivity.getJumpIntent(context));
                break;
        }
    }

}
