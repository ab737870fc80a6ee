/*
 * Static helpers build, size and show PopupWindows for listening results, praise details and the
 * selected-video panel, and fix drop-down height on newer Android. Most popups dim the host
 * activity window through setBackgroundAlpha before showing and set alpha back to 1.0 in their
 * dismiss listener, so every close path goes through dismiss(). The two selected-video panels read
 * and clear the static list TaskSelectVideoUtil.videoList shared with other screens. The first
 * panel keeps those screens in step by refreshing the adapters and labels passed to it, while the
 * second posts VideoSelectEvent codes on EventBus.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectEvent;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupNewTaskActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupNewTaskRVAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.SelectVideoAdapter2;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.VideoSelectComfirmActivity;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PopUpWindowUtil {

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public static void setBackgroundAlpha(Context context, float bgAlpha) {
		// The cast means the context must be an Activity, or a ClassCastException is thrown. The
		// alpha is stored in the window attributes and stays until another call changes it, which
		// is why the popups restore 1.0 when dismissed.
		Activity activity = (Activity) context;
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 解决支持版本以及7.0及以上版本报错
	 */
	public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {

		//只有7.0以上的版本才执行
		if (Build.VERSION.SDK_INT >= 24) {
			Rect visibleFrame = new Rect();
			anchor.getGlobalVisibleRect(visibleFrame);
			// Height runs from the anchor's visible bottom edge to the screen bottom. For example,
			// with a 1920 px display and the anchor bottom at 300, the popup gets 1620 px. It must
			// be set before showAsDropDown to take effect for this showing.
			int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
			popupWindow.setHeight(height);
			popupWindow.showAsDropDown(anchor, xoff, yoff);
		} else {
			popupWindow.showAsDropDown(anchor, xoff, yoff);
		}
	}


	/**
	 * @describe:试听练习的结果对比popwindow
	 * @param parentView:PopWindow加载的View对象
	 * @param mContext:当前上下文
	 * @param trueCount:答对题目的数量
	 */
	public static void showListenResultPopupWindow(View parentView, Context mContext, int trueCount, View.OnClickListener onClickListener){
		// Only this method guards against a null context; it then returns without showing
		// anything.
		if (mContext == null)
			return;
		//实例化显示View对象
		View view = View.inflate(mContext, R.layout.popwind_listen_result, null);
		//对比结果
		TextView tv_show_content = view.findViewById(R.id.tv_show_content);
		//分享按钮
		TextView tv_share = view.findViewById(R.id.tv_share);

		ImageView img_listen_result = view.findViewById(R.id.img_listen_result);//笑脸图标

		ImageView iv_cannel = view.findViewById(R.id.iv_cannel);

		// Only 0, 1 and 2 are handled; any other count leaves the image and text as the layout
		// defines them.
		if(trueCount == 0){
			img_listen_result.setImageResource(R.mipmap.img_listen_result_bad);
			tv_show_content.setText("两个都错，我要报警！");
		}else if(trueCount == 1){
			img_listen_result.setImageResource(R.mipmap.img_listen_result_middle);
			tv_show_content.setText("只对一个，我想静静...");
		}else if(trueCount == 2){
			img_listen_result.setImageResource(R.mipmap.img_listen_result_good);
			tv_show_content.setText("全对了！不是一般人！");
		}

		// The share listener is optional; without it this code sets no click handler on tv_share.
		if(onClickListener != null){
			tv_share.setOnClickListener(onClickListener);
		}

		//设置popwindow大小
		int width1 = DensityUtil.getDisplayWidth(mContext);
		int height = DensityUtil.dip2px(mContext, 395.0f);
		// The width is two thirds of the display width, so 1080 px gives 720 px. The height is a
		// fixed 395 dp converted to pixels.
		int width = width1 * 2 /3;
		//实例化PopWindow
		PopupWindow popupWindow = new PopupWindow(view,width,height, true);
		//设置动画效果
		popupWindow.setAnimationStyle(R.style.popupstyle);
		//不堵塞其他控件
		popupWindow.setTouchable(true);
		//增加背景，否则点击其他位置消失不了
		Drawable transDrawable = mContext.getResources().getDrawable(R.mipmap.img_transparent);
		popupWindow.setBackgroundDrawable(transDrawable);
		//背景透明度
		setBackgroundAlpha(mContext, (float) 0.5);
		//设置屏幕消失的响应事件
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// This runs for the close icon and for outside touches alike, so the dimming is
				// undone either way.
				setBackgroundAlpha(mContext, (float)1.0);
			}
		});

		//设置shareWindow关闭
		iv_cannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing through the popup, not just hiding the view, is what triggers the
				// alpha restore above.
				popupWindow.dismiss();
			}
		});
		//设置显示位置
		popupWindow.showAtLocation(parentView, Gravity.CENTER,0,0);
	}

	/**
	 * @describe:跟读的点赞明细
	 * @param parentView:PopWindow加载的界面
	 * @param mContext: 当前界面的上下文
	 * @param repeatAfterPraiseCount:跟读总点赞数量
	 * @param sentencePraiseCount：原创声音点赞数量
	 * @param musicPraiseCount：背景音乐点赞数量
	 * @param praiseCount：总点赞数量
	 */
	public static void showPraisePopupWindow(View parentView, Context mContext,int repeatAfterPraiseCount, int sentencePraiseCount, int musicPraiseCount, int praiseCount){
		//实例化显示View对象
		View view = View.inflate(mContext, R.layout.popwind_praise_detail, null);
		//分别定义布局TextView对象
		TextView tv_dub_praise = view.findViewById(R.id.tv_dub_praise);
		TextView tv_dynamic_praise = view.findViewById(R.id.tv_dynamic_praise);
		TextView tv_music_praise = view.findViewById(R.id.tv_music_praise);
		TextView tv_all_praise = view.findViewById(R.id.tv_all_praise);
		//分别设置不同点赞明细数值
		tv_dub_praise.setText(String.valueOf(repeatAfterPraiseCount));
		tv_dynamic_praise.setText(String.valueOf(sentencePraiseCount));
		tv_music_praise.setText(String.valueOf(musicPraiseCount));
		// Only the total carries a text label; the three detail fields show bare numbers.
		tv_all_praise.setText("获赞总数：" + praiseCount);
		//设置popwindow大小
		int width = (int) (ScreenUtils.getScreenWidth() * 0.67f);
		// 实例化PopWindow
		PopupWindow popupWindow = new PopupWindow(view,width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		//设置动画效果
		popupWindow.setAnimationStyle(R.style.popupstyle);
		//不堵塞其他控件
		popupWindow.setTouchable(true);
		//增加背景，否则点击其他位置消失不了
		Drawable transDrawable = mContext.getResources().getDrawable(R.mipmap.img_transparent);
		popupWindow.setBackgroundDrawable(transDrawable);
		//背景透明度
		setBackgroundAlpha(mContext, (float) 0.7);
		//设置屏幕消失的响应事件
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(mContext, (float)1.0);
			}
		});
		//设置显示位置
		popupWindow.showAtLocation(parentView, Gravity.CENTER,0,0);
	}

	/** 团队成员任务布置——视频确认 */
	public static void showSelectedVideoPopup(View parentView, Context mContext, String groupId, String courseName, List<RecyclerView.Adapter> adapterList, List<TextView> nextTextList, TextView todoText){

		View popContentView = View.inflate(mContext, R.layout.popwind_newtask_video_comfirm, null);
		ImageView iv_close = popContentView.findViewById(R.id.iv_close);//关闭该弹窗的按钮
		TextView tv_select_video_count = popContentView.findViewById(R.id.tv_select_video_count);//选择视频个数（1/6格式的显示）
		TextView tv_clean_video = popContentView.findViewById(R.id.tv_clean_video);//清空已选视频按钮
		GridView gv_selected_video = popContentView.findViewById(R.id.gv_selected_video);//显示已选视频的gridview
		TextView tv_task_next = popContentView.findViewById(R.id.tv_task_next);//下一步的按钮


		// The count comes from the shared static list and is shown against a limit of 6, for
		// example "(3/6)".
		tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() +  "/6)");
		//设置“下一步”按钮的宽度
		LayoutUtils.setLayoutWidth(tv_task_next,ScreenUtils.getScreenWidth()/3);
		// The adapter is given only the context; none of the method's arguments supply the
		// selection it displays.
		SelectVideoAdapter2 adapter = new SelectVideoAdapter2(mContext);
		gv_selected_video.setAdapter(adapter);

		//设置popwindow的宽度和高度
		// 实例化popupWindow
		PopupWindow popupWindow = new PopupWindow(popContentView,ViewGroup.LayoutParams.MATCH_PARENT,
				ScreenUtils.getScreenWidth() + DensityUtil.dip2px(mContext, 88),true);

		//设置出场动画
		popupWindow.setAnimationStyle(R.style.PopupEnterAndExit);
		//不堵塞其他控件
		popupWindow.setTouchable(true);
		//增加背景，否则点击其他位置消失不了
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//设置点击PopupWindow外的位置收起PopupWindow
		popupWindow.setOutsideTouchable(true);

		//“清空所有已选视频”按钮监听
		tv_clean_video.setOnClickListener(new View.OnClickListener() {

			// Order of steps: clear the shared list, refresh this grid and label, then reset other
			// screens. A GroupNewTaskRVAdapter also has its checked marks cleared before being
			// notified; other adapters are only notified. The popup is dismissed last, which
			// restores the window alpha.
			private void setData() {
				TaskSelectVideoUtil.videoList.clear();
				adapter.notifyDataSetChanged();
				tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() +  "/6)");

				//更新“视频选择”界面或另两个界面下的“全选”状态
				if(adapterList != null){
					for(int i = 0;i < adapterList.size();i++){
						if(adapterList.get(i) instanceof GroupNewTaskRVAdapter){
							((GroupNewTaskRVAdapter)adapterList.get(i)).clearIsChecked();//清除已选标记
						}
						adapterList.get(i).notifyDataSetChanged();
					}
				}

				//更新“下一步”的文字
				if(nextTextList != null){
					for(int i = 0;i < nextTextList.size();i++){
						nextTextList.get(i).setText("(" + TaskSelectVideoUtil.videoList.size() +  "/6)");
					}
				}
				if(TaskSelectVideoUtil.videoList.size() == 0){
					todoText.setTextColor(mContext.getResources().getColor(R.color.gray_cf));
				}

				popupWindow.dismiss();
			}

			// Only the positive button calls setData; the negative button closes the dialog and
			// leaves the selection untouched.
			private void showCustomDialog(String title,String message,String positive,String negative){
				DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(mContext);
				builder.setTitle(title);
				builder.setMessage(message);

				builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();

						setData();
					}
				});

				builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
				});
				builder.create().show();
			}

			@Override
			public void onClick(View v) {
				// Clearing always needs confirmation, so a single tap never empties the shared
				// list.
				showCustomDialog("提示", "确定清空已选择的视频吗？", "确定", "取消");
			}
		});

		//监听已选视频中的每一项
		adapter.setItemDeleteListener(new SelectVideoAdapter2.ItemDeleteListener() {
			@Override
			public void itemDelete(int pos) {
				// The deleted position is not used. The label re-reads the shared list size, so it
				// reflects whatever the adapter left in the list.
				tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() +  "/6)");

				//更新“视频选择”界面或另两个界面下的“全选”状态
				if(adapterList != null){
					// Unlike clearing, deletion only notifies the other adapters and does not call
					// clearIsChecked.
					for(int i = 0;i < adapterList.size();i++){
						adapterList.get(i).notifyDataSetChanged();
					}
				}

				//更新“下一步”的文字
				if(nextTextList != null){
					for(int i = 0;i < nextTextList.size();i++){
						nextTextList.get(i).setText("(" + TaskSelectVideoUtil.videoList.size() +  "/6)");
					}
				}
			}
		});

		//“关闭”按钮监听
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		tv_task_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection shows a toast and keeps the popup open.
				if(TaskSelectVideoUtil.videoList.size() == 0){
					ToastUtil.show(mContext, "还没选择有视频，请先选择~");
				}else{
					//进入下一步界面
					popupWindow.dismiss();
					// The popup is closed before the next screen opens. groupId and courseName are
					// passed straight into its intent.
					mContext.startActivity(GroupNewTaskActivity.createIntent(mContext,groupId,courseName));
				}
			}
		});

		//监听popwindow的dismiss作用,添加背景不变暗
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// This method never dims the window, so the listener only ensures alpha is 1.0
				// after any close.
				setBackgroundAlpha(mContext, (float)1.0);
			}
		});

		//设置显示位置
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM,0,0);
	}

	/** 创建/活动/课程加减视频 */
	public static void showSelectedVideoPopup(View parentView, Context mContext){

		// Same layout as the group-task panel, but the limit is 50 and other screens are updated
		// through EventBus instead of passed-in adapters.
		View popContentView = View.inflate(mContext, R.layout.popwind_newtask_video_comfirm, null);
		ImageView iv_close = popContentView.findViewById(R.id.iv_close);//关闭该弹窗的按钮
		TextView tv_select_video_count = popContentView.findViewById(R.id.tv_select_video_count);//选择视频个数（1/50格式的显示）
		TextView tv_clean_video = popContentView.findViewById(R.id.tv_clean_video);//清空已选视频按钮
		GridView gv_selected_video = popContentView.findViewById(R.id.gv_selected_video);//显示已选视频的gridview
		TextView tv_task_next = popContentView.findViewById(R.id.tv_task_next);//下一步的按钮
		// The count is shown against 50, for example "(12/50)".
		tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() +  "/50)");
		//设置“下一步”按钮的宽度
		LayoutUtils.setLayoutWidth(tv_task_next,ScreenUtils.getScreenWidth()/3);
		SelectVideoAdapter2 adapter = new SelectVideoAdapter2(mContext);
		gv_selected_video.setAdapter(adapter);

		//设置popwindow的宽度和高度
		// 实例化popupWindow
		PopupWindow popupWindow = new PopupWindow(popContentView,ViewGroup.LayoutParams.MATCH_PARENT,
				ScreenUtils.getScreenHeight() - DensityUtil.dip2px(mContext, 64),true);

		//设置出场动画
		popupWindow.setAnimationStyle(R.style.PopupEnterAndExit);
		//不堵塞其他控件
		popupWindow.setTouchable(true);
		//增加背景，否则点击其他位置消失不了
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//设置点击PopupWindow外的位置收起PopupWindow
		popupWindow.setOutsideTouchable(true);

		//“清空所有已选视频”按钮监听
		tv_clean_video.setOnClickListener(new View.OnClickListener() {

			private void setData() {
				// Here the popup is dismissed before the list is cleared, the reverse of the
				// group-task version.
				popupWindow.dismiss();
				TaskSelectVideoUtil.videoList.clear();
				adapter.notifyDataSetChanged();
				tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() +  "/50)");
				// 清空已选视频后发个事件
				EventBus.getDefault().post(new VideoSelectEvent(4));
			}

			@Override
			public void onClick(View v) {
				// The listener passed here closes the dialog and then runs setData.
				GeneralUtils.showToastDialog(mContext, "操作提示", "确定清空已选视频？", "取消", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
						setData();
					}
				});
			}
		});

		//监听已选视频中的每一项
		adapter.setItemDeleteListener(new SelectVideoAdapter2.ItemDeleteListener() {
			@Override
			public void itemDelete(int pos) {
				tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() +  "/50)");
				// 更新已选视频个数
				EventBus.getDefault().post(new VideoSelectEvent(5));
			}
		});

		//“关闭”按钮监听
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		tv_task_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the user gets a toast and the popup stays open.
				if(TaskSelectVideoUtil.videoList.size() == 0){
					ToastUtil.show(mContext, "还没选择有视频，请先选择~");
				}else{
					//进入下一步界面
					popupWindow.dismiss();
					// The popup is dismissed first, then VideoSelectComfirmActivity is started
					// from the same context.
					VideoSelectComfirmActivity.start(mContext);
				}
			}
		});

		//监听popwindow的dismiss作用,添加背景不变暗
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(mContext, (float)1.0);
			}
		});

		//设置显示位置
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM,0,0);
	}

}
