/*
 * Shows a paged, two-column grid of search results for one content type, optionally filtered by a
 * label, with a label picker both in the grid header and in a drop-down popup. setRequeryInfo
 * builds and posts each request with the handler as callback. handleMessage stops the spinners and
 * passes the reply to showSearchData, whose first successful reply also builds the label list and
 * the adapter. currentPage, labelId and labelName are shared state: a label pick or
 * pull-to-refresh resets to page 1, load-more advances the page, and a failure steps it back. The
 * tag bar fades in only after the header scrolls away, and only once hideTagView(true) has allowed
 * it.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.BaseVideoSearchActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubFilterItemListAdapter3;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SearchHeadListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SearchListRcvAdapter2;
import com.melnelix.peiyinkuangjapanese.ui.show.model.LabelNewEntity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.GridViewUtility;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.store.JsonStore;
import app.store.JsonPath;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class AlbumMaterialCenterFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private static final String TYPE_ID = "typeId";
    private static final String LABEL_ID = "labelId";
    /**
     * Selected label id as a string; null or empty means no label filter, and only then is labelId
     * left out of the request.
     */
    private String labelId;
    /**
     * Sent as pagerows; a reply with fewer rows than this is treated as the last page.
     */
    private static final int PAGE_ROWS = 30;

    public static final String VIDEO = "video";
    public static final String SET = "set";
    private LinearLayout ll_tag;
    private FrameLayout fl_dub_type;
    private FrameLayout fl_dub_label;
    private TextView tv_dub_type;
    private TextView tv_dub_label;
    private LoadingMoreDialog2 dialog;
    /**
     * Starts false, so tagDetailShow does nothing until hideTagView(true) is called.
     */
    private boolean isShowTag;

    private TextView tvLabel;
    private GridView gvLabel;
    private SearchListRcvAdapter2 rcvAdapter;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private View headView;
    private SearchHeadListAdapter labelAdapter;
    private List<LabelNewEntity> labelList;
    private static final int SHOW_SEARCH_TYPE_DATA = 2;
    private static final int SHOW_SEARCH_DATA = 1;

    /**
     * One-based page number; 1 makes the next reply replace the list, and any higher value makes
     * it append.
     */
    private int currentPage = 1;
    /**
     * Sent as the request type and handed to the adapter on every reply.
     */
    private String special = SET;
    private String specialName = "专辑";
    private String labelName = "全部";
    private PopupWindow mSexPopupWindow;
    private DubFilterItemListAdapter3 sexAdapter;

    /**
     * Runs for every reply. It first ends both refresh animations and dismisses the loading
     * dialog, so they stop whether the request succeeded or failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            cancelLoadingMoreDialog();
            switch (msg.what) {
                // A failure (-1 or 0) shows the network-error toast and takes back a load-more
                // page; the search request always asks for SHOW_SEARCH_DATA.
                case -1:
                case 0:
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SHOW_SEARCH_DATA:
                    showSearchData(msg.obj.toString(), SHOW_SEARCH_DATA);
                    break;
                case SHOW_SEARCH_TYPE_DATA:
                    showSearchData(msg.obj.toString(), SHOW_SEARCH_TYPE_DATA);
                    break;
            }
        }
    };
    private GridLayoutManager layoutManager;

    private void cancelLoadingMoreDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getJumpData();
        }
    }

    /**
     * Reads only the label id, which setFirstHeaderData later uses to preselect a label.
     */
    private void getJumpData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            labelId = bundle.getString(LABEL_ID);
        }
    }

    /**
     * Returns early until the first successful reply has built labelList, so a tap on the label
     * box before then shows nothing.
     */
    private void initLabelWindow() {
        if (labelList == null) {
            return;
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dubbing_preview_filter, null);
        ListView sexListView = contentView.findViewById(R.id.lv_item_list);
        sexAdapter = new DubFilterItemListAdapter3(getContext(), labelList);
        sexListView.setAdapter(sexAdapter);
        // 设置弹出窗体的宽和高
        mSexPopupWindow = new PopupWindow(contentView,
                DensityUtil.getDisplayWidth(getContext()) / 2, 200, true);

        mSexPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mSexPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mSexPopupWindow.setFocusable(true); // 获取焦点

        mSexPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The popup closes before labelListener starts a new query, so the loading dialog is not
        // shown behind it.
        sexListView.setOnItemClickListener((parent, view, position, id) -> {
            mSexPopupWindow.dismiss();

            labelListener(position);
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so views are built and the first page
        // requested only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_album_material_center, container, false);
            initView();
            setListener();
            setRequeryInfo();
        }
        return rootView;
    }

    private void initView() {
        rcv = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        ll_tag = rootView.findViewById(R.id.ll_tag);
        fl_dub_type = rootView.findViewById(R.id.fl_dub_type);
        fl_dub_label = rootView.findViewById(R.id.fl_dub_label);
        tv_dub_type = rootView.findViewById(R.id.tv_dub_type);
        tv_dub_label = rootView.findViewById(R.id.tv_dub_label);
        headView = View.inflate(getContext(), R.layout.layout_head_seach_material_item, null);
        gvLabel = headView.findViewById(R.id.gv_label);
        tvLabel = headView.findViewById(R.id.tv_label);

        // Only when the host is BaseVideoSearchActivity is the refresh layout handed to it, with
        // the argument 1.
        if (getActivity() instanceof BaseVideoSearchActivity) {
            ((BaseVideoSearchActivity) getActivity()).setRefreshLayout(1, refreshLayout);
        }
    }

    /**
     * Builds labelList with a leading entry of id -1 that means no filter, followed by the server
     * labels. If labelId matches one, that entry is selected and its name shown; otherwise entry 0
     * is selected. For example, labelId "7" with a label of id 7 selects that label. With no
     * server labels the header grid keeps its visibility and holds no adapter.
     */
    private void setFirstHeaderData(List mLabels) {
        labelList = new ArrayList<>();
        LabelNewEntity doMainModel = new LabelNewEntity();
        doMainModel.setLabelName("全部");
        doMainModel.setLabelId(-1);
        doMainModel.setSelect(TextUtils.isEmpty(labelId));
        labelList.add(doMainModel);

        if (mLabels != null && mLabels.size() != 0) {
            // Round-trips the raw list through JSON so Gson can turn each element into a
            // LabelNewEntity.
            String json = JsonPath.toJson(mLabels);
            Gson gson = new Gson();
            labelList.addAll((Collection) gson.fromJson(json, new TypeToken<List<LabelNewEntity>>() {}.getType()));
            boolean isAquire = false;
            if (!TextUtils.isEmpty(labelId)) {
                for (int i = 0; i < labelList.size(); i++) {
                    if (labelList.get(i).getLabelId() == Integer.parseInt(labelId)) {
                        labelList.get(i).setSelect(true);
                        labelName = labelList.get(i).getLabelName();
                        isAquire = true;
                        break;
                    }
                }
            }
            if (!isAquire && labelList.size() > 0) {
                labelList.get(0).setSelect(true);
            }
            gvLabel.setVisibility(View.VISIBLE);
            tvLabel.setVisibility(View.VISIBLE);
            labelAdapter = new SearchHeadListAdapter(getContext(), labelList);
            labelAdapter.setClickListener(this::labelListener);
            gvLabel.setAdapter(labelAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(gvLabel, 3);
        }
        setSelectData();
    }

    /**
     * Only the tapped entry is selected and every other entry is cleared. Tapping the entry that
     * is already selected returns before anything changes or any request is sent. A new pick maps
     * id -1 to a null labelId, so the next request has no label filter. It then resets to page 1,
     * shows the loading dialog and re-queries.
     */
    private void labelListener(int posi) {
        for (int j = 0; j < labelList.size(); j++) {
            if (j == posi) {
                LabelNewEntity labelModel = labelList.get(j);
                if (labelModel.isSelect()) {
                    return;
                }
                labelModel.setSelect(true);
                labelName = labelModel.getLabelName();
                labelId = labelModel.getLabelId()  == -1 ? null : String.valueOf(labelModel.getLabelId());
                currentPage = 1;
                showLoadingMoreDialog();
                setRequeryInfo();
                setSelectData();
            } else {
                labelList.get(j).setSelect(false);
            }
        }
        if (labelAdapter != null)
            labelAdapter.notifyDataSetChanged();
    }

    /**
     * queryData is 0 on the first page and 1 on later ones. If building or sending throws, the
     * loading dialog is dismissed here because no reply will reach the handler.
     */
    private void setRequeryInfo() {
        try{
            JsonStore js = new JsonStore();
            int page = currentPage;
            js.putPageValue("pageno",page);
            js.putPageValue("pagerows", PAGE_ROWS);
            js.putPojo("type", special);
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (page == 1) {
                js.putPojo("queryData", 0);
            } else {
                js.putPojo("queryData", 1);
            }
            if (!TextUtils.isEmpty(labelId)) {
                js.putPojo("labelId", labelId);
            }

            // The reply comes back to the handler with what set to SHOW_SEARCH_DATA, or with -1 or
            // 0 on failure.
            HttpUtil.sendPostEncode(js.toJson(), "https://api.dubbing.example/api/app/v3/vshow/search", handler,
                    SHOW_SEARCH_DATA, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }

    private void setListener() {
        fl_dub_type.setOnClickListener(this);
        fl_dub_label.setOnClickListener(this);
        // Refresh restarts from page 1. Load-more asks for the next page; a failed load-more is
        // undone by the handler or by showSearchData.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                setRequeryInfo();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage++;
                setRequeryInfo();
            }
        });
        // Position 0 is the header holding the label grid. The tag bar hides while the header is
        // visible and may show once it scrolls off.
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        tagDetailHide();
                    } else {
                        tagDetailShow();
                    }
                }
            }
        });
    }

    /**
     * Needs labelList to be built. It marks entry 0 selected, shows its name, and rebuilds the
     * header adapter with the same click handling as setFirstHeaderData.
     */
    private void setSecondSearchHeaderData() {
        labelList.get(0).setSelect(true);
        labelName = labelList.get(0).getLabelName();
        setSelectData();
        labelAdapter = new SearchHeadListAdapter(getContext(), labelList);
        gvLabel.setAdapter(labelAdapter);
        GridViewUtility.setGridViewHeightBasedOnChildren(gvLabel, 3);
        labelAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int posi) {
                labelListener(posi);
            }
        });
    }

    private void setSelectData() {
        tv_dub_type.setText(specialName);
        tv_dub_label.setText(labelName);
    }

    @Override
    public void onClick(View v) {
        // Only the label box has a case; a click on the type box falls through with no action.
        switch (v.getId()) {
            case R.id.fl_dub_label: {
                if (mSexPopupWindow == null) {
                    initLabelWindow();
                }
                if (sexAdapter != null) sexAdapter.setList(labelList);
                if (mSexPopupWindow != null && sexAdapter != null) {
                    int count = sexAdapter.getCount();
                    int height;
                    // Above 11 entries the popup fills the screen below the status bar, less 94
                    // dp. Otherwise it is 44 dp per row, so 5 labels give 220 dp and an empty list
                    // still gets one row.
                    if (count > 11) {
                        height = DensityUtil.getDisplayHeight(getContext()) - DensityUtil.getStatusBarHeight(getContext()) - DensityUtil.dip2px(getContext(), 94);
                    } else {
                        height = (count == 0 ? 1 : count) * DensityUtil.dip2px(getContext(), 44);
                    }
                    mSexPopupWindow.setHeight(height);
                    mSexPopupWindow.showAsDropDown(v, 0, 0);
                }
                break;
            }
        }
    }

    /**
     * Only return code "0000" counts as success; any other code is handled like a failed request.
     * An empty or missing result list still goes through the rest of the method after the toast.
     */
    private void showSearchData(String data, int dataType) {
        JsonStore js = new JsonStore(data);
        if ("0000".equals(js.getRtCode())) {
            List mData = js.getOutList();
            List mLabels = (List) js.getPojoValue("labelList");
            if ((mData == null || mData.isEmpty())) {
                ToastUtil.showToast("暂无有关视频");
            }
            if (refreshLayout != null && mData != null) {
                // Load-more stays enabled only for a full page. For example, 30 rows keep it on,
                // while 12 rows turn it off and later show the bottom view.
                refreshLayout.setEnableLoadmore(mData.size() >= PAGE_ROWS);
                refreshLayout.setAutoLoadMore(mData.size() >= PAGE_ROWS);
            }

            // rcvAdapter is still null only before the first successful reply, so the label header
            // is built once.
            if (rcvAdapter == null) {
                setFirstHeaderData(mLabels);
            }

            if (currentPage == 1) {
                if (rcvAdapter == null) {
                    rcvAdapter = new SearchListRcvAdapter2(getContext(), mData, special);
                    rcvAdapter.setHeader(headView);
                    rcv.setHasFixedSize(true);
                    // Two columns; the span lookup below decides which rows take both.
                    layoutManager = new GridLayoutManager(getContext(), 2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // header and the adapter's special rows span the full width
                            int itemType = rcvAdapter.getItemViewType(position);
                            if (itemType == RcvBaseAdapter.getHeaderType() || itemType == 111 || itemType == 222 || itemType == 333) {
                                return 2;
                            }
                            return 1;
                        }
                    });
                    rcv.setLayoutManager(layoutManager);
                    // Adds 19 dp spacing around every cell.
                    rcv.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 19)).drawAll(true));
                    rcv.setAdapter(rcvAdapter);
                } else {
                    // Page 1 after the first load replaces the list in place instead of rebuilding
                    // the adapter and layout manager.
                    rcvAdapter.setSpecial(special);
                    rcvAdapter.setmData(mData);
                }
            } else {
                // Later pages append; the adapter exists by then because page 1 must have
                // succeeded first.
                if (rcvAdapter != null) {
                    rcvAdapter.setSpecial(special);
                    rcvAdapter.addAll(mData);
                }
            }
            if (rcvAdapter != null && mData != null) {
                // Shows the end-of-list view when this page came back short.
                rcvAdapter.showBottomView(mData.size() < PAGE_ROWS);
            }
        } else {
            // Steps back a failed load-more so the next attempt asks for the same page again; for
            // example, a failed page 3 resets to 2.
            if (currentPage > 1) {
                currentPage--;
            }
            ToastUtil.showToast(R.string.network_error);
        }
    }

    /**
     * Does nothing until the first reply has created the layout manager.
     */
    public void scrollToTop() {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Stores both ids as arguments; getJumpData reads back only the label id.
     */
    public static AlbumMaterialCenterFragment newInstance(String typeId, String labelId) {
        AlbumMaterialCenterFragment mFragment = new AlbumMaterialCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_ID, typeId);
        bundle.putString(LABEL_ID, labelId);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    /**
     * Passing false also hides the tag bar at once; passing true only allows it to show on the
     * next scroll.
     */
    public void hideTagView(boolean isShowTag) {
        this.isShowTag = isShowTag;
        if (!isShowTag) {
            tagDetailHide();
        }
    }

    private void tagDetailShow() {
        if (isShowTag) {
            // Checking for GONE keeps each scroll event from restarting the fade-in while the bar
            // is already visible.
            if (ll_tag.getVisibility() == View.GONE) {
                AlphaAnimation aa = new AlphaAnimation(0f, 1f);
                aa.setDuration(400);
                ll_tag.startAnimation(aa);
                ll_tag.setVisibility(View.VISIBLE);
            }
        }
    }

    private void tagDetailHide() {
        // Animates only when the bar is visible, so repeated scroll events near the top don't
        // replay the fade-out.
        if (ll_tag.getVisibility() == View.VISIBLE) {
            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setDuration(400);
            ll_tag.startAnimation(aa);
            ll_tag.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is created once and reused; show is skipped while it is already showing, so rapid
     * label taps don't stack dialogs.
     */
    private void showLoadingMoreDialog() {
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(getContext(), R.style.loadDialog);
            dialog.setTitle("素材搜索中...");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }
    }

}
