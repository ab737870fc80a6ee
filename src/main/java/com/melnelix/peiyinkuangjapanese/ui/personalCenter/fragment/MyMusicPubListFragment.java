/*
 * Loads one user's music works from a remote paged list endpoint, filtered by the pageType
 * argument sent as auditStatus, and shows them in a RecyclerView with pull-to-refresh and
 * load-more. Each request goes through HttpUtil with the fragment's handler and a message code.
 * The handler's switch routes each reply to a method that parses it with JsonStore and updates the
 * adapter, the loading view, the refresh layout and the host activity's tab count. The fields
 * dataList, currentPage, rowsall and mAdapter are shared by these steps. setView must run before
 * the first search, because the reply handling uses the views it builds. Rows can also be deleted
 * after a confirmation dialog, or recommended with an optional description typed into a popup.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyMusicActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyMusicPubListAdapter;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/** 用户作品列表 */
public class MyMusicPubListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * First page number: every first-page search and refreshPage put currentPage back to it, so
     * the next load-more asks for page 2.
     */
    private static final int START_PAGE = 1;

    /**
     * Message codes travel as msg.what: each request hands one to HttpUtil, and the handler's
     * switch picks the reply branch by it. The switch also handles 0 and -1 as failure codes.
     */
    private static final int SELECT_PAGE_MUSIC_LIST = 1;

    private static final int NEXT_PAGE = 2;

    /**
     * Rows asked for per page. A reply with fewer rows than this is taken as the last page, and
     * load-more is turned off.
     */
    private static final int PAGE_ROWS = 8;

    private static final int RECOMMEND_MUSIC = 3;

    private static final int DEL_MUSIC = 4;

    private RecyclerView rcv;

    private TwinklingRefreshLayout refreshLayout;

    private MyMusicPubListAdapter mAdapter;

    private PageLoadingView loadingView;

    /**
     * Rows of the latest first page. Each successful search replaces the whole list, and it is
     * handed to a new adapter in setData; a delete removes its row from here by position.
     */
    private List<Map<String, Object>> dataList;

    private View rootView;

    /**
     * Read from the "type" argument in onCreateView. Sent as auditStatus, given to the adapter,
     * and used as the tab key when talking to the host activity.
     */
    private int pageType;

    private String userId;

    /**
     * Last page that loaded successfully; load-more asks for the page after it.
     */
    private int currentPage;

    /**
     * Set in onAttach; the host is reached through it for the tab count and for stopping other
     * players.
     */
    private Context context;

    /**
     * Built with no Looper argument, so replies are handled on the looper of the thread that
     * creates the fragment.
     */
    private Handler handler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:// 网络请求失败
                            // A failure that carries an object also shows a network toast; either
                            // way, both spinners are stopped, since this code can follow a refresh
                            // or a load-more.
                            if (msg.obj != null) {
                                ToastUtil.show(
                                        getActivity(),
                                        R.string.network_error);
                            }
                            if (refreshLayout != null) {
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                            }
                            break;
                        case -1:// 请求出错
                            // Only the first-page search reports failures here, so the refresh
                            // spinner ends.
                            if (refreshLayout != null) {
                                refreshLayout.finishRefreshing();
                            }
                            new NetRequestFailManager(loadingView, msg.arg1);
                            break;
                        // In the success branches the reply body arrives in msg.obj and is read as
                        // text.
                        case SELECT_PAGE_MUSIC_LIST: // 搜索用户作品列表
                            if (refreshLayout != null) {
                                refreshLayout.finishRefreshing();
                            }
                            setUserMusicListData(msg.obj.toString());
                            break;
                        case NEXT_PAGE: // 分页刷新作品列表
                            if (refreshLayout != null) {
                                refreshLayout.finishLoadmore();
                            }
                            setNextPageData(msg.obj.toString());
                            break;
                        case RECOMMEND_MUSIC:
                            // Three outcomes: code0000 thanks the user, code0003 shows the
                            // permission-error toast and the login popup over the list, and any
                            // other code reports failure.
                            JsonStore recommendMusic = new JsonStore(msg.obj.toString());
                            LogUtil.e(msg.obj.toString());
                            if (JsonStore.code0000.equals(recommendMusic.getRtCode())) {
                                ToastUtil.showToast("小编已收到您的推荐~");
                            } else if(JsonStore.code0003.equals(recommendMusic.getRtCode())){
                                ToastUtil.showLong(getActivity(), R.string.user_permission_error);
                                new LoginPopupWindow(getActivity()).show(rcv);
                            }else {
                                ToastUtil.showToast("推荐失败了~");
                            }
                            break;
                        case DEL_MUSIC:// 删除作品
                            // msg.arg1 carries the row position that sendDelUserMusic passed along
                            // with the request.
                            setDelData(msg.obj.toString(), msg.arg1);
                            break;
                    }
                }
            };
    private EditText edt_command_dec;
    private TextView tv_input_count;
    private PopupWindow popupWindow;
    /**
     * Id of the row being recommended; set by onCommand, read by onClick, and cleared to "" when
     * the popup is dismissed.
     */
    private String musicId;

    /**
     * Total row count reported by the server, pushed to the host tab. A successful delete lowers
     * it by one, so a tab showing 9 then shows 8.
     */
    private int rowsall = 0;

    /** 获取配音推荐的窗口 */
    private void getCommandWindow() {
        // The popup is built only on the first call; later calls dismiss the existing one, and
        // onCommand shows it again right after.
        if (popupWindow == null) {
            showCommandPopupWindow(context);
        } else {
            popupWindow.dismiss();
        }
    }

    /** 建立配音推荐 */
    private void sendCommandMusic(String musicId) {
        // The toast appears before the request is sent, so it shows even when the send throws.
        ToastUtil.showToast("推荐请求正在后台执行...");
        try {
            JsonStore jsonStore = new JsonStore();
            String token = SettingUtil.getUserInfo(getActivity()).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                jsonStore.putPojo("token", token);
            } else {
                new LoginPopupWindow(getActivity()).show(rcv);
            }
            jsonStore.putPojo("musicId", musicId);
            // Text comes from the popup's field, which exists because this is reached only from
            // the popup's own button.
            String dec = edt_command_dec.getText().toString();
            // An empty description is left out of the request rather than sent as "".
            if(!TextUtils.isEmpty(dec)){
                jsonStore.putPojo("recommendDesc",dec);
            }
            HttpUtil.sendPostEncode(
                    jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/music/recommendMusic",
                    handler,
                    RECOMMEND_MUSIC,
                    getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 删除用户作品 */
    private void sendDelUserMusic(String musicId, int position) {
        try {
            JsonStore jsonStore = new JsonStore();
            String token = SettingUtil.getUserInfo(getActivity()).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                jsonStore.putPojo("token", token);
            } else {
                new LoginPopupWindow(getActivity()).show(rcv);
            }
            jsonStore.putPojo("musicId", musicId);
            // Position goes with the request so the DEL_MUSIC branch can find the row again in
            // msg.arg1.
            HttpUtil.sendPostEncode(
                    jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/music/delMusic",
                    handler,
                    DEL_MUSIC,
                    position,
                    getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 分页刷新作品列表 */
    private void sendNextPage() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("auditStatus", pageType);
            jsonStore.putPojo("userId", userId);
            String token = SettingUtil.getUserInfo(getActivity()).getUserToken();
            jsonStore.putPojo("token", token);
            // Asks for the next page; currentPage moves onto it only once that page loads. With
            // currentPage 1 after the first load, this asks for page 2.
            jsonStore.putPageValue("pageno", currentPage + 1);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncode(
                    jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/music/selectpageMusicList",
                    handler,
                    NEXT_PAGE,
                    getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 搜索用户作品列表 */
    private void sendSearchUserMusicList() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("auditStatus", pageType);
            jsonStore.putPojo("userId", userId);
            String token = SettingUtil.getUserInfo(getActivity()).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                jsonStore.putPojo("token", token);
            }
            // Reset before sending, so a load-more after this reply asks for page 2 even if
            // earlier pages had been loaded.
            currentPage = START_PAGE;
            jsonStore.putPageValue("pageno", START_PAGE);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncode(
                    jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/music/selectpageMusicList",
                    handler,
                    SELECT_PAGE_MUSIC_LIST,
                    true,
                    getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 设置主rcv的数据 */
    private void setData() {
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        currentPage = START_PAGE;
        // A new adapter is built from dataList on every non-empty first-page load, replacing any
        // previous one.
        mAdapter = new MyMusicPubListAdapter(getActivity(), dataList);
        mAdapter.setType(pageType);
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.setAdapter(mAdapter);
        // Delete taps only open the confirmation dialog; the request is sent from its positive
        // button.
        mAdapter.setOnClickListener(
                new MyMusicPubListAdapter.OnClickListener() {
                    /** 删除 */
                    @Override
                    public void onDelete(int position, String musicId) {
                        showCustomDialog(
                                "提示",
                                "确认删除吗？",
                                "删除",
                                "取消",
                                musicId,
                                position);
                    }
                });
        mAdapter.setOnPlayListener(
                new MyMusicPubListAdapter.OnPlayListener() {
                    @Override
                    public void onPlay() {
                        // Only when attached and hosted by MyMusicActivity is the host asked to
                        // stop players on the other tabs.
                        if (isAdded() && context instanceof MyMusicActivity) {
                            ((MyMusicActivity) context).stopOtherPlay(pageType);
                        }
                    }
                });
        mAdapter.setOnCommandListener(
                new MyMusicPubListAdapter.OnCommandListener() {
                    @Override
                    public void onCommand(String musicId) {
                        // Stored before the popup opens, because the send button reads the field
                        // rather than a parameter.
                        MyMusicPubListFragment.this.musicId = musicId;
                        getCommandWindow();
                        popupWindow.showAtLocation(rcv, Gravity.CENTER, 0, 0);
                    }
                });
    }

    /** 设置删除数据 */
    private void setDelData(String json, int position) {

        // Replies that arrive after the fragment has left its host are dropped; the same guard
        // opens the other reply handlers.
        if(getContext() == null){
            return;
        }

        JsonStore jsonStore = new JsonStore(json);
        LogUtil.e(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            // The adapter is reset, then the row at position is removed and rows from position on
            // are rebound so their positions match. For example, deleting position 2 of 5 leaves 4
            // rows, with rows 2 and 3 rebound.
            mAdapter.resetAndRelease();
            dataList.remove(position);
            rcv.getAdapter().notifyItemRemoved(position);
            mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount());
            ToastUtil.show(getActivity(), "已删除");
            rowsall -- ;
            setTabCount();
            // After the last row goes, the no-content view is shown in fl_parent.
            if (mAdapter.getItemCount() < 1) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showNoContentView(true, -1, "暂无内容");
                FrameLayout fl_parent = rootView.findViewById(R.id.fl_parent);
                fl_parent.addView(loadingView);
            }
        } else if(JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(getActivity(), R.string.user_permission_error);
            new LoginPopupWindow(context).show(rcv);
        }else {
            ToastUtil.show(getActivity(), "删除失败了~");
        }
    }

    /** 设置下一页数据 */
    private void setNextPageData(String json) {

        if(getContext() == null){
            return;
        }

        JsonStore jsonStore = new JsonStore(json);
        if ("0000".equals(jsonStore.getRtCode())) {
            // The page counter moves only on success, so a failed load-more asks for the same page
            // again.
            currentPage++;
            List<Map<String, Object>> map = jsonStore.getOutList();
            rowsall = (int) jsonStore.getPageValue("rowsall");
            setTabCount();
            if (map != null && map.size() != 0) {
                mAdapter.addMapList(map);
                // With 8 rows per page, replies of 8, 8 and 3 rows turn load-more off after the
                // third.
                if (map.size() < PAGE_ROWS) {
                    refreshLayout.setEnableLoadmore(false);
                }
            } else {
                refreshLayout.setEnableLoadmore(false);
            }
        } else {
            ToastUtil.show(getActivity(), R.string.data_load_error);
        }
    }

    /** 设置条目数 */
    private void setTabCount(){

        if(getContext() == null){
            return;
        }

        // The count is sent only after a first page has set dataList, and only when the host is
        // MyMusicActivity.
        if (dataList != null){
            try {
                if(context instanceof MyMusicActivity){
                    ((MyMusicActivity) context).setTabShowCount(pageType, rowsall);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 搜索用户作品列表的数据 */
    private void setUserMusicListData(String json) {

        if(getContext() == null){
            return;
        }

        JsonStore jsonStore = new JsonStore(json);
        if ("0000".equals(jsonStore.getRtCode())) {
            // The whole list is replaced; earlier pages added by load-more are not kept.
            dataList = jsonStore.getOutList();
            rowsall = (int) jsonStore.getPageValue("rowsall");
            setTabCount();
            // An empty page drops the old adapter and puts the loading view back, in the empty
            // state.
            if (dataList == null || dataList.size() == 0) {
                if (mAdapter != null) {
                    mAdapter.resetAndRelease();
                    rcv.setAdapter(null);
                    mAdapter = null;
                }
                refreshLayout.setEnableLoadmore(false);
                if (loadingView != null) {
                    // The loading view is added back only when it has no parent, since an earlier
                    // non-empty load removed it from fl_parent.
                    if (loadingView.getParent() == null) {
                        loadingView.setVisibility(View.VISIBLE);
                        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
                    }
                    loadingView.showNoContentView(
                            true, R.mipmap.icon_no_data_black, "暂无内容");
                    loadingView.setContentTextColor(
                            getResources().getColor(R.color.gray_686868));
                    loadingView.setNoContentViewBackground(
                            getResources().getColor(R.color.black));
                }
            } else {
                // On a non-empty page, the loading view is removed first and the adapter is then
                // rebuilt. A full page of 8 leaves load-more on; 5 rows turn it off.
                stopPageLoading();
                setData();
                if (dataList.size() < PAGE_ROWS) {
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    refreshLayout.setEnableLoadmore(true);
                }
            }
        } else {
            // An error code puts the loading view into its error state, whose reload click runs
            // the first-page search again.
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    private void setView() {
        // The loading view starts in its loading state, layered over the list inside fl_parent,
        // and stays until a reply decides what to show.
        loadingView = new PageLoadingView(getActivity());
        loadingView.setContentBackground(getResources().getColor(R.color.black));
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
        rcv = (RecyclerView) rootView.findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        MRefreshView headerView = new MRefreshView(context);
        headerView.setTextColor(getResources().getColor(R.color.white));
        refreshLayout.setHeaderView(headerView);
        // 重新加载数据
        loadingView.setOnReLoadClickListener(
                new PageLoadingView.OnReLoadClickListener() {
                    @Override
                    public void click() {
                        sendSearchUserMusicList();
                    }
                });
        refreshLayout.setOnRefreshListener(
                new RefreshListenerAdapter() {
                    @Override
                    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                        super.onLoadMore(refreshLayout);
                        // Load-more fetches the page after currentPage; the NEXT_PAGE branch stops
                        // the spinner.
                        sendNextPage();
                    }

                    @Override
                    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                        super.onRefresh(refreshLayout);
                        // Refresh starts a new first-page search, and the adapter is reset while
                        // the request is still pending.
                        sendSearchUserMusicList();
                        if (mAdapter != null) {
                            mAdapter.resetAndRelease();
                        }
                    }
                });
        // Taken from the stored user info here, so a value from setUserId before onCreateView is
        // overwritten.
        userId = SettingUtil.getUserInfo(getActivity()).getUserId();
    }

    /** 推荐描述弹窗 */
    private void showCommandPopupWindow(Context context) {
        View popupView = View.inflate(context, R.layout.popwind_music_command, null);

        edt_command_dec = (EditText) popupView.findViewById(R.id.edt_command_dec);
        tv_input_count = (TextView) popupView.findViewById(R.id.tv_input_count);
        TextView tv_command = (TextView) popupView.findViewById(R.id.tv_command);
        tv_command.setOnClickListener(this);
        // 声明一个弹出框
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popupstyle);
        popupWindow.setTouchable(true);
        Drawable dw = context.getResources().getDrawable(R.mipmap.img_transparent);
        popupWindow.setBackgroundDrawable(dw);
        /* 当窗口dismiss后，操作内容 */
        popupWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing on dismiss makes every opening start empty, with the counter at
                        // 0/50 and no musicId.
                        edt_command_dec.setText("");
                        tv_input_count.setText("0/50");
                        musicId = "";
                    }
                });
        // 关闭
        popupView
                .findViewById(R.id.iv_cannel)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });

        edt_command_dec.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The counter shows the current length against 50; for example, 12
                        // characters show 12/50.
                        tv_input_count.setText(s.length() + "/50");
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
    }

    /** 弹框 */
    private void showCustomDialog(String title,
                                  String message,
                                  String positiveBtnText,
                                  String negativeBtnText,
                                  String musicId,
                                  int position) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // 设置左右两个按钮
        builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // musicId and position are the values captured from the adapter's onDelete call.
                sendDelUserMusic(musicId, position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 创建并显示对话框
        DoubleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the host casts and for building the popup.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_command:
                // Send comes before dismiss because dismissing clears musicId and the description,
                // which the request reads.
                sendCommandMusic(musicId);
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_my_music_pub, null);
        // Requires arguments to be set on the fragment; a missing "type" key gives 0.
        pageType = getArguments().getInt("type", 0);
        setView();
        // The first search starts as soon as the view exists; its reply either removes the loading
        // view or shows empty or error content.
        sendSearchUserMusicList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown releases the adapter, removes the loading view and drops pending messages, so
        // no reply is handled after destroy.
        if (mAdapter != null) {
            mAdapter.resetAndRelease();
        }
        stopPageLoading();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.pause();
        }
    }

    /**
     * Entry point for the host to reload this tab from the first page.
     */
    public void refreshPage() {
        currentPage = START_PAGE;
        sendSearchUserMusicList();
    }

    /**
     * Only affects requests sent after onCreateView, since setView replaces userId there.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Lets the host stop this tab's playback, for example when another tab starts playing.
     */
    public void stopPlay() {
        if (mAdapter != null) {
            mAdapter.resetAndRelease();
        }
    }
}
