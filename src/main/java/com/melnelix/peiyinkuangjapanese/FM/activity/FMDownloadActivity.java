/*
 * Shows the user's FM downloads in two stacked lists: the header list holds items still
 * downloading from FMDownloadManager, and the main list holds finished downloads. EventBus events
 * from the download and play services move items from the header list to the main list and sync
 * each row's play state. Finished items can be removed one at a time through a popup, or several
 * at once in an edit mode driven by the adapter's selected map. The storage bar shows cache size
 * and free space, and it is refreshed after every deletion.
 */
package com.melnelix.peiyinkuangjapanese.FM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.FMDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.GridViewUtility;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import adapter.FMDownloadedAdapter;
import adapter.FMDownloadingAdapter;

import download.FMDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载FM
 */
@SuppressLint("WrongConstant")
public class FMDownloadActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
	private TextView titleTt;
	/**
	 * 编辑
	 */
	private TextView editText;
	/**
	 * 列表
	 */
	private ListView lsv;
	/**
	 * 列表适配器
	 */
	private FMDownloadedAdapter adapter;

	/**
	 * RAM 信息
	 */
	private ProgressBar pb_ram;
	private TextView tv_ram;
	private FrameLayout fl_ram;
	private TextView tv_all, tv_delete;
	private LinearLayout ll_bottom_button;

	/**
	 * 临时存储的数据
	 */
	private ArrayList<FMEntity> cacheList;

	/**
	 * 头布局
	 */
	private View headerView;
	/**
	 * Container for the header list; it is hidden whenever cacheList is null or empty.
	 */
	private LinearLayout ll_download;
	private ListView lsv_download;
	private FMDownloadingAdapter headerAdapter;

	// 所有已下载的FM 集合
	private ArrayList<FMEntity> downloadList;
	// 弹窗
	private PopupWindow popupWindow;

	/**
	 * Row chosen through the adapter's more button; the popup's share and delete handlers read it,
	 * so it must be set before the popup is shown.
	 */
	private FMEntity selectedEntity;
	/**
	 * Index of that row in downloadList, as passed by the adapter; the popup's delete removes this
	 * index.
	 */
	private int selectedPosition;
	private LinearLayout ll2, ll1;

	/**
	 * 页面跳转时需要添加的数据：
	 * 
	 * @param context 上下文
	 * @return 页面启动所需的 Intent 对象
	 */
	public static Intent getStartIntent(Context context) {
		// No extras are needed; this page loads everything itself from FMDownloadManager.
		Intent intent = new Intent(context, FMDownloadActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order below matters: loadDownloads uses the header views from initViews, and
		// syncPlayState needs the adapter and downloadList that loadDownloads creates.
		setContentView(R.layout.activity_fmdownload);
		// 初始化公用控件
		initViews();
		// 设置监听
		setListener();
		// 给数据适配器赋值
		loadDownloads();
		// 初始化播放转态
		syncPlayState();

		// 更新存储空间信息
		updateStorageInfo();

		// 订阅事件
		EventBus.getDefault().register(this);// 注册主要代码

	}

	@Override
	protected void onDestroy() {
		// Unregistering here balances the register call in onCreate, so no event handler runs
		// after the views are gone.
		super.onDestroy();
		// 事件取消订阅
		EventBus.getDefault().unregister(this);// 解除注册
	}

	/**
	 * 初始化播放状态
	 */
	private void syncPlayState() {
		// 播放音频的是从本地下载进去的就刷新
		if (1 != FMPlayService.getSourceType()) {
			return;
		}
		// Row play states are 1 for playing, 2 for paused and 0 for idle, matching the
		// "states_play" and "states_pause" names from the service.
		int tempListenId = FMPlayService.getPlayingListenId();
		String previousState = FMPlayService.getPlayStateName();
		// A negative id means the service has no current track, so the rows keep the states they
		// were loaded with.
		if (tempListenId < 0) {
			return;
		}
		for (int i = 0; i < downloadList.size(); i++) {
			FMEntity item = downloadList.get(i);
			if (item.getListenId() == tempListenId) {
				if ("states_pause".equals(previousState)) {
					item.setPlayState(2);
				} else if ("states_play".equals(previousState)) {
					item.setPlayState(1);
				}
			} else {
				// Every other row is reset, so at most one row shows as playing or paused.
				item.setPlayState(0);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void initPopup() {
		// Built only once, on the first more-button tap, by togglePopup.
		View inflate = View.inflate(this, R.layout.popupwindow_more_bg_black_item, null);
		popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ll2 = (LinearLayout) inflate.findViewById(R.id.ll2);
		ll1 = (LinearLayout) inflate.findViewById(R.id.ll1);
		ImageView iv2 = (ImageView) inflate.findViewById(R.id.iv2);
		ImageView iv1 = (ImageView) inflate.findViewById(R.id.iv1);

		iv2.setImageResource(R.mipmap.icon_share_pop);
		iv1.setImageResource(R.mipmap.speak_delete);

		TextView tv2 = (TextView) inflate.findViewById(R.id.tv2);
		TextView tv1 = (TextView) inflate.findViewById(R.id.tv1);

		tv2.setText("分享");
		tv1.setText("删除");

		// TODO 分享功能
		ll2.setVisibility(View.GONE);

		// This handler only runs if ll2 is made visible again.
		ll2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.share(selectedEntity.getListenId());
				popupWindow.dismiss();
			}
		});

		ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both local files are removed before the database record, and a missing file is
				// simply skipped.
				File fmCoverPath = new File(selectedEntity.getLocalCoverPath());
				File fmVoicePath = new File(selectedEntity.getLocalVoicePath());
				// 删除文件
				if (fmCoverPath.exists()) {
					fmCoverPath.delete();
				}
				if (fmVoicePath.exists()) {
					fmVoicePath.delete();
				}
				// 删除实体类
				if (downloadList.size() >= 1) {
					// Removal uses the stored position, not the listen id, so selectedPosition
					// must still match downloadList when delete is tapped.
					downloadList.remove(selectedPosition);
				}
				FMDownloadManager.getInstance(FMDownloadActivity.this).deleteByListenId(selectedEntity.getListenId());
				adapter.notifyDataSetChanged();
				updateStorageInfo();
				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchable(true);
		// Returning false lets touches through, so a tap outside the popup still dismisses it.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});
		// The empty listener adds no extra work when the popup closes.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// 不设置的话用不了
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_transparent));
	}

	/**
	 * listview的点击事件
	 */
	private void playItem(AdapterView<?> parent, View view, int position, long id) {
		// The list always gets one header in loadDownloads, so a clicked position is offset by the
		// header count; with no header the click is ignored.
		int headerViewsCount = lsv.getHeaderViewsCount();
		if (headerViewsCount <= 0) {
			return;
		}
		// Example: with one header, tapping position 3 plays downloadList index 2, and tapping
		// position 0 (the header) gives -1 and returns.
		int pos = position - headerViewsCount;
		if (pos < 0) {
			return;
		}
		FMEntity fmEntity = downloadList.get(pos);
		Intent intent = new Intent(this, FMPlayService.class);
		intent.setAction("FMPlayService.LOCAL_PLAY_INIT");
		//传个ID进去刷新状态
		intent.putExtra("FMPlayService.LOCAL_PLAY_ID", fmEntity.getListenId());
		//下载列表，position
		intent.putExtra("FMPlayService.LOCAL_PLAY_LIST_POSITION", pos);
		GeneralUtils.startService(this, intent);
		// The service is told to play first, then the row toggles locally: 1 becomes 2 and 2
		// becomes 1. A row at 0 becomes 1 and all other rows are reset to 0.
		if (1 == fmEntity.getPlayState()) {
			downloadList.get(pos).setPlayState(2);
		} else if (2 == fmEntity.getPlayState()) {
			downloadList.get(pos).setPlayState(1);
		}else if(fmEntity.getPlayState()==0){
			downloadList.get(pos).setPlayState(1);
			for (int i = 0 ; i <downloadList.size();i++){
				if (pos != i){
					downloadList.get(i).setPlayState(0);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * listView的长按事件
	 */
	private boolean handleItemLongPress(AdapterView<?> parent, View view, int i, long l) {
		// Long press toggles edit mode the same way the title button does, and returning true
		// consumes the event.
		boolean isEdit = adapter.isEditMode();
		setEditMode(isEdit);
		return true;
	}

	/**
	 * 初始化公用控件
	 */
	private void initViews() {
		//标题
		titleTt = findViewById(R.id.titleTt);
		//右侧编辑按钮布局
		RelativeLayout rl_btn = findViewById(R.id.rl_btn);
		//标题文字
		titleTt.setText("随身FM");
		//列表
		lsv = findViewById(R.id.lsv);
		//ram进度条
		pb_ram = findViewById(R.id.pb_ram);
		//缓存和剩余 信息
		tv_ram = findViewById(R.id.tv_ram);
		//存储空间信息区域
		fl_ram = findViewById(R.id.fl_ram);
		//全选
		tv_all = findViewById(R.id.tv_all);

		//删除按钮
		tv_delete = findViewById(R.id.tv_delete);

		//底部删除区域
		ll_bottom_button = findViewById(R.id.ll_bottom_button);
		//添加头布局
		headerView = View.inflate(this, R.layout.head_fm_download, null);

		// These live inside the header view that loadDownloads adds to lsv.
		ll_download = headerView.findViewById(R.id.ll_download);
		lsv_download = headerView.findViewById(R.id.lsv_download);
		//右上角按钮文字
		editText = new TextView(this);
		editText.setText("删除");
		editText.setTextSize(16);
		editText.setTextColor(getResources().getColor(R.color.black_000832));

		// The whole rl_btn area, not just the text, receives the click handled in onClick.
		rl_btn.addView(editText);
		rl_btn.setOnClickListener(this);

	}

	/**
	 * 设置删除列表的状态
	 */
	private void setEditMode(boolean isEdit) {
		// The argument is the current mode. true leaves edit mode and clears the selection, false
		// enters it, so callers pass adapter.isEditMode() to toggle.
		if (isEdit) {
			adapter.setEditMode(false);
			fl_ram.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_enter));
			ll_bottom_button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_exit));
			fl_ram.setVisibility(View.VISIBLE);
			ll_bottom_button.setVisibility(View.GONE);
			editText.setText("删除");
			adapter.clearSelected();
			updateSelectionCount(adapter.getSelectedMap().size());
		} else {
			// 先把底部按钮替换上去
			adapter.setEditMode(true);
			fl_ram.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_exit));
			ll_bottom_button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_enter));
			fl_ram.setVisibility(View.GONE);
			ll_bottom_button.setVisibility(View.VISIBLE);
			editText.setText("取消");
		}
		// One refresh covers both branches so rows redraw with or without checkboxes.
		adapter.notifyDataSetChanged();
	}

	private void setListener() {
		tv_all.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
	}

	/**
	 * 给数据适配器赋值
	 */
	@SuppressLint("WrongConstant")
	public void loadDownloads() {
		//下载等待状态跟下载进度以及下载完毕
		cacheList = FMDownloadManager.getInstance(getApplicationContext()).getDownloadingList();
		// The header section is shown only when at least one item is still downloading.
		if (cacheList == null || 0 == cacheList.size()) {
			ll_download.setVisibility(View.GONE);
		} else {
			ll_download.setVisibility(View.VISIBLE);
		}
		headerAdapter = new FMDownloadingAdapter(this, cacheList);
		lsv_download.setAdapter(headerAdapter);
		// Header rows sit in a ListView nested in another ListView, so its height is set from its
		// children; this is redone each time cacheList changes.
		GridViewUtility.setListHeightBasedOnChildren(lsv_download, 1);
		//下载完毕的资源
		downloadList = FMDownloadManager.getInstance(getApplicationContext()).getDownloadedList();
		// The adapter is given downloadList itself, so the add and remove calls elsewhere on
		// downloadList change what it shows.
		adapter = new FMDownloadedAdapter(this, downloadList);
		//添加头布局
		lsv.addHeaderView(headerView);
		// The header is added before setAdapter so it is part of the list from the start.
		lsv.setAdapter(adapter);
		//长按弹窗
		adapter.setOnMoreClickListener(new FMDownloadedAdapter.OnMoreClickListener() {
			@Override
			public void onMoreClick(int position, View v, FMEntity entity) {
				// A second tap while the popup is open just closes it.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// Selection is stored before the popup is built so the delete and share
					// handlers see this row.
					selectedPosition = position;
					selectedEntity = entity;
					togglePopup();
					// The content is measured with unspecified specs to get its natural width
					// before it is shown.
					popupWindow.getContentView().measure(0, 0);
					int width = popupWindow.getContentView().getMeasuredWidth();
					// An x offset of 110 minus the width puts the popup's right edge 110 px right
					// of the anchor's left edge; for a 300 px popup the offset is -190.
					popupWindow.showAsDropDown(v, 110 - width, -5);
				}
			}
		});

		// Taps start or toggle playback, and long presses toggle edit mode.
		lsv.setOnItemClickListener((parent, view, position, id) -> playItem(parent, view, position, id));

		lsv.setOnItemLongClickListener((parent, view, position, id) -> handleItemLongPress(parent, view, position, id));
	}

	/**
	 * 更新选中条数
	 *
	 * @param num 选中条数
	 */
	public void updateSelectionCount(int num) {
		LogUtil.e("count", "" + num);
		// The delete button is enabled only with a selection; the two colours differ only in
		// alpha, so it looks dim when disabled.
		if (num > 0) {
			tv_delete.setTextColor(Color.parseColor("#ffe72431"));
			tv_delete.setEnabled(true);
		} else {
			tv_delete.setTextColor(Color.parseColor("#8fe72431"));
			tv_delete.setEnabled(false);
		}
		// The label offers to deselect only when every downloaded row is selected; an empty list
		// with nothing selected still shows select all.
		if (num != 0 && downloadList.size() == num) {
			tv_all.setText("取消全选");
		} else {
			tv_all.setText("全选");
		}
	}

	/**
	 * 更新存储空间信息
	 */
	public void updateStorageInfo() {
		StringBuilder s = new StringBuilder();
		// 获取当前已用空间，
		double folderSize = FileUtil.getFolderSize(new File(GlobalUtil.FM_DOWNLOAD_PATH)) / 1024.0 / 1024.0;
		String nowUnit = "MB";
		if (folderSize >= 1024) {
			folderSize = folderSize / 1024.0;
			nowUnit = "GB";
		}
		String format = String.format("%.2f", folderSize);
		s.append("已缓存" + format + nowUnit + "  ");
		// 获取Sdcard空间
		long totalSpace = Environment.getExternalStorageDirectory().getTotalSpace();
		// Both figures come from the external storage root, not from the download folder.
		long useableSpace = Environment.getExternalStorageDirectory().getUsableSpace();
		// With no usable space it returns before setText, so the bar and label keep their previous
		// values.
		if (useableSpace == 0) {
			return;
		}
		double getLeftPercent = (double) useableSpace / totalSpace;
		// Example: 64 GB total and 16 GB usable gives 0.25 left, so 75 percent used, which falls
		// in the 50 to 80 band.
		int usedPercent = (int) ((1 - getLeftPercent) * 100);
		pb_ram.setProgress(usedPercent);
		if (usedPercent < 50) {
			//绿色
			pb_ram.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_blue));
		} else if (usedPercent >= 50 && usedPercent <= 80) {
			//黄色
			pb_ram.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_orange));
		} else {
			//红色
			pb_ram.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_red));
		}
		String unit = "MB";
		// The free space uses the same MB-to-GB rule as the cache size above.
		double remainingSize = useableSpace / 1024.0 / 1024.0;
		if (remainingSize >= 1024) {
			remainingSize = remainingSize / 1024.0;
			unit = "GB";
		}

		s.append("剩余" + String.format("%.2f", remainingSize) + unit + "可用");
		tv_ram.setText(s.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_btn://删除
				// The button label tracks the mode: "删除" enters edit mode unless the list is
				// empty, and "取消" leaves it.
				if (editText.getText().equals("删除")) {
					if (downloadList == null || downloadList.size() == 0) {
						ToastUtil.show(FMDownloadActivity.this, "没有可删除的下载~");
					} else {
						boolean isEdit = adapter.isEditMode();
						setEditMode(isEdit);
					}
				} else if (editText.getText().equals("取消")) {
					boolean isEdit = adapter.isEditMode();
					setEditMode(isEdit);
				}
				break;
			case R.id.tv_all: // 全选
				// Select all works as a toggle: if every row is already selected the map is
				// cleared, otherwise missing rows are added.
				if (adapter.getSelectedMap().size() == downloadList.size()) {
					adapter.getSelectedMap().clear();
				} else {
					// Map keys are listen ids as strings, the same keys deleteSelectedDownloads
					// looks up.
					for (FMEntity list : downloadList) {
						if (!adapter.getSelectedMap().containsKey(list.getListenId() + "")) {
							adapter.getSelectedMap().put(list.getListenId() + "", list);
						}
					}
				}
				adapter.notifyDataSetChanged();
				updateSelectionCount(adapter.getSelectedMap().size());
				break;
			case R.id.tv_delete: // 删除
				deleteSelectedDownloads();
				break;

			default:
				break;
		}
	}

	/**
	 * 删除选中的下载项。
	 */
	private void deleteSelectedDownloads() {
		// An explicit iterator is used so selected rows can be removed from downloadList while
		// looping over it.
		for (Iterator iterator = downloadList.iterator(); iterator.hasNext(); ) {
			FMEntity item = (FMEntity) iterator.next();
			if (adapter.getSelectedMap().containsKey(item.getListenId() + "")) {
				File coverPath = new File(item.getLocalCoverPath());
				File voicePath = new File(item.getLocalVoicePath());

				if (coverPath.exists()) {
					coverPath.delete();
				}
				if (voicePath.exists()) {
					voicePath.delete();
				}
				FMDownloadManager.getInstance(FMDownloadActivity.this).deleteByListenId(item.getListenId());
				// The row leaves the list only after its files and its manager record are deleted.
				iterator.remove();
			}
		}
		// The selection is cleared before the mode toggle below, which runs in edit mode and so
		// exits it.
		adapter.getSelectedMap().clear();
		adapter.notifyDataSetChanged();
		updateStorageInfo();
		ToastUtil.show(FMDownloadActivity.this, "删除成功~");
		boolean isEdit = adapter.isEditMode();
		setEditMode(isEdit);
	}

	/**
	 * 弹窗已存在则关闭，否则创建弹窗
	 */
	private void togglePopup() {
		// The first call builds the popup; later calls only dismiss it, and the same instance is
		// reused.
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopup();
		}
	}

	/**
	 * APP事件通知 我们直接在这个地方将接收到的数据进行解析完成之后添加到列表当中去
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFMDownLoadEvent(FMDownLoadEvent event) {
		String action = event.getAction();
		FMEntity entity = event.getEntity();

		// Download events only update entries already in cacheList when the page loaded; none are
		// added here, and an empty cache ignores them.
		if ("FMDownloadService.UPDATA".equals(action)) {
			if (cacheList == null || 0 == cacheList.size()) {
				return;
			}
			// The event's entity replaces the cached one, carrying the new progress to the header
			// adapter.
			for (int j = 0; j < cacheList.size(); j++) {
				if (cacheList.get(j).getListenId() == entity.getListenId()) {
					cacheList.set(j, entity);
					headerAdapter.updateData(cacheList);
				}
			}
		} else if ("FMDownloadService.FINISH".equals(action)) {
			if (cacheList == null || 0 == cacheList.size()) {
				return;
			}
			// 任务完成时，先去缓存中删除数据
			for (int i = 0; i < cacheList.size(); i++) {
				// The cached entity, not the event's copy, is moved to the finished list, and only
				// the first match is moved.
				if (cacheList.get(i).getListenId() == entity.getListenId()) {//找到对应的节目
					FMEntity FMEntity = cacheList.remove(i);//删除并拿到实体类
					downloadList.add(FMEntity);//添加到已下载列表
					break;
				}
			}
			// Visibility and the header height are recalculated because the header list has just
			// shrunk.
			if (cacheList.size() == 0) {
				ll_download.setVisibility(View.GONE);
			} else {
				ll_download.setVisibility(View.VISIBLE);
			}
			// Both adapters are refreshed so the item leaves the header and appears in the main
			// list together.
			adapter.updateList(downloadList);
			headerAdapter.updateData(cacheList);
			GridViewUtility.setListHeightBasedOnChildren(lsv_download, 1);
		} else if ("FMDownloadService.DELETE".equals(action)) {
			if (cacheList == null || 0 == cacheList.size()) {
				return;
			}
			// 任务删除时，从缓存中删除数据
			for (int i = 0; i < cacheList.size(); i++) {
				// Every entry with this listen id is removed from the header.
				if (cacheList.get(i).getListenId() == entity.getListenId()) {//找到对应的节目
					cacheList.remove(i);//删除
				}
			}
			if (cacheList.size() == 0) {
				ll_download.setVisibility(View.GONE);
			} else {
				ll_download.setVisibility(View.VISIBLE);
			}
			headerAdapter.updateData(cacheList);
			GridViewUtility.setListHeightBasedOnChildren(lsv_download, 1);
		} else if ("FMDownloadService.START".equals(action)) {
			if (cacheList == null || 0 == cacheList.size()) {
				return;
			}
			// 任务开始
			for (int i = 0; i < cacheList.size(); i++) {
				if (cacheList.get(i).getListenId() == entity.getListenId()) {//找到对应的节目
					cacheList.set(i, entity);
					headerAdapter.updateData(cacheList);
				}
			}
			// An entry updated at start-time cannot empty the cache, but the visibility check is
			// kept for the same layout path.
			if (cacheList.size() == 0) {
				ll_download.setVisibility(View.GONE);
			} else {
				ll_download.setVisibility(View.VISIBLE);
			}
			headerAdapter.updateData(cacheList);
			GridViewUtility.setListHeightBasedOnChildren(lsv_download, 1);
		}else if ("FMPlayService.UPDATE_LOCAL_PLAY_STATES".equals(action)){
			// Playing one id marks only that row as 1 and resets all others to 0.
			int listenId = event.getLocalPlayId();
			for (int i = 0 ;i < downloadList.size();i++){
				FMEntity itemEntity = downloadList.get(i);
				if (itemEntity.getListenId() == listenId){
					itemEntity.setPlayState(1);
				}else {
					itemEntity.setPlayState(0);
				}
			}
			adapter.notifyDataSetChanged();
		}else if ("FMPlayService.UPDATE_LOCAL_PAUSE_STATES".equals(action)){
			// Same as above, except the matched row is marked as paused (2).
			int listenId = event.getLocalPlayId();
			for (int i = 0 ;i < downloadList.size();i++){
				FMEntity itemEntity = downloadList.get(i);
				if (itemEntity.getListenId() == listenId){
					itemEntity.setPlayState(2);
				}else {
					itemEntity.setPlayState(0);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while in edit mode only leaves edit mode and is consumed; otherwise the default
		// back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			boolean edit = adapter.isEditMode();
			if (edit) {
				setEditMode(adapter.isEditMode());
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
