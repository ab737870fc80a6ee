/*
 * Searches users by name or ID for one competition and sends a chosen user a jury invitation. The
 * search action resets to page 1 and posts a paged request, while pull-up load-more raises
 * currentPage and reuses the stored searchKey. Each reply comes back on the handler, which hides
 * the loading dialog and ends load-more before it routes by what: 0 undoes a page bump, search
 * results fill or extend the adapter, and invite results remove the invited row. Tapping a row
 * opens a dialog for an extra message, and submitting it sends the invitation along with that
 * row's position, which the reply hands back in arg1.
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
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionJudgesSearchAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * @Description 搜索用户  用于邀请用户作为评委
 */
public class CompetitionJudgesSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    //搜索用户
    private final static int SEARCH_JURY_USER=1;
    //邀请评委
    private final static int INVITE_JURY=2;

    private EditText edt_input;
    private TextView tv_cancel;
    private RecyclerView rcv;
    private CompetitionJudgesSearchAdapter adapter;
    private TwinklingRefreshLayout refresh;
    private LoadingMoreDialog2 dialog;

    /**
     * Every reply, whatever its what, first hides the dialog and ends load-more, so no path leaves
     * a spinner running. For what 0, a network failure during load-more undoes that page's bump:
     * if page 3 fails, currentPage drops back to 2 and the next load-more asks for page 3 again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            showLoadingDialog(false,"");
            if (refresh != null){
                refresh.finishLoadmore();
            }
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    if (loadingMore && currentPage > 1) {
                        currentPage--;
                    }
                    loadingMore = false;
                    break;
                case SEARCH_JURY_USER:
                    setData(msg.obj.toString());
                    break;
                case INVITE_JURY:
                    setInviteResult(msg.obj.toString(),msg.arg1);
                    break;
            }
        }
    };
    /*
    * 大赛ID
    * */
    private String competitionId;
    /**
     * Sent as pagerows; a page that comes back with fewer rows than this turns load-more off in
     * setData.
     */
    private static final  int PAGE_ROWS = 15;
    /**
     * 1-based. Page 1 is a fresh search whose results replace the list, and any higher page
     * appends.
     */
    private int currentPage=1;
    /**
     * True only from onLoadMore until its reply or rollback, so the error paths know whether a
     * page bump needs undoing.
     */
    private boolean loadingMore;
    /**
     * Keyword of the last search sent; later pages reuse it, so editing the box mid-paging does
     * not change an ongoing query.
     */
    private String searchKey;

    /**
     * competitionId stays null when there is no Intent; it is still sent with every search and
     * invite.
     */
    private void getJumpData() {
        if(getIntent() == null){
            return;
        }
        competitionId = getIntent().getStringExtra("competitionId");
    }

    private void initView(){
        edt_input = findViewById(R.id.edt_input);
        tv_cancel = findViewById(R.id.tv_cancel);
        rcv = findViewById(R.id.rcv);
        refresh = findViewById(R.id.refresh);
    }

    private void setListener(){
        tv_cancel.setOnClickListener(this);
        // Load-more raises the page before sending. sendRequest, setData and the handler lower it
        // again on an empty keyword, an error code or a network failure.
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage++;
                loadingMore = true;
                sendRequest();
            }
        });
        edt_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The IME search key resets to page 1 so the results replace the list instead of being
        // appended; returning true consumes the action.
        edt_input.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                hideKeyBorad();
                currentPage = 1;
                sendRequest();
                return true;
            }
            return false;
        });
        edt_input.requestFocus();
    }

    private void sendRequest(){
        // Later pages keep the word of the search they continue.
        String input = currentPage == 1 ? edt_input.getText().toString().trim() : searchKey;
        // No reply will arrive on this path, so a load-more attempt undoes its own page bump and
        // stops the footer spinner here.
        if(TextUtils.isEmpty(input)){
            ToastUtil.showToast("请输入要搜索的用户名/用户ID!");
            if(currentPage > 1){
                currentPage--;
                loadingMore = false;
                refresh.finishLoadmore();
            }
            return;
        }
        searchKey = input;
        // Only a fresh search shows the blocking dialog; load-more relies on the refresh layout's
        // footer instead.
        if(currentPage == 1) {
            showLoadingDialog(true, "搜索中，请稍等...");
        }
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("userName",input);
            jsonStore.putPojo("competitionId",competitionId);
            jsonStore.putPageValue("pageno",currentPage);
            jsonStore.putPageValue("pagerows",PAGE_ROWS);
            // The reply is posted to handler as SEARCH_JURY_USER, and the handler treats what 0 as
            // a network error.
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.service.example/api/app/v1/dubCompetition/searchJuryUser", handler, SEARCH_JURY_USER,getTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending throws, no reply reaches the handler, so the dialog is hidden
            // here.
            showLoadingDialog(false,"");
        }
    }

    /**
     * position travels with the request and comes back as arg1, telling setInviteResult which row
     * to drop.
     */
    private void sendInviteRequest(String remark,String userId, int position){
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("remark",remark);
            jsonStore.putPojo("userId",userId);
            jsonStore.putPojo("competitionId",competitionId);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/dubCompetition/inviteJury", handler, INVITE_JURY,position,getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false,"");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    /**
     * A non-success code on a load-more page undoes the page bump. On success, page 1 builds the
     * adapter the first time (layout manager, spacing, row click opening the message dialog) and
     * later only swaps its data and keyword. Higher pages append. Load-more stays on only while a
     * page comes back full: 15 rows keeps it on, 9 turns it off. Code 0003 opens the login popup,
     * and any other code shows the server's note.
     */
    private void setData(String msg) {
        JsonStore jsonStore = new JsonStore(msg);
        loadingMore = false;
        if(!JsonStore.code0000.equals(jsonStore.getRtCode()) && currentPage > 1){
            currentPage--;
        }
        List<Map<String, Object>> data;
        if(JsonStore.code0000.equals(jsonStore.getRtCode())){
            // A success reply with no list counts as zero rows, so page 1 shows the nothing-found
            // toast and load-more is switched off.
            if(jsonStore.getOutList() == null){
                data = new ArrayList<>();
            }else {
                data = jsonStore.getOutList();
            }
            if(currentPage == 1){
                if(adapter == null){
                    adapter = new CompetitionJudgesSearchAdapter(this,data);
                    adapter.setItemClickListener((userId, position) -> showCustomDialog(userId, position));
                    // The keyword is read from the box when the reply arrives, not from searchKey.
                    adapter.setKeyWork(edt_input.getText().toString());
                    rcv.setLayoutManager(new LinearLayoutManager(this));
                    rcv.setHasFixedSize(true);
                    // The decoration is added only while the adapter is first built, so repeated
                    // searches do not stack extra spacing.
                    rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), true));
                    rcv.setAdapter(adapter);
                }else {
                    adapter.setKeyWork(edt_input.getText().toString());
                    adapter.setmData(data);
                }
                if(data.isEmpty()){
                    ToastUtil.showToast("没搜到有相关用户!");
                }
            }else {
                if(adapter != null){
                    adapter.addAll(data);
                }
            }
            refresh.setEnableLoadmore(data.size()>=PAGE_ROWS);
            refresh.setAutoLoadMore(data.size()>=PAGE_ROWS);
        }else if(JsonStore.code0003.equals(jsonStore.getRtCode())){
            new LoginPopupWindow(this).show(rcv);
        } else{
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * On success the invited row is removed, so that user cannot be invited again from this list.
     * Code 0003 asks the user to log in, and other codes show the server's note.
     */
    private void setInviteResult(String msg, int position) {
        JsonStore jsonStore = new JsonStore(msg);
        if(JsonStore.code0000.equals(jsonStore.getRtCode())){
            ToastUtil.showToast("邀请发送成功!");
            if(adapter != null){
                adapter.remove(position);
            }
        }else if(JsonStore.code0003.equals(jsonStore.getRtCode())){
            new LoginPopupWindow(this).show(rcv);
        } else{
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Acts only when the input method is active and a view has focus. Flag 2 is
     * InputMethodManager.HIDE_NOT_ALWAYS.
     */
    private void hideKeyBorad(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if ((imm != null && imm.isActive()) && this.getCurrentFocus()!=null){
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
        }
    }

    /**
     * 显示dialog
     *
     * @param isShow 显示或隐藏
     * @param text   dialog文本
     */
    private void showLoadingDialog(boolean isShow, String text) {
        // Never shows the dialog once the activity is finishing.
        if (isShow && isFinishing()) return;
        // Hiding before any dialog exists does nothing. The dialog is created lazily on first show
        // and then reused, and empty text keeps the previous title.
        if (!isShow && dialog == null) return;
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
            dialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(text)) {
                dialog.setTitle(text);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * A null context is ignored. competitionId becomes the extra that getJumpData reads back.
     */
    public static void start(Context context,String competitionId) {
        if(context == null){
            return;
        }
        Intent starter = new Intent(context,CompetitionJudgesSearchActivity.class);
        starter.putExtra("competitionId",competitionId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_judges_search);
        getJumpData();
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open loading dialog so it is not left attached to a destroyed window.
        showLoadingDialog(false,"");
    }

    /**
     * The local edt_input shadows the search box field, and the submit lambda reads this dialog's
     * own box as the remark. Submit dismisses the dialog and then sends the invite for userId and
     * position, while cancel only dismisses.
     */
    private void showCustomDialog(final String userId,int position) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setMessage("添加附加消息");
        View view = View.inflate(this, R.layout.layout_edt_view, null);
        EditText edt_input = view.findViewById(R.id.edt_input);
        edt_input.setHint("请输入附加消息");
        edt_input.setFocusableInTouchMode(true);
        edt_input.requestFocus();
        builder.setExtendView(view);
        builder.setPositiveButton("提交",
                (dialog, which) -> {
                    dialog.dismiss();
                    sendInviteRequest(edt_input.getText().toString(),userId,position);
                });
        builder.setIsCancelable(true);
        builder.setNegativeButton("取消",
                (dialog, which) -> dialog.dismiss());
        DoubleChoiceDialog create = builder.create();
        create.show();
    }
}
