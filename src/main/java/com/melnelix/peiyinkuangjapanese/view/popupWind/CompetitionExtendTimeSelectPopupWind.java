/*
 * Shows a bottom popup with a PickerView of consecutive whole numbers and reports the chosen one
 * as a string when OK is pressed. The constructors store the title, first value, preselected value
 * and end bound before init(). init() inflates the layout, configures the picker, builds and
 * preselects the list, and sizes the window. The picker's select listener keeps selectTime
 * current. show() dims the host, and the dismiss listener restores it and calls the picker's
 * onDestroy.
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
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.PickerView;

import java.util.ArrayList;
import java.util.List;

public class CompetitionExtendTimeSelectPopupWind  extends PopupWindow implements View.OnClickListener{

    private Context context;
    private View  contentView;

    private TextView tv_title;
    private TextView tv_ok;

    private  String title;
    private OnBtnClickListener clickListener;

    private PickerView pv_count_time;
    /**
     * setData replaces this default with the value of the item first shown.
     */
    private String selectTime = "1";
    /**
     * First number in the list.
     */
    private int starIndex = 1;
    /**
     * Exclusive upper bound: the list runs from starIndex to allCount minus 1, so the defaults
     * give 1 to 15.
     */
    private int allCount = 16;
    /**
     * Held as a number, not a list position; setData subtracts starIndex to find its position.
     */
    private int startSelect = 0;//当前选中的值

    /**
     * Keeps the defaults 1, 0 and 16, so the list holds 1 to 15 and the first item, 1, is
     * preselected.
     */
    public CompetitionExtendTimeSelectPopupWind(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CompetitionExtendTimeSelectPopupWind(Context context,
                                                String title) {
        super(context);
        this.context = context;
        this.title = title;
        init();
    }

    /**
     * The fields are assigned before init() because setData reads them while building the list.
     */
    public CompetitionExtendTimeSelectPopupWind(Context context,
                                                String title,int starIndex,int selectIndex,int allCpunt) {
        super(context);
        this.context = context;
        this.title = title;
        this.starIndex = starIndex;
        this.startSelect = selectIndex;
        this.allCount = allCpunt;
        init();
    }

    private void  init(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popupwind_extend_competition_time,null);
        initView();
        // Runs after initView because it needs pv_count_time from the inflated layout.
        setData();
        setListener();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is two thirds of the screen width, for example 720 px for a 1080 px wide screen.
        setHeight(ScreenUtils.getScreenWidth() * 2 / 3);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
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
        pv_count_time.setCanScrollLoop(false);// true 可以无线循环
        pv_count_time.setCanShowAnim(true);//线的动画设置为可显示

        if (!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }
        tv_cancel.setOnClickListener(v -> dismiss());
    }

    private void  setData(){
        List<String> strings = new ArrayList<>();
        // Builds allCount minus starIndex strings; when allCount is not above starIndex, the list
        // is empty.
        for (int i = starIndex;i < allCount;i++){
            strings.add(String.valueOf(i));
        }
        pv_count_time.setDataList(strings);
        // The select listener keeps selectTime in step with later scrolling; callbacks without a
        // view are ignored.
        pv_count_time.setOnSelectListener((view, text) -> {
            if (view != null) {
                selectTime = text;
            }
        });
        // Maps the value to a position: with starIndex 3 and startSelect 7 the picker shows
        // position 4, the string 7. A startSelect below starIndex falls back to position 0.
        if (startSelect >= starIndex){
            pv_count_time.setSelected(startSelect - starIndex);
        }else {
            pv_count_time.setSelected(0);
        }
        // selectTime follows the item shown, so values below the start report the first value.
        selectTime = String.valueOf(Math.max(startSelect, starIndex));
    }

    private void setListener(){
        tv_ok.setOnClickListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null && title != null){
            tv_title.setText(title);
        }
    }

    /**
     * Dims the host window to 0.7 alpha, which the dismiss listener sets back to 1.
     */
    public void show(View view){
        showAtLocation(view, Gravity.BOTTOM,0,0);
        PopUpWindowUtil.setBackgroundAlpha(context,0.7f);
    }

    @Override
    public void onClick(View view) {
        // Dismisses first, which restores the background alpha, then passes selectTime as a
        // string, so a listener that needs a number parses it.
        if (view.getId() == R.id.tv_ok){
            dismiss();
            if (clickListener != null){
                clickListener.onClick(selectTime);
            }
        }
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
