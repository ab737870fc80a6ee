/*
 * Edits a list of MaterialRoleInfo roles, one row per role, each with a name field, a girl/boy
 * choice and a nested horizontal list of that role's timber entries. Binding copies the model into
 * the row and wires its clicks. Switching gender writes the new sex, clears the role's timber
 * list, saves the typed name back into the model and then rebinds the row. Removal asks for
 * confirmation in a dialog and refuses to drop the last role. Outside code hears about removals
 * and timber clicks only through the two CollectChangeListener fields, each given a row position.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.material.model.MaterialRoleInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;

import callback.CollectChangeListener;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：添加角色适配器
 */
public class MaterialAddRoleRcvAdapter extends RcvBaseAdapter<MaterialRoleInfo> {

    /**
     * Called with the removed row's position after its data has been removed; it may be left null.
     */
    private CollectChangeListener removeListener;
    /**
     * Called with the role row's position, not the index inside the timber list, when any timber
     * item of that row is clicked.
     */
    private CollectChangeListener timberClickListener;


    public MaterialAddRoleRcvAdapter(Context context, List<MaterialRoleInfo> mData) {
        super(context, mData);
    }

    /**
     * 移除角色
     */
    public void setRemoveListener(CollectChangeListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * 音色点击
     */
    public void setTimberClickListener(CollectChangeListener timberClickListener) {
        this.timberClickListener = timberClickListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_material_add_role);
    }

    /**
     * A sex of 0 shows the girl mark and any other value shows the boy mark. A null name is shown
     * as empty text.
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        MaterialRoleInfo roleInfo = mData.get(position);

        //角色名字
        String name = roleInfo.getRoleName() == null ? "" : roleInfo.getRoleName();
        //角色sex
        int type = roleInfo.getRoleSex();

        holder.roleNameEdit.setText(name);
        if (type == 0) {
            holder.girlCheck.setVisibility(View.VISIBLE);
            holder.boyCheck.setVisibility(View.GONE);
        } else {
            holder.girlCheck.setVisibility(View.GONE);
            holder.boyCheck.setVisibility(View.VISIBLE);
        }

        //音色
        List<MaterialRoleInfo.TimberInfo> infos = roleInfo.getTimberList();

        // A recycled holder already owns a timber adapter, layout manager and decoration, so only
        // its data is swapped. Repeating the setup would add another 8 dp item decoration on every
        // bind, because RecyclerView stacks decorations.
        RecyclerView.Adapter adapter = holder.timberRecycler.getAdapter();
        if (null == adapter) {
            MaterialRoleTimberRcvAdapter timberAdapter = new MaterialRoleTimberRcvAdapter(getContext(), infos);
            // The callback closes over the holder rather than a position, so onTimberItemClick
            // reads the row position at click time.
            timberAdapter.setOnTimberClickListener(index -> {
                onTimberItemClick(holder, index);
            });

            holder.timberRecycler.setHasFixedSize(true);
            holder.timberRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            holder.timberRecycler.addItemDecoration(new LinearItemDecoration(LinearLayoutManager.HORIZONTAL, DensityUtil.dip2px(getContext(), 8)));
            holder.timberRecycler.setAdapter(timberAdapter);
        } else {
            MaterialRoleTimberRcvAdapter timberAdapter = (MaterialRoleTimberRcvAdapter) adapter;
            timberAdapter.setmData(infos);
        }

        //隐藏第一个分隔线
        if (position != 0) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        //删除
        holder.deleteIcon.setOnClickListener(v -> onRemoveClicked(holder, v));
        //女
        holder.girlLayout.setOnClickListener(v -> onGirlSelected(holder, roleInfo, position, v));
        //男
        holder.boyLayout.setOnClickListener(v -> onBoySelected(holder, roleInfo, position, v));

    }

    private void onTimberItemClick(ViewHolder holder, int index) {
        if (null != timberClickListener) {
            // The index from the nested timber list is dropped; only the outer row position is
            // reported.
            int position = holder.getAdapterPosition();
            timberClickListener.onClick(position);
        }
    }

    private void onRemoveClicked(ViewHolder holder, View v) {
        // A single remaining role cannot be removed: a toast is shown and no dialog opens.
        if (getItemCount() <= 1) {
            ToastUtil.showToast("至少得有一个角色!");
            return;
        }

        GeneralUtils.showToastDialog(getContext(), "", "角色移除提示", "取消", "移除", (dialog, which) -> onRemoveConfirmed(holder, dialog, which));
    }

    private void onRemoveConfirmed(ViewHolder holder, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The position is read when the user confirms, not when the dialog opened. The row is
        // removed first, so removeListener sees the list without that role.
        int position = holder.getAdapterPosition();
        this.removeData(position);
        //通知角色已移除
        if (null != removeListener) {
            removeListener.onClick(position);
        }
    }

    private void onGirlSelected(ViewHolder holder, MaterialRoleInfo roleInfo, int position, View v) {
        // Tapping the gender that is already chosen does nothing, so the timber list survives
        // repeated taps.
        if (holder.girlCheck.getVisibility() != View.VISIBLE) {
            holder.girlCheck.setVisibility(View.VISIBLE);
            holder.boyCheck.setVisibility(View.GONE);
            roleInfo.setRoleSex(0);
            List<MaterialRoleInfo.TimberInfo> timberInfos = roleInfo.getTimberList();
            //切换性别，清空音色列表
            if (null != timberInfos) {
                timberInfos.clear();
            }
            //保存当前输入的角色名
            roleInfo.setRoleName(holder.roleNameEdit.getText().toString());
            // The rebind sets the edit text from getRoleName. Copying the typed text into the
            // model first keeps it from being replaced by the older stored name. In this adapter
            // the name reaches the model only in the two gender handlers.
            notifyItemChanged(position);
        }
    }

    private void onBoySelected(ViewHolder holder, MaterialRoleInfo roleInfo, int position, View v) {
        // Mirror of onGirlSelected with sex 1. The same timber clearing, name save and rebind
        // apply.
        if (holder.boyCheck.getVisibility() != View.VISIBLE) {
            holder.girlCheck.setVisibility(View.GONE);
            holder.boyCheck.setVisibility(View.VISIBLE);
            roleInfo.setRoleSex(1);
            List<MaterialRoleInfo.TimberInfo> timberInfos = roleInfo.getTimberList();
            //切换性别，清空音色列表
            if (null != timberInfos) {
                timberInfos.clear();
            }
            //保存当前输入的角色名
            roleInfo.setRoleName(holder.roleNameEdit.getText().toString());
            notifyItemChanged(position);
        }
    }

    public static class ViewHolder extends BaseViewHolder {

        //item布局
        public View rootView;
        //角色名称
        public EditText roleNameEdit;
        //删除
        public ImageView deleteIcon;
        //女
        public ImageView girlCheck;
        //男
        public ImageView boyCheck;
        //女，点击区域
        public View girlLayout;
        //男，点击区域
        public View boyLayout;
        //分隔线
        public View dividerView;
        //音色
        public RecyclerView timberRecycler;

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            roleNameEdit = view.findViewById(R.id.edt_role_name);
            deleteIcon = rootView.findViewById(R.id.iv_delete);
            girlCheck = rootView.findViewById(R.id.iv_check_girl);
            boyCheck = rootView.findViewById(R.id.iv_check_boy);
            girlLayout = rootView.findViewById(R.id.fl_check_girl);
            boyLayout = rootView.findViewById(R.id.fl_check_boy);
            timberRecycler = rootView.findViewById(R.id.rcv_timber);
            dividerView = rootView.findViewById(R.id.v_line);

            //过滤表情输入；已有内容含中文且长度达到8位时不再接受输入
            InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                //删除时不过滤
                if (TextUtils.isEmpty(source)) {
                    // An empty source means a deletion, which is always let through.
                    return null;
                }
                //判断是否输入了表情
                String emoji = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
                Pattern pattern = Pattern.compile(emoji, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(source);
                // Returning an empty string drops the whole inserted chunk, so a paste containing
                // one matching character is rejected entirely.
                if (matcher.find()) {
                    return "";
                }
                //长度超过8位且已有内容包含中文时拒绝输入
                if (dest.length() >= 8 || source.length() + dest.length() > 8) {
                    if (TextUtil.checkNameChinese(dest.toString())) {
                        return "";
                    }
                }

                // Returning null keeps the source text unchanged.
                return null;
            };

            //最大长度限制16位
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(16);

            roleNameEdit.setFilters(new InputFilter[]{
                filter,
                lengthFilter
            });
        }
    }
}
