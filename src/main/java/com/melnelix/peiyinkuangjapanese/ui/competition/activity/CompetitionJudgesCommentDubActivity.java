/*
 * Lets a judge score competition dubbing works one at a time in a horizontally paged list.
 * onCreate shows a loading overlay and requests the first work to comment; setData builds the
 * adapter on the first reply, records the next work id and shows a one-time hint over the next
 * button. Tapping a work's score control opens a score picker that writes tempScore and
 * isCanSubmit into that item's map. The next button then confirms and posts that score together
 * with nextDubId. setScoreResult marks the item scored, appends any returned works, posts an
 * EventBus event and scrolls on or switches the button to finish mode.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionJudgeEvent;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionJudgesCommentDubAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomTagView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.CompetitionExtendTimeSelectPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

//评委点评作品界面
public class CompetitionJudgesCommentDubActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Message what codes; the handler also handles -1 and 0 for request failures.
     */
    private static final int SELECT_DUB = 1;
    private static final int COMMENT_DUB = 2;

    private RecyclerView rcv;
    private CompetitionJudgesCommentDubAdapter rcvAdapter;
    private TextView tv_next_work;
    private PageLoadingView loadingView;
    private FrameLayout fl_parent;
    /**
     * Id of the work the server named as next, sent with each score so the reply can carry it.
     * Null or empty means none is known.
     */
    private String nextDubId;
    private String competitionId;
    private CustomTagView customTagView;
    private boolean isEnd;//是否是最后一个作品了
    private boolean isSubmit;//是否处于提交评分
    /**
     * The layout manager reads this, so the user cannot swipe; it is true only briefly while
     * setScoreResult scrolls.
     */
    private boolean isCanScroll;//流畅滚动用的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_judges_comment_work);
        competitionId=getIntent().getStringExtra("competitionId");
        initView();
        setListener();
        sendRequest("");
    }

    private void initView() {
        //设置标题
        TextView title_tv = this.findViewById(R.id.titleTt);
        title_tv.setText("点评参赛作品");

        rcv=findViewById(R.id.rcv);

        tv_next_work=findViewById(R.id.tv_next_work);
        fl_parent=findViewById(R.id.fl_parent);

        loadingView =new PageLoadingView(this);
        loadingView.startLoading();
        fl_parent.addView(loadingView);

        int screenWidth = ScreenUtils.getScreenWidth();
        // The next button spans two thirds of the screen width.
        LayoutUtils.setLayoutWidth(tv_next_work,screenWidth*2/3);

    }

    private void setListener(){
        tv_next_work.setOnClickListener(this);
    }

    /**
     * 发送评分请求
     * @param position :当前选择作品下标
     * @param score:评分
     */
    private void sendCommentRequest(String dubId,int position,String score){
        // Set first so that taps on the next button return early while a score is in flight. It is
        // cleared on an empty id, on an exception, on a network error message and in
        // setScoreResult.
        isSubmit=true;
        try {
            JsonStore outPojo = new JsonStore();
            if (TextUtils.isEmpty(dubId)){
                isSubmit=false;
                return;
            }
            outPojo.putPojo("dubId",dubId);
            outPojo.putPojo("token", SettingUtil.getUserToken());
            outPojo.putPojo("currentTime", GlobalUtil.getCurrentTime());
            outPojo.putPojo("competitionId",competitionId);
            outPojo.putPojo("score",score);
            // The next id is sent only when one is known.
            if (!TextUtils.isEmpty(nextDubId)){
                outPojo.putPojo("nextDubId",nextDubId);
            }

            // The handler reads the position back from arg1, so the reply knows which item was
            // scored.
            HttpUtil.sendPostEncode(outPojo.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/commentDub", handler, COMMENT_DUB,position,getTag());
        } catch (Exception e) {
            e.printStackTrace();
            isSubmit=false;
        }
    }


    /**
     * 发送请求
     * @param dubId :指定作品 不指定则传"" 或null
     */
    private void sendRequest(String dubId){
        // onCreate passes an empty id, so no dubId is sent. Only a build error removes the overlay
        // here.
        try {
            JsonStore outPojo = new JsonStore();
            outPojo.putPojo("token", SettingUtil.getUserToken());
            outPojo.putPojo("currentTime", GlobalUtil.getCurrentTime());
            outPojo.putPojo("competitionId",competitionId);
            if (!TextUtils.isEmpty(dubId))outPojo.putPojo("dubId",dubId);
            HttpUtil.sendPostEncode(outPojo.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/selectDub", handler,SELECT_DUB,true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            stopPageLoading();
        }
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Unlike the award screen, this handler does not remove the overlay on every message.
            // For -1 it hands the overlay and arg1 to NetRequestFailManager. On 0 it clears
            // isSubmit so the judge can tap next again.
            switch (msg.what){
                case -1:
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    isSubmit=false;
                    break;
                case SELECT_DUB:
                    setData(msg.obj.toString());
                    break;
                case COMMENT_DUB:
                    setScoreResult(msg.obj.toString(),msg.arg1);
                    break;
            }
        }
    };

    /**
     * With code0000 and no works, the overlay shows a no-content message and is kept instead of
     * removed. nextDubId is taken from the first item only.
     */
    private synchronized void setData(String response){
        JsonStore store=new JsonStore(response);
        if (JsonStore.code0000.equals(store.getRtCode())){
            List<Map<String, Object>> outList = store.getOutList();
            if (outList==null || outList.isEmpty()){
                if(loadingView!=null){
                    loadingView.showNoContentView(true,-1," 暂无待点评作品");
                }
                return;
            }

            Map<String, Object> map = outList.get(0);
            nextDubId=map.get("nextDubId")==null?"":map.get("nextDubId").toString();
            // The adapter, layout manager and PagerSnapHelper are set up once, on the first reply;
            // later replies only replace the adapter data.
            if (rcvAdapter==null){
                rcvAdapter=new CompetitionJudgesCommentDubAdapter(this,outList);
                rcvAdapter.setScoreListener(position ->{
                    toSelectScore(position);
                });
                rcv.setHasFixedSize(true);
                // Horizontal scrolling follows isCanScroll, so user swipes are blocked, and the
                // snap helper settles on one work per page.
                rcv.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false){
                    @Override
                    public boolean canScrollHorizontally() {
                        return isCanScroll;
                    }
                });
                PagerSnapHelper pagerSnapHelper=new PagerSnapHelper();
                pagerSnapHelper.attachToRecyclerView(rcv);
                rcv.setAdapter(rcvAdapter);
            }else {
                rcvAdapter.setmData(outList);
            }
            // The overlay is removed only after data is bound, and only then is the hint
            // scheduled.
            stopPageLoading();
            showTagView();
        }else if (JsonStore.code0003.equals(store.getRtCode())){
            new LoginPopupWindow(this).show(rcv);
        }else {
            ToastUtil.showLongToast(store.getRtNote());
        }
    }

    private void setScoreResult(String response,int position){
        isSubmit=false;
        JsonStore store=new JsonStore(response);
        if (JsonStore.code0000.equals(store.getRtCode())){
            //修改评分状态
            EventBus.getDefault().post(new CompetitionJudgeEvent(0,competitionId));
            List<Map<String, Object>> data = rcvAdapter.getData();
            if (data==null || position<0 || position>=data.size())return;
            Map<String, Object> objectMap = data.get(position);
            // This local isSubmit shadows the field and holds the item's own isCanSubmit flag.
            // When the flag is set, the chosen tempScore is copied to JuryScore, so a later tap on
            // next reports the work as already scored.
            boolean isSubmit=objectMap.get("isCanSubmit")!=null && (boolean) objectMap.get("isCanSubmit");
            String getScore=objectMap.get("tempScore")==null?"":objectMap.get("tempScore").toString();
            if (isSubmit) {
                objectMap.put("isCanSubmit", false);
                objectMap.put("JuryScore", getScore);
                rcvAdapter.notifyItemChanged(position);
            }

            //添加数据到列表
            List<Map<String, Object>> outList = store.getOutList();
            if (outList!=null && !outList.isEmpty() && rcvAdapter!=null){
                Map<String, Object> map = outList.get(0);
                nextDubId=map.get("nextDubId")==null?"":map.get("nextDubId").toString();
                rcvAdapter.addAll(outList);
            }else {
                nextDubId=null;//没有下一个点评作品 将下一个作品id置空
            }

            //判断是否还有
            if (rcvAdapter!=null && rcvAdapter.getData().size()-1>position){
                isCanScroll=true;
                rcv.smoothScrollToPosition(position+1);
                // Swipes are allowed for 800 ms so the smooth scroll can run, then blocked again.
                handler.postDelayed(()->isCanScroll=false,800);
            }else {
                //无后置作品
                ToastUtil.showLongToast("评分已保存但没有下一个可评参赛作品了!");
                isEnd=true;
                tv_next_work.setText("点评完成，直接返回");
            }
        }else if (JsonStore.code0003.equals(store.getRtCode())){
            new LoginPopupWindow(this).show(rcv);
        }else {
            ToastUtil.showLongToast(store.getRtNote());
        }

    }

    private void showTagView(){
        FrameLayout fl_parent = findViewById(R.id.fl_parent);
        // The tip shows only once. The flag is cleared when the tip view is created 500 ms later.
        boolean first = SPUtils.getInstance().getBoolean("isFirstScore", true);
        if (first){
            handler.postDelayed(()->{
                customTagView = new CustomTagView(this, fl_parent, tv_next_work, "点击此按钮保存评分并跳到下一个可评分作品!");
                customTagView.setColors(R.drawable.bg_radius5_black_3c4054,R.color.black_3c4054);
                customTagView.setPermanent(true).setMarginRight(50).setMarginLeft(10).setMarginTop(5).setLayoutGravity(Gravity.RIGHT);
                customTagView.init();
                SPUtils.getInstance().put("isFirstScore",false);
            },500);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_next_work:
                // The first tap on the button also dismisses the hint.
                if(customTagView!=null)customTagView.removeViewByAnim(true);
                //跳到下个作品
                if (isEnd){
                    finish();//是最后一个作品了 直接退出界面
                    return;
                }
                // Taps are ignored while a score request is in flight.
                if (isSubmit)return;//正在提交评分
                RecyclerView.LayoutManager layoutManager = rcv.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    // Paging shows one work at a time, so the last visible position is the current
                    // work.
                    int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    List<Map<String, Object>> data = rcvAdapter.getData();
                    if (data!=null && lastVisiblePosition>=0 && lastVisiblePosition<data.size()){
                        Map<String, Object> objectMap = data.get(lastVisiblePosition);
                        boolean isSubmit=objectMap.get("isCanSubmit")!=null && (boolean) objectMap.get("isCanSubmit");
                        // The fallback "5" applies only if isCanSubmit is set without a tempScore;
                        // toSelectScore always writes both together.
                        String getScore=objectMap.get("tempScore")==null?"5":objectMap.get("tempScore").toString();
                        String dubId=objectMap.get("dubId")==null?"":objectMap.get("dubId").toString();

                        // The score is sent only after the positive button of the confirmation
                        // dialog.
                        if (isSubmit) {
                            GeneralUtils.showToastDialog(this, "","将保存对当前作品的评分并进入下一个作品?", "再考虑一下", "确定", (dialog, which) -> {
                                dialog.dismiss();
                                sendCommentRequest(dubId,lastVisiblePosition,getScore);
                            });
                        }else {
                            // A work that cannot be submitted has either been scored already
                            // (JuryScore set) or has no score chosen yet.
                            String JuryScore=objectMap.get("JuryScore")==null?"":objectMap.get("JuryScore").toString();
                            if (!TextUtils.isEmpty(JuryScore)){
                                ToastUtil.showToastCenter("当前作品已评分!");
                            }else {
                                ToastUtil.showToastCenter("请先进行打分!");
                            }

                        }

                    }
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending callbacks stops the delayed hint and the scroll unlock from running
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        stopPageLoading();
        if(customTagView!=null)customTagView.removeViewByAnim(false);
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading(){
        // Nulling loadingView makes repeat calls do nothing.
        if(loadingView!=null){
            loadingView.stopLoading();
            loadingView.setVisibility(android.view.View.GONE);
            fl_parent.removeView(loadingView);
            loadingView=null;
        }
    }

    private void toSelectScore(int position){
        // Picking a score only stores it in the item's map; nothing is sent until the next button
        // is tapped.
        CompetitionExtendTimeSelectPopupWind extendPopup = new CompetitionExtendTimeSelectPopupWind(this, "请为作品评分（最多100分）", 50, 60, 101);
        extendPopup.setClickListener(score -> {
            List<Map<String, Object>> data = rcvAdapter.getData();
            if (data!=null && position>=0 && position<data.size()){
                Map<String, Object> objectMap = data.get(position);
                objectMap.put("isCanSubmit",true);
                objectMap.put("tempScore",score);

                //更新此item显示的分数
                RecyclerView.ViewHolder viewHolderForAdapterPosition = rcv.findViewHolderForAdapterPosition(position);
                if (viewHolderForAdapterPosition instanceof CompetitionJudgesCommentDubAdapter.ViewHolder){
                    CompetitionJudgesCommentDubAdapter.ViewHolder viewHolder = (CompetitionJudgesCommentDubAdapter.ViewHolder) viewHolderForAdapterPosition;
                    viewHolder.tv_to_score.setText(score + "分");
                }
            }
        });
        extendPopup.show(rcv);
    }

    public static void start(Context context,String competitionId){
        // A null context is ignored; the id goes into the extra that onCreate reads.
        if (context==null)return;
        Intent intent = new Intent(context, CompetitionJudgesCommentDubActivity.class);
        intent.putExtra("competitionId",competitionId);
        context.startActivity(intent);
    }
}
