/*
 * Runs a one-to-one chat screen for a single target user on top of the chat kit's ChatView and a
 * C2C presenter. onCreate and onNewIntent both call loadContent. It reads the intent extras,
 * inflates the layout, sets up the title bar and chat view, then fetches the mute state.
 * Long-pressing a message opens a menu whose row ids onMessageMenuSelected turns into copy,
 * delete, report, recall, save, quote or reply. The title-bar button opens a popup that toggles
 * mute or blocks the user, and the block result returns through handler as code 3. The static
 * GlobalName.chatId holds the target id only while the screen is resumed.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.MapUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.txIM.utils.MessageNotification;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMUserHelpers;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalName;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.dialog.GroupMessageDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperationSelectPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.store.JsonStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.MessageLongClickEvent;

/**
 * 单聊
 */
@BindEventBus
public class UserConversationActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Assigned from the layout in initView. It stays null until loadContent has run, which is why
     * the lifecycle methods check it first.
     */
    private ChatView chatView;
    private String title;
    /**
     * Target user id from the targetUserId extra. It feeds the ChatInfo, the receive-option calls,
     * the blacklist request and GlobalName.chatId.
     */
    private String chatId;
    /**
     * Local view of the mute state. loadNotifyState sets it from the SDK, and toggleMessageNotify
     * flips it only after the SDK accepts the change. Both mirror it into MessageNotification.
     */
    private boolean isMuted;
    /**
     * Comes from the isFromNotification extra. When true, initView cancels every notification
     * through MessageNotification.
     */
    private boolean isFromNotification;
    /**
     * Decided by TIMUserHelpers from chatId. A system user gets no input bar, no avatars or names,
     * no more-button and no profile link on the title.
     */
    private boolean isSystemUser;


    /**
     * Receives the replies posted by DubRequests. Code 3 carries the blacklist response, whose
     * toString is parsed by setAddBlacklistResult, and code 0 shows the network error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 3:
                    setAddBlacklistResult(msg.obj.toString());
                    break;
            }
        }
    };

    private void requestAddBlacklist() {
        // Passes 3 as the message code so the response lands in the handler's case 3, and passes
        // getTag() along with the request.
        DubRequests.addUserBlacklist(chatId, handler, 3, getTag());
    }


    /**
     * 申请储存空间权限
     */
    private void checkStoragePermissionAndSave(TUIMessageBean messageBean) {
        String tips = "申请储存空间权限，用于存放下载的文件!";
        // When applyExternalStoragePower returns true, the save runs at once. Otherwise it runs
        // from onGranted, and onDenied shows a dialog that explains why storage access is needed.
        if (GeneralUtils.applyExternalStoragePower(this, tips, new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                saveMessage(messageBean);
            }

            @Override
            public void onDenied() {
                GeneralUtils.showPermissionDialog(UserConversationActivity.this, "需要授权存储空间权限，以存放下载的文件。");
            }
        })) {
            saveMessage(messageBean);
        }

    }

    /**
     * 下载文件
     *
     * @param url
     * @param savePath
     */
    private void downloadFile(String url, String savePath) {
        ToastUtils.showShort("正在保存文件...");
        // Downloads url to savePath through HttpUtil. Only a non-null result is handled: its
        // absolute path is shown and the media scanner is asked to index it. A null response shows
        // nothing.
        HttpUtil.downLoadFile(url, savePath, new MyFileCallBack() {
            @Override
            public void onResponse(File response, int id) {
                super.onResponse(response, id);
                if (response != null) {
                    ToastUtils.showShort("文件已保存到：" + response.getAbsolutePath());
                    FileUtils.notifySystemToScan(response);
                }
            }
        }, getTag());
    }

    /**
     * Dispatches on the bean's runtime type. Files, images and videos each have their own path,
     * and any other type does nothing. Each path either copies a file already on disk or gets a
     * URL from the SDK and downloads it to a location from FileUtil.
     */
    private void saveMessage(TUIMessageBean messageBean) {
        if (messageBean instanceof FileMessageBean) {
            FileMessageBean fileMessageBean = (FileMessageBean) messageBean;
            // A file this user sent is not copied; its local path is only shown in a toast.
            if (fileMessageBean.isSelf()) {
                ToastUtils.showShort("文件路径:" + fileMessageBean.getDataPath());
                return;
            }
            String dataPath = fileMessageBean.getDataPath();
            String fileName = fileMessageBean.getFileName();
            // A file keeps its original name in savePath. Images and videos get a timestamped name
            // instead.
            String savePath = FileUtil.getSavePath(fileName, 2);
            //1.已下载
            if (fileMessageBean.getDownloadStatus() == 6) {
                // The branch treats status 6 as already on disk, so dataPath is copied straight to
                // savePath, and the scanner is notified only when the copy succeeds.
                boolean copy = FileUtils.copy(dataPath, savePath);
                if (copy) {
                    ToastUtils.showShort("已保存到：" + savePath);
                    FileUtils.notifySystemToScan(savePath);
                } else {
                    ToastUtils.showShort("文件保存失败!");
                }
            } else {
                //2.下载
                fileMessageBean.getUrl(new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        // The URL arrives in an SDK callback. A null URL ends the save with no
                        // message, while an SDK error shows a failure toast.
                        if (url != null) {
                            downloadFile(url, savePath);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ToastUtils.showShort("保存失败!");
                    }
                });
            }
        } else if (messageBean instanceof ImageMessageBean) {
            ImageMessageBean imageMessageBean = (ImageMessageBean) messageBean;
            saveImageMessage(imageMessageBean);
        } else if (messageBean instanceof VideoMessageBean) {
            saveVideoMessage((VideoMessageBean) messageBean);
        }
    }

    /**
     * 保存图片消息
     */
    private void saveImageMessage(ImageMessageBean messageBean) {
        // A non-empty data path means the image is on disk; an empty one means only remote URLs
        // are known. The save name is savedmedia plus the current milliseconds and .jpg, so a
        // clock reading of 123 gives savedmedia123.jpg.
        String localPath = messageBean.getDataPath();
        //保存路径处理
        String fileName = "savedmedia" + System.currentTimeMillis();
        //绝对路径
        String savePath = FileUtil.getSavePath(fileName + ".jpg", 0);

        if (localPath == null || localPath.length() == 0) {
            //说明图片类容为网络类型的
            List<ImageMessageBean.ImageBean> imageBeanList = messageBean.getImageBeanList();
            // An empty image list, or a null URL on its first entry, ends the save silently. Only
            // that first entry is ever downloaded.
            if (imageBeanList.isEmpty()) {
                return;
            }
            String url = imageBeanList.get(0).getUrl();

            if (url == null) {
                return;
            }
            //下载图片
            downloadFile(url, savePath);
        } else {
            //获取原图路径
            String imagePath = TUIChatUtils.getOriginImagePath(messageBean);
            // Prefers the original-image path from TUIChatUtils. It falls back to the data path
            // when that is null or empty.
            if (imagePath == null || imagePath.length() == 0) {
                imagePath = localPath;
            }
            boolean copy = FileUtils.copy(imagePath, savePath);
            if (copy) {
                ToastUtils.showShort("已保存到：" + savePath);
                //通知系统相册刷新
                FileUtils.notifySystemToScan(savePath);
            } else {
                ToastUtils.showShort("文件保存失败!");
            }
        }

    }

    /**
     * 保存视频消息
     */
    private void saveVideoMessage(VideoMessageBean messageBean) {
        // Follows the same shape as saveImageMessage, with .mp4 and the video path. When no local
        // video path exists, the download URL comes from the SDK asynchronously.
        String localPath = messageBean.getVideoPath();
        //保存路径处理
        String fileName = "savedmedia" + System.currentTimeMillis();
        //绝对路径
        String savePath = FileUtil.getSavePath(fileName + ".mp4", 1);
        if (localPath == null || localPath.length() == 0) {
            messageBean.getVideoUrl(new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String url) {
                    if (url != null) {
                        downloadFile(url, savePath);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ToastUtils.showShort("保存失败!");
                }
            });
        } else {
            //视频地址已存在
            boolean copy = FileUtils.copy(localPath, savePath);
            if (copy) {
                ToastUtils.showShort("已保存到：" + savePath);
                //通知系统相册刷新
                FileUtils.notifySystemToScan(savePath);
            } else {
                ToastUtils.showShort("文件保存失败!");
            }
        }


    }

    /**
     * Asks the SDK for this one user's receive option. It treats both not-receive and
     * receive-without-notify as muted, and anything else as unmuted. Only the entry whose user id
     * equals chatId is applied and stored through MessageNotification. An error leaves isMuted as
     * it was.
     */
    private void loadNotifyState() {
        List<String> users = CollectionUtils.newArrayList(new String[]{chatId});
        V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(users, new V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>>() {
            @Override
            public void onSuccess(List<V2TIMReceiveMessageOptInfo> v2TIMReceiveMessageOptInfos) {
                for (V2TIMReceiveMessageOptInfo info : v2TIMReceiveMessageOptInfos) {
                    if (info.getUserID().equals(chatId)) {
                        int opt = info.getC2CReceiveMessageOpt();
                        isMuted = opt == V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE || opt == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
                        MessageNotification.saveNotifyState(chatId, isMuted);
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    /**
     * Must run after initView has assigned chatView. The presenter gets its listeners before it is
     * attached. The same ChatInfo is then given to both presenter and view, so both use this C2C
     * id.
     */
    private void setupChatView() {
        chatView.initDefault();
        //初始化聊天会话信息
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setChatName("私聊");
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);
        chatInfo.setTopChat(true);
        chatInfo.setId(chatId);
        //设置聊天会话配置
        C2CChatPresenter presenter = new C2CChatPresenter();
        presenter.initListener();
        chatView.setPresenter(presenter);
        //初始化聊天页面
        presenter.setChatInfo(chatInfo);
        chatView.setChatInfo(chatInfo);
        // 隐藏自带的标题栏
        chatView.getTitleBar().setVisibility(View.GONE);

        MessageRecyclerView messageRecyclerView = chatView.getMessageLayout();
        //设置头像圆角角度
        messageRecyclerView.setAvatarRadius(50);
        messageRecyclerView.setAvatarSize(new int[]{44, 44});
        InputView inputView = chatView.getInputLayout();

        // System users get a read-only view with no input bar, avatars or names. Other chats keep
        // the left avatar and hide names with INVISIBLE, so the space stays. They also turn off
        // capture and video recording in the input bar.
        if (isSystemUser) {
            inputView.setVisibility(View.GONE);
            messageRecyclerView.setLeftIconVisibility(View.GONE);
            messageRecyclerView.setLeftNameVisibility(View.GONE);
            messageRecyclerView.setRightNameVisibility(View.GONE);
            // 设置气泡背景
            messageRecyclerView.setLeftBubble(GeneralUtils.getDrawables(R.drawable.bg_radius10_white));
            messageRecyclerView.setRightBubble(GeneralUtils.getDrawables(R.drawable.bg_radius10_mainblue_no_top_right));
        } else {
            messageRecyclerView.setLeftIconVisibility(View.VISIBLE);
            messageRecyclerView.setLeftNameVisibility(View.INVISIBLE);
            messageRecyclerView.setRightNameVisibility(View.INVISIBLE);
            // 设置气泡背景
            messageRecyclerView.setLeftBubble(GeneralUtils.getDrawables(R.drawable.bg_radius10_white_no_top_left));
            messageRecyclerView.setRightBubble(GeneralUtils.getDrawables(R.drawable.bg_radius10_mainblue_no_top_right));
            // 关闭拍照、视频录制
            inputView.disableCaptureAction(true);
            inputView.disableVideoRecordAction(true);
        }

        messageRecyclerView.setRightChatContentFontColor(GeneralUtils.getColors(R.color.white));
        messageRecyclerView.setLeftChatContentFontColor(GeneralUtils.getColors(R.color.black_000832));
        //设置消息时间样式
        messageRecyclerView.setChatTimeBubble(GeneralUtils.getDrawables(R.drawable.bg_radius5_gray_d1d2d8));
        messageRecyclerView.setChatTimeFontColor(GeneralUtils.getColors(R.color.white));
        messageRecyclerView.setChatTimeFontSize(12);

        // A local long-press opens the full menu, with isRestricted false. A tap on an avatar
        // opens that sender's home page and passes the current user id.
        messageRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, TUIMessageBean messageInfo) {
                // Custom messages never open the long-press menu.
                if (messageInfo.getMsgType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                    return;
                }
                showMessageMenu(messageInfo, false);
            }

            @Override
            public void onUserIconClick(View view, int position, TUIMessageBean messageInfo) {
                LogUtil.i("onUserIconClick：" + messageInfo.getSender());
                OtherPeopleHomePageActivity.start(UserConversationActivity.this, messageInfo.getSender(), SettingUtil.getUserId());
            }

            @Override
            public void onUserIconLongClick(View view, int position, TUIMessageBean messageInfo) {
            }

            @Override
            public void onReEditRevokeMessage(View view, int position, TUIMessageBean messageInfo) {
                if (messageInfo == null) {
                    return;
                }
                // Only text messages carry a text element; other recalled types are not refilled
                // into the input.
                if (messageInfo.getMsgType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    //文本类型的重新编辑消息，需要从新设置到到输入框
                    String text = messageInfo.getV2TIMMessage().getTextElem().getText();
                    chatView.getInputLayout().appendText(text);
                }

            }

        });
        // Restores a saved draft. The conversation id is derived from chatId, and the draft text
        // and timestamp go back into the input only when the text is non-empty. Errors are
        // ignored.
        String conversationId = TUIChatUtils.getConversationIdByUserId(chatId, false);
        if (!TextUtils.isEmpty(conversationId)) {
            V2TIMManager.getConversationManager().getConversation(conversationId, new V2TIMValueCallback<V2TIMConversation>() {
                @Override
                public void onSuccess(V2TIMConversation v2TIMConversation) {
                    if (!StringUtils.isEmpty(v2TIMConversation.getDraftText())) {
                        DraftInfo draftInfo = new DraftInfo();
                        draftInfo.setDraftText(v2TIMConversation.getDraftText());
                        draftInfo.setDraftTime(v2TIMConversation.getDraftTimestamp());
                        chatView.getInputLayout().setDraftInfo(draftInfo);
                    }
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }

    }

    /**
     * Handles the id of the chosen row; the ids match those built in showMessageMenu. The dialog
     * is dismissed after every choice, including an id not handled here.
     */
    private void onMessageMenuSelected(String messageStr, TUIMessageBean messageInfo, GroupMessageDialog dialog, String id, int position) {
        if ("0".equals(id)) {
            ClipboardUtils.copyText(messageStr);
            ToastUtil.show("已复制消息");
        } else if ("1".equals(id)) {
            List<V2TIMMessage> messages = new ArrayList<>();
            messages.add(messageInfo.getV2TIMMessage());
            // The SDK deletes the message first. The adapter row is removed only on success, found
            // by looking up the message's position, so a failed delete leaves the list as it was.
            V2TIMManager.getMessageManager().deleteMessages(messages, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    RecyclerView.Adapter adapter = chatView.getMessageLayout().getAdapter();
                    if (adapter instanceof MessageAdapter) {
                        ((MessageAdapter) adapter).removeItem(((MessageAdapter) adapter).getMessagePosition(messageInfo));
                    }
                }

                @Override
                public void onError(int code, String desc) {
                }
            });

        } else if ("2".equals(id)) {
            GeneralUtils.toReport(this, messageInfo);
        } else if ("3".equals(id)) {
            // Recall passes no callback, so neither success nor failure is reported on this
            // screen.
            V2TIMManager.getMessageManager().revokeMessage(messageInfo.getV2TIMMessage(), null);
        } else if ("5".equals(id)) {
            checkStoragePermissionAndSave(messageInfo);
        } else if ("6".equals(id)) {
            //引用消息
            ReplyPreviewBean replyPreviewBean = ChatMessageBuilder.buildReplyPreviewBean(messageInfo);
            // Quote and reply build the same preview. Quote clears the root message id, while
            // reply keeps whatever the builder set.
            replyPreviewBean.setMessageRootID(null);
            chatView.getInputLayout().showReplyPreview(replyPreviewBean);
        } else if ("7".equals(id)) {
            ReplyPreviewBean replyPreviewBean = ChatMessageBuilder.buildReplyPreviewBean(messageInfo);
            //回复消息
            chatView.getInputLayout().showReplyPreview(replyPreviewBean);
        }
        dialog.dismiss();

    }

    /**
     * Runs when the blacklist dialog is confirmed. It closes the dialog, then sends the request
     * whose answer arrives in handler case 3.
     */
    private void onBlacklistConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestAddBlacklist();
    }

    private void onOperationItemSelected(String message, int position) {
        // Position 0 is the mute row and any other position is the blacklist row, matching the
        // order of opts in showOperationPopup.
        if (position == 0) {
            toggleMessageNotify();
        } else {
            showBlacklistDialog();
        }
    }

    /**
     * Builds each row as a map holding a content label and an id string. Restricted mode, reached
     * from the event bus, lists only delete and report. Normal mode adds copy for non-media
     * messages, save for file, image and video, and then quote, reply and report. Both modes add
     * recall for this user's own message when it is recent enough.
     */
    private void showMessageMenu(TUIMessageBean messageInfo, boolean isRestricted) {
        int msgType = messageInfo.getMsgType();
        ArrayList listData = new ArrayList<>();

        if (isRestricted) {
            listData.add(MapUtils.newHashMap(new Pair<>("content", "删除消息"), new Pair<>("id", "1")));
            listData.add(MapUtils.newHashMap(new Pair<>("content", "举报"), new Pair<>("id", "2")));
        } else {
            // File, image and video messages get "保存文件" instead of copy. saveMessage acts only
            // on file, image and video beans and silently ignores any other type.
            if (msgType != V2TIMMessage.V2TIM_ELEM_TYPE_FILE &&
                    msgType != V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE
                    && msgType != V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                listData.add(MapUtils.newHashMap(new Pair<>("content", "复制消息"), new Pair<>("id", "0")));
            }
            listData.add(MapUtils.newHashMap(new Pair<>("content", "删除消息"), new Pair<>("id", "1")));


            if (msgType == V2TIMMessage.V2TIM_ELEM_TYPE_FILE ||
                    msgType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE
                    || msgType == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                listData.add(MapUtils.newHashMap(new Pair<>("content", "保存文件"), new Pair<>("id", "5")));
            }

            listData.add(MapUtils.newHashMap(new Pair<>("content", "引用消息"), new Pair<>("id", "6")));
            listData.add(MapUtils.newHashMap(new Pair<>("content", "回复消息"), new Pair<>("id", "7")));
            listData.add(MapUtils.newHashMap(new Pair<>("content", "举报"), new Pair<>("id", "2")));
        }

        //30秒内可撤回自己发送的消息
        long date = new Date().getTime() / 1000;
        // Both now and the message time are in seconds. If now is 1000 and the message time is
        // 980, the difference is 20, below 30, so recall is offered when isSelf. At 1030 the
        // difference is 50, and it is not.
        long minute = 30;
        long result = (date - messageInfo.getMessageTime());
        if (result < minute) {
            if (messageInfo.isSelf()) {
                listData.add(MapUtils.newHashMap(new Pair<>("content", "撤回"), new Pair<>("id", "3")));
            }
        }


        GroupMessageDialog.Builder builder = new GroupMessageDialog.Builder(this);
        builder.setListData(listData);
        GroupMessageDialog dialog = builder.create();
        //复制消息会使用

        String messageStr = "";
        // Only text messages fill the copy string. Any other type that still gets the copy row
        // copies an empty string.
        if (messageInfo.getMsgType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            messageStr = messageInfo.getV2TIMMessage().getTextElem().getText();
        }
        // Copied into a final local so the lambda can capture it.
        String finalMessageStr = messageStr;
        // The listener is set after create() and captures this dialog instance, so
        // onMessageMenuSelected can dismiss it.
        builder.setListListener((id, position) -> onMessageMenuSelected(finalMessageStr, messageInfo, dialog, id, position));
        // The dialog is shown only while the activity is neither destroyed nor finishing. Its
        // width is then set to 400 pixels, and any exception while touching the window is printed
        // and ignored.
        if (!isDestroyed() && !isFinishing()) {
            dialog.show();
            try {
                //获取Dialog的Window对象
                Window dialogWindow = dialog.getWindow();
                //获取Window对象的布局参数
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                //设置指定宽度
                layoutParams.width = 400;
                //应用修改后的布局参数到window对象
                dialogWindow.setAttributes(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 消息免打扰状态切换
     */
    private void toggleMessageNotify() {
        // Captures the state before the async call. A muted chat asks to receive normally, and an
        // unmuted one asks to receive without notification. isMuted flips only in onSuccess, so
        // false becomes true once the SDK accepts the not-notify option. A failure only logs.
        boolean isNotifyStatus = isMuted;
        List<String> users = new ArrayList<>();
        users.add(chatId);
        int opt = isNotifyStatus ? V2TIMMessage.V2TIM_RECEIVE_MESSAGE : V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
        V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(users, opt, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                LogUtils.i("failure, code:" + code + ", desc:" + desc);
            }

            @Override
            public void onSuccess() {
                ToastUtils.showLong("操作成功!");
                isMuted = !isNotifyStatus;
                MessageNotification.saveNotifyState(chatId, isMuted);
            }
        });
    }

    private void showBlacklistDialog() {
        // Uses an empty title. Confirming runs onBlacklistConfirmed, which sends the blacklist
        // request.
        GeneralUtils.showToastDialog(this,
                "",
                "加入黑名单（不能私信你，不能评论你的作品和动态）",
                "取消",
                "确定拉黑",
                this::onBlacklistConfirmed);
    }

    private void showOperationPopup() {

        // The first label reflects isMuted when the popup opens, so it offers to unmute a muted
        // chat and to mute an unmuted one. The popup is anchored on chatView.
        List<String> opts = CollectionUtils.newArrayList(new String[]{
                isMuted ? "开启消息提醒" : "消息免打扰",
                "加入黑名单"
        });
        OperationSelectPopup operationSelectPopup = new OperationSelectPopup(this, "", opts);
        operationSelectPopup.setClickListener(this::onOperationItemSelected);
        operationSelectPopup.show(chatView);
    }

    private void initView() {
        chatView = findViewById(R.id.chat_layout);
        // The title text is set, and made clickable to open the profile, only when a title extra
        // was given.
        if (!TextUtils.isEmpty(title)) {
            TextView titleTt = findViewById(R.id.titleTt);
            if (titleTt != null) {
                titleTt.setText(title);
                titleTt.setOnClickListener(this);
            }
        }
        if (isFromNotification) {
            MessageNotification.getInstance().cancelAllNotify();
        }
        // The more-button is an ImageView added to rl_btn in code, and only for non-system users.
        // So onClick's rl_btn case is reachable only for them.
        if (!isSystemUser) {


            //初始化title 右上角按钮
            RelativeLayout rl_btn = findViewById(R.id.rl_btn);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.mipmap.icon_more_black);
            rl_btn.addView(imageView);
            rl_btn.setOnClickListener(this);


        }
    }


    private void loadContent() {

        // The extras are read first because initView and setupChatView depend on title,
        // isSystemUser and chatId. setContentView must come before initView looks up views. When
        // called again from onNewIntent, it inflates a fresh layout and builds a new presenter for
        // the new target.
        chatId = getIntent().getStringExtra("targetUserId");

        isSystemUser = TIMUserHelpers.isSystemUser(chatId);
        title = getIntent().getStringExtra("title");
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        setContentView(R.layout.activity_user_conversition);

        initView();

        setupChatView();

        loadNotifyState();

    }


    /**
     * Parses the response with JsonStore. code0000 shows a success toast, code0003 opens the login
     * popup anchored on chatView, and any other code shows the returned note.
     */
    private void setAddBlacklistResult(String results) {
        JsonStore store = new JsonStore(results);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            ToastUtil.showLongToast("操作成功，您还可以在设置中心里管理黑名单列表!");
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            LoginPopupWindow loginPopup = new LoginPopupWindow(this);
            loginPopup.show(chatView);
        } else {
            ToastUtil.showLongToast(store.getRtNote());
        }
    }


    /**
     * 启动私聊
     */
    public static void start(Context context, String id, String title) {
        // A null context does nothing. NEW_TASK lets callers outside an activity start the chat.
        // Only the two extras read by loadContent are set, so isFromNotification stays false on
        // this path.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserConversationActivity.class);
        intent.putExtra("targetUserId", id);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * A long-click reported through EventBus is handled on the main thread and opens the
     * restricted menu. Group messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageLongClickEvent event) {
        if (event != null && !event.getMessage().isGroup()) {
            showMessageMenu(event.getMessage(), true);
        }
    }

    @Override
    public void onClick(View v) {
        // The rl_btn case hides the keyboard before opening the popup. The title case opens the
        // partner's home page, except for system users.
        switch (v.getId()) {
            //更多菜单
            case R.id.rl_btn:
                KeyboardUtils.hideSoftInput(this);
                showOperationPopup();
                break;
            case R.id.titleTt:
                if (!isSystemUser) {
                    OtherPeopleHomePageActivity.start(this, chatId, SettingUtil.getUserId());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup happens in loadContent, after the base class onCreate.
        super.onCreate(savedInstanceState);
        loadContent();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the chat through ChatView before the rest of the teardown.
        if (chatView != null) {
            chatView.exitChat();
        }
        //点通知推送
        if (isFinishing() && MyApplication.getInstance().getIndexActivity() == null) {
            LogUtil.i("推送的消息，初始化应用首页");
            Intent intent = new Intent(MyApplication.getAppContext(), IndexActivity.class);
            intent.putExtra("fragmentName", "DUB_FRAGMENT");
            intent.putExtra("IS_LOGIN", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(intent);
        }
        // Cleared last, matching onPause, so no stale id remains after the screen is gone.
        GlobalName.chatId = "";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A different target exits the current chat and replaces the intent so that loadContent
        // reads the new extras. The same target keeps its open chat.
        String newChatId = intent.getStringExtra("targetUserId");
        if (!TextUtils.equals(newChatId, chatId)) {
            if (chatView != null) {
                chatView.exitChat();
            }
            //刷新聊天id
            GlobalName.chatId = newChatId;
            setIntent(intent);
            loadContent();
        }
    }

    @Override
    protected void onPause() {
        // While paused, GlobalName.chatId is cleared, the input's draft is saved and the presenter
        // is told the chat is not showing. onResume restores the id and the showing flag.
        super.onPause();
        GlobalName.chatId = "";
        if (chatView != null && chatView.getInputLayout() != null) {
            chatView.getInputLayout().setDraft();
        }

        if (chatView != null && chatView.getPresenter() != null) {
            chatView.getPresenter().setChatFragmentShow(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this user as the chat currently on screen until the next onPause or onDestroy
        // clears it.
        GlobalName.chatId = chatId;
        if (chatView != null && chatView.getPresenter() != null) {
            chatView.getPresenter().setChatFragmentShow(true);
        }
    }


}
