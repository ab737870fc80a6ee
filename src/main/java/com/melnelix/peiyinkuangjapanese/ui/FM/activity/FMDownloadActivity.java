/*
 * Shows the user's FM audio downloads: in-progress downloads in a header list and finished ones in
 * the main list, which can be played, deleted singly from a popup, or deleted in bulk in a
 * selection mode. onCreate builds views, loads both lists from FMDownloadDao, syncs play states
 * from FMPlayService and fills the storage bar, then registers with EventBus. From then on,
 * FMDownLoadEvent messages move entries between the two lists and update play states. The visible
 * text of mTv, the adapter's select-mode flag and its selection map together hold the selection
 * state, and showView is the only place that switches between modes.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.FMDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.ui.FM.adapter.FMDownloadAdapter;
import com.melnelix.peiyinkuangjapanese.ui.FM.adapter.FMDownloadFinishAdapter;
import com.melnelix.peiyinkuangjapanese.ui.FM.database.FMDownloadDao;
import com.melnelix.peiyinkuangjapanese.ui.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.GridViewUtility;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("WrongConstant")
public class FMDownloadActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private ListView lsv;
    private ListView lsvDownload;
    /**
     * Header view inflated in setView and attached to lsv in getData; it holds llDownload and the
     * nested lsvDownload for downloads still in progress.
     */
    private View v;
    private TextView tvAll;
    private TextView tvDelete;

    private LinearLayout llDownload;
    private FMDownloadAdapter downloadAdapter;
    private ArrayList<FMEntity> downloadList;
    private ArrayList<FMEntity> finishList;
    private FMDownloadFinishAdapter finishAdapter;
    private ProgressBar pbRam;
    private FrameLayout flRam;
    private LinearLayout llBottomButton;
    /**
     * Title-bar button whose text doubles as state: onClick compares it with the two strings
     * showView sets to decide whether to enter or leave selection mode.
     */
    private TextView mTv;

    private PopupWindow popupWindow;
    private LinearLayout llShare;
    private LinearLayout llDelete;

    /**
     * Adapter position of the finished item whose popup was opened; set in the adapter click
     * callback and read by the popup's delete listener.
     */
    private int mPosition;
    /**
     * Entity behind the open popup; the share and delete listeners read it because the popup is
     * created once and reused for every row.
     */
    private FMEntity mEntity;
    private TextView tvRam;

    public static Intent getJumpIntent(Context context) {
        return new Intent(context, FMDownloadActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmdownload);
        setView();
        setListener();
        getData();
        // Runs after getData because it reads finishList and finishAdapter, which getData creates.
        getPlayState();
        setRamProgress();
        // Registered last, after both lists exist, since the event handler dereferences
        // downloadList and finishList.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the register call in onCreate so the bus stops delivering events
        // to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void getPlayState() {
        // content type 1: local (downloaded) playback
        if (1 == FMPlayService.getCurrentPlayContentType()) {
            int fmId = FMPlayService.getCurrentFmId();
            String states = FMPlayService.getStates();
            // A negative id means nothing is loaded, so every row keeps the state the DAO
            // returned.
            if (fmId < 0) return;
            for (int i = 0; i < finishList.size(); i++) {
                FMEntity entity = finishList.get(i);
                // Only the currently loaded entry gets 1 or 2; every other row is reset to 0, so
                // at most one row shows as active. If the state is neither pause nor play, the
                // matched row keeps its previous value.
                if (entity.getListenId() == fmId) {
                    if ("states_pause".equals(states)) {
                        entity.setPlayState(2);
                    } else if ("states_play".equals(states)) {
                        entity.setPlayState(1);
                    }
                } else {
                    entity.setPlayState(0);
                }
            }
            finishAdapter.notifyDataSetChanged();
        }
    }

    private class FMDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // In selection mode Back only leaves the mode and returns true to consume the key, so
            // the activity stays open; otherwise normal Back handling applies.
            if (finishAdapter.isSelectMode()) {
                showView(finishAdapter.isSelectMode());
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The argument is the current selection mode, so callers pass isSelectMode() to toggle it. Leaving
     * the mode also clears the selection and disables the delete button.
     */
    private void showView(boolean isSelectMode) {
        // Leaving selection mode: the storage bar slides back in, the bottom Select-all/Delete bar
        // goes away, and the cleared map gives a count of 0, which greys out Delete and resets the
        // select-all label.
        if (isSelectMode) {
            finishAdapter.setSelectMode(false);
            flRam.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_enter));
            llBottomButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_exit));
            flRam.setVisibility(View.VISIBLE);
            llBottomButton.setVisibility(View.GONE);
            mTv.setText("删除");
            finishAdapter.clearMapSelect();
            setDeleteBtnState(finishAdapter.getMapSelect().size());
        } else {
            finishAdapter.setSelectMode(true);
            flRam.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_exit));
            llBottomButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_enter));
            flRam.setVisibility(View.GONE);
            llBottomButton.setVisibility(View.VISIBLE);
            mTv.setText("取消");
        }
        // The adapter reads the select-mode flag and selection map while binding rows, so the list
        // is redrawn after either changes.
        finishAdapter.notifyDataSetChanged();
    }

    private void setListener() {
        tvAll.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    private void setView() {
        TextView titleTt = (TextView) findViewById(R.id.titleTt);
        RelativeLayout rlBtn = (RelativeLayout) findViewById(R.id.rl_btn);
        titleTt.setText("随身FM");
        lsv = (ListView) findViewById(R.id.lsv);
        pbRam = (ProgressBar) findViewById(R.id.pb_ram);
        tvRam = (TextView) findViewById(R.id.tv_ram);
        flRam = (FrameLayout) findViewById(R.id.fl_ram);
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        llBottomButton = (LinearLayout) findViewById(R.id.ll_bottom_button);
        // Inflated without a parent because it is added later with lsv.addHeaderView in getData.
        v = View.inflate(this, R.layout.head_fm_download, null);
        llDownload = (LinearLayout) v.findViewById(R.id.ll_download);
        lsvDownload = (ListView) v.findViewById(R.id.lsv_download);
        mTv = new TextView(this);
        mTv.setText("删除");
        mTv.setTextSize(16);
        mTv.setTextColor(getResources().getColor(R.color.black_000832));
        // The button text is created in code and appended to the title-bar layout, and clicks are
        // taken on the whole layout (rl_btn), not on the text.
        rlBtn.addView(mTv);
        rlBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn:
                if (mTv.getText().equals("删除")) {
                    // Entering selection mode with nothing downloaded is refused with a toast;
                    // cancelling is always allowed.
                    if (finishList == null || finishList.size() == 0) {
                        ToastUtil.show(this, "没有可删除的下载~");
                    } else {
                        showView(finishAdapter.isSelectMode());
                    }
                } else if (mTv.getText().equals("取消")) {
                    showView(finishAdapter.isSelectMode());
                }
                break;
            case R.id.tv_all:
                // Select-all toggles: if every finished item is already in the map it clears it,
                // otherwise it adds only the missing ones. Keys are the listen id as a string, for
                // example 3 items with 1 selected adds the other 2, the map reaches 3, and
                // setDeleteBtnState switches the label to deselect-all.
                if (finishAdapter.getMapSelect().size() == finishList.size()) {
                    finishAdapter.getMapSelect().clear();
                } else {
                    for (FMEntity entity : finishList) {
                        if (!finishAdapter.getMapSelect().containsKey("" + entity.getListenId())) {
                            finishAdapter.getMapSelect().put("" + entity.getListenId(), entity);
                        }
                    }
                }
                finishAdapter.notifyDataSetChanged();
                setDeleteBtnState(finishAdapter.getMapSelect().size());
                break;
            case R.id.tv_delete:
                deleteDownloadData();
                break;
            default:
                break;
        }
    }

    private void deleteDownloadData() {
        // Removing through the iterator lets entries drop out of finishList while it is being
        // walked, which a for-each loop with list.remove would not allow.
        Iterator<FMEntity> iterator = finishList.iterator();
        while (iterator.hasNext()) {
            FMEntity entity = iterator.next();
            if (finishAdapter.getMapSelect().containsKey("" + entity.getListenId())) {
                // For each selected entry, the cover image and the audio file are removed from
                // disk, then its database row, then the list entry, so the files, the DAO and the
                // screen stay in step.
                File cover = new File(entity.getLocalCoverPath());
                File file = new File(entity.getLocalVoicePath());
                if (cover.exists()) cover.delete();
                if (file.exists()) file.delete();
                FMDownloadDao.getInstance(FMDownloadActivity.this).deleteOneData(entity.getListenId());
                iterator.remove();
            }
        }
        finishAdapter.getMapSelect().clear();
        finishAdapter.notifyDataSetChanged();
        // Recomputed because the deleted files shrink the download folder shown in the storage
        // text.
        setRamProgress();
        ToastUtil.show(this, "删除成功~");
        // Delete is only reachable in selection mode, so isSelectMode() is true here and this call
        // leaves the mode.
        showView(finishAdapter.isSelectMode());
    }


    public void getData() {
        downloadList = FMDownloadDao.getInstance(getApplicationContext()).getDownloadData();
        if (downloadList == null || downloadList.size() == 0) {
            // The whole header section is hidden when there are no in-progress downloads, leaving
            // only the finished list.
            llDownload.setVisibility(View.GONE);
        } else {
            llDownload.setVisibility(View.VISIBLE);
        }
        downloadAdapter = new FMDownloadAdapter(FMDownloadActivity.this, downloadList);
        lsvDownload.setAdapter(downloadAdapter);
        // Called again after every change to the nested in-progress list (see the event handler),
        // so its height is always recomputed from the current rows.
        GridViewUtility.setListHeightBasedOnChildren(lsvDownload, 1);
        finishList = FMDownloadDao.getInstance(getApplicationContext()).getFinishData();
        finishAdapter = new FMDownloadFinishAdapter(this, finishList);
        // addHeaderView comes before setAdapter, which older Android versions require for ListView
        // headers.
        lsv.addHeaderView(v);
        lsv.setAdapter(finishAdapter);
        finishAdapter.setOnClickListener(new FMDownloadFinishAdapter.OnClickListener() {
            @Override
            public void onClick(int position, View v, FMEntity entity) {
                // A second tap on the row's button while its popup is showing just closes it;
                // otherwise the row is remembered for the popup listeners.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    mPosition = position;
                    mEntity = entity;
                    getPopupWindowInstance();
                    // Measuring with unspecified specs gives the popup's width before it is shown.
                    // The x offset 110 - width places its right edge 110 px right of the anchor's
                    // left edge, for example width 80 gives an offset of 30, and y -5 lifts it 5
                    // px.
                    popupWindow.getContentView().measure(0, 0);
                    int width = popupWindow.getContentView().getMeasuredWidth();
                    popupWindow.showAsDropDown(v, (110 - width), -5);
                }
            }
        });
        lsv.setOnItemClickListener((parent, view, position, id) -> {
            int headerViewsCount = lsv.getHeaderViewsCount();
            if (headerViewsCount > 0) {
                // ListView positions count the header, so with one header a tap on the header
                // gives -1 and is ignored, and a tap on the first finished row gives index 0.
                int newPosition = position - headerViewsCount;
                if (newPosition >= 0) {
                    FMEntity entity = finishList.get(newPosition);
                    Intent localIntent = new Intent(this, FMPlayService.class);
                    localIntent.setAction("FMPlayService.LOCAL_PLAY_INIT");
                    localIntent.putExtra("FMPlayService.LOCAL_PLAY_ID", entity.getListenId());
                    localIntent.putExtra("FMPlayService.LOCAL_PLAY_LIST_POSITION", newPosition);
                    // The service is told which id and list position to play, and the row states
                    // are updated here at once without waiting for the service's reply event.
                    GeneralUtils.startService(this, localIntent);
                    // play states: 0 stopped, 1 playing, 2 paused
                    if (1 == entity.getPlayState()) {
                        finishList.get(newPosition).setPlayState(2);
                    } else if (2 == entity.getPlayState()) {
                        finishList.get(newPosition).setPlayState(1);
                    } else if (entity.getPlayState() == 0) {
                        finishList.get(newPosition).setPlayState(1);
                        for (int i = 0; i < finishList.size(); i++) {
                            if (newPosition == i) {
                                continue;
                            }
                            finishList.get(i).setPlayState(0);
                        }
                    }
                    finishAdapter.notifyDataSetChanged();
                }
            }
        });
        lsv.setOnItemLongClickListener((parent, view, position, id) -> {
            // Long-press toggles selection mode in either direction, using the same path as the
            // title button.
            showView(finishAdapter.isSelectMode());
            return true;
        });
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so the handler changes adapters and views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFMDownLoadEvent(FMDownLoadEvent event) {
        String action = event.getAction();
        FMEntity entity = event.getEntity();
        // A progress update replaces the row with the same listen id with the event's entity, so
        // the in-progress row shows the newer values.
        if ("FMDownloadService.UPDATA".equals(action)) {
            if (downloadList == null || downloadList.size() == 0) {
                return;
            } else {
                for (int i = 0; i < downloadList.size(); i++) {
                    if (downloadList.get(i).getListenId() == entity.getListenId()) {
                        downloadList.set(i, entity);
                        downloadAdapter.changeAdapterList(downloadList);
                    }
                }
            }
        } else if ("FMDownloadService.FINISH".equals(action)) {
            // A finished download is moved: the first row with that id leaves downloadList and is
            // appended to finishList, then both adapters are refreshed and the header is hidden if
            // nothing is left downloading.
            if (downloadList == null || downloadList.size() == 0) {
                return;
            } else {
                for (int i = 0; i < downloadList.size(); i++) {
                    if (downloadList.get(i).getListenId() == entity.getListenId()) {
                        FMEntity remove = downloadList.remove(i);
                        finishList.add(remove);
                        break;
                    }
                }
                if (downloadList.size() == 0) {
                    llDownload.setVisibility(View.GONE);
                } else {
                    llDownload.setVisibility(View.VISIBLE);
                }
                finishAdapter.changeAdapterList(finishList);
                downloadAdapter.changeAdapterList(downloadList);
                GridViewUtility.setListHeightBasedOnChildren(lsvDownload, 1);
            }
        } else if ("FMDownloadService.DELETE".equals(action)) {
            // A cancelled download is dropped from the in-progress list only; finishList is left
            // as it is.
            if (downloadList == null || downloadList.size() == 0) {
                return;
            } else {
                for (int i = 0; i < downloadList.size(); i++) {
                    if (downloadList.get(i).getListenId() == entity.getListenId()) {
                        downloadList.remove(i);
                    }
                }
                if (downloadList.size() == 0) {
                    llDownload.setVisibility(View.GONE);
                } else {
                    llDownload.setVisibility(View.VISIBLE);
                }
                downloadAdapter.changeAdapterList(downloadList);
                GridViewUtility.setListHeightBasedOnChildren(lsvDownload, 1);
            }
        } else if ("FMDownloadService.START".equals(action)) {
            // A started download replaces its row like a progress update and also refreshes the
            // header's visibility and height.
            if (downloadList == null || downloadList.size() == 0) {
                return;
            } else {
                for (int i = 0; i < downloadList.size(); i++) {
                    if (downloadList.get(i).getListenId() == entity.getListenId()) {
                        downloadList.set(i, entity);
                        downloadAdapter.changeAdapterList(downloadList);
                    }
                }
                if (downloadList.size() == 0) {
                    llDownload.setVisibility(View.GONE);
                } else {
                    llDownload.setVisibility(View.VISIBLE);
                }
                downloadAdapter.changeAdapterList(downloadList);
                GridViewUtility.setListHeightBasedOnChildren(lsvDownload, 1);
            }
        } else if ("FMPlayService.UPDATE_LOCAL_PLAY_STATES".equals(action)) {
            int localPlayId = event.getLocalPlayId();
            for (int i = 0; i < finishList.size(); i++) {
                FMEntity chidEntity = finishList.get(i);
                if (chidEntity.getListenId() == localPlayId) {
                    chidEntity.setPlayState(1);
                } else {
                    chidEntity.setPlayState(0);
                }
            }
            finishAdapter.notifyDataSetChanged();
        } else if ("FMPlayService.UPDATE_LOCAL_PAUSE_STATES".equals(action)) {
            int localPlayId = event.getLocalPlayId();
            for (int i = 0; i < finishList.size(); i++) {
                FMEntity chidEntity = finishList.get(i);
                if (chidEntity.getListenId() == localPlayId) {
                    chidEntity.setPlayState(2);
                } else {
                    chidEntity.setPlayState(0);
                }
            }
            finishAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Only one PopupWindow is ever built; later calls dismiss the existing one before it is shown
     * again at the new anchor with the newly stored position and entity.
     */
    private void getPopupWindowInstance() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initPopuptWindow();
        }
    }
    private void initPopuptWindow() {
        View popupWindow_view = View.inflate(this, R.layout.popupwindow_more_bg_black_item, null);
        // The final true makes the popup focusable, so Back and outside taps reach it and can
        // close it.
        popupWindow = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        llShare = (LinearLayout) popupWindow_view.findViewById(R.id.ll2);
        llDelete = (LinearLayout) popupWindow_view.findViewById(R.id.ll1);
        ImageView iv2 = (ImageView) popupWindow_view.findViewById(R.id.iv2);
        ImageView iv1 = (ImageView) popupWindow_view.findViewById(R.id.iv1);
        iv2.setImageResource(R.mipmap.icon_share_pop);
        iv1.setImageResource(R.mipmap.speak_delete);
        TextView tv2 = (TextView) popupWindow_view.findViewById(R.id.tv2);
        TextView tv1 = (TextView) popupWindow_view.findViewById(R.id.tv1);
        tv2.setText("分享");
        tv1.setText("删除");
        // The share row is hidden, so the delete row is the only action the user sees.
        llShare.setVisibility(View.GONE);
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                finishAdapter.sendShareRequest(mEntity.getListenId());
                popupWindow.dismiss();
            }
        });
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除
                File cover = new File(mEntity.getLocalCoverPath());
                File file = new File(mEntity.getLocalVoicePath());
                if (cover.exists()) cover.delete();
                if (file.exists()) file.delete();
                if (finishList.size() >= 1) {
                    finishList.remove(mPosition);
                }
                FMDownloadDao.getInstance(FMDownloadActivity.this).deleteOneData(mEntity.getListenId());
                finishAdapter.notifyDataSetChanged();
                setRamProgress();
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // A background drawable is set so that taps outside the popup can dismiss it, which older
        // Android versions do only when a background is present.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_transparent));

    }


    /**
     * count is the current number of selected items. Delete is enabled only for a positive count;
     * the two colors share the same RGB and differ in alpha, so the disabled state looks faded.
     */
    public void setDeleteBtnState(int count) {
        LogUtil.e("count", count + "");
        if (count > 0) {
            tvDelete.setTextColor(Color.parseColor("#ffe72431"));
            tvDelete.setEnabled(true);
        } else {
            tvDelete.setTextColor(Color.parseColor("#8fe72431"));
            tvDelete.setEnabled(false);
        }
        if (count != 0) {
            // The label offers deselect-all only when every finished item is selected, matching
            // the toggle test in onClick; for 2 of 3 selected it still offers select-all.
            if (finishList.size() == count) {
                tvAll.setText("取消全选");
            } else {
                tvAll.setText("全选");
            }
        } else {
            tvAll.setText("全选");
        }
    }

    public void setRamProgress() {
        StringBuilder sb = new StringBuilder();
        // Folder size in bytes converted to MB, then to GB when it reaches 1024 MB, for example
        // 2048 MB becomes 2.00 GB.
        double folderSize = FileUtil.getFolderSize(new File(GlobalUtil.FM_DOWNLOAD_PATH)) / (1024 * 1024D);
        String downloadedSpaceUnit = "MB";
        if (folderSize >= 1024) {
            folderSize = folderSize / 1024D;
            downloadedSpaceUnit = "GB";
        }
        String downloadedSpace = String.format("%.2f", folderSize);
        sb.append("已缓存" + downloadedSpace + downloadedSpaceUnit + "  ");

        long totalSpace = Environment.getExternalStorageDirectory()
                .getTotalSpace();
        long usableSpace = Environment.getExternalStorageDirectory()
                .getUsableSpace();
        // When no space is reported as usable, the method returns here, leaving the progress bar
        // and the text unchanged.
        if (usableSpace == 0) return;
        // percentage of storage already in use
        int i = (int) (100 * (1 - (double) usableSpace / totalSpace));
        pbRam.setProgress(i);
        // Under 50 percent is blue, 50 to 80 inclusive is orange, and above 80 is red, so 75 is
        // orange.
        if (i < 50) {
            pbRam.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_blue));
        } else if (i >= 50 && i <= 80) {
            pbRam.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_orange));
        } else {
            pbRam.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_red));
        }
        // Free space uses the same MB-to-GB step as the folder size, and both parts are joined
        // into one line for tvRam.
        double availableSpace = usableSpace / 1024D / 1024D;
        String availableSpaceUnit = "MB";
        if (availableSpace >= 1024) {
            availableSpace = availableSpace / 1024D;
            availableSpaceUnit = "GB";
        }
        String availableSpaceText = String.format("%.2f", availableSpace);
        sb.append("剩余" + availableSpaceText + availableSpaceUnit + "可用");
        tvRam.setText(sb.toString());
    }
}
