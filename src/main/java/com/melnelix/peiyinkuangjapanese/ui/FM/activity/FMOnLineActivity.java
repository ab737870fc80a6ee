/*
 * Hosts one OnLineFragment listing programmes and keeps its play markers in step with
 * FMPlayService. An optional voice id from the intent built by getJumpIntent is passed to the
 * fragment before it fills ll_parent. The service state is then read once, and later FMPlayEvent
 * broadcasts on the EventBus update the same fragment until onDestroy unregisters the activity.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.FMPlayEvent;
import com.melnelix.peiyinkuangjapanese.ui.FM.fragment.OnLineFragment;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMPlayService;
import com.blankj.utilcode.util.FragmentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有节目的Activity， 目前只定制了日语的所有节目
 */
public class FMOnLineActivity extends BaseWhiteStatusActivity {

    public static final String UPDATE_ONLINE_STATE = "FMOnLineActivity.UPDATE_ONLINE_STATE";
    private static final String VOICE_ID = "VOICE_ID";
    private OnLineFragment japaneseFragment;    //日语播音界面
    private int currentVoiceId;

    private void getJumpData() {
        // -1 marks "no voice id" and is returned when the extra is absent; setFragment checks for
        // it.
        currentVoiceId = getIntent().getIntExtra(VOICE_ID, -1);
    }

    public static Intent getJumpIntent(Context context, int voiceId) {
        Intent intent = new Intent(context, FMOnLineActivity.class);
        intent.putExtra(VOICE_ID, voiceId);
        return intent;
    }

    /**
     * 判断播放界面的状态，并刷新当前播放界面的播放状态
     */
    private void getPlayState() {
        // Only content type 0 is synced into the fragment here; for any other value the fragment
        // keeps its defaults until an event arrives.
        if (FMPlayService.getCurrentPlayContentType() == 0) {
            int fmId = FMPlayService.getCurrentFmId();
            String states = FMPlayService.getStates();
            japaneseFragment.changePlayState(fmId, states);
        }
    }

    private void setFragment() {
        japaneseFragment = new OnLineFragment();
        japaneseFragment.setLanguage(2);
        if (currentVoiceId != -1) {
            japaneseFragment.setVoiceId(currentVoiceId);
        }
        FragmentUtils.replace(getSupportFragmentManager(), japaneseFragment, R.id.ll_parent);
    }

    private void setView() {
        TextView titleTv = findViewById(R.id.titleTt);
        titleTv.setText("所有节目");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmon_line);
        setView();
        // getJumpData must run before setFragment, which reads currentVoiceId, and setFragment
        // before getPlayState, which needs japaneseFragment to be non-null.
        getJumpData();
        setFragment();
        getPlayState();
        // Registered last, so no event handler can reach japaneseFragment before it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFMPlayEvent(FMPlayEvent event) {
        if (UPDATE_ONLINE_STATE.equals(event.getAction())) {
            int voiceId = event.getPlayVoiceId();
            // Events with a -1 id or a null or empty state are ignored, leaving the current
            // markers untouched.
            if (voiceId != -1) {
                String State = event.getPlayVoiceState();
                if (State != null && !"".equals(State)) {
                    japaneseFragment.changePlayState(voiceId, State);
                }
            }
        }
    }
}
