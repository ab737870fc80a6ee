/*
 * Shows an English lookup result from a JsonMap in a full-width popup that rises from the bottom
 * of the screen. The popup shows the query, the translation, an optional explanation and web
 * meaning, and UK and US phonetics that each have a play button. The constructor stores the map
 * and callback, and init() then inflates the layout, fills it through initView() and configures
 * the popup. show() dims the host to alpha 0.7, and every dismissal restores alpha 1.0, stops
 * audio and notifies the callback. Audio comes from a MusicPlayerUtil fetched on the first play
 * tap; its tempIndex (1 for UK, 2 for US) decides which button animates.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.data.JsonMap;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;

/**
 * 英语翻译结果弹窗
 */
public class EnglishTranslateResultPopupWind extends PopupWindow {
    /**
     * Used to inflate the layout and to dim and restore the host window's alpha.
     */
    private Context context;
    private View contentView;
    /**
     * Read only once, by initView(), under the keys query, phonetic, ukSpeech, usSpeech,
     * usPhonetic, translation, explain and web.
     */
    private JsonMap translation;
    private OnCallBack callBack;

    /**
     * Their backgrounds are cast to AnimationDrawable, so the layout must give both buttons an
     * animation-list background or the cast throws.
     */
    private ImageView iv_voice_play1, iv_voice_play2;

    /**
     * Null until the first play tap. Dismissal sets it back to null, so the next tap fetches it
     * again and registers its listeners again.
     */
    private MusicPlayerUtil musicPlayerUtil;

    public EnglishTranslateResultPopupWind(@NonNull Context context, JsonMap involveBeans, OnCallBack callBack) {
        super(context);

        this.context = context;
        this.translation = involveBeans;
        this.callBack = callBack;
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater service the method returns before setContentView, and the popup has
        // no content.
        if (layoutInflater == null) return;
        contentView = layoutInflater.inflate(R.layout.popupwind_translate_result, null);
        // Must run after inflation, because initView() looks everything up through contentView.
        initView();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        // Colour 0 is fully transparent, so only the layout itself is visible.
        setBackgroundDrawable(new ColorDrawable(0));

        // The steps run in this order: notify the caller, stop any playing clip, then undo the 0.7
        // dimming applied by show().
        setOnDismissListener(() -> {
            if (callBack != null) {
                callBack.onDismiss();
            }
            if (musicPlayerUtil != null) {
                musicPlayerUtil.stop();
                musicPlayerUtil = null;
            }
            PopUpWindowUtil.setBackgroundAlpha(context, 1.0f);
        });

        final View tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(view -> dismiss());
    }

    public void show(View relativeView) {
        // Anchored to the bottom of the window that holds relativeView, with no offset. The bottom
        // animation style makes it slide from there.
        showAtLocation(relativeView, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        TextView tv_translate_content = contentView.findViewById(R.id.tv_translate_content);
        TextView tv_translate_result = contentView.findViewById(R.id.tv_translate_result);
        TextView tv_voice_1 = contentView.findViewById(R.id.tv_voice_1);
        TextView tv_voice_2 = contentView.findViewById(R.id.tv_voice_2);
        TextView tv_explains = contentView.findViewById(R.id.tv_explains);
        TextView tv_web_explains = contentView.findViewById(R.id.tv_web_explains);
        iv_voice_play1 = contentView.findViewById(R.id.iv_voice_play1);
        iv_voice_play2 = contentView.findViewById(R.id.iv_voice_play2);
        View ll_speak = contentView.findViewById(R.id.ll_speak);

        // Each key that is missing becomes "". The TextUtils.isEmpty checks below then treat
        // missing and empty values the same way.
        String query = "";
        if (translation.get("query") != null) {
            query = translation.get("query").toString();
        }

        String phonetic = "";
        if (translation.get("phonetic") != null) {
            phonetic = translation.get("phonetic").toString();
        }

        String ukSpeech = "";
        if (translation.get("ukSpeech") != null) {
            ukSpeech = translation.get("ukSpeech").toString();
        }

        String usSpeech = "";
        if (translation.get("usSpeech") != null) {
            usSpeech = translation.get("usSpeech").toString();
        }

        String usPhonetic = "";
        if (translation.get("usPhonetic") != null) {
            usPhonetic = translation.get("usPhonetic").toString();
        }

        String content = "";
        if (translation.get("translation") != null) {
            content = translation.get("translation").toString();
        }

        String explain = "";
        if (translation.get("explain") != null) {
            explain = translation.get("explain").toString();
        }

        String web = "";
        if (translation.get("web") != null) {
            web = translation.get("web").toString();
        }

        tv_translate_content.setText(query);

        tv_translate_result.setText(content);

        // When the explanation is empty its view is removed from the layout instead of showing a
        // blank line.
        if (TextUtils.isEmpty(explain)) {
            tv_explains.setVisibility(View.GONE);
        } else {
            tv_explains.setText(explain);
        }

        // When the web meaning is empty its row is hidden. Otherwise the row shows the value after
        // a fixed label.
        if (TextUtils.isEmpty(web)) {
            tv_web_explains.setVisibility(View.GONE);
        } else {
            tv_web_explains.setText("网络释义：" + web);
        }

        // The speak row is hidden only when all four values are empty. Each side needs both its
        // phonetic and its audio URL. For example, with a UK phonetic but an empty ukSpeech and
        // both US values empty, the row stays visible while both of its halves are hidden.
        if (TextUtils.isEmpty(phonetic) && TextUtils.isEmpty(ukSpeech) && TextUtils.isEmpty(usPhonetic) && TextUtils.isEmpty(usSpeech)) {
            ll_speak.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(phonetic) || TextUtils.isEmpty(ukSpeech)) {
                tv_voice_1.setVisibility(View.GONE);
                iv_voice_play1.setVisibility(View.GONE);
            } else {
                // The label gets a one-character UK marker before the phonetic; the US label below
                // gets a US marker the same way.
                tv_voice_1.setText("英" + phonetic);
                setPlayListener1(ukSpeech, true);
            }
            if (TextUtils.isEmpty(usPhonetic) || TextUtils.isEmpty(usSpeech)) {
                tv_voice_2.setVisibility(View.GONE);
                iv_voice_play2.setVisibility(View.GONE);
            } else {
                tv_voice_2.setText("美" + usPhonetic);
                setPlayListener1(usSpeech, false);
            }
        }
    }

    /**
     * isIndex1 true wires the UK button with player index 1, false wires the US button with index
     * 2. Each listener captures its own audio path.
     */
    private void setPlayListener1(String path, boolean isIndex1) {
        ImageView imageView = iv_voice_play1;
        if (!isIndex1) {
            imageView = iv_voice_play2;
        }
        imageView.setOnClickListener(view -> {
            // onPlayStart fires on every tap, including taps that only stop the current clip.
            if (callBack != null) {
                callBack.onPlayStart();
            }
            // The start, finish and error listeners are registered only on the first tap. They
            // pick a button from getTempIndex(), not from the isIndex1 of the button that created
            // them, so one set serves both buttons.
            if (musicPlayerUtil == null) {
                musicPlayerUtil = MusicPlayerUtil.getInstance();
                musicPlayerUtil.setOnPlayStartListener((player) -> {
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        // Clearing the foreground image lets the animated background show through
                        // while the clip plays.
                        iv_voice_play1.setImageDrawable(null);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play1.getBackground();
                        animationDrawable.start();
                    } else {
                        iv_voice_play2.setImageDrawable(null);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play2.getBackground();
                        animationDrawable.start();
                    }
                });
                musicPlayerUtil.setOnPlayFinishListener((player) -> {
                    if (musicPlayerUtil.getTempIndex() == 1) {
                        iv_voice_play1.clearAnimation();
                        // Restores the static icon, then stops the animation and rewinds it to
                        // frame 0, so the button looks idle again.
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
                // A playback error resets the button in the same way a normal finish does.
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
            // While audio plays, a tap stops the clip and resets its button; playback restarts
            // only when the tap was on the other button. For example, if UK is playing (tempIndex
            // 1) and the US button is tapped, UK stops and US starts with index 2; tapping UK
            // again instead only stops it.
            if (musicPlayerUtil.isPlaying()) {
                // Captured before stopping. Both the icon reset and the restart decision below use
                // this value.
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

                if ((isIndex1 && tempIndex == 2) || (!isIndex1 && tempIndex == 1)) {
                    musicPlayerUtil.initMediaPlayer(path, isIndex1 ? 1 : 2, false);
                }
            } else {
                musicPlayerUtil.initMediaPlayer(path, isIndex1 ? 1 : 2, false);
            }
        });
    }

    /**
     * onDismiss runs on every dismissal, and onPlayStart runs on each tap of either play button.
     */
    public interface OnCallBack {
        void onDismiss();

        void onPlayStart();
    }
}
