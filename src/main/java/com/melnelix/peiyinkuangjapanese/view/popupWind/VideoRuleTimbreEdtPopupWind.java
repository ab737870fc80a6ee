/*
 * Shows a full-screen bottom popup for renaming a video role and picking up to two voice timbres,
 * each paired with a decoration ("bedeck"). The constructor builds the views and immediately
 * requests the timbre and bedeck lists; the handler feeds the response into setData, which fills
 * two click-driven grids. Clicks move an integer viewState through the pick steps, storing choices
 * in map1 and map2; every state change recomputes whether the submit button is enabled. Submitting
 * asks for confirmation, then posts the name and the chosen timbre/bedeck pairs, and the popup
 * closes once that request succeeds.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.VideoDetailRulerTimbreDecorateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.VideoDetailRulerTimbreRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

/**
 * 修改视频角色名称音色弹框
 */
public class VideoRuleTimbreEdtPopupWind extends PopupWindow implements View.OnClickListener {

    /**
     * Request codes passed to HttpUtil; the handler switches on the same values (1 and 2) to route
     * each response.
     */
    private static final int SELECT_TIMBERS = 1;
    private static final int RULE_NAME_MODIFY = 2;

    private PageLoadingView loadingView;
    private View contentView;
    private Context context;
    private String videoId;     //vshowId
    private String ruleId, ruleSex;
    /**
     * Only read by setSubmitBtnState: when true, a valid name alone is enough to submit, with no
     * timbre required.
     */
    private boolean isCanNotTimbre;
    private TextView tv_cancel, tv_ok, tv_timbre_decorate_1, tv_timbre_name_1, tv_timbre_decorate_2, tv_timbre_name_2;
    private TextView tv_timbre_select;
    private ImageView iv_remove_timbre_1, iv_remove_timbre_2;
    private LinearLayout ll_timbre_decorate_1, ll_timbre_decorate_2, ll_timbre_1, ll_timbre_2;
    private LinearLayout ll_timbre_select;
    private EditText edt_rule_name;
    private RecyclerView rcv_timbre, rcv_decorate;
    private int viewState; // 0.选择音色1 1.选择装饰音1 2.选择音色2 3.选择装饰音2 4.选择完成 5.移除音色1后重选音色1 6.重选装饰音1
    /**
     * Slot 1 and slot 2 choices, keyed "timberId", "timberName", "color", "bedeckId" and "bedeck";
     * an empty map means the slot is unused.
     */
    private Map<String, String> map1;
    private Map<String, String> map2;

    /**
     * Runs on the main thread, so every response handler below may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://select-timber and select-bedeck
                    setData(msg.obj.toString());
                    break;
                case 2://rule name edt
                    setEdtRuleData(msg.obj.toString());
                    break;
                // Code 0 re-enables the submit button, which sendEdtRuleRequest disabled while its
                // request was in flight.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    tv_ok.setEnabled(true);
                    break;
                // A failed request hands the loading view and the failure detail in arg1 to
                // NetRequestFailManager.
                case -1://请求失败
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    /**
     * Held weakly so the popup does not keep the underlying screen alive; touches over the top
     * area are forwarded to it while it exists.
     */
    private WeakReference<View> mAnchorRoot;

    /**
     * init must run before sendRequest because the response handlers write into the views and maps
     * that init creates.
     */
    public VideoRuleTimbreEdtPopupWind(Context context, String vshowId, String ruleId, String ruleSex, boolean isCanNotTimbre, View anchorRoot) {
        super(context);
        this.context = context;
        videoId = vshowId;
        this.ruleId = ruleId;
        this.ruleSex = ruleSex;
        this.isCanNotTimbre = isCanNotTimbre;
        mAnchorRoot = new WeakReference<>(anchorRoot);
        init();
        sendRequest();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is built, and the view fields and maps stay null.
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popupwind_video_timbre_edt, null);

        initView(contentView);
        setListener();


        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);

        // Dismissing by any route also tears down the loading view, so it never outlives the
        // window.
        setOnDismissListener(this::stopPageLoading);

        // Created here rather than at declaration, so they exist only after the views are set up.
        map1 = new HashMap<>();
        map2 = new HashMap<>();
    }


    /**
     * Binds all views, sizes the transparent top strip and adds a loading overlay that stays until
     * the timbre lists arrive.
     */
    private void initView(View view) {
        edt_rule_name = view.findViewById(R.id.edt_rule_name);
        tv_timbre_decorate_1 = view.findViewById(R.id.tv_timbre_decorate_1);
        ll_timbre_decorate_1 = view.findViewById(R.id.ll_timbre_decorate_1);
        tv_timbre_name_1 = view.findViewById(R.id.tv_timbre_name_1);
        iv_remove_timbre_1 = view.findViewById(R.id.iv_remove_timbre_1);
        ll_timbre_1 = view.findViewById(R.id.ll_timbre_1);

        tv_timbre_decorate_2 = view.findViewById(R.id.tv_timbre_decorate_2);
        ll_timbre_decorate_2 = view.findViewById(R.id.ll_timbre_decorate_2);
        tv_timbre_name_2 = view.findViewById(R.id.tv_timbre_name_2);
        iv_remove_timbre_2 = view.findViewById(R.id.iv_remove_timbre_2);
        ll_timbre_2 = view.findViewById(R.id.ll_timbre_2);

        tv_timbre_select = view.findViewById(R.id.tv_timbre_select);
        ll_timbre_select = view.findViewById(R.id.ll_timbre_select);
        rcv_timbre = view.findViewById(R.id.rcv_timbre);
        rcv_decorate = view.findViewById(R.id.rcv_decorate);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_ok = view.findViewById(R.id.tv_ok);
        // setListener, called right after this, disables the button again, so it starts disabled.
        tv_ok.setEnabled(true);

        View topView = view.findViewById(R.id.v_top);
        // Integer division truncates before multiplying: a 1080 px wide screen gives 1080/16 = 67,
        // times 9 = 603, minus a 72 px status bar = 531 px.
        int height = ScreenUtils.getScreenWidth() / 16 * 9 - DensityUtil.getStatusBarHeight(context);
        LayoutUtils.setLayoutHeight(topView, height);
        // The strip lets touches reach the screen behind it; once that view is gone, touching the
        // strip closes the popup instead.
        topView.setOnTouchListener((v, ev) -> {
            View root = mAnchorRoot.get();
            if (root != null) {
                return root.dispatchTouchEvent(ev);
            }
            dismiss();
            return true;
        });

        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        FrameLayout fl_parent = view.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);

        // Hides the keyboard when the scroll area is touched; returning false still lets the
        // scroll view handle the gesture.
        view.findViewById(R.id.scroll).setOnTouchListener((v, event) -> {
            GeneralUtils.hideSoftInputWindow(context, edt_rule_name);
            return false;
        });
    }

    /**
     * Builds the modify request from the trimmed name and both slots, then disables submit until a
     * response or a network error re-enables it.
     */
    private void sendEdtRuleRequest() {
        try {
            String ruleName = edt_rule_name.getText().toString().trim();

            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("ruleId", ruleId);
            jsonStore.putPojo("ruleName", ruleName);
            jsonStore.putPojo("videoId", videoId);

            // Only non-empty slots are sent, slot 1 first; an id missing from a slot is sent as ""
            // rather than omitted.
            List<Map<String, String>> list = new ArrayList<>();
            if (map1 != null && !map1.isEmpty()) {
                Map<String, String> map = new HashMap<>();
                map.put("timberId", map1.get("timberId") != null ? map1.get("timberId") : "");
                map.put("bedeckId", map1.get("bedeckId") != null ? map1.get("bedeckId") : "");
                list.add(map);
            }
            if (map2 != null && !map2.isEmpty()) {
                Map<String, String> map = new HashMap<>();
                map.put("timberId", map2.get("timberId") != null ? map2.get("timberId") : "");
                map.put("bedeckId", map2.get("bedeckId") != null ? map2.get("bedeckId") : "");
                list.add(map);
            }

            // The slot list goes into the payload next to the role fields, so the server gets
            // zero, one or two pairs.
            jsonStore.putList(list);

            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/vshowRim/ruleNameModify", handler, RULE_NAME_MODIFY, GeneralUtils.getTagByContext(context));
            ToastUtil.showLongToast("正在后台请求修改角色名称...");
            tv_ok.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the timbre and bedeck lists filtered by the role's sex; the loading view's reload
     * button calls this again.
     */
    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("sex", ruleSex);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/vshowRim/selectTimbers", handler, SELECT_TIMBERS, true, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the list response. On success it builds both grids and starts at state 0; code0003
     * opens the login popup; any other code shows the server note.
     */
    private void setData(String info) {
        JsonStore jsonStore = new JsonStore(info);
        String rtCode = jsonStore.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            //data
            List timers = (List) jsonStore.getPojoValue("timbers");
            List bedecks = (List) jsonStore.getPojoValue("bedecks");

            // Either list missing is a failed load; the dismiss here stops the loading view
            // through the dismiss listener.
            if (timers == null || bedecks == null) {
                ToastUtil.showToast("数据加载失败，请稍后重试！");
                dismiss();
                return;
            }

            // A timbre click fills slot 1 in state 0 or 5 and slot 2 in state 2, then moves on to
            // the matching bedeck step. In any other state the click is ignored.
            VideoDetailRulerTimbreRcvAdapter timbreRcvAdapter = new VideoDetailRulerTimbreRcvAdapter(context, timers);
            timbreRcvAdapter.setClickListener((timberId, timberName, timberColorStr) -> {
                if (viewState == 0) {    //选择音色1
                    map1.put("timberId", timberId);
                    map1.put("timberName", timberName);
                    map1.put("color", timberColorStr);

                    // "[？？]" marks a timbre whose bedeck is not chosen yet; the bedeck click
                    // replaces it with the bedeck name.
                    tv_timbre_name_1.setText(String.format("[？？] %s", timberName));
                    tv_timbre_name_1.setBackgroundColor(Color.parseColor(timberColorStr));

                    showViewState(1);
                } else if (viewState == 2) { //选择音色2
                    map2.put("timberId", timberId);
                    map2.put("timberName", timberName);
                    map2.put("color", timberColorStr);

                    tv_timbre_name_2.setText(String.format("[？？] %s", timberName));
                    tv_timbre_name_2.setBackgroundColor(Color.parseColor(timberColorStr));

                    showViewState(3);
                } else if (viewState == 5) { // 音色2保留，点击音色1的小叉叉之后重选音色1
                    map1.put("timberId", timberId);
                    map1.put("timberName", timberName);
                    map1.put("color", timberColorStr);

                    tv_timbre_name_1.setText(String.format("[？？] %s", timberName));
                    tv_timbre_name_1.setBackgroundColor(Color.parseColor(timberColorStr));

                    showViewState(6);
                }
            });

            rcv_timbre.setHasFixedSize(true);
            // Auto-measure lets the grid wrap its content inside the scroll view; timbres use 4
            // columns, bedecks 5, each with 14 dp spacing.
            rcv_timbre.setLayoutManager(new GridLayoutManager(context, 4) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            });
            rcv_timbre.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dip2px(context, 14), false, true));
            rcv_timbre.setAdapter(timbreRcvAdapter);

            VideoDetailRulerTimbreDecorateRcvAdapter decorateRcvAdapter = new VideoDetailRulerTimbreDecorateRcvAdapter(context, bedecks);
            // A bedeck click completes slot 1 in state 1 (next: pick timbre 2) or finishes slot 2
            // in state 3 or slot 1 in state 6 (next: state 4).
            decorateRcvAdapter.setClickListener((bedeckId, bedeckName, color) -> {
                if (viewState == 1) { // 选择bedeck1
                    map1.put("bedeckId", bedeckId);
                    map1.put("bedeck", bedeckName);

                    tv_timbre_name_1.setText(String.format("[%s] %s", bedeckName, map1.get("timberName")));

                    showViewState(2);
                } else if (viewState == 3) { //选择bedeck2，已经选择了音色2，点击bedeck2
                    // Rejects slot 2 only when both its timbre and this bedeck match slot 1, e.g.
                    // timbre "a" with bedeck "x" in both slots; the same timbre with another
                    // bedeck is accepted.
                    if (!map1.get("timberId").equals(map2.get("timberId")) || !bedeckId.equals(map1.get("bedeckId"))) {
                        map2.put("bedeckId", bedeckId);
                        map2.put("bedeck", bedeckName);

                        tv_timbre_name_2.setText(String.format("[%s] %s", bedeckName, map2.get("timberName")));

                        showViewState(4);
                    } else {
                        ToastUtil.showToast("不能选择两个一样的音色!");
                    }
                } else if (viewState == 6) { // 重选音色1之后选择bedeck1
                    // The same duplicate rule, checked against slot 2; a missing slot 2 bedeck is
                    // compared as "".
                    if (!map1.get("timberId").equals(map2.get("timberId")) || !bedeckId.equals(map2.get("bedeckId") == null ? "" : map2.get("bedeckId"))) {
                        map1.put("bedeckId", bedeckId);
                        map1.put("bedeck", bedeckName);

                        tv_timbre_name_1.setText(String.format("[%s] %s", bedeckName, map1.get("timberName")));

                        showViewState(4);
                    } else {
                        ToastUtil.showToast("不能选择两个一样的音色!");
                    }


                }
            });

            rcv_decorate.setHasFixedSize(true);
            rcv_decorate.setLayoutManager(new GridLayoutManager(context, 5) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            });
            rcv_decorate.addItemDecoration(new GridSpacingItemDecoration(5, DensityUtil.dip2px(context, 14), false, true));
            rcv_decorate.setAdapter(decorateRcvAdapter);

            // showViewState also records the state, so the grid listeners above see state 0 from
            // now on.
            showViewState(0); //show 1
        } else if (JsonStore.code0003.equals(rtCode)) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
            loginPopupWindow.show(rcv_timbre);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
        // Reached on every branch except the empty-list one, so the overlay goes away even when
        // the server returns an error.
        stopPageLoading();
    }

    /**
     * Handles the modify response. Success closes the popup, code0003 opens the login popup, and
     * any other code shows the server note while the popup stays open.
     */
    private void setEdtRuleData(String info) {
        // Re-enabled first, so a rejected or expired-login request can be submitted again.
        tv_ok.setEnabled(true);
        JsonStore js = new JsonStore(info);
        String rtCode = js.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            ToastUtil.showLongToast("角色修改请求成功!");
            dismiss();
        } else if (JsonStore.code0003.equals(rtCode)) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
            loginPopupWindow.show(rcv_timbre);
        } else {
            ToastUtil.showLongToast(js.getRtNote());
        }
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // The final initial state: submit stays disabled until setSubmitBtnState enables it after
        // a name is typed.
        tv_ok.setEnabled(false);
        iv_remove_timbre_1.setOnClickListener(this);
        iv_remove_timbre_2.setOnClickListener(this);

        // Lets the loading view's reload control repeat the list request.
        loadingView.setOnReLoadClickListener(this::sendRequest);

        edt_rule_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSubmitBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Enables submit only for a non-blank name with no half-finished slot, that is, no slot with a
     * timbre but no bedeck.
     */
    private void setSubmitBtnState() {
        if (TextUtils.isEmpty(edt_rule_name.getText().toString().trim())) {
            tv_ok.setEnabled(false);
        } else if (!TextUtils.isEmpty(map1.get("timberId")) && TextUtils.isEmpty(map1.get("bedeckId"))) {
            tv_ok.setEnabled(false);
        } else if (!TextUtils.isEmpty(map2.get("timberId")) && TextUtils.isEmpty(map2.get("bedeckId"))) {
            tv_ok.setEnabled(false);
        } else {
            // With both slots either complete or empty, the flag decides whether an all-empty
            // selection may still be submitted.
            if (isCanNotTimbre) {
                tv_ok.setEnabled(true);
            } else {
                tv_ok.setEnabled(!map1.isEmpty() || !map2.isEmpty());
            }

        }
    }

    /**
     * show view by view state
     *
     * @param viewState
     */
    private void showViewState(int viewState) {
        // Each case shows the pick grid for the current step, the "[bedeck] timbre" labels of
        // filled slots and a slot's bedeck row only while that slot's bedeck is being chosen.
        switch (viewState) {
            case 0:
                ll_timbre_decorate_1.setVisibility(View.GONE);
                ll_timbre_1.setVisibility(View.GONE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.GONE);
                rcv_decorate.setVisibility(View.GONE);
                ll_timbre_select.setVisibility(View.VISIBLE);
                rcv_timbre.setVisibility(View.VISIBLE);
                tv_timbre_select.setText("该角色音色1（最多选择两个音色）");
                break;
            case 1:
                ll_timbre_decorate_1.setVisibility(View.VISIBLE);
                ll_timbre_1.setVisibility(View.VISIBLE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.GONE);
                rcv_decorate.setVisibility(View.VISIBLE);
                ll_timbre_select.setVisibility(View.GONE);
                rcv_timbre.setVisibility(View.GONE);
                break;
            case 2:
                ll_timbre_decorate_1.setVisibility(View.GONE);
                ll_timbre_1.setVisibility(View.VISIBLE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.GONE);
                rcv_decorate.setVisibility(View.GONE);
                ll_timbre_select.setVisibility(View.VISIBLE);
                rcv_timbre.setVisibility(View.VISIBLE);
                tv_timbre_select.setText("该角色音色2（最多选择两个音色）");
                break;
            case 3:
                ll_timbre_decorate_1.setVisibility(View.GONE);
                ll_timbre_1.setVisibility(View.VISIBLE);
                ll_timbre_decorate_2.setVisibility(View.VISIBLE);
                ll_timbre_2.setVisibility(View.VISIBLE);
                rcv_decorate.setVisibility(View.VISIBLE);
                ll_timbre_select.setVisibility(View.GONE);
                rcv_timbre.setVisibility(View.GONE);
                break;
            case 4:
                ll_timbre_decorate_1.setVisibility(View.GONE);
                ll_timbre_1.setVisibility(View.VISIBLE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.VISIBLE);
                rcv_decorate.setVisibility(View.GONE);
                ll_timbre_select.setVisibility(View.GONE);
                rcv_timbre.setVisibility(View.GONE);
                break;
            case 5: //点完音色1的x之后
                ll_timbre_decorate_1.setVisibility(View.GONE);
                ll_timbre_1.setVisibility(View.GONE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.VISIBLE);
                rcv_decorate.setVisibility(View.GONE);
                ll_timbre_select.setVisibility(View.VISIBLE);
                rcv_timbre.setVisibility(View.VISIBLE);
                tv_timbre_select.setText("该角色音色1（最多选择两个音色）");
                break;
            case 6:
                ll_timbre_decorate_1.setVisibility(View.VISIBLE);
                ll_timbre_1.setVisibility(View.VISIBLE);
                ll_timbre_decorate_2.setVisibility(View.GONE);
                ll_timbre_2.setVisibility(View.VISIBLE);
                rcv_decorate.setVisibility(View.VISIBLE);
                ll_timbre_select.setVisibility(View.GONE);
                rcv_timbre.setVisibility(View.GONE);
                break;
        }
        // Stored after the visibility changes, then the submit state is recomputed, because every
        // transition can complete or clear a slot.
        this.viewState = viewState;
        setSubmitBtnState();
    }

    /**
     * Removes the loading overlay; setting the field to null makes later calls, such as the
     * dismiss listener after setData, do nothing.
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            // The overlay's parent is looked up from contentView, so without it nothing is
            // removed.
            if (contentView == null) return;
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = contentView.findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Cancel closes the popup; OK asks for confirmation before sending. Each remove icon clears
     * its slot and picks the state from the slot that is left.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:  //rule name edt
                GeneralUtils.showToastDialog(context, "", "确定提交当前修改？", "取消", "提交", (dialog, which) -> {
                    dialog.dismiss();
                    sendEdtRuleRequest();
                });
                break;
            case R.id.iv_remove_timbre_1: //点击x
                // In state 3 slot 2 is waiting for its bedeck, and the duplicate check there reads
                // slot 1, so slot 1 cannot be cleared at this step.
                if (viewState == 3) {
                    return;
                }
                map1.clear();
                // If slot 2 is still filled, state 5 re-picks only slot 1; otherwise everything
                // starts over at state 0.
                this.showViewState(map2.isEmpty() ? 0 : 5);
                break;
            case R.id.iv_remove_timbre_2: //点击x
                // State 6 mirrors state 3: slot 1 is awaiting its bedeck and is compared with slot
                // 2, so slot 2 cannot be removed now.
                if (viewState == 6) {
                    return;
                }
                map2.clear();
                // Slot 1 left filled means only timbre 2 needs picking again (state 2); otherwise
                // back to state 0.
                this.showViewState(map1.isEmpty() ? 0 : 2);
                break;
        }
    }

    /**
     * 展示弹框 展示时弹出键盘
     *
     * @param anchorView
     */
    public void show(View anchorView) {
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        // The 300 ms delay lets the shown window attach before the keyboard is requested for the
        // name field.
        handler.postDelayed(() -> GeneralUtils.showSoftInputFromWindow(context, edt_rule_name), 300);
    }
}
