/*
 * Shows the videos of one album in a grid so the user can pick videos for a competition and then
 * go on to confirm them. newInstance puts the album id and a return index into the arguments, and
 * onCreate reads them back. The first onCreateView builds the view and posts a request. The reply
 * comes back through handler to setSetData, which fills the grid adapter. The picked videos are
 * kept in the shared TaskSelectVideoUtil.videoList, not in this fragment. Its size sets the colour
 * of the next button, both in initView and in onVideoSelectEvent, and decides whether onClick
 * opens the confirm screen. The host must be CompetitionVideoSelectMainActivity, because onCreate,
 * onDestroy and onClick all cast to it.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.fragment;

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
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.VideoSelectComfirmActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.SelectVideoShowSetAdapter;
import com.blankj.utilcode.util.FragmentUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectVideoSpecialFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message what for the album reply; handler treats what 0 separately, as a network failure.
     */
    private static final int SHOW_SET = 1;

    private static final String SPECIAL_ID = "specialId";
    private ImageView iv_return;
    private TextView tv_todo;
    private GridView gv_set_video;

    private String specialId;
    private LoadingMoreDialog2 dialog;
    private List<Map<String, Object>> videoList;
    private SelectVideoShowSetAdapter adapter;
    private View rootView;
    /**
     * Passed to returnLast when going back; it keeps the default 1 only when getArguments() is
     * null.
     */
    private int index = 1;

    private void cancelLoadingMoreDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    private void initView(View view) {
        iv_return = view.findViewById(R.id.iv_return);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_todo = view.findViewById(R.id.tv_todo);
        gv_set_video = view.findViewById(R.id.gv_set_video);
        tv_title.setText("专辑视频");
        tv_todo.setText("下一步");
        // Starts the next button grey when nothing has been selected yet; onVideoSelectEvent keeps
        // the colour in step afterwards.
        if (TaskSelectVideoUtil.videoList.size() == 0)
            tv_todo.setTextColor(getResources().getColor(R.color.gray_cf));
    }

    public static SelectVideoSpecialFragment newInstance(String specialId, int index) {
        SelectVideoSpecialFragment fragment = new SelectVideoSpecialFragment();
        Bundle args = new Bundle();
        args.putString(SPECIAL_ID, specialId);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the loading dialog, then posts the album id, the user token and the current time; the
     * reply is routed to handler under SHOW_SET with this fragment's tag.
     */
    private void sendRequest() {
        showLoadingMoreDialog();
        try {
            JsonStore store = new JsonStore();
            store.putPojo("setId", specialId);
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/vshow/selectSetById",
                    handler, SHOW_SET, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending the request throws, no reply will reach handler, so the
            // dialog has to be dismissed here instead.
            cancelLoadingMoreDialog();
        }
    }

    private void setListener() {
        iv_return.setOnClickListener(this);
        tv_todo.setOnClickListener(this);
    }

    private void setSetData(String json) {
        JsonStore store = new JsonStore(json);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            // A missing list becomes an empty one, so the adapter never gets null; a failing
            // rtCode leaves the grid untouched and only shows a toast.
            videoList = store.getOutList() == null ? new ArrayList<Map<String, Object>>() : store.getOutList();
            adapter = new SelectVideoShowSetAdapter(getContext(), videoList);
            gv_set_video.setAdapter(adapter);
        } else {
            ToastUtil.showToast("加载专辑数据失败，您可以尝试重新打开此页面~");
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; both
     * cases dismiss the loading dialog before acting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    cancelLoadingMoreDialog();
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SHOW_SET:
                    cancelLoadingMoreDialog();
                    // msg.obj is expected to hold the JSON text of the reply, which setSetData
                    // parses.
                    setSetData(msg.obj.toString());
                    break;
            }
        }
    };

    private void showLoadingMoreDialog() {
        // The dialog is built once and reused for later requests; the isShowing check stops a
        // second show call on a dialog already on screen.
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
            dialog.setTitle("正在玩命加载中...");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                // Removes this fragment first, then asks the host to go back to the page at index;
                // a fragment with no activity skips that call.
                FragmentUtils.remove(this);
                if (getActivity() == null) return;
                ((CompetitionVideoSelectMainActivity) getActivity()).returnLast(index);
                break;
            case R.id.tv_todo:
                if (TaskSelectVideoUtil.videoList.size() == 0) { //还没选择有视频
                    ToastUtil.showToast("还没选择有视频，请先选择~");
                } else {
                    // Reached only when the shared selection holds at least one video.
                    VideoSelectComfirmActivity.start(getContext());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no host activity, nothing is registered and back handling is left alone; otherwise
        // the host's back handling stays off while this fragment lives and is turned back on in
        // onDestroy.
        if (getActivity() == null) return;
        EventBus.getDefault().register(this);
        ((CompetitionVideoSelectMainActivity) getActivity()).setBackEnable(false);
        if (getArguments() != null) {
            specialId = getArguments().getString(SPECIAL_ID);
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, listeners and the request happen only on the first call; later calls return
        // the same rootView without reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_select_video_search, container, false);
            initView(rootView);
            setListener();
            sendRequest();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not outlive the fragment, then
        // unregisters from EventBus to pair with the register in onCreate.
        cancelLoadingMoreDialog();
        EventBus.getDefault().unregister(this);
        if (getActivity() == null) return;
        ((CompetitionVideoSelectMainActivity) getActivity()).setBackEnable(true);
    }

    /**
     * Delivered on the main thread, so views can be changed directly. Any action other than 2
     * redraws the grid, while the button colour is refreshed for every action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        if (event.getAction() != 2) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        if (TaskSelectVideoUtil.videoList.size() > 0)
            tv_todo.setTextColor(getResources().getColor(R.color.black_000832));
        else
            tv_todo.setTextColor(getResources().getColor(R.color.gray_cf));
    }
}
