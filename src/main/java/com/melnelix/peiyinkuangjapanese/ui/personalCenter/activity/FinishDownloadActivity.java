/*
 * Lists the .mp4 files of one download folder, adds each file's saved play progress, sorts them in
 * natural order (digit runs compared by numeric value) and shows them in a RecyclerView with a
 * batch delete mode. onCreate reads the folder from the Intent, builds the views, wires the
 * clicks, then calls setData. setData rescans the folder through setFinishVideo and then either
 * creates the adapter or refreshes it. Every resume after the first rescans again after a delay.
 * The title delete button toggles isOpenDelete, and the adapter and the bottom select/delete bar
 * follow that flag.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.elective.database.CoursePlayHistoryDao;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.FinishDownloadAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.DirInfo;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.DownFile;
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

public class FinishDownloadActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * handleMessage does nothing, so this handler only runs the delayed refresh posted in
     * onResume; onDestroy clears its queue so that refresh cannot run after the activity is gone.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private String dirName;
    private String dirPath;
    private DirInfo dirInfo;
    private PageLoadingView loadingView;
    /**
     * Cleared and refilled in place by setFinishVideo; this same object is handed to the adapter
     * when it is created.
     */
    private ArrayList<DownFile> finishList = new ArrayList<>();
    private FinishDownloadAdapter adapter;
    private RecyclerView rcv;
    private TextView tvAll;
    private TextView tvDelete;
    private LinearLayout llBottomButton;

    private DoubleChoiceDialog.Builder builder;
    private DoubleChoiceDialog customDialog;
    //点击删除按钮
    private boolean isOpenDelete;
    private RelativeLayout rlDelete;
    private TextView tvTitleDelete;
    /**
     * Stays false until the first onResume, so the resume that follows onCreate does not rescan
     * the folder a second time.
     */
    private boolean isInit;
    private CoursePlayHistoryDao dao;

    /**
     * On a missing Intent or DirInfo it shows a toast and calls finish; onCreate then returns
     * before setView, since a null dirPath would make new File(dirPath) throw.
     */
    private void getJumpData() {
        Intent intent = getIntent();
        if (intent != null) {
            dirInfo = (DirInfo) intent.getSerializableExtra("dirInfo");
            if (dirInfo != null){
                dirName = dirInfo.getName();
                dirPath = dirInfo.getPath();
            }else {
                ToastUtil.show(this,R.string.data_load_error);
                finish();
            }
        } else {
            ToastUtil.show(this,R.string.data_load_error);
            finish();
        }
    }

    /**
     * DirInfo travels as a Serializable extra under the key "dirInfo", which getJumpData reads
     * back.
     */
    public static Intent getJumpIntent(Context context, DirInfo directoryFile) {
        Intent intent = new Intent(context, FinishDownloadActivity.class);
        intent.putExtra("dirInfo", directoryFile);
        return intent;
    }

    private void setData() {
        setFinishVideo();
        // The adapter is built only once; later calls just notify it that the refilled finishList
        // changed.
        if (adapter == null) {
            adapter = new FinishDownloadAdapter(this, finishList);
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(this));
            // The 8dp gap between items is converted to pixels for the item decoration.
            rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), true, false));
            rcv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // For an empty folder, shows the no-content message and hides and disables the title
        // delete button. A loading view already removed by stopPageLoading is added again.
        if (finishList.size() == 0) {
            if (loadingView == null) {
                loadingView = new PageLoadingView(this);
                ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
            }
            loadingView.showNoContentView(true, -1, "课程下载列表为空~");

            rlDelete.setEnabled(false);
            tvTitleDelete.setTextColor(GeneralUtils.getColors(R.color.gray_d1d2d8));
            rlDelete.setVisibility(View.INVISIBLE);
        } else {

            rlDelete.setEnabled(true);
            // Black while in delete mode (title shows "完成") and red otherwise, which keeps the
            // same colour clickDeleteBtn set.
            tvTitleDelete.setTextColor(getResources().getColor(isOpenDelete ? R.color.black_000C1B : R.color.red_ff4954));
            rlDelete.setVisibility(View.VISIBLE);
            // This also nulls loadingView, which is why the empty branch above may have to create
            // a new one.
            stopPageLoading();

        }
    }

    /**
     * Lists only the direct children of dirPath and keeps names ending in ".mp4" (case-sensitive).
     * If the path is not a directory or is empty, finishList is left empty.
     */
    private synchronized void setFinishVideo() {
        finishList.clear();
        File directoryFile = new File(dirPath);
        if (directoryFile.isDirectory()) {
            File[] files = directoryFile.listFiles();
            if (files != null && files.length!=0) {
                dao = CoursePlayHistoryDao.getInstance(getApplicationContext());
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String name = file.getName();
                    if (name.endsWith(".mp4")) {

                        long lastModified = file.lastModified();
                        String absolutePath = file.getAbsolutePath();

                        DownFile downFile = new DownFile(name, absolutePath, false);
                        downFile.setLastModified(lastModified);

                        downFile.setSize(file.length());
                        // Progress defaults to -1. With no history the duration is 0. If history
                        // exists but getInfo returns null, neither duration nor progress is taken
                        // from it.
                        boolean hasPlayhistory = dao.hasPlayhistory(absolutePath);
                        long duration = -1;
                        int progress = -1;
                        if (hasPlayhistory) {
                            DownFile info =  dao.getInfo(absolutePath);
                            if (info != null) {
                                progress = (int) info.getProgress();
                                duration = info.getDuration();
                                downFile.setDuration(duration);
                            }


                        }
                        else {
                            downFile.setDuration(0);
                        }
                        downFile.setProgress(progress);

                        // The sort key is the name with spaces removed, so "Lesson 2.mp4" and
                        // "Lesson2.mp4" compare as equal.
                        downFile.setNameChar(name.replaceAll(" ", "").toCharArray());

                        finishList.add(downFile);

                    }

                }
                if (finishList != null && finishList.size() > 0) {
                    // Natural order. For "a2.mp4" vs "a10.mp4", 'a' matches, then the digit runs
                    // "2" and "10" have lengths 1 and 2, so a2 sorts first. For "a02" vs "a2" the
                    // values match and a02 has one more leading zero, so a2 sorts first.
                    Collections.sort(finishList, new Comparator<DownFile>() {
                        @Override
                        public int compare(DownFile o1, DownFile o2) {

                            char[] number1char = o1.getNameChar();
                            char[] number2char = o2.getNameChar();
                            // A missing key compares as equal, which leaves that pair's order
                            // unchanged.
                            if (number1char == null || number2char == null) {
                                return 0;
                            }

                            Position posX = new Position();
                            Position posY = new Position();
                            int i = 0, j = 0;
                            while (i < number1char.length && j < number2char.length) {
                                posX.value = i;
                                posY.value = j;

                                // findDigitEnd returns the start index itself when the char there
                                // is not a digit, so endI > i means a digit run starts at i.
                                int endI = findDigitEnd(number1char, posX);  //记录数字1的末尾位置
                                int endJ = findDigitEnd(number2char, posY); //记录数字2的末尾位置

                                if (endI > i && endJ > j) {  //两边当前位置都是数字
                                    int startX = posX.value;  //数字1去掉前导零后的起始位置
                                    int startY = posY.value;  //数字2去掉前导零后的起始位置
                                    int lenX = endI - startX;  //数字1的有效长度
                                    int lenY = endJ - startY;  //数字2的有效长度

                                    // Lengths are counted after leading zeros are removed, so the
                                    // longer run is the larger number. The values are never
                                    // parsed, so long digit runs cannot overflow.
                                    if (lenX != lenY) {  //数字的长度不同   小的排在前面 大的排后面
                                        return lenX - lenY;
                                    }
                                    //数字的长度相同, 逐个字符对比
                                    while (startX < endI) {
                                        if (number1char[startX] != number2char[startY]) { //直到找出不同的字符
                                            return number1char[startX] - number2char[startY];
                                        }
                                        startX++;
                                        startY++;
                                    }
                                    //数值相同则比较前导零的个数
                                    int diffIandJ = posX.value - i - (posY.value - j);
                                    if (diffIandJ != 0) {
                                        return diffIandJ;
                                    }
                                    i = endI; // 继续
                                    j = endJ; // 继续

                                } else { //不是两边都为数字, 按字符比较
                                    if (number1char[i] != number2char[j]) {
                                        return number1char[i] - number2char[j];
                                    }
                                    ++i;
                                    ++j;
                                }
                            }

                            //前面都相同, 短的排在前面
                            return (number1char.length - number2char.length);

                        }


                        // A mutable int holder, so findDigitEnd can return the run's end and also
                        // move its caller's start past the zeros.
                        class Position {
                            public int value;
                        }

                        //返回数字部分的结束位置, 同时把 pos 移到前导零之后
                        int findDigitEnd(char[] name, Position pos) {
                            int end = pos.value;
                            boolean isLeadingZero = (name[end] == '0'); //是否以0开头
                            for (; end < name.length; end++) {
                                char c = name[end];
                                if (c > '9' || c < '0')  //不是数字
                                    break;
                                if (isLeadingZero && c == '0') {
                                    pos.value++;
                                } else {
                                    isLeadingZero = false;
                                }
                            }

                            return end;
                        }

                    });
                }
            }

        }
    }

    private void setListener() {
        rlDelete.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    /**
     * Shows a loading view over fl_parent and adds a "删除" TextView into the title's rl_btn. The
     * bottom select/delete bar stays hidden until delete mode is turned on. Change animations are
     * turned off so item refreshes do not flash.
     */
    private void setView() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout flParent = (FrameLayout) findViewById(R.id.fl_parent);
        flParent.addView(loadingView);
        TextView titleTt = (TextView) findViewById(R.id.titleTt);
        titleTt.setText(dirName);
        rlDelete = findViewById(R.id.rl_btn);
        tvTitleDelete = new TextView(this);
        tvTitleDelete.setText("删除");
        tvTitleDelete.setTextSize(16);
        tvTitleDelete.setTextColor(getResources().getColor(R.color.red_ff4954));
        rlDelete.addView(tvTitleDelete);
        rcv = findViewById(R.id.rcv);
        tvAll = findViewById(R.id.tv_all);
        tvDelete = findViewById(R.id.tv_delete);
        llBottomButton = findViewById(R.id.ll_bottom_button);
        llBottomButton.setVisibility(View.GONE);
       ((SimpleItemAnimator)rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        }

    /**
     * The left text and listener go to the positive button and the right ones to the negative
     * button.
     */
    private void showCustomDialog(String title, String message, String tvLeft, String tvRight, DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
        builder = new DoubleChoiceDialog.Builder(FinishDownloadActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(tvLeft, leftClickListener);
        builder.setNegativeButton(tvRight, rightClickListener);
        customDialog = builder.create();
        customDialog.show();

    }

    /**
     * Safe to call again because of the null check and the reset to null; both setData and
     * onDestroy rely on this.
     */
    private void stopPageLoading() {
        if (loadingView != null ) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flParent = (FrameLayout) findViewById(R.id.fl_parent);
            flParent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_download);
        getJumpData();
        // getJumpData may already have called finish, and the views must not be built with no
        // folder.
        if (isFinishing()) {
            return;
        }
        setView();
        setListener();
        setData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stopPageLoading();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every later resume rescans the folder after 500 ms, so the list matches its current
        // contents.
        if (isInit) {
            if (handler != null) {
                handler.postDelayed(() -> {
                  setData();
                }, 500);
            }
        }
        isInit = true;
    }

    /**
     * Toggles delete mode. The title text and colour, the adapter's mode and the bottom bar
     * visibility all change together.
     */
    public void clickDeleteBtn() {
        if (isOpenDelete) {
            isOpenDelete = false;
            tvTitleDelete.setText("删除");
            tvTitleDelete.setTextColor(getResources().getColor(R.color.red_ff4954));
            adapter.setIsOpenDelete(false);
            llBottomButton.setVisibility(View.GONE);


        } else {
            isOpenDelete = true;
            tvTitleDelete.setText("完成");
            tvTitleDelete.setTextColor(getResources().getColor(R.color.black_000C1B));
            adapter.setIsOpenDelete(true);

            llBottomButton.setVisibility(View.VISIBLE);


        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_btn:
                clickDeleteBtn();
                break;
            case R.id.tv_all:
                // The label shows the action the next tap will take, based on whether the adapter
                // reports that all items are checked.
                if (adapter.getAllCheckState()) {
                    adapter.allNoSelect();
                    tvAll.setText("全部选择");
                } else {
                    adapter.allSelect();
                    tvAll.setText("全部取消");
                }
                break;
            case R.id.tv_delete:
                // The bottom bar is only visible in delete mode. Confirming deletes the checked
                // items, and clickDeleteBtn then always leaves delete mode.
                if (adapter.getSelectItem() > 0) {
                    showCustomDialog("提示", "是否删除所选课程？", "删除", "取消", (dialog, which) -> {
                        dialog.dismiss();

                        adapter.deleteSelectItem();
                        clickDeleteBtn();



                    }, (dialog, which) -> dialog.dismiss());
                }
                else {
                    ToastUtil.show(this,"请选择删除课程");
                }
                break;

        }

    }

}
