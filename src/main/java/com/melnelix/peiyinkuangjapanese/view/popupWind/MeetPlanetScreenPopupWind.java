/*
 * A bottom popup that filters either by timbre, using separate man and woman lists, or by
 * interest, with screenType choosing which data is read and which section is shown. The
 * constructor picks the lists out of the untyped data, then init inflates the layout and builds
 * the adapters in setData. All three adapters receive the same ids set. Tapping confirm closes the
 * popup and passes the set's contents to the OnSelectListener as an array.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.MeetPlanetScreenRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FlowLayoutItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.view.FlowLayoutManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 筛选弹窗：按音色或按兴趣筛选
 */
public class MeetPlanetScreenPopupWind extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private RecyclerView rcv_timbre_woman;
    private RecyclerView rcv_timbre_man;
    private RecyclerView rcv_interest;
    private TextView tv_ok;
    private TextView tv_title;
    private LinearLayout ll_timbre;
    private LinearLayout ll_interest;

    /**
     * Chooses the data shape: TYPE_TIMBRE expects a Map with "man" and "woman" lists, and
     * TYPE_INTEREST expects a List.
     */
    public static final int TYPE_TIMBRE = 1;
    public static final int TYPE_INTEREST = 2;

    private int screenType;

    private MeetPlanetScreenRcvAdapter manAdapter;
    private MeetPlanetScreenRcvAdapter womanAdapter;
    private MeetPlanetScreenRcvAdapter interestAdapter;
    private List<Map<String, Object>> man;
    private List<Map<String, Object>> woman;
    private List<Map<String, Object>> interests;
    /**
     * Handed to every adapter, so the selection is read from one place on confirm; being a set,
     * each id appears once in the array sent to the listener.
     */
    private Set<String> ids = new HashSet<>();
    private OnSelectListener selectListener;

    public MeetPlanetScreenPopupWind(Context context, Object data, int screenType) {
        super(context);
        this.context = context;
        this.screenType = screenType;
        // Data of the wrong shape, or missing keys, leave the matching lists null, and those nulls
        // go straight to the adapters.
        if (screenType == TYPE_TIMBRE) {
            if (data instanceof Map) {
                Map<String, Object> dataMap = (Map<String, Object>) data;
                if (dataMap.get("woman") != null) {
                    this.woman = (List) dataMap.get("woman");
                }
                if (dataMap.get("man") != null) {
                    this.man = (List) dataMap.get("man");
                }
            }
        } else if (screenType == TYPE_INTEREST) {
            if (data instanceof List) {
                this.interests = (List) data;
            }
        }
        init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        contentView = inflater.inflate(R.layout.popupwind_meet_planet_screen, null);
        initView();
        // setData needs the views from initView, and the content view is set only after both have
        // run.
        setData();
        setListener();
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Undoes the 0.7 dimming applied in show.
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1.0f));
    }

    private void initView() {
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_ok = contentView.findViewById(R.id.tv_ok);
        tv_title = contentView.findViewById(R.id.tv_title);
        rcv_timbre_woman = contentView.findViewById(R.id.rcv_timbre_woman);
        rcv_timbre_man = contentView.findViewById(R.id.rcv_timbre_man);
        ll_timbre = contentView.findViewById(R.id.ll_timbre);
        rcv_interest = contentView.findViewById(R.id.rcv_interest);
        ll_interest = contentView.findViewById(R.id.ll_interest);

        rcv_timbre_man.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(context, 14)));
        rcv_timbre_woman.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(context, 14)));
        rcv_interest.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(context, 14)));

        //关闭条目刷新时的变化动画
        ((SimpleItemAnimator) rcv_timbre_man.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) rcv_timbre_woman.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) rcv_interest.getItemAnimator()).setSupportsChangeAnimations(false);

        tv_cancel.setOnClickListener(v -> dismiss());
    }

    /**
     * On the first call each adapter is created with its flow layout; later calls would only swap
     * the data. Any screenType other than TYPE_TIMBRE takes the interest branch, and only the
     * chosen section is made visible.
     */
    private void setData() {
        if (screenType == TYPE_TIMBRE) {
            if (manAdapter == null) {
                manAdapter = new MeetPlanetScreenRcvAdapter(context, man, ids);
                rcv_timbre_man.setHasFixedSize(true);
                rcv_timbre_man.setLayoutManager(new FlowLayoutManager());
                rcv_timbre_man.setAdapter(manAdapter);
            } else {
                manAdapter.setmData(man);
            }
            if (womanAdapter == null) {
                womanAdapter = new MeetPlanetScreenRcvAdapter(context, woman, ids);
                rcv_timbre_woman.setHasFixedSize(true);
                rcv_timbre_woman.setLayoutManager(new FlowLayoutManager());
                rcv_timbre_woman.setAdapter(womanAdapter);
            } else {
                womanAdapter.setmData(woman);
            }
            ll_timbre.setVisibility(View.VISIBLE);
            ll_interest.setVisibility(View.GONE);
            tv_title.setText("按音色筛选（可选两个）");
        } else {
            if (interestAdapter == null) {
                interestAdapter = new MeetPlanetScreenRcvAdapter(context, interests, ids);
                rcv_interest.setHasFixedSize(true);
                rcv_interest.setLayoutManager(new FlowLayoutManager());
                rcv_interest.setAdapter(interestAdapter);
            } else {
                interestAdapter.setmData(interests);
            }

            ll_timbre.setVisibility(View.GONE);
            ll_interest.setVisibility(View.VISIBLE);
            tv_title.setText("按兴趣筛选（可选两个）");

        }

    }

    private void setListener() {
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                dismiss();
                // The listener runs after dismiss, so the background is already back to full
                // opacity; with no listener set, confirm just closes the popup.
                if (selectListener != null) {
                    // An empty set yields an empty array rather than null.
                    String[] strings = ids.toArray(new String[0]);
                    selectListener.onSelect(strings);
                }
                break;
        }
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    /**
     * Receives the selected ids on confirm, in whatever order the HashSet gives them.
     */
    public interface OnSelectListener {
        void onSelect(String[] strings);
    }
}
