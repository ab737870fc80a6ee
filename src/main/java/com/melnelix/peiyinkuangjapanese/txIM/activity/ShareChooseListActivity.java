/*
 * Lets the user pick where to share a message or a music item. On create it reads the share
 * extras, asks the IM SDK for the conversation list and, when group sharing is on, also posts for
 * the user's groups. Both results come back through one main-thread handler. Conversations are
 * turned into maps and raise dataLoaded, while the group reply waits up to about three seconds for
 * that flag. setAdapter then merges local conversations first and groups after into one list, and
 * tells the adapter how many leading entries are local.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.ShareChooseListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import im.ConversationListCallback;

public class ShareChooseListActivity extends BaseWhiteStatusActivity {
    private boolean shareGroup;
    private String musicId;
    private String messageContent;
    private RecyclerView recyclerView;
    private ShareChooseListAdapter adapter;
    private ConversationListCallback conversationCallback;
    private boolean dataLoaded = false;
    /**
     * The merged list handed to the adapter; setAdapter clears and refills this same object each
     * time.
     */
    private List<Map> remoteList=new ArrayList<>();
    /**
     * Converted conversations; set to null if conversion fails, which setAdapter reads as having
     * no local entries.
     */
    private List<Map> localConversations=new ArrayList<>();

    /**
     * What 1 is the code given to HttpUtil for the group reply and 2 the code given to
     * ConversationListCallback; 0 builds the list with no groups.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    setAdapter(null);
                    break;
                case 1:
                    setData(msg.obj.toString());
                    break;
                case 2:
                    // V2TIM 会话列表回调
                    onConversationsLoaded((List<V2TIMConversation>) msg.obj, msg.arg1);
                    break;
            }
        }
    };

    private void loadConversations() {
        dataLoaded = false;
        conversationCallback = new ConversationListCallback(handler, 2, 2);
        // Asks for up to 500 conversations from offset 0; the callback is built with this handler
        // and code 2, matching case 2 above.
        V2TIMManager.getConversationManager().getConversationList(0L, 500, conversationCallback);
    }

    private void onConversationsLoaded(List<V2TIMConversation> conversations, int retryCount) {
        // An arg1 of 1 ends loading with no entries added, as does a null list; either way the
        // flag is raised so the polling in waitThenSetAdapter can stop.
        if (retryCount == 1) {
            dataLoaded = true;
            return;
        }
        if (conversations == null) {
            dataLoaded = true;
            return;
        }
        try {
            if (!conversations.isEmpty()) {
                if (localConversations == null) {
                    localConversations = new ArrayList<>();
                }
                for (V2TIMConversation conversation : conversations) {
                    Map<String, String> map = new HashMap<>();
                    map.put("groupName", conversation.getShowName());
                    map.put("groupId", conversation.getGroupID());
                    // The media host prefix is cut from the avatar URL, leaving a path, and a
                    // missing avatar becomes an empty string.
                    map.put("groupPath", conversation.getFaceUrl() == null ? ""
                            : conversation.getFaceUrl().toString().replace("https://media.app.example", ""));
                    localConversations.add(map);
                }
            }
        } catch (Exception e) {
            // Any exception drops the whole local list, including entries already added, so only
            // groups are shown.
            e.printStackTrace();
            localConversations = null;
        }
        dataLoaded = true;
    }

    private void getJumpData(){
        Intent intent=getIntent();
        if (intent!=null){
            // Keys match those written by createShareIntent and createShareMusicIntent; without
            // the extras group sharing is off and musicId and messageContent stay null.
            shareGroup=intent.getBooleanExtra("isShareGroup",false);
            musicId=intent.getStringExtra("musicId");
            messageContent=intent.getStringExtra("MessageContent");
        }
    }

    private void loadGroups(){
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(js.toJson(), "https://api.app.example/api/app/v1/group/myGroups", handler, 1, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts polling ticks in waitThenSetAdapter and is reset on each call.
     */
    private int retryCount = 0;
    /**
     * If conversations are not in yet, it checks once a second; for example, still unloaded at 1 s
     * and 2 s, the third tick at 3 s builds the list anyway with whatever local entries exist.
     */
    private void waitThenSetAdapter(final List<Map> groups) {
        if (dataLoaded) {
            setAdapter(groups);
        } else {
            retryCount = 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryCount++;
                    if (dataLoaded) {
                        setAdapter(groups);
                    } else if (retryCount >= 3) {
                        setAdapter(groups);
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
    }

    private void setAdapter(List<Map> groups){
        remoteList.clear();
        if (localConversations != null) {
            // Local entries go in at index 0 so they come before the groups, and the adapter
            // learns their count to tell the two parts apart.
            remoteList.addAll(0, localConversations);
            if (adapter != null) {
                adapter.setHasLocal(true);
                adapter.setLocalData(localConversations.size());
            }
        }
        if (groups != null) {
            remoteList.addAll(groups);
        }
        if (adapter == null) {
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            adapter=new ShareChooseListAdapter(this,remoteList,shareGroup,messageContent,musicId);
            // A new adapter gets the local count, but setHasLocal is called only on the
            // existing-adapter path above.
            if (localConversations != null) {
                adapter.setLocalData(localConversations.size());
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }else {
            adapter.setmData(remoteList);
        }
    }

    private void setData(String json){
        JsonStore jsonStore = new JsonStore(json);
        if (!JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this,R.string.data_load_error);
            return;
        }
        // A missing group list becomes empty, so local conversations still show.
        waitThenSetAdapter(jsonStore.getOutList() != null ? jsonStore.getOutList() : new ArrayList<Map>());
    }

    private void setView() {
        recyclerView=findViewById(R.id.rcv);
        ((TextView)findViewById(R.id.titleTt)).setText("选择分享");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_choose_list);
        getJumpData();
        setView();
        loadConversations();
        // Without group sharing, only the conversation query runs here.
        if (shareGroup){
            loadGroups();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's reference to the callback.
        conversationCallback = null;
    }

    public static Intent createShareIntent(Context context, boolean isShareGroup, String messageContent) {
        Intent intent = new Intent(context, ShareChooseListActivity.class);
        intent.putExtra("isShareGroup", isShareGroup);
        intent.putExtra("MessageContent", messageContent);
        return intent;
    }

    public static Intent createShareMusicIntent(Context context, boolean isShareGroup, String messageContent, String musicId) {
        Intent intent = new Intent(context, ShareChooseListActivity.class);
        intent.putExtra("isShareGroup", isShareGroup);
        intent.putExtra("MessageContent", messageContent);
        intent.putExtra("musicId", musicId);
        return intent;
    }
}
