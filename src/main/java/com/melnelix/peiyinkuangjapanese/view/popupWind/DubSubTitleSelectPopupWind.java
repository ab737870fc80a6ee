/*
 * A bottom popup that lists the custom subtitles saved for one video, in pages, with an entry for
 * the video's own subtitle first, and lets the user pick one, start a new one or delete one. The
 * constructor builds the views and immediately requests page 1. Both the list query and the delete
 * request post their results to the shared handler, which routes them to setData or
 * setDeleteResult and rolls the page counter back on failure. Every choice leaves through the
 * single OnBtnClickListener: an empty string for a new subtitle, the chosen infoId for a
 * selection, and the videoId after a delete.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubCustomSubRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

//自定义字幕选择弹窗
public class DubSubTitleSelectPopupWind  extends PopupWindow implements View.OnClickListener {

    /**
     * These are the handler's what codes: SELECT_INFOS marks a list result and DEL_DIY_SUB_TITLE a
     * delete result, while a what of -1 is handled as a failed request.
     */
    private static final int SELECT_INFOS = 1;//查询自定义字幕
    private static final int DEL_DIY_SUB_TITLE = 2;//删除自定义字幕
    /**
     * This is sent as pagerows, but setData compares against a literal 10 when it decides whether
     * more pages can exist.
     */
    private static final int PAGE_ROWS = 10;

    /**
     * The page number is 1-based. onLoadMore raises it before the request is sent, and it is
     * lowered again if that request fails, so it always names the last page that loaded.
     */
    private int page = 1;
    /**
     * This is true only while a load-more request is in flight, so that a network failure rolls
     * page back only for load-more and not for refresh or reload.
     */
    private boolean loadingMore;
    private View contentView;
    private Context mContext;

    private RecyclerView rcv;
    private TwinklingRefreshLayout refresh;
    private PageLoadingView loadingView;
    private LinearLayout ll_do_data;

    private FrameLayout fl_new_sub;//新字幕
    private TextView tv_cancel;//取消
    private String videoId;
    private String videoName;

    private DubCustomSubRcvAdapter adapter;
    private OnBtnClickListener clickListener;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the popup, so on the
     * main thread these view updates run safely. Both the refresh and the load-more spinners are
     * stopped before any branch, whatever the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refresh != null) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            switch (msg.what) {
                case SELECT_INFOS:
                    loadingMore = false;
                    setData(msg.obj.toString());
                    break;
                case -1:
                    if (loadingMore) {
                        loadingMore = false;
                        page--;
                    }
                    // On failure, arg1 is handed to NetRequestFailManager together with the
                    // loading overlay.
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
                case DEL_DIY_SUB_TITLE:
                    // arg1 carries back the row position that sendDeleteRequest gave to the
                    // request.
                    setDeleteResult(msg.obj.toString(),msg.arg1);
                    break;
            }
        }
    };

    public DubSubTitleSelectPopupWind(Context context, String videoId,String videoName) {
        super(context);
        this.mContext = context;
        this.videoId = videoId;
        this.videoName = videoName;

        // init must run first because sendRequest's response handling uses refresh, rcv and
        // ll_do_data.
        init();
        sendRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The popup is dismissed before the callback, and the empty string tells the listener
            // that a new subtitle is wanted rather than an existing one.
            case R.id.fl_new_sub:
                //不通过登陆弹窗判断，这里是任意玩家都可点击
                if (null != clickListener) {
                    dismiss();
                    clickListener.onClick("");
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwind_dub_select_sub, null);
        initView(contentView);
        setListener();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup fills the screen except the status bar and a 44dp strip. For example, a 2000px
        // display with a 60px status bar, where 44dp converts to 132px, gives 1808px.
        setHeight(DensityUtil.getDisplayHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) -
                DensityUtil.dip2px(mContext,44));
        setFocusable(true);
        //设置弹窗出现消失动画
        setAnimationStyle(R.style.popupstyle_bottom);
        // These settings let a soft keyboard appear over the popup and resize it instead of
        // covering it.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This restores the window alpha that show dimmed to 0.7, and it removes the
                // loading overlay if no result has arrived yet.
                PopUpWindowUtil.setBackgroundAlpha(mContext, 1.0f);
                stopPageLoading();
            }
        });
    }

    private void initView(View view) {
        rcv = view.findViewById(R.id.rcv);
        refresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        ll_do_data = view.findViewById(R.id.ll_do_data);
        fl_new_sub = view.findViewById(R.id.fl_new_sub);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        // The loading overlay sits on top of fl_parent until the first list result arrives or the
        // popup is dismissed.
        loadingView = new PageLoadingView(mContext);
        loadingView.startLoading();
        FrameLayout fl_parent = view.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);

        refresh.setFloatRefresh(true);
        refresh.setOverScrollTopShow(false);
    }

    private void setListener() {
        fl_new_sub.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh goes back to page 1, so setData replaces the adapter's data
                // instead of appending to it.
                page = 1;
                sendRequest();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request, and the handler's -1 branch undoes this
                // if the request fails.
                page++;
                loadingMore = true;
                sendRequest();
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                page = 1;
                sendRequest();
            }
        });
    }

    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("videoId", videoId);
            // The page number and page size are sent as paging values, so the server returns one
            // slice of PAGE_ROWS rows.
            jsonStore.putPageValue("pageno", page);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/vshowRim/selectDiySubTitleInfos", handler,
                    SELECT_INFOS, true, GeneralUtils.getTagByContext(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the code sets load-more from the row count. Page 1 then either builds or refills
     * the list, or shows the empty view, and later pages are appended. On failure the page counter
     * is rolled back and an error toast is shown.
     */
    private void setData(String result) {
        JsonStore jsonStore = new JsonStore(result);
        List dataList = null;
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            dataList = jsonStore.getOutList();
            if (null != refresh) {
                // The count is taken before addOneData prepends the default row, so 10 server rows
                // enable load-more (and show 11 rows), while 7 rows disable it.
                refresh.setEnableLoadmore(dataList != null && 10 <= dataList.size());
                refresh.setAutoLoadMore(dataList != null && 10 <= dataList.size());
            }
            if (1 == page) {
                if (null != dataList && !dataList.isEmpty()) {
                    // The adapter, layout manager and item decoration are created only once. A
                    // later refresh goes through setmData, because another addItemDecoration call
                    // would stack a second spacing decoration.
                    if (null == adapter) {
                        adapter = new DubCustomSubRcvAdapter(mContext, addOneData(dataList));
                        adapter.setClickListener2(new OnItemClickListener2() {
                            @Override
                            public void onClick(String content, int position) {
                                //content  表示id  position 表示当前点击的item
                                showDeleteDialog(content,position);
                            }
                        });
                        adapter.setClickListener(new OnBtnClickListener() {
                            @Override
                            public void onClick(String infoId) {
                                if(!TextUtils.isEmpty(infoId)){
                                    showDialog(infoId);//infoId
                                }
                            }
                        });
                        rcv.setHasFixedSize(true);
                        rcv.setLayoutManager(new LinearLayoutManager(mContext));
                        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(mContext,14), true, true));
                        rcv.setAdapter(adapter);
                    } else {
                        adapter.setmData(addOneData(dataList));
                    }
                    ll_do_data.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                } else {
                    // An empty first page hides the list and shows the empty view. An empty later
                    // page only adds nothing.
                    ll_do_data.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                }
            } else {
                if (null != adapter) {
                    // Appended pages get no default row, so it appears only once, at the top.
                    adapter.addAll(dataList);
                }
            }
        } else {
            // This undoes the increment from onLoadMore so that a later load-more asks for the
            // same page again.
            if (page > 1) {
                page--;
            }
            ToastUtil.showToast(R.string.data_load_error);
        }
        // This runs after every list response handled here, success or not, so the overlay is gone
        // after the first answer.
        stopPageLoading();
    }


    /**
     * The passed list is changed in place. A map for the video's own subtitle is put at index 0,
     * with infoId set to videoId and the name set to videoName or "默认", so selecting that row
     * hands videoId to the listener.
     */
    private List addOneData(List dataList) {
        Map map = new HashMap();
        map.put("headPicture", "");
        map.put("userName", "officialdub");
        map.put("subTitleName", (null == videoName) ? "默认": videoName);
        map.put("infoId",videoId);
        dataList.add(0, map);
        return dataList;
    }

    //删除字幕
    private void setDeleteResult(String result,int position) {
        JsonStore jsonStore = new JsonStore(result);
        // On success the row at the saved position is removed and the listener gets videoId.
        // code0003 shows the login popup anchored to the list. Any other code shows the server's
        // note.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            if (null != adapter) {
                adapter.remove(position);
                if (null != clickListener) {
                    clickListener.onClick(videoId);
                }
            }
            ToastUtil.showToast("自定义字幕删除成功!");
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {//判断是否登陆
            //显示登陆弹窗
            new LoginPopupWindow(mContext).show(rcv);
        }else{
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void showDeleteDialog(String infoId,int position){
        // A row with an empty infoId cannot be deleted, so no dialog is shown for it.
        if(TextUtils.isEmpty(infoId)){
            return;
        }
        GeneralUtils.showToastDialog(mContext, "操作提示", "确定删除当前自定义字幕?",
                "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The confirm dialog is closed before the request is sent, and the result
                        // comes back to the handler as DEL_DIY_SUB_TITLE.
                        sendDeleteRequest(infoId,position);
                    }
                });
    }

    private void sendDeleteRequest(String infoId,int position) {
        ToastUtil.showToast("后台正在请求删除...");
        try {
            JsonStore json = new JsonStore();
            json.putPojo("token", SettingUtil.getUserToken());
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("infoId", infoId);
            // The position travels with the request so that setDeleteResult knows which row to
            // remove.
            HttpUtil.sendPostEncode(json.toJson(), "https://api.dubbing.example/api/app/v1/vshowRim/delDiySubTitle", handler,
                    DEL_DIY_SUB_TITLE, position , GeneralUtils.getTagByContext(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(String infoId){
        LogUtil.i("点击infoId:"+infoId);
        // The user must confirm giving up the dubbing in progress. The popup closes only when a
        // listener is set, so without one the confirmation does nothing.
        GeneralUtils.showToastDialog(mContext, "", "当前配音正在进行中，选择字幕将会重新加载，确定放弃当前配音？",
                "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != clickListener) {
                            dismiss();
                            clickListener.onClick(infoId);
                        }
                    }
                });
    }

    /**
     * The new id is used by later requests and by default rows built afterward, but rows already
     * shown keep the old one.
     */
    public void setVideoId(String videoId){
        this.videoId = videoId;
    }

    public void show(View parent) {
        // The background is dimmed here, and the dismiss listener restores it to 1.0.
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (null != loadingView) {
            if (null == contentView)
                return;
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = contentView.findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * The listener receives "" for a new subtitle, an infoId for a picked row (videoId for the
     * default row), and videoId after a successful delete.
     */
    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
