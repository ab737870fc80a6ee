/*
 * Shows one ranking list (total, monthly or weekly). The list arrives as a JSON array string in
 * the fragment arguments, and onCreate reads it. onCreateView inflates the layout once and reuses
 * it afterwards. The first time the page becomes visible, setData parses the string into
 * DubRankEntry objects, numbers their ranks, and installs the RecyclerView adapter.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubRankRcvAdapter3;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubRankEntry;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;

import java.util.List;

/**
 * 功能：排行榜（总榜、月排行、周排行）
 */
public class DubRankFragment extends ViewPagerFragment {
	/**
	 * This key is shared by newInstance and onCreate, so the argument written in one is the one
	 * read back in the other.
	 */
	private static final String DATA_JSON = "dataJsonStr";
	private RecyclerView rcv;
	private String dataJsonStr;
	private boolean isFirst = true;//懒加载

	public DubRankFragment() {
		// Required empty public constructor
	}

	public static DubRankFragment newInstance(String arg) {
		DubRankFragment fragment = new DubRankFragment();
		Bundle bundle = new Bundle();
		bundle.putString(DATA_JSON, arg);
		fragment.setArguments(bundle);
		return fragment;
	}

	//==========================================================================================界面初始化
	/**
	 * 页面数据填充
	 */
	private void setData() {
		// A null or empty string, or a missing context, leaves the list empty without an error.
		if (!TextUtils.isEmpty(dataJsonStr) && getContext() != null) {
			try {
				List<DubRankEntry> rankEntries = new Gson().fromJson(dataJsonStr,
						new TypeToken<List<DubRankEntry>>() {
						}.getType());

				// Gson returns null for a JSON null or empty input. The list then stays empty.
				if (rankEntries == null) {
					return;
				}
				// Ranks follow the server's array order starting from 1. For example, the third
				// element gets ranking 3.
				for (int i = 0; i < rankEntries.size(); i++) {
					DubRankEntry dubRankEntry = rankEntries.get(i);
					dubRankEntry.setRanking(i + 1);
				}
				DubRankRcvAdapter3 adapter = new DubRankRcvAdapter3(getContext(), rankEntries);
				rcv.setLayoutManager(new LinearLayoutManager(getContext()));
				rcv.setHasFixedSize(true);
				// The decoration spaces items 6dp apart. It is added inside setData, which runs at
				// most once per instance.
				rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 6), false));
				rcv.setAdapter(adapter);
			} catch (JsonSyntaxException e) {
				// Malformed JSON is only printed, and the tab stays blank.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 控件初始化
	 *
	 * @param view
	 */
	private void setView(View view) {
		rcv = view.findViewById(R.id.rcv);
	}

	//==========================================================================================生命周期
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			dataJsonStr = getArguments().getString(DATA_JSON);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView comes from ViewPagerFragment. Keeping it means later onCreateView calls return
		// the same view, and setView does not run again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_dub_rank, container, false);
			setView(rootView);
		}
		return rootView;
	}

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		super.onFragmentVisibleChange(isVisible);
		// isFirst is cleared after the first visible call whatever setData did, so parsing and
		// adapter setup happen at most once.
		if (isFirst && isVisible) {
			setData();
			isFirst = false;
		}
	}
}
