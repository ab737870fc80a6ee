/*
 * Lists FM programs from a paged server API, marks the one that is playing, and starts downloads.
 * onCreateView reads the current play state from FMPlayService and requests page 1.
 * Pull-to-refresh, load-more and the loading view's reload button all call sendRequest, and the
 * replies come back to handler keyed by message code. Page 1 replaces dataList and builds a new
 * adapter, later pages are appended, and each time the playing item's state is reapplied. A
 * download tap fetches that program's details and hands the resulting FMEntity to
 * FMDownloadService if a user is logged in and the program is not already queued.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.fragment;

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
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.FM.adapter.FMOnLineAdapter;
import com.melnelix.peiyinkuangjapanese.ui.FM.database.FMDownloadDao;
import com.melnelix.peiyinkuangjapanese.ui.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.ui.FM.modle.OnLineEntity;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMDownloadService;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class OnLineFragment extends BaseFragment {
    View rootView;
    private ListView lsv;
    /**
     * Page size. A reply shorter than this is treated as the last page and turns load-more off.
     */
    private static final int PAGE_ROWS = 14;
    /**
     * Message codes for handler, one per request kind. handler also receives -1 and 0 for failed
     * requests.
     */
    private static final int GET_LISTEN_LIST = 1;
    private static final int NEXT_PAGE = 2;
    private static final int LISTEN_DETAIL = 3;
    private FMOnLineAdapter adapter;
    private PageLoadingView loadingView;
    private List<OnLineEntity> dataList;
    private TwinklingRefreshLayout refreshLayout;
    public static final int JAPANESE = 2;
    /**
     * Id of the playing item, -1 until known. It is compared with OnLineEntity.getListenId.
     */
    private int voiceId = -1;
    /**
     * Holds "states_play", "states_pause" or "states_init", copied into the matching list item.
     */
    private String state = "states_init";
    /**
     * Page number sent to the server, starting at 1. Load-more increments it before sending, and
     * the failure paths step it back.
     */
    private int currentPage = 1;
    /**
     * True while a load-more request is pending, so a network failure knows to undo the page
     * increment.
     */
    private boolean loadingMore;
    /**
     * Passed to the adapter when it is built, so it must be set before page 1 arrives.
     */
    private int language;

    /**
     * Sets the play state of the first item whose id equals voiceId and then stops, leaving other
     * items as they are. Any state other than play or pause is stored as "states_init".
     */
    private void changeListPlayState() {
        // An empty list shows the load-error toast here, so this should run only after data has
        // been parsed.
        if (dataList == null || dataList.size() == 0) {
            ToastUtil.show(getActivity(), R.string.data_load_error);
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            OnLineEntity entity = dataList.get(i);
            if (entity.getListenId() == voiceId) {
                if ("states_play".equals(state)) {
                    entity.setPlayState("states_play");
                } else if ("states_pause".equals(state)) {
                    entity.setPlayState("states_pause");
                } else {
                    entity.setPlayState("states_init");
                }
                return;
            }
        }
    }

    /**
     * Builds an FMEntity from a listenDetail reply and passes it to setDownload. A missing id
     * becomes -1, and a missing title or content becomes empty. Cover and voice default to "" and
     * are appended to the media host. The local audio and picture file names are the title plus
     * ".mp3" and ".jpg" inside their download folders.
     */
    private void getNewFm(String result) {
        JsonStore json = new JsonStore(result);
        // Any return code other than code0000 only shows the load-error toast.
        if (JsonStore.code0000.equals(json.getRtCode())) {
            int listenId;
            String listenContent;
            String listenTitle;
            if (json.getPojoValue("listenId") == null) {
                listenId = -1;
            } else {
                listenId = (int) json.getPojoValue("listenId");
            }
            if (json.getPojoValue("listenContent") == null) {
                listenContent = "";
            } else {
                listenContent = json.getPojoValue("listenContent").toString();
            }
            if (json.getPojoValue("listenTitle") == null) {
                listenTitle = "";
            } else {
                listenTitle = json.getPojoValue("listenTitle").toString();
            }
            String cover = json.getPojoTyped("cover", "");
            String voice = json.getPojoTyped("voice", "");
            FMEntity fm = new FMEntity(listenId, listenTitle, listenContent, "https://media.service.example" + cover, "https://media.service.example" + voice, "0", "0", 0, GlobalUtil.FM_DOWNLOAD_PATH + listenTitle + ".mp3", GlobalUtil.MY_PICTURE_PATH + listenTitle + ".jpg");
            setDownload(fm);

        } else {
            ToastUtil.show(getActivity(), R.string.data_load_error);
        }
    }

    /**
     * Asks for one program's details. The reply arrives in handler as LISTEN_DETAIL and goes to
     * getNewFm.
     */
    private void sendNewFM(int listenId) {
        try {
            JsonStore json = new JsonStore();
            json.putPojo("listenId", listenId);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            String url = "https://api.service.example/api/app/v1/fm/listenDetail";
            HttpUtil.sendPostEncodeAndResultDecode(json.toJson(), url, handler, LISTEN_DETAIL, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page number sent is the currentPage field. The argument only picks the reply code: 1
     * gives GET_LISTEN_LIST with an extra true flag, and 2 or more gives NEXT_PAGE. Values below 1
     * send nothing.
     */
    private void sendRequest(int currentPage) {
        try {
            JsonStore json = new JsonStore();
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPageValue("pageno", this.currentPage);
            json.putPageValue("pagerows", PAGE_ROWS);
            String url = "https://api.service.example/api/app/v1/fm/selectListens";
            if (currentPage == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(json.toJson(), url, handler, GET_LISTEN_LIST, true, getCurrTag());
            } else if (currentPage >= 2) {
                HttpUtil.sendPostEncodeAndResultDecode(json.toJson(), url, handler, NEXT_PAGE, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDownload(FMEntity entity) {
        // Returns early if there is no activity, since both the popup and the service need one.
        if (getActivity() == null) {
            return;
        }
        // An empty user id means no one is logged in, so a login popup is shown over the list
        // instead of starting a download.
        if (TextUtils.isEmpty(SettingUtil.getUserInfo(MyApplication.getContext()).getUserId())) {
            LoginPopupWindow pwLogin = new LoginPopupWindow(getActivity());
            pwLogin.show(lsv);
        } else {
            if (getActivity() != null) {
                int listenId = entity.getListenId();
                // The download table is checked by listen id, so a program already in it is not
                // queued again from here.
                if (FMDownloadDao.getInstance(getActivity().getApplicationContext()).queryHasListenId(listenId)) {
                    ToastUtil.show(getActivity(), "此节目已在下载列表中");
                } else {
                    // FMDownloadService receives the INIT action with the entity as an extra, and
                    // a toast then confirms the program was added to the downloads.
                    Intent downloadService = new Intent(getActivity(), FMDownloadService.class);
                    downloadService.setAction("FMDownloadService.INIT");
                    downloadService.putExtra("FMDownloadService.FM_ENTITY", entity);
                    GeneralUtils.startService(getActivity(), downloadService);
                    ToastUtil.show(getActivity(), "已添加到我的下载");
                }
            }
        }
    }

    /**
     * Handles page 1: replaces dataList, builds a new adapter, and wires the adapter's download
     * click to sendNewFM.
     */
    private void setListData(String result) {
        JsonStore store = new JsonStore(result);
        List list = store.getOutList();
        if (refreshLayout != null) {
            // Load-more stays on only for a full page: 14 items enable it, while 9 items or none
            // disable it.
            refreshLayout.setEnableLoadmore(list == null || list.size() < PAGE_ROWS ? false : true);
            refreshLayout.setAutoLoadMore(list == null || list.size() < PAGE_ROWS ? false : true);
        }
        if (list == null || list.size() == 0) {
            // An empty first page shows the no-content view. loadingView is null here if an
            // earlier non-empty page already removed it.
            if (loadingView != null) {
                loadingView.showNoContentView(true, -1, "");
            }
        } else {
            stopPageLoading();
            Gson gson = new Gson();
            // The raw list is serialized back to JSON and parsed again so Gson can build typed
            // OnLineEntity objects.
            String data = gson.toJson(list);
            try {
                dataList = gson.fromJson(data, new TypeToken<List<OnLineEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.data_load_error);
                return;
            }
            // Reapplies the playing item's state, which changePlayState may have stored before the
            // list arrived.
            changeListPlayState();
            adapter = new FMOnLineAdapter(getActivity(), dataList, language);
            lsv.setAdapter(adapter);
            adapter.setClickListener(new FMOnLineAdapter.OnDownloadClickListener() {
                @Override
                public void click(int listenID) {
                    sendNewFM(listenID);
                }
            });

        }
    }

    /**
     * Handles pages 2 and up by appending to dataList and refreshing the adapter that setListData
     * created.
     */
    private void setNextListData(String result) {
        JsonStore store = new JsonStore(result);
        List list = store.getOutList();
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadmore(list == null || list.size() < PAGE_ROWS ? false : true);
            refreshLayout.setAutoLoadMore(list == null || list.size() < PAGE_ROWS ? false : true);
        }
        if (list == null || list.size() == 0) {
            // Undoes the increment from onLoadMore so the next load-more asks for the same page
            // again. For example, if page 3 comes back empty, currentPage goes back to 2 and the
            // next pull requests page 3 again.
            if (currentPage > 1) {
                currentPage--;
            }
            ToastUtil.show(getActivity(), R.string.data_load_error);
        } else {
            try {
                Gson gson = new Gson();
                String data = gson.toJson(list);
                List<OnLineEntity> nextData = gson.fromJson(data, new TypeToken<List<OnLineEntity>>() {
                }.getType());
                if (nextData != null && nextData.size() != 0) {
                    dataList.addAll(nextData);
                    changeListPlayState();
                    adapter.changeDataList(dataList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.data_load_error);
            }
        }
    }

    /**
     * Runs once from onCreate. The loading view sits over the list until the first non-empty page
     * removes it.
     */
    private void setView() {
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        FrameLayout fl = (FrameLayout) rootView.findViewById(R.id.fl_parent);
        fl.addView(loadingView);
        lsv = (ListView) rootView.findViewById(R.id.lsv);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh and the reload button both restart at page 1, whose reply
                // replaces the whole list.
                currentPage = 1;
                sendRequest(currentPage);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is incremented before sending, and loadingMore lets the failure branch
                // in handler roll it back.
                loadingMore = true;
                currentPage++;
                sendRequest(currentPage);
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                currentPage = 1;
                sendRequest(currentPage);
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // Removes the loading view and drops the reference, so later calls do nothing.
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl = (FrameLayout) rootView.findViewById(R.id.fl_parent);
            fl.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Records the state even when the list is not loaded yet, so changeListPlayState can apply it
     * later. Once loaded, items whose id matches get the state and every other item is reset to
     * "states_init".
     */
    public void changePlayState(int voiceId, String state) {
        this.state = state;
        this.voiceId = voiceId;
        if (dataList == null || dataList.size() == 0 || adapter == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getListenId() == this.voiceId) {
                 dataList.get(i).setPlayState(state);
             } else {
                 dataList.get(i).setPlayState("states_init");
             }
        }
        adapter.changeDataList(dataList);
    }

    /**
     * Uses the looper of the thread that constructs the fragment, so replies are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code -1 stops both refresh spinners and hands msg.arg1 and loadingView to
                // NetRequestFailManager.
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                // Code 0 shows the network-error toast and rolls back the page only if a load-more
                // was pending.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (loadingMore && currentPage > 1) {
                        currentPage--;
                    }
                    loadingMore = false;
                    ToastUtil.show(getActivity(), R.string.network_error);
                    break;
                case GET_LISTEN_LIST:
                    // refreshLayout is set in setView during onCreate, before any request is sent.
                    refreshLayout.finishRefreshing();
                    if (msg.obj != null) {
                        setListData(msg.obj.toString());
                    } else {
                        ToastUtil.show(getActivity(), R.string.data_load_error);
                    }
                    break;
                case NEXT_PAGE:
                    // Cleared before parsing, because the request has finished whatever the reply
                    // turns out to be.
                    loadingMore = false;
                    refreshLayout.finishLoadmore();
                    if (msg.obj != null) {
                        setNextListData(msg.obj.toString());
                    } else {
                        // A null reply also steps back the page so it is requested again.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        ToastUtil.show(getActivity(), R.string.data_load_error);
                    }
                    break;
                case LISTEN_DETAIL:
                    if (msg.obj != null) {
                        getNewFm(msg.obj.toString());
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
        rootView = View.inflate(getActivity(), R.layout.fragment_on_line_layout, null);
        setView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Picks up whatever FMPlayService is playing now, replacing any value given to setVoiceId,
        // then reloads from page 1 each time the view is created.
        state = FMPlayService.getStates();
        voiceId = FMPlayService.getCurrentFmId();
        currentPage = 1;
        sendRequest(currentPage);
        return rootView;
    }

    /**
     * onCreateView overwrites this from FMPlayService, so the value only lasts until then.
     */
    public void setVoiceId(int voiceId) {
        this.voiceId = voiceId;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
