/*
 * Shows a competition's winning dubbing works, split into up to three selectable groups. onCreate
 * reads the competition id from the intent, builds the list with a loading overlay on top, then
 * posts a winners request whose reply comes back through the handler. The handler removes the
 * overlay and passes the response text to setData, which keeps the group list in groups, fills the
 * group tabs and shows the first group's winners. Tapping another tab marks it selected and swaps
 * the adapter's data to that group's winners list, read from the shared groups field.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionAwardWorkRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

public class CompetitionAwardDubWorkActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Message what code for the winners reply; the handler treats what 0 as a network error.
     */
    private static final int GET_WINNERS = 1;

    private RecyclerView rcv;
    private FrameLayout fl_parent;
    private PageLoadingView loadingView;
    private String competitionId;
    private TextView tv_group_1,tv_group_2,tv_group_3;
    private LinearLayout ll_group;
    /**
     * Group maps from the last successful reply, each read for a groupName and a winners list. It
     * stays null until setData runs, which setGroupData checks before indexing.
     */
    private List<Map<String,Object>> groups;
    private CompetitionAwardWorkRcvAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_award_dub_work);
        competitionId = getIntent().getStringExtra("competitionId");
        initView();
        sendRequest();
    }

    private void initView(){
        tv_group_1=findViewById(R.id.tv_group_1);
        tv_group_2=findViewById(R.id.tv_group_2);
        tv_group_3=findViewById(R.id.tv_group_3);
        ll_group=findViewById(R.id.ll_group);
        rcv=findViewById(R.id.rcv);
        fl_parent=findViewById(R.id.fl_parent);

        // The overlay sits over the parent frame until the first handler message arrives.
        loadingView=new PageLoadingView(this);
        loadingView.startLoading();
        fl_parent.addView(loadingView);
        TextView title_tv = findViewById(R.id.titleTt);
        title_tv.setText("获奖作品");

        adapter=new CompetitionAwardWorkRcvAdapter(this);
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), true));
        rcv.setAdapter(adapter);
    }

    /**
     * Posts the token, current time and competition id; the reply is delivered to handler with
     * what GET_WINNERS. Exceptions while building the request are caught and printed only.
     */
    private void sendRequest() {
        try {
            JsonStore outPojo = new JsonStore();
            outPojo.putPojo("token", SettingUtil.getUserToken());
            outPojo.putPojo("currentTime", GlobalUtil.getCurrentTime());
            outPojo.putPojo("competitionId",competitionId);
            HttpUtil.sendPostEncodeAndResultDecode(outPojo.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/getWinners", handler, GET_WINNERS, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code0000 fills the screen; code0003 opens the login popup anchored on the list, and any
     * other code toasts the server note. A null outList toasts and closes the screen, but an empty
     * list passes through and shows nothing.
     */
    private void setData(String response){
        JsonStore store=new JsonStore(response);
        if (JsonStore.code0000.equals(store.getRtCode())){
            List<Map<String, Object>> outList = store.getOutList();
            if (outList==null){
                ToastUtil.showLongToast("没有获奖作品!");
                finish();
                return;
            }
            groups=outList;
            //若分组数小于2则这组控件不显示
            if (groups.size()<2){
                ll_group.setVisibility(View.GONE);
            }else {
                // Only indices 0 to 2 have a tab, so with four groups the fourth gets no tab and
                // cannot be shown. A null groupName shows as empty text.
                for (int i = 0; i < groups.size(); i++) {
                    Map<String, Object> map = groups.get(i);
                    String groupName=map.get("groupName")==null?"":map.get("groupName").toString();
                    if (i==0){
                        tv_group_1.setText(groupName);
                        tv_group_1.setOnClickListener(this);
                    }else if(i==1){
                        tv_group_2.setText(groupName);
                        tv_group_2.setVisibility(View.VISIBLE);
                        tv_group_2.setOnClickListener(this);
                    }else if(i==2){
                        tv_group_3.setText(groupName);
                        tv_group_3.setVisibility(View.VISIBLE);
                        tv_group_3.setOnClickListener(this);
                    }
                }
                ll_group.setVisibility(View.VISIBLE);
                // Tab 1 starts selected to match setGroupData(0) below, so onClick ignores taps on
                // it until another tab is chosen.
                tv_group_1.setSelected(true);
            }

            //判断是否有数据 再去对应的分组设置数据
            if (!groups.isEmpty()){
                // With exactly one group the tabs stay hidden but that group's winners are still
                // shown.
                setGroupData(0);
            }
        }else if (JsonStore.code0003.equals(store.getRtCode())){
            new LoginPopupWindow(this).show(rcv);
        }else {
            ToastUtil.showLongToast(store.getRtNote());
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.tv_group_1:
                // A tap on the already selected tab returns early so the list is not reloaded. Tab
                // numbers passed to setGroupViewState are 1-based, group indices passed to
                // setGroupData are 0-based.
                if (view.isSelected())return;
                setGroupViewState(1);
                setGroupData(0);
                break;
            case R.id.tv_group_2:
                if (view.isSelected())return;
                setGroupViewState(2);
                setGroupData(1);
                break;
            case R.id.tv_group_3:
                if (view.isSelected())return;
                setGroupViewState(3);
                setGroupData(2);
                break;
        }
    }

    //设置那个分组是被选中的
    private void setGroupViewState(int p){
        tv_group_1.setSelected(p==1);
        tv_group_2.setSelected(p==2);
        tv_group_3.setSelected(p==3);
    }

    //设置将要显示的分组的数据
    private void setGroupData(int position){
        // Guards against a call before any reply, or an index past the list, such as position 2
        // with only two groups.
        if (groups==null || position>=groups.size() || groups.isEmpty())return;
        Map<String, Object> map = groups.get(position);
        // Unchecked cast: the winners value must be a list of maps, or a ClassCastException is
        // thrown. A group with no winners entry leaves the adapter showing its previous data.
        List<Map<String, Object>> maps = (List<Map<String, Object>>) map.get("winners");
        if (maps==null)return;
        if (adapter!=null) {
            adapter.setmData(maps);
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading(){
        // Nulling loadingView after removal means later calls do nothing.
        if(loadingView!=null){
            loadingView.stopLoading();
            loadingView.setVisibility(android.view.View.GONE);
            fl_parent.removeView(loadingView);
            loadingView=null;
        }
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message, including a network error, removes the overlay first.
            stopPageLoading();
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case GET_WINNERS:
                    setData(msg.obj.toString());
                    break;
            }
        }
    };


    public static void start(Context context,String competitionId){
        // A null context is ignored; the id goes into the extra that onCreate reads.
        if (context==null)return;
        Intent intent = new Intent(context, CompetitionAwardDubWorkActivity.class);
        intent.putExtra("competitionId",competitionId);
        context.startActivity(intent);
    }

}
