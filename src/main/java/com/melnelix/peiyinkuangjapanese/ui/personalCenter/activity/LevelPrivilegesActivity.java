/*
 * Shows the user's level, two progress bars toward the next level, and a three-column grid of
 * privileges. start passes the current dub and praise counts and the level name as extras. getData
 * sends the token to fetch the next-level targets and the privilege list, and setData fills the
 * bars and builds the grid. Tapping any privilege sends sendInsertQualified; success opens group
 * creation, and otherwise the server's note appears in a dialog. The loading dialog opens in
 * getData and closes on the reply, on a network error, or when building the request throws.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupCreateActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.LevelPrivilegesAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.HowToUpLevelActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import app.store.JsonStore;

/**
 * @Note 等级特权
 */
public class LevelPrivilegesActivity extends BaseActivity implements View.OnClickListener {
    private static final int SELECT_USER_LEVEL = 1;
    private static final int INSERT_QUALIFIED = 2;
    /**
     * Extra keys shared by start and getJumpData.
     */
    private static final String DUB_COUNT = "dubCount";
    private static final String PRAISE_COUNT = "praiseCount";
    private static final String LEVEL_NAME = "levelName";


    private LoadingMoreDialog2 dialog;
    private Context context;
    private LevelPrivilegesAdapter adapter;
    private ImageView iv_back;
    private TextView tv_level_name, tv_level_dub_count, tv_level_praise_count, tv_dub_count_next_level, tv_level_praise_next_level;
    private ProgressBar pb_level_dub_count, pb_level_praise_count;
    private RecyclerView rcv;
    /**
     * Current counts come only from the intent; the server reply supplies just the next-level
     * targets.
     */
    private int dubCount, praiseCount;
    private String levelName;
    private View ll_level_ruse;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Network failure for either request; the loading dialog is only open during
                // getData.
                case 0:
                    cancelLoadingMoreDialog();
                    ToastUtil.show(LevelPrivilegesActivity.this, R.string.network_error);
                    break;
                case SELECT_USER_LEVEL:
                    String data = msg.obj.toString();
                    cancelLoadingMoreDialog();
                    setData(data);
                    break;
                case INSERT_QUALIFIED:
                    setInsertQualified(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 关闭加载dialog
     */
    private void cancelLoadingMoreDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * With no token this returns quietly, without a dialog or request, so only the intent's values
     * are shown.
     */
    private void getData() {
        String userToken = SettingUtil.getUserInfo(context).getUserToken();
        if (TextUtils.isEmpty(userToken)) return;
        showLoadingMoreDialog();//弹出dialog
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", userToken);
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(js.toJson(), "https://api.app.example/api/app/v1/user/selectUserLevel", handler, SELECT_USER_LEVEL, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            // The handler will never receive a reply here, so the dialog must be closed now.
            cancelLoadingMoreDialog();
        }
    }

    /**
     * 获取跳转过来的传值
     */
    private void getJumpData() {
        Intent intent = getIntent();
        // Missing extras default to 0 counts and a null level name.
        dubCount = intent.getIntExtra(DUB_COUNT, 0);
        praiseCount = intent.getIntExtra(PRAISE_COUNT, 0);
        levelName = intent.getStringExtra(LEVEL_NAME);
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_level_name = findViewById(R.id.tv_level_name);
        tv_level_dub_count = findViewById(R.id.tv_level_dub_count);
        pb_level_dub_count = findViewById(R.id.pb_level_dub_count);
        tv_level_praise_count = findViewById(R.id.tv_level_praise_count);
        pb_level_praise_count = findViewById(R.id.pb_level_praise_count);
        rcv = findViewById(R.id.rcv);
        View v_bg = findViewById(R.id.v_bg);
        View v_line = findViewById(R.id.v_line);
        tv_dub_count_next_level = findViewById(R.id.tv_dub_count_next_level);
        tv_level_praise_next_level = findViewById(R.id.tv_level_praise_next_level);
        ll_level_ruse = findViewById(R.id.ll_level_ruse);

        if (!TextUtils.isEmpty(levelName))
            tv_level_name.setText(levelName);
        // On KITKAT and later the spacer v_line is shown at status-bar height so content starts
        // below the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            LayoutUtils.setLayoutHeight(v_line, DensityUtil.getStatusBarHeight(context));
            v_line.setVisibility(View.VISIBLE);
        }
        // The background view gets a height equal to the screen width, making it square.
        LayoutUtils.setLayoutHeight(v_bg, ScreenUtils.getScreenWidth());
        // setAdapter replaces this layout manager once data arrives.
        rcv.setLayoutManager(new GridLayoutManager(context, 3));


    }

    private void sendInsertQualified() {
        String userToken = SettingUtil.getUserInfo(context).getUserToken();
        // A null or empty token shows the login prompt instead of sending the request.
        if (userToken == null || "".equals(userToken)) {

            ToastUtil.show(context, "你还没有登录,请先登录~");
            new LoginPopupWindow(this).show(rcv);
            return;
        }
        try {
            JsonStore js = new JsonStore();
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            js.putPojo("token", SettingUtil.getUserInfo(context).getUserToken());
            HttpUtil.sendPostEncode(js.toJson(), "https://api.app.example/api/app/v1/group/insertQualified", handler, INSERT_QUALIFIED, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context, int dubCount, int praiseCount, String levelName) {
        Intent starter = new Intent(context, LevelPrivilegesActivity.class);
        starter.putExtra(DUB_COUNT, dubCount);
        starter.putExtra(PRAISE_COUNT, praiseCount);
        starter.putExtra(LEVEL_NAME, levelName);
        context.startActivity(starter);
    }

    private void setAdapter(List dataList) {
        adapter = new LevelPrivilegesAdapter(context, dataList);
        rcv.setHasFixedSize(true);
        // Returning true makes RecyclerView auto-measure, so the grid's size follows its items.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rcv.setLayoutManager(linearLayoutManager);
        rcv.setAdapter(adapter);

        // Every privilege item sends the same request; the position is not used.
        adapter.setClickListener(position -> sendInsertQualified());
    }

    @SuppressLint("WrongConstant")
    private void setData(String data) {
        JsonStore js = new JsonStore(data);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            // A missing field counts as 0; a non-numeric value makes Integer.parseInt throw
            // NumberFormatException. The praise target is read from the server's dubPraise field.
            int dubCountNextLevel = js.getPojoValue("dubCount") == null ? 0 : Integer.parseInt(js.getPojoValue("dubCount").toString());
            int praiseCountNextLevel = js.getPojoValue("dubPraise") == null ? 0 : Integer.parseInt(js.getPojoValue("dubPraise").toString());
            // The texts show the intent's counts, not the server's.
            tv_level_dub_count.setText("配音作品：" + dubCount);
            tv_level_praise_count.setText("配音点赞：" + praiseCount);
            setProgress(pb_level_dub_count, dubCountNextLevel, dubCount);
            setProgress(pb_level_praise_count, praiseCountNextLevel, praiseCount);
            tv_dub_count_next_level.setText(String.valueOf(dubCountNextLevel));
            tv_level_praise_next_level.setText(String.valueOf(praiseCountNextLevel));
            List dataList = js.getOutList();
            // A null list leaves the grid without an adapter, while the progress bars are already
            // filled.
            if (dataList == null) return;
            setAdapter(dataList);
        } else if (JsonStore.code0003.equals(js.getRtCode())) {
            ToastUtil.show(context, R.string.user_permission_error);
            new LoginPopupWindow(this,true).show(rcv);
        } else {
            ToastUtil.show(context, "用户信息获取失败");
        }
    }

    private void setInsertQualified(String data) {
        JsonStore js = new JsonStore(data);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            startActivity(GroupCreateActivity.getJumpIntent(this));
        } else {
            GeneralUtils.showSingleDialog(this, js.getRtNote(), "我知道了");
        }
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        ll_level_ruse.setOnClickListener(this);
    }

    /**
     * The max is the larger of target and achieved, so progress never exceeds it. For example, a
     * target of 50 with 20 done shows 40%, and a target of 50 with 80 done sets the max to 80 and
     * shows a full bar.
     */
    private void setProgress(ProgressBar pb, int count, int finishCount) {
        int maxCount = count < finishCount ? finishCount : count;
        pb.setMax(maxCount);
        pb.setProgress(finishCount);
    }

    /**
     * 显示加载dialog
     */
    private void showLoadingMoreDialog() {
        // The dialog is created once and reused; calling this while it is already showing does
        // nothing.
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            dialog.setTitle("加载数据...");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the level-rules row are registered in setListener.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_level_ruse:
                startActivity(HowToUpLevelActivity.getJumpIntent(context));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
        // context must be set before getJumpData, initView and getData use it. getJumpData runs
        // before initView so the level name can be shown, and initView runs before setListener,
        // which needs its views.
        context = this;
        getJumpData();
        setContentView(R.layout.activity_level_privileges);
        initView();
        setListener();
        getData();
    }
}
