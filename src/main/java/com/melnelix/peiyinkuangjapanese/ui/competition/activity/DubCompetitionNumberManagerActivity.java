/*
 * Shows one dubbing competition's member list together with the owner's management menu for that
 * competition. onCreate reads the intent extras, builds the views, then requests page 1 of
 * competition users. Every network call posts its reply to the shared handler, which routes it by
 * message code to a set* method that updates the list, the status or the screen. The fields
 * currentPage and isLoadingMore are shared by the load-more listener, the search action and the
 * handler, so a failed page can be rolled back. Row removals and jury invites carry the adapter
 * position through the request, so each reply can edit that row in place.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionCloseEvent;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionEvent;
import com.melnelix.peiyinkuangjapanese.base.event.DubCompetitionEvent;
import com.melnelix.peiyinkuangjapanese.base.model.MenuItemInfo;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionNumberSortAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.modle.CompetitionGroupEntry;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomTagView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DubExitDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.dialog.WarningDoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.CompetitionExtendTimeSelectPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.MenuItemOperationPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 比赛编号管理
 */
public class DubCompetitionNumberManagerActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Page size sent as pagerows. A reply with fewer rows than this turns load-more off in
     * setData.
     */
    private final static int PAGE_ROWS = 20;
    /**
     * Message codes the HTTP calls post to the handler. They start at 1 because the handler's case
     * 0 is the failure path.
     */
    private final static int SELECT_COMPETITION_USER = 1;
    private final static int DEL_COMPETITION = 2;
    private final static int EXTENSION_EXPIRE_TIME = 3;
    private final static int REMOVE_COMPETITION_GROUP_USER = 4;
    private final static int INFORM_JURY = 5;
    private final static int REMOVE_JURY = 6;
    private final static int CLOSE_COMPETITION = 7;

    private CompetitionNumberSortAdapter adapter;

    private String competitionId;
    private String type;
    /**
     * Parsed from the string extra in getJumpData. It stays 0 when the extra is missing or not a
     * number, and becomes -1 once closing jury scoring succeeds. Its value decides which menu
     * items and which row actions are offered.
     */
    private int status;
    /**
     * Never null after getJumpData, which defaults it to "0". Only "1" unlocks the jury invite and
     * close-scoring menu items.
     */
    private String judgeRule;
    /**
     * Null when the short start overload was used. showGroupSelectDialog is only reached when the
     * list holds at least one group.
     */
    private ArrayList<CompetitionGroupEntry> groupList;

    private ImageView iconSearchView;
    private EditText editTextView;
    private ImageView clearTextView;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refresh;

    private LoadingMoreDialog2 dialog2;
    /**
     * Receives every HTTP reply. For any message, including unknown codes, it ends load-more and
     * hides the loading dialog, so each request path only has to show the dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (refresh != null) {
                refresh.finishLoadmore();
            }
            switch (msg.what) {
                case SELECT_COMPETITION_USER:
                    // Cleared before setData so that a page which got an answer but failed is
                    // rolled back there, not in case 0.
                    isLoadingMore = false;
                    setData(msg.obj.toString());
                    break;
                case DEL_COMPETITION:
                    setDelResult(msg.obj.toString());
                    break;
                case EXTENSION_EXPIRE_TIME:
                    setExtensionExpireTimeResult(msg.obj.toString());
                    break;
                case REMOVE_COMPETITION_GROUP_USER:
                    // msg.arg1 is read as the adapter row the request was made for.
                    setDelNumberResult(msg.obj.toString(), msg.arg1);
                    break;
                case INFORM_JURY:
                    setInVisitData(msg.obj.toString(), msg.arg1);
                    break;
                case REMOVE_JURY:
                    setDelJuryResult(msg.obj.toString(), msg.arg1);
                    break;
                case CLOSE_COMPETITION:
                    setCloseResult(msg.obj.toString());
                    break;
                // Failure path. Only a load-more request rolls currentPage back, so the next
                // load-more retries the same page; for example, a failing page 3 returns
                // currentPage to 2.
                case 0:
                    if (isLoadingMore) {
                        isLoadingMore = false;
                        if (currentPage > 1) currentPage--;
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
            showLoadingDialog(false,"");
        }
    };
    /**
     * 1-based page number sent as pageno. Load-more raises it before sending, and both setData and
     * case 0 lower it again on failure.
     */
    private int currentPage = 1;
    private boolean isLoadingMore;

    /**
     * Short entry point with no judge rule or group list, so judgeRule falls back to "0" and
     * groupList stays null.
     */
    public static void start(Context context, String competitionId, String type, String status) {
        if (context == null) {
            return;
        }
        Intent starter = new Intent(context, DubCompetitionNumberManagerActivity.class);
        starter.putExtra("competitionId", competitionId);
        starter.putExtra("type", type);
        starter.putExtra("status", status);
        context.startActivity(starter);
    }

    /**
     * The isJudge argument is stored under the key judgeRule, and the groups for video settings
     * travel as a parcelable list.
     */
    public static void start(Context context, String competitionId, String type, String status, String isJudge, ArrayList<CompetitionGroupEntry> groupList) {
        if (context == null) {
            return;
        }
        Intent starter = new Intent(context, DubCompetitionNumberManagerActivity.class);
        starter.putExtra("competitionId", competitionId);
        starter.putExtra("type", type);
        starter.putExtra("status", status);
        starter.putExtra("judgeRule", isJudge);
        starter.putParcelableArrayListExtra("list",groupList);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The extras must be read before initView and showTagView test status,
        // and the views must exist before sendRequest reads the search box.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_number_manager);
        getJumpData();
        initView();
        setListener();
        initData();
        sendRequest();
        showTagView();
    }

    private void getJumpData(){
        competitionId = getIntent().getStringExtra("competitionId");
        type = getIntent().getStringExtra("type");
        judgeRule = getIntent().getStringExtra("judgeRule");
        groupList = getIntent().getParcelableArrayListExtra("list");
        String status = getIntent().getStringExtra("status");
        // A non-numeric status is logged and ignored, which leaves status at 0, the same as a
        // missing extra.
        if (!TextUtils.isEmpty(status)) {
            try {
                this.status = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(judgeRule)) {
            judgeRule = "0";
        }
    }

    private void initView(){
        iconSearchView = (ImageView) findViewById(R.id.iv_icon_search);
        editTextView = (EditText) findViewById(R.id.edt_search_input);
        clearTextView = (ImageView) findViewById(R.id.iv_clear_text);
        rcv = (RecyclerView) findViewById(R.id.rcv);
        refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        refresh.setTargetView(rcv);
        // The settings button and its click listener are added only when status is not -1, so with
        // status -1 the menu cannot be opened.
        if (status != -1) {
            ImageView img = new ImageView(this);
            RelativeLayout.LayoutParams lays = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this,32),DensityUtil.dip2px(this,32));
            img.setLayoutParams(lays);
            img.setImageResource(R.mipmap.icon_competition_setting);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
            RelativeLayout container = findViewById(R.id.rl_btn);
            container.setPadding(0, 0, 0, 0);
            container.addView(img);
            container.setOnClickListener(this);
        }
        TextView title = (TextView) findViewById(R.id.titleTt);
        title.setText("赛事管理");
        GeneralUtils.setRcvDefaultAnim(rcv, false);
    }

    private void setListener() {
        clearTextView.setOnClickListener(this);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raises the page before sending. isLoadingMore tells the failure paths to undo
                // this increment.
                currentPage++;
                isLoadingMore = true;
                sendRequest();
            }
        });
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box shows the search icon; any text swaps it for the clear button.
                if (s.length() == 0) {
                    iconSearchView.setVisibility(View.VISIBLE);
                    clearTextView.setVisibility(View.GONE);
                } else {
                    if (iconSearchView.getVisibility() == View.VISIBLE) {
                        iconSearchView.setVisibility(View.GONE);
                    }
                    clearTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Search restarts from page 1. The text is read inside sendRequest, so searching with an
        // empty box asks for the full list.
        editTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyBorad();
                currentPage = 1;
                sendRequest();
                return true;
            }
            return false;
        });
    }

    private void initData() {
        // Any touch on the list drops focus and hides the keyboard. Returning false lets the
        // RecyclerView still handle the touch and scroll.
        rcv.setOnTouchListener((v, event) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                editTextView.clearFocus();
                imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
            }
            return false;
        });
    }

    private void showTagView(){
        if (status != -1) {
            FrameLayout container = findViewById(R.id.fl_parent);
            RelativeLayout img = findViewById(R.id.rl_btn);
            // The hint is shown only while the stored flag is true. The flag is written false
            // right away, before the 800 ms delayed tag appears, so leaving the screen early still
            // counts as shown.
            if (SPUtils.getInstance().getBoolean("competitionManager", true)) {
                handler.postDelayed(() -> {
                    CustomTagView view = new CustomTagView(DubCompetitionNumberManagerActivity.this, container, img, "更多赛事管理在这儿~");
                    view.setColors(R.drawable.bg_radius5_black_3c4054, R.color.black_3c4054);
                    view.setMarginRight(8f);
                    view.init();
                }, 800);
                SPUtils.getInstance().put("competitionManager", false);
            }
        }
    }

    private void hideKeyBorad() {
        InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active and a view has focus, since the
        // window token comes from that focused view.
        if(inputManager != null && inputManager.isActive() && getCurrentFocus()!=null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clear_text) {
            editTextView.setText("");
        } else if (id == R.id.rl_btn) {
            // Builds the menu from status and judgeRule. Status 0 with judgeRule "0" gives items
            // 1, 2 and 4; status 3 with judgeRule "1" gives 1, 3 and 4. Status -2 with judgeRule
            // "1" gives 4 and 5, because item 1 needs a status above -1.
            List<MenuItemInfo> menuItemInfoList = new ArrayList<>();
            if (status != -1) {
                if (status > -1) {
                    MenuItemInfo info = new MenuItemInfo("1", R.mipmap.icon_competition_video_setting, "参赛视频设置");
                    menuItemInfoList.add(info);
                }
                if (status == 0) {
                    MenuItemInfo info = new MenuItemInfo("2", R.mipmap.icon_competition_time_setting, "延长比赛时间");
                    menuItemInfoList.add(info);
                }
                if (status == 3&&"1".equals(judgeRule)) {
                    MenuItemInfo info = new MenuItemInfo("3", R.mipmap.icon_competition_invisit_jury, "邀请评委");
                    menuItemInfoList.add(info);
                }
                MenuItemInfo info = new MenuItemInfo("4", R.mipmap.icon_competition_del, "删除大赛", "#FF4954");
                menuItemInfoList.add(info);
                if (status == -2&&"1".equals(judgeRule)) {
                    info = new MenuItemInfo("5", R.mipmap.icon_competition_finish, "关闭评委打分", "#FF4954");
                    menuItemInfoList.add(info);
                }
            }
            MenuItemOperationPopup windOnKeyListener = new MenuItemOperationPopup(this, menuItemInfoList);
            // The popup's first callback value is the item id, "1" to "5", which
            // setMenuItemClickListener switches on.
            windOnKeyListener.setClickListener((id1, operationType) -> setMenuItemClickListener(id1, operationType));
            windOnKeyListener.show(v);
        }
    }

    /**
     * Dispatches a chosen menu item id. Extending the time, deleting and closing scoring each ask
     * for confirmation before their request is sent.
     */
    private void setMenuItemClickListener(String operationType, int position) {
        switch (operationType) {
            case "1"://参赛视频设置
                // With groups, the user picks a group first. Without groups, video selection opens
                // for the whole competition with a null group id.
                if(groupList!=null&&!groupList.isEmpty()){
                    showGroupSelectDialog();
                }else {
                    VideoSelectComfirmActivity.start(this, competitionId, null);
                }
                break;
            case "2"://延长时间
                CompetitionExtendTimeSelectPopupWind windOnKeyListener = new CompetitionExtendTimeSelectPopupWind(this, "延长比赛时间（最多15天）");
                // duration comes from the popup as a string and is sent unchanged as days.
                windOnKeyListener.setClickListener(duration -> GeneralUtils.showToastDialog(this, "", "确定延长" + duration + "天(只能延迟一次)", "取消", "确定", (dialog, which) -> {
                    dialog.dismiss();
                    sendExtendRequest(duration);
                }));
                windOnKeyListener.show(rcv);
                break;
            case "3"://邀请评委
                CompetitionJudgesSearchActivity.start(this, competitionId);
                break;
            case "4"://删除大赛
                WarningDoubleChoiceDialog dialog = new WarningDoubleChoiceDialog(this, R.style.Dialog_Fullscreen2);
                dialog.setMessage("大赛删除后将无法恢复，确定要删除大赛吗？");
                dialog.setPositiveButton("确定删除", (dialog1, which) -> {
                    dialog1.dismiss();
                    sendDelRequest();
                });
                dialog.setNegativeButton("取消", (dialog1, which) -> dialog1.dismiss());
                dialog.init();
                dialog.show();
                break;
            case "5"://关闭评委打分
                WarningDoubleChoiceDialog dialog1 = new WarningDoubleChoiceDialog(this, R.style.Dialog_Fullscreen2);
                dialog1.setMessage(GeneralUtils.getString(R.string.competition_stop_jury_score));
                dialog1.setPositiveButton(" 确认关闭", (dialog11, which) -> {
                    dialog11.dismiss();
                    sendCloseCompetitionRequest();
                });
                dialog1.setNegativeButton(" 我再想想", (dialog11, which) -> dialog11.dismiss());
                dialog1.init();
                dialog1.show();
                break;
            default:
                break;
        }
    }

    private void showGroupSelectDialog() {
        if(groupList==null||groupList.isEmpty()){
            return;
        }
        // Group names are listed in groupList order, so the clicked position indexes groupList
        // directly; the range check guards that lookup.
        DubExitDialog.Builder builder = new DubExitDialog.Builder(this);
        builder.setTitle("请选择要设置参赛视频的分组");
        ArrayList<String> list = new ArrayList<>();
        for (CompetitionGroupEntry competitionGroupEntry : groupList) {
            list.add(competitionGroupEntry.getGroupName());
        }
        builder.setListData(list);
        DubExitDialog dialog = builder.create();
        builder.setListListener((parent, view, position, id) -> {
            dialog.dismiss();
            if(position<groupList.size()&&position>=0) {
                String groupId = groupList.get(position).getGroupId();
                VideoSelectComfirmActivity.start(this, competitionId, groupId);
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showLoadingDialog(false,"");
        // Dropping pending messages keeps a late reply or the delayed tag hint from reaching views
        // after destroy. The handler is then nulled.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Creates the dialog lazily with a default title. Showing is skipped while finishing, but
     * hiding always runs so that onDestroy can close it. An empty text keeps the previous title.
     */
    private void showLoadingDialog(boolean isShow, String text) {
        if (isShow && isFinishing()) {
            return;
        }
        if (dialog2 == null) {
            dialog2 = new LoadingMoreDialog2(this, R.style.dialog);
            dialog2.setTitle("  处理中~  ");
        }

        if (isShow) {
            if (!TextUtils.isEmpty(text)) {
                dialog2.setTitle(text);
            }
            if (!dialog2.isShowing()) {
                dialog2.show();
            }
        } else {
            dialog2.dismiss();
        }
    }

    private void sendRequest() {
        // Only page 1 shows the blocking dialog. Load-more relies on the refresh layout's footer,
        // which the handler finishes.
        if (currentPage == 1) {
            showLoadingDialog(true, "请求中，请稍等...");
        }
        String searchKey;
        try {
            searchKey = editTextView.getText().toString();
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("competitionId", competitionId);
            // A search key is sent as userName. Without one, the request sends juryData "0"
            // instead.
            if (!TextUtils.isEmpty(searchKey)) {
                store.putPojo("userName", searchKey);
            } else {
                store.putPojo("juryData", "0");
            }
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", PAGE_ROWS);

            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/selectCompetitionUser", handler, SELECT_COMPETITION_USER, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    private void setData(String json) {
        JsonStore store = new JsonStore(json);
        // On any non-success reply, a load-more page is rolled back so the next load-more asks for
        // it again.
        if (!JsonStore.code0000.equals(store.getRtCode()) && currentPage > 1) {
            currentPage--;
        }
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List<Map> list = store.getOutList();
            // rowsall is the total shown in the participants header. A missing value counts as 0.
            int totalNum = store.getPageValue("rowsall") == null ? 0 : (int) store.getPageValue("rowsall");
            // Page 1 either builds the adapter on the first load or replaces its data after a
            // search or reload. Later pages are appended.
            if (currentPage == 1) {
                if (adapter == null) {
                    // The adapter is created only once, so the click, invite and footer setup
                    // below runs only on the first successful page 1.
                    adapter = new CompetitionNumberSortAdapter(this, (List) getResultData(list, totalNum), competitionId);
                    adapter.setEmptyView(list == null || list.isEmpty());
                    adapter.setStatus(String.valueOf(status));
                    adapter.setClickListener((s1, s2, position) -> {
                        // A second value of "1.11" marks a jury removal, with s1 as the jury id.
                        // Any other value is passed on as the group id for removing a participant
                        // with user id s1.
                        if ("1.11".equals(s2)) {//删除评委
                            // Jury removal is offered only when status is 1 or 3. Participant
                            // removal is offered for every status except 1.
                            if(status==1||status==3){
                                GeneralUtils.showToastDialog(DubCompetitionNumberManagerActivity.this, "", "确定要将此评委移出大赛吗？", "取消", "确定", (dialog, which) -> {
                                    dialog.dismiss();
                                    sendDelJuryRequest(s1, position);
                                });
                            }

                        } else {
                            if (status != 1) {
                                GeneralUtils.showToastDialog(DubCompetitionNumberManagerActivity.this, "", "确定要将此人移出大赛吗？", "取消", "确定", (dialog, which) -> {
                                    dialog.dismiss();
                                    sendDelNumberRequest(s1, s2, position);
                                });
                            }
                        }
                    });
                    adapter.setInviteListener((juryId, position) -> {
                        sendInVisitRequest(juryId, position);
                    });
                    // Type "0" adds a footer row that opens the jury search, the same screen that
                    // menu item 3 opens.
                    if("0".equals(type)){
                        View bottom = View.inflate(this,R.layout.item_group_add_member_bottom,null);
                        TextView tv_text = bottom.findViewById(R.id.tv_text);
                        tv_text.setText("邀请评委");
                        bottom.setOnClickListener(v -> {
                            CompetitionJudgesSearchActivity.start(this, competitionId);
                        });
                        adapter.setFoot(bottom);
                    }
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(this));
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setEmptyView(list == null || list.isEmpty());
                    adapter.setmData((List<Map<String, Object>>) (List) getResultData(list, totalNum));
                }
            } else {
                if (adapter != null) {
                    adapter.addAll((List) list);
                }
            }
            // Load-more stays on only while pages come back full. With PAGE_ROWS at 20, a page of
            // 20 rows keeps it on and a page of 13 turns it off.
            refresh.setEnableLoadmore(list == null || list.size() < PAGE_ROWS ? false : true);
            refresh.setAutoLoadMore(list == null || list.size() < PAGE_ROWS ? false : true);
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            LoginPopupWindow loginPopup = new LoginPopupWindow(this);
            loginPopup.show(rcv);
        } else {
            ToastUtil.showLongToast(store.getRtNote());
        }
    }

    /**
     * Marks section headers by writing a letters value into the row maps in place, then returns
     * the same list. A missing identify counts as "0". For identities 1,1,0,0, row 0 gets the jury
     * label and row 2 gets the participant label with totalNum. If row 0 is a participant, only
     * that row is labelled and the loop stops.
     */
    private List<Map> getResultData(@Nullable List<Map> list, int totalNum) {
        if (list == null) {
            return null;
        }
        boolean isFirstPro = false;
        for (int i = 0; i < list.size(); i++) {
            Map map = list.get(i);
            String identify = map.get("identify") == null ? "0" : map.get("identify").toString();
            if (i == 0 && "0".equals(identify)) {
                map.put("letters", "参赛者（" + totalNum + "人）");
                break;
            }
            if ("1".equals(identify) && !isFirstPro) {
                map.put("letters", "评委");
                isFirstPro = true;
            } else if (isFirstPro && "0".equals(identify)) {
                map.put("letters", "参赛者（" + totalNum + "人）");
                break;
            }
        }
        return list;
    }

    private void setDelResult(String json) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("已成功删除大赛!");
            // Posts both events and then closes the screen, because the competition no longer
            // exists.
            EventBus.getDefault().post(new DubCompetitionEvent(1));
            EventBus.getDefault().post(new CompetitionEvent(2));
            finish();
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopup = new LoginPopupWindow(this);
            loginPopup.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Shows only a toast. status is not changed, so item 2 stays in the menu.
     */
    private void setExtensionExpireTimeResult(String json) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("已成功延长大赛时间!");
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopup = new LoginPopupWindow(this);
            loginPopup.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Every send method has this shape: show the dialog, put token, currentTime and ids into the
     * store, then post. If building or posting throws, the dialog is hidden at once because no
     * reply will arrive.
     */
    private void sendDelRequest() {
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("competitionId", competitionId);

            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/delCompetition", handler, DEL_COMPETITION, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    private void sendExtendRequest(String duration) {
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("competitionId", competitionId);
            store.putPojo("days", duration);

            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/extensionExpireTime", handler, EXTENSION_EXPIRE_TIME, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    private void setDelNumberResult(String json, int position) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("移除参赛者成功!");
            // If the removed row carries a section label, the label moves to the next row so the
            // header survives. Any label the next row already had is overwritten.
            if (adapter != null) {
                Map map = (Map) adapter.getDataForPosition(position);
                String letter = map.get("letters") == null ? "" : map.get("letters").toString();
                if (!TextUtils.isEmpty(letter)) {
                    Map<String, Object> nextMap = (Map) adapter.getDataForPosition(position + 1);
                    if (nextMap != null) {
                        nextMap.put("letters", letter);
                    }
                }
                adapter.remove(position);
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopup = new LoginPopupWindow(this);
            loginPopup.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void sendDelNumberRequest(String userId, String groupId, int position) {
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("competitionId", competitionId);
            store.putPojo("userId", userId);
            store.putPojo("groupId", groupId);

            // The handler's matching case reads the row to remove from msg.arg1, so position
            // travels with the request.
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/removeGroupUser", handler, REMOVE_COMPETITION_GROUP_USER, position, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    private void setInVisitData(String json, int position) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showLongToast("重发通知成功!10分钟后可以再次重发通知!");
            if (adapter != null) {
                Map map = (Map) adapter.getDataForPosition(position);
                // A missing juryId gives an empty id, so the cache key then ends with the
                // underscore.
                String juryId = map.get("juryId") == null?"":map.get("juryId").toString();
                map.put("isVisit", true);
                // The row flag and a cache entry keyed competitionId_juryId are both set.
                // 10*60 is 600, ten minutes in seconds, the wait the toast announces.
                CacheDiskUtils.getInstance().put(competitionId+"_"+juryId,"isVisit",10*60);
                adapter.notifyItemChanged(position);
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopup = new LoginPopupWindow(this);
            loginPopup.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Identifies the jury by juryId alone; no competitionId is sent.
     */
    private void sendInVisitRequest(String juryId, int position) {
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("juryId", juryId);

            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/informJury", handler, INFORM_JURY, position, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    private void setDelJuryResult(String json, int position) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("移除评委成功!");
            if (adapter != null) {
                Map map = (Map) adapter.getDataForPosition(position);
                String letter = map.get("letters") == null ? "" : map.get("letters").toString();
                // Unlike participant removal, the label moves only when the next row has none.
                // With jury rows A (labelled) and B, removing A gives B the label. If the next row
                // is the already labelled participant header, the jury header simply disappears.
                if (!TextUtils.isEmpty(letter)) {
                    Map nextMap = (Map) adapter.getDataForPosition(position + 1);
                    if (nextMap != null) {
                        String letter1 = nextMap.get("letters") == null ? "" : nextMap.get("letters").toString();
                        if (TextUtils.isEmpty(letter1)) {
                            nextMap.put("letters", letter);
                        }
                    }
                }
                adapter.remove(position);
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopup = new LoginPopupWindow(this);
            loginPopup.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void sendDelJuryRequest(String juryId, int position) {
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("juryId", juryId);

            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/removeJury", handler, REMOVE_JURY, position, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    private void setCloseResult(String json) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showLongToast("已成功关闭评委打分!");
            // Once status is -1, onClick builds an empty menu. The adapter keeps the status it was
            // given when it was created.
            status = -1;
            EventBus.getDefault().post(new CompetitionCloseEvent(0));
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopup = new LoginPopupWindow(this);
            loginPopup.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Sends only competitionId. The reply is routed through CLOSE_COMPETITION to setCloseResult.
     */
    private void sendCloseCompetitionRequest() {
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("competitionId", competitionId);

            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/closeCompetition", handler, CLOSE_COMPETITION, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }
}
