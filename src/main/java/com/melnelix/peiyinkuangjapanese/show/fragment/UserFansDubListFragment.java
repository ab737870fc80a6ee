/*
 * Shows a paged list of fan dubs for the logged-in user, loaded lazily the first time the fragment
 * becomes visible with a user id set. Each request posts the token, time, page number and a page
 * size of 15, and the result comes back through the handler as message 1, which parses it into the
 * list. Page 1 replaces the rows while later pages append them, and the size of each page decides
 * whether load-more stays enabled. The page number, the needsLoad flag and the loading overlay are
 * shared state among the visibility hook, the refresh listener, login events and the handler.
 * Tapping a row opens a share panel built from that row's fields.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserFansDubListRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.DubShareModel;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

public class UserFansDubListFragment extends BaseFragment {
	private TwinklingRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private UserFansDubListRcvAdapter adapter;
	private Context context;
	private PageLoadingView loadingView;
	//第一次加载标志位
	private boolean needsLoad = true;
	private int pageNo = 1;
	private List<Map<String, Object>> dataList;
	private String userId;
	protected View rootView;
	/**
	 * Each handled case first calls s() and r() on the refresh layout if it exists; case 1 then
	 * parses the reply, and case -1 hands arg1 and the overlay to NetRequestFailManager.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (refreshLayout != null) {
						refreshLayout.s();
						refreshLayout.r();
					}
					break;
				case 1:
					if (refreshLayout != null) {
						refreshLayout.s();
						refreshLayout.r();
					}
					handleListResponse(msg.obj.toString());
					break;
				case -1:
					if (refreshLayout != null) {
						refreshLayout.s();
						refreshLayout.r();
					}
					new NetRequestFailManager(loadingView,msg.arg1);
					break;
				default:
					break;
			}
		}
	};


	/**
	 * The page is read from pageNo, so callers set or advance it before calling; the handler and
	 * message code 1 route the reply to handleListResponse, and any exception while building the
	 * request is only printed.
	 */
	private void requestFansDubList() {
		try {
			ApiResponse apiResponse = new ApiResponse();
			apiResponse.put("token", SettingUtil.getUserToken());
			apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
			apiResponse.putInt("pageno", pageNo);
			apiResponse.putInt("pagerows", 15);
			HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJsonString(), "https://api.app.example/api/app/v1/vshow/friendDub", handler, 1, true, getCurrTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleListResponse(String json) {
		// The reply can arrive after the fragment is detached, so parsing stops when there is no
		// context.
		if (getContext() == null) {return;}
		ApiResponse apiResponse = new ApiResponse(json);
		if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
			List<Map<String, Object>> results;
			// A missing list is treated as an empty page, so the size checks below need no null
			// case.
			if (apiResponse.getList() == null) {
				results = new ArrayList<>();
			} else {
				results = apiResponse.getList();
			}
			if (pageNo == 1) {
				// The adapter and the recycler setup are created only once, on the first
				// successful page 1; later refreshes just swap in the new rows.
				if (adapter == null) {
					dataList =  results;
					adapter = new UserFansDubListRcvAdapter(context, results);
					recyclerView.setAdapter(adapter);
					initRecyclerView();
				} else {
					adapter.setmData(results);
				}
				// An empty first page keeps the overlay and switches it to its no-content view;
				// otherwise the overlay is removed.
				if (0 == results.size()) {
					if (loadingView != null)
						loadingView.showNoContentView(true, -1, "");
					else
						removeLoadingView();
				}else {
					removeLoadingView();
				}
			} else {
				if (adapter != null) {
					adapter.addAll(results);
				}
			}
			if (refreshLayout != null) {
				// Load-more stays on only when a full page of 15 came back, e.g. 15 rows keeps it
				// enabled, while 9 rows marks the end of the list and turns it off.
				refreshLayout.setEnableLoadmore(results.size() >= 15);
				refreshLayout.setAutoLoadMore(results.size() >= 15);
			}
		}else if (ApiResponse.CODE_NO_PERMISSION.equals(apiResponse.getCode())){
			ToastUtil.show(context,R.string.user_permission_error);
			new LoginPopupWindow(getActivity()).show(recyclerView);
			removeLoadingView();
		}else {
			// Any other code leaves the overlay in place and shows its error state, from which the
			// reload listener can retry.
			if (loadingView != null) {
				loadingView.setNetLoadError();
			}
		}
	}

	private void initRecyclerView() {
		// Item change animations are turned off so rows updated in place are redrawn without an
		// animation.
		recyclerView.setHasFixedSize(true);//设置固定大小
		//关闭条目变更动画
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		//设置布局管理器
		LinearLayoutManager manager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(manager);
		//设置间隔样式
		recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(getContext(),8))
				.drawLastRowAfter(true));
		// The tapped row is looked up in dataList by position; each missing field becomes an empty
		// string before the share model is filled.
		adapter.setClickListener(position -> {
			Map<String, Object> objectMap = dataList.get(position);
			String userName = objectMap.get("userName") == null ? "" : objectMap.get("userName").toString();
			String headPicture = objectMap.get("headPicture") == null ? "" : objectMap.get("headPicture").toString();
			String coverPath = objectMap.get("coverFile") == null ? "" : objectMap.get("coverFile").toString();
			String dubId = objectMap.get("dubId") == null ? "":objectMap.get("dubId").toString();
			String videoName = objectMap.get("videoName") == null ? "":objectMap.get("videoName").toString();
			String videoPath = objectMap.get("videoPath") == null?"":objectMap.get("videoPath").toString();

			DubShareModel model = new DubShareModel();
			model.setUserName(userName);
			model.setCoverPath(coverPath);
			model.setVideoName(videoName);
			model.setDubId(dubId);
			model.setHeadPicture(headPicture);
			model.setVideoPath(videoPath);
			ShareSdkUtil.showShare(context,model,recyclerView);
		});
	}


	private void initView(View v) {
		recyclerView = v.findViewById(R.id.rcv);
		refreshLayout = v.findViewById(R.id.refreshLayout);
		// The user id is captured once here, and onResume compares it with the current one to spot
		// a login that happened afterwards.
		userId = SettingUtil.getUserInfo(context).getUserId();
		refreshLayout.setFloatRefresh(true);
		refreshLayout.setOverScrollTopShow(false);
	}

	public static UserFansDubListFragment newInstance() {
		return new UserFansDubListFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView, so views and listeners are set up only on the
		// first call and reused afterwards.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.fragment_user_fans_dub_list,container,false);
			initView(rootView);
			initRefreshListener();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeLoadingView();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginEvent(LoginEvent event) {
		// Only type 0 login events reload, and only once the first load has run, restarting at
		// page 1.
		if (!needsLoad && event.getType() == 0) {
			pageNo = 1;
			requestFansDubList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 when no user id existed at view setup but one exists now and the first
		// load has already run.
		if ((TextUtils.isEmpty(userId) && !TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId()) && !needsLoad)) {
			pageNo = 1;
			requestFansDubList();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Lazy first load: it runs only on the first visible call while a user id exists; without
		// one, needsLoad stays true and a later call tries again.
		if (needsLoad && isVisibleToUser){
			if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
				pageNo = 1;
				// The overlay needs the view tree, so it is added only if the view exists, but the
				// request is sent either way.
				if (rootView != null) {
					loadingView = new PageLoadingView(context);
					loadingView.startLoading();
					loadingView.setOnReLoadClickListener(this::requestFansDubList);
					((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
				}
				requestFansDubList();
				needsLoad = false;
			}
		}
	}

	private void initRefreshListener() {
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				super.onLoadMore(refreshLayout);
				// dataList is set only once the first page has built the adapter, so load-more
				// does nothing before that point.
				if (dataList != null) {
					++pageNo;
					requestFansDubList();
				}
			}

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				super.onRefresh(refreshLayout);
				pageNo = 1;
				requestFansDubList();
			}
		});
	}

	@SuppressLint("WrongConstant")
	private void removeLoadingView() {
		// Clearing the field afterwards makes repeat calls do nothing, and lets handleListResponse
		// tell whether an overlay is still shown.
		if (loadingView != null) {
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
			((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
			loadingView = null;
		}
	}
}
