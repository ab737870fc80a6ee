/*
 * Binds an editable list of roles, each with a name field, a female/male toggle and a horizontal
 * nested list of timbre entries. Each bind reads one MaterialRoleInfo from mData and shows the
 * toggle from roleSex. The nested adapter is created once per holder and afterwards only gets new
 * data. Switching sex writes the new value into the model, empties its timbre list, saves the
 * typed name and rebinds the row. A confirmed delete removes the row and then tells clickListener,
 * while a tap in the timbre list reports the owning role row to clickListener2.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialRoleInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaterialAddRoleRcvAdapter extends RcvBaseAdapter<MaterialRoleInfo> {

    /**
     * Told the removed row's position after a confirmed delete; when null, removal still happens.
     */
    private OnItemClickListener clickListener;
    /**
     * Receives the role row's position, not the timbre index, when any timbre item in that row is
     * tapped.
     */
    private OnItemClickListener clickListener2;

    public MaterialAddRoleRcvAdapter(Context c, List<MaterialRoleInfo> data) {
        super(c, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;

        MaterialRoleInfo roleInfo = mData.get(position);
        // A null name becomes an empty string, so the field is cleared instead of keeping text
        // from a recycled row.
        String roleName = roleInfo.getRoleName() == null ? "" : roleInfo.getRoleName();
        int roleSex = roleInfo.getRoleSex();

        viewHolder.edt_role_name.setText(roleName);
        // Only roleSex 0 shows the female check; any other value, such as 1, shows the male check.
        if (roleSex == 0) {
            viewHolder.iv_check_girl.setVisibility(View.VISIBLE);
            viewHolder.iv_check_boy.setVisibility(View.GONE);
        } else {
            viewHolder.iv_check_girl.setVisibility(View.GONE);
            viewHolder.iv_check_boy.setVisibility(View.VISIBLE);
        }

        List<MaterialRoleInfo.TimberInfo> timberList = roleInfo.getTimberList();
        RecyclerView.Adapter adapter = viewHolder.rcv_timber.getAdapter();
        // A recycled holder keeps its nested adapter, layout manager and decoration, so they are
        // built only when none exists; each extra addItemDecoration call would add another 8dp
        // gap. Later binds only replace the data through setmData.
        if (adapter == null) {
            MaterialRoleTimberRcvAdapter timberRcvAdapter = new MaterialRoleTimberRcvAdapter(getContext(), timberList);
            timberRcvAdapter.setClickListener(i -> {
                //点击音色
                if (clickListener2 != null) {
                    // getAdapterPosition is read at tap time, so the reported row follows inserts
                    // or removals made after the bind.
                    clickListener2.onClick(viewHolder.getAdapterPosition());
                }
            });
            viewHolder.rcv_timber.setHasFixedSize(true);
            viewHolder.rcv_timber.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            viewHolder.rcv_timber.addItemDecoration(new LinearItemDecoration(0, DensityUtil.dip2px(getContext(), 8)));
            viewHolder.rcv_timber.setAdapter(timberRcvAdapter);
        } else {
            ((MaterialRoleTimberRcvAdapter)adapter).setmData(timberList);
        }
        // The divider is hidden only above the first row.
        if (position != 0) {
            viewHolder.v_line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.v_line.setVisibility(View.GONE);
        }

        //删除角色
        viewHolder.iv_delete.setOnClickListener(view -> {
            // The count is checked before the dialog, so the last role can never be removed; with
            // two rows the first delete goes through and the next one shows the toast.
            if (getItemCount() <= 1) {
                ToastUtil.showToast("至少得有一个角色!");
                return;
            }
            GeneralUtils.showToastDialog(getContext(), "", "角色移除提示",
                    "取消", "移除", (dialog, which) -> {
                        dialog.dismiss();
                        // The position is read again after the dialog closes because rows may have
                        // shifted since the bind; removeData runs first so the listener sees the
                        // shortened list.
                        int adapterPosition = viewHolder.getAdapterPosition();
                        removeData(adapterPosition);
                        if (clickListener != null) {
                            clickListener.onClick(adapterPosition);
                        }
                    });
        });
        //选中女
        viewHolder.fl_check_girl.setOnClickListener(view -> {
            // The visible check icon stands for the current sex, so tapping the side already
            // chosen does nothing.
            if (viewHolder.iv_check_girl.getVisibility() != View.VISIBLE) {
                viewHolder.iv_check_girl.setVisibility(View.VISIBLE);
                viewHolder.iv_check_boy.setVisibility(View.GONE);
                roleInfo.setRoleSex(0);
                List<MaterialRoleInfo.TimberInfo> timberInfoList = roleInfo.getTimberList();
                if (timberInfoList != null) {
                    // The list is cleared in place, so timbres picked for the old sex are dropped
                    // and the rebind hands the same empty list to the nested adapter.
                    timberInfoList.clear();
                }
                // The typed name is saved before notifyItemChanged, because the rebind sets
                // edt_role_name from getRoleName and would otherwise lose unsaved text.
                roleInfo.setRoleName(viewHolder.edt_role_name.getText().toString());
                notifyItemChanged(position);
            }
        });
        //选中男
        viewHolder.fl_check_boy.setOnClickListener(view -> {
            if (viewHolder.iv_check_boy.getVisibility() != View.VISIBLE) {
                viewHolder.iv_check_girl.setVisibility(View.GONE);
                viewHolder.iv_check_boy.setVisibility(View.VISIBLE);
                roleInfo.setRoleSex(1);
                List<MaterialRoleInfo.TimberInfo> timberInfoList = roleInfo.getTimberList();
                if (timberInfoList != null) {
                    timberInfoList.clear();
                }
                // Same steps as the female branch, with roleSex 1.
                roleInfo.setRoleName(viewHolder.edt_role_name.getText().toString());
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_material_add_role);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setClickListener2(OnItemClickListener clickListener2) {
        this.clickListener2 = clickListener2;
    }

    /**
     * Holds the row views looked up once in onInitializeView; the adapter reads them on every
     * bind.
     */
    public static class ViewHolder extends BaseViewHolder{

        public View rootView;

        /** 角色名字 */
        public EditText edt_role_name;
        /** 删除 */
        public ImageView iv_delete;
        /** 选中女 */
        public ImageView iv_check_girl;
        /** 选中男 */
        public ImageView iv_check_boy;
        /** 点击选中女 */
        public View fl_check_girl;
        /** 点击选中男 */
        public View fl_check_boy;
        /** 音色列表 */
        public RecyclerView rcv_timber;
        /** 分割线 */
        public View v_line;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            this.edt_role_name = rootView.findViewById(R.id.edt_role_name);
            this.iv_delete = rootView.findViewById(R.id.iv_delete);
            this.iv_check_girl = rootView.findViewById(R.id.iv_check_girl);
            this.iv_check_boy = rootView.findViewById(R.id.iv_check_boy);
            this.fl_check_girl = rootView.findViewById(R.id.fl_check_girl);
            this.fl_check_boy = rootView.findViewById(R.id.fl_check_boy);
            this.rcv_timber = rootView.findViewById(R.id.rcv_timber);
            this.v_line = rootView.findViewById(R.id.v_line);

            //过滤emoji表情及特殊字符
            InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                if (TextUtils.isEmpty(source)) {
                    return null;
                }
                Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    return "";
                }
                // Runs when the text is already 8 characters or the result would pass 8. Example:
                // 7 existing plus 2 typed gives 9. Then the insertion is refused if
                // TextUtil.checkNameChinese accepts the existing text.
                if (dest.length() >= 8 || source.length() + dest.length() > 8) {
                    if (TextUtil.checkNameChinese(dest.toString())) {
                        return "";
                    }
                }
                return null;
            };
            // Caps the name at 16 characters, so text the 8-character rule lets through can still
            // grow up to 16.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(16);
            // Filters run in array order, so the custom filter decides first and the length filter
            // then trims whatever it accepted.
            edt_role_name.setFilters(new InputFilter[]{filter, lengthFilter});
        }
    }
}
