/*
 * Hosts one group chat by building a ChatView with a GroupChatPresenter for the group named in the
 * fragment arguments, styling the message list and restoring the saved draft and @ info from the
 * SDK conversation. Long presses on messages and avatars open a GroupMessageDialog whose rows each
 * carry an id, and a matching handler dispatches on that id to copy, delete, report, revoke, save,
 * quote, reply, mention or start a private chat. Saving copies a local file when one is available
 * and otherwise downloads it from a URL. Pause and resume save the draft and tell the presenter
 * whether the chat is showing.
 */
package com.melnelix.peiyinkuangjapanese.txIM.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.MapUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.FileUtils;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupMemberSelectActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.UserConversationActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.dialog.GroupMessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.MessageLongClickEvent;

/**
 * 群聊会话界面
 */
@BindEventBus
public class GroupConversationFragment extends BaseFragment {
    /**
     * Group ID read from the arguments; the conversation ID is derived from it, and it is passed
     * to the member picker.
     */
    private String groupId;

    /**
     * Group name read from the arguments and used as the GroupInfo chat name.
     */
    private String groupName;

    /**
     * Set once in initView. Every menu action, draft call and lifecycle call goes through it, and
     * DeleteMessageCallback reads it through getChatView.
     */
    private ChatView chatView;

    /**
     * Built in setupChat and given to both the presenter and the view; the conversation lookup
     * later fills in its @ info list.
     */
    private GroupInfo groupInfo;
    /**
     * Kept after the first inflate so that later onCreateView calls return the same view without
     * setting up the chat again.
     */
    private View rootView;
    /**
     * Host context saved in onAttach. The dialog code casts it to Activity, so the fragment must
     * be attached to an Activity.
     */
    private Context context;
    //当前会话ID
    private String conversationId;

    public GroupConversationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match the ones newInstance writes. With no arguments, all three fields
        // stay null.
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
            groupName = getArguments().getString("groupName");
            conversationId = getArguments().getString("conversationID");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view lookup and chat setup run only on the first call. After that the cached
        // root is returned as it is.
        if (null == this.rootView) {
            this.rootView = inflater.inflate(R.layout.fragment_group_conversation, container, false);
            initView();
            setupChat();
        }
        return this.rootView;
    }

    private void initView() {
        chatView = rootView.findViewById(R.id.chat_layout);
    }

    /**
     * The file is saved at once when the permission helper returns true. Otherwise saving happens
     * from onGranted, and a denial shows a dialog explaining why storage access is needed.
     */
    private void checkPermissionAndSave(final TUIMessageBean messageBean) {
        if (GeneralUtils.applyExternalStoragePower(getActivity(), "申请储存空间权限，用于存放下载的文件!", new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                saveMessageFile(messageBean);
            }

            @Override
            public void onDenied() {
                GeneralUtils.showPermissionDialog(getActivity(), "需要授权存储空间权限，以存放下载的文件。");
            }
        })) {
            saveMessageFile(messageBean);
        }
    }

    /**
     * Dispatches on the message class, with separate paths for files, images and videos. Any other
     * message type does nothing.
     */
    private void saveMessageFile(TUIMessageBean messageBean) {
        if (messageBean instanceof FileMessageBean) {
            FileMessageBean messageFileBean = (FileMessageBean) messageBean;
            // Files the user sent are not copied; the toast only shows their existing local path.
            if (messageFileBean.isSelf()) {
                ToastUtils.showShort("文件路径:" + messageFileBean.getDataPath());
                return;
            }
            final String messageFileBeanDataPath = messageFileBean.getDataPath();
            final String savePath = FileUtil.getSavePath(messageFileBean.getFileName(), 2);
            // With a download status of 6, the local data path is copied to the save path. Any
            // other status asks the SDK for the file URL and downloads it, and a null URL ends the
            // save silently.
            if (messageFileBean.getDownloadStatus() == 6) {
                if (FileUtils.copy(messageFileBeanDataPath, savePath)) {
                    ToastUtils.showShort("已保存到：" + savePath);
                    FileUtils.notifySystemToScan(savePath);
                } else {
                    ToastUtils.showShort("文件保存失败!");
                }
            } else {
                messageFileBean.getUrl(new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        if (url != null) {
                            downloadFile(url, savePath);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ToastUtils.showShort("保存失败!");
                    }
                });
            }
        } else if (messageBean instanceof ImageMessageBean) {
            saveImage((ImageMessageBean) messageBean);
        } else if (messageBean instanceof VideoMessageBean) {
            saveVideo((VideoMessageBean) messageBean);
        }
    }

    private void saveImage(ImageMessageBean imageMessage) {
        String originalImagePath = imageMessage.getDataPath();
        // The name is the prefix plus the current millisecond count, for example
        // exampleapp123456.jpg, so repeated saves do not reuse a file name.
        String md5 = "exampleapp" + System.currentTimeMillis();
        final String savePath = FileUtil.getSavePath(md5 + ".jpg", 0);

        // With no local data path, the URL of the first image entry is downloaded. An empty list
        // or a null URL ends the save without any message.
        if (null == originalImagePath || originalImagePath.length() == 0) {
            List<ImageMessageBean.ImageBean> imageBeanList = imageMessage.getImageBeanList();
            if (imageBeanList.isEmpty()) {
                return;
            }
            String imageUrl = imageBeanList.get(0).getUrl();

            if (imageUrl == null) {
                return;
            }
            downloadFile(imageUrl, savePath);

            return;
        }
        // The original image path from TUIChatUtils is preferred, with the data path as the
        // fallback when it is null or empty.
        String originImagePath = TUIChatUtils.getOriginImagePath(imageMessage);
        if (originImagePath == null || originImagePath.length() == 0) {
            originImagePath = originalImagePath;

        }
        if (FileUtils.copy(originImagePath, savePath)) {
            ToastUtils.showShort("已保存到：" + savePath);
            FileUtils.notifySystemToScan(savePath);
        } else {
            ToastUtils.showShort("文件保存失败!");
        }
    }

    private void saveVideo(final VideoMessageBean videoMessage) {
        // Named the same way as saved images, but with an .mp4 extension.
        String uuid = "exampleapp" + System.currentTimeMillis();
        String videoPath = videoMessage.getVideoPath();
        final String savePath = FileUtil.getSavePath(uuid + ".mp4", 1);
        // With no local video path, the URL is fetched asynchronously and then downloaded. With a
        // path, the file is copied synchronously and the result is shown at once.
        if (null == videoPath || videoPath.length() == 0) {
            videoMessage.getVideoUrl(new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String url) {
                    if (url != null) {
                        downloadFile(url, savePath);
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    ToastUtils.showShort("保存失败!");
                }
            });
            return;
        }
        if (FileUtils.copy(videoPath, savePath)) {
            ToastUtils.showShort("已保存到：" + savePath);
            FileUtils.notifySystemToScan(savePath);
        } else {
            ToastUtils.showShort("文件保存失败!");
        }
    }

    /**
     * A progress toast is shown first. HttpUtil then downloads to savePath, with the request
     * tagged by getCurrTag(), and only a non-null File produces the saved toast and the media
     * scan.
     */
    private void downloadFile(String url, String savePath) {
        ToastUtils.showShort("正在保存文件...");
        com.melnelix.peiyinkuangjapanese.utils.HttpUtil.downLoadFile(url, savePath, new MyFileCallBack() {
            @Override
            public void onResponse(File response, int id) {
                super.onResponse(response, id);
                if (response != null) {
                    ToastUtils.showShort("文件已保存到：" + response.getAbsolutePath());
                    FileUtils.notifySystemToScan(response);
                }
            }
        }, getCurrTag());
    }

    /**
     * Called once from onCreateView after initView, so chatView is already set. initDefault runs
     * before any other chat configuration.
     */
    private void setupChat() {
        chatView.initDefault();
        groupInfo = new GroupInfo();
        groupInfo.setChatName(groupName);
        groupInfo.setType(V2TIMConversation.V2TIM_GROUP);
        groupInfo.setId(groupId);

        // The presenter registers its listeners and is attached to the view, then receives the
        // same GroupInfo instance the view gets.
        GroupChatPresenter chatPresenter = new GroupChatPresenter();
        chatPresenter.initListener();
        chatView.setPresenter(chatPresenter);

        chatPresenter.setGroupInfo(groupInfo);
        chatView.setChatInfo(groupInfo);

        // The title bar is hidden, and the capture and video record actions are disabled in the
        // input area.
        chatView.getTitleBar().setVisibility(View.GONE);
        InputView inputView = chatView.getInputLayout();
        inputView.disableCaptureAction(true);
        inputView.disableVideoRecordAction(true);

        MessageRecyclerView messageRecyclerView = chatView.getMessageLayout();
        // Avatar size and radius, name visibility, fonts, bubbles and time-label styling for the
        // message list.
        messageRecyclerView.setAvatarRadius(50);
        messageRecyclerView.setAvatarSize(new int[]{44, 44});
        messageRecyclerView.setLeftIconVisibility(View.VISIBLE);
        messageRecyclerView.setLeftNameVisibility(View.VISIBLE);
        messageRecyclerView.setRightNameVisibility(View.INVISIBLE);
        messageRecyclerView.setRightChatContentFontColor(GeneralUtils.getColors(R.color.white));
        messageRecyclerView.setLeftChatContentFontColor(GeneralUtils.getColors(R.color.black_000832));
        messageRecyclerView.setLeftBubble(GeneralUtils.getDrawables(R.drawable.bg_radius10_white_no_top_left));
        messageRecyclerView.setRightBubble(GeneralUtils.getDrawables(R.drawable.bg_radius10_mainblue_no_top_right));
        //气泡背景
        messageRecyclerView.setChatTimeBubble(GeneralUtils.getDrawables(R.drawable.bg_radius5_gray_d1d2d8));
        //气泡文字颜色
        messageRecyclerView.setChatTimeFontColor(GeneralUtils.getColors(R.color.white));
        //气泡文字颜色大小
        messageRecyclerView.setChatTimeFontSize(12);
        //Name字体大小
        messageRecyclerView.setNameFontSize(13);
        //Name字体颜色
        messageRecyclerView.setNameFontColor(GeneralUtils.getColors(R.color.gray_9294A0));

        // Message list callbacks. A plain tap on a message is only logged.
        messageRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onMessageClick(View view, int position, TUIMessageBean messageInfo) {
                LogUtil.i("onMessageClick");
            }

            @Override
            public void onMessageLongClick(View view, int position, TUIMessageBean messageInfo) {
                LogUtil.i("onMessageLongClick");
                // Custom-type messages never get a menu. All other types get the full menu, with
                // isAccept set to false.
                if (messageInfo.getMsgType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                    showMessageMenu(messageInfo, false);
                }
            }

            @Override
            public void onReEditRevokeMessage(View view, int position, TUIMessageBean messageInfo) {
                if (messageInfo == null) {
                    return;
                }
                // For a revoked text message, the original text is appended back into the input
                // box for re-editing. Other types are ignored.
                if (messageInfo.getMsgType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    chatView.getInputLayout().appendText(messageInfo.getV2TIMMessage().getTextElem().getText());
                }
            }

            @Override
            public void onTextSelected(View view, int position, TUIMessageBean messageInfo) {
                if (messageInfo.getMsgType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                    showMessageMenu(messageInfo, false);
                }
            }

            @Override
            public void onUserIconClick(View view, int position, TUIMessageBean messageInfo) {
                LogUtil.i("onUserIconClick：" + messageInfo.getSender());
                // Opens the sender's home page along with the current user's ID from SettingUtil.
                OtherPeopleHomePageActivity.start(context, messageInfo.getSender(), SettingUtil.getUserId());
            }

            @Override
            public void onUserIconLongClick(View view, int position, TUIMessageBean messageInfo) {
                // A long press on one's own avatar does nothing.
                if (messageInfo.isSelf()) {
                    return;
                }
                showAvatarMenu(messageInfo);
            }
        });
        // The input's start-activity hook opens the member picker. Its result arrives in
        // onActivityResult with request code 1.
        chatView.getInputLayout().setStartActivityListener(() -> openMemberSelect());
        // Replaces the conversation ID from the arguments with one derived from groupId as a group
        // conversation.
        conversationId = TUIChatUtils.getConversationIdByUserId(groupId, true);
        // The draft is restored only when its text is non-empty, and the conversation's @ info
        // list is copied into groupInfo. Lookup errors are ignored.
        if (!TextUtils.isEmpty(conversationId)) {
            V2TIMManager.getConversationManager().getConversation(conversationId, new V2TIMValueCallback<V2TIMConversation>() {
                @Override
                public void onSuccess(V2TIMConversation v2TIMConversation) {
                    if (!StringUtils.isEmpty(v2TIMConversation.getDraftText())) {
                        DraftInfo draft = new DraftInfo();
                        draft.setDraftText(v2TIMConversation.getDraftText());
                        draft.setDraftTime(v2TIMConversation.getDraftTimestamp());

                        chatView.getInputLayout().setDraftInfo(draft);
                    }
                    if (groupInfo != null) {
                        groupInfo.setAtInfoList(v2TIMConversation.getGroupAtInfoList());
                    }
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }
    }

    private void openMemberSelect() {
        // Request code 1 must match the case handled in onActivityResult.
        Intent intent = new Intent(context, GroupMemberSelectActivity.class);
        intent.putExtra("groupId", groupId);
        startActivityForResult(intent, 1);
    }

    /**
     * 创建群聊会话界面实例
     */
    public static GroupConversationFragment newInstance(String id, String groupName, String conversationId) {
        // Stores the three values under the same keys that onCreate reads back.
        GroupConversationFragment fragment = new GroupConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", id);
        bundle.putString("groupName", groupName);
        bundle.putString("conversationID", conversationId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取消息弹出菜单
     */
    private void showMessageMenu(final TUIMessageBean messageBean, boolean isAccept) {
        // Each menu row is a map holding the display text and an action id, and
        // handleMessageMenuAction dispatches on that id.
        int msgType = messageBean.getMsgType();
        ArrayList menuList = new ArrayList<>();
        // With isAccept true, which comes from MessageLongClickEvent, the menu offers only delete
        // and report.
        if (isAccept) {
            menuList.add(MapUtils.newHashMap(new Pair<>("content", "删除消息"), new Pair<>("id", "1")));
            menuList.add(MapUtils.newHashMap(new Pair<>("content", "举报"), new Pair<>("id", "2")));
        } else {
            // Copy appears only for types other than file, image and video, and save only for
            // those three, so the two never appear together. For example, a text gives copy,
            // delete, quote, reply and report, while an image gives delete, save, quote, reply and
            // report.
            if (msgType != V2TIMMessage.V2TIM_ELEM_TYPE_FILE && msgType != V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE && msgType != V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                menuList.add(MapUtils.newHashMap(new Pair<>("content", "复制消息"), new Pair<>("id", "0")));
            }
            menuList.add(MapUtils.newHashMap(new Pair<>("content", "删除消息"), new Pair<>("id", "1")));
            if (msgType == V2TIMMessage.V2TIM_ELEM_TYPE_FILE || msgType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE || msgType == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                menuList.add(MapUtils.newHashMap(new Pair<>("content", "保存文件"), new Pair<>("id", "5")));
            }
            menuList.add(MapUtils.newHashMap(new Pair<>("content", "引用消息"), new Pair<>("id", "6")));
            menuList.add(MapUtils.newHashMap(new Pair<>("content", "回复消息"), new Pair<>("id", "7")));
            menuList.add(MapUtils.newHashMap(new Pair<>("content", "举报"), new Pair<>("id", "2")));
        }

        // Revoke is added only for the user's own messages, comparing the current time in seconds
        // with the message time. A message at 1000 shows revoke at 1029 (29 < 30) but not at 1030.
        long time = messageBean.getMessageTime();
        // 自己发送且未超过30秒的消息可撤回
        if (new Date().getTime() / 1000 - time < 30 && messageBean.isSelf()) {
            menuList.add(MapUtils.newHashMap(new Pair<>("content", "撤回"), new Pair<>("id", "3")));
        }
        GroupMessageDialog.Builder builder = new GroupMessageDialog.Builder(context);
        builder.setListData(menuList);
        final GroupMessageDialog messageDialog = builder.create();
        // Only text messages supply text for copying; for any other type the captured content is
        // an empty string.
        String content = "";
        if (messageBean.getMsgType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            content = messageBean.getV2TIMMessage().getTextElem().getText();
        }
        final String finalContent = content;
        // The listener is set after create() and captures the dialog so the handler can dismiss
        // it.
        builder.setListListener((id, position) -> handleMessageMenuAction(finalContent, messageBean, messageDialog, id, position));
        // The dialog is shown only while the host Activity is neither destroyed nor finishing.
        if (!((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
            messageDialog.show();
            // A width of 400 is applied after show(). Any exception, such as a null window, is
            // printed, and the dialog keeps its default size.
            try {
                WindowManager.LayoutParams lp = messageDialog.getWindow().getAttributes();
                lp.width = 400; // 宽度
                messageDialog.getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the id string set in showMessageMenu. The dialog is dismissed after every id,
     * including ids that match no branch.
     */
    private void handleMessageMenuAction(String finalContent, TUIMessageBean messageBean, GroupMessageDialog messageDialog, String id, int position) {
        if ("0".equals(id)) {
            ClipboardUtils.copyText(finalContent);
            ToastUtil.show("已复制消息");
        } else if ("1".equals(id)) {
            List<V2TIMMessage> messageList = new ArrayList<>();
            messageList.add(messageBean.getV2TIMMessage());
            // The SDK deletes the message, and DeleteMessageCallback removes its row from the list
            // only on success.
            V2TIMManager.getMessageManager().deleteMessages(messageList, new DeleteMessageCallback(this, messageBean));
        } else if ("2".equals(id)) {
            GeneralUtils.toReport(getContext(), messageBean);
        } else if ("3".equals(id)) {
            // The revoke request is sent with no callback, so its outcome is not handled here.
            V2TIMManager.getMessageManager().revokeMessage(messageBean.getV2TIMMessage(), null);
        } else if ("5".equals(id)) {
            checkPermissionAndSave(messageBean);
        } else if ("6".equals(id)) {
            ReplyPreviewBean previewBean = ChatMessageBuilder.buildReplyPreviewBean(messageBean);
            // Quote clears the root message ID on the preview, while reply (id 7) keeps it. Both
            // show the preview in the input area.
            previewBean.setMessageRootID(null);
            chatView.getInputLayout().showReplyPreview(previewBean);
        } else if ("7".equals(id)) {
            ReplyPreviewBean replyPreviewBean = ChatMessageBuilder.buildReplyPreviewBean(messageBean);
            chatView.getInputLayout().showReplyPreview(replyPreviewBean);
        }
        messageDialog.dismiss();
    }

    /**
     * 获取头像弹出菜单
     */
    private void showAvatarMenu(TUIMessageBean messageBean) {
        // Three rows, handled by handleAvatarMenuAction: view profile, @ mention and private
        // message.
        ArrayList data = new ArrayList<>();
        data.add(MapUtils.newHashMap(new Pair<>("content", "查看资料"), new Pair<>("id", "1")));
        data.add(MapUtils.newHashMap(new Pair<>("content", "@TA"), new Pair<>("id", "2")));
        data.add(MapUtils.newHashMap(new Pair<>("content", "私信"), new Pair<>("id", "3")));

        GroupMessageDialog.Builder builder = new GroupMessageDialog.Builder(context);
        builder.setListData(data);
        final GroupMessageDialog messageDialog = builder.create();

        // The display name falls back from the group name card to the nickname, then to the sender
        // ID.
        String name = null;
        if (!TextUtils.isEmpty(messageBean.getNameCard())) {
            name = messageBean.getNameCard();
        } else if (!TextUtils.isEmpty(messageBean.getNickName())) {
            name = messageBean.getNickName();
        } else {
            name = messageBean.getSender();
        }
        final String nickname = name;
        builder.setListListener((id, position) ->
                handleAvatarMenuAction(messageBean, nickname, messageDialog, id, position)
        );
        if (!((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
            messageDialog.show();
            try {
                WindowManager.LayoutParams lp = messageDialog.getWindow().getAttributes();
                lp.width = 400;
                messageDialog.getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleAvatarMenuAction(TUIMessageBean messageBean, String nickname, GroupMessageDialog messageDialog, String id, int position) {
        if ("1".equals(id)) {
            OtherPeopleHomePageActivity.start(context, messageBean.getSender(), SettingUtil.getUserId());
        } else if ("2".equals(id)) {
            // An @ marker is appended first, then the name and user ID pair is inserted as a
            // mention.
            chatView.getInputLayout().appendAtText();
            chatView.getInputLayout().updateInputText(CollectionUtils.newArrayList(new String[]{nickname}), CollectionUtils.newArrayList(new String[]{messageBean.getSender()}));
        } else if ("3".equals(id)) {
            // The name is worked out again with the same precedence before a one-to-one chat with
            // the sender is opened.
            if (!TextUtils.isEmpty(messageBean.getNameCard())) {
                nickname = messageBean.getNameCard();
            } else if (!TextUtils.isEmpty(messageBean.getNickName())) {
                nickname = messageBean.getNickName();
            } else {
                nickname = messageBean.getSender();
            }
            UserConversationActivity.start(context, messageBean.getSender(), nickname);
        }
        messageDialog.dismiss();
    }

    /**
     * Runs on the main thread. Only group messages open the reduced delete-and-report menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageLongClickEvent event) {
        if (event != null && event.getMessage().isGroup()) {
            showMessageMenu(event.getMessage(), true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 3 from the member picker inserts the chosen member's name card
                // and user ID as a mention.
                if (resultCode == 3) {
                    String userID = data.getStringExtra("user_id_select");
                    String showName = data.getStringExtra("user_namecard_select");
                    chatView.getInputLayout().updateInputText(CollectionUtils.newArrayList(new String[]{showName}), CollectionUtils.newArrayList(new String[]{userID}));
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        // Exits the chat only when the view was created, because chatView stays null otherwise.
        super.onDestroy();
        if (chatView != null) {
            chatView.exitChat();
        }
    }

    @Override
    public void onPause() {
        // Saves the input draft and tells the presenter the chat is hidden. onResume sets it back
        // to shown.
        super.onPause();
        if (chatView != null) {
            if (chatView.getInputLayout() != null) {
                chatView.getInputLayout().setDraft();
            }
            if (chatView != null && chatView.getPresenter() != null) {
                chatView.getPresenter().setChatFragmentShow(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatView != null && chatView.getPresenter() != null) {
            chatView.getPresenter().setChatFragmentShow(true);
        }
    }

    /**
     * Package-level access to the private chatView for DeleteMessageCallback. It is null until
     * onCreateView has run.
     */
    static ChatView getChatView(GroupConversationFragment fragment) {
        return fragment.chatView;
    }
}
