/*
 * Builds JSON payloads for the app's share cards (dub works, dub videos, posts, groups, music and
 * user cards) and sends them as Tencent IM custom messages to either one user or one group. Each
 * builder fills a message bean with a display label and a type tag, then serialises it with Gson.
 * The string-based send methods take such a payload, while the DubShareModel overload builds its
 * own. Each send method reports the outcome with a toast and, on success, finishes the calling
 * Activity if it is still reachable. Chat long clicks are handed on through the event bus.
 */
package com.melnelix.peiyinkuangjapanese.txIM.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuisearch.bean.MessageInfo;
import com.melnelix.peiyinkuangjapanese.txIM.message.BaseTIMMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDubJoinMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDubMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDubVideoMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDynamicMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareGroupMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareMusicMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareUserMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.music.model.MusicShareInfo;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubShareModel;
import com.melnelix.peiyinkuangjapanese.ui.show.model.SimpleUserInfo;
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.store.JsonStore;

import event.MessageLongClickEvent;

public class TIMSendMessageUtils {

    public static void TIMMessageLongClickListener(Context context, MessageInfo messageInfo, int position) {
    }


    /**
     * Posts a MessageLongClickEvent carrying the message and its list position, so event bus
     * subscribers react to the long click rather than this method.
     */
    public static void TIMMessageLongClickListener2(Context context, TUIMessageBean messageInfo, int position) {
        EventBusUtils.sendEvent(new MessageLongClickEvent(messageInfo,position));
    }

    public static String getShareDubJoinMessage(Map<String, Object> map) {
        // The map is copied into a new HashMap for the bean; the caller's map is read again below
        // only for the sponsor fallback.
        TIMShareDubJoinMessageBean bean = new TIMShareDubJoinMessageBean(new HashMap<>(map));
        bean.setContent("[待合配作品]");
        bean.setSysMsgTypeIden("app:ImShareDubJoin");
        bean.setBusinessID("app:ImShareDubJoin");
        // If the bean got no user name from the map, the sponsorUserName entry is used instead,
        // and a missing or null entry becomes an empty string; e.g. a map holding only
        // sponsorUserName "A" serialises with userName "A".
        if (TextUtils.isEmpty(bean.getUserName())) {
            bean.setUserName(map.get("sponsorUserName") == null ? "" : map.get("sponsorUserName").toString());
        }
        return new Gson().toJson(bean);
    }

    public static String getShareDubMessage(String dubId, String videoName, String userName, String headPicture, String coverPath) {
        // The type tag goes in through the constructor rather than through setters, so only the
        // content label is set afterwards.
        BaseTIMMessageBean bean = new TIMShareDubMessageBean("app:ImShareDubMessage", dubId, videoName, userName, headPicture, coverPath);
        bean.setContent("[配音作品]");
        return new Gson().toJson(bean);
    }

    public static String getShareDubVideoMessage(String videoId, String videoName, String videoPhoto) {
        // The bean starts empty, so the JSON holds only what the setters below write; Gson leaves
        // out null fields by default.
        TIMShareDubVideoMessageBean bean = new TIMShareDubVideoMessageBean();
        bean.setSysMsgTypeIden("app:ImShareDubVideoMessage");
        bean.setBusinessID("app:ImShareDubVideoMessage");
        bean.setContent("[外语配音]");
        bean.setVideoId(videoId);
        bean.setVideoName(videoName);
        bean.setVideoPhoto(videoPhoto);
        return new Gson().toJson(bean);
    }

    public static String getShareDynamicMessage(String dynamicId, String dynamicName, String userName, String userPhoto, String dynamicPhoto) {
        TIMShareDynamicMessageBean bean = new TIMShareDynamicMessageBean();
        bean.setContent("[动态分享]");
        bean.setSysMsgTypeIden("app:ImShareDynamic");
        bean.setBusinessID("app:ImShareDynamic");
        bean.setDynamicId(dynamicId);
        bean.setDynamicName(dynamicName);
        bean.setDynamicPhoto(dynamicPhoto);
        bean.setUserName(userName);
        bean.setUserPhoto(userPhoto);
        return new Gson().toJson(bean);
    }

    public static String getShareGroupMessage(String groupId, String groupName, String groupPhoto, String groupIntro) {
        // The first constructor argument is the display label, which the other builders set with
        // setContent.
        BaseTIMMessageBean bean = new TIMShareGroupMessageBean("[群组名片]", groupId, groupName, groupPhoto, groupIntro);
        bean.setSysMsgTypeIden("app:ImShareGroupMessage");
        bean.setBusinessID("app:ImShareGroupMessage");
        return new Gson().toJson(bean);
    }

    public static String getShareMusicMessage(MusicShareInfo bean) {
        // Fields are copied one by one from the share info, whose getters are called directly, so
        // bean must not be null.
        TIMShareMusicMessageBean msg = new TIMShareMusicMessageBean();
        msg.setContent("[音乐分享]");
        msg.setSysMsgTypeIden("app:ImShareMusic");
        msg.setBusinessID("app:ImShareMusic");
        msg.setMusicId(bean.getMusicId());
        msg.setMusicName(bean.getMusicName());
        msg.setSingerName(bean.getSingerName());
        msg.setCoverPath(bean.getCoverPath());
        msg.setUserName(bean.getUserName());
        msg.setUserPhoto(bean.getUserPhoto());
        msg.setNationality(bean.getNationality());
        return new Gson().toJson(msg);
    }

    public static String getShareUserMessage(SimpleUserInfo bean) {
        // Same copy pattern as the music builder; bean must not be null for the same reason.
        TIMShareUserMessageBean userMsg = new TIMShareUserMessageBean();
        userMsg.setContent("[用户名片]");
        userMsg.setSysMsgTypeIden("app:ImShareUserInfo");
        userMsg.setBusinessID("app:ImShareUserInfo");
        userMsg.setUserId(bean.getUserId());
        userMsg.setUserName(bean.getUserName());
        userMsg.setSignature(bean.getSignature());
        userMsg.setUserPhoto(bean.getUserPhoto());
        userMsg.setLevelIcon(bean.getLevelIcon());
        userMsg.setSex(bean.getSex());
        return new Gson().toJson(userMsg);
    }


    public static void sendMessage(Context context, @Nullable String payload, boolean isGroup, String id) {
        // A null or empty payload returns at once, with no toast and no SDK call.
        if (TextUtils.isEmpty(payload)) return;

        // Held weakly so the pending SDK callback does not keep the Activity alive; if it has been
        // collected by the time the send finishes, get() returns null and nothing is finished.
        final WeakReference<Context> weakReference = new WeakReference<>(context);
        // getBytes() uses the platform default charset, which is UTF-8 on Android. When sending,
        // isGroup picks the slot for id: a group send passes a null receiver and id as group ID,
        // and a direct send passes the reverse, so exactly one target is ever set.
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(payload.getBytes());
        // 发送消息
        V2TIMManager.getMessageManager().sendMessage(message, isGroup ? null : id, isGroup ? id : null, 2, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String desc) {
                // On failure the SDK code and description are logged and a retry toast is shown;
                // the screen is left open.
                LogUtil.e("sendTipsMessage fail:" + code + "=" + desc);
                ToastUtil.showToast("分享失败，请重试~");
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                ToastUtil.showToast("分享成功");
                // instanceof also rejects null, so a collected reference or a non-Activity
                // context, such as an application context, skips the finish step.
                Context context = weakReference.get();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }

            }
        });
    }

    /**
     * Same send flow as the payload overload, plus a server report after success that carries
     * musicId; the priority argument passed to sendMessage is 0 here, against 2 in the payload
     * overload.
     */
    public static void sendShareCallback(Context context, @Nullable String payload, boolean isGroup, String id, final String musicId) {
        if (TextUtils.isEmpty(payload)) return;

        final WeakReference<Context> weakReference = new WeakReference<>(context);
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(payload.getBytes());
        // 发送消息
        V2TIMManager.getMessageManager().sendMessage(message, isGroup ? null : id, isGroup ? id : null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.e("sendTipsMessage fail:" + code + "=" + desc);
                ToastUtil.showToast("分享失败，请重试~");
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // The report is wrapped so any exception it throws is only printed, and the
                // success toast and finish still run.
                try {
                    //音乐：分享接口
                    JsonStore jsonStore = new JsonStore();
                    // The request body holds the current time and the music ID as JSON.
                    jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
                    jsonStore.putPojo("musicId", musicId);
                    HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/music/updateForwardCount", null, 88, -1L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ToastUtil.showToast("分享成功");
                Context context = weakReference.get();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }

            }
        });
    }

    /**
     * Takes the model instead of a ready payload; a null model returns before any bean or SDK
     * call.
     */
    public static void sendMessage(Context context, @Nullable DubShareModel dubShareModel, boolean isGroup, String id) {
        if (dubShareModel == null) return;

        final WeakReference<Context> weakReference = new WeakReference<>(context);
        TIMShareDubMessageBean bean = new TIMShareDubMessageBean("app:ImShareDubMessage", dubShareModel.getDubId(), dubShareModel.getVideoName(), dubShareModel.getUserName(), dubShareModel.getHeadPicture(), dubShareModel.getCoverPath());
        // Serialised directly from the constructed bean, with no setContent call as in
        // getShareDubMessage.
        String payload = new Gson().toJson(bean);

        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(payload.getBytes());
        // 发送消息
        V2TIMManager.getMessageManager().sendMessage(message, isGroup ? null : id, isGroup ? id : null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.e("sendTipsMessage fail:" + code + "=" + desc);
                ToastUtil.showToast("分享失败，请重试~");
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // Success handling matches the other senders: toast, then finish the Activity only
                // if it is still reachable.
                ToastUtil.showToast("分享成功");
                Context context = weakReference.get();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }

            }
        });
    }
}
