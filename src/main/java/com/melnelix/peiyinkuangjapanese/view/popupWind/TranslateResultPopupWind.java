/*
 * Shows a full-width bottom popup with a translation result read from a JsonStore. It displays the
 * query and its translation, optional play buttons for the source and translated audio, and an
 * optional dictionary link that opens a web page. Audio plays through the MusicPlayerUtil
 * singleton, with index 1 for the source and 2 for the translation. The player's callbacks use
 * that index to decide which button's animation to start or reset. show() dims the window, and
 * dismissing stops playback, restores the dimming and notifies the callback.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.welcome.activity.AdvDetailHtml5Activity;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;

import app.store.JsonStore;

public class TranslateResultPopupWind extends PopupWindow {

    private final Context context;
    private final JsonStore resultParams;
    private final OnCallBack callBack;

    /**
     * Acquired on the first play tap and reset to null on dismiss. A later tap then acquires it
     * again and registers the listeners again.
     */
    private MusicPlayerUtil musicPlayerUtil;
    private View contentView;
    private ImageView iv_voice_play1;
    private ImageView iv_voice_play2;

    public TranslateResultPopupWind(Context context, JsonStore resultParams, OnCallBack callBack) {
        super(context);
        this.context = context;
        this.resultParams = resultParams;
        this.callBack = callBack;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, the popup is left with no content and none of the window settings
        // below are applied.
        if (inflater == null)
            return;
        contentView = inflater.inflate(R.layout.popupwind_translate_result, null);
        initView();
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Stopping the player here means audio never keeps playing after the popup closes.
        setOnDismissListener(() -> {
            if (callBack != null) {
                callBack.onDismiss();
            }
            if (musicPlayerUtil != null) {
                musicPlayerUtil.stop();
                musicPlayerUtil = null;
            }
            PopUpWindowUtil.setBackgroundAlpha(context, 1);
        });

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    private void initView() {
        TextView tv_translate_content = contentView.findViewById(R.id.tv_translate_content);
        TextView tv_translate_result = contentView.findViewById(R.id.tv_translate_result);
        iv_voice_play1 = contentView.findViewById(R.id.iv_voice_play1);
        iv_voice_play2 = contentView.findViewById(R.id.iv_voice_play2);
        View ll_speak_1 = contentView.findViewById(R.id.ll_speak_1);
        View ll_speak_2 = contentView.findViewById(R.id.ll_speak_2);
        // Missing keys become empty strings, so the matching text views show nothing and the audio
        // or dictionary rows are hidden.
        String requestWords = resultParams.getPojoValue("query") == null ? "" : resultParams.getPojoValue("query").toString();
        String resultWords = resultParams.getPojoValue("translation") == null ? "" : resultParams.getPojoValue("translation").toString();
        String audioFileUrl = resultParams.getPojoValue("speakUrl") == null ? "" : resultParams.getPojoValue("speakUrl").toString();
        String audioResUrl = resultParams.getPojoValue("tSpeakUrl") == null ? "" : resultParams.getPojoValue("tSpeakUrl").toString();
        tv_translate_content.setText(requestWords);
        tv_translate_result.setText(resultWords);
        // A row is hidden when its audio URL is empty. Otherwise its button is wired with index 1
        // for the source audio or 2 for the translation.
        if (TextUtils.isEmpty(audioFileUrl))
            ll_speak_1.setVisibility(View.GONE);
        else
            setPlayListener1(audioFileUrl, true);
        if (TextUtils.isEmpty(audioResUrl))
            ll_speak_2.setVisibility(View.GONE);
        else
            setPlayListener1(audioResUrl, false);

        String dictUrl = resultParams.getPojoValue("mTerminalDict") == null ? "" : resultParams.getPojoValue("mTerminalDict").toString();
        View tv_yd_dictionary = contentView.findViewById(R.id.tv_yd_dictionary);
        // The dictionary entry is visible only when the result carries a non-empty mTerminalDict
        // URL; tapping it opens that URL in the web activity.
        if (!TextUtils.isEmpty(dictUrl)) {
            tv_yd_dictionary.setVisibility(View.VISIBLE);
            tv_yd_dictionary.setOnClickListener(v -> AdvDetailHtml5Activity.start(context, dictUrl, ""));
        } else
            tv_yd_dictionary.setVisibility(View.GONE);
    }

    /**
     * 设置语音播放点击事件
     */
    private void setPlayListener1(String url, boolean bool) {
        // true selects the first button and player index 1; false selects the second button and
        // index 2.
        ImageView iv_voice_play = bool ? iv_voice_play1 : iv_voice_play2;
        iv_voice_play.setOnClickListener(v -> {
            // onPlayStart fires on every tap, including a tap that only stops playback.
            if (callBack != null) {
                callBack.onPlayStart();
            }
            // The listeners read getTempIndex() at callback time instead of capturing bool, so one
            // set of listeners serves both buttons.
            if (musicPlayerUtil == null) {
                musicPlayerUtil = MusicPlayerUtil.getInstance();
                //开始播放
                musicPlayerUtil.setOnPlayStartListener(mp -> {
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        // Clearing the image reveals the background, which is cast to
                        // AnimationDrawable. Both buttons need such a background or this cast
                        // fails.
                        iv_voice_play1.setImageDrawable(null);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play1.getBackground();
                        animationDrawable.start();
                    } else {
                        iv_voice_play2.setImageDrawable(null);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play2.getBackground();
                        animationDrawable.start();
                    }
                });
                //播放结束
                musicPlayerUtil.setOnPlayFinishListener(mp -> {
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        iv_voice_play1.clearAnimation();
                        // Finish and error both restore the static play icon and rewind the
                        // animation to frame 0, so the button looks idle again.
                        iv_voice_play1.setImageResource(R.mipmap.icon_translate_play3);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play1.getBackground();
                        if (animationDrawable != null && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                    } else {
                        iv_voice_play2.clearAnimation();
                        iv_voice_play2.setImageResource(R.mipmap.icon_translate_play3);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play2.getBackground();
                        if (animationDrawable != null && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                    }
                });
                //错误
                musicPlayerUtil.setOnPlayError(() -> {
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        iv_voice_play1.clearAnimation();
                        iv_voice_play1.setImageResource(R.mipmap.icon_translate_play3);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play1.getBackground();
                        if (animationDrawable != null && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                    } else {
                        iv_voice_play2.clearAnimation();
                        iv_voice_play2.setImageResource(R.mipmap.icon_translate_play3);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play2.getBackground();
                        if (animationDrawable != null && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                    }
                });
            }

            // A tap during playback first stops it and resets the playing button, then restarts
            // only if the other button was playing. Example: with source (1) playing, tapping the
            // translation button gives bool false and tempIndex 1, so the translation starts. With
            // source playing, tapping the source button gives bool true and tempIndex 1, so
            // playback just stops.
            if (musicPlayerUtil.isPlaying()) {
                int tempIndex = musicPlayerUtil.getTempIndex();
                musicPlayerUtil.stop();
                if (tempIndex == 2) {
                    iv_voice_play2.clearAnimation();
                    iv_voice_play2.setImageResource(R.mipmap.icon_translate_play3);
                    AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play2.getBackground();
                    if (animationDrawable != null && animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                } else {
                    iv_voice_play1.clearAnimation();
                    iv_voice_play1.setImageResource(R.mipmap.icon_translate_play3);
                    AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play1.getBackground();
                    if (animationDrawable != null && animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                }
                if (bool && tempIndex == 2 || !bool && tempIndex == 1)
                    musicPlayerUtil.initMediaPlayer(url, bool ? 1 : 2, false);
            } else {
                // When nothing is playing, the tap starts this button's URL under its index.
                musicPlayerUtil.initMediaPlayer(url, bool ? 1 : 2, false);
            }
        });
    }

    /**
     * 显示popupwin
     */
    public void show(View locationView) {
        // Dims the window to 0.7 after showing; the dismiss listener sets it back to 1.
        showAtLocation(locationView, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    /**
     * onPlayStart is called on each play-button tap, and onDismiss when the popup closes.
     */
    public interface OnCallBack {
        void onPlayStart();

        void onDismiss();
    }
}
