/*
 * Lists the .mp4 files of one download directory, which is given as a DirInfo extra. It merges
 * saved progress and duration from DownloadStore and orders the names so that digit runs compare
 * by numeric value. onCreate reads the intent, builds the views and runs refreshList, which
 * rescans the directory into the shared files list and then creates or notifies the adapter. The
 * delete button toggles an edit mode in which rows can be selected and removed after a
 * confirmation. Each resume after the first rescans after a delay posted on the handler, and
 * onDestroy clears any pending post.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.FinishDownloadAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.DirInfo;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.DownFile;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import s3.DownloadStore;

public class FinishDownloadActivity extends BaseWhiteStatusActivity implements View.OnClickListener{
    private RecyclerView recycler;
    private FinishDownloadAdapter adapter;
    private TextView selectAllView;
    private TextView deleteView;
    private LinearLayout bottomBar;
    private DirInfo dirInfo;
    private String title;
    private String path;
    /**
     * Has no message handling; it is used only to post the delayed rescan from onResume.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Rows passed to the adapter; scanDownloadFiles clears and refills this same list object
     * rather than replacing it.
     */
    private ArrayList<DownFile> files =new ArrayList<>();
    private TextView editButton;
    /**
     * Mirrors the selection mode set on the adapter; toggleEditMode flips it.
     */
    private boolean editMode;

    private RelativeLayout btnLayout;
    private DoubleChoiceDialog.Builder dialogBuilder;
    private DoubleChoiceDialog dialog;
    private PageLoadingView loadingView;
    private DownloadStore downloadStore;
    /**
     * False until the first onResume, so the scan already done in onCreate is not repeated at
     * once.
     */
    private boolean resumed;

    /**
     * A missing intent or dirInfo shows an error and finishes; onCreate then checks isFinishing,
     * because return only leaves this method.
     */
    private void readIntent(){
        Intent intent = getIntent();
        if(intent==null){
            ToastUtil.show(this,R.string.data_load_error);
            finish();
            return;
        }
        dirInfo = (DirInfo) intent.getSerializableExtra("dirInfo");
        if(dirInfo!=null){
            title = dirInfo.getName();
            path = dirInfo.getPath();
        }else{
            ToastUtil.show(this,R.string.data_load_error);
            finish();
            return;
        }
    }
    /**
     * The DirInfo goes in as a Serializable extra under the key that readIntent reads.
     */
    public static Intent newIntent(Context context,DirInfo dirInfo){
        Intent intent = new Intent(context,FinishDownloadActivity.class);
        intent.putExtra("dirInfo",dirInfo);
        return intent;
    }

    /**
     * Deletion runs through the adapter, then edit mode is turned off again.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which){
        dialog.dismiss();
        adapter.deleteSelected();
        toggleEditMode();
    }
    private static void onDeleteCancelled(DialogInterface dialog, int which){
        dialog.dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_download);
        readIntent();
        if (isFinishing()) {
            return;
        }
        initViews();
        setListener();
        refreshList();
    }
    /**
     * Rescans first, then builds the adapter on the first call or notifies it on later calls.
     */
    private void refreshList(){
        scanDownloadFiles();
        if(adapter==null){
            adapter = new FinishDownloadAdapter(this,files);
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this,8),true,false));
            recycler.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        // For an empty directory the empty view appears only while the loading overlay still
        // exists, and the delete button is disabled, greyed and hidden.
        if(files.size()==0){
            if(loadingView!=null){
                loadingView.showNoContentView(true, -1, "课程下载列表为空~");
            }
            btnLayout.setEnabled(false);
            editButton.setTextColor(GeneralUtils.getColors(R.color.gray_d1d2d8));
            btnLayout.setVisibility(View.INVISIBLE);
        }else{
            hideLoading();
        }
    }
    /**
     * Rebuilds files from the directory at path; a missing directory or an empty listing leaves
     * the list empty.
     */
    private synchronized void scanDownloadFiles(){
        files.clear();
        File dir = new File(path);
        if(!dir.isDirectory()){
            return;
        }
        // This local array hides the field, so the field is reached as this.files below.
        File[] files = dir.listFiles();
        if(files==null||files.length==0){
            return;
        }
        downloadStore = DownloadStore.getInstance(getApplicationContext());
        for (File file:files){
            String name = file.getName();
            // Only names ending in .mp4 are listed; all other files are skipped.
            if(!name.endsWith(".mp4")){
                continue;
            }
            long lastModified = file.lastModified();
            String p = file.getAbsolutePath();
            DownFile downFile = new DownFile(name,p,false);
            downFile.setLastModified(lastModified);
            downFile.setSize(file.length());
            // With a record, progress is its value cast to int and duration is copied; a record
            // that comes back null leaves progress at -1 and duration unset. Without a record,
            // duration is 0 and progress is -1.
            if(downloadStore.hasRecord(p)){
                DownFile r = downloadStore.getRecord(p);
                int progress = -1;
                if(r!=null){
                    progress = (int) r.getProgress();
                    downFile.setDuration(r.getDuration());
                }
                downFile.setProgress(progress);
            }else{
                downFile.setDuration(0L);
                downFile.setProgress(-1);
            }
            // Sorting uses the name with its spaces removed.
            downFile.setNameChar(name.replaceAll(" ","").toCharArray());
            this.files.add(downFile);
        }
        if(this.files!=null&&this.files.size()>0){
            // Natural order: equal characters are skipped in pairs. Where both sides start a digit
            // run, the runs compare by value and then by their count of leading zeros; otherwise
            // the first differing characters decide. Example: "ep2.mp4" against "ep10.mp4" reaches
            // the runs "2" and "10", whose lengths 1 and 2 give -1, so ep2 sorts first.
            Collections.sort(this.files, new Comparator<DownFile>() {
                // Mutable holder, so that scanNumber can return the end of the run and also move
                // the start past leading zeros.
                class SortCursor {
                    public int index;
                }
                @Override
                public int compare(DownFile o1, DownFile o2) {
                    char[] c1 = o1.getNameChar();
                    char[] c2 = o2.getNameChar();
                    // A missing char array counts as equal.
                    if(c1==null||c2==null){
                        return 0;
                    }
                    int pos1=0,pos2=0;
                    while(pos1<c1.length && pos2<c2.length){
                        SortCursor cursor1 = new SortCursor();
                        SortCursor cursor2 = new SortCursor();
                        cursor1.index = pos1;
                        cursor2.index= pos2;
                        int end1 = scanNumber(c1, cursor1);
                        int end2 = scanNumber(c2, cursor2);
                        // Both positions start a digit run; if only one does, the plain character
                        // comparison in the else branch applies.
                        if (end1 > pos1 && end2 > pos2) {
                            int p1 = cursor1.index;
                            int p2 = cursor2.index;
                            int len1 = end1 - p1;
                            int len2 = end2 - p2;
                            // With leading zeros skipped, the longer run is the larger number.
                            if(len1 != len2) {
                                return len1 - len2;
                            }
                            // At equal lengths the runs are compared digit by digit from the first
                            // significant digit.
                            while(p1 < end1) {
                                if(c1[p1] != c2[p2]) {
                                    return c1[p1] - c2[p2];
                                } else {
                                    ++p1;
                                    ++p2;
                                }
                            }
                            // At equal value, the side with more leading zeros sorts later.
                            // Example: "a01" against "a1" both give the significant run "1", then
                            // the zero counts 1 and 0 return 1, placing a01 after a1.
                            len1 = cursor1.index - pos1;
                            len2 = cursor2.index - pos2;
                            if(len1 != len2) {
                                return len1 - len2;
                            }
                            pos1 = end1;
                            pos2 = end2;
                        } else {
                            if (c1[pos1] == c2[pos2]) {
                                pos1++;
                                pos2++;
                                continue;
                            }
                            return c1[pos1] - c2[pos2];
                        }
                    }
                    // When every compared part is equal, the shorter char array sorts first.
                    return c1.length - c2.length;
                }
                // Returns the index just past the digit run starting at cursor.index, which equals
                // the start when that char is not a digit. If the run begins with '0',
                // cursor.index moves past its leading zeros. Callers keep the start below the
                // array length.
                int scanNumber(char[] s, SortCursor cursor) {
                    int start = cursor.index;
                    boolean findZero = s[start] == '0';
                    int current;
                    for(current = start; current < s.length; ++current){
                        char ch;
                        if((ch = s[current]) > '9' || ch < '0'){
                            break;
                        }
                        // Only zeros before the first non-zero digit move cursor.index; an
                        // all-zero run leaves it at the run end, which gives a significant length
                        // of 0.
                        if(findZero && ch == '0'){
                            ++cursor.index;
                        } else {
                            findZero = false;
                        }
                    }
                    return current;
                }
            });
        }
    }

    /**
     * Adds the loading overlay to fl_parent, creates the red delete label in code inside rl_btn,
     * and hides the bottom bar until edit mode.
     */
    private void initViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        TextView titleTt =  findViewById(R.id.titleTt);
        titleTt.setText(title);
        btnLayout = findViewById(R.id.rl_btn);
        editButton = new TextView(this);
        editButton.setText("删除");
        editButton.setTextSize(16);
        editButton.setTextColor(getResources().getColor(R.color.red_ff4954));
        btnLayout.addView(editButton);
        recycler = findViewById(R.id.rcv);
        selectAllView = findViewById(R.id.tv_all);
        deleteView = findViewById(R.id.tv_delete);
        bottomBar = findViewById(R.id.ll_bottom_button);
        bottomBar.setVisibility(View.GONE);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recycler.getItemAnimator();
        //关闭子view内部刷新动画
        itemAnimator.setSupportsChangeAnimations(false);
    }

    /**
     * Each call builds a new dialog and keeps both the builder and the dialog in fields.
     */
    private void showConfirmDialog(String title, String msg, String positive, String negative,
                                   DialogInterface.OnClickListener listenerPosi, DialogInterface.OnClickListener listenerNegi){
        dialogBuilder = new DoubleChoiceDialog.Builder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(positive, listenerPosi);
        dialogBuilder.setNegativeButton(negative, listenerNegi);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * 隐藏加载
     */
    private void hideLoading() {
        // Removes and nulls the overlay; a second call does nothing, so onDestroy can call it
        // after refreshList already has.
        if(loadingView!=null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView=null;
        }
    }

    private void setListener(){
        btnLayout.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }
    /**
     * Switches the label text and colour, the adapter's selection mode and the bottom bar
     * together, so they stay in step with editMode.
     */
    public void toggleEditMode(){
        if(editMode){
            editMode = false;
            editButton.setText("删除");
            editButton.setTextColor(getResources().getColor(R.color.red_ff4954));
            adapter.setSelectMode(false);
            bottomBar.setVisibility(View.GONE);
        }else{
            editMode = true;
            editButton.setText("完成");
            editButton.setTextColor(getResources().getColor(R.color.black_000C1B));
            adapter.setSelectMode(true);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_btn:
                toggleEditMode();
                break;
            case R.id.tv_all:
                // Toggles between selecting and clearing every row, and relabels the button with
                // the next action.
                if(adapter.isAllSelected()){
                    adapter.deselectAll();
                    selectAllView.setText("全部选择");
                }else{
                    adapter.selectAll();
                    selectAllView.setText("全部取消");
                }
                break;
            case R.id.tv_delete:
                // The confirmation dialog opens only when at least one row is selected.
                if(adapter.getSelectedCount()>0){
                    showConfirmDialog("提示", "是否删除所选课程？", "删除", "取消",
                            (dialog, which)->onDeleteConfirmed(dialog, which),
                            (dialog, which)->onDeleteCancelled(dialog, which));
                }else{
                    ToastUtil.show(this,"请选择删除课程");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed rescan so it cannot run after destroy.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        hideLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans 500 ms after each later resume, so files changed while the screen was hidden
        // show up.
        if(resumed){
            if(handler!=null){
                handler.postDelayed(()->this.refreshList(),500);
            }
        }
        resumed =true;
    }
}
