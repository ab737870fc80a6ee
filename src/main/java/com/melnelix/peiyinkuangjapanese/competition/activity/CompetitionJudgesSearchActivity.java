/*
 * Lets the user search for users by name or ID within one competition, page through the results,
 * and send each found user a jury invitation with an optional message. Every request goes through
 * HttpUtil with mhandler, and the reply comes back as a message whose what is 0 for a network
 * failure, 1 for a search page, or 2 for an invite result that carries the list position in arg1.
 * pageNo, loadingMore and searchText are shared by the load-more listener, searchJury and the
 * handler, which rolls pageNo back when a later page fails. The adapter is built from the first
 * successful first-page result and reused after that.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.content.Context;
import android.content.DialogInterface;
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
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionJudgesSearchAdapter;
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

import network.ApiResponse;

import refresh.SimpleRefreshListener;

/**
 * 搜索评委邀请界面
 */
public class CompetitionJudgesSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    private EditText edtInput;//搜索输入框
    private TextView tvCancel;//取消搜索
    private RecyclerView rcv;
    private TwinklingRefreshLayout mRefreshLayout;

    /**
     * Created lazily by showLoading and shared by search and invite requests.
     */
    private LoadingMoreDialog2 dialog;
    private String competitionId;//大赛ID
    /**
     * 1-based page index sent as pageno. It is raised before a load-more request and lowered again
     * when that request fails, so after a failure it points back at the last page that loaded.
     */
    private int pageNo =1;
    /**
     * True only between onLoadMore and the reply. The network-error case uses it to tell whether a
     * page increment must be undone.
     */
    private boolean loadingMore;//加载更多请求进行中
    /**
     * Keyword of the last accepted search. Later pages reuse it, so edits to the box after
     * searching do not change what further pages fetch.
     */
    private String searchText;
    private CompetitionJudgesSearchAdapter adapter;//评委适配器

    /**
     * Every reply first hides the loading dialog and calls r() on the refresh layout, whatever its
     * what value.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoading(false, "");
            if (mRefreshLayout != null) {
                mRefreshLayout.r();
            }
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    // Example: a load-more request for page 2 fails with loadingMore set, so
                    // pageNo goes back to 1 and the next load-more asks for page 2 again. A failed
                    // first page leaves pageNo at 1.
                    if (loadingMore && pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    loadingMore = false;
                    break;
                case 1:
                    handleSearchResult(msg.obj.toString());
                    break;
                case 2:
                    //发送邀请
                    handleInviteResult(msg.obj.toString(),msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 读取参数:大赛ID-competitionId
     */
    private void readCompetitionId() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Stays null when there is no intent.
        competitionId = intent.getStringExtra("competitionId");
    }

    /**
     * 关闭软键盘
     */
    private void hideSoftInput() {
        // The keyboard is hidden only when a view holds focus, because the window token is taken
        // from that view.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        //软键盘已经弹出
        if (imm != null && imm.isActive() && this.getCurrentFocus() != null) {
            //隐藏软键盘
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 编辑框事件处理,只处理搜索事件
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event){
        //搜索按钮的监听
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            //关闭软键盘
            hideSoftInput();
            //开始搜索
            pageNo = 1;
            // With pageNo reset to 1, searchJury reads the box afresh and the result replaces the
            // whole list.
            searchJury();
            // Returning true consumes the search action; any other action returns false so the
            // default handling still runs.
            return true;
        }
        return false;
    }

    /**
     * 确定邀请事件处理
     */
    private void onInviteConfirm(EditText edtContent,String userId,int position,DialogInterface dialogInterface,int which){
        // The dialog is closed before the request is sent. The remark is whatever the dialog's
        // edit box holds and may be empty.
        dialogInterface.dismiss();
        //发送邀请请求
        inviteJury(edtContent.getText().toString(),userId,position);
    }

    /**
     * 取消邀请事件处理
     */
    private static void onInviteCancel(DialogInterface dialogInterface,int which){
        dialogInterface.dismiss();
    }

    /**
     * 发送邀请评委
     */
    private void inviteJury(String remark,String userId,int position) {
        // 请求执行中
        showLoading(true,"请求中，请稍等...");

        try {
            // The reply arrives as what 2 with position in arg1, so handleInviteResult knows which
            // row to remove.
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("remark", remark);
            apiResponse.put("userId", userId);
            apiResponse.put("competitionId", competitionId);

            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.app-server.example/api/app/v1/dubCompetition/inviteJury",
                    mhandler, 2,position, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            // 请求失败
            showLoading(false,"");
        }
    }

    /**
     * 搜索评委
     */
    private void searchJury() {
        // Later pages keep the word of the search they continue.
        String keyWords = pageNo == 1 ? edtInput.getText().toString().trim() : searchText;
        // With an empty keyword nothing is sent. On a later page the increment from onLoadMore is
        // undone and loadingMore is cleared; on page 1 no loading dialog was opened.
        if (TextUtils.isEmpty(keyWords)) {
            ToastUtil.showToast("请输入要搜索的用户名/用户ID!");
            if (pageNo > 1) {
                pageNo = pageNo - 1;
                loadingMore = false;
                mRefreshLayout.r();
            }
            return;
        }
        searchText = keyWords;

        // Only a first-page search shows the dialog; later pages show none.
        if (pageNo == 1) {
            // 请求执行中
            showLoading(true,"搜索中，请稍等...");
        }

        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("userName", keyWords);
            apiResponse.put("competitionId", competitionId);
            apiResponse.putInt("pageno", pageNo);
            // A page size of 15 pairs with the checks that decide whether more pages can load.
            apiResponse.putInt("pagerows", 15);

            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.app-server.example/api/app/v1/dubCompetition/searchJuryUser",
                    mhandler, 1,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            // 请求失败
            showLoading(false,"");
        }
    }

    /**
     * 评委搜索结果处理
     */
    private void handleSearchResult(String jResult){
        ApiResponse parse = new ApiResponse(jResult);
        loadingMore = false;
        // Example: page 3 comes back with an error code, so pageNo drops to 2 and the next
        // load-more asks for page 3 again.
        if (!ApiResponse.SUCCESS.equals(parse.getCode()) && pageNo > 1) {
            pageNo = pageNo - 1;
        }
        if (ApiResponse.SUCCESS.equals(parse.getCode())) {
            List data;
            // Null data is treated as an empty list, so an empty first page still clears the list
            // and shows the no-result toast.
            if (parse.getData() == null) {
                data = new ArrayList<>();
            } else {
                data = parse.getData();
            }

            if (pageNo == 1) {
                // The adapter, invite listener, layout manager and 8dp spacing decoration are set
                // up once. Later first pages only swap the data and keyword through setmData and
                // setKeyword. The keyword is read from the box untrimmed, while the request used
                // the trimmed text.
                if (adapter == null) {
                    adapter = new CompetitionJudgesSearchAdapter(this,data);
                    adapter.setInviteListener((uid,pos)->{
                        //发送邀请
                        showInviteDialog(uid,pos);
                    });
                    adapter.setKeyword(edtInput.getText().toString());
                    rcv.setLayoutManager(new LinearLayoutManager(this));
                    rcv.setHasFixedSize(true);
                    rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this,8.0F),true));
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setKeyword(edtInput.getText().toString());
                    adapter.setmData(data);
                }
                //没搜到结果
                if (data.isEmpty()){
                    //如果是第一页且数据为空,就提示:
                    ToastUtil.showToast("没搜到有相关用户!");
                }
            } else {
                // Later pages are appended to the rows already shown.
                if (adapter != null) {
                    adapter.addAll(data);
                }
            }

            // Example: a page of 15 rows keeps load-more on, and a page of 9 turns it off as the
            // last page. An exact final page of 15 leaves it on, and the next request then returns
            // fewer rows.
            mRefreshLayout.setEnableLoadmore(data.size() >= 15);
            mRefreshLayout.setAutoLoadMore(data.size() >= 15);
        } else if (ApiResponse.NEED_LOGIN.equals(parse.getCode())) {
            // NEED_LOGIN opens the login popup anchored on the list; any other code shows the
            // server message.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(parse.getMessage());
        }
    }

    /**
     * 邀请结果处理
     */
    private void handleInviteResult(String jResult,int position){
        ApiResponse parse = new ApiResponse(jResult);
        if (ApiResponse.SUCCESS.equals(parse.getCode())) {
            ToastUtil.showToast("邀请发送成功!");
            //删除被邀请者
            if (adapter!=null){
                // Removes the row at the position captured when the invite dialog was opened.
                adapter.remove(position);
            }
        } else if (ApiResponse.NEED_LOGIN.equals(parse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(parse.getMessage());
        }
    }

    /**
     * 显示邀请事件对话框
     * @param userId 被邀请用户ID
     * @param position 被邀请用户在列表中的位置
     */
    private void showInviteDialog(String userId,int position) {
        // The dialog carries an edit box for the remark. Submit sends the invite with that text,
        // and cancel only closes the dialog.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setMessage("添加附加消息");

        View view =View.inflate(this, R.layout.layout_edt_view, null);
        EditText edtContent = view.findViewById(R.id.edt_input);
        edtContent.setHint("请输入附加消息");

        edtContent.setFocusableInTouchMode(true);
        edtContent.requestFocus();
        builder.setExtendView(view);

        builder.setPositiveButton("提交",
                (dialogInterface, i) -> onInviteConfirm(edtContent,userId,position,dialogInterface,i));
        builder.setIsCancelable(true);
        builder.setNegativeButton("取消",
                (dialogInterface, i) -> onInviteCancel(dialogInterface,i));
        builder.create().show();
    }

    /**
     * 设置页面加载中显示
     */
    private void showLoading(boolean isShow, String message) {
        // Nothing is shown or hidden once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // Hiding before any dialog exists does nothing, so the handler can call this for every
        // reply.
        if (!isShow && dialog == null) {
            return;
        }
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
            // This default title stays when a show request passes an empty message.
            dialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(message)) {
                dialog.setTitle(message);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dialog.dismiss();
        }
    }

    // 接收传过来的数据，开启该Activity
    public static void start(Context context,String competitionId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CompetitionJudgesSearchActivity.class);
        intent.putExtra("competitionId",competitionId);
        context.startActivity(intent);
    }

    private void initView() {
        edtInput = (EditText) findViewById(R.id.edt_input);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        rcv = (RecyclerView) findViewById(R.id.rcv);
        mRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
    }

    private void setListener() {
        tvCancel.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new SimpleRefreshListener() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                // The page is raised before the request; searchJury or the handler lower it again
                // if the request does not succeed.
                pageNo = pageNo +1;
                loadingMore = true;
                searchJury();
            }
        });
        //搜索事件
        edtInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edtInput.setOnEditorActionListener((v,actionId,event)-> handleEditorAction(v, actionId, event));
        //弹出软键盘
        edtInput.requestFocus();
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
        readCompetitionId();

        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so it is not left attached to the destroyed window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
