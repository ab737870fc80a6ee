/*
 * Shows another user's posts in a paged RecyclerView inside a pager tab, requesting the first page
 * only when the tab first becomes visible. Requests go out through HttpUtil and DubRequests with
 * the fragment's Handler, and replies come back as messages whose what code picks the branch: a
 * list page, a praise result, a page-load failure or a network error. The first successful page
 * creates the adapter over dynamicList, and later pages are appended, while the scroll listener
 * bumps dynamicPage and the isMoreDub and isLoadMore flags stop duplicate page requests. Praise
 * taps and the operate popup store the row index in praisePosition or operatePosition before the
 * asynchronous step, so the reply or chosen action can find that row again.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnImgItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.OtherPeopleHomePageRVAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LookBigPicUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import app.store.JsonStore;

/**
 * 他人动态
 */
public class OtherUserDynamicListFragment extends ViewPagerFragment implements View.OnClickListener {
    /**
     * Sent as pagerows; a reply with at least this many rows (e.g. 15) keeps paging open, while
     * fewer (e.g. 7) ends it.
     */
    private static final int PAGE_ROWS = 15;
    /**
     * Evaluates to 6, the what code for praise replies, kept apart from DYNAMIC_LIST (2) and the 0
     * and -1 codes the handler also takes.
     */
    private static final int PRAISE_ADD_AND_CANAEL = 4 + 2;
    /**
     * Evaluates to 2, the what code under which list pages are delivered to the handler.
     */
    private static final int DYNAMIC_LIST = 1 + 1;

    private Context context;
    private RecyclerView rcv;    //
    private OtherPeopleHomePageRVAdapter adapter;//适配器
    /**
     * Becomes true only after a full page arrives or after a load-more failure; the scroll
     * listener needs it before asking for another page.
     */
    private boolean isMoreDub;     // 用于判断 是否再获取动态的更多数据
    /**
     * True while a next-page request is pending, and cleared by any list reply, load-more failure
     * or network error, so further scrolling cannot send a second request for the same page.
     */
    private boolean isLoadMore = false; // 加载更多
    /**
     * Row picked in the operate popup; shareDynamic reads the row's data from this index after the
     * popup item is chosen.
     */
    private int operatePosition;  // 操作对象数据下标
    /**
     * Row the next praise reply applies to; sendPraiseRequest puts back the value captured at send
     * time before it forwards the reply.
     */
    private int praisePosition; //  点赞数据下标
    /**
     * Raised before a load-more request and lowered again when that request fails, so it keeps
     * naming the last page that was requested.
     */
    private int dynamicPage = 1;    // 分页加载起始页为1
    /**
     * Replaced in onCreate by the "userId" argument.
     */
    private String userId = "37194"; // 用户id
    /**
     * Same list instance the adapter holds, so setPraiseState edits appear after
     * notifyItemChanged; stays null until the first successful page.
     */
    private List<Map<String, Object>> dynamicList;         //列表
    private LinearLayout vs_no_content;
    private TextView tv_content;
    private TextView tv_no_data_click;
    private PageLoadingView loadingView; // 详情加载过程
    /**
     * Ensures the loading view and the first request are set up only on the first visible
     * callback.
     */
    private boolean isFirst = true;

    /**
     * Built in a field initializer with the no-argument constructor, so it uses the looper of the
     * thread that creates the fragment; it is set to null in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    // 加载更多失败
                    ToastUtil.show("分页加载失败，请重试~");
                    // Undoes the scroll listener's increment, e.g. a failed page 3 goes back to 2
                    // so the next scroll asks for 3 again; page 1 is never lowered.
                    if (dynamicPage > 1) {
                        dynamicPage--;
                    }
                    // Re-arms paging so that reaching the end of the list retries the page.
                    isMoreDub = true;
                    isLoadMore = false;
                    break;
                }
                case DYNAMIC_LIST: {
                    // 获取动态列表数据
                    setUserdynamicListData(message.obj.toString());
                    break;
                }
                case PRAISE_ADD_AND_CANAEL: {
                    //  点赞添加 与取消 回调
                    String responseStr = message.obj.toString();
                    JsonStore json = new JsonStore(responseStr);
                    // "0000" is the success code, the same one setUserdynamicListData checks.
                    if ("0000".equals(json.getRtCode())) {
                        //  添加或取消点赞
                        Map data = dynamicList.get(praisePosition);  // 获取数据源
                        // A missing count counts as 0; the cast expects the map to hold an
                        // Integer.
                        int praiseCount = 0;
                        // 当前点赞数
                        if (data.get("praiseCount") != null) {
                            praiseCount = (int) data.get("praiseCount");
                        }
                        // A missing flag defaults to "1", so the row is treated as not yet praised
                        // and its count goes up.
                        String praiseIden = "1";
                        if (data.get("praiseIden") != null) {
                            praiseIden = data.get("praiseIden").toString();
                        }
                        // With "1" a success flips the flag to "0" and adds one, e.g. 4 becomes 5;
                        // otherwise it flips to "1" and subtracts one, 5 becomes 4.
                        if ("1".equals(praiseIden)) {
                            //  如果是点赞数操作，点赞数量+1
                            setPraiseState("praiseIden", "0", "praiseCount", praiseCount + 1);
                        } else {
                            //  如果是取消操作，点赞数量-1
                            setPraiseState("praiseIden", "1", "praiseCount", praiseCount - 1);
                        }
                    } else {
                        // 无权限
                        if (JsonStore.code0003.equals(json.getRtCode())) {
                            // Code0003 shows a permission toast and a login popup anchored to the
                            // list.
                            ToastUtil.show(context, R.string.user_permission_error);
                            LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
                            popupWindow.show(rcv);
                        } else {
                            // Any other failure shows the server's note text.
                            ToastUtil.showToast(json.getRtNote());
                        }
                    }
                    break;
                }
                case -1: {
                    //  网络请求错误
                    isLoadMore = false;
                    // arg1 is handed with the loading view to NetRequestFailManager; isLoadMore is
                    // cleared so scrolling can retry, but dynamicPage is not rolled back here.
                    new NetRequestFailManager(loadingView, message.arg1); //  网路加载错误页面显示
                    break;
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for requests, popups and adapters; onAttach runs before onCreate and onCreateView,
        // so later code can rely on it.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null if no bundle was set, so the fragment must be created with
        // arguments; a missing "userId" key leaves userId null and onCreateView then returns no
        // view.
        Bundle bundle = getArguments();
        userId = bundle.getString("userId");
    }

    /**
     * 视图创建
     *
     * @param inflater           填充布局
     * @param container          布局容器
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a user id there is nothing to query, so no view is created.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // rootView from ViewPagerFragment is reused when the pager recreates the view, so views
        // are looked up and listeners attached only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_other_user_dub_list, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the loading view, if one is still shown, before teardown.
        stopPageLoading();
        if(adapter!=null) {
            adapter.resetAndRelease();
        }
        if (handler !=null) {
            // Drops queued list and praise replies; nulling handler also makes the praise wrapper
            // in sendPraiseRequest ignore replies that arrive later.
            handler.removeMessages(DYNAMIC_LIST);
            handler.removeMessages(PRAISE_ADD_AND_CANAEL);
            handler=null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter's resetAndRelease runs on every pause, not only in onDestroy.
        if(adapter!=null){
            adapter.resetAndRelease();
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // The visibility callback can arrive before the fragment is attached; the call is then
        // ignored and isFirst stays true.
        if (getContext() == null) {
            return;
        }
        if (isFirst && isVisible) {
            // rootView is null when onCreateView returned no view; the request is still sent, but
            // without a loading view.
            if (rootView!=null) {
                // 显示页面加载动画
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // The reload button sends the request again for the current dynamicPage.
                loadingView.setOnReLoadClickListener(() -> sendSearchUserDynamicList());
                ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
            }
            // 请求动态列表
            sendSearchUserDynamicList();
            // Cleared after the first visible call so that later tab switches do not reload the
            // list.
            isFirst = false;
        }
    }

    private void initView(View contentView) {
        rcv = (RecyclerView) contentView.findViewById(R.id.rcv);
        vs_no_content = contentView.findViewById(R.id.ll_do_data);
        tv_no_data_click = contentView.findViewById(R.id.tv_no_data_click);
        tv_content = contentView.findViewById(R.id.tv_content);
    }

    /**
     * 请求点赞
     */
    private void sendPraiseRequest(String dynamicId, String praiseDynamicOperate) {
        // Captures the row at send time, so another praise tap before this reply arrives cannot
        // send the reply to the wrong row.
        final int position = praisePosition;
        DubRequests.praiseDynamic(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // After onDestroy the outer handler is null and the reply is dropped.
                if (handler != null) {
                    praisePosition = position;
                    handler.handleMessage(msg);
                }
            }
        }, dynamicId, PRAISE_ADD_AND_CANAEL);
    }

    /**
     * 发送动态列表请求
     */
    private void sendSearchUserDynamicList() {
        try {
            JsonStore params = new JsonStore();//初始化参数
            // Token is added only when present, and createId selects whose posts are listed.
            String token = SettingUtil.getUserInfo(context).getUserToken();//token
            if (!TextUtils.isEmpty(token)) {
                params.putPojo("token", token);
            }
            if (!TextUtils.isEmpty(userId)) {
                params.putPojo("createId", userId);//当前操作用户
            }
            params.putPojo("currentTime", GlobalUtil.getCurrentTime());
            params.putPageValue("pageno", dynamicPage);//设置页码
            params.putPageValue("pagerows", PAGE_ROWS);//每页显示15条
            // Page 1 uses the HttpUtil overload with the extra true flag and later pages the one
            // without it; both deliver the reply to handler as DYNAMIC_LIST tagged with
            // getCurrTag().
            if (dynamicPage == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(params.toJson(), "https://api.dubbing.example/api/app/v1/dynamic/dynamicList", handler, DYNAMIC_LIST, true, getCurrTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(params.toJson(), "https://api.dubbing.example/api/app/v1/dynamic/dynamicList", handler, DYNAMIC_LIST, getCurrTag());
            }
        } catch (Exception e) {
            // Exceptions are only printed; nothing else is reset here, so isLoadMore and
            // dynamicPage keep their values.
            e.printStackTrace();
        }
    }

    /**
     * 设置动态列表适配器
     *
     * @param list -List<Map<String, Object>>
     */
    private void setAdapter(List list) {
        // Setup happens once; later pages reach the list through adapter.addData instead.
        if (this.dynamicList == null) {
            dynamicList = list;
            ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
            rcv.setHasFixedSize(true);
            adapter = new OtherPeopleHomePageRVAdapter(context, dynamicList);
            rcv.setLayoutManager(new LinearLayoutManager(context));
            // Puts 6dp between rows, also after the last row.
            rcv.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(getContext(), 6)).drawLastRowAfter(true));
            rcv.setAdapter(adapter);
            adapter.setItemType(2); //  2代表个人动态
            //  监听图片点击
            adapter.setClickListener(new OnImgItemClickListener() {
                @Override
                public void click(String imgUrl, ImageView imageView) {
                    // imgUrl is joined to a fixed host prefix, so the adapter supplies only the
                    // path.
                    LookBigPicUtil.LookBigPic(context, "https://media.dubbing.example" + imgUrl, rcv, imageView.getDrawable(), true);
                }
            });

            // 列表点赞操作监听
            adapter.setPraiseClickListener(new OtherPeopleHomePageRVAdapter.OnPraiseClickListener() {

                @Override
                public void click(int position, String praiseIden) {

                    /* 判断是否有登录，没有登录弹框提示进行登录*/
                    if (TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                        // 未登录
                        LoginPopupWindow popupWindow = new LoginPopupWindow(context);
                        popupWindow.show(rcv);
                        return;
                    }
                    Map data = dynamicList.get(position);
                    // The praise response carries no position, so this row is kept with the request
                    // and put back here when its reply arrives.
                    praisePosition = position; // 方便回调后 直接刷新对应对象
                    sendPraiseRequest(data.get("dynamicId").toString(), praiseIden);
                }
            });

            adapter.setOperateListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // 记录_position位置，方便确认分享数据
                    operatePosition = position;

                    // The chosen item's id goes to shareDynamic, which reads the row from
                    // operatePosition set just above.
                    OperatePopupWindow pop = new OperatePopupWindow(getContext(), 0);
                    OperateRcvAdapter.OnOperateListener operateItemClickListener = new OperateRcvAdapter.OnOperateListener() {
                        @Override
                        public void onOperate(OperateItem item) {
                            int type = item.getId();
                            shareDynamic(type);
                        }
                    };
                    pop.setOperateListener(operateItemClickListener);
                    pop.show(rcv);
                }

            });
        }
    }

    /*** 监听 */
    private void setListener() {
        // Only the empty-state link uses the fragment's onClick.
        tv_no_data_click.setOnClickListener(this);
        // 页面加载监听，上拉加载
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked when the scroll state changes; both flags must allow it, so only one
                // page request is pending at a time.
                if (isMoreDub && !isLoadMore) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    //   获取Adapter中的条目总数
                    int adapterItemCount = recyclerView.getAdapter().getItemCount();
                    //   屏幕中的最后一个可见条目位置
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int childCount = recyclerView.getChildCount();//可见的所有条目数
                    // With 15 rows, a last visible position of 14 triggers page 2; childCount > 0
                    // keeps an empty list from matching, since 0 - 1 is -1.
                    if (lastVisibleItemPosition == adapterItemCount - 1 && childCount > 0) {
                        // 滑动到最后一个位置时加载下一页
                        isLoadMore = true;
                        // 分页也同事加1
                        dynamicPage++;
                        // 重新加载，显示已加载新数据
                        sendSearchUserDynamicList();
                    }
                }
            }
        });
    }

    /**
     * 设置点赞记录数据值，修改数据源后更新RecyclerView
     *
     * @param key1   点赞状态的map key值
     * @param value1 点赞状态修改值
     * @param key2   点赞数量的map key值
     * @param value2 点赞数量值
     */
    private void setPraiseState(String key1, String value1, String key2, int value2) {
        // Writes into the same map the adapter shows and then redraws only that row.
        dynamicList.get(praisePosition).put(key1, value1);
        dynamicList.get(praisePosition).put(key2, value2);
        adapter.notifyItemChanged(praisePosition);
    }

    /**
     * 设置动态列表数据
     *
     * @param response -Json数据
     */
    @SuppressLint("WrongConstant")
    private void setUserdynamicListData(String response) {
        // Cleared first, so both success and error replies allow the next page request.
        isLoadMore = false;
        JsonStore json = new JsonStore(response);// json
        if ("0000".equals(json.getRtCode())) {
            List list;
            // A null list is treated as empty, so the size check and the empty-state message still
            // work.
            if (json.getOutList() == null) {
                list = new ArrayList();
            } else {
                list = json.getOutList();//成功返回列表
            }
            // The loading view is removed only on success; the error branch keeps it and switches
            // it to its reload state.
            stopPageLoading(); //  加载关闭
            if (adapter == null) {
                // The first successful reply creates the adapter; an empty first page shows the
                // empty-state message and link.
                setAdapter(list);// 设置动态列表
                if (dynamicPage == 1) {
                    //数据为空
                    if (list.isEmpty()) {
                        tv_no_data_click.setVisibility(View.VISIBLE);
                        tv_content.setText("TA还没来得及发布动态呢~");
                        vs_no_content.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Later pages are appended, and fl_parent, the container that held the loading
                // view, is hidden.
                if (!list.isEmpty()) {
                    adapter.addData(list);
                    View flParent = rootView.findViewById(R.id.fl_parent);
                    flParent.setVisibility(View.GONE);
                } else {
                    // An empty page 1 can reach here only when an adapter already exists from an
                    // earlier reply.
                    if (dynamicPage == 1) {
                        tv_no_data_click.setVisibility(View.VISIBLE);
                        tv_content.setText("TA还没来得及发布动态呢~");
                        vs_no_content.setVisibility(View.VISIBLE);
                    }
                }
            }
            // 判断是否可以可以加载更多
            if (list.size() >= PAGE_ROWS) {
                isMoreDub = true;
            } else {
                isMoreDub = false;
                if (dynamicPage > 1)
                    ToastUtil.show("全部动态已加载完毕!");
            }
        } else {
            // On a failed code the loading view, if any, shows its error state and a raised page
            // is rolled back; isMoreDub stays as it was.
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
            if (dynamicPage > 1) {
                dynamicPage--;
            }
        }
    }

    /**
     * 分享动态内容给对方
     *
     * @param type 操作类型，1、2：分享，12：删除
     */
    private void shareDynamic(int type) {
        // Id 1 shares through FansSelectActivity, id 2 through ShareChooseListActivity, 12 only
        // logs, and any other id does nothing.
        if (type == 1) {
            if (TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                // 未登录
                LoginPopupWindow popupWindow = new LoginPopupWindow(context);
                popupWindow.show(rcv);
                return;
            }
            String imagesStr = "";
            // Images are stored as JSON text; Gson returns null for an empty string, so a post
            // without images is not shared.
            if (dynamicList.get(operatePosition).get("images") != null) {
                imagesStr = dynamicList.get(operatePosition).get("images").toString();
            }
            Gson gson = new Gson();
            List imagesList = gson.fromJson(imagesStr, List.class);
            if (imagesList != null && !imagesList.isEmpty()) {
                // Only the first image's smallUrl is used as the thumbnail.
                Map dataMap = (Map) imagesList.get(0);
                String smallUrl = "";
                if (dataMap.get("smallUrl") != null) {
                    smallUrl = dataMap.get("smallUrl").toString();
                }
                // Builds the message from the row's dynamicId, content, userName and headPicture
                // plus the thumbnail.
                String dynamicMessage = TIMSendMessageUtils.getShareDynamicMessage(
                        dynamicList.get(operatePosition).get("dynamicId").toString(),
                        dynamicList.get(operatePosition).get("content").toString(),
                        dynamicList.get(operatePosition).get("userName").toString(),
                        dynamicList.get(operatePosition).get("headPicture").toString(),
                        smallUrl
                );
                // Opens the fan picker titled "选择分享" with the ready message.
                FansSelectActivity.start(context, "选择分享", true,
                        dynamicMessage, false, "");
            }
        } else if (type == 2) {
            if (TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                // 未登录
                LoginPopupWindow popupWindow = new LoginPopupWindow(context);
                popupWindow.show(rcv);
                return;
            }
            String imagesStr = "";
            if (dynamicList.get(operatePosition).get("images") != null) {
                imagesStr = dynamicList.get(operatePosition).get("images").toString();
            }
            Gson gson = new Gson();
            List imagesList = gson.fromJson(imagesStr, List.class);
            if (imagesList != null && !imagesList.isEmpty()) {
                Map dataMap = (Map) imagesList.get(0);
                String smallUrl = "";
                if (dataMap.get("smallUrl") != null) {
                    smallUrl = dataMap.get("smallUrl").toString();
                }

                // Same message as type 1, built from the same row fields.
                String dynamicMessage = TIMSendMessageUtils.getShareDynamicMessage(
                        dynamicList.get(operatePosition).get("dynamicId").toString(),
                        dynamicList.get(operatePosition).get("content").toString(),
                        dynamicList.get(operatePosition).get("userName").toString(),
                        dynamicList.get(operatePosition).get("headPicture").toString(),
                        smallUrl
                );
                // Sends the message through the share-list screen instead of the fan picker.
                startActivity(ShareChooseListActivity.createShareIntent(context, true, dynamicMessage));
            }
        } else if (type == 12) {
            // Only logs; no row is removed.
            LogUtil.e("删除操作");
        }
    }

    /**
     * 加载页面进行关闭
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // Does nothing once the view is gone; it is called both on success and from onDestroy.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            // rootView is non-null here, because loadingView is only created when rootView exists.
            FrameLayout flParent = rootView.findViewById(R.id.fl_parent);
            flParent.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * 监听事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no_data_click:
                // Switches an existing index screen to the posts tab, then always starts
                // IndexActivity aimed at DynamicFragment.
                Activity activity = MyApplication.getInstance().getIndexActivity();
                if (activity != null) {
                    ((IndexActivity) activity).selectFragmentByName("DynamicFragment");
                }
                // Built with the application context; getJumpIntent supplies the intent for the
                // "DynamicFragment" target.
                Intent intent = IndexActivity.getJumpIntent(context.getApplicationContext(), "DynamicFragment", false);
                startActivity(intent);
                break;
        }
    }
}
