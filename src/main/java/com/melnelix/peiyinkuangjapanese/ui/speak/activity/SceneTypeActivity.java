/*
 * Loads the list of scene categories for the language id passed in the launch intent and shows it
 * in a RecyclerView, with a loading overlay on top until a result arrives. onCreate reads the
 * extra, builds the overlay and title bar, wires the listeners and sends one POST. The reply comes
 * back through the handler, which picks setData, a network-error toast or NetRequestFailManager by
 * message code. loadingView is shared by setView, setData and stopPageLoading; stopPageLoading
 * sets it to null, which marks the overlay as gone for every later check.
 */
package com.melnelix.peiyinkuangjapanese.ui.speak.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.ui.speak.adapter.SceneTypeAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import app.store.JsonStore;

/**
 * @description:场景选择
 */
public class SceneTypeActivity extends BaseWhiteStatusActivity {
    //跳转携带数据
    private String languageId;
    /**
     * Extra key used by both getJumpIntent and getJumpData, so callers should build the intent
     * with getJumpIntent for languageId to arrive.
     */
    private static final String LANGUAGE_ID = "languageId";
    private RecyclerView rcv;
    private PageLoadingView loadingView;
    private RelativeLayout rlCollect;
    /**
     * Message code handed to HttpUtil with the request; the handler treats a message with this
     * code as the successful reply body.
     */
    private static final int TONGUE_SCENE = 1;
    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity. Codes:
     * TONGUE_SCENE carries the reply text in obj, 0 is a network failure with an optional cause in
     * obj, and -1 passes arg1 with the overlay to NetRequestFailManager.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case TONGUE_SCENE:
                    setData(msg.obj.toString());
                    break;
                case 0:
                    if(msg.obj != null){
                        LogUtil.e("failure=" + msg.obj.toString());
                    }
                    ToastUtil.show(SceneTypeActivity.this,R.string.network_error);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_type);
        // Must run before sendRequest, which puts languageId into the request body.
        getJumpData();
        setView();
        // Runs after setView because it attaches listeners to rlCollect and loadingView, which
        // setView creates.
        setListener();
        sendRequest();
    }

    private void getJumpData(){
        languageId = getIntent().getStringExtra(LANGUAGE_ID);
    }

    public static Intent getJumpIntent(Context context,String languageId){
        Intent intent = new Intent(context,SceneTypeActivity.class);
        intent.putExtra(LANGUAGE_ID,languageId);
        return intent;
    }

    private void setView(){
        // The overlay sits in fl_parent above the list until stopPageLoading removes it.
        loadingView = new PageLoadingView(this);//创建异常页面显示view对象
        loadingView.startLoading();
        FrameLayout parentView = findViewById(R.id.fl_parent);
        parentView.addView(loadingView);

        TextView title = findViewById(R.id.titleTt);
        title.setText("选择类别");
        rcv = findViewById(R.id.rcv);
        rlCollect = findViewById(R.id.rl_btn);
        ImageView collect = new ImageView(this);
        collect.setImageResource(R.mipmap.icon_collect_dub_detail);
        rlCollect.addView(collect);
    }

    private void setListener(){
        rlCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id is treated as logged out: a login popup anchored to the tapped
                // view is shown instead of the collection screen.
                String userId = SettingUtil.getUserInfo(getApplicationContext()).getUserId();
                if(!TextUtils.isEmpty(userId)){
                    startActivity(MyCollectActivity.getJumpIntent(SceneTypeActivity.this,2));
                }else{
                    new LoginPopupWindow(SceneTypeActivity.this).show(v);
                }
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Reload sends the same request again and reuses the same handler path.
                sendRequest();
            }
        });
    }

    /**
     * Any exception while building or sending is printed and swallowed, so the overlay stays in
     * its loading state.
     */
    private void sendRequest(){
        try {
            JsonStore js =new JsonStore();
            js.putPojo("languageId",languageId);
            HttpUtil.sendPost(js.toJson(), "https://api.dubbing.example/api/app/speak/tongueScene",handler,TONGUE_SCENE,true,getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes: rtCode code0000 with items binds the list and removes the overlay; code0000
     * with a null or empty list keeps the overlay and switches it to its no-content view; any
     * other code shows a toast and removes the overlay.
     */
    private void setData(String s){
        JsonStore js = new JsonStore(s);
        if(JsonStore.code0000.equals(js.getRtCode())){
            List list = js.getOutList();
            if(list!=null && list.size()!=0){
                stopPageLoading();
                SceneTypeAdapter sceneTypeAdapter = new SceneTypeAdapter(this,list);
                rcv.setLayoutManager(new LinearLayoutManager(this));
                rcv.setHasFixedSize(true);
                rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 14), true, true));
                rcv.setAdapter(sceneTypeAdapter);
            }else {
                // loadingView is null once stopPageLoading has run, hence the check.
                if(loadingView != null){
                    loadingView.showNoContentView(true,-1,"");
                }
            }
        }else{
            ToastUtil.show(this, R.string.data_load_error);
            stopPageLoading();
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // Only the first call does any work, because loadingView is set to null at the end.
        if(loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parentView = findViewById(R.id.fl_parent);
            parentView.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
}
