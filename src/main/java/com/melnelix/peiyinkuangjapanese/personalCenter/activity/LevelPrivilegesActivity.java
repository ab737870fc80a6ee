/*
 * Shows the user's level page: the level name, dubbing-work and like counts with progress bars,
 * and a three-column grid of privileges, plus entries to the level rules and to a
 * group-qualification request. The initial counts and level name arrive as intent extras from
 * start. onCreate then builds the views and, if a token is stored, fetches the user's level behind
 * a loading dialog. The handler routes what 1 to handleUserLevelResponse, which fills the bars and
 * builds the grid, and what 2 to handleInsertResponse, which opens group creation on success.
 * Tapping any privilege sends the qualification request.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.LevelPrivilegesAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.HowToUpLevelActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupCreateActivity;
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

import v3.ApiResponse;

public class LevelPrivilegesActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    /**
     * Counts passed in through the intent by start; readIntentExtras copies them before the views
     * are built.
     */
    private int dubCount;
    private int praiseCount;
    private String levelName;
    private ImageView backButton;
    private TextView levelNameView;
    private TextView dubCountView;
    private ProgressBar dubProgress;
    private TextView praiseCountView;
    private ProgressBar praiseProgress;
    private View rulesLayout;
    private RecyclerView recyclerView;
    private LevelPrivilegesAdapter adapter;
    private TextView dubNextLevelView;
    private TextView praiseNextLevelView;
    /**
     * Created on first use by showLoading and reused after that; dismissLoading tolerates it never
     * having been created.
     */
    private LoadingMoreDialog2 loadingDialog;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 0 dismiss the loading dialog shown by requestUserLevel; code 2 answers
            // requestInsertQualified, which never shows one.
            switch (msg.what) {
                case 1:
                    String responseString = msg.obj.toString();
                    dismissLoading();
                    handleUserLevelResponse(responseString);
                    break;

                case 0:
                    dismissLoading();
                    ToastUtil.show(LevelPrivilegesActivity.this, R.string.network_error);
                    break;
                case 2:
                    handleInsertResponse(msg.obj.toString());
                    break;
            }

        }
    };

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void requestUserLevel() {
        // Without a token the method returns before showing the dialog, so a logged-out user sees
        // only the intent values and a grid with no adapter.
        String userToken = SettingUtil.getUserInfo(context).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }

        showLoading();
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", userToken);
            request.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(request.buildParams(),
                    "https://api.app.example/api/app/v1/user/selectUserLevel", handler, 1, getPageNo());
        } catch (Exception e) {
            e.printStackTrace();
            // Dismissing here keeps the dialog from staying open when building or sending the
            // request throws.
            dismissLoading();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        dubCount = intent.getIntExtra("dubCount", 0);
        praiseCount = intent.getIntExtra("praiseCount", 0);
        // levelName may be null; initView only sets the text when it is non-empty.
        levelName = intent.getStringExtra("levelName");

    }

    /**
     * Each call installs a new adapter and a new three-column layout manager, replacing the one
     * set in initView.
     */
    private void showPrivilegeList(List list) {
        adapter = new LevelPrivilegesAdapter(context, list);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this::onPrivilegeItemClick);
    }

    /**
     * The position is ignored: every privilege item sends the same qualification request.
     */
    private void onPrivilegeItemClick(int position) {
        requestInsertQualified();
    }

    private void requestInsertQualified() {
        String token = SettingUtil.getUserInfo(context).getUserToken();
        // A null or empty token shows a toast and the login popup instead of sending the request.
        if (token == null || "".equals(token)) {
            ToastUtil.show(context, "你还没有登录,请先登录~");
            new LoginPopupWindow(this).show(recyclerView);
            return;
        }
        try {
            ApiResponse request = new ApiResponse();
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("token", SettingUtil.getUserInfo(context).getUserToken());
            // Sent with what code 2, so the reply goes to handleInsertResponse.
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.app.example/api/app/v1/group/insertQualified",
                    handler, 2, getPageNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    private void handleUserLevelResponse(String responseString) {
        ApiResponse response = new ApiResponse(responseString);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // A missing value counts as 0; a present one is parsed from its string form.
            int userDubCount = response.getValue("dubCount") == null ? 0 : Integer.parseInt(response.getValue("dubCount").toString());
            int userDubPraise = response.getValue("dubPraise") == null ? 0 : Integer.parseInt(response.getValue("dubPraise").toString());
            // The labels show the counts from the intent, while the next-level views show the
            // values returned by the server.
            dubCountView.setText("配音作品：" + dubCount);
            praiseCountView.setText("配音点赞：" + praiseCount);
            setProgressBar(dubProgress, userDubCount, dubCount);
            setProgressBar(praiseProgress, userDubPraise, praiseCount);
            dubNextLevelView.setText(String.valueOf(userDubCount));
            praiseNextLevelView.setText(String.valueOf(userDubPraise));

            List list = response.getList();
            // Without a list the counts are still updated, but no grid adapter is installed.
            if (list == null) {

                return;
            }
            showPrivilegeList(list);
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
            ToastUtil.show(context, R.string.user_permission_error);
            new LoginPopupWindow(this, true).show(recyclerView);
        } else {
            ToastUtil.show(context, "用户信息获取失败");
        }
    }

    private void handleInsertResponse(String responseString) {
        ApiResponse response = new ApiResponse(responseString);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // On success, group creation opens; any other code, including a login one, shows the
            // server message in a one-button dialog.
            context.startActivity(GroupCreateActivity.newIntent(context));
        } else {
            GeneralUtils.showSingleDialog(this, response.getMessage(), "我知道了");
        }
    }

    private void setProgressBar(ProgressBar progressBar, int cur, int max) {
        // The bar's maximum is the larger of cur and max: cur 30 with max 50 gives 50, and cur 70
        // with max 50 gives 70.
        progressBar.setMax(cur < max ? max : cur);
        progressBar.setProgress(max);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            loadingDialog.setTitle("加载数据...");
            // Cancelable, so the user can close it with back before the reply arrives.
            loadingDialog.setCancelable(true);
        }
        // The theme is applied and the dialog shown only when it is not already visible, so
        // repeated calls do not show it twice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * Packs the three values that readIntentExtras reads back under the same keys.
     */
    public static void start(Context context, int dubCount, int praiseCount, String levelName) {
        Intent intent = new Intent(context, LevelPrivilegesActivity.class);
        intent.putExtra("dubCount", dubCount);
        intent.putExtra("praiseCount", praiseCount);
        intent.putExtra("levelName", levelName);
        context.startActivity(intent);
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        levelNameView = (TextView) findViewById(R.id.tv_level_name);
        dubCountView = (TextView) findViewById(R.id.tv_level_dub_count);
        dubProgress = (ProgressBar) findViewById(R.id.pb_level_dub_count);
        praiseCountView = (TextView) findViewById(R.id.tv_level_praise_count);
        praiseProgress = (ProgressBar) findViewById(R.id.pb_level_praise_count);
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        View bgView = findViewById(R.id.v_bg);
        View line = findViewById(R.id.v_line);
        dubNextLevelView = (TextView) findViewById(R.id.tv_dub_count_next_level);
        praiseNextLevelView = (TextView) findViewById(R.id.tv_level_praise_next_level);
        rulesLayout = findViewById(R.id.ll_level_ruse);

        if (!TextUtils.isEmpty(levelName)) {
            levelNameView.setText(levelName);
        }

        // On KitKat and later, the line view gets the status bar's height and is shown, keeping
        // content below the translucent status bar set in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LayoutUtils.setLayoutHeight(line, DensityUtil.getStatusBarHeight(context));
            line.setVisibility(View.VISIBLE);
        }
        // The background view's height is set to the screen width reported by ScreenUtils.
        LayoutUtils.setLayoutHeight(bgView, ScreenUtils.getScreenWidth());
        // Installed early so the grid has a layout manager before any reply arrives;
        // showPrivilegeList replaces it.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    }

    /**
     * Both views route to onClick, which tells them apart by id.
     */
    private void setListener() {
        backButton.setOnClickListener(this);
        rulesLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_level_ruse:
                startActivity(HowToUpLevelActivity.newIntent(context));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent first; initView then fills its height with the line
        // view.
        StatusBarUtil.setTranslucentStatus(this, true);
        // context is the activity itself, used wherever the class needs a Context.
        context = this;
        // Extras are read before initView, which uses levelName.
        readIntentExtras();
        setContentView(R.layout.activity_level_privileges);
        initView();
        setListener();
        // Fetched last, after the views and listeners exist, because the reply writes to those
        // views.
        requestUserLevel();
    }
}
