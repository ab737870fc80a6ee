/*
 * Lists the dubbing drafts saved on disk and lets the user change the user assigned to one entry
 * of a draft's ruleInfo. On each onResume, setData scans the folders in the drafts directory,
 * matches each folder name to a DraftsBoxDao record, and collects the matches. setAdapter then
 * shows them, or an empty message, and reports the count to the host activity's tab. Clicking an
 * entry stores opPosition and opIndex and opens FansSelectActivity. onActivityResult then rewrites
 * that ruleInfo entry in the draft's combine_info JSON, redraws the row and writes the JSON back
 * to the database. Both indices are kept in instance state so a result can still find its slot
 * after the fragment is recreated.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DraftsBoxAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.database.DraftsBoxDao;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DraftsBoxCombineEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DraftsBoxEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.FansOrFollowEntity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DraftsBoxFragment extends Fragment {

    private View v;
    private RecyclerView rcv;
    /**
     * Rebuilt from disk on every onResume. opPosition indexes into this list.
     */
    private ArrayList<DraftsBoxEntity> dataList;
    private PageLoadingView loadingView;
    private DraftsBoxAdapter adapter;
    /**
     * Row in dataList whose slot was clicked.
     */
    private int opPosition;
    /**
     * Index into that draft's ruleInfo list.
     */
    private int opIndex;
    private static final int REQUEST_CODE = 100;

    /**
     * Each call creates a new adapter and layout manager, so every resume redraws the whole list
     * from dataList.
     */
    private void setAdapter() {
        setTabCount();
        if (dataList == null || dataList.size() == 0) {
            if (loadingView != null) {
                // An earlier non-empty pass may have removed the overlay, so it is re-added only
                // when detached. Adding a view that already has a parent would throw.
                if (loadingView.getParent() == null) {
                    ((FrameLayout) v.findViewById(R.id.fl_parent)).addView(loadingView);
                }
                loadingView.showNoContentView(true, -1, "草稿箱为空~");
            }
        } else {
            if (loadingView != null) {
                // The overlay is removed but not nulled, so a later empty result can add it back.
                loadingView.stopLoading();
                ((FrameLayout) v.findViewById(R.id.fl_parent)).removeView(loadingView);
            }
        }
        adapter = new DraftsBoxAdapter(getActivity(), dataList);
        adapter.setListener(new DraftsBoxAdapter.OnCurrClickListener() {
            @Override
            public void onClick(int position, int index) {
                // Stored before starting the picker because the chosen user arrives later, in
                // onActivityResult.
                opPosition = position;
                opIndex = index;
                Intent intent = new Intent(getActivity(), FansSelectActivity.class);
                intent.putExtra("title", "更换合配用户");
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.setAdapter(adapter);
    }

    private void setData() {
        // A fresh list on every call, so drafts deleted from disk disappear on the next resume.
        dataList = new ArrayList();
        File file = new File(GlobalUtil.DRAFTS_BOX_PATH);
        if (!file.exists()) {
            // If the drafts folder does not exist, all database rows are deleted so no record
            // remains for missing files.
            DraftsBoxDao.getInstance(getActivity().getApplicationContext()).deleteAllData();
        } else {
            // The filter is used for its side effect: each matching draft is appended to dataList
            // inside accept, and the returned array is discarded.
            file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    int type;
                    boolean isHas;
                    // A folder name with an underscore gives its first part as the video id, with
                    // type 1. A name without one is used whole, with type 0. For example, "123_x"
                    // looks up id "123" with type 1, and "123" looks up type 0.
                    String[] arr = name.split("_");
                    File f = new File(dir, name);
                    if (arr.length > 1) {
                        type = 1;
                        isHas = DraftsBoxDao.getInstance(getActivity().getApplicationContext()).getHaveVideoId(arr[0], type);
                        name = arr[0];
                    } else {
                        type = 0;
                        isHas = DraftsBoxDao.getInstance(getActivity().getApplicationContext()).getHaveVideoId(name, type);
                    }
                    String[] fileList = f.list();
                    // list() returns null when f is not a directory or cannot be read, and such
                    // entries are skipped.
                    if (fileList == null) {
                        return false;
                    }
                    int count = fileList.length;
                    // Only non-empty folders that also have a database row become entries. The
                    // folder's last-modified time replaces the stored create time.
                    if (isHas && count > 0) {
                        long time = f.lastModified();//获得文件最后一次被修改的时间
                        DraftsBoxEntity box = DraftsBoxDao.getInstance(getActivity().getApplicationContext())
                                .getDraftsBoxInfo(name, type);
                        box.setCreate_time(time);
                        dataList.add(box);
                        return true;
                    }
                    if (dir.isDirectory()) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void setTabCount() {
        if (dataList != null) {
            // The host must be MyDubListActivity or the cast throws. Tab index 2 gets the draft
            // count.
            MyDubListActivity activity = (MyDubListActivity) getActivity();
            if (activity != null) {
                activity.setTabShowCount(2, dataList.size());
            }
        }
    }

    private void setView() {
        // The overlay starts spinning when the view is created. setAdapter later removes it or
        // turns it into the empty message.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        ((FrameLayout) v.findViewById(R.id.fl_parent)).addView(loadingView);
        rcv = (RecyclerView) v.findViewById(R.id.rcv);
    }

    private void showDialog(String content) {
        // Not cancelable, so only its two buttons close it. The positive button opens the app's
        // settings through PermissionUtils.
        new DoubleChoiceDialog.Builder(getActivity())
                .setIsCancelable(false)
                .setMessage(content)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(getActivity());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's successful result with data is handled.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String content = data.getStringExtra("userInfo");
            String newCombineInfo;
            if (!TextUtils.isEmpty(content)) {
                FansOrFollowEntity fansOrFollowEntity = new Gson().fromJson(content, FansOrFollowEntity.class);
                // onActivityResult runs before onResume rebuilds dataList, so opPosition still
                // indexes the list that was clicked. A recreated fragment has no list yet.
                if (dataList == null) {
                    setData();
                }
                String combine_info = dataList.get(opPosition).getCombine_info();
                // combine_info is JSON. Its ruleInfo is a list of maps, and the code reads and
                // writes the userId, headPicture and userName keys in them.
                DraftsBoxCombineEntity draftsBoxCombineEntity = new Gson().fromJson(combine_info,
                        DraftsBoxCombineEntity.class);
                List<Map<String, String>> ruleInfo = draftsBoxCombineEntity.getRuleInfo();
                Map<String, String> map = ruleInfo.get(opIndex);
                // A missing userId compares as an empty string, so a slot without a user counts as
                // changed unless the picked id is also empty.
                String id = map.get("userId") == null ? "" : map.get("userId").toString();
                if (id.equals(fansOrFollowEntity.getUserId())) {
                    ToastUtil.show(getActivity(), "指定的合配用户并未改变~");
                } else {
                    map.put("userId", fansOrFollowEntity.getUserId());
                    map.put("headPicture", fansOrFollowEntity.getHeadPicture());
                    map.put("userName", fansOrFollowEntity.getUserName());
                    // Removing and reinserting at opIndex puts the edited map back in the same
                    // slot, keeping the order of ruleInfo.
                    ruleInfo.remove(opIndex);
                    ruleInfo.add(opIndex, map);
                    draftsBoxCombineEntity.setRuleInfo(ruleInfo);
                    newCombineInfo = new Gson().toJson(draftsBoxCombineEntity);
                    LogUtil.i("toJson:" + newCombineInfo);
                    // Updates the in-memory entry so the row can redraw without rescanning the
                    // disk.
                    dataList.get(opPosition).setCombine_info(newCombineInfo);
                    if (adapter != null) {
                        adapter.notifyItemChanged(opPosition);
                    }

                    ContentValues values = new ContentValues();
                    values.put("combine_info", newCombineInfo);
                    // The row is selected by the draft's video_id and dub_type, the same pair
                    // setData used to find it.
                    DraftsBoxDao.getInstance(MyApplication.getAppContext())
                            .updataDraftsInfo(values, "video_id= "
                                    + dataList.get(opPosition).getVideo_id()
                                    + " and dub_type= " + dataList.get(opPosition).getDub_type(), null);
                    ToastUtil.show(getActivity(), "合配用户成功更换");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = View.inflate(getActivity(), R.layout.fragment_drafts_box, null);
        setView();
        return v;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 333:
                // For request code 333, a grant shows a toast and a denial opens the
                // go-to-settings dialog.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {   //允许
                    ToastUtil.show(getActivity(), "授权成功~");
                } else {//拒绝
                    showDialog(this.getResources().getString(R.string.recording_without_permission));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on every resume picks up drafts added or removed while another screen was
        // open.
        setData();
        setAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the clicked slot so a result from FansSelectActivity still targets it after
        // recreation.
        if (savedInstanceState != null) {
            opPosition = savedInstanceState.getInt("opPosition");
            opIndex = savedInstanceState.getInt("opIndex");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore them, since dataList itself is not saved.
        outState.putInt("opPosition", opPosition);
        outState.putInt("opIndex", opIndex);
    }
}
