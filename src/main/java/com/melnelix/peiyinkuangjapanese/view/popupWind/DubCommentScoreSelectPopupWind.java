/*
 * Lets the user pick a score from 5.0 to 10.0 in a bottom popup, using two looping pickers: whole
 * numbers 5 to 10 and tenths 0 to 9. On confirm, it sends "count.decimal" to the
 * OnBtnClickListener. Choosing 10 limits the tenths picker to "0", and leaving 10 restores 0 to 9.
 * show dims the host to 0.7 alpha, and dismiss restores full alpha and calls onDestroy on both
 * pickers.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

public class DubCommentScoreSelectPopupWind extends PopupWindow implements
		View.OnClickListener {
	private Context context;
	private View contentView;

	private PickerView pv_count,pv_decimal;
	private TextView tv_ok;

	/**
	 * The defaults match the first items of both lists, so confirming without scrolling gives
	 * "5.0".
	 */
	private String count = "5", decimal = "0";
	private OnBtnClickListener clickListener;

	public DubCommentScoreSelectPopupWind(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater iniInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater the popup gets no content or size at all.
		if (iniInflater == null) {
			return;
		}
		contentView = iniInflater.inflate(R.layout.popupwind_dub_comment_score,
				null);
		initView();
		serData();
		setListener();
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// A third of the screen height.
		setHeight(ScreenUtils.getScreenHeight()/3);
		setFocusable(true);
		setAnimationStyle(R.style.popupstyle_bottom);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setOnDismissListener(() -> {
			PopUpWindowUtil.setBackgroundAlpha(context, 1);
			if(pv_count != null){
				pv_count.onDestroy();
				pv_decimal.onDestroy();
			}
		});
	}

	private void initView() {
		TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
		tv_ok = contentView.findViewById(R.id.tv_ok);
		pv_count = contentView.findViewById(R.id.pv_count);
		pv_decimal = contentView.findViewById(R.id.pv_decimal);
		pv_count.setCanScroll(true);
		pv_count.setCanScrollLoop(true);
		pv_count.setCanShowAnim(true);
		pv_count.setSelected(0);
		pv_decimal.setCanScroll(true);
		pv_decimal.setCanScrollLoop(true);
		pv_decimal.setCanShowAnim(true);
		pv_decimal.setSelected(0);
		tv_cancel.setOnClickListener(view->dismiss());
	}

	private void serData() {
		List<String> list = new ArrayList<>();
		// Whole-number part: "5" through "10".
		for(int i = 5;i<11;i++){
			list.add(String.valueOf(i));
		}
		pv_count.setDataList(list);

		List<String> list1 = new ArrayList<>();
		for(int i = 0;i<10;i++){
			list1.add(String.valueOf(i));
		}
		pv_decimal.setDataList(list1);
	}

	private void setListener(){
		tv_ok.setOnClickListener(this);
		pv_count.setOnSelectListener((view, selected) -> {
			if(view != null){
				// Reselecting the current value does nothing, so the tenths list is not rebuilt.
				if(count.equals(selected)){
					return;
				}
				// Leaving 10 brings back the full 0 to 9 tenths list.
				if("10".equals(count)){
					List<String> list = new ArrayList<>();
					for(int i = 0;i<10;i++){
						list.add(String.valueOf(i));
					}
					pv_decimal.setDataList(list);
				}
				count = selected;
				// At 10 the tenths are forced to "0", so the highest result is "10.0".
				if("10".equals(selected)){
					decimal = "0";
					List<String> list = new ArrayList<>();
					list.add("0");
					pv_decimal.setDataList(list);
				}
			}
		});

		pv_decimal.setOnSelectListener((view, selected) -> {
			if(view != null){
				decimal = selected;
			}
		});
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.tv_ok){
			dismiss();
			if(clickListener != null){
				// For example, count "7" and decimal "3" give "7.3"; the popup is dismissed before
				// the callback runs.
				clickListener.onClick(String.format("%s.%s",count,decimal));
			}
		}
	}

	public void setClickListener(OnBtnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void show(View v) {
		showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// Dims the host after showing; the dismiss listener restores full alpha.
		PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
	}
}
