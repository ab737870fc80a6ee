/*
 * Shows a translation result from a JsonStore in a full-width popup at the bottom of the screen:
 * the translated text with an optional play button for the "tSpeakUrl" audio, and the original
 * query with an optional play button for the "speakUrl" audio. Both buttons share one
 * MusicPlayerUtil, fetched on the first tap. Its start, finish and error listeners read
 * getTempIndex (1 or 2) to decide which button's background AnimationDrawable to run or reset.
 * show dims the screen behind to 0.7 alpha. Dismissing notifies the callback, stops and drops the
 * player, and restores the alpha to 1.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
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
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;

import app.store.JsonStore;

public class JapaneseTranslateResultPopupWind extends PopupWindow {

    private Context context;
    private View contentView;
    /**
     * Read only in initView, for the keys query, speakUrl, tSpeakUrl and translation.
     */
    private JsonStore translateResult;
    private ImageView iv_voice_play1;
    private ImageView iv_voice_play2;

    /**
     * Null until a play button is first tapped, and set back to null on dismiss, so the next tap
     * fetches it again and registers its listeners again.
     */
    private MusicPlayerUtil musicPlayerUtil;
    private OnCallBack callBack;

    public JapaneseTranslateResultPopupWind(Context context, JsonStore translateResult,
                                            OnCallBack callBack) {
        super(context);
        this.context = context;
        this.translateResult = translateResult;
        this.callBack = callBack;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, init returns before any content, size or listener is set.
        if (inflater == null) return;
        contentView = inflater.inflate(R.layout.popupwind_japanese_translate_result, null);
        // Must run after inflation, because initView looks up its views in contentView.
        initView();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        // A fully transparent background lets the layout's own shape show through, while still
        // giving the window a non-null background, which outside-touch dismissal relies on.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The callback is notified first, then any playback is stopped, then the dimming from show
        // is undone.
        setOnDismissListener(() -> {
            if (callBack != null) callBack.onDismiss();
            if (musicPlayerUtil != null) {
                musicPlayerUtil.stop();
                musicPlayerUtil = null;
            }
            PopUpWindowUtil.setBackgroundAlpha(context,1f);
            });

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
    }

    private void initView() {
        TextView tvVoice1 = contentView.findViewById(R.id.tv_voice_1);
        TextView tvVoice2 = contentView.findViewById(R.id.tv_voice_2);
        iv_voice_play1 = contentView.findViewById(R.id.iv_voice_play1);
        iv_voice_play2 = contentView.findViewById(R.id.iv_voice_play2);

        String query = "", voiceUrl1 = "", voiceUrl2 = "", translateText = "";
        query = translateResult.getPojoValue("query") == null ? ""
                : translateResult.getPojoValue("query").toString();
        // The mapping crosses over: button 2 plays speakUrl, the audio for the original query, and
        // button 1 plays tSpeakUrl, the audio for the translation. This matches tv_voice_1 holding
        // the translation and tv_voice_2 holding the query.
        voiceUrl2 = translateResult.getPojoValue("speakUrl") == null ? ""
                : translateResult.getPojoValue("speakUrl").toString();
        voiceUrl1 = translateResult.getPojoValue("tSpeakUrl") == null ? ""
                : translateResult.getPojoValue("tSpeakUrl").toString();
        // A missing translation is shown as a fixed placeholder text. A present one is shown
        // through its toString.
        translateText = translateResult.getPojoValue("translation") == null ? "暂无翻译结果"
                : translateResult.getPojoValue("translation").toString();
        // An empty or missing URL hides the button and gives it no listener.
        if (!TextUtils.isEmpty(voiceUrl1)) {
            setPlayListener1(voiceUrl1, true);
        } else {
            iv_voice_play1.setVisibility(View.GONE);
        }
        tvVoice1.setText(translateText);
        if (!TextUtils.isEmpty(voiceUrl2)) {
            setPlayListener1(voiceUrl2, false);
        } else {
            iv_voice_play2.setVisibility(View.GONE);
        }
        tvVoice2.setText("原：" + query);
    }

    /**
     * isVoice1 picks the button and the index, 1 or 2, passed to initMediaPlayer. The player
     * listeners later read that index back through getTempIndex to find the button to animate.
     */
    private void setPlayListener1(String url, boolean isVoice1) {
        ImageView ivPlay = isVoice1 ? iv_voice_play1 : iv_voice_play2;
        ivPlay.setOnClickListener(v -> {
            // The callback fires on every tap, including a tap that only stops playback.
            if (callBack != null) callBack.onPlayStart();
            //处理音频播放逻辑
            if (musicPlayerUtil == null) {
                musicPlayerUtil = MusicPlayerUtil.getInstance();
                musicPlayerUtil.setOnPlayStartListener(index -> {
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        // Clearing the foreground image lets the background animation show.
                        iv_voice_play1.setImageDrawable(null);
                        ((AnimationDrawable) iv_voice_play1.getBackground()).start();
                    } else {
                        iv_voice_play2.setImageDrawable(null);
                        ((AnimationDrawable) iv_voice_play2.getBackground()).start();
                    }
                });
                // When playback finishes, the static play icon comes back and a running animation
                // is stopped and rewound to frame 0.
                musicPlayerUtil.setOnPlayFinishListener(index -> {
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
                // Errors reset the button in the same way as a finished playback.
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
            // Tapping works as a toggle. Playback that is running is always stopped and its button
            // reset, and a new clip starts only if the tapped button differs from the one that was
            // playing. For example, with index 1 playing, tapping button 1 only stops it, while
            // tapping button 2 stops it and starts url with index 2.
            if (musicPlayerUtil.isPlaying()) {
                int index = musicPlayerUtil.getTempIndex();
                musicPlayerUtil.stop();
                if (index == 2) {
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
                if (isVoice1 && index == 2 || !isVoice1 && index == 1) {
                    musicPlayerUtil.initMediaPlayer(url, isVoice1 ? 1 : 2, false);
                }
            } else {
                // When nothing is playing, the tapped button's URL starts at once.
                musicPlayerUtil.initMediaPlayer(url, isVoice1 ? 1 : 2, false);
            }
        });
    }

    public void show(View view) {
        // The anchor view only supplies the window. The popup sits at the bottom with no offset.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context,0.7f);
    }

    /**
     * Lets the host react when audio playback is requested and when the popup closes.
     */
    public interface OnCallBack {
        void onPlayStart();

        void onDismiss();
    }
}
