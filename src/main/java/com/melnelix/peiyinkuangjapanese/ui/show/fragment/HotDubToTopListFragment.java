/*
 * Shows a two-column, paged grid of the user's untopped hot dubbing works and lets the user top
 * one of them. The first time the fragment becomes visible it adds a loading overlay and requests
 * page 1. Pull-to-refresh and load-more then move currentPage and resend the request. Each
 * response arrives on the handler, which routes list replies to setData and top replies to
 * setTopResultData. Tapping a cell opens a video preview whose button asks for confirmation and
 * then posts the top request, and a success removes that row from the grid.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.HotDubToTopRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.PreviewUserInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class HotDubToTopListFragment extends ViewPagerFragment {
	/**
	 * The msg.what code for replies to sendTopRequest.
	 */
	private final static int USER_TOP_HOT_DUB = 2;//用户置顶热门作品
	/**
	 * The msg.what code for replies to sendRequest. It is also the value that setData treats as a
	 * list page.
	 */
	private final static int SELECT_UNTOP_HOT_DUB_LIST = 1; //查询所有未置顶的热门作品


	/**
	 * Created on the first visible load and nulled by stopPageLoading. Once it is null, setData
	 * falls back to ll_do_data for the empty state.
	 */
	private PageLoadingView loadingView;
	private RecyclerView rcv;
	private HotDubToTopRcvAdapter adapter;
	private TwinklingRefreshLayout refreshLayout;
	private View ll_do_data;

	/**
	 * Dispatches on msg.what on the main thread. The two named codes are the ones passed to
	 * HttpUtil by sendRequest and sendTopRequest.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A failed request ends the refresh and load-more indicators and hands arg1 to the
				// overlay's failure handling.
				case -1:
					// Steps back to the page that last loaded, so the next load-more asks for the
					// failed page again. Page 1 is never lowered.
					if (currentPage > 1) currentPage--;
					if (refreshLayout != null) {
						refreshLayout.finishRefreshing();
						refreshLayout.finishLoadmore();
					}
					new NetRequestFailManager(loadingView, msg.arg1);
					break;
				case SELECT_UNTOP_HOT_DUB_LIST:
					if (refreshLayout != null) {
						refreshLayout.finishRefreshing();
						refreshLayout.finishLoadmore();
					}
					setData(msg.obj.toString());
					break;
				// Only ends the indicators. The list and currentPage stay unchanged.
				case 0:
					if (refreshLayout != null) {
						refreshLayout.finishRefreshing();
						refreshLayout.finishLoadmore();
					}
					break;
				// Does not touch the refresh indicators, because a top request never starts one.
				case USER_TOP_HOT_DUB:
					setTopResultData(msg.obj.toString());
					break;
			}
		}
	};
	/**
	 * The 1-based pageno sent with each list request. Load-more raises it before sending, refresh
	 * resets it to 1, and a failed reply rolls it back.
	 */
	private int currentPage = 1;
	/**
	 * dubId sent with the last top request; its row is removed once that succeeds.
	 */
	private String topDubId;
	/**
	 * The rows asked for per page. A reply this long also counts as a full page, which keeps
	 * load-more on.
	 */
	private final static int pagerows = 16;
	/**
	 * Cleared after the first visible load, so later visibility changes do not refetch.
	 */
	private boolean isFirst = true;


	private void initView(View v) {
		rcv = v.findViewById(R.id.rcv);
		ll_do_data = v.findViewById(R.id.ll_do_data);
		refreshLayout = v.findViewById(R.id.refreshLayout);
		refreshLayout.setFloatRefresh(true);
		refreshLayout.setOverScrollTopShow(false);
	}


	public static HotDubToTopListFragment newInstance() {

		Bundle args = new Bundle();

		HotDubToTopListFragment fragment = new HotDubToTopListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept across calls, so initView and setListener run only once per
		// fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_integral_detail, container, false);
			initView(rootView);
			setListener();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPageLoading();
	}

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		super.onFragmentVisibleChange(isVisible);
		if (getContext() == null) return;
		// The retry click on the overlay resends the request for whatever currentPage holds at
		// that moment.
		if (isFirst && isVisible) {
			if (rootView != null) {
				loadingView = new PageLoadingView(getContext());
				loadingView.startLoading();
				loadingView.setOnReLoadClickListener(this::sendRequest);
				FrameLayout fl_parent = rootView.findViewById(R.id.fl_parent);
				fl_parent.addView(loadingView);
			}
			sendRequest();
			isFirst = false;
		}
	}

	private void setListener() {
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				super.onLoadMore(refreshLayout);
				// Incremented before the request. A failed or rejected reply undoes this.
				currentPage++;
				sendRequest();
			}

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				super.onRefresh(refreshLayout);
				currentPage = 1;
				sendRequest();
			}
		});
	}

	/**
	 * Posts the token, the time and the paging values, and the reply comes back to the handler as
	 * SELECT_UNTOP_HOT_DUB_LIST. If an exception is thrown here it is only printed, so the refresh
	 * indicators are not finished.
	 */
	private void sendRequest() {
		try {
			JsonStore directData = new JsonStore();
			directData.putPojo("token", SettingUtil.getUserToken());
			directData.putPojo("currentTime", GlobalUtil.getCurrentTime());
			directData.putPageValue("pageno", currentPage);
			directData.putPageValue("pagerows", pagerows);
			HttpUtil.sendPostEncodeAndResultDecode(directData.toRequestJson(), "https://api.dubbing.example/api/app/v1/vshowRim/selectUntopHotDubList", handler, SELECT_UNTOP_HOT_DUB_LIST, true, getCurrTag());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void sendTopRequest(String dubId) {
		try {
			JsonStore directData = new JsonStore();
			directData.putPojo("token", SettingUtil.getUserToken());
			directData.putPojo("currentTime", GlobalUtil.getCurrentTime());
			directData.putPojo("dubId", dubId);
			// Stored before posting so that setTopResultData can find the row. A second top
			// request made before the first reply overwrites it.
			topDubId = dubId;
			ToastUtil.showToast("正在请求，请稍等...");
			HttpUtil.sendPostEncode(directData.toRequestJson(), "https://api.dubbing.example/api/app/v1/vshowRim/userTopHotDub", handler, USER_TOP_HOT_DUB, getCurrTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void setData(String data) {
		if (getContext() == null) return;
		JsonStore store = new JsonStore(data);
		if (JsonStore.code0000.equals(store.getRtCode())) {
			// A missing out-list is treated as empty, so an empty page 1 reaches the no-content
			// branch.
			List<Map<String, Object>> list = store.getOutList() == null ? new ArrayList<>() : (List<Map<String, Object>>) store.getOutList();
			if (currentPage == 1) {
				// The decoration, layout manager and adapter are set up only once. Adding the
				// decoration on every refresh would stack the spacing.
				if (adapter == null) {
					adapter = new HotDubToTopRcvAdapter(getContext(), list);
					adapter.setClickListener(this::previewVideo);
					rcv.setHasFixedSize(true);
					GridItemDecoration itemDecoration = new GridItemDecoration(DensityUtil.dip2px(getContext(),19f));
					itemDecoration.drawLastRowAfter(true).drawFirstColBefore(true).drawLastColAfter(true);
					rcv.addItemDecoration(itemDecoration);
					rcv.setLayoutManager(new GridLayoutManager(getContext(), 2));
					rcv.setAdapter(adapter);
				} else adapter.setmData(list);
				if (list.size() == 0) {
					if (loadingView != null) {
						loadingView.showNoContentView(true, -1, "暂未有记录!");
					} else {
						ll_do_data.setVisibility(View.VISIBLE);
					}
				} else {
					ll_do_data.setVisibility(View.GONE);
					stopPageLoading();
				}
			} else {
				if (adapter != null) adapter.addAll(list);
			}
			// For example, 16 rows keeps load-more enabled, while 10 rows marks the last page and
			// turns it off.
			refreshLayout.setEnableLoadmore(list.size() >= pagerows);
			refreshLayout.setAutoLoadMore(list.size() >= pagerows);
		} else if (JsonStore.code0003.equals(store.getRtCode())) {
			ToastUtil.showToast(R.string.user_permission_error);
			LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
			loginPopupWindow.show(rcv);
			stopPageLoading();
			// Rolls the page back so that a later load-more retries it after the user logs in.
			if (currentPage > 1) currentPage--;
		} else {
			if (currentPage > 1) currentPage--;
			if (loadingView != null) loadingView.setNetLoadError();
		}
	}

	private void previewVideo(int position) {
		// Reads the tapped row from the adapter's current data. Missing text fields become empty
		// strings, and a missing isTop counts as not topped.
		Map<String, Object> m = adapter.getData().get(position);
		String filePath = m.get("filePath") == null ? "" : m.get("filePath").toString();
		String videoName = m.get("videoName") == null ? "" : m.get("videoName").toString();
		String userId = m.get("createId") == null ? "" : m.get("createId").toString();
		String headPicture = m.get("headPicture") == null ? "" : m.get("headPicture").toString();
		String levelIcon = m.get("levelIcon") == null ? "" : m.get("levelIcon").toString();
		String signature = m.get("signature") == null ? "" : m.get("signature").toString();
		String userName = m.get("userName") == null ? "" : m.get("userName").toString();
		String dubId = m.get("dubId") == null ? "" : m.get("dubId").toString();
		boolean isTop = m.get("isTop") != null && (boolean) m.get("isTop");
		PreviewUserInfo userInfo = new PreviewUserInfo(userId, headPicture, userName, levelIcon, signature, "");
		VideoPreviewView preview = new VideoPreviewView(getContext(), filePath, videoName, userInfo);
		// The topped flag picks the bottom text and the select flag for the preview. In both cases
		// the listener opens the confirm dialog.
		if (isTop) {
			preview.setBottomViewText("您已置顶该作品");
			preview.setBtnTextSelect(false);
		} else {
			preview.setBottomViewText("置顶此作品");
			preview.setBtnTextSelect(true);
		}
		preview.setListener(() -> showTopTipsDialog(dubId));
		preview.initPlayView();
		preview.startPreview(rcv);
	}

	private void showTopTipsDialog(String dubId) {
		// Only the positive-button callback is given here, so sendTopRequest runs only after the
		// user confirms.
		GeneralUtils.showToastDialog(getContext(), "", "确定置顶当前热门作品?", "取消", "确定", (dialog, which) -> {
			dialog.dismiss();
			sendTopRequest(dubId);
		});
	}

	private void setTopResultData(String data) {
		JsonStore store = new JsonStore(data);
		if (JsonStore.code0000.equals(store.getRtCode())) {
			ToastUtil.showToast("置顶成功!");
			// Removes the row of the topped work, found by its dubId, since topped works no longer
			// belong in this untopped list.
			for (int i = 0; i < adapter.getData().size(); i++) {
				// String.valueOf lets a numeric dubId in the row match the string that was stored.
				// Only the first match is removed.
				if (topDubId.equals(String.valueOf(adapter.getData().get(i).get("dubId")))) {
					adapter.remove(i);
					break;
				}
			}
		} else if (JsonStore.code0003.equals(store.getRtCode())) {
			// Shown when the top reply carries code0003, the same code that opens the login popup
			// in setData.
			new LoginPopupWindow(getContext()).show(rcv);
		} else {
			ToastUtil.showLongToast(store.getRtNote());
		}
	}

	private void stopPageLoading() {
		// The field is nulled after removal, so later calls do nothing. The call also does nothing
		// when no view exists.
		if (loadingView != null && getView() != null) {
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
			FrameLayout fl_parent = getView().findViewById(R.id.fl_parent);
			fl_parent.removeView(loadingView);
			loadingView = null;
		}
	}
}
