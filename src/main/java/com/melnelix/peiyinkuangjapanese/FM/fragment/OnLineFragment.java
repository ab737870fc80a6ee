/*
 * Loads a paged list of online listening programs into a pull-to-refresh list and queues a chosen
 * program for download. Every request replies through one Handler. Its what value routes the
 * reply: 3 is a program's detail, and -1 and 0 are failures that end the refresh and report an
 * error. pageNo and loadingMore hold the paging state, which is stepped back when a later page
 * fails or comes back empty. The play state and playing id come from FMPlayService when the view
 * is created, and from setPlayState2 after that; they are stamped onto the matching list entries
 * for the adapter to draw. Tapping play on a row fetches its detail, builds an FMEntity with local
 * audio and cover paths, and sends it to FMDownloadService unless the user has no login or the
 * task already exists.
 */
package com.melnelix.peiyinkuangjapanese.FM.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.FM.modle.OnLineEntity;
import com.melnelix.peiyinkuangjapanese.FM.service.FMDownloadService;
import com.melnelix.peiyinkuangjapanese.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import adapter.FMListAdapter;

import download.DownloadManager;

import java.util.List;

import network.ApiResponse;

/**
 * description：FM在线列表
 */
public class OnLineFragment extends BaseFragment {
    View rootView;
    private TwinklingRefreshLayout refreshLayout;
    private ListView listView;
    private List<OnLineEntity> entities;
    private FMListAdapter adapter;
    private PageLoadingView loadingView;
    /**
     * Passed unchanged to FMListAdapter when the first page is shown.
     */
    private int listMode;
    /**
     * -1 matches no entry until an id arrives from FMPlayService or a setter.
     */
    private int playingId = -1;
    //加载页码
    private int pageNo = 1;
    /**
     * True only while a load-more request is outstanding; the what=0 failure branch reads it to
     * decide whether to step pageNo back.
     */
    private boolean loadingMore;
    //播放状态
    private String playState = "states_init";

    private void initViews() {
        loadingView = new PageLoadingView(getActivity());
        // The loading view covers the list until the first non-empty page arrives and hideLoading
        // removes it.
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
        listView = (ListView) rootView.findViewById(R.id.lsv);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadingMore = true;
                // pageNo advances before the request is sent, and the failure paths decrement it
                // again so that a retry asks for the same page.
                pageNo++;
                fetchList(pageNo);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh restarts at page 1, whose reply replaces the whole list in
                // showFirstPage.
                pageNo = 1;
                fetchList(pageNo);
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // A retry from the loading view also restarts at page 1.
                pageNo = 1;
                fetchList(pageNo);
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            // With the field set to null, later code can test loadingView != null to tell whether
            // the first page has been shown, and repeat calls do nothing.
            loadingView = null;
        }
    }

    //第一页结果发到 what=1, 之后的页发到 what=2
    private void fetchList(int page) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // The page sent is the pageNo field; every call site passes pageNo as page, so the
            // routing below and the requested page agree.
            apiResponse.putInt("pageno", pageNo);
            // 14 rows per page. showFirstPage and appendPage use the same 14 as the threshold for
            // enabling load-more.
            apiResponse.putInt("pagerows", 14);
            if (page == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(),
                        "https://api.audioapp.example/api/app/v1/fm/selectListens", handler, 1, true, getCurrTag());
            } else if (page >= 2) {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(),
                        "https://api.audioapp.example/api/app/v1/fm/selectListens", handler, 2, getCurrTag());
            }
        } catch (Exception e) {
            // Exceptions are only logged, and no Handler message is posted from here.
            e.printStackTrace();
        }
    }

    private void fetchDetail(int listenId) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("listenId", listenId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply arrives as what=3 and is handled by showDetail.
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(),
                    "https://api.audioapp.example/api/app/v1/fm/listenDetail", handler, 3, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFirstPage(String json) {
        ApiResponse apiResponse = new ApiResponse(json);
        List datas = apiResponse.getList();
        if (refreshLayout != null) {
            // A full page suggests there is more, so load-more stays on. For example, 14 rows
            // enable it, while 9 rows, null or an empty list disable it.
            refreshLayout.setEnableLoadmore(datas != null && datas.size() >= 14);
            refreshLayout.setAutoLoadMore(datas != null && datas.size() >= 14);
        }
        if (datas != null && datas.size() != 0) {
            // The overlay is removed only once real rows exist; an empty first page switches it to
            // the no-content view instead.
            hideLoading();
            //将返回的数据转成json字符串
            Gson gson = new Gson();
            String datasStr = gson.toJson(datas);
            //将json字符串转成List<XXXEntity>
            try {
                entities = gson.fromJson(datasStr, new TypeToken<List<OnLineEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.data_load_error);
                // On a parse error the previous list and adapter are kept, although the loading
                // overlay has already been removed.
                return;
            }
            // Play state is stamped onto the new entries before the adapter is built, so the
            // playing row shows its state on first draw.
            applyPlayState();
            // A new adapter replaces any previous one, so a refresh drops all the pages appended
            // earlier.
            adapter = new FMListAdapter(getActivity(), entities, listMode);
            listView.setAdapter(adapter);
            adapter.setOnItemPlayListener(new FMListAdapter.OnItemPlayListener() {
                @Override
                public void onItemPlay(int listenId) {
                    // Play on a row only starts the detail request; queuing happens later in
                    // showDetail.
                    fetchDetail(listenId);
                }
            });
        } else {
            if (loadingView != null) {
                // Once hideLoading has run, loadingView is null, so an empty refresh leaves the
                // old list on screen.
                loadingView.showNoContentView(true, -1, "");
            }
        }
    }

    private void appendPage(String json) {
        ApiResponse apiResponse = new ApiResponse(json);
        List datas = apiResponse.getList();
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadmore(datas != null && datas.size() >= 14);
            refreshLayout.setAutoLoadMore(datas != null && datas.size() >= 14);
        }
        if (datas != null && datas.size() != 0) {
            try {
                //将返回的数据转成json字符串
                Gson gson = new Gson();
                String datasStr = gson.toJson(datas);
                //将json字符串转成List<XXXEntity>
                List<OnLineEntity> appendDatas = gson.fromJson(datasStr, new TypeToken<List<OnLineEntity>>() {
                }.getType());
                if (appendDatas != null && appendDatas.size() != 0) {
                    // Precondition: showFirstPage has already created entities and adapter, and
                    // this list is the one the adapter was built with.
                    entities.addAll(appendDatas);
                    applyPlayState();
                    // The whole grown list is handed back; a second page of 14 rows makes 28
                    // entries.
                    adapter.updateData(entities);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.data_load_error);
            }
        } else {
            if (pageNo > 1) {
                // An empty later page steps back, so pageNo again names the last page that held
                // data. For example, an empty page 3 leaves pageNo at 2.
                pageNo--;
            }
            ToastUtil.show(getActivity(), R.string.data_load_error);
        }
    }

    //加载详情
    private void showDetail(String json) {
        ApiResponse apiResponse = new ApiResponse(json);
        Object code = apiResponse.getCode();
        // Only the string code "0000" counts as success; any other code shows a load error.
        if ("0000".equals(code)) {
            // A missing listenId becomes -1, and missing text fields become empty strings.
            int listenId = apiResponse.get("listenId") == null ? -1 :
                    (int) apiResponse.get("listenId");
            String listenContent = apiResponse.get("listenContent") == null ? "" :
                    apiResponse.get("listenContent").toString();
            String listenTitle = apiResponse.get("listenTitle") == null ? "" :
                    apiResponse.get("listenTitle").toString();
            String c = apiResponse.getString("cover", "");
            String v = apiResponse.getString("voice", "");
            // The sanitized title names both local files. A title "A/B" gives A_B.mp3 in the
            // download directory and A_B.jpg in the picture directory, so two programs with the
            // same title share paths.
            String fileName = toFileName(listenTitle);
            // The cover and voice values are appended to a fixed media base address to form the
            // remote locations.
            FMEntity fmEntity = new FMEntity(listenId, listenTitle, listenContent,
                    "https://media.audiocdn.example" + c,
                    "https://media.audiocdn.example" + v, "0", "0", 0,
                    GlobalUtil.FM_DOWNLOAD_PATH + fileName + ".mp3",
                    GlobalUtil.MY_PICTURE_PATH + fileName + ".jpg");
            downloadEntity(fmEntity);
        } else {
            ToastUtil.show(getActivity(), R.string.data_load_error);
        }
    }

    //标题作为文件名时不含路径分隔符
    private static String toFileName(String title) {
        // Only forward and back slashes are replaced; every other character passes through
        // unchanged.
        return title.replace('/', '_').replace('\\', '_');
    }

    //应用播放状态
    private void applyPlayState() {
        if (entities == null || entities.size() == 0) {
            // Runs after each page load, so an empty list here is reported as a load error.
            ToastUtil.show(getActivity(), R.string.data_load_error);
            return;
        }
        for (int i = 0; i < entities.size(); i++) {
            OnLineEntity entity = entities.get(i);
            // Only the first entry with the playing id is updated, and the loop then stops. Other
            // entries keep the state they were parsed with.
            if (entity.getListenId() == playingId) {
                if ("states_play".equals(playState)) {
                    entity.setPlayState("states_play");
                } else if ("states_pause".equals(playState)) {
                    entity.setPlayState("states_pause");
                } else {
                    entity.setPlayState("states_init");
                }
                break;
            }
        }
    }

    //设置播放状态
    public void setPlayState2(int id, String playState) {
        // Stored even when no list is loaded, so applyPlayState can apply it when a page arrives
        // later.
        this.playState = playState;
        this.playingId = id;
        if (entities != null && entities.size() != 0 && adapter != null) {
            for (int i = 0; i < entities.size(); i++) {
                // Unlike applyPlayState, this resets every other entry to states_init, so at most
                // the matching rows show the new state.
                if (entities.get(i).getListenId() == playingId) {
                    entities.get(i).setPlayState(playState);
                } else {
                    entities.get(i).setPlayState("states_init");
                }
            }
            adapter.updateData(entities);
        }
    }

    private void downloadEntity(FMEntity fmEntity) {

        if (getActivity() == null) {
            return;
        }
        // An empty user id means there is no login. A login popup anchored to the list is shown
        // and nothing is queued.
        if (TextUtils.isEmpty(SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
            loginPopupWindow.show(listView);
            return;
        }

        if (getActivity() == null) {
            return;
        }

        int lisgenId = fmEntity.getListenId();

        DownloadManager downloadManager = DownloadManager.getInstance(getActivity().getApplicationContext());

        // The listen id identifies a download task, so a program already queued is not added a
        // second time.
        boolean has = downloadManager.containsTask(lisgenId);
        if (has) {
            ToastUtil.show(getActivity(), "此节目已在下载列表中");
            return;
        }

        Intent intent = new Intent(getActivity(), FMDownloadService.class);
        intent.setAction("FMDownloadService.INIT");
        // The whole FMEntity travels as an Intent extra, so it has to be Serializable or
        // Parcelable.
        intent.putExtra("FMDownloadService.FM_ENTITY", fmEntity);
        GeneralUtils.startService(getActivity(), intent);

        ToastUtil.show(getActivity(), "已添加到我的下载");
    }

    /**
     * Runs on the Looper of the thread that constructed the fragment, and every HttpUtil reply is
     * routed here by its what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // The failure code in arg1 goes to NetRequestFailManager along with
                    // loadingView, which is null once the first page has been shown.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // Only a failed load-more steps the page back. A failed request for page 3
                    // returns pageNo to 2, so the next pull asks for page 3 again.
                    if (loadingMore && pageNo > 1) {
                        pageNo--;
                    }
                    loadingMore = false;
                    ToastUtil.show(getActivity(), R.string.network_error);
                    break;

                case 1:
                    refreshLayout.s();
                    // A null body is reported as a load error and the list is left as it was.
                    if (msg.obj != null) {
                        showFirstPage(msg.obj.toString());
                    } else {
                        ToastUtil.show(getActivity(), R.string.data_load_error);
                    }
                    break;

                case 2:
                    // Cleared before parsing, so a later what=0 failure from another request does
                    // not step pageNo back.
                    loadingMore = false;
                    refreshLayout.r();
                    if (msg.obj != null) {
                        appendPage(msg.obj.toString());
                    } else {
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        ToastUtil.show(getActivity(), R.string.data_load_error);
                    }
                    break;

                case 3:
                    if (msg.obj != null) {
                        showDetail(msg.obj.toString());
                    } else {
                        ToastUtil.show(getActivity(), R.string.data_load_error);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation and view setup happen in onCreate; the network load starts in onCreateView.
        rootView = View.inflate(getActivity(), R.layout.fragment_on_line_layout, null);
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Read from FMPlayService every time the view is created, overriding any id given earlier
        // through setPlayingId.
        playState = FMPlayService.getPlayState();
        playingId = FMPlayService.getListenId2();
        // Each view creation reloads from page 1 and replaces any previous list.
        pageNo = 1;
        fetchList(pageNo);
        return rootView;
    }

    /**
     * The mode is read only when the adapter is built, so it has to be set before the first page
     * is shown.
     */
    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    /**
     * Does not redraw any rows itself. The id takes effect at the next page load, and onCreateView
     * overwrites it from FMPlayService.
     */
    public void setPlayingId(int playingId) {
        this.playingId = playingId;
    }
}
