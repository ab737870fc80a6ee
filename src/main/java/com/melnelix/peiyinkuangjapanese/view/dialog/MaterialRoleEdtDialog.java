/*
 * Shows a centered dialog where the user enters up to two roles, each with a name typed in its
 * list row and a list of timbres. Builder owns all state: it inflates the layout, wires a
 * MaterialAddRoleRcvAdapter whose rows are sized by setRecyclerViewHeight, and handles the add,
 * finish and help views. The adapter's second click callback turns a role's timbres into maps,
 * opens MaterialRoleTimbreEdtPopupWind over the target view and dismisses the dialog.
 * updateTimbreInfo takes a TimbreUpdateEvent whose maps use the same keys and writes them back
 * into that row. Finish checks the rows and passes the named roles to OnSelectResult.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.TimbreUpdateEvent;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.MaterialAddRoleRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.MaterialRoleTimberRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialRoleInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.view.popupWind.MaterialRoleTimbreEdtPopupWind;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("WrongConstant")
public class MaterialRoleEdtDialog extends Dialog {
    public MaterialRoleEdtDialog(Context context) {
        super(context);
    }

    public MaterialRoleEdtDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only builds the Builder; no dialog exists until create() or show() runs.
     */
    public static Builder newInstance(Context context, View targetView) {
        return new Builder(context,targetView);
    }

    public static class Builder {
        /**
         * Upper limit on role rows; the add button is hidden once the adapter holds this many.
         */
        private static final int ITEM_COUNT = 2;
        /**
         * Both references are weak, so each use re-reads them and bails out or skips work when
         * they have been cleared.
         */
        private WeakReference<Context> reference;
        private WeakReference<View> targetView;
        private MaterialRoleEdtDialog roleEdtDialog;
        private int layout = R.layout.dialog_material_role_edt;
        private MaterialAddRoleRcvAdapter adapter;
        private RecyclerView rcv;
        private TextView tv_finish;
        private TextView tv_desc;
        private TextView tv_add_role;
        private OnSelectResult onSelectResult;
        private View contentView;

        /**
         * targetView is the anchor for the timbre popup; without it the second row click does
         * nothing.
         */
        public Builder(Context context,View targetView) {
            reference = new WeakReference<>(context);
            this.targetView = new WeakReference<>(targetView);
        }

        public Builder setOnSelectResult(OnSelectResult result) {
            this.onSelectResult = result;
            return this;
        }

        public Builder setContentView(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * Must run before any row or button callback, because they all use the views found here.
         * Returns null when the dialog has no window, and show() goes on to call methods on that
         * null dialog.
         */
        public MaterialRoleEdtDialog create() {
            Context context = reference.get();
            roleEdtDialog = new MaterialRoleEdtDialog(context, R.style.Comment_Dialog);
            roleEdtDialog.setCanceledOnTouchOutside(true);

            contentView = View.inflate(context, layout, null);
            rcv = contentView.findViewById(R.id.rcv_role_list);
            tv_finish = contentView.findViewById(R.id.tv_finish);
            tv_desc = contentView.findViewById(R.id.tv_desc);
            tv_add_role = contentView.findViewById(R.id.tv_add_role);

            setAdapter();
            setListener();

            // addContentView with MATCH_PARENT width and WRAP_CONTENT height; the real width comes
            // from the window attributes set below.
            roleEdtDialog.addContentView(contentView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window dialogWindow = roleEdtDialog.getWindow();
            if (dialogWindow == null) {
                return null;
            }
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);

            // Width is 75% of the screen width capped at 1280 px: a 1080 px screen gives 810, a
            // 1920 px screen gives 960.
            int screenWidth = ScreenUtils.getScreenWidth();
            int finalWidth = 1280;
            if (screenWidth<1280){
                finalWidth = screenWidth;
            }

            attributes.width = (int) (finalWidth * 0.75);
            dialogWindow.setAttributes(attributes);

            // A transparent window background leaves only the layout's own drawing visible.
            ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            dialogWindow.setBackgroundDrawable(drawable);

            return roleEdtDialog;
        }

        /**
         * Starts the list with one role with id 1. The adapter and its listeners are built once;
         * on later calls the existing adapter just receives a fresh one-role list.
         */
        private void setAdapter() {
            Context context = reference.get();
            if (context == null) {
                return;
            }

            List<MaterialRoleInfo> defaultList = new ArrayList<>();
            defaultList.add(new MaterialRoleInfo(1, 0));

            if (adapter == null) {
                adapter = new MaterialAddRoleRcvAdapter(context, defaultList);

                // After the adapter's first click callback, the add button and list height are
                // recomputed from the current row count, e.g. one row left shows the button and
                // sets the height to one row.
                adapter.setClickListener(position -> {
                    int itemCount = adapter.getItemCount();

                    if (itemCount < ITEM_COUNT){
                        tv_add_role.setVisibility(View.VISIBLE);
                    } else {
                        tv_add_role.setVisibility(View.GONE);
                    }

                    setRecyclerViewHeight(itemCount);
                });

                // Copies the clicked role's timbres into maps keyed timberName, color, timberId
                // and bedeckId, the keys updateTimbreInfo reads back.
                adapter.setClickListener2(position -> {
                    if (targetView.get() == null){
                        return;
                    }

                    GeneralUtils.hideSoftInputWindow(context, tv_add_role);

                    MaterialRoleInfo dataForPosition = adapter.getDataForPosition(position);
                    int roleSex = dataForPosition.getRoleSex();

                    //选中的音色数据
                    List<Map<String, Object>> defaultMapList = new ArrayList<>();
                    // A null timber list is passed on as an empty map list.
                    List<MaterialRoleInfo.TimberInfo> timberList = dataForPosition.getTimberList();
                    if (timberList != null) {
                        for (MaterialRoleInfo.TimberInfo timberInfo : timberList) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("timberName", timberInfo.getTimberName());
                            map.put("color", timberInfo.getTimberColor());
                            map.put("timberId", timberInfo.getTimberId());
                            map.put("bedeckId", timberInfo.getBedeckId());
                            defaultMapList.add(map);
                        }
                    }

                    // The popup gets the row position and the role's sex so the edited timbres can
                    // be matched to this row later; the dialog is dismissed once the popup is
                    // shown.
                    MaterialRoleTimbreEdtPopupWind popupWind = new MaterialRoleTimbreEdtPopupWind(context, defaultMapList, position, roleSex);
                    popupWind.show(targetView.get());
                    if (roleEdtDialog != null){
                        roleEdtDialog.dismiss();
                    }
                });

                // Auto-measure stays on, but the visible height is fixed explicitly through
                // setRecyclerViewHeight.
                rcv.setHasFixedSize(true);
                rcv.setLayoutManager(new LinearLayoutManager(context){
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                });
                rcv.setAdapter(adapter);
            } else {
                // The new list replaces the rows in the adapter built on an earlier call.
                adapter.setmData(defaultList);
            }
        }

        /**
         * Binds the add, finish and help views; create() calls it after setAdapter, so the adapter
         * already exists here.
         */
        private void setListener() {
            tv_add_role.setOnClickListener(v -> {
                if (adapter == null){
                    return;
                }

                // At two rows a tap does nothing.
                int itemCount = adapter.getItemCount();
                if (itemCount >= ITEM_COUNT){
                    return;
                }

                // Picks the lowest id in {1, 2} not already used: with one row of id 1 the new
                // role gets 2, with one row of id 2 it gets 1. An empty list always starts at 1.
                int roleId = 1;
                if (itemCount>0){
                    Integer[] integers = new Integer[]{1, 2};
                    List<Integer> list = new ArrayList<>(Arrays.asList(integers));
                    List<MaterialRoleInfo> data = adapter.getData();
                    for (int i = 0; i < data.size(); i++) {
                        for (Integer item : list) {
                            if (item == data.get(i).getId()){
                                // item is an Integer, so remove(Object) deletes that value rather
                                // than an index; the break right after it leaves the loop over
                                // list before it is iterated again.
                                list.remove(item);
                                break;
                            }
                        }
                    }
                    roleId = list.get(0);
                }

                GeneralUtils.hideSoftInputWindow(reference.get(), v);

                // The height is set for the row count after the add, so the new row has room as
                // soon as it is inserted.
                setRecyclerViewHeight(itemCount+1);
                adapter.add(new MaterialRoleInfo(roleId, 0));

                // Waits 200 ms so the new row, at index itemCount, is laid out before its name
                // field is focused; if its holder is still not bound the keyboard is not shown.
                OkHttpUtils.getInstance().getPostMainThread().postDelayed(() -> {
                    MaterialAddRoleRcvAdapter.ViewHolder viewHolder = (MaterialAddRoleRcvAdapter.ViewHolder) rcv.findViewHolderForAdapterPosition(itemCount);
                    if (viewHolder == null){
                        return;
                    }
                    GeneralUtils.showSoftInputFromWindow(reference.get(), viewHolder.edt_role_name);
                }, 200);

                // Reads the count after the add: going from one to two rows hides the button.
                if (adapter.getItemCount() >= ITEM_COUNT) {
                    v.setVisibility(View.GONE);
                }
            });

            tv_finish.setOnClickListener(v -> {
                resolveData();
            });

            // Opens a single-button dialog with fixed help text about the two-role limit and how
            // to name roles.
            tv_desc.setOnClickListener(v -> {
                if (reference.get() == null){
                    return;
                }

                GeneralUtils.showSingleDialog(reference.get(),
                        "填写须知：\n" +
                                "问1：为什么最多只能添加2个角色？\n" +
                                "答：角色越少，越容易完成配音，该素材配的人就会越多。\n" +
                                "问2：一个视频里，有1个女人，多个男人，怎么填角色名？\n" +
                                "答：举例，可以这样填：" +
                                "角色1：白骨精 \u00a0" +
                                "角色2：唐僧等");
            });
        }

        /**
         * Creates the dialog on first use and reuses it afterwards, so rows and timbres kept in
         * the adapter survive between shows.
         */
        public void show() {
            if (roleEdtDialog == null){
                create();
            }

            // An already visible dialog is dismissed and shown again.
            if (roleEdtDialog.isShowing()){
                roleEdtDialog.dismiss();
            }
            roleEdtDialog.show();

            // Runs after show so a list emptied by resolveData is refilled before the user adds
            // rows.
            refreshListData();
        }

        /**
         * If every row was removed, adds back a role with id 1 and sizes the list for one row; a
         * null list is left alone.
         */
        private void refreshListData() {
            if (adapter == null) {
                return;
            }
            List<MaterialRoleInfo> list = adapter.getData();

            if (list != null && list.isEmpty()) {
                adapter.add(new MaterialRoleInfo(1, 0));
                setRecyclerViewHeight(1);
            }
        }

        /**
         * Each row counts as 136 dp: two rows on a density-2 screen give 2 × 272 = 544 px.
         */
        private void setRecyclerViewHeight(int size) {
            int imageViewHeight = DensityUtil.dip2px(reference.get(), 136);
            LayoutUtils.setLayoutHeight(rcv, size * imageViewHeight);
        }

        /**
         * Reads each row's name straight from its bound view holder, so it only works for rows
         * currently laid out.
         */
        private void resolveData() {
            if (adapter == null){
                return;
            }

            List<MaterialRoleInfo> data = adapter.getData();
            List<MaterialRoleInfo> list = new ArrayList<>();
            List<MaterialRoleInfo> temps = new ArrayList<>();
            // Rows with an empty name are collected and removed after the loop, so indexes used by
            // findViewHolderForAdapterPosition stay valid during the walk.
            for (int i = 0; i < data.size(); i++) {
                MaterialAddRoleRcvAdapter.ViewHolder viewHolder = (MaterialAddRoleRcvAdapter.ViewHolder) rcv.findViewHolderForAdapterPosition(i);
                // An unbound row stops everything: nothing is removed, the dialog stays open and
                // no result is sent.
                if (viewHolder == null){
                    return;
                }

                String roleName = viewHolder.edt_role_name.getText().toString();
                // An empty name marks the role for removal, whatever timbres it has.
                if (TextUtils.isEmpty(roleName)) {
                    temps.add(data.get(i));
                } else {
                    // A named role with no timbres shows a toast and aborts; names already written
                    // into earlier rows in this pass stay set.
                    if (data.get(i).getTimberList() == null || data.get(i).getTimberList().isEmpty()) {
                        ToastUtil.showToast("请添加角色音色!");
                        return;
                    }
                    data.get(i).setRoleName(roleName);
                    // The result list holds copyInfo() values of the named roles, not the
                    // adapter's own entries.
                    list.add(data.get(i).copyInfo());
                }
            }
            // Removed by object from the adapter's list, which is then redrawn through
            // notifyDataSetChanged below.
            for (MaterialRoleInfo roleInfo : temps) {
                data.remove(roleInfo);
            }

            // The dialog closes before the list is refreshed and the result is delivered.
            if (roleEdtDialog != null) {
                roleEdtDialog.dismiss();
            }

            // After removal the button and height follow the new count, e.g. one unnamed role
            // removed from two leaves one row and shows the add button again.
            adapter.notifyDataSetChanged();

            int itemCount = adapter.getItemCount();
            if (itemCount < ITEM_COUNT){
                tv_add_role.setVisibility(View.VISIBLE);
            } else {
                tv_add_role.setVisibility(View.GONE);
            }
            setRecyclerViewHeight(itemCount);

            // The callback runs even when the result is empty, which happens when every row had an
            // empty name.
            if (onSelectResult != null){
                onSelectResult.select(list);
            }
        }

        /**
         * Rebuilds the timbre list of the row at event.getPosition() from the event's maps.
         * Nothing changes if that row is not bound or its timbre RecyclerView has no adapter.
         */
        public void updateTimbreInfo(TimbreUpdateEvent event){
            if (event == null){
                return;
            }

            List<Map<String, Object>> dataList = event.getDataList();
            int position = event.getPosition();
            // Missing map values default to empty strings, except color, which defaults to
            // #D1D2D8.
            MaterialAddRoleRcvAdapter.ViewHolder viewHolder = (MaterialAddRoleRcvAdapter.ViewHolder) rcv.findViewHolderForAdapterPosition(position);
            if (viewHolder == null){
                return;
            }
            if (viewHolder.rcv_timber.getAdapter() == null){
                return;
            }
            // This local adapter is the row's timbre adapter; the role list adapter is reached
            // through this.adapter.
            MaterialRoleTimberRcvAdapter adapter = (MaterialRoleTimberRcvAdapter) viewHolder.rcv_timber.getAdapter();
            List<MaterialRoleInfo.TimberInfo> list = new ArrayList<>();
            // The role model is updated along with the view, so resolveData later sees the new
            // timbres.
            MaterialRoleInfo roleInfo = this.adapter.getDataForPosition(position);
            if (dataList!=null && !dataList.isEmpty()){
                for (Map<String, Object> map : dataList) {
                    String timberName = map.get("timberName") == null ? "" : map.get("timberName").toString();
                    String color = map.get("color") == null ? "#D1D2D8" : map.get("color").toString();
                    String timberId = map.get("timberId") == null ? "" : map.get("timberId").toString();
                    String bedeckId = map.get("bedeckId") == null ? "" : map.get("bedeckId").toString();
                    list.add(new MaterialRoleInfo.TimberInfo(bedeckId, timberId, timberName, color));
                    // Runs once per map, so the role keeps the color of the last timbre in the
                    // list.
                    roleInfo.setTimberColor(color);
                }
            }
            // A null or empty event list clears the row's timbres in both the view and the model.
            adapter.setmData(list);
            roleInfo.setTimberList(list);
        }
    }

    /**
     * Gets the named roles when finish succeeds; it may get an empty list.
     */
    public interface OnSelectResult {
        void select(List<MaterialRoleInfo> list);
    }
}
