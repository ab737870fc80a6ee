/*
 * Bottom popup where the user edits a list of up to three timbre entries, each a timbre plus a
 * decoration. The constructor deep-copies the given list twice: once into dataList, the working
 * list handed to the entries adapter, and once into copyList, a snapshot used to detect changes.
 * It then requests the available timbres and decorations. Replies arrive through handler by
 * message code. setData fills two grids: tapping a timbre stores it in mMap and switches to the
 * decoration grid, and tapping a decoration completes the entry and adds it. OK compares the
 * result with the snapshot, asks for confirmation and posts the save. Success posts
 * TimbreUpdateEvent and dismisses. show records the anchor later used for the login popup.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.TimbreUpdateEvent;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.UserTimbreEdtRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.VideoDetailRulerTimbreDecorateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.VideoDetailRulerTimbreRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 * 音色标尺设置
 */
public class UserTimbreEdtPopupWind extends PopupWindow implements View.OnClickListener {

    /**
     * Message code for the reply to sendRequest; handler treats it alongside the codes -1 and 0.
     */
    private static final int SELECT_TIMBERS = 1; //获取音色及装饰列表
    /**
     * Message code for the reply to sendEdtTimbreRequest.
     */
    private static final int SAVE_USER_TIMBER = 2; //提交音色标尺

    private RecyclerView rcv_sound_ray; //已选音色列表
    private RecyclerView rcv_timbre; //音色列表
    private RecyclerView rcv_decorate; //装饰列表
    private TextView tv_ok;
    private TextView tv_cancel;
    private TextView tv_no_timbre;
    private NestedScrollView scrollView;
    private LinearLayout ll_timbre;
    private LinearLayout ll_decorate;
    private TextView tv_timbre_name;
    private ImageView iv_remove_timbre;

    private UserTimbreEdtRcvAdapter adapter;

    private Context context;
    /**
     * The entry being built: set on a timbre tap, completed on a decoration tap, emptied by
     * iv_remove_timbre.
     */
    private Map<String, Object> mMap;
    private PageLoadingView loadingView; //页面加载视图
    /**
     * Working list of entries shown by adapter; its size caps new timbre taps at three.
     */
    private List<Map<String, Object>> dataList;
    /**
     * Snapshot taken at construction and never changed; it is null if the deep copy throws before
     * assigning it.
     */
    private List<Map<String, Object>> copyList;

    /**
     * Kept so stopPageLoading can find fl_parent after init.
     */
    private View contentView;

    /**
     * Weak, so the popup does not keep the anchor view alive; it is read when a reply asks for
     * login.
     */
    private WeakReference<View> mAnchorRoot;

    public UserTimbreEdtPopupWind(Context context, List dataList) {
        super(context);

        this.context = context;

        // Deep copies keep edits here from changing the caller's list until a save succeeds and
        // the event carries dataList.
        try {

            if (dataList == null)
                this.dataList = new ArrayList<>();
            else
                this.dataList = GeneralUtils.deepCopy(dataList);

            // The snapshot copies the working copy, so both start equal.
            this.copyList = GeneralUtils.deepCopy(this.dataList);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        init();

        // The request starts before show is called; its reply is delivered through handler
        // afterwards.
        sendRequest();
    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, views and listeners are not set, and later calls that touch
        // them can fail.
        if (inflater == null)
            return;

        contentView = inflater.inflate(R.layout.popupwind_user_timber_edt, null);
        initView(contentView);

        setListener();
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full height minus 44dp and the status bar. For example, on a 2340-pixel screen at
        // density 3, 44dp is 132 pixels; a 72-pixel status bar then leaves 2136.
        int maxHeight = ScreenUtils.getScreenHeight() - DensityUtil.dip2px(context, 44);
        maxHeight -= DensityUtil.getStatusBarHeight(context);
        setHeight(maxHeight);

        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setAnimationStyle(R.style.popupstyle_bottom);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置透明度变化
        this.setOnDismissListener(() -> {
            // Restores the dimming from show and removes the loading view if the reply never
            // arrived.
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            stopPageLoading();
        });
    }

    private void initView(View contentView) {

        rcv_timbre = contentView.findViewById(R.id.rcv_timbre);
        rcv_sound_ray = contentView.findViewById(R.id.rcv_sound_ray);
        rcv_decorate = contentView.findViewById(R.id.rcv_decorate);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_ok = contentView.findViewById(R.id.tv_ok);
        tv_no_timbre = contentView.findViewById(R.id.tv_no_timbre);
        scrollView = contentView.findViewById(R.id.scroll);
        ll_timbre = contentView.findViewById(R.id.ll_timbre);
        ll_decorate = contentView.findViewById(R.id.ll_decorate);
        tv_timbre_name = contentView.findViewById(R.id.tv_timbre_name);
        iv_remove_timbre = contentView.findViewById(R.id.iv_remove_timbre);

        // The loading overlay covers the content inside fl_parent until stopPageLoading removes
        // it.
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        FrameLayout fl_parent = contentView.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);

        // isInit true only toggles the empty-list text, leaving OK in its disabled state.
        setAdapter();

        //判断列表是否有数据
        showViewState(true);
    }

    /**
     * Created without a Looper, so it runs on the thread that constructed the popup.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Request failure: the failure view is given loadingView and the code carried in
                // arg1.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                // Re-enables OK, which sendEdtTimbreRequest turned off.
                case 0://请求出错
                    ToastUtil.showToast(R.string.network_error);
                    tv_ok.setEnabled(true);
                    break;
                case SELECT_TIMBERS:
                    setData(msg.obj.toString());
                    break;
                case SAVE_USER_TIMBER:
                    setEdtRuleData(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Also wired to the loading view's reload button, so a failed load can be retried.
     */
    private void sendRequest() {
        try {
            JsonStore mJsonStore = new JsonStore();

            mJsonStore.putPojo("token", SettingUtil.getUserToken());
            mJsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(mJsonStore.toJson(), "https://api.dubbing.example/api/app/v1/vshowRim/selectTimbers"
                    , handler, SELECT_TIMBERS, true, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEdtTimbreRequest() {
        try {
            JsonStore mJsonStore = new JsonStore();

            mJsonStore.putPojo("token", SettingUtil.getUserToken());
            mJsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());

            // Each entry is reduced to its two ids, with missing ids sent as empty strings.
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> map : dataList) {
                Map<String, Object> tMap = new HashMap<>();
                tMap.put("timberId", map.get("timberId") == null ? "" : map.get("timberId").toString());
                tMap.put("bedeckId", map.get("bedeckId") == null ? "" : map.get("bedeckId").toString());
                list.add(tMap);
            }
            // An empty selection sends no list, only token and time; this is the reset case.
            if (!list.isEmpty()) {
                mJsonStore.putList(list);
            }

            HttpUtil.sendPostEncode(mJsonStore.toJson(), "https://api.dubbing.example/api/app/v1/user/saveUserTimber"
                    , handler, SAVE_USER_TIMBER, GeneralUtils.getTagByContext(context));

            ToastUtil.showLongToast("正在后台请求...");
            // OK stays disabled until the reply reaches setEdtRuleData or the code-0 branch.
            tv_ok.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the save reply; OK is re-enabled whatever the result.
     */
    private void setEdtRuleData(String dataStr) {

        tv_ok.setEnabled(true);

        JsonStore mJsonStore = new JsonStore(dataStr);
        // code0000 is success. The event carries this popup's dataList, and the toast wording
        // tells a reset apart from a save.
        if (JsonStore.code0000.equals(mJsonStore.getRtCode())) {
            ToastUtil.showLongToast(dataList.isEmpty() ? "重置成功!" : "设置成功!");

            //发布修改成功的通知
            EventBus.getDefault().post(new TimbreUpdateEvent(dataList));
            dismiss();
        } else if (JsonStore.code0003.equals(mJsonStore.getRtCode())) {
            // code0003 opens the login popup on the recorded anchor, if that view still exists.
            if (mAnchorRoot != null && mAnchorRoot.get() != null) {
                new LoginPopupWindow(context, true).show(mAnchorRoot.get());
            }
        } else {
            ToastUtil.showLongToast(mJsonStore.getRtNote());
        }
    }

    /**
     * Handles the list reply. On any result code the loading overlay is removed at the end.
     */
    private void setData(String dataStr) {

        JsonStore mJsonStore = new JsonStore(dataStr);
        if (JsonStore.code0000.equals(mJsonStore.getRtCode())) {

            // Both lists must be present; if either is missing, the popup closes.
            List<Map<String, Object>> timbreList = (List<Map<String, Object>>) mJsonStore.getPojoValue("timbers");
            List<Map<String, Object>> decorateList = (List<Map<String, Object>>) mJsonStore.getPojoValue("bedecks");

            if (timbreList == null || decorateList == null) {
                ToastUtil.showToast("数据加载失败，请稍后重试！");
                dismiss();
                return;
            }

            //音色列表
            VideoDetailRulerTimbreRcvAdapter timbreRcvAdapter = new VideoDetailRulerTimbreRcvAdapter(context, timbreList);
            timbreRcvAdapter.setClickListener((timbreId, timberName, Color) -> {

                // The cap is checked against entries already in dataList, before a decoration is
                // chosen.
                if (dataList.size() >= 3) {
                    ToastUtil.showToast("已达到上限三个!");
                    return;
                }

                // A new map for each timbre tap, so entries already added are not changed by later
                // picks.
                mMap = new HashMap<>();
                mMap.put("timberId", timbreId);
                mMap.put("timberName", timberName);
                mMap.put("color", Color);

                // The label shows the chosen timbre on its own color before the decoration is
                // picked.
                tv_timbre_name.setText(String.format("[？？] %s", timberName));
                tv_timbre_name.setBackgroundColor(android.graphics.Color.parseColor(Color));
                // false hides the timbre grid and shows the decoration grid.
                showSelectViewState(false);

                scrollView.scrollTo(0, 0);
            });

            rcv_timbre.setHasFixedSize(true);
            // Four columns. Auto-measure lets the grid size itself to its items inside the scroll
            // view.
            rcv_timbre.setLayoutManager(new GridLayoutManager(context, 4) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            });
            rcv_timbre.addItemDecoration(new GridSpacingItemDecoration(4,
                    DensityUtil.dip2px(context, 14), false, true));
            rcv_timbre.setAdapter(timbreRcvAdapter);

            //装饰列表
            VideoDetailRulerTimbreDecorateRcvAdapter decorateRcvAdapter =
                    new VideoDetailRulerTimbreDecorateRcvAdapter(context, decorateList);
            // Finishes the pending entry in mMap with the chosen decoration.
            decorateRcvAdapter.setClickListener((decorateId, decorateName, decorateStatus) -> {

                String timberId = mMap.get("timberId") == null ? "" : mMap.get("timberId").toString();
                String timbreName = mMap.get("timberName") == null ? "" : mMap.get("timberName").toString();

                //判断是否重复选择
                for (Map<String, Object> map : dataList) {
                    // Rejects a pair already in the list. For example, with an entry of timbre 5
                    // and decoration 2, picking timbre 5 and then decoration 2 shows the duplicate
                    // toast and adds nothing.
                    String tid = map.get("timberId") == null ? "-1" : map.get("timberId").toString();
                    String did = map.get("bedeckId") == null ? "-1" : map.get("bedeckId").toString();
                    if (tid.equals(timberId) && did.equals(decorateId)) {
                        ToastUtil.showToast("已存在同样的音色!");
                        return;
                    }
                }

                // "name" gets the bracketed decoration label; timberName becomes decoration name
                // followed by timbre name.
                mMap.put("name", "[" + decorateName + "] " + timbreName);
                mMap.put("timberName", String.format("%s%s", decorateName, timbreName));
                mMap.put("bedeckId", decorateId);
                adapter.add(mMap);
                // Enables OK, updates the empty text, then returns to the timbre grid for the next
                // pick.
                showViewState(false);
                showSelectViewState(true);

                scrollView.scrollTo(0, 0);
            });

            rcv_decorate.setHasFixedSize(true);
            rcv_decorate.setLayoutManager(new GridLayoutManager(context, 5) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            });
            rcv_decorate.addItemDecoration(new GridSpacingItemDecoration(5,
                    DensityUtil.dip2px(context, 14), false, true));
            rcv_decorate.setAdapter(decorateRcvAdapter);
        } else if (JsonStore.code0003.equals(mJsonStore.getRtCode())) {
            if (mAnchorRoot != null && mAnchorRoot.get() != null) {
                new LoginPopupWindow(context).show(mAnchorRoot.get());
            }
        } else {
            ToastUtil.showLongToast(mJsonStore.getRtNote());
        }

        stopPageLoading();
    }

    /**
     * List of chosen entries with 29dp spacing. Its item click calls showViewState(false), which
     * enables OK and updates the empty text.
     */
    private void setAdapter() {
        rcv_sound_ray.setHasFixedSize(true);
        rcv_sound_ray.setLayoutManager(new LinearLayoutManager(context));
        int spt = DensityUtil.dip2px(context, 29);
        rcv_sound_ray.addItemDecoration(new LinearSpacingItemDecoration(spt, true));
        adapter = new UserTimbreEdtRcvAdapter(context, dataList);
        adapter.setClickListener(position -> showViewState(false));
        rcv_sound_ray.setAdapter(adapter);
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        iv_remove_timbre.setOnClickListener(this);
        tv_ok.setEnabled(true);
        tv_ok.setOnClickListener(this);
        // After setup OK ends disabled, so nothing can be submitted until showViewState(false)
        // runs after an edit.
        tv_ok.setEnabled(false);
        loadingView.setOnReLoadClickListener(this::sendRequest);
    }

    /**
     * isInit false also enables OK. Either way, the empty text shows exactly when dataList is
     * empty.
     */
    private void showViewState(boolean isInit) {
        if (!isInit) {
            tv_ok.setEnabled(true);
        }
        if (dataList.isEmpty()) {
            tv_no_timbre.setVisibility(View.VISIBLE);
            rcv_sound_ray.setVisibility(View.GONE);
        } else {
            tv_no_timbre.setVisibility(View.GONE);
            rcv_sound_ray.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the timbre grid and false shows the decoration grid; exactly one is visible.
     */
    private void showSelectViewState(boolean isDecorate) {
        if (isDecorate) {
            ll_timbre.setVisibility(View.VISIBLE);
            ll_decorate.setVisibility(View.GONE);
        } else {
            ll_timbre.setVisibility(View.GONE);
            ll_decorate.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {

        // Runs at most once, because loadingView is nulled at the end; it is called from both
        // setData and dismiss.
        if (loadingView != null) {
            if (contentView == null)
                return;

            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = contentView.findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_remove_timbre:
                // Drops the pending timbre and goes back to the timbre grid.
                mMap.clear();
                showSelectViewState(true);
                break;
            case R.id.tv_ok:

                //判断音色选择是否有改变
                if (copyList != null && !copyList.isEmpty() && dataList.size() == copyList.size()) {

                    // Counts snapshot entries that match each working entry by the two ids. If the
                    // sizes are equal and every entry matches, nothing changed. For example,
                    // snapshot [(5,2),(7,-1)] against [(7,-1),(5,2)] gives 2 matches out of 2.
                    int case_age = 0;
                    for (Map<String, Object> map : dataList) {

                        String timberId = map.get("timberId") == null ? "-1" : map.get("timberId").toString();
                        String bedeckId = map.get("bedeckId") == null ? "-1" : map.get("bedeckId").toString();

                        for (Map<String, Object> tMap : copyList) {
                            String cid = tMap.get("timberId") == null ? "-1" : tMap.get("timberId").toString();
                            String did = tMap.get("bedeckId") == null ? "-1" : tMap.get("bedeckId").toString();

                            if (timberId.equals(cid) && bedeckId.equals(did))
                                case_age++;
                        }
                    }

                    if (case_age == copyList.size()) {
                        ToastUtil.showToast("选择并没有变化!");
                        return;
                    }
                }

                // Both lists empty means there is nothing to save or reset.
                if (dataList.isEmpty() && copyList != null && copyList.isEmpty()) {
                    ToastUtil.showToast("请先选择音色!");
                    return;
                }

                // An empty working list with a non-empty snapshot reaches this dialog as a reset,
                // with its own wording.
                GeneralUtils.showToastDialog(context,
                        "",
                        dataList.isEmpty() ? "当前未选择有音色，确定提交？" : "确定提交当前修改？",
                        "取消",
                        "提交",
                        (dialog, which) -> {

                            dialog.dismiss();

                            // The request is sent only from the dialog's confirm button.
                            sendEdtTimbreRequest();
                        });
                break;
            default:
                break;
        }
    }

    public void show(View anchor) {
        // Only the first anchor is kept; later calls to show reuse it for the login popup.
        if (mAnchorRoot == null)
            mAnchorRoot = new WeakReference<>(anchor);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        // Dims after showing; the dismiss listener sets the dimming back to 1.
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }
}
