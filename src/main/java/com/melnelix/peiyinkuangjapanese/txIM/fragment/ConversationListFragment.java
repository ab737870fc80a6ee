/*
 * Shows the user's IM conversation list, or a not-logged-in overlay that opens a login popup when
 * tapped. onCreateView sets the overlay from the stored token, starts an IM SDK login if a token
 * exists, and schedules list setup 1.5 s later on a main-thread handler. That setup attaches a
 * presenter, click handlers that open a single or group chat activity, long-click handlers that
 * show a pin/delete popup, and an adapter observer that toggles the empty view. LoginEvent posts
 * either a reload or a clear of the list, and onDestroy removes the pending init task, the popup
 * timer, the observer and the item listeners.
 */
package com.melnelix.peiyinkuangjapanese.txIM.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.component.action.PopActionClickListener;
import com.tencent.qcloud.tuicore.component.action.PopDialogAdapter;
import com.tencent.qcloud.tuicore.component.action.PopMenuAction;
import com.tencent.qcloud.tuicore.util.PopWindowUtil;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListAdapter;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.UserConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMUserHelpers;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息界面Fragment
 */
@BindEventBus
public class ConversationListFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private FrameLayout noLoginLayout;
    private ConversationLayout conversationLayout;
    private View emptyDataView;

    /**
     * Kept so onDestroy can unregister it; it stays null if the adapter was missing when the list
     * was set up.
     */
    private RecyclerView.AdapterDataObserver dataObserver;


    /**
     * Rebuilt in place on every long press; the popup's item click reads it by row index.
     */
    private List<PopMenuAction> menuActions = new ArrayList<>();
    private PopupWindow popupWindow; // pop窗口
    private ListView popMenuList; // pop窗口样式
    private PopDialogAdapter popDialogAdapter; // pop窗口内容适配器
    /**
     * Non-null only while an auto-dismiss is pending.
     */
    private Runnable dismissRunnable; // pop自动消失任务
    /**
     * Kept so onDestroy can cancel the delayed list setup if it has not run yet.
     */
    private Runnable initListRunnable;

    /**
     * Inflates the popup menu, fixes the pin label to the conversation's current state, and shows
     * it at (x, y), truncated to int. It returns without showing anything when there are no
     * actions.
     */
    private void showPopMenu(int position, ConversationInfo conversationInfo, float x, float y) {
        if (menuActions == null || menuActions.size() == 0) {
            return;
        }
        View itemPop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        popMenuList = itemPop.findViewById(R.id.pop_menu_list);
        popMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menucli, long id) {
                // The row index matches menuActions because that same list is the adapter's data
                // source.
                PopMenuAction menuAction = menuActions.get(menucli);
                if (menuAction.getActionClickListener() != null) {
                    menuAction.getActionClickListener().onActionClick(position, conversationInfo);
                }
                // Dismissing fires the dismiss listener, which cancels the pending auto-dismiss.
                popupWindow.dismiss();
            }
        });

        // Renames the pin entry to match the pin state. A pinned conversation shows the
        // quit_chat_top text, and an unpinned one shows chat_top.
        for (int i = 0; i < menuActions.size(); i++) {
            PopMenuAction action = menuActions.get(i);
            if (conversationInfo.isTop()) {
                if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                    action.setActionName(getResources().getString(R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                    action.setActionName(getResources().getString(R.string.chat_top));
                }
            }
        }

        popDialogAdapter = new PopDialogAdapter();
        popMenuList.setAdapter(popDialogAdapter);
        popDialogAdapter.setDataSource(menuActions);
        popupWindow = PopWindowUtil.popupWindow(itemPop, rootView, (int) x, (int) y);
        // Every way of closing the popup clears the timer, so a later timeout never runs against a
        // stale popup.
        popupWindow.setOnDismissListener(() -> cancelAutoDismiss());
        // The dismiss task goes on the main-thread handler and closes the popup after 10000 ms.
        dismissRunnable = this::dismissPopWindow;
        //十秒过后自动消失
        OkHttpUtils.getInstance().getPostMainThread().postDelayed(dismissRunnable, 10000);
    }

    /**
     * Rebuilds the actions for this conversation and places the popup below the row's top. For a
     * system user the offset is the full height, otherwise half of it; a row at y=200 with height
     * 80 gives 280 or 240.
     */
    private void showItemPopMenu(View itemView, int position, ConversationInfo conversationInfo) {
        boolean isSystemUser = TIMUserHelpers.isSystemUser(conversationInfo.getId());
        buildPopMenuActions(isSystemUser);
        float x = itemView.getX();
        float y = itemView.getY();
        float viewHeight = itemView.getHeight();
        showPopMenu(position, conversationInfo, x, y + (isSystemUser ? viewHeight : viewHeight / 2));
    }

    /**
     * 取消Pop自动消失
     */
    private void cancelAutoDismiss() {
        // The null check turns repeated calls into no-ops, because the reference is cleared after
        // removal.
        if (dismissRunnable != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
    }

    /**
     * 关闭Pop
     */
    private void dismissPopWindow() {
        LogUtil.i("准备关闭弹框");
        // Runs from the timer; the dismiss listener then clears dismissRunnable.
        popupWindow.dismiss();
    }

    private void initView() {
        updateLoginView();
        conversationLayout = rootView.findViewById(R.id.conversation_layout);
    }

    /**
     * 初始化会话列表
     */
    private void initConversationList() {
        // Attaches a new presenter, applies the default layout, and sets the item handlers, text
        // sizes and avatar radius on the list.
        ConversationPresenter presenter = new ConversationPresenter();
        presenter.setConversationListener();
        conversationLayout.setPresenter(presenter);
        conversationLayout.initDefault();
        ConversationListLayout listLayout = conversationLayout.getConversationList();
        listLayout.setOnItemClickListener((view, position, conversationInfo) -> onConversationClick(view, position, conversationInfo));//单击事件
        // The long-click callback gives no position, so the handler looks it up from the adapter.
        listLayout.setOnItemLongClickListener((view, conversationInfo) -> onConversationLongClick(listLayout, view, conversationInfo));//长按事件
        listLayout.setItemTopTextSize(15);
        listLayout.setItemBottomTextSize(13);
        listLayout.setItemDateTextSize(10);
        listLayout.setItemAvatarRadius(DensityUtil.dip2px(50));

        // Without an adapter at this point, no observer is registered and the empty view is not
        // updated by data changes.
        if (listLayout.getAdapter() != null) {
            // Full changes, range changes, insertions and removals re-check the empty view here.
            dataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    refreshEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    refreshEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    refreshEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    refreshEmptyState();
                }
            };
            listLayout.getAdapter().registerAdapterDataObserver(dataObserver);//对会话数据的变化还需要监听
        }
    }

    /**
     * The pin action is always first, and delete is added only for non-system users, so a system
     * user's menu has one entry. Items are built in a local list and then copied into the field,
     * so the field keeps the same instance.
     */
    private void buildPopMenuActions(boolean isSystemUser) {
        List<PopMenuAction> menuActions = new ArrayList<>();
        PopMenuAction pinAction = new PopMenuAction();
        pinAction.setActionName(getResources().getString(R.string.chat_top));
        pinAction.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                ConversationInfo conversation = (ConversationInfo) data;
                // A null callback is passed, so the result of pinning is not observed here.
                conversationLayout.setConversationTop(conversation, null);
            }
        });
        menuActions.add(pinAction);
        if (!isSystemUser) {
            PopMenuAction delete = new PopMenuAction();
            delete.setActionClickListener((position, data) -> deleteConversation(position, data));
            delete.setActionName(getResources().getString(R.string.chat_delete));
            menuActions.add(delete);
        }
        this.menuActions.clear();
        this.menuActions.addAll(menuActions);
    }

    /**
     * 加载消息列表
     */
    private void loadConversations() {
        // The null check skips loading when the list layout is not available.
        ConversationListLayout listLayout = conversationLayout.getConversationList();
        if (listLayout != null) {
            listLayout.loadConversation(0);
        }
    }

    /**
     * 重新加载消息列表
     */
    private void refreshConversations() {
        // Clears the held conversations, then asks the adapter to redraw so old rows do not stay
        // on screen.
        ConversationListLayout listLayout = conversationLayout.getConversationList();
        if (listLayout != null) {
            listLayout.clearConversationLists();
            if (listLayout.getAdapter() != null) {
                listLayout.getAdapter().onViewNeedRefresh();
            }
        }
    }

    private void onConversationClick(View view, int position, ConversationInfo conversationInfo) {
        // Group conversations also pass the conversation id to the group screen; all others open
        // the one-to-one screen with id and title.
        int type = conversationInfo.isGroup() ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C;
        if (type == V2TIMConversation.V2TIM_C2C) {
            UserConversationActivity.start(getContext(), conversationInfo.getId(), conversationInfo.getTitle());
        } else {
            GroupConversationActivity.start(getContext(), conversationInfo.getId(), conversationInfo.getTitle(), conversationInfo.getConversationId());
        }
    }

    private void onConversationLongClick(ConversationListLayout listLayout, View view, ConversationInfo conversationInfo) {
        if (listLayout.getAdapter() != null) {
            showItemPopMenu(view, listLayout.getAdapter().getIndexInAdapter(conversationInfo), conversationInfo);
        }
    }

    private void deleteConversation(int position, Object data) {
        ConversationInfo conversation = (ConversationInfo) data;
        conversationLayout.deleteConversation(conversation);
    }

    private void setListener() {
        noLoginLayout.setOnClickListener(this);
    }

    /**
     * Attaches an empty argument bundle; no arguments are read back in this class.
     */
    public static ConversationListFragment newInstance() {
        ConversationListFragment fragment = new ConversationListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void loginTIM() {
        UserInfo userInfo = SettingUtil.getUserInfo(getContext());
        // Logs in only when a token is stored and the SDK reports a logged-out status, which
        // avoids a second login. Success and failure are only logged.
        if (!TextUtils.isEmpty(userInfo.getUserToken()) && V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGOUT) {
            LogUtil.i("登录TIM");
            V2TIMManager.getInstance().login(userInfo.getUserId(), userInfo.getUserSig(), new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.i("登录TIM成功");
                }

                @Override
                public void onError(int code, String desc) {
                    LogUtil.i("登录TIM失败:" + code + ";" + desc);
                }
            });
        }
    }

    private void toLogin() {
        // A detached fragment has no activity to host the popup.
        if (getActivity() == null) {
            return;
        }
        new LoginPopupWindow(getActivity()).show(noLoginLayout);
    }

    private void updateEmptyView(int dataCnt) {
        // A count of zero or less shows the empty view. The checks only switch between GONE and
        // VISIBLE, so an INVISIBLE view is left unchanged.
        if (dataCnt <= 0) {
            if (emptyDataView.getVisibility() == View.GONE) {
                emptyDataView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyDataView.getVisibility() == View.VISIBLE) {
                emptyDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新界面展示
     */
    private void refreshEmptyState() {
        // Called from every observer callback, so the empty view follows the adapter's current
        // data count.
        ConversationListAdapter consvAdapter = conversationLayout.getConversationList().getAdapter();
        if (consvAdapter != null) {
            updateEmptyView(consvAdapter.getDataCount());
        }
    }

    private void updateLoginView() {
        // An empty stored token shows the overlay that hides the list and routes taps to login.
        if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
            noLoginLayout.setVisibility(View.VISIBLE);
        } else {
            noLoginLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        // These views must be found before initView, because updateLoginView and setListener use
        // noLoginLayout.
        emptyDataView = rootView.findViewById(R.id.ll_do_data);
        noLoginLayout = rootView.findViewById(R.id.fl_no_login);
        initView();
        setListener();
        //初始化会话列表
        initListRunnable = () -> initConversationList();
        // List setup runs 1500 ms later instead of inline; the runnable is kept so onDestroy can
        // remove it.
        OkHttpUtils.getInstance().getPostMainThread().postDelayed(initListRunnable, 1500);
        loginTIM();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending setup keeps it from running after the fragment is destroyed.
        if (initListRunnable != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(initListRunnable);
            initListRunnable = null;
        }
        cancelAutoDismiss();
        if (dataObserver != null) {
            // The same observer instance that was registered must be passed to unregister it.
            ConversationListAdapter consvAdapter = (ConversationListAdapter) conversationLayout.getConversationList().getAdapter();
            if (consvAdapter != null) {
                consvAdapter.unregisterAdapterDataObserver(dataObserver);
            }
            dataObserver = null;
        }

        // Clearing the item listeners drops the lambdas that point back into this fragment; this
        // happens only when the adapter exists.
        if (conversationLayout.getConversationList() != null) {
            if (conversationLayout.getConversationList().getAdapter() != null) {
                conversationLayout.getConversationList().setOnItemClickListener(null);
                conversationLayout.getConversationList().setOnItemLongClickListener(null);
            }
        }
    }

    /**
     * 登录注册事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(LoginEvent event) {
        updateLoginView();
        // Type 0 posts a list load 1000 ms later; any other type clears the list on the UI thread.
        // The overlay is updated first in both cases.
        if (event.getType() == 0) {
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(() -> loadConversations(), 1000);
        } else {
            ThreadUtils.runOnUiThread(() -> refreshConversations());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the not-logged-in overlay is registered with this listener.
        switch (v.getId()) {
            case R.id.fl_no_login:
                toLogin();
                break;
        }
    }

}
