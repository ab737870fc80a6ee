/*
 * Searches a competition's participants by user name and shows the results as a paged list. A
 * keyboard search action resets pageNumber to 1 and calls search(), which posts the query with the
 * page number and a page size of 15. The reply reaches handler. The handler clears the loading
 * state and passes the body to parseSearchResponse, which replaces the list on page 1 and appends
 * on later pages. Load-more raises pageNumber before calling search(), and every failure path
 * calls rollBackPage. That keeps pageNumber pointing at the last page that actually loaded.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionUserSearchAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import v3.ApiResponse;

import y0.SimpleRefreshListener;

public class CompetitionUserSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private EditText searchInput;
    private TextView cancelView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;

    private String competitionId;
    private String status;
    private CompetitionUserSearchAdapter adapter;
    private LoadingMoreDialog2 loadingDialog;

    /**
     * Runs on the thread that builds the activity. The shared steps come first, so the dialog and
     * the refresh layout are reset whatever the reply was.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 通用处理
            showLoading(false, "");
            if(refreshLayout != null) {
                refreshLayout.r();
            }

            // 一些特别处理
            switch (msg.what) {
                // Code 0 is treated as a network failure. It undoes load-more's increment, so the
                // next load-more asks for the same page again.
                case 0:
                    rollBackPage();
                    ToastUtil.showToast(R.string.network_error);
                    break;
                // search() posts with message code 1, so the response text arrives here as
                // msg.obj.
                case 1:
                    parseSearchResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * One-based page counter, shared by search(), the load-more listener and the response parser.
     */
    private int pageNumber = 1;
    /**
     * The text of the last accepted search. When the box changes from "tom" to "ann" after page 1,
     * load-more still asks for "tom" page 2, so appended rows match the list already shown.
     */
    private String searchText;

    /**
     * Never goes below 1, so a failed first page leaves the counter at 1.
     */
    private void rollBackPage() {
        if(pageNumber > 1) {
            pageNumber--;
        }
    }

    private void readIntentExtras() {
        if(getIntent() == null) {
            return;
        }

        this.competitionId = getIntent().getStringExtra("competitionId");
        this.status = getIntent().getStringExtra("status");
    }

    private void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(keyboard != null) {
            if (keyboard.isActive()) {
                if(getCurrentFocus() != null) {
                    keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Consumes only the search action and returns true for it; for any other action it returns
     * false, so the field's default handling still applies.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 点击搜索的时候，隐藏键盘
            this.hideKeyboard();
            // a new search starts again from the first page
            pageNumber = 1;
            search();
            return true;
        }

        return false;
    }

    private void search() {
        // Later pages keep the word of the search they continue.
        String text = pageNumber == 1 ? searchInput.getText().toString().trim() : searchText;
        // On page 1 this means the trimmed box is blank. On a later page it means no search has
        // been accepted yet, so the page bump made by load-more is undone before returning.
        if(TextUtils.isEmpty(text)) {
            ToastUtil.showToast("请输入要搜索的用户名/用户ID!");
            if(pageNumber > 1) {
                rollBackPage();
                refreshLayout.r();
            }
            return;
        }
        searchText = text;
        // Only a fresh search shows the blocking dialog; load-more requests do not.
        if(pageNumber == 1) {
            showLoading(true,"搜索中，请稍等...");
        }
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("userName", text);
            request.put("competitionId", competitionId);
            // Page size 15; parseSearchResponse uses the same number to decide whether another
            // page may exist.
            request.putInt("pageno", pageNumber);
            request.putInt("pagerows", 15);
            HttpUtil.sendPostEncodeAndResultDecode(
                    request.build(),
                    "https://api.dubbing.example/api/app/v1/dubCompetition/selectCompetitionUser",
                    handler,
                    1,
                    F()
            );
        } catch (Exception e) {
            e.printStackTrace();
            // Dismisses the dialog opened above when building or sending the request throws.
            showLoading(false, "");
        }
    }

    private synchronized void parseSearchResponse(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if(ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List<Map> list;
            // A missing data field counts as an empty page. On page 1 this empties the list and
            // shows the no-result toast.
            if(apiResponse.getData() == null) {
                list = new ArrayList<Map>();
            } else {
                list = apiResponse.getData();
            }

            if(pageNumber == 1) {
                // The layout manager, spacing decoration and adapter are set up on the first
                // successful search only. Later searches just swap the data, so decorations do not
                // pile up.
                if(adapter == null) {
                    adapter = new CompetitionUserSearchAdapter(this, list);
                    adapter.setKeyword(searchInput.getText().toString());
                    adapter.setCompetitionId(competitionId);
                    adapter.setReviewStatus(status);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), true));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setKeyword(searchInput.getText().toString());
                    adapter.setmData(list);
                }

                if(list.isEmpty()) {
                    ToastUtil.showToast("没搜到有相关用户!");
                }
            } else {
                // Later pages append. When no first page ever succeeded there is no adapter, so
                // the rows are dropped.
                if(adapter != null) {
                    adapter.addAll(list);
                }
            }

            // A full page of 15 rows keeps load-more on; a page of 7 rows means the end was
            // reached, and load-more is turned off.
            refreshLayout.setEnableLoadmore(list.size() >= 15);
            refreshLayout.setAutoLoadMore(list.size() >= 15);
        } else if(ApiResponse.LOGIN_REQUIRED_CODE.equals(apiResponse.getCode())) {
            rollBackPage();
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            rollBackPage();
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * Showing requires the activity not to be finishing. Hiding requires a dialog to exist. So
     * hide(false) before any dialog was made does nothing, and show(true, "") keeps the current
     * title.
     */
    private void showLoading(boolean show, String msg) {
        if(show ? !isFinishing() : loadingDialog != null) {
            if(loadingDialog == null) {
                loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
                loadingDialog.setTitle("  处理中~  ");
            }
            if(show) {
                if(!TextUtils.isEmpty(msg)) {
                    loadingDialog.setTitle(msg);
                }
                if(!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * A null context makes this a no-op.
     */
    public static void start(Context context, String competitionId, String status) {
        if(context == null) {
            return;
        }

        Intent intent = new Intent(context, CompetitionUserSearchActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    private void initView() {
        searchInput = findViewById(R.id.edt_input);
        cancelView = findViewById(R.id.tv_cancel);
        recyclerView = findViewById(R.id.rcv);
        searchInput.setHint("搜索用户名");
        this.refreshLayout = findViewById(R.id.refresh);

        searchInput.requestFocus();
    }

    private void setListener() {
        cancelView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before search(), so search() sees a page above 1 and reuses
                // searchText; failures roll it back.
                pageNumber++;
                search();
            }
        });
        // Makes the keyboard offer the search action that handleEditorAction reacts to.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(this::handleEditorAction);
        searchInput.requestFocus();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_judges_search);
        // Extras are read before the views are built, and listeners are set only after initView,
        // because they use the views it finds.
        readIntentExtras();
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog so it does not outlive the activity.
        showLoading(false, "");
    }
}
