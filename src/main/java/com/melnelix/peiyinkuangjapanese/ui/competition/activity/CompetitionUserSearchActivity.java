/*
 * Runs a paged search for users taking part in one competition and lists the matches. A search
 * begins when the keyboard's search action fires, and pulling up for more loads the next page of
 * the same search. Both paths call sendRequest, whose reply comes back through the handler to
 * setData. The state they share is currentPage, searchKey and the adapter. currentPage is moved
 * forward before a request and moved back when that request fails, so a failed page is asked for
 * again on the next pull.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionUserSearchAdapter;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class CompetitionUserSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Message code for a search reply; the handler also handles code 0, which is a network
     * failure.
     */
    private final static int SELECT_COMPETITION_USER = 1;
    /**
     * Page size sent to the server; a reply with fewer rows than this is taken as the last page.
     */
    private static final int PAGE_ROWS = 15;


    private EditText edt_input;
    private TextView tv_cancel;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refresh;

    private CompetitionUserSearchAdapter adapter;
    private int currentPage = 1;
    /**
     * Word of the search now shown, kept so that pages after the first ask for the same word even
     * if the box has been edited since.
     */
    private String searchKey;

    private String competitionId;
    private String status;
    private LoadingMoreDialog2 dialog;

    /**
     * Every reply, whether it succeeded or failed, first hides the loading dialog and ends the
     * load-more animation, so neither can stay on screen. On a network failure the page counter
     * steps back: for example, a pull that moved it from 2 to 3 and then failed returns it to 2,
     * so the next pull asks for page 3 again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoadingDialog(false, "");
            if (refresh != null) {
                refresh.finishLoadmore();
            }
            switch (msg.what) {
                case 0:
                    if (currentPage > 1) currentPage--;
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SELECT_COMPETITION_USER:
                    setData(msg.obj.toString());
                    break;
            }
        }
    };


    /**
     * Reads the competition and status that start put into the intent; the key names must match
     * those used there.
     */
    private void getJumpData() {
        if (getIntent() == null) return;
        competitionId = getIntent().getStringExtra("competitionId");
        status = getIntent().getStringExtra("status");
    }


    /**
     * Hides the keyboard only if an input method is active and a view has focus, since the window
     * token comes from the focused view.
     */
    private void hideKeyBorad() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void initView() {
        edt_input = (EditText) findViewById(R.id.edt_input);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        rcv = (RecyclerView) findViewById(R.id.rcv);
        refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);

        edt_input.setHint("搜索用户名");
        edt_input.requestFocus();
    }

    /**
     * Sends one page of the search: page 1 reads the input box, while later pages reuse searchKey.
     */
    private void sendRequest() {
        // The text is trimmed so that input of only spaces counts as empty and is never sent.
        // Later pages keep the word of the search they continue.
        String userName = currentPage == 1 ? edt_input.getText().toString().trim() : searchKey;
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast("请输入要搜索的用户名/用户ID!");
            // On a later page the counter was already raised by onLoadMore, so it is lowered again
            // and the load-more animation is ended here, because no reply will arrive to do it.
            if (currentPage > 1) {
                currentPage--;
                refresh.finishLoadmore();
            }
            return;
        }
        searchKey = userName;

        // Only a new search shows the blocking dialog; later pages rely on the refresh layout's
        // own footer.
        if (currentPage == 1) {
            showLoadingDialog(true, "搜索中，请稍等...");
        }

        // The request carries the login token, the time, the search word, the competition and the
        // page number with its size.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("userName", userName);
            jsonStore.putPojo("competitionId", competitionId);
            jsonStore.putPageValue("pageno", currentPage);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/dubCompetition/selectCompetitionUser", handler, SELECT_COMPETITION_USER, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * Reads a reply: on success page 1 replaces the list and later pages are appended; other codes
     * step the page counter back.
     */
    private synchronized void setData(String data) {
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {

            List<Map<String, Object>> list;
            // A reply with no list is treated as zero rows, so the code below can still size and
            // show it.
            if (jsonStore.getOutList() == null) {
                list = new ArrayList<>();
            } else {
                list = jsonStore.getOutList();
            }

            if (currentPage == 1) {
                // The layout manager, spacing decoration and adapter are set up only once, because
                // a second decoration would add its spacing on top of the first; later searches
                // just swap the data.
                if (adapter == null) {
                    adapter = new CompetitionUserSearchAdapter(this, list);
                    adapter.setKeyWork(edt_input.getText().toString());
                    adapter.setCompetitionId(competitionId);
                    adapter.setStatus(status);
                    rcv.setLayoutManager(new LinearLayoutManager(this));
                    rcv.setHasFixedSize(true);
                    rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), true));
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setKeyWork(edt_input.getText().toString());
                    adapter.setmData(list);
                }
                if (list.isEmpty()) {
                    ToastUtil.showToast("没搜到有相关用户!");
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }

            // Load-more stays on only after a full page: 15 rows leaves it on, while 9 rows turns
            // it off. A final page of exactly 15 therefore leads to one more request, which
            // returns fewer rows and turns it off.
            refresh.setEnableLoadmore(list.size() >= PAGE_ROWS);
            refresh.setAutoLoadMore(list.size() >= PAGE_ROWS);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            // The server code for a lost login opens the login popup, anchored to the list.
            if (currentPage > 1) currentPage--;
            new LoginPopupWindow(this).show(rcv);
        } else {
            if (currentPage > 1) currentPage--;
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }


    /**
     * Wires the cancel button, load-more and the keyboard search action; views must already be
     * bound by initView.
     */
    private void setListener() {
        tv_cancel.setOnClickListener(this);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request, so sendRequest sends the next page
                // number.
                currentPage++;
                sendRequest();
            }
        });

        edt_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edt_input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyBorad();
                //新的搜索从第一页开始
                currentPage = 1;
                //搜索，自己的操作
                sendRequest();
                // Returning true consumes the search action, so the editor does not also handle
                // it.
                return true;
            }
            return false;
        });
        edt_input.requestFocus();
    }


    /**
     * Opens the search for one competition; a null context does nothing.
     */
    public static void start(Context context, String competitionId, String status) {
        if (context == null) return;
        Intent intent = new Intent(context, CompetitionUserSearchActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_judges_search);
        // The intent is read before views and listeners are set up, so competitionId is ready
        // before any search can send it.
        getJumpData();
        initView();
        setListener();
    }


    /**
     * Creates the dialog on first show. Asking to hide when it was never created does nothing, and
     * a show is ignored while the activity is finishing. An empty message keeps the title shown
     * before.
     */
    private void showLoadingDialog(boolean isShow, String msg) {
        if (isShow && isFinishing()) return;
        if (!isShow && dialog == null) return;
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
            dialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(msg)) {
                dialog.setTitle(msg);
            }
            if (!dialog.isShowing())
                dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if one was made, so it does not outlive the window.
        showLoadingDialog(false, "");
    }
}
