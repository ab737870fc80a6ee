/*
 * Shows the dubbing ranking screen as tabs. When the host activity is created it posts a billboard
 * request. The handler passes the reply to applyRankData, which builds one DubRankFragment for
 * each chart present in the reply, adds a NetFriendRecommendFragment, and binds the ViewPager to
 * the XTabLayout. A PageLoadingView covers fl_parent from onCreateView until stopPageLoading
 * removes it after the reply or in onDestroy, and its reload click sends the request again.
 * Calling setFirst(false) makes the next transition run with no animation.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ObjectAnimatorUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;

import app.store.JsonStore;

/**
 * VShow-配音榜:
 */
@SuppressLint("WrongConstant")
public class DubRankBaseFragment extends BaseFragment {

	private static final int BILL_BOARD = 1;//配音榜
	/**
	 * Runs on the thread that created the fragment. The request code set in requestRankData comes
	 * back as msg.what, so BILL_BOARD carries a successful body in msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//————————————配音榜—————————————
				case BILL_BOARD:
					applyRankData(msg.obj.toString());
					break;
				/*
				 * 错误码
				 */
				case 0:
					// Code 0 shows a toast and leaves the loading view in place.
					ToastUtil.showToast(R.string.network_error);
					break;
				case -1:
					// Code -1 passes the loading view and msg.arg1 to NetRequestFailManager to
					// show a failure state.
					new NetRequestFailManager(loadingView,msg.arg1);
					break;
			}
		}
	};
	private PageLoadingView loadingView;
	private XTabLayout tab;
	private ViewPager vp;

	private void initView(View view){
		// With no context, no loading view is created, so loadingView stays null.
		if (getContext() == null) {
			return;
		}
		// The overlay is added on top of the inflated layout inside fl_parent. It stays there
		// until stopPageLoading removes it.
		loadingView = new PageLoadingView(getContext());
		loadingView.startLoading();
		((FrameLayout)view.findViewById(R.id.fl_parent)).addView(loadingView);
		tab = view.findViewById(R.id.tab);
		vp = view.findViewById(R.id.vp);
	}

	//==========================================================================================请求网络数据
	/**
	 * 请求排行榜信息
	 */
	private void requestRankData() {
		JsonStore jsonStore = new JsonStore();
		try {
			String userToken = SettingUtil.getUserToken();
			// The token is added only when it is non-empty, so a logged-out user sends just
			// currentTime.
			if (!TextUtils.isEmpty(userToken)) {
				jsonStore.putPojo("token", userToken);
			}
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			String requestJson = jsonStore.toJson();
			// The final true and the fragment tag are passed through to HttpUtil. The response is
			// decoded there before the handler gets it.
			HttpUtil.sendPostEncodeAndResultDecode(requestJson,
					"https://api.app.example/api/app/v1/vshow/billboard", handler,
					BILL_BOARD, true, this.getCurrTag());
		} catch (Exception e) {
			// A failure while building or sending the request is only printed, so the loading view
			// keeps spinning until the user reloads.
			e.printStackTrace();
		}
	}

	/**
	 * 设置排行榜信息
	 *
	 * @param json json
	 */
	private void applyRankData(String json) {
		// A reply that arrives after the fragment is detached is dropped. onDestroy still clears
		// the loading view.
		if (getContext() == null) {
			return;
		}
		final JsonStore jsonStore = new JsonStore(json);
		if ("0000".equals(jsonStore.getRtCode())) {
			ArrayList<Fragment> fragments = new ArrayList<>();
			ArrayList<String> titles = new ArrayList<>();
			// Each chart is read as a generic object and written back to JSON with Gson, so each
			// child tab parses its own list from its arguments.
			Object charts = jsonStore.getPojoValue("charts");//总榜
			Object monthCharts = jsonStore.getPojoValue("monthCharts");//月榜
			Object weekCharts = jsonStore.getPojoValue("weekCharts");//周榜
			// 直接new Fragment,再将String json设置给Fragment
			if (null != charts) {
				fragments.add(DubRankFragment.newInstance(new Gson().toJson(charts)));
				titles.add("总榜");
			}
			if (null != monthCharts) {
				fragments.add(DubRankFragment.newInstance(new Gson().toJson(monthCharts)));
				titles.add("月榜");
			}
			if (null != weekCharts) {
				fragments.add(DubRankFragment.newInstance(new Gson().toJson(weekCharts)));
				titles.add("周榜");
			}
			// The recommendation tab is added whether or not any chart came back.
			fragments.add(NetFriendRecommendFragment.newInstance());
			titles.add("网友推荐");
			//设置Tab
			vp.setAdapter(new UserDubViewPagerAdapter(getChildFragmentManager(), fragments, titles));
			tab.setupWithViewPager(vp);
		} else {
			ToastUtil.showToast(R.string.data_load_error);
		}
		// Runs on both the success and the error branch, so the overlay is removed either way.
		stopPageLoading();
	}

	/**
	 * 点击事件监听
	 */
	private void setListener() {
		//重新加载
		loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
			@Override
			public void click() {
				requestRankData();
			}
		});
	}

	/**
	 * 停止界面加载动画
	 */
	private void stopPageLoading() {
		// The null check makes repeated calls harmless, because the first call sets loadingView to
		// null.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			loadingView.stopLoading();
			// With no view left there is no fl_parent to detach from, so only the reference is
			// dropped.
			if (getView() == null) {
				loadingView = null;
				return;
			}
			if (getView() != null) {
				((FrameLayout)getView().findViewById(R.id.fl_parent)).removeView(loadingView);
			}
			loadingView = null;
		}
	}

	//==========================================================================================生命周期
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requestRankData();
	}

	/**
	 * 为false时跳过一次动画，并恢复为true
	 */
	private boolean isFirst = true;
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// A false flag suppresses exactly one animation and then resets itself to true.
		if(!isFirst){
			isFirst = true;
			return null;
		}
		// Falls back to the default fragment animation when the utility returns none for this
		// transition.
		Animation animation = ObjectAnimatorUtils.onCreateAnimation(transit,enter,nextAnim);
		if(animation == null){
			return super.onCreateAnimation(transit, enter, nextAnim);
		}else{
			return animation;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dub_rank_base, container, false);
		initView(view);
		// Must run after initView, because it attaches the reload listener to the loadingView
		// created there.
		setListener();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPageLoading();
	}

	public void setFirst(boolean first) {
		isFirst = first;
	}

}
