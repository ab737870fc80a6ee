/*
 * Shows every comment on one dub in a full-screen bottom popup, paged from the server through a
 * pull-to-refresh layout. The constructor takes the caller's first page and scroll position, hands
 * a copy to CommentListAdapter and registers with EventBus, so onDestroy must be called to
 * unregister. Refresh sets page to 1 and load-more increments it; sendRequest posts the page, and
 * the shared Handler routes each reply by its what code to setData or setCommentPraiseResult. A
 * successful praise does not edit the row here; it posts a type 1 DubDetailEvent, and incoming
 * type 2 and 3 events update or remove a row. Dragging the title bar moves the window and can
 * dismiss it.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.event.DubDetailEvent;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.CommentListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import app.store.JsonStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

@SuppressLint("WrongConstant")
public class DubAllCommentPopupWind extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    /**
     * Read only when the adapter is first created, to scroll to this row; later setAdapter calls
     * scroll to the top instead.
     */
    private int position; //接口数据当前组件的position,刷新绘制使用
    /**
     * One-based page number sent as pageno; it is moved forward before a load-more request and
     * stepped back when that request fails.
     */
    private int page = 1;
    private String dubId;
    private String title;
    /**
     * Page size sent as pagerows; a page with fewer rows than this is treated as the last one and
     * turns load-more off.
     */
    private final static int PAGE_ROWS = 14;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refresh;
    private TextView tv_to_comment;
    private ImageView iv_close;
    /**
     * Copy of the rows that setAdapter gives to the adapter; each setAdapter call replaces it.
     */
    private List dataList;
    private CommentListAdapter adapter;

    /**
     * Message what codes that tell the Handler which request a reply belongs to.
     */
    private final static int DUB_COMMENT_LIST = 1;
    private final static int DUB_COMMENT_PRAISE = 10;
    /**
     * Pixel distance the title drag must exceed on release to dismiss: 180dp converted to pixels
     * plus 60.
     */
    private int statusBarHeight;

    @SuppressLint("HandlerLeak")
    public DubAllCommentPopupWind(Context context, List listData,
                                  int position, int page, String dubId, String title, View v) {
        super(context);
        this.mContext = context;
        this.position = position;
        this.page = page;
        this.dubId = dubId;
        this.title = title;

        statusBarHeight = DensityUtil.dip2px(context,180) + 60;
        statusHeight = DensityUtil.getStatusBarHeight(mContext);
        // Weak so the popup does not keep the anchor alive; it is later used only as the anchor
        // for the login popup.
        mParentRootView = new WeakReference<>(v);
        init();
        // Must run after init, because setAdapter uses rcv and refresh, which initView sets.
        setAdapter(listData);
        EventBus.getDefault().register(this);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popupwind_dub_all_comment, null);
        initView(contentView);
        setListener();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        // With INPUT_METHOD_NEEDED, the window resizes for the soft keyboard instead of being
        // covered by it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        // Fully transparent background; the visible look comes from the inflated layout.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Stops any running refresh or load-more animation, so the layout is not left
                // spinning when the popup is shown again.
                if (refresh != null) {
                    refresh.finishRefreshing();
                    refresh.finishLoadmore();
                }
            }
        });
    }

    private View fl_title;

    private void initView(View view) {
        fl_title = view.findViewById(R.id.fl_title);
        rcv = view.findViewById(R.id.rcv);
        refresh = view.findViewById(R.id.refresh);
        tv_to_comment = view.findViewById(R.id.tv_to_comment);
        TextView tv_title = view.findViewById(R.id.tv_title);
        iv_close = view.findViewById(R.id.iv_close);
        refresh.setFloatRefresh(true);
        refresh.setOverScrollTopShow(false);
        tv_title.setText("全部"+title);
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        tv_to_comment.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request; sendRequest and setData step it back if
                // the request fails.
                page++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                sendRequest();
            }
        });

        // Drag handler for the title bar: it moves the window with the finger and decides on
        // release whether to dismiss.
        fl_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // y is the touch position inside the title view, while rawY is the screen
                        // position; the move logic uses both.
                        y = event.getY();
                        rawY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP://当手指松开时。
                    case MotionEvent.ACTION_CANCEL:
                        // The release point on screen, minus the down point inside the view, must
                        // exceed statusBarHeight for the popup to close.
                        if (event.getRawY() - y > statusBarHeight) {
                            dismiss();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE://当屏幕检测到手指在移动时
                        // Ignores moves that go above the view and into the status bar height.
                        if ((event.getY() < 0) && event.getRawY() < statusHeight) {
                            return true;
                        }

                        // Skips moves whose screen Y has not changed, so update is not called for
                        // nothing.
                        if (rawY == event.getRawY()) {
                            return true;
                        }
                        rawY = event.getRawY();
                        // Window top follows the finger: down at y=30, then a move to rawY=330
                        // places the window at 300; -1 keeps the width and height.
                        int mTouchY = (int) (event.getRawY() - y);

                        update(0, mTouchY, -1, -1);
                        break;
                }
                return true;//表示 是我们自己处理事件
            }
        });
    }

    private int statusHeight;
    private float y, rawY;
    private WeakReference<View> mParentRootView;

    /**
     * Applies a page reply. On code0000, page 1 replaces the list and later pages append to it.
     * Any other code reports a load error.
     */
    private void setData(String result) {
        JsonStore jsonStore = new JsonStore(result);
        String code = jsonStore.getRtCode();
        if (JsonStore.code0000.equals(code)) {
            List tempData = jsonStore.getOutList();
            if (page == 1) {
                setAdapter(tempData);
            } else {
                if (adapter != null) {
                    adapter.addAll(tempData);
                } else {
                    setAdapter(tempData);
                }
            }
            if (refresh != null) {
                boolean  canLoadMore = true;
                // For example, 14 rows leave load-more on, while 9 rows or a null list turn it off
                // and show the adapter's bottom view.
                if (tempData == null || tempData.size() < PAGE_ROWS) {
                    canLoadMore =false;
                }
                refresh.setEnableLoadmore(canLoadMore);
                refresh.setAutoLoadMore(canLoadMore);
                if(adapter!=null){
                    adapter.showBottomView(!canLoadMore);
                }
            }
        } else {
            // Steps back the increment from onLoadMore, so the next load-more asks for the same
            // page again.
            if (page > 1) {
                page--;
            }
            ToastUtil.showToast(R.string.data_load_error);
        }
    }


    /**
     * Tries GeneralUtils.deepCopy; if that throws, it uses a new ArrayList holding the same
     * elements.
     */
    private void setAdapter(List listData) {
        try {
            dataList = GeneralUtils.deepCopy(listData);
        } catch (Exception e) {
            e.printStackTrace();
            dataList = new ArrayList();
            dataList.addAll(listData);
        }
        // The first call wires the listeners, the layout manager and the adapter; later calls only
        // swap the data and scroll to the top.
        if (adapter == null) {
            adapter = new CommentListAdapter(mContext, dataList);
            adapter.setLongClickListener((commentId, commentContent, adapterPosition) -> {
                // Long-press editing is forwarded only when the popup is hosted by
                // UserDubVideoDetailActivity.
                if (mContext instanceof UserDubVideoDetailActivity) {
                    ((UserDubVideoDetailActivity) mContext).showChangeDubStateDialog(commentId, commentContent, adapterPosition);
                }
            });
            adapter.setOnPraiseListener(new CommentListAdapter.OnPraiseListener() {
                @Override
                public void onPraise(int adapterPosition, String commentId) {
                    sendDubCommentPraise(adapterPosition, commentId);
                }
            });
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(mContext));
            rcv.setAdapter(adapter);
            rcv.scrollToPosition(position);
        } else {
            adapter.setmData(dataList);
            rcv.scrollToPosition(0);
        }
        if (refresh != null) {
            // The same last-page rule as in setData, applied to the list just set.
            boolean canloadmore = true;
            if (dataList == null || dataList.size() < PAGE_ROWS) {
                canloadmore = false;
            }
            refresh.setEnableLoadmore(canloadmore);
            refresh.setAutoLoadMore(canloadmore);
            if(adapter!=null){
                adapter.showBottomView(!canloadmore);
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds the popup. It stops refresh animations for
     * every message before dispatching on what.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (refresh != null) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            switch (msg.what){
                case DUB_COMMENT_LIST:
                    setData(msg.obj.toString());
                    break;
                case DUB_COMMENT_PRAISE:
                    String result = msg.obj.toString();
                    // arg1 is read as the adapter position of the praised row.
                    setCommentPraiseResult(result, msg.arg1);
                    break;
            }
        }
    };

    /**
     * On success it flips the row's praise state, without writing it back to the map. For example,
     * isPraise "1" with a count of 5 gives "0" and 4, while a missing flag or count is read as "0"
     * or 0, giving "1" and 1.
     */
    private void setCommentPraiseResult(String result,int adapterPosition){
        JsonStore jsonStore = new JsonStore(result);
        String rtnCode = jsonStore.getRtCode();
        if(JsonStore.code0000.equals(rtnCode)){
            List tempList =  adapter.getData();
            HashMap tempMap = (HashMap) tempList.get(adapterPosition);
            if(tempMap != null){
                int count = tempMap.get("praise_count") == null?0:((int)tempMap.get("praise_count"));
                String isPraise = tempMap.get("isPraise") == null?"0":tempMap.get("isPraise").toString();
                String newFlag = "";
                if ("1".equals(isPraise)) {
                    newFlag = "0";
                    count--;
                } else {
                    newFlag = "1";
                    count++;
                }

                if (adapter != null) {
                    adapter.LoadJsonAnimData(rcv,adapterPosition);
                }

                //发送通知刷新UI
                int finalCount = count;
                // The change is announced as a type 1 event, carrying the dub id and position, for
                // subscribers to apply.
                EventBus.getDefault().post(new DubDetailEvent(1, dubId,adapterPosition,newFlag, finalCount));
            }
        }else if(JsonStore.code0003.equals(rtnCode)){
            ToastUtil.showToast(R.string.user_permission_error);
            View p = mParentRootView.get();
            if (p == null) return;
            LoginPopupWindow statusWindowTips = new LoginPopupWindow(mContext);
            statusWindowTips.show(p);
        }else{
            ToastUtil.showToast("很遗憾，点赞失败，请稍候重试~");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_to_comment:
                // A non-empty user id is taken as being logged in.
                if(!TextUtils.isEmpty(SettingUtil.getUserId())){
                    if (mContext instanceof UserDubVideoDetailActivity) {
                        ((UserDubVideoDetailActivity) mContext).showCommentDialog("", "");
                    }
                }else{
                    ToastUtil.showToast("请先登录~");
                    new LoginPopupWindow(mContext).show(rcv);
                }

                break;
        }
    }

    /**
     * Must be called when the owner is done, or EventBus keeps a reference to this popup.
     */
    public void onDestroy() {
        //注销订阅者
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubDetailEvent(DubDetailEvent event) {
        if (event.getType() == 2) {
            if (event.getDubId().equals(dubId)) {
                int p = event.getPosition();
                HashMap<String, Object> map = (HashMap<String, Object>) adapter.getData().get(p);
                if(map != null){
                    map.put("isPraise",event.getIsPraise());
                    map.put("praise_count",event.getPraiseCount());
                    adapter.replace(map, p);
                }
            }
        }else if(event.getType() == 3){
            if (event.getDubId().equals(dubId)) {
                if (adapter != null) {
                    adapter.remove(event.getPosition());
                }
            }
        }
    }

    public String getDubId() {
        return dubId;
    }

    /**
     * Reuses the popup for another dub. Because the adapter already exists, setAdapter scrolls to
     * the top, and position is only stored.
     */
    public void setNewData(List listData, int position
            , int page, String dubId, String title) {
        this.position = position;
        this.page = page;
        this.dubId = dubId;
        this.title = title;
        ((TextView) getContentView().findViewById(R.id.tv_title)).setText("全部"+title);
        setAdapter(listData);
    }

    /**
     * Builds the page request with the token only when one exists, and sorts with sort 2. On an
     * exception, it steps back the page and stops the refresh animations itself, since no reply
     * will reach the Handler.
     */
    private void sendRequest(){
        try {
            JsonStore store = new JsonStore();
            String token = SettingUtil.getUserToken();
            if(!TextUtils.isEmpty(token)){
                store.putPojo("token", token);
            }
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", page);
            store.putPageValue("pagerows",PAGE_ROWS);
            store.putPojo("dubId", dubId);
            store.putPojo("sort", 2);
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubbing.example/api/app/v1/vshow/dubCommentList", handler,DUB_COMMENT_LIST,GeneralUtils.getTagByContext(mContext));
        } catch (Exception e) {
            e.printStackTrace();
            if (page > 1) {
                page--;
            }
            if (refresh != null) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        }
    }

    /**
     * 评论点赞
     */
    private void sendDubCommentPraise(int adapterPosition, String commentId){
        // Praise is sent only when logged in; otherwise a login popup is shown over the parent
        // view, if it still exists.
        if(!TextUtils.isEmpty(SettingUtil.getUserId())){
            DubRequests.praiseDubComment(adapterPosition,commentId,handler,DUB_COMMENT_PRAISE);
        }else{
            ToastUtil.showToast("你还没有登录，请先登录~");
            View p = mParentRootView.get();
            if (p == null) return;
            LoginPopupWindow statusWindowTips = new LoginPopupWindow(mContext);
            statusWindowTips.show(p);
        }
    }

    public void show(View v) {
        // Anchored at the bottom; the MATCH_PARENT size makes the popup cover the screen.
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

}
