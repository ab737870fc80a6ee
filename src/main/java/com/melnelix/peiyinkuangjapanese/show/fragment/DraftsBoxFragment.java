/*
 * Lists saved dubbing drafts found on disk and lets the user swap the partner user assigned to one
 * rule of a combined draft. onResume rescans the draft directory through setData, which fills
 * drafts from DraftManager records, and showDrafts then rebuilds the adapter and the empty state.
 * A rule tap stores selectedPosition and selectedRuleIndex and starts FansSelectActivity with
 * request code 100; onActivityResult uses those two indexes to rewrite the draft's combine_info
 * JSON both in memory and in the database. Both indexes are kept in the instance state so the
 * result still finds its target after recreation.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.DraftsBoxAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.DraftsBoxCombineEntity;
import com.melnelix.peiyinkuangjapanese.show.model.DraftsBoxEntity;
import com.melnelix.peiyinkuangjapanese.show.model.FansOrFollowEntity;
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

import s4.DraftManager;

public class DraftsBoxFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch by each setData call, in the order listFiles hands names to the filter.
     */
    private ArrayList<DraftsBoxEntity> drafts;
    private DraftsBoxAdapter adapter;
    /**
     * Index into the ruleInfo list of the selected draft's combine_info, set together with
     * selectedPosition by a rule tap.
     */
    private int selectedRuleIndex;
    private int selectedPosition;
    private PageLoadingView loadingView;
    private View rootView;

    /**
     * A new adapter is built on every call from the current drafts, so the list reflects the
     * latest scan without notifying the old adapter.
     */
    private void showDrafts() {
        updateDraftCount();
        if (drafts == null || drafts.size() == 0) {
            if (loadingView != null) {
                // An earlier non-empty pass may have removed the loading view, so it is attached
                // again before the empty message is shown.
                if (loadingView.getParent() == null) {
                    ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
                }
                loadingView.showNoContentView(true, -1, "草稿箱为空~");
            }
        } else {
            if (loadingView != null) {
                loadingView.stopLoading();
                ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            }
        }

        adapter = new DraftsBoxAdapter(getActivity(), drafts);
        adapter.setRuleClickListener(new DraftsBoxAdapter.RuleClickListener() {
            @Override
            public void onRuleClick(int position, int ruleIndex) {
                selectedPosition = position;
                selectedRuleIndex = ruleIndex;

                Intent intent = new Intent(getActivity(), FansSelectActivity.class);
                intent.putExtra("title", "更换合配用户");
                startActivityForResult(intent, 100);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void updateDraftCount() {
        if (drafts != null) {
            // The host is assumed to be MyDubListActivity; the draft count goes to its tab at
            // index 2.
            MyDubListActivity activity = (MyDubListActivity) getActivity();
            if (activity != null) {
                activity.setTabCount(2, drafts.size());
            }
        }
    }

    private void initViews() {
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv);
    }

    private void showPermissionDialog(String msg) {
        new DoubleChoiceDialog.Builder(getActivity()).setIsCancelable(false)
                .setMessage(msg)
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
                }).create().show();
    }

    /**
     * Scans GlobalUtil.DRAFTS_BOX_PATH and keeps only entries backed by a DraftManager record. If
     * the directory is absent, DraftManager is initialised and drafts stays empty.
     */
    private void setData() {
        drafts = new ArrayList<>();
        File file = new File(GlobalUtil.DRAFTS_BOX_PATH);
        if (!file.exists()) {
            DraftManager.getInstance(getActivity().getApplicationContext()).init();
            return;
        }

        // The filter is used for its side effect of adding to drafts; the array listFiles returns
        // is ignored.
        file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String[] split = name.split("_");
                File file = new File(dir, name);
                boolean isCombine;
                int combineType = 0;
                // A name with an underscore is looked up by its first part as type 1, e.g. "123_a"
                // checks "123" with type 1, while "123" checks "123" with type 0.
                if (split.length > 1) {
                    name = split[0];
                    isCombine = DraftManager.getInstance(getActivity().getApplicationContext()).hasDraft(split[0], 1);
                    combineType = 1;
                } else {
                    isCombine = DraftManager.getInstance(getActivity().getApplicationContext()).hasDraft(name, 0);
                }
                // list() returns null for plain files, so only directories can become drafts.
                String[] files = file.list();
                if (files == null) {
                    return false;
                }
                int fileLength = files.length;//草稿文件夹里的文件数
                // A draft is listed only when a record exists and its directory holds at least one
                // file; its creation time is taken from the directory's modification time.
                if (isCombine && fileLength > 0) {
                    long time = file.lastModified();
                    DraftsBoxEntity entity = DraftManager.getInstance(getActivity().getApplicationContext())
                            .getDraft(name, combineType);
                    entity.setCreate_time(time);
                    drafts.add(entity);
                    return true;
                } else {
                    return dir.isDirectory();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the FansSelectActivity launch set up in showDrafts.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String userInfo = data.getStringExtra("userInfo");
                if (!TextUtils.isEmpty(userInfo)) {
                    Gson gson = new Gson();
                    FansOrFollowEntity fansEntity = gson.fromJson(userInfo, FansOrFollowEntity.class);

                    // drafts can still be null if the result arrives before onResume has
                    // rescanned, e.g. after recreation; reloading gives selectedPosition a list to
                    // index.
                    if (drafts == null) {
                        setData();
                    }
                    String combine_info = drafts.get(selectedPosition).getCombine_info();
                    Gson gson1 = new Gson();
                    DraftsBoxCombineEntity entity = gson1.fromJson(combine_info, DraftsBoxCombineEntity.class);
                    List<Map<String, String>> ruleInfo = entity.getRuleInfo();
                    Map<String, String> stringMap = ruleInfo.get(selectedRuleIndex);

                    // A missing userId becomes an empty string so the comparison below cannot
                    // throw.
                    String src_userId = stringMap.get("userId") == null ? "" : stringMap.get("userId").toString();

                    // Choosing the same user leaves the draft, the row and the database untouched.
                    if (src_userId.equals(fansEntity.getUserId())) {
                        ToastUtil.show(getActivity(),"指定的合配用户并未改变~");
                        return;
                    }
                    stringMap.put("userId", fansEntity.getUserId());
                    stringMap.put("headPicture", fansEntity.getHeadPicture());
                    stringMap.put("userName", fansEntity.getUserName());

                    // Removing and reinserting at the same index keeps the rule order that is
                    // serialised back to JSON.
                    ruleInfo.remove(selectedRuleIndex);
                    ruleInfo.add(selectedRuleIndex, stringMap);
                    entity.setRuleInfo(ruleInfo);

                    String toJson = gson1.toJson(entity);
                    LogUtil.i("toJson:" + toJson);

                    // The in-memory entity, the visible row and the stored record all receive the
                    // same JSON so they stay in step.
                    drafts.get(selectedPosition).setCombine_info(toJson);
                    if (adapter != null) {
                        adapter.notifyItemChanged(selectedPosition);
                    }

                    ContentValues values = new ContentValues();
                    values.put("combine_info", toJson);
                    // Only the combine_info column is written; the row is chosen by the selected
                    // draft's video_id and dub_type concatenated into the where clause.
                    DraftManager.getInstance(MyApplication.x()).update(values,
                            "video_id= " + drafts.get(selectedPosition).getVideo_id()
                                    + " and dub_type= " + drafts.get(selectedPosition).getDub_type(), null);
                    ToastUtil.show(getActivity(),"合配用户成功更换");
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated anew on every call, and initViews attaches a fresh spinning loading view that
        // showDrafts later removes or turns into the empty message.
        rootView = View.inflate(getActivity(), R.layout.fragment_drafts_box, null);
        initViews();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 333) {
            // A first result other than 0 (PackageManager.PERMISSION_GRANTED) means the user
            // refused, so a non-cancelable dialog offers to open the app settings.
            if (grantResults[0] != 0) {//未同意
                showPermissionDialog(getResources().getString(R.string.recording_without_permission));
            } else {
                ToastUtil.show(getActivity(),"授权成功~");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on every resume picks up drafts saved or deleted while the fragment was
        // hidden.
        setData();
        showDrafts();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the indexes written in onSaveInstanceState so a pending FansSelectActivity
        // result still targets the right draft and rule.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selectedPosition");
            selectedRuleIndex = savedInstanceState.getInt("selectedRuleIndex");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedPosition", selectedPosition);
        outState.putInt("selectedRuleIndex", selectedRuleIndex);
    }
}
