/*
 * Hosts OnLineFragment in list mode 2 to show all online FM programs, under a fixed title. The
 * program id from the launching Intent, or -1 if none, is passed to the fragment as the playing
 * id. The fragment's play state is set once from FMPlayService when online audio is the source,
 * and then from UPDATE_ONLINE_STATE events.
 */
package com.melnelix.peiyinkuangjapanese.FM.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.FM.fragment.OnLineFragment;
import com.melnelix.peiyinkuangjapanese.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.FMPlayEvent;
import com.melnelix.peiyinkuangjapanese.utils.FragmentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * FM所有节目
 */
public class FMOnLineActivity extends BaseWhiteStatusActivity {

	/**
	 * 当前节目的ID
	 */
	private int voiceId;
	//所有fM节目
	private OnLineFragment fragment;

	private void readIntentExtras() {
		// 当前节目的ID
		Intent intent = getIntent();
		// -1 means no program was passed; initFragment then leaves the fragment's playing id
		// unset.
		voiceId = intent.getIntExtra("VOICE_ID", -1);
	}

	/**
	 * 页面跳转时需要添加的数据：
	 *
	 * @param context 上下文
	 * @param voiceId 当前节目的ID
	 * @return 页面跳转所需的 Intent 对象
	 */
	public static Intent getStartIntent(Context context, int voiceId) {
		Intent intent = new Intent(context, FMOnLineActivity.class);
		intent.putExtra("VOICE_ID", voiceId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fmon_line);
		// readIntentExtras must run before initFragment, which reads voiceId, and initFragment
		// must run before updatePlayState, which uses the fragment.
		initTitle();
		// 读取数据
		readIntentExtras();
		// 放置Fragment并配置数据
		initFragment();
		updatePlayState();
		//注册事件
		EventBus.getDefault().register(this);//注册主要代码
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消注册事件
		EventBus.getDefault().unregister(this);//反注册
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFMPlayEvent(FMPlayEvent event) {
		String action = event.getAction();
		if ("FMOnLineActivity.UPDATE_ONLINE_STATE".equals(action)) {
			int playId = event.getPlayVoiceId();
			// Events without a valid id or a non-empty state are dropped before they reach the
			// fragment.
			if (playId == -1) {
				return;
			}
			String playState = event.getPlayVoiceState();
			if (playState == null || "".equals(playState)) {
				return;
			}
			fragment.refreshPlayState(playId, playState);
		}
	}

	/**
	 * 初始化播放状态
	 */
	private void updatePlayState() {
		// 播放的是在线音频就刷新
		if (0 == FMPlayService.getSourceType()) {
			// Source type 0 means online playback; for other source types the fragment keeps its
			// initial state.
			int tempListenId = FMPlayService.getPlayingListenId();
			String previousState = FMPlayService.getPlayStateName();
			fragment.refreshPlayState(tempListenId, previousState);
		}
	}

	/**
	 * 放置Fragment并配置数据
	 */
	private void initFragment() {
		fragment = new OnLineFragment();
		fragment.setListMode(2);

		//修改播放状态
		if (voiceId != -1) {
			// Only a real id is forwarded, so the fragment's own default stays in place for -1.
			fragment.setPlayingId(voiceId);
		}
		FragmentUtils.replace(getSupportFragmentManager(), fragment, R.id.ll_parent);
	}

	/**
	 * 初始化标题控件并设置标题
	 */
	private void initTitle() {
		TextView titleTt = findViewById(R.id.titleTt);
		titleTt.setText("所有节目");
	}
}
