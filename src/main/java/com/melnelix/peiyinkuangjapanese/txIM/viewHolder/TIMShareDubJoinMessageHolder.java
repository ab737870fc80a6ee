/*
 * Shows a chat card for a TIMShareDubJoinMessageBean and, on tap, sends the viewer to the
 * combined-dub detail screen, to a video preview, or into recording. bindView fills the
 * layout_share_dub_message card through the nested ViewHolder. onItemClick picks a route from the
 * message's userId, joinId and infoId. The infoId route first calls getData to fetch subtitles and
 * then showDubbingPreview. The preview's bottom button runs sendRequestForDub, and its reply
 * reaches the shared handler, which either opens the detail screen or calls readyToDub; a denied
 * audio permission ends in showDialog.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cheung.aescheck.Check;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDubJoinMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubCombinDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.PreviewUserInfo;
import com.melnelix.peiyinkuangjapanese.utils.AESUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.StringCallback;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import okhttp3.Call;

public class TIMShareDubJoinMessageHolder extends BaseTIMMessageHolder<TIMShareDubJoinMessageBean> {
    /**
     * Message id shared by sendRequestForDub and the handler. A failed request of either kind
     * arrives as what 0; the handler ignores every other what value.
     */
    private static final int SELECT_DUB_JOIN_INFO = 1;

    public TIMShareDubJoinMessageHolder(View itemView) {
        super(itemView);
    }

    /**
     * Builds a fresh ViewHolder on every bind, so each bind repeats the view lookups. The card's
     * colours depend on who sent the message, and the caption, cover and title come from the bean.
     */
    @Override
    public void bindView(TIMShareDubJoinMessageBean bean, final int position) {
        final ViewHolder holder = new ViewHolder(itemView);
        // Own messages get the blue outer frame on a white inner panel; received ones get a white
        // frame on a grey panel.
        if (bean.isSelf()) {
            holder.fl_message_bg.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
            holder.ll_content_bg.setBackgroundResource(R.drawable.bg_radius5_white);
        } else {
            holder.fl_message_bg.setBackgroundResource(R.drawable.bg_radius6_white);
            holder.ll_content_bg.setBackgroundResource(R.drawable.bg_radius5_gray_f6f6f8);
        }
        // An empty or null ruleSex shows the bare video name. The value "0" picks the first
        // suffix, and any other non-empty value, such as "1", picks the second.
        String ruleSex = bean.getRuleSex();
        if (!TextUtils.isEmpty(ruleSex)) {
            if ("0".equals(ruleSex)) {
                holder.tv_content.setText(String.format("%s（缺女）", bean.getVideoName()));
            } else {
                holder.tv_content.setText(String.format("%s（缺男）", bean.getVideoName()));
            }
        } else {
            holder.tv_content.setText(bean.getVideoName());
        }
        // The cover path is appended to the file host. A null path would append the text "null".
        GlobalUtil.imageLoad(holder.iv_photo, "https://files.example" + bean.getCoverPath());
        holder.tv_title.setText(String.format("%s的待合配作品", bean.getUserName()));
        holder.iv_type.setImageResource(R.mipmap.icon_dub_join);
    }

    /**
     * The four routes are: the current user's own item, no joinId with no infoId, no joinId with
     * an infoId, and a set joinId.
     */
    @Override
    public void onItemClick(View itemView, TIMShareDubJoinMessageBean im) {
        String userId = SettingUtil.getUserId();
        // The isEmpty guard keeps a signed-out user, whose id is empty, out of this branch. A
        // matching id opens the detail screen whatever the joinId is.
        if (!TextUtils.isEmpty(userId) && userId.equals(im.getUserId())) {
            UserDubCombinDetailActivity.start(itemView.getContext(), im.getSponsorId(), false);
        } else if (TextUtils.isEmpty(im.getJoinId())) {
            // Without an infoId there are no subtitles to fetch. The preview is built straight
            // from the message fields, including the sharer's profile data for PreviewUserInfo.
            if (TextUtils.isEmpty(im.getInfoId())) {
                String videoFilePath = im.getVideoFilePath();
                String videoName = im.getVideoName();
                PreviewUserInfo info = new PreviewUserInfo(im.getUserId(), im.getHeadPicture(), im.getUserName(), im.getLevelIcon(), im.getSignature(), im.getRemark());
                VideoPreviewView previewView = new VideoPreviewView(itemView.getContext(), videoFilePath, videoName, info);
                previewView.setBtnViewVisibility(View.VISIBLE);
                // The bottom button does not start recording directly. It first asks the server
                // about join info for this sponsorId, and the handler then decides.
                previewView.setListener(new VideoPreviewView.OnBottomItemClickListener() {
                    @Override
                    public void onClick() {
                        sendRequestForDub(im.getSponsorId(), im.getVideoId());
                    }
                });
                // initPlayView must run before startPreview. showDubbingPreview keeps the same
                // order.
                previewView.initPlayView();
                previewView.startPreview(itemView);
            } else {
                // An infoId means subtitles exist server-side. getData fetches them and opens the
                // preview asynchronously, in its callback.
                getData(itemView, im);
            }
        } else {
            // Any non-empty joinId opens the same detail screen as the owner route, keyed by
            // sponsorId.
            UserDubCombinDetailActivity.start(itemView.getContext(), im.getSponsorId(), false);
        }
    }

    /**
     * Long press does nothing for this message type, unlike the other share holders, which hand it
     * to TIMSendMessageUtils.
     */
    @Override
    public void onItemLongClick(View itemView, TIMShareDubJoinMessageBean msg) {
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_share_dub_message;
    }

    /**
     * Posts the infoId to the subtitle endpoint and, on success, calls showDubbingPreview with the
     * parsed subtitle list, or with null when the list is empty. Failures end in a toast.
     */
    private void getData(final View itemView, final TIMShareDubJoinMessageBean item) {
        String token = SettingUtil.getUserToken();
        // With no login token, no request is made and the user gets no feedback.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            JsonStore paramStore = new JsonStore();
            paramStore.putPojo("token", token);
            paramStore.putPojo("infoId", item.getInfoId());
            paramStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The same JSON string is AES-encoded as "json" and signed as "sign", so the signature
            // covers the plain parameters.
            String params = paramStore.toJson();
            OkHttpUtils.post()
                    .url("https://server.example/api/app/v1/vshowRim/selectSubTitlesByInfoId")
                    .addParams("json", AESUtil.aesEncode(params))
                    .addParams("sign", MD5Util.getSign(params, Check.getKey()))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (null != handler) {
                                // what 0 is the handler's failed-request case, which tells the
                                // user.
                                Message msg = Message.obtain(handler, 0, " error=" + e.getMessage());
                                if (null != msg) {
                                    msg.sendToTarget();
                                }
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            JsonStore store = new JsonStore(response);
                            // code0000 is the success case. code0003 and every other code only
                            // show a toast.
                            if (JsonStore.code0000.equals(store.getRtCode())) {
                                List objects = store.getOutList();
                                // A null or empty list is passed on as null, so showDubbingPreview
                                // falls back to a preview without subtitles.
                                if (objects == null || objects.isEmpty()) {
                                    if (item != null) {
                                        showDubbingPreview(itemView, item, null);
                                    }
                                } else {
                                    Gson gson = new Gson();
                                    // outList holds untyped parsed objects. Writing them back to
                                    // JSON and reading them as List<DubEntity> turns each entry
                                    // into a typed entity.
                                    String json = gson.toJson(objects);
                                    Type type = new TypeToken<List<DubEntity>>() {
                                    }.getType();
                                    List<DubEntity> entityList = gson.fromJson(json, type);
                                    if (item != null) {
                                        showDubbingPreview(itemView, item, entityList);
                                    }
                                }
                            } else if (JsonStore.code0003.equals(store.getRtCode())) {
                                ToastUtil.showToast(R.string.user_permission_error);
                            } else {
                                ToastUtil.showToast(R.string.data_load_error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens DubActivity with dubType 3 once RECORD_AUDIO is granted, asking for it first if
     * needed. The bundle is built identically in both branches, so a change to its keys must be
     * made in both.
     */
    private void readyToDub(final Context context, final String sponsorId, final String videoId) {
        boolean hasAudioRecordPermission = PermissionUtils.isGranted("android.permission.RECORD_AUDIO");
        if (hasAudioRecordPermission) {
            Bundle bundle = new Bundle();
            bundle.putString("videoId", videoId);
            bundle.putString("sponsorId", sponsorId);
            bundle.putInt("dubType", 3);
            Intent intent = DubActivity.getJumpIntent(context, bundle);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. The
            // handler always passes the application context, so its calls always get the flag.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            // The permission request is asynchronous. onGranted repeats the launch, and onDenied
            // offers a shortcut to the settings screen.
            PermissionUtils.permission("android.permission.RECORD_AUDIO")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            Bundle bundle = new Bundle();
                            bundle.putString("videoId", videoId);
                            bundle.putString("sponsorId", sponsorId);
                            bundle.putInt("dubType", 3);
                            Intent intent = DubActivity.getJumpIntent(context, bundle);
                            if (!(context instanceof Activity)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }

                        @Override
                        public void onDenied() {
                            showDialog(GeneralUtils.getString(R.string.recording_without_permission));
                        }
                    })
                    .request();
        }
    }

    /**
     * Shows the preview with optional subtitles. Its only caller, getData, reaches it just when
     * joinId is empty, so the bottom button is visible in practice.
     */
    private void showDubbingPreview(View itemView, final TIMShareDubJoinMessageBean img, List<DubEntity> dubList) {
        if (itemView == null) {
            return;
        }
        String videoFilePath = img.getVideoFilePath();
        String videoName = img.getVideoName();
        VideoPreviewView previewView = new VideoPreviewView(itemView.getContext(), videoFilePath, videoName);
        if (TextUtils.isEmpty(img.getJoinId())) {
            previewView.setBtnViewVisibility(View.VISIBLE);
        } else {
            previewView.setBtnViewVisibility(View.GONE);
        }
        previewView.initPlayView();
        previewView.setListener(new VideoPreviewView.OnBottomItemClickListener() {
            @Override
            public void onClick() {
                sendRequestForDub(img.getSponsorId(), img.getVideoId());
            }
        });
        // dubList is either null or non-empty, because getData turns an empty list into null. Each
        // entity becomes one DiySubTitle, in server order, holding its begin time, end time and
        // text.
        if (dubList != null) {
            List<DiySubTitle> subTitles = new ArrayList<>();
            for (DubEntity entity : dubList) {
                DiySubTitle subTitle = new DiySubTitle(entity.getBeginTime(), entity.getEndTime(), entity.getSubTitleContent());
                subTitles.add(subTitle);
            }
            previewView.startPreview(itemView, subTitles);
        } else {
            previewView.startPreview(itemView);
        }
    }

    /**
     * Asks for the first page of up to 8 join records for sponsorId. The reply goes to the handler
     * as SELECT_DUB_JOIN_INFO. With no token, nothing happens.
     */
    private void sendRequestForDub(final String sponsorId, final String videoId) {
        String token = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            JsonStore paramStore = new JsonStore();
            paramStore.putPojo("token", token);
            paramStore.putPojo("sponsorId", sponsorId);
            paramStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            paramStore.putPageValue("pageno", 1);
            paramStore.putPageValue("pagerows", 8);
            String params = paramStore.toJson();
            // sponsorId and videoId ride along with the request. The handler reads them back from
            // the message data as "param1" and "param2" and falls back to "" when they are absent.
            HttpUtil.sendPostEncodeForParams(params, "https://server.example/api/app/v1/vshowJoin/selectDubJoinInfo", handler, SELECT_DUB_JOIN_INFO, sponsorId, videoId, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the UI reaction to sendRequestForDub. It uses the application context because the
     * holder keeps no Activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SELECT_DUB_JOIN_INFO:
                    String data = msg.obj.toString();
                    JsonStore store = new JsonStore(data);
                    if (JsonStore.code0000.equals(store.getRtCode())) {
                        if(msg.getData() != null) {
                            String sponsorId = msg.getData().getString("param1", "");
                            // A successful reply with no join records starts recording with the
                            // carried ids. One or more records open the detail screen for
                            // sponsorId instead.
                            if (store.getOutList() == null || store.getOutList().isEmpty()) {
                                String videoId = msg.getData().getString("param2", "");
                                readyToDub(MyApplication.getAppContext(), sponsorId, videoId);
                            } else {
                                UserDubCombinDetailActivity.start(MyApplication.getAppContext(), sponsorId, false);
                            }
                        }
                    } else {
                        // Any non-success code shows this fixed failure text. A request that fails
                        // outright arrives as what 0 and shows the generic load error instead.
                        ToastUtil.showToast("进入合配失败!");
                    }
                    break;
                case 0:
                    ToastUtil.showToast(R.string.data_load_error);
                    break;
            }
        }
    };

    /**
     * A dialog needs an Activity window, so this uses the top activity rather than the application
     * context. If there is none, nothing is shown. The dialog can't be cancelled by back or
     * outside taps, so the user must pick a button.
     */
    private void showDialog(String message) {
        Activity activity = MyApplication.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        new DoubleChoiceDialog.Builder(activity)
        .setIsCancelable(false)
        .setMessage(message)
        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.jumpToSetting(activity);
                dialog.dismiss();
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .create()
        .show();
    }

    /**
     * Looks up every view of layout_share_dub_message. TIMShareDynamicMessageHolder reuses this
     * class for the same layout.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tv_content;
        public SelectableRoundedImageView iv_photo;
        public ImageView iv_type;
        public TextView tv_title;
        public FrameLayout fl_message_bg;
        public FrameLayout fl_photo;
        public LinearLayout ll_content_bg;
        public ImageView iv_play;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_content = (TextView)rootView.findViewById(R.id.tv_content);
            this.iv_photo = (SelectableRoundedImageView)rootView.findViewById(R.id.iv_photo);
            this.iv_type = (ImageView)rootView.findViewById(R.id.iv_type);
            this.tv_title = (TextView)rootView.findViewById(R.id.tv_title);
            this.fl_message_bg = (FrameLayout)rootView.findViewById(R.id.fl_message_bg);
            this.fl_photo = (FrameLayout)rootView.findViewById(R.id.fl_photo);
            this.ll_content_bg = (LinearLayout)rootView.findViewById(R.id.ll_content_bg);
            this.iv_play = (ImageView)rootView.findViewById(R.id.iv_play);
            // The outer frame's width is set through LayoutUtils with factor 0.7 each time a
            // holder is built.
            LayoutUtils.setLayoutWidthForMultiple(fl_message_bg, 0.7f);
        }
    }

}
