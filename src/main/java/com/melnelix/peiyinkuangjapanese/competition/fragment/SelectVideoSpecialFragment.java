/*
 * Shows the videos of one album in a grid and lets the user go on to the confirmation screen once
 * the shared TaskSelectVideoUtil.videoList holds at least one video. newInstance stores the album
 * id and an index as arguments, and onCreate reads them, registers with EventBus and disables
 * interaction on the host. onCreateView inflates the layout once, binds the views and posts the
 * request, whose reply reaches parseSpecialData through the handler with what 1. VideoSelectEvent
 * refreshes the grid and recolours the next button, and onDestroy undoes the registration and
 * re-enables the host. The host must be a CompetitionVideoSelectMainActivity, because both
 * lifecycle methods and the back button cast getActivity() to it.
 */
package com.melnelix.peiyinkuangjapanese.competition.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectEvent;
import com.melnelix.peiyinkuangjapanese.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.peiyinkuangjapanese.competition.activity.VideoSelectComfirmActivity;
import com.melnelix.peiyinkuangjapanese.utils.FragmentUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adapter.SpecialVideoAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

public class SelectVideoSpecialFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached root view: onCreateView returns it unchanged on later calls, so inflation, view
     * binding and the network request each happen once per fragment instance.
     */
    private View view;
    private ImageView ivReturn;
    private TextView tvTodo;
    private GridView gridView;
    private String specialId;
    /**
     * Replaced on each successful parse; null until the first success.
     */
    private List<Map<String, Object>> videoList;
    /**
     * Stays null until a successful response arrives, which is why onVideoSelectEvent checks it
     * before notifying.
     */
    private SpecialVideoAdapter adapter;
    private LoadingMoreDialog2 loadingDialog;

    // what: 0 网络错误，1 专辑数据返回
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both handled branches close the loading dialog before acting, so the dialog does not
            // outlive the response; any other what value is ignored and leaves the dialog showing.
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    dismissLoading();
                    parseSpecialData(msg.obj.toString());
                    break;
            }
        }
    };

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Defaults to 1 and is overwritten from the arguments in onCreate; the back button hands it to
     * restoreFragment so the host knows which fragment to bring back.
     */
    private int index = 1;

    /**
     * The argument keys here must match the ones read in onCreate, or specialId stays null and
     * index stays 1.
     */
    public static SelectVideoSpecialFragment newInstance(String specialId, int index) {

        Bundle args = new Bundle();
        args.putString("specialId", specialId);
        args.putInt("index", index);
        SelectVideoSpecialFragment fragment = new SelectVideoSpecialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 请求专辑数据的方法
     */
    private void requestSpecialData() {
        // 该方法用于请求选中专辑 specialId 对应的视频列表数据

        // 显示加载动画
        showLoading();

        try {
            // 使用 ApiResponse 构建请求参数
            ApiResponse apiResponse = new ApiResponse();
            // specialId travels as setId; it is null when the fragment was created without
            // arguments or before a host was attached.
            apiResponse.put("setId", specialId);
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

           // The reply is delivered asynchronously to handler with what 1, which routes it to
           // parseSpecialData.
           String encodeUrl = "https://api.dubbing.example/api/app/v1/vshow/selectSetById";

           // 发起网络请求（POST + 编码参数）
            HttpUtil.sendPostEncode(apiResponse.toEncodedParams(), encodeUrl,
                    handler, 1, getCurrTag());

        } catch (Exception e) {

            // Only building the parameters or starting the call can throw here, so closing the
            // dialog is the only cleanup needed.
            e.printStackTrace();

            // 关闭加载弹窗（防止异常卡死）
            dismissLoading();
        }
    }

    private void setListeners() {
        ivReturn.setOnClickListener(this);
        tvTodo.setOnClickListener(this);
    }

    /**
     * A non-success code shows a toast and leaves the grid with whatever adapter it had before. A
     * success with a null list binds an empty grid.
     */
    private void parseSpecialData(String result) {

        // 第一步：使用 ApiResponse 封装服务器返回的 JSON 字符串
        ApiResponse response = new ApiResponse(result);

        // 第二步：判断接口是否请求成功
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {

            // 第三步：声明一个列表引用，防止 response.getList() 返回 null
            List<Map<String, Object>> list;

            // 第四步：如果返回的列表为空，则创建一个空列表，避免空指针异常
            if (response.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = response.getList();
            }

            videoList = list;

            // A fresh adapter is built over the new list rather than notifying the old one, so the
            // grid always reflects the latest response.
            adapter = new SpecialVideoAdapter(getContext(), videoList);

            gridView.setAdapter(adapter);

        } else {
            ToastUtil.showToast("加载专辑数据失败，您可以尝试重新打开此页面~");
        }
    }

    /**
     * The dialog is created once and reused across calls. It is cancelable, so the user can
     * dismiss it with back while the request continues.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
            loadingDialog.setTitle("正在玩命加载中...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    /**
     * The next button only changes colour when the shared selection is empty; it stays clickable
     * and onClick decides what happens.
     */
    private void initView(View view) {


        ivReturn = view.findViewById(R.id.iv_return);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTodo = view.findViewById(R.id.tv_todo);
        gridView = view.findViewById(R.id.gv_set_video);

        tvTitle.setText("专辑视频");
        tvTodo.setText("下一步");

        if (TaskSelectVideoUtil.videoList.size() == 0){

            tvTodo.setTextColor(getResources().getColor(R.color.gray_cf));
        }

    }

    /**
     * 点击事件处理方法
     */
    @Override
    public void onClick(View v) {

        // 通过 switch 语句来根据按钮的 id 执行相应的操作
        switch (v.getId()) {

            // 如果用户点击了“返回”按钮
            case R.id.iv_return:
                // 调用 FragmentUtils 工具类来移除当前的 Fragment
                FragmentUtils.remove(this);
                // 如果当前没有活动（Activity），则返回
                if (getActivity() == null) return;

               ((CompetitionVideoSelectMainActivity) getActivity()).restoreFragment(index);

                break;

            // 如果用户点击了“下一步”按钮
            case R.id.tv_todo:
                // The selection lives in the shared TaskSelectVideoUtil list, not in this
                // fragment, so videos picked on other screens count too.
                if (TaskSelectVideoUtil.videoList.size() == 0){

                    ToastUtil.showToast("还没选择有视频，请先选择~");

                } else {

                    // 显示“视频选择确认”的活动，并传递当前的上下文
                    VideoSelectComfirmActivity.start(getContext());
                }
                break;
        }
    }

    /**
     * When no activity is attached, the method returns before registering or reading arguments,
     * which leaves specialId null and index 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) return;
        EventBus.getDefault().register(this);
        ((CompetitionVideoSelectMainActivity) getActivity()).setInteractionEnabled(false);
        if (getArguments() != null) {
            specialId = getArguments().getString("specialId");
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 如果视图尚未创建
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_select_video_search, container, false);

            initView(view);
            setListeners();
            requestSpecialData();
        }
        return view;
    }

    /**
     * Mirrors onCreate by closing any loading dialog, dropping the EventBus registration and
     * turning host interaction back on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        EventBus.getDefault().unregister(this);
        if (getActivity() == null) return;
        ((CompetitionVideoSelectMainActivity) getActivity()).setInteractionEnabled(true);
    }

    /**
     * Runs on the main thread. Action 2 skips the grid refresh but still recolours the button. For
     * example, picking the first video makes the list size 1 and the button black, and removing it
     * again brings the size to 0 and the button back to grey.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        // 如果事件类型不是 2，刷新列表
        if (event.getAction() != 2) {
            // 如果适配器不为空
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (TaskSelectVideoUtil.videoList.size() > 0){

            tvTodo.setTextColor(getResources().getColor(R.color.black_000832));

        } else {

            tvTodo.setTextColor(getResources().getColor(R.color.gray_cf));

        }
    }

}
