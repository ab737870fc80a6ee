/*
 * Shows a bottom popup with a title, cancel and OK actions and a PickerView of strings, and
 * returns the chosen string and its index. The constructors store the title and loop flag before
 * init(), which inflates the layout, configures the picker and sizes the window. setData then
 * fills the picker and preselects an item. show() dims the host to 0.7 alpha, and the dismiss
 * listener restores it to 1 and calls the picker's onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.PickerView;

import java.util.List;

public class BaseItemSelectPopupWind extends PopupWindow implements View.OnClickListener{

    private Context context;
    private View  contentView;

    private TextView tv_title;
    private TextView tv_ok;

    private  String title;
    private OnItemClickListener2 clickListener;

    private PickerView pv_count_time;
    /**
     * Last picked string. It stays empty until setData or the picker's select listener sets it, so
     * pressing OK before either reports an empty string.
     */
    private String selectStr = "";
    private boolean isCanScroll; //true 可以无线循环


    public BaseItemSelectPopupWind(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BaseItemSelectPopupWind(Context context,
                                   String title) {
        super(context);
        this.context = context;
        this.title = title;
        init();
    }

    public BaseItemSelectPopupWind(Context context,
                                   String title,boolean canScroll) {
        super(context);
        this.context = context;
        this.title = title;
        this.isCanScroll = canScroll;
        init();
    }


    private void  init(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popupwind_item_selected,null);
        initView();
        setListener();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is two thirds of the screen width, for example 720 px on a 1080 px wide screen.
        setHeight(ScreenUtils.getScreenWidth() * 2 / 3);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        // A transparent ColorDrawable gives the popup a background without painting over the
        // layout.
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            if (pv_count_time != null)
                pv_count_time.onDestroy();
        });
    }

    private void initView(){
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_title = contentView.findViewById(R.id.tv_title);
        tv_ok = contentView.findViewById(R.id.tv_ok);
        pv_count_time = contentView.findViewById(R.id.pv_count_time);
        pv_count_time.setCanScroll(true);//是否可以滚动
        // isCanScroll is read only here during init(), so looping takes effect only when it is
        // passed to the three-argument constructor.
        pv_count_time.setCanScrollLoop(isCanScroll);// true 可以无线循环
        pv_count_time.setCanShowAnim(true);//线的动画设置为可显示
        // selectStr is updated only for callbacks that carry a view.
        pv_count_time.setOnSelectListener2((view, text, position) -> {
            if (view != null) {
                selectStr = text;
            }
        });

        if (!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }
        tv_cancel.setOnClickListener(v -> dismiss());
    }

    private void setListener(){
        tv_ok.setOnClickListener(this);
    }


    /**
     * Hands the list to the picker even when it is null. The preselection runs only when the list
     * is non-null and select is below its size; otherwise selectStr keeps its previous value.
     */
    public void setData(List<String> strings,int select){
        pv_count_time.setDataList(strings);
        if (strings != null && select < strings.size()){
            selectStr = strings.get(select);
            pv_count_time.setSelected(select);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // Updates the visible title only once initView has found the view, and ignores null.
        if (tv_title != null && title != null){
            tv_title.setText(title);
        }
    }

    public void show(View view){
        showAtLocation(view, Gravity.BOTTOM,0,0);
        PopUpWindowUtil.setBackgroundAlpha(context,0.7f);
    }

    @Override
    public void onClick(View view) {
        // Dismisses first, which restores the background alpha and calls the picker's onDestroy.
        // Only then does it report selectStr together with the picker's selected index.
        if (view.getId() == R.id.tv_ok){
            dismiss();
            if (clickListener != null){
                clickListener.onClick(selectStr, pv_count_time.getSelectedIndex());
            }
        }
    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }
}
