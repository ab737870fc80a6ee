/*
 * A full-width bottom popup for editing a material role's timbre list: it shows the list the
 * caller passes in and fetches the available timbres and decorations from the server. It lets the
 * user build a new entry in two steps, timbre first and then decoration. The constructor runs
 * init, which inflates the views and puts up a loading overlay, and then sendRequest; the reply
 * comes back on the handler, which calls setData to fill both grids. A timbre pick starts a fresh
 * mMap and switches to the decoration section. A decoration pick completes mMap, rejects a
 * timberId plus bedeckId pair already in the list, and adds the entry through the list adapter.
 * Confirming posts a TimbreUpdateEvent with the position and list. Every dismissal restores the
 * window alpha, removes the overlay and posts TimbreSelectFinishEvent.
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
import android.view.WindowManager;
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
import com.melnelix.peiyinkuangjapanese.base.event.TimbreSelectFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.TimbreUpdateEvent;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.UserTimbreEdtRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.VideoDetailRulerTimbreDecorateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.VideoDetailRulerTimbreRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

/**
 * 素材角色音色编辑
 */
public class MaterialRoleTimbreEdtPopupWind extends PopupWindow implements View.OnClickListener {
    private Context context;
    private RecyclerView rcv_timbre;
    private RecyclerView rcv_sound_ray;
    private RecyclerView rcv_decorate;
    private NestedScrollView scrollView;
    private LinearLayout ll_timbre;
    private LinearLayout ll_decorate;
    private TextView tv_cancel;
    private TextView tv_ok;
    private TextView tv_no_timbre;
    private TextView tv_timbre_name;
    private ImageView iv_remove_timbre;
    private View contentView;
    private PageLoadingView loadingView;
    /**
     * Set on the first show call and only read when the server answers with code0003, to anchor
     * the login popup; the weak reference keeps the popup from holding the anchor view alive.
     */
    private WeakReference<View> mAnchorRoot;

    //发送网络请求,相关
    private final static int SELECT_TIMBERS = 1;
    private static final int TIMBERS_COUNT = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_TIMBERS:
                    setData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    tv_ok.setEnabled(true);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    private List<Map<String, Object>> dataList;

    /**
     * When -1, the request carries no sex field; any other value is sent as a filter.
     */
    private int sex = -1;

    private UserTimbreEdtRcvAdapter adapter;
    private int position;
    /**
     * The entry being built: created on each timbre pick, completed by the decoration pick, then
     * handed to the list adapter.
     */
    private Map<String, Object> mMap;

    /**
     * The list is given to the list adapter and is also what dataList.size() and the duplicate
     * check read, and what the confirm event carries back with position.
     */
    public MaterialRoleTimbreEdtPopupWind(Context context, List dataList, int position, int sex) {
        super(context);
        this.context = context;
        this.sex = sex;
        this.dataList = dataList;
        this.position = position;
        init();
        //发送网络请求,获取音色列表
        sendRequest();
    }

    public MaterialRoleTimbreEdtPopupWind(Context context, List dataList,int positon) {
        this(context, dataList, positon, -1);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, no content view is set and contentView stays null, so
        // stopPageLoading returns at once.
        if (inflater == null) return;
        contentView = inflater.inflate(R.layout.popupwind_user_timber_edt, null);
        // initView must come before setListener, because setListener hooks the reload callback
        // onto the loadingView that initView creates.
        initView(contentView);
        setListener();
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Fills the screen except the status bar and a 44dp strip at the top; for example, a
        // 2000px screen at density 3 with a 72px status bar gives 2000 - 132 - 72 = 1796px.
        setHeight(ScreenUtils.getScreenHeight() - DensityUtil.dip2px(context, 44)
                - DensityUtil.getStatusBarHeight(context));
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs on every dismissal, including cancel, confirm and the failed-data path in setData,
        // so those paths need no cleanup of their own.
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1.0f);
            stopPageLoading();
            EventBusUtils.sendEvent(new TimbreSelectFinishEvent(0));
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
        TextView tv_title = contentView.findViewById(R.id.tv_title);
        tv_title.setText("请选择您想添加的音色类型（最多添加2个）");
        // The overlay covers the content until setData or a dismissal removes it; its reload
        // button resends the request.
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        FrameLayout fl_parent = contentView.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);

        setAdapter();
        // True leaves confirm as it is and only toggles between the empty-list text and the list.
        showViewState(true);
    }

    private void setAdapter() {
        rcv_sound_ray.setHasFixedSize(true);
        rcv_sound_ray.setLayoutManager(new LinearLayoutManager(context));
        rcv_sound_ray.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(context, 29), true));
        adapter = new UserTimbreEdtRcvAdapter(context, dataList);
        // Any callback from the list adapter re-enables confirm and rechecks whether the
        // empty-list text should show.
        adapter.setClickListener(integer -> showViewState(false));
        rcv_sound_ray.setAdapter(adapter);
    }

    /**
     * Parses the timbre-list reply: code0000 builds the grids, code0003 asks for login, and any
     * other code shows the server's note. The overlay is removed at the end of each path except
     * the missing-array one, where dismiss removes it.
     */
    private void setData(String res) {
        JsonStore js = new JsonStore(res);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            List<Map<String, Object>> timbers = (List<Map<String, Object>>) js.getPojoValue("timbers");
            List<Map<String, Object>> bedecks = (List<Map<String, Object>>) js.getPojoValue("bedecks");
            // Both arrays are required; if either is absent the popup closes, and the dismiss
            // listener removes the overlay.
            if (timbers != null && bedecks != null) {
                VideoDetailRulerTimbreRcvAdapter timbreRcvAdapter = new VideoDetailRulerTimbreRcvAdapter(context, timbers);
                timbreRcvAdapter.setClickListener((timberId, timberName, colorHex) -> {
                    // Caps the list at two entries before a new timbre can be started.
                    if (dataList.size() >= 2) {
                        ToastUtil.showToast("只能选择2个音色");
                        return;

                    }
                    // A new map per pick, so an entry already handed to the list adapter is not
                    // changed by the next selection.
                    mMap = new HashMap<>();
                    mMap.put("timberId", timberId);
                    mMap.put("timberName", timberName);
                    mMap.put("color", colorHex);

                    tv_timbre_name.setText(String.format("[？？] %s", timberName));
                    tv_timbre_name.setBackgroundColor(Color.parseColor(colorHex));
                    // Hides the timbre section and shows the decoration section, and scrolls back
                    // to the top so that section is in view.
                    showSelectViewState(false);
                    scrollView.scrollTo(0, 0);
                });

                rcv_timbre.setHasFixedSize(true);
                // Four columns with 14dp gaps; auto-measure lets the grid size itself to its rows
                // inside the scroll view.
                rcv_timbre.setLayoutManager(new GridLayoutManager(context, 4) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                });
                rcv_timbre.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dip2px(context, 14), false, true));
                rcv_timbre.setAdapter(timbreRcvAdapter);

                VideoDetailRulerTimbreDecorateRcvAdapter timbreDecorateRcvAdapter = new VideoDetailRulerTimbreDecorateRcvAdapter(context, bedecks);
                timbreDecorateRcvAdapter.setClickListener((bedeckId, bedeckName, position1) -> {

                    //先取出当前选中的音色id
                    String timberIdStr;
                    // A missing timberId becomes "" here while list entries use "-1", so an entry
                    // without an id never counts as a match.
                    if (mMap.get("timberId") == null) {
                        timberIdStr = "";
                    } else {
                        timberIdStr = mMap.get("timberId").toString();
                    }

                    String timberNameStr = "";
                    if (mMap.get("timberName") != null) {
                        timberNameStr = mMap.get("timberName").toString();
                    }

                    String timberId;
                    String bedeckIdInList;
                    //遍历列表
                    for (Map<String, Object> mapInList : dataList) {
                        if (mapInList.get("timberId") == null) {
                            timberId = "-1";
                        } else {
                            timberId = mapInList.get("timberId").toString();
                        }

                        if (mapInList.get("bedeckId") == null) {
                            bedeckIdInList = "-1";
                        } else {
                            bedeckIdInList = mapInList.get("bedeckId").toString();
                        }

                        if (timberId.equals(timberIdStr) && bedeckIdInList.equals(bedeckId)) {
                            ToastUtil.showToast("已存在同样的音色!");
                            return;
                        }
                    }

                    // With decoration "A" and timber "B", name becomes "[A] B" and timberName is
                    // overwritten with "AB".
                    mMap.put("name", "[" + bedeckName + "] " + timberNameStr);
                    mMap.put("timberName", String.format("%s%s", bedeckName, timberNameStr));
                    mMap.put("bedeckId", bedeckId);
                    adapter.add(mMap);
                    // Enabling confirm here lets the user save once an entry has been added; then
                    // the view returns to the timbre section.
                    showViewState(false);
                    showSelectViewState(true);
                    scrollView.scrollTo(0, 0);
                });

                rcv_decorate.setHasFixedSize(true);
                // Same setup as the timbre grid, but with five columns.
                rcv_decorate.setLayoutManager(new GridLayoutManager(context, 5) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                });
                rcv_decorate.addItemDecoration(new GridSpacingItemDecoration(5, DensityUtil.dip2px(context, 14), false, true));
                rcv_decorate.setAdapter(timbreDecorateRcvAdapter);
            } else {
                ToastUtil.showToast("数据加载失败，请稍后重试！");
                dismiss();
                return;
            }
        } else if (JsonStore.code0003.equals(js.getRtCode())) {
            if (mAnchorRoot != null && mAnchorRoot.get() != null) {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
                loginPopupWindow.show(mAnchorRoot.get());
            }
        } else {
            ToastUtil.showLongToast(js.getRtNote());
        }
        stopPageLoading();
    }

    /**
     * Re-enables confirm, posts the edited list with the role position, and then closes; the
     * dismiss listener posts the finish event after this one.
     */
    private void setEdtRuleData() {
        tv_ok.setEnabled(true);
        TimbreUpdateEvent timbreUpdateEvent = new TimbreUpdateEvent(position,dataList);
        EventBusUtils.sendEvent(timbreUpdateEvent);
        dismiss();
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        iv_remove_timbre.setOnClickListener(this);
        // Confirm ends up disabled until an entry is added, the list adapter calls back, or a
        // network error re-enables it.
        tv_ok.setEnabled(true);
        tv_ok.setOnClickListener(this);
        tv_ok.setEnabled(false);

        loadingView.setOnReLoadClickListener(() -> sendRequest());
    }

    private void showSelectViewState(boolean isShowTimbre) {
        if (isShowTimbre) {
            ll_timbre.setVisibility(View.VISIBLE);
            ll_decorate.setVisibility(View.GONE);
        } else {
            ll_timbre.setVisibility(View.GONE);
            ll_decorate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示不同的页面状态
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

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // Nulling loadingView at the end makes repeat calls return here, since both setData and
        // the dismiss listener call this.
        if (loadingView == null || contentView == null) return;
        //去除加载覆盖页面
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        FrameLayout parentView = contentView.findViewById(R.id.fl_parent);
        parentView.removeView(loadingView);
        loadingView = null;
    }

    /**
     * Sends the token, the optional sex and the current time as an encoded POST; the reply reaches
     * the handler as SELECT_TIMBERS. An exception is only printed, so the overlay stays up.
     */
    private void sendRequest() {
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            if (sex != -1) {
                js.putPojo("sex", sex);
            }
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(js.toJson(), "https://api.example/api/app/v1/vshowRim/selectTimbers", handler, SELECT_TIMBERS, true, GeneralUtils.getTagByContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_remove_timbre:
                // Drops the map that holds the pending choice and returns to the timbre section.
                mMap.clear();
                showSelectViewState(true);
                break;
            case R.id.tv_ok:
                setEdtRuleData();
                break;
        }
    }

    public void show(View anchor) {
        // Only the first anchor is kept; later calls reuse it for the login popup.
        if (mAnchorRoot == null) {
            mAnchorRoot = new WeakReference<>(anchor);
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Dims the host window to 0.7 alpha; the dismiss listener resets it to 1.0.
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }
}
