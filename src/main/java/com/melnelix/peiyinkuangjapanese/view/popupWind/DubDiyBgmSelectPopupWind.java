/*
 * Shows a bottom popup listing background-music tracks: a paged list fetched from the server, or,
 * while the check box is ticked, the .mp3 files already in the local download folder. Server
 * replies come back through the Handler into setData, which uses dealWithDataForList to mark each
 * row as downloaded or not by looking for a matching file on disk. Tapping a row's download action
 * starts a background download whose state changes are posted on EventBus and passed to the
 * adapter by onBgmDownLoadEvent. Choosing a track or the reset button asks for confirmation where
 * needed, dismisses the popup and hands a path, or an empty string for reset, to the
 * OnBtnClickListener. The page counter is shared by refresh, load-more and the reply handler, and
 * it is rolled back when a later page fails.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ParamTask;
import com.melnelix.peiyinkuangjapanese.base.event.BgmDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubDiyBgmRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class DubDiyBgmSelectPopupWind extends PopupWindow implements View.OnClickListener {

    /**
     * Sent as pagerows; a reply with fewer rows than this is taken as the last page, and load-more
     * is then turned off in setData.
     */
    private static final int PAGE_ROWS = 15;
    /**
     * Passed to HttpUtil as the message code, so the server reply reaches the matching case of the
     * handler below.
     */
    private static final int SELECT_USER_DUB_BGM = 1;
    private DubDiyBgmRcvAdapter adapter;
    /**
     * Decides whether the reset button is shown and clickable.
     */
    private boolean isDiy;
    private CheckBox cb_check;
    private LinearLayout ll_do_data;
    private PageLoadingView loadingView;
    private Context mContext;
    private OnBtnClickListener clickListener;
    private RecyclerView rcv;
    private View contentView;
    private TwinklingRefreshLayout refresh;
    private TextView tv_cancel, tv_no_data;
    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the popup. Both refresh animations are ended before the message is examined,
     * whatever the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refresh != null) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            switch (msg.what) {
                case -1://失败
                    new NetRequestFailManager(loadingView, msg.arg1);
                    // Rolls back the page that failed, so the next load-more asks for it again;
                    // e.g. when page 3 fails, page returns to 2 and the next load-more requests 3
                    // again.
                    if (page > 1) {
                        page--;
                    }
                    break;
                case SELECT_USER_DUB_BGM:
                    // A server reply is not shown while the downloaded-only list is selected; only
                    // the loading view is removed.
                    if (cb_check == null || !cb_check.isChecked()) {
                        setData(msg.obj.toString());
                    } else {
                        stopPageLoading();
                    }
                    break;

            }
        }
    };
    /**
     * Starts at 1. Refresh, the reload button and unticking the check box set it back to 1, and
     * load-more increases it by one.
     */
    private int page = 1;/**请求页数*/

    /**
     * init must run before sendRequest, because the reply handler and the loading view rely on the
     * views it creates. Registering with EventBus lets download events from this popup's rows
     * update the adapter.
     */
    public DubDiyBgmSelectPopupWind(Context mContext, boolean isDiy) {
        super(mContext);
        this.mContext = mContext;
        this.isDiy = isDiy;
        init();
        sendRequest();
        EventBus.getDefault().register(this);
    }

    /**
     * Changes each map in place, adding downState and, when a file is found, filePath, and returns
     * the same list. If the folder does not exist yet, it is created and the rows are returned
     * without any downState. For a row with bgmName "rain", rain.mp3 is looked up first, then the
     * file named by the MD5 of bgmPath.
     */
    private List dealWithDataForList(List<Map> list) {
        File file = new File(GlobalUtil.MY_BGM_DOWNLOAD_PATH);
        if (!file.exists()) {
            file.mkdirs();
            return list;
        }
        for (Map map : list) {
            String bgmPath = map.get("bgmPath") == null ? "" : map.get("bgmPath").toString();
            String bgmName = map.get("bgmName") == null ? "" : map.get("bgmName").toString();
            if (TextUtils.isEmpty(bgmPath)) {
                map.put("downState", -1);//下载状态(-1:无效可点播的背景音  0:暂停下载,未下载 1:下载中 2:已下载)
                continue;
            }
            String bgm_md5 = MD5Util.getStringMD5(bgmPath);//文件路径获取到md5码(用于检查)

            File bgm_file = new File(file.getAbsolutePath() + "/" + bgmName + ".mp3");//获取文件名查看
            File bgm_path_file = new File(file.getAbsolutePath() + "/" + bgm_md5 + ".mp3");//获取文件路径的md5码查看
            // A name that resolves outside the download folder, such as one containing "..", fails
            // this check and falls through to the MD5-named lookup.
            if (isInsideFolder(file, bgm_file) && bgm_file.exists()) {
                map.put("filePath", bgm_file.getAbsolutePath());
                map.put("downState", 2);//已下载
                continue;
            } else {
                map.put("downState", 0);//未下载
            }

            if (bgm_path_file.exists()) {
                map.put("filePath", bgm_path_file.getAbsolutePath());
                map.put("downState", 2);//已下载
                continue;
            } else {
                map.put("downState", 0);//未下载
            }
        }
        return list;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. Adding the
     * separator keeps a sibling such as /bgm2/x.mp3 from counting as inside /bgm. Any IOException
     * gives false.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 下载背景音
     */
    private void downLoadBgm(String path, final int position) {
        // The track name comes from the adapter row at the given position; with no adapter it
        // stays empty and the download uses only the MD5 file name.
        String bgmName = "";
        if (adapter != null) {
            Map map = ((List<Map>) adapter.getData()).get(position);
            bgmName = map.get("bgmName") == null ? "" : map.get("bgmName").toString();
        }
        String finalBgmName = bgmName;
        // ParamTask passes the path and the name in through the varargs array, as path[0] and
        // path[1].
        ThreadManager.downloadPool.execute(new ParamTask(path, finalBgmName) {
            @Override
            public void run(String... path) {
                String bgmPath = path[0];
                // By default the target is the MD5 of the server path, matching the second lookup
                // in dealWithDataForList. The named file is used only when the name is non-empty
                // and stays inside the folder, matching the first lookup.
                String filePath = GlobalUtil.MY_BGM_DOWNLOAD_PATH + MD5Util.getStringMD5(bgmPath) + ".mp3";
                if (!TextUtils.isEmpty(path[1])) {
                    String namedPath = GlobalUtil.MY_BGM_DOWNLOAD_PATH + path[1] + ".mp3";
                    if (isInsideFolder(new File(GlobalUtil.MY_BGM_DOWNLOAD_PATH), new File(namedPath))) {
                        filePath = namedPath;
                    }
                }
                // The event states 1 (started), 0 (failed) and 2 (done, with the saved file's
                // path) use the same codes as downState. Each event carries the row position so
                // the adapter can update that row.
                HttpUtil.downLoadFile("https://cdn.dubbing.example" + bgmPath, filePath,
                        new MyFileCallBack() {
                            @Override
                            public void onBefore(Request request, int i) {
                                ToastUtil.showToast("背景音正在后台下载...");
                                EventBus.getDefault().post(new BgmDownLoadEvent(1, bgmPath, position));
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                ToastUtil.showToast("背景音下载失败!");
                                LogUtil.e("背景音下载失败:" + e.getMessage());
                                EventBus.getDefault().post(new BgmDownLoadEvent(0, bgmPath, position));
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                ToastUtil.showLongToast("背景音下载成功");
                                EventBus.getDefault().post(new BgmDownLoadEvent(2, bgmPath, response.getAbsolutePath(), position));
                            }
                        });
            }
        });
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwind_dub_select_bgm, null);
        initView(contentView);
        setListener();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup fills the screen minus the status bar and a 44dp strip; e.g. 1920px display,
        // 60px status bar, 44dp at density 3 equals 132px, giving 1728px.
        int height = DensityUtil.getDisplayHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - DensityUtil.dip2px(mContext, 44);
        setHeight(height);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Undoes what show and the constructor set up: restores the window alpha, unregisters from
        // EventBus and removes any queued reply messages.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(mContext, 1f);
                EventBus.getDefault().unregister(DubDiyBgmSelectPopupWind.this);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                stopPageLoading();
                if (adapter != null) {
                    adapter.release();
                }
            }
        });
    }

    private void initView(View contentView) {
        rcv = (RecyclerView) contentView.findViewById(R.id.rcv);
        refresh = (TwinklingRefreshLayout) contentView.findViewById(R.id.refresh);
        ll_do_data = (LinearLayout) contentView.findViewById(R.id.ll_do_data);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_no_data = (TextView) contentView.findViewById(R.id.tv_no_data);
        cb_check = (CheckBox) contentView.findViewById(R.id.cb_check);
        TextView tv_reset = (TextView) contentView.findViewById(R.id.tv_reset);

        // The loading view is laid over the list in fl_parent, and stopPageLoading removes it once
        // data or an empty state is shown.
        loadingView = new PageLoadingView(mContext);
        loadingView.setContentBackground(GeneralUtils.getColors(R.color.white));
        loadingView.startLoading();
        FrameLayout fl_parent = (FrameLayout) contentView.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);

        if (isDiy) {
            tv_reset.setVisibility(View.VISIBLE);
            tv_reset.setOnClickListener(this);
        } else {
            tv_reset.setVisibility(View.GONE);
        }

        refresh.setFloatRefresh(true);
        refresh.setOverScrollTopShow(false);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) rcv.getItemAnimator();
        // Turning off change animations stops rows from cross-fading each time updateItem
        // refreshes a row's download state.
        itemAnimator.setSupportsChangeAnimations(false);
    }

    /**
     * Builds rows from the .mp3 files in the download folder, all marked downloaded (2), and uses
     * each file name without the extension as the track name. Refresh and load-more are turned off
     * because this list is not paged.
     */
    private void loadLocalData() {
        if (adapter != null) {
            adapter.release();
        }
        File file = new File(GlobalUtil.MY_BGM_DOWNLOAD_PATH);
        if (!file.exists()) {
            ll_do_data.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.GONE);
            tv_no_data.setText("暂无已下载背景音");
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".mp3");
                }
            });
            if (files != null && files.length != 0) {
                List<Map> map_list = new ArrayList<>();
                for (File fileItem : files) {
                    Map map = new HashMap<>();
                    map.put("filePath", fileItem.getAbsolutePath());
                    map.put("downState", 2);
                    map.put("bgmName", fileItem.getName().replace(".mp3", ""));
                    map_list.add(map);
                }
                setAdapter(map_list);
                refresh.setEnableLoadmore(false);
                refresh.setEnableRefresh(false);
                refresh.setAutoLoadMore(false);
                ll_do_data.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
            } else {
                ll_do_data.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.GONE);
                tv_no_data.setText("暂无已下载背景音");
            }

            stopPageLoading();
        }
    }

    /**
     * Builds the request body from the token, the current time and the paging values. The reply is
     * delivered to the handler under SELECT_USER_DUB_BGM. An exception while building the body is
     * printed, and no request is sent.
     */
    private void sendRequest() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", page);
            store.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.service.example/api/app/v1/vshowRim/selectUserDubBgms", handler, SELECT_USER_DUB_BGM, true,
                    GeneralUtils.getTagByContext(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the adapter and sets up the RecyclerView. Later calls only replace
     * the data and scroll back to the top. A row's choose button opens the confirmation dialog,
     * and its download action starts downLoadBgm.
     */
    private void setAdapter(List list) {
        if (adapter == null) {
            adapter = new DubDiyBgmRcvAdapter(mContext, list);
            adapter.setClickListener(new OnBtnClickListener() {
                @Override
                public void onClick(String path) {
                    showDialog(path);
                }
            });
            adapter.setItemClickListener(new OnItemClickListener2() {
                @Override
                public void onClick(String path, int position) {
                    downLoadBgm(path, position);
                }
            });
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(mContext));
            rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(mContext, 14), true, true));
            rcv.setAdapter(adapter);
        } else {
            adapter.setmData(list);
            rcv.scrollToPosition(0);
        }
    }

    /**
     * A reply counts as successful only when its return code equals code0000. Page 1 replaces the
     * list or shows the empty message, and later pages are appended.
     */
    private void setData(String body) {
        JsonStore store = new JsonStore(body);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List<Map> mapList = store.getOutList();

            if (page == 1) {
                if (adapter != null) {
                    adapter.release();
                }
                if (mapList == null || mapList.isEmpty()) {
                    ll_do_data.setVisibility(View.VISIBLE);
                    tv_no_data.setText("暂无用户上传背景音");
                    refresh.setVisibility(View.GONE);
                } else {
                    setAdapter(dealWithDataForList(mapList));
                    ll_do_data.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(dealWithDataForList(mapList));
                }
            }

            if (refresh != null) {
                // Load-more stays on only after a full page; e.g. 15 rows keeps it on, while 9
                // rows turns it off.
                refresh.setEnableLoadmore(mapList != null && mapList.size() >= PAGE_ROWS);
                refresh.setAutoLoadMore(mapList != null && mapList.size() >= PAGE_ROWS);
            }
        } else {
            // On a failed return code, the page is rolled back in the same way as in the handler's
            // failure case.
            ToastUtil.showToast(R.string.data_load_error);
            if (page > 1) {
                page--;
            }
        }
        stopPageLoading();
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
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
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                page = 1;
                sendRequest();
            }
        });
        // Ticking the box shows the local files. Unticking turns refresh back on, because
        // loadLocalData had turned it off, and reloads page 1. If the box is ticked again before
        // that reply arrives, the handler drops the reply.
        cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loadLocalData();
                } else {
                    refresh.setEnableRefresh(true);
                    page = 1;
                    sendRequest();
                    refresh.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Without a listener set, confirming only closes the dialog and the popup stays open.
     */
    private void showDialog(final String path) {
        GeneralUtils.showToastDialog(mContext, "", "确定替换当前背景音？", "取消", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (clickListener != null) {
                    dismiss();
                    clickListener.onClick(path);
                }
            }
        });
    }

    /**
     * Runs only once: after the loading view is removed the field is null, so later calls do
     * nothing.
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            if (contentView == null) {
                return;
            }
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ViewGroup vp = (ViewGroup) contentView.findViewById(R.id.fl_parent);
            vp.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * MAIN thread mode brings the events, which are posted from download callbacks, onto the UI
     * thread before the adapter is touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBgmDownLoadEvent(BgmDownLoadEvent dubValueEvent) {
        if (adapter != null) {
            adapter.updateItem(dubValueEvent);
        }
    }

    /**
     * Reset sends an empty string to the listener, so it can be told apart from a chosen track's
     * path.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_reset:
                if (clickListener != null) {
                    dismiss();
                    clickListener.onClick("");
                }
                break;
        }
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Dims the window to 0.7, which the dismiss listener sets back to 1.
     */
    public void show(View view) {
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
