/*
 * Shows a paged list of the user's integral records and picks one of two server endpoints from the
 * type argument. The first request goes out when the fragment first becomes visible. After that,
 * pull-to-refresh resets currentPage to 1 and load-more raises it, and both paths go through
 * sendRequest. HttpUtil posts the reply to the handler, which ends the refresh animation and
 * passes the body to setData; there, page 1 builds the list or replaces its data, and later pages
 * are appended. currentPage is shared state, and each failure path steps it back so the next
 * load-more asks for the same page again.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment;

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
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.IntegralDetailRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class IntegralDetailFragment extends ViewPagerFragment
{
	private static final String TYPE = "type";
	/**
	 * Page size sent to the server, and also the threshold for the last page: a reply shorter than
	 * this turns load-more off.
	 */
	private static final int pagerows = 15;
	/**
	 * Message code the handler receives for a successful reply.
	 */
	private static final int SELECT_INTEGRAL_INFO = 1;
	private RecyclerView rcv;
	private TwinklingRefreshLayout refreshLayout;
	private PageLoadingView loadingView;
	private IntegralDetailRcvAdapter adapter;
	/**
	 * 1-based number of the page to request next. onLoadMore raises it before sending, and failure
	 * paths lower it again.
	 */
	private int currentPage = 1;
	private int type;
	/**
	 * Cleared after the first visible request, so later visibility changes do not reload the list.
	 */
	private boolean isFirst = true;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// -1: request failed, 0: network error, 1: integral data received
			switch (msg.what)
			{
				case SELECT_INTEGRAL_INFO:
					if (refreshLayout != null)
					{
						refreshLayout.finishRefreshing();
						refreshLayout.finishLoadmore();
					}
					setData(msg.obj.toString());
					break;
				case 0:
					if (refreshLayout != null)
					{
						refreshLayout.finishRefreshing();
						refreshLayout.finishLoadmore();
					}
					break;
				case -1:
					if (refreshLayout != null)
					{
						refreshLayout.finishRefreshing();
						refreshLayout.finishLoadmore();
					}
					// Undoes the increment made in onLoadMore, so a retry asks for the same page;
					// the guard keeps the value at 1 or above.
					if (currentPage > 1) currentPage--;
					new NetRequestFailManager(loadingView, msg.arg1);
					break;
			}
		}
	};

	private void initView(View view)
	{
		loadingView = new PageLoadingView(getContext());
		loadingView.startLoading();
		((FrameLayout) view.findViewById(R.id.fl_parent)).addView(loadingView);
		rcv = (RecyclerView) view.findViewById(R.id.rcv);
		refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
		refreshLayout.setFloatRefresh(true);
		refreshLayout.setOverScrollTopShow(false);
	}

	public static IntegralDetailFragment newInstance(int type)
	{
		IntegralDetailFragment fragment = new IntegralDetailFragment();
		Bundle bundle = new Bundle();
		// onCreate reads this back with a default of 0 when the key is missing.
		bundle.putInt(TYPE, type);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void sendRequest()
	{
		try
		{
			JsonStore jsonStore = new JsonStore();
			jsonStore.putPojo("token", SettingUtil.getUserToken());
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			jsonStore.putPageValue("pageno", currentPage);
			jsonStore.putPageValue("pagerows", pagerows);
			String url = "";
			// Type 0 selects the first endpoint; any other value selects the second.
			if (type == 0)
			{
				url = "https://api.dubbing.example/api/app/v1/integral/selectIntegralInfo";
			} else
			{
				url = "https://api.dubbing.example/api/app/v1/integral/selectIntegralUse";
			}
			// A successful reply comes back as SELECT_INTEGRAL_INFO; the handler treats 0 and -1
			// as failures.
			HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), url, handler,
					SELECT_INTEGRAL_INFO, true, getCurrTag());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setData(String obj)
	{
		// Drops replies that arrive after the fragment has been detached, since the adapter needs
		// a context.
		if (getContext() == null)	return;
		JsonStore jsonStore = new JsonStore(obj);
		if (JsonStore.code0000.equals(jsonStore.getRtCode()))
		{
			List list = null;
			// A null list is treated as empty. On page 1 this shows the no-content view, and it
			// also turns load-more off.
			if (jsonStore.getOutList() == null)
				list = new ArrayList<>();
			else
				list = jsonStore.getOutList();
			if (currentPage == 1)
			{
				// The adapter, layout manager and decoration are set up only once, on the first
				// successful page 1. Later refreshes only swap the data, so the decoration is
				// never added twice.
				if (adapter == null)
				{
					adapter = new IntegralDetailRcvAdapter(getContext(), list, type);
					rcv.setLayoutManager(new LinearLayoutManager(getContext()));
					rcv.addItemDecoration(new LinearItemDecoration(
							DensityUtil.dip2px(getContext(), 6.0f)).drawLastRowAfter(true));
					rcv.setHasFixedSize(true);
					rcv.setAdapter(adapter);
				} else if (adapter != null)
				{
					adapter.setmData(list);
				}
				if (list.size() == 0)
				{
					if (loadingView != null)
						loadingView.showNoContentView(true, -1, "暂未有记录!");
				} else
				{
					stopPageLoading();
				}
			} else
			{
				if (adapter != null)
					adapter.addAll(list);
			}
			// With 15 rows returned, load-more stays on for page 2; with 7 rows, load-more is
			// turned off.
			refreshLayout.setEnableLoadmore(list.size() >= pagerows);
			refreshLayout.setAutoLoadMore(list.size() >= pagerows);
		} else if (JsonStore.code0003.equals(jsonStore.getRtCode()))
		{
			// code0003 means the user must log in: the page is rolled back, a login popup opens
			// anchored on the list, and the overlay is removed.
			if (currentPage > 1) currentPage--;
			ToastUtil.showToast(R.string.user_permission_error);
			LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
			popupWindow.show(rcv);
			stopPageLoading();
		} else
		{
			if (currentPage > 1) currentPage--;
			if (loadingView != null)
				loadingView.setNetLoadError();
		}
	}

	private void setListener()
	{
		loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener()
		{
			@Override
			public void click()
			{
				sendRequest();
			}
		});
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
		{
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout)
			{
				super.onLoadMore(refreshLayout);
				currentPage++;
				sendRequest();
			}

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout)
			{
				super.onRefresh(refreshLayout);
				currentPage = 1;
				sendRequest();
			}
		});
	}


	/**
	 * Needs getView to find fl_parent. Setting the field to null afterwards makes the later null
	 * checks skip the removed overlay.
	 */
	private void stopPageLoading()
	{
		if (loadingView != null && getView() != null)
		{
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
			((FrameLayout) getView().findViewById(R.id.fl_parent)).removeView(loadingView);
			loadingView.stopLoading();
			loadingView = null;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			type = getArguments().getInt(TYPE, 0);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// rootView is kept across calls, so the layout is inflated and the listeners are attached
		// only once, even when the view is requested again.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_integral_detail, container, false);
			initView(rootView);
			setListener();
		}
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopPageLoading();
	}

	@Override
	protected void onFragmentVisibleChange(boolean isVisible)
	{
		super.onFragmentVisibleChange(isVisible);
		// Defers the first load until the page is shown, and sends it only once.
		if (isFirst && isVisible)
		{
			sendRequest();
			isFirst = false;
		}
	}
}
