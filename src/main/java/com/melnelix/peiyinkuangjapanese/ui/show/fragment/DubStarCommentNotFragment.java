/*
 * Shows a paged list of dubbing invite comments filtered by the type argument, which is sent as
 * commentStatus. currentPage is the page being requested and loadedPage is the last page that
 * loaded. On failure currentPage falls back to loadedPage, so the next load-more asks for the same
 * page again. The first time the fragment becomes visible it adds a loading overlay and requests
 * page 1. Pull-to-refresh resets to page 1 and load-more asks for the next page. Replies come back
 * through the handler to applyInviteComments. Between onCreate and onDestroy the fragment listens
 * on EventBus and removes the row each DubStarCommentEvent points to.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.DubStarCommentEvent;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubStarCommentInviteRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 配音达人评论-未评论
 */
public class DubStarCommentNotFragment extends ViewPagerFragment {

	/**
	 * Page size sent to the server. It is also the threshold for deciding whether more pages may
	 * exist.
	 */
	private static final int pagerows = 20;//每页20条数据
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SELECT_DUB_INVITE_COMMENTS:
					if (null != refreshLayout) {
						// Both spinners are stopped whichever gesture started the request, before
						// the body is applied.
						refreshLayout.finishRefreshing();
						refreshLayout.finishLoadmore();
					}
					applyInviteComments(msg.obj.toString());
					break;
				/*
				 * 错误码
				 */
				case 0:
					// Code 0 only stops the spinners. currentPage keeps the value that was
					// requested.
					if (null != refreshLayout) {
						refreshLayout.finishRefreshing();
						refreshLayout.finishLoadmore();
					}
					break;
				case -1:
					// Example: with page 2 loaded, a load-more sets currentPage to 3. If it fails
					// here, currentPage goes back to 2, so the next load-more requests 3 again.
					currentPage = loadedPage;
					new NetRequestFailManager(loadingView, msg.arg1);
					if (null != refreshLayout) {
						refreshLayout.finishRefreshing();
						refreshLayout.finishLoadmore();
					}
					break;
			}
		}
	};
	private static final int SELECT_DUB_INVITE_COMMENTS = 1;
	public static final int TYPE_READY = 0, TYPE_NOT = 1;
	/**
	 * Stays TYPE_NOT unless the arguments carry a "type" value.
	 */
	private int type = TYPE_NOT;//默认：未评论
	private RecyclerView rcv;
	private TwinklingRefreshLayout refreshLayout;
	private View ll_do_data;
	private DubStarCommentInviteRcvAdapter adapter;
	/**
	 * Starts at 1 to match the first request.
	 */
	private int currentPage = 1;//当前页码
	private int loadedPage = 1;
	private PageLoadingView loadingView;

	/**
	 * Lets the first visible call create the overlay and send page 1. Later visibility changes do
	 * not refetch.
	 */
	private boolean isFirst = true;//懒加载

	//==========================================================================================界面初始化
	/**
	 * 控件初始化
	 * @param view
	 */
	private void initView(View view){
		rcv = view.findViewById(R.id.rcv);
		ll_do_data = view.findViewById(R.id.ll_do_data);
		refreshLayout = view.findViewById(R.id.refreshLayout);
		// Configures the refresh layout: floating refresh is on, and the top overscroll effect is
		// hidden.
		refreshLayout.setFloatRefresh(true);
		refreshLayout.setOverScrollTopShow(false);
		rcv.setBackgroundColor(GeneralUtils.getColors(R.color.transparent));
	}

	//==========================================================================================请求网络数据
	public static DubStarCommentNotFragment newInstance(int type) {
		DubStarCommentNotFragment fragment = new DubStarCommentNotFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 请求配音邀评评论
	 */
	private void requestInviteComments() {
		try {
			JsonStore jsonStore = new JsonStore();
			// The token is sent even when it is empty.
			jsonStore.putPojo("token", SettingUtil.getUserToken());
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			jsonStore.putPojo("commentStatus", type);
			// pageno and pagerows go through putPageValue rather than putPojo, so they are stored
			// apart from the other fields.
			jsonStore.putPageValue("pageno", currentPage);
			jsonStore.putPageValue("pagerows", pagerows);
			String postJson = jsonStore.toJson();
			HttpUtil.sendPostEncode(postJson, "https://api.app.example/api/app/v1/vshowRim/selectDubInviteComments", handler, SELECT_DUB_INVITE_COMMENTS, true, getCurrTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置配音-邀请评论
	 *
	 * @param json json
	 */
	private void applyInviteComments(String json) {
		if (getContext() == null) {
			return;
		}
		JsonStore jsonStore = new JsonStore(json);
		if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
			// loadedPage moves forward only on a success code, so the rollbacks below return to
			// the last page that actually loaded.
			loadedPage = currentPage;
			// A missing list becomes empty, so the size checks below never see null.
			List outList = jsonStore.getOutList() == null ? new ArrayList<>() : jsonStore.getOutList();
			if (currentPage == 1) {
				// The adapter, layout manager and decoration are set up once. A later refresh only
				// swaps the data, so spacing decorations do not pile up.
				if (adapter == null) {
					adapter = new DubStarCommentInviteRcvAdapter(getContext(), outList);
					rcv.setHasFixedSize(true);
					rcv.setLayoutManager(new LinearLayoutManager(getContext()));
					rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true));
					rcv.setAdapter(adapter);
				} else {
					adapter.setmData(outList);
				}
				// An empty first page shows the no-content state on the overlay if it is still
				// present. Otherwise ll_do_data is shown.
				if (outList.size() == 0) {
					if (null != loadingView) {
						loadingView.showNoContentView(true,-1,"暂未有记录!");
					} else {
						ll_do_data.setVisibility(View.VISIBLE);
					}
				} else {
					ll_do_data.setVisibility(View.GONE);
					stopPageLoading();
				}
			} else {
				// Pages after the first are appended to the existing list.
				if (adapter != null) {
					adapter.addAll(outList);
				}
			}
			// Load-more stays on only for a full page. For example, 20 rows keeps it on and 13
			// rows turns it off.
			refreshLayout.setEnableLoadmore(outList.size() >= pagerows);
			refreshLayout.setAutoLoadMore(outList.size() >= pagerows);
		} else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
			currentPage = loadedPage;
			ToastUtil.showToast(R.string.user_permission_error);
			LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
			loginPopupWindow.show(rcv);
			stopPageLoading();
		} else {
			currentPage = loadedPage;
			if (null != loadingView) {
				// Any other code rolls the page back and turns the overlay, if present, into its
				// reload state.
				loadingView.setNetLoadError();
			}
		}
	}

	//==========================================================================================点击事件监听
	/**
	 * 点击事件监听
	 */
	private void setListener(){
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				super.onLoadMore(refreshLayout);
				// Moves the page forward before sending. The handler and applyInviteComments undo
				// it if the request fails.
				currentPage++;
				requestInviteComments();
			}

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				super.onRefresh(refreshLayout);
				// Refresh restarts paging, so applyInviteComments replaces the list instead of
				// appending.
				currentPage = 1;
				requestInviteComments();
			}
		});
	}

	/**
	 * 停止加载效果
	 */
	private void stopPageLoading() {
		// Nothing happens without a view. In that case loadingView is kept and not cleared.
		if (loadingView != null && getView() != null) {
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
			((FrameLayout)getView().findViewById(R.id.fl_parent)).removeView(loadingView);
			loadingView = null;
		}
	}

	//==========================================================================================生命周期
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			type = getArguments().getInt("type", TYPE_NOT);
		}
		// Registration here is paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and listeners are set up once, and the cached rootView is returned after
		// that.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_dub_star_comment_not, container, false);
			initView(rootView);
			setListener();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPageLoading();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		super.onFragmentVisibleChange(isVisible);
		if (getContext() == null) {
			return;
		}
		if (isFirst && isVisible) {
			// The overlay is created lazily at first visibility. Its reload click resends the page
			// in currentPage.
			if (rootView != null) {
				loadingView = new PageLoadingView(getContext());
				loadingView.startLoading();
				loadingView.setOnReLoadClickListener(() -> requestInviteComments());
				((FrameLayout)rootView.findViewById(R.id.fl_parent)).addView(loadingView);
			}
			requestInviteComments();
			isFirst = false;
		}
	}

	//移除对应的列表数据
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDubStarCommentEvent(DubStarCommentEvent event) {
		// Events that arrive before the first page creates the adapter are ignored.
		RcvBaseAdapter adapter = this.adapter;
		if (adapter != null) {
			// The position comes from the event as is and is passed straight to the adapter.
			adapter.remove(event.getPosition());
		}
	}

}
