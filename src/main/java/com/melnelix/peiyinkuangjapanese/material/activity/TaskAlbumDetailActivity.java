/*
 * Shows one review task set, with a header holding the name, description and action buttons above
 * a two-column grid of its elements, and drives the claim, review and submit steps for that set.
 * Network replies come back through the handler as message codes 1 to 3 and go to the matching
 * result method, while code 4, posted 300 ms after onCreate, starts the element load. Each
 * element's review state is kept locally under "state_" plus its id and is read again on every
 * resume, so returning from the review screen updates the button. A dynamicStatus of "1" means
 * claimed, "0" means completed and any other value means unclaimed; claim and submit change it and
 * broadcast "refresh_item" so another screen can update the same set.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.material.adapter.TaskAlbumDetailAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.ElementClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

public class TaskAlbumDetailActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private String specialId;
    private SelectableRoundedImageView coverImage;
    /**
     * True when the caller passed an "icon" extra on API 21 or later; the cover is then loaded
     * from that extra in initViews and the server cover path is not used.
     */
    private boolean hasIcon;
    private TaskAlbumDetailAdapter adapter;
    private TextView startButton;
    private TextView passAllButton;
    /**
     * Element maps from the last successful load; it stays null until then, which keeps
     * refreshElementStates from reaching the header buttons before they exist.
     */
    private List<Map<String, Object>> elements;
    /**
     * Created on the main thread with no looper argument, so the result methods can touch views
     * directly. what 0 shows a network error, 1 to 3 carry the response text in obj, and 4 only
     * triggers the element load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(TaskAlbumDetailActivity.this, R.string.network_error);
                    break;
                case 1:
                    onElementsLoaded(msg.obj.toString());
                    break;
                case 2:
                    onClaimResult(msg.obj.toString());
                    break;
                case 3:
                    onSubmitResult(msg.obj.toString());
                    break;
                case 4:
                    loadElements();
                    break;
                default:
                    break;
            }
        }
    };
    private String setName;
    private String setDesc;

    /**
     * Posts the final review result for the whole set, and the reply arrives as message 3. A null
     * or empty rejectDesc sends auditIden "0" with no reason, and any other text sends "1" plus
     * that text, so the pass-all dialog and a submit with no saved reason send the same request.
     */
    private void submitAudit(String rejectDesc) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            apiResponse.put("setId", specialId);
            if (TextUtils.isEmpty(rejectDesc)) {
                apiResponse.put("auditIden", "0");
            } else {
                apiResponse.put("auditIden", "1");
                apiResponse.put("rejectDesc", rejectDesc);
            }
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.service.example/api/app/v1/element/auditResultSubmit", handler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Claims the set for the current user; the reply arrives as message 2 and is handled by
     * onClaimResult.
     */
    private void requestAuditTask(String setId) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            apiResponse.put("setId", setId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.service.example/api/app/v1/element/getAuditTask", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id of the first element, in list order, whose saved state is "0"; it is empty when none is
     * pending.
     */
    private String firstPendingElementId;
    /**
     * True only while the set is claimed and no element has saved state "0"; an empty element list
     * also leaves it true, which makes the button offer submit.
     */
    private boolean allElementsDone;
    /**
     * Stays -1 until updateActionButtons first runs, and the click switch ignores that value.
     */
    private int actionState = -1;
    //action state: 0 = claim task, 1 = start processing (resume from first pending)
    //              2 = all done, submit task

    private String dynamicStatus;

    /**
     * Must run before initViews and initRecyclerView, which read specialId.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        specialId = intent.getStringExtra("SPECIAL_ID");
        dynamicStatus = intent.getStringExtra("dynamicStatus");
    }

    /**
     * Builds the launch intent; status "1" opens the claimed view, "0" the completed view, and any
     * other value the unclaimed view.
     */
    public static Intent newIntent(Context context, String setId, String status) {
        Intent intent = new Intent(context, TaskAlbumDetailActivity.class);
        intent.putExtra("SPECIAL_ID", setId);
        intent.putExtra("dynamicStatus", status);
        return intent;
    }

    /**
     * Confirmation of pass-all: submits with a null reason, so auditIden "0" is sent for the whole
     * set.
     */
    private void onConfirmPass(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitAudit(null);
    }

    //read each element's locally saved review state and refresh the list
    private void refreshElementStates() {
        // Returns before the first successful load, so early onResume calls do nothing.
        if (adapter == null || elements == null) return;
        //当前页面为 已领取tag
        if ("1".equals(dynamicStatus)) {
            // Reset before the scan so values from an earlier pass do not survive. Example: saved
            // states "1", "0", "0" put the second element's id here and leave allElementsDone
            // false, so the button offers to start review.
            firstPendingElementId = "";
            allElementsDone = true;
            for (Map<String, Object> element : elements) {
                String elementId = element.get("elementId") == null ? "" : element.get("elementId").toString();
                // A missing key reads as "0", so elements that were never opened count as pending.
                String adtAuditState = SPUtils.getParam(this, "state_" + elementId, "0").toString();
                if ("0".equals(adtAuditState)) {
                    //只要有一个剧元素的状态是“未处理”，就显示“开始审校任务”和“一键通过审核”
                    if (TextUtils.isEmpty(firstPendingElementId)) {
                        firstPendingElementId = elementId;
                    }
                    allElementsDone = false;
                }
                // Copied into the map so the adapter can show each element's state.
                element.put("state", adtAuditState);
            }
            if (adapter != null) {
                adapter.setShowState(true);
            }
        }
        // Runs for every status, but only claimed sets have their states read and shown.
        adapter.setData(elements);

        // Needs startButton and passAllButton, which onElementsLoaded takes from the header before
        // it sets elements.
        updateActionButtons();
    }

    //broadcast state refresh to aggregate page
    private void broadcastRefresh() {
        // Carries the set id and the new status so the receiver can update that one set.
        Intent intent = new Intent("refresh_item");
        intent.putExtra("setId", specialId);
        intent.putExtra("dynamicStatus", dynamicStatus);
        sendBroadcast(intent);
    }

    /**
     * Fetches the set details and the element list; the HTTP helper decodes the reply, which
     * arrives as message 1.
     */
    private void loadElements() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("setId", specialId);
            apiResponse.put("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.service.example/api/app/v1/element/selectElements", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TaskAlbumDetailAdapter(this);
        adapter.setSetId(specialId);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes both columns of the row, and every other type takes one
                // column.
                if (adapter.getItemViewType(position) == 0) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Opens the preview for the tapped element with the set name and description from the last
        // load; the type argument is not used.
        adapter.setOnElementClickListener(new ElementClickListener() {
            @Override
            public void onElementClick(String videoUrl, String videoName, int type) {
                //跳转到播放界面
                VideoPreviewActivity.startSetPreview(TaskAlbumDetailActivity.this, videoUrl, videoName, setName, setDesc);
            }
        });
    }

    /**
     * Order matters here. The all-done check comes before the completed and pending checks, and
     * any status other than "1" or "0", including null, falls through to the claim state. The
     * completed branch disables the button and leaves actionState as it was.
     */
    private void updateActionButtons() {
        if ("1".equals(dynamicStatus) && allElementsDone) {
            //已领取 + 所有剧元素已审校 -> 提交审校任务
            startButton.setBackgroundResource(R.drawable.bg_radius50_mainblue);
            startButton.setText("提交审校任务");
            actionState = 2;
            passAllButton.setVisibility(View.GONE);
        } else if ("0".equals(dynamicStatus)) {
            //任务已完成 -> 置灰disabled
            startButton.setBackgroundResource(R.drawable.bg_radius50_gray_68_line);
            startButton.setTextColor(getResources().getColor(R.color.gray_686868));
            startButton.setEnabled(false);
            startButton.setText("任务已完成");
            passAllButton.setVisibility(View.GONE);
        } else if ("1".equals(dynamicStatus)) {
            //已领取 + 有未处理的剧元素 -> 开始审校任务
            startButton.setBackgroundResource(R.drawable.bg_radius50_white_line);
            startButton.setText("开始审校任务");
            actionState = 1;
            passAllButton.setVisibility(View.VISIBLE);
        } else {
            //未领取 -> 领取审校任务
            startButton.setText("领取审校任务");
            actionState = 0;
            passAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * On code "0000" the set becomes claimed locally without a reload, and refreshElementStates
     * then reads the saved states; any other code only shows a failure toast.
     */
    private void onClaimResult(String response) {
        ApiResponse resultInfo = new ApiResponse(response);
        if ("0000".equals(resultInfo.getCode())) {
            ToastUtil.showToast("成功领取任务!");
            dynamicStatus = "1";
            if (adapter != null) adapter.setShowState(true);
            refreshElementStates();
            broadcastRefresh();
        } else {
            ToastUtil.show("任务领取失败~");
        }
    }

    /**
     * On success a new header is inflated on every load and handed to the adapter, and the start
     * and pass-all button fields are taken from it, so they point at the latest header. A
     * permission error shows the login popup anchored on the grid, and any other code shows the
     * server message.
     */
    private void onElementsLoaded(String response) {
        ApiResponse resultInfo = new ApiResponse(response);
        if ("0000".equals(resultInfo.getCode())) {
            String desc = resultInfo.getValue("setDesc") == null ? "" : resultInfo.getValue("setDesc").toString();
            setName = resultInfo.getValue("setName") == null ? "" : resultInfo.getValue("setName").toString();
            String icon = resultInfo.getValue("coverPath") == null ? "" : resultInfo.getValue("coverPath").toString();
            String copyRight = resultInfo.getValue("copyRight") == null ? "" : resultInfo.getValue("copyRight").toString();

            View headerView = View.inflate(this, R.layout.layout_task_album_header, null);
            TextView tvVideoName = headerView.findViewById(R.id.tv_video_name);
            tvVideoName.setText(setName);
            TextView tvDec = headerView.findViewById(R.id.tv_dec);
            setDesc = (TextUtils.isEmpty(copyRight) ? "" : (copyRight + "\n")) + "专辑简介：" + desc;
            tvDec.setText(setDesc);
            startButton = headerView.findViewById(R.id.tv_start);
            passAllButton = headerView.findViewById(R.id.tv_pass_all);
            startButton.setOnClickListener(this);
            passAllButton.setOnClickListener(this);
            // Skipped when the intent already supplied the cover for the shared transition.
            if (!hasIcon) {
                GlobalUtil.imageLoad(coverImage, "https://media.service.example" + icon);
            }
            if (adapter != null) {
                adapter.setHeaderView(headerView);
            }

            // A missing list becomes empty, which for a claimed set leaves allElementsDone true.
            elements = resultInfo.getList() == null ? new ArrayList<>() : resultInfo.getList();
            refreshElementStates();
        } else if (ApiResponse.CODE_PERMISSION_ERROR.equals(resultInfo.getCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
        } else {
            ToastUtil.show(this, resultInfo.getMessage());
        }
    }

    /**
     * On success the saved state of every loaded element and the saved reject reason for the set
     * are removed, so a later claim of the same set starts with every element pending. The set
     * then switches to completed.
     */
    private void onSubmitResult(String response) {
        ApiResponse resultInfo = new ApiResponse(response);
        if ("0000".equals(resultInfo.getCode())) {
            ToastUtil.showToast("提交成功!");
            //clear audit states
            for (Map<String, Object> element : elements) {
                String elementId = element.get("elementId") == null ? "" : element.get("elementId").toString();
                SPUtils.removeParam(this, "state_" + elementId);
            }
            SPUtils.removeParam(this, "reject_" + specialId);
            //task is now completed
            dynamicStatus = "0";
            allElementsDone = false;
            //refresh aggregate page
            broadcastRefresh();
            if (adapter != null) {
                adapter.setShowState(false);
                // Redraws the grid without the state marks.
                adapter.notifyDataSetChanged();
            }
            updateActionButtons();
        } else {
            ToastUtil.show("提交失败~");
        }
    }

    private void initViews() {
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("任务专辑详情");
        recyclerView = (RecyclerView) findViewById(R.id.rcv_album);

        coverImage = (SelectableRoundedImageView) findViewById(R.id.iv_special_photo);
        int screenWidth = DensityUtil.getDisplayWidth(this);
        int dp14 = DensityUtil.dip2px(this, 16.0F);
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        // The cover is screen width minus 16 dp wide and half that high. If 16 dp is 48 px, a 1080
        // px screen gives 1032 by 516; the halving is integer division done before the cast.
        layoutParams.height = (int) (double) ((screenWidth - dp14) / 2);
        layoutParams.width = screenWidth - dp14;
        coverImage.setLayoutParams(layoutParams);
        if (hasIcon) {
            String icon = getIntent().getStringExtra("icon");
            GlobalUtil.imageLoadNoDefault(coverImage, "https://media.service.example" + icon);
        }
        findViewById(R.id.iv_return).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // On API 21 and later, finishAfterTransition plays the shared cover transition in reverse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    super.onBackPressed();
                }
                break;
            case R.id.tv_start:
                // actionState, set by updateActionButtons, decides what the single start button
                // does.
                switch (actionState) {
                    case 0:
                        //未领取: click -> 领取审校任务
                        requestAuditTask(specialId);
                        break;
                    case 1:
                        //已领取 + 有未处理元素: click -> 开始审校任务 (first pending)
                        Bundle extras = new Bundle();
                        extras.putString("elementId", firstPendingElementId);
                        extras.putString("setId", specialId);
                        extras.putInt("dubType", 0);
                        startActivity(ElementReviewActivity.newIntent(this, extras));
                        break;
                    case 2:
                        //已领取 + 全部已审核: click -> 提交审校任务
                        String rejectDesc = SPUtils.getParam(this, "reject_" + specialId, "").toString();
                        submitAudit(rejectDesc);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.tv_pass_all:
                GeneralUtils.showToastDialog(this, "操作提示", "确认是否一键通过审核?", "再考虑一下", "确定", (dialog, which) -> {
                    onConfirmPass(dialog, which);
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before any content is set, so this runs before super.onCreate
        // and setContentView.
        if (getIntent().hasExtra("icon") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hasIcon = true;
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        readIntentExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_album_detail);
        initViews();
        initRecyclerView();
        // The first load is posted as message 4 with a 300 ms delay instead of being called here.
        handler.sendEmptyMessageDelayed(4, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages, including a delayed load that has not run yet, so no handler code
        // runs after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //refresh element auditStates when returning from element review activity
        refreshElementStates();
    }
}
